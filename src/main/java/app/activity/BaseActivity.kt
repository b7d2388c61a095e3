package app.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Consumer
import app.ads.AdsSetup
import app.base.AppInitializer
import app.base.Strings
import app.billing.task.MainTask
import app.checker.CheckerFragment
import app.config.RemoteConfigBase
import app.dialog.DialogBuilder
import app.storage.ErrorLogger
import com.fenlavo.ads.banner.BannerAds
import com.fenlavo.common.view.viewmodel.CheckerViewModel

/**
 * Base of the app's screens: theme, home button, dialogs, the banner, and the checks run on each
 * resume (by a CheckerFragment) with the actions they lead to.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * 0: the screen keeps the theme its manifest entry or its own onCreate set (InfoActivity sets
     * InfoTheme before super.onCreate; a theme set here would replace it).
     */
    protected open val defaultThemeId: Int = 0

    /** The content's top padding (status bar and any extra space); 0 by default. */
    @JvmField
    protected var baseTopOffset = 0

    @JvmField
    protected var extraTopOffset = 0

    open fun themeRes(): Int = defaultThemeId

    open fun getTopOffset(): Int = baseTopOffset

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = themeRes()
        if (theme != 0) setTheme(theme)
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs after the subclass has set its content: the setup hooks, the banner and the checker.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isFinishing) return
        findViewById<ViewGroup>(android.R.id.content)?.let { content ->
            content.setPadding(content.paddingLeft, getTopOffset(), content.paddingRight, content.paddingBottom)
            val banner = BannerAds(this, null)
            content.addView(banner, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            AppInitializer.getInstance().session?.let { setupBanner(banner, it) }
        }
        setupBackground()
        setupToolbar()
        initUi()
        onPostSetup()
        if (createCheckerViewModel() != null && supportFragmentManager.findFragmentByTag(CheckerFragment.TAG) == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, CheckerFragment.newInstance(), CheckerFragment.TAG).commit()
        }
    }

    protected open fun setupBackground() {}

    protected open fun setupToolbar() {}

    protected open fun initUi() {}

    protected open fun onPostSetup() {}

    /**
     * The checks this screen runs; none by default.
     */
    open fun createCheckerViewModel(): CheckerViewModel.Main? = null

    /**
     * A main-task result reached the screen.
     */
    open fun handleResponse(response: MainTask.TaskResponse) {}

    open fun showRateDialog() {}

    open fun showPayWall() {}

    open fun showPrivacyPolicy() {}

    /**
     * A premium feature is locked: the paywall opens.
     */
    fun showPremiumOffer() = showPayWall()

    /**
     * The banner stays gone once ads are removed.
     */
    open fun setupBanner(bannerAds: BannerAds, keyStore: RemoteConfigBase) {
        if (AppInitializer.getCore<AdsSetup>().getPurchaseManager().isPurchased(2)) {
            bannerAds.visibility = android.view.View.GONE
        }
    }

    fun setHomeEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    fun openActivity(cls: Class<*>, setup: Consumer<Intent>) {
        val intent = Intent(this, cls)
        setup.accept(intent)
        startActivity(intent)
    }

    /**
     * Closes without the window animation.
     */
    fun afterFinish() {
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    fun showMsg(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showError(e: Throwable) {
        ErrorLogger.log(e)
        if (!isFinishing) showErrorDialog(e).show()
    }

    fun showErrorDialog(e: Throwable): AlertDialog = AlertDialog.Builder(this)
        .setTitle(Strings.errorTitle)
        .setMessage(e.message ?: getString(Strings.errorMessage))
        .setPositiveButton(android.R.string.ok, null)
        .create()

    fun createConfirmDialog(title: Int, message: Int, ok: Int, cancel: Int, data: Any?): DialogBuilder =
        DialogBuilder.Builder().setTitle(title).setMessage(message).setPositiveButton(ok).setNegativeButton(cancel)
            .setData(data).build()
}
