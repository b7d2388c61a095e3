/*
 * Screen that shows CheckerFragment under a toolbar coloured for the current day or night theme.
 * start launches it with custom transition animations. onCreate applies the theme before the
 * framework creation step, then sets the layout, toolbar and fragment, and marks the result as OK.
 */
package com.fenlavo.common.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.activity.BaseActivity
import app.ads.AdsSetup
import app.base.AppInitializer
import app.base.R
import app.checker.CheckerFragment
import app.ui.ThemeManager

class InfoActivity : BaseActivity() {

    companion object Launcher {

        /**
         * makeCustomAnimation takes push_out as the enter animation for the new screen and
         * push_left_in as the exit animation for the caller.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, InfoActivity::class.java)
            val options = ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.push_out, R.anim.push_left_in)
            ContextCompat.startActivity(activity, intent, options.toBundle())
        }

    }

    /**
     * Read from the AdsSetup core when the activity object is instantiated, which happens before
     * onCreate.
     */
    private val themeHelper: ThemeManager = AppInitializer.getCoreAs(AdsSetup::class.java).valuesHolder

    protected fun applyTheme() {
        setTheme(R.style.InfoTheme)
        themeHelper.applyTheme(this)
    }

    override fun onPostSetup() {
        // no code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be in place before super.onCreate and setContentView so that the
        // inflated views use it.
        applyTheme()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_info)

        this.setupToolbar()
        this.addFragment()

        // The result is set at creation, so leaving by back or by the home button still reports
        // RESULT_OK.
        setResult(Activity.RESULT_OK)
    }

    override fun setupToolbar() {
        val providerNightTheme = themeHelper.isNightTheme()
        // Night gives white title and icon on a black bar; day gives black on white.
        val colorPrimary = if (providerNightTheme) Color.WHITE else Color.BLACK
        val colorSecondary = if (providerNightTheme) Color.BLACK else Color.WHITE

        // obtain and setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(colorSecondary)
        toolbar.setTitleTextColor(colorPrimary)

        // use the toolbar as support action bar
        setSupportActionBar(toolbar)

        // setup action bar
        // getSupportActionBar() can be unavailable
        supportActionBar?.apply {
            // The back icon is tinted to match the title colour. If the drawable cannot be loaded,
            // the default up indicator stays.
            val backIcon = AppCompatResources.getDrawable(this@InfoActivity, R.drawable.ic_back)

            if (backIcon != null) {
                DrawableCompat.setTint(backIcon, colorPrimary)
                setHomeAsUpIndicator(backIcon)
            }

        }

        setHomeEnabled(true)
    }

    protected fun addFragment() {
        val fragment = CheckerFragment.newInstance()

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        // replace, rather than add, swaps out any fragment already in the container, including one
        // restored after recreation.
        transaction.replace(R.id.fragment_container, fragment, null)
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home acts as back, and every item is reported as handled.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

}
