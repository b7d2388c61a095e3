/*
 * Stores the chosen theme key in TinyDB and applies it. applyTheme resolves the key to a style
 * resource and sets it on the context. applyThemeWith then colors the status and navigation bars
 * from a caller-supplied ThemeStyle, or by default black bars for night and white bars for day.
 * isFirstLoad is true only until the first applyThemeWith, and only that call may animate the
 * status bar.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.annotation.RequiresApi
import androidx.core.view.WindowInsetsControllerCompat

open class ThemeManager(private val tinyDB: app.storage.TinyDB) {

    open val prefsKey: String = "ThemeColors"
    open val dayThemeKey: String = "DayColorTheme"
    open val nightThemeKey: String = "NightColorTheme"

    protected open var isFirstLoad: Boolean = true

    open fun loadThemeKey(): String {
        // Falls back to the day key when nothing is saved.
        return tinyDB.getString(prefsKey, dayThemeKey)
    }

    fun isNightTheme(): Boolean {
        // The match ignores case, so a stored "nightcolortheme" also counts as night.
        return loadThemeKey().equals(nightThemeKey, ignoreCase = true)
    }

    /**
     * Apply theme colors to [Context] and returns theme key.
     */
    open fun applyTheme(context: Context, themeKey: String? = null): String {
        var loadedKey = themeKey ?: ""
        val theme: Int
        try {
            loadedKey = themeKey ?: loadThemeKey()
            // getIdentifier looks the key up as a style name in the app's package and returns 0
            // when none matches.
            theme = context.resources.getIdentifier(loadedKey, "style", context.packageName)
            context.setTheme(theme)
        } catch (throwable: Throwable) {
            app.storage.ErrorLogger.log(throwable)
            // On any failure the day key is returned, but the day theme is not applied here.
            loadedKey = dayThemeKey
        }
        return loadedKey
    }

    open fun applyThemeWith(
        context: Context,
        getThemeStyle: ((themeKey: String) -> ThemeStyle)? = null
    ) {
        val themeKey = applyTheme(context)
        val style = getThemeStyle?.invoke(themeKey) ?: run {
            val isNight = isNightTheme()
            val color = if (isNight) Color.BLACK else Color.WHITE
            ThemeStyle(
                themeKey,
                statusBarStyle = ThemeStyle.BarStyle(color, !isNight),
                navigationBarStyle = ThemeStyle.BarStyle(color, !isNight),
                isNight
            )
        }
        applyBarColors(
            context,
            isFirstLoad,
            style.statusBar,
            style.navigationBar
        )
        isFirstLoad = false
    }

    open fun applyBarColors(
        context: Context,
        shouldStatusBarAnim: Boolean,
        statusBarStyle: ThemeStyle.BarStyle,
        navigationBarStyle: ThemeStyle.BarStyle
    ) {
        // Bars are changed only on API 23 and above and only when the context is an Activity,
        // which has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context is Activity) {
            val window = context.window
            val decorView = window.decorView
            val controller = WindowInsetsControllerCompat(window, decorView)

            controller.setAppearanceLightStatusBars(statusBarStyle.isLightIcons)
            controller.setAppearanceLightNavigationBars(navigationBarStyle.isLightIcons)

            if (window.statusBarColor != statusBarStyle.color) {
                // On API 33 and up, the first load hides the status bar and posts showStatusBar
                // through BackgroundExecutor before the color is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && shouldStatusBarAnim) {
                    val insetsController = decorView.windowInsetsController
                    insetsController!!.hide(WindowInsets.Type.statusBars())
                    app.storage.BackgroundExecutor.post(
                        Runnable { showStatusBar(decorView) }
                    )
                }
                window.statusBarColor = statusBarStyle.color
            }
            // Colors are written only when they differ from the current ones.
            if (window.navigationBarColor != navigationBarStyle.color) {
                window.navigationBarColor = navigationBarStyle.color
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun showStatusBar(decorView: View) {
        val insetsController = decorView.windowInsetsController
        insetsController!!.show(WindowInsets.Type.statusBars())
    }

    open fun saveThemeKey(value: String) {
        tinyDB.putString(prefsKey, value)
    }

    open fun setNightMode(nightMode: Boolean) {
        saveThemeKey(if (nightMode) nightThemeKey else dayThemeKey)
    }

}
