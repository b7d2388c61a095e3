/*
 * Groups the status-bar and navigation-bar colors and icon flags of one theme; ThemeManager reads
 * only the two bar styles.
 */
package app.ui

class ThemeStyle(
    private val themeKey: String,
    private val statusBarStyle: BarStyle,
    private val navigationBarStyle: BarStyle,
    private val isDarkTheme: Boolean
) {

    val statusBar: BarStyle
        get() = statusBarStyle

    val navigationBar: BarStyle
        get() = navigationBarStyle

    class BarStyle(
        val color: Int,
        val isLightIcons: Boolean
    )
}
