/*
 * Base class for this app's widget configuration screens, adapting the shared BaseActivity by
 * supplying the theme, banner height, rate dialog, paywall, privacy policy and checker view model.
 * Subclasses set appWidgetId and then use refreshWidget or notifyWidgetChanged to reach the
 * WidgetProvider for that widget. A positive answer in the rate dialog enables the promo setting
 * and starts a settings sync, whose errors appear in a dialog.
 */
package com.alravia.notewidgetold.view.activity

import android.os.Bundle
import android.view.MenuItem
import app.base.AppInitializer
import app.config.RemoteConfigBase
import app.core.AppCore
import app.settings.SettingsHelper
import com.fenlavo.ads.banner.BannerAds
import com.fenlavo.alarm.core.SDKAlarmBootReceiver
import com.fenlavo.common.view.viewmodel.CheckerViewModel
import com.alravia.notewidgetold.view.viewmodel.NotesCheckerViewModel
import com.alravia.notewidgetold.widget.WidgetProvider
import app.dialog.DialogBuilder
import app.activity.BaseActivity
import app.util.Navigation
import app.navigation.PrivacyNavigator
import com.alravia.notewidgetold.R

open class WidgetConfigActivity : BaseActivity() {

    /**
     * Resolved when the activity object is constructed, before onCreate; subclasses read notes,
     * palette and icons from it.
     */
    protected val appCore: AppCore = AppInitializer.getCoreAs(AppCore::class.java)

    /**
     * The widget this screen configures; it stays 0 until a subclass assigns it, and both widget
     * calls below pass it as is.
     */
    @JvmField
    protected var appWidgetId = 0
    private var themeId: Int = defaultThemeId

    @Override
    override fun showRateDialog() {

        val settings = AppInitializer.getCoreAs(AppCore::class.java).settingsHelper
        // The dialog message is the app name after applyPrefix from the settings helper.
        val appName = settings.applyPrefix(getString(R.string.app_name))

        DialogBuilder.Builder()
            .setTitle(R.string.dialog_title)
            .setMessage(appName)
            .setPositiveButton(R.string.show)
            .setNegativeButton(android.R.string.no)
            .setNeutralButton(R.string.later)
            .build()
            .setListener(PromoDialogListener(settings, this))
            .show(this)

    }


    @Override
    override fun showPayWall() {
        Navigation.open(this, AppPayWallActivity::class.java, true, null)
    }

    @Override
    override fun showPrivacyPolicy() {
        PrivacyNavigator.open(this, PrivacyPolicyActivity::class.java)
    }


    /**
     * Positive and negative answers both enable the setting, and only positive also syncs. The
     * neutral button has no handler here.
     */
    class PromoDialogListener(
        private val promo: SettingsHelper,
        private val activity: WidgetConfigActivity
    ) :
        DialogBuilder.DialogListener() {

        override fun onPositive(action: String, extras: Any?) {
            promo.setEnabled(true)
            activity.syncSettings()
        }

        override fun onNegative(action: String, extras: Any?) {
            promo.setEnabled(true)
        }
    }

    override fun themeRes(): Int {
        return themeId
    }


    @Override
    override fun setupBanner(bannerAds: BannerAds, keyStore: RemoteConfigBase) {
        // Height is set from the l_size dimension, truncated to whole pixels, before the base
        // setup runs.
        bannerAds.setHeight(resources.getDimension(R.dimen.l_size).toInt())
        super.setupBanner(bannerAds, keyStore)
    }

    protected fun syncSettings() {
        val service = AppInitializer.getCoreAs(AppCore::class.java).settingsHelper

        // onStart and onComplete do nothing; only a failed sync is reported, as an error dialog.
        service.setSyncListener(object : SettingsHelper.Listener {

            override fun onStart() {

            }

            override fun onError(cause: Throwable) {
                showErrorDialog(cause).show()
            }

            override fun onComplete() {

            }
        }).start(applicationContext)
    }

    override fun createCheckerViewModel(): CheckerViewModel.Main {
        return NotesCheckerViewModel()
    }

    fun refreshWidget() {
        WidgetProvider.refresh(appWidgetId)
    }

    fun notifyWidgetChanged() {
        WidgetProvider.notifyChanged(appWidgetId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setHomeEnabled(true)

        SDKAlarmBootReceiver.start(applicationContext)
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

}
