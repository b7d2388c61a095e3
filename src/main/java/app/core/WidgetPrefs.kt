/*
 * Reads and writes each widget's settings in the app preferences, one key per setting, formed by
 * appending the widget id to a prefix; for example, widget 12 gives "font_size12" and
 * "widget_color_12". Getters fall back to fixed defaults when a key is absent. resetWidget removes
 * all seven keys of a widget, while clearItemStyle removes only the five item style keys and keeps
 * the color and the page number.
 */
package app.core

import app.storage.AppContext
import app.widget.theme.WidgetTheme

class WidgetPrefs {

    /**
     * The stored color is used as an index into WidgetTheme.values(), so it must lie in that
     * range; with no stored value, the default 1 picks the second theme.
     */
    fun getColorScheme(widgetId: Int): WidgetTheme = WidgetTheme.values()[getWidgetColor(widgetId)]

    fun isDeleteOnFling(widgetId: Int): Boolean = AppContext.getInstance().getPreferences().getBoolean("delete_on_the_fky$widgetId", false)

    fun setDeleteOnFling(widgetId: Int, value: Boolean) {
        AppContext.getInstance().getPreferences().putBoolean("delete_on_the_fky$widgetId", value)
    }

    fun getItemHeight(widgetId: Int): Int = AppContext.getInstance().getPreferences().getInt("item_height_choise$widgetId", 0)

    fun setItemHeight(widgetId: Int, value: Int) {
        AppContext.getInstance().getPreferences().putInt("item_height_choise$widgetId", value)
    }

    fun isNumerateItems(widgetId: Int): Boolean = AppContext.getInstance().getPreferences().getBoolean("numerate_items$widgetId", true)

    fun setNumerateItems(widgetId: Int, value: Boolean) {
        AppContext.getInstance().getPreferences().putBoolean("numerate_items$widgetId", value)
    }

    /**
     * With no stored value this returns 1, unlike getTableId, which stores and returns the widget
     * id.
     */
    fun getPageNumber(widgetId: Int): Int = AppContext.getInstance().getPreferences().getInt("page_number$widgetId", 1)

    fun setPageNumber(widgetId: Int, value: Int) {
        AppContext.getInstance().getPreferences().putInt("page_number$widgetId", value)
    }

    /**
     * The widget's page; a widget with none gets its own id as its page (no other widget has it),
     * stored for the next read.
     */
    fun getTableId(widgetId: Int): Int {
        // For example, widget 17 with no page stored saves 17 as its page number, so later reads
        // by either method return 17.
        if (!AppContext.getInstance().getPreferences().contains("page_number$widgetId")) {
            setPageNumber(widgetId, widgetId)
        }
        return getPageNumber(widgetId)
    }

    fun getWidgetColor(widgetId: Int): Int = AppContext.getInstance().getPreferences().getInt("widget_color_$widgetId", 1)

    fun setWidgetColor(widgetId: Int, value: Int) {
        AppContext.getInstance().getPreferences().putInt("widget_color_$widgetId", value)
    }

    /**
     * With no font color stored, the selected color scheme's item text color is the default, so
     * changing the widget color changes this result until a font color is set.
     */
    fun getFontColor(widgetId: Int): Int {
        val selectedColorScheme = getColorScheme(widgetId)
        return AppContext.getInstance().getPreferences().getInt("font_color$widgetId", selectedColorScheme.itemTextColor)
    }

    /**
     * Uses the same key as getFontColor, but the caller supplies the default, so the color scheme
     * is not read.
     */
    fun getFontColorOrDefault(widgetId: Int, defaultFontColor: Int): Int =
            AppContext.getInstance().getPreferences().getInt("font_color$widgetId", defaultFontColor)

    fun setFontColor(widgetId: Int, value: Int) {
        AppContext.getInstance().getPreferences().putInt("font_color$widgetId", value)
    }

    fun getFontSize(widgetId: Int): Int = AppContext.getInstance().getPreferences().getInt("font_size$widgetId", 21)

    fun setFontSize(widgetId: Int, value: Int) {
        AppContext.getInstance().getPreferences().putInt("font_size$widgetId", value)
    }

    fun resetWidget(widgetId: Int) {
        AppContext.getInstance().getPreferences().remove("font_color$widgetId")
        AppContext.getInstance().getPreferences().remove("font_size$widgetId")
        AppContext.getInstance().getPreferences().remove("item_height_choise$widgetId")
        AppContext.getInstance().getPreferences().remove("delete_on_the_fky$widgetId")
        AppContext.getInstance().getPreferences().remove("numerate_items$widgetId")
        AppContext.getInstance().getPreferences().remove("widget_color_$widgetId")
        AppContext.getInstance().getPreferences().remove("page_number$widgetId")
    }

    fun clearItemStyle(widgetId: Int) {
        AppContext.getInstance().getPreferences().remove("font_color$widgetId")
        AppContext.getInstance().getPreferences().remove("font_size$widgetId")
        AppContext.getInstance().getPreferences().remove("item_height_choise$widgetId")
        AppContext.getInstance().getPreferences().remove("delete_on_the_fky$widgetId")
        AppContext.getInstance().getPreferences().remove("numerate_items$widgetId")
    }

    companion object
}
