/*
 * Catalogs the selectable widget looks, each tying together a preview drawable, a label string,
 * the widget and list-item layouts, and colors. Every field except the item text color stays a
 * resource id for callers to resolve. The text color is read into an actual color value when the
 * enum is first loaded. The app context from AppInitializer must therefore already exist by then,
 * or none of the constants can initialize.
 */
package app.widget.theme;

import androidx.core.content.ContextCompat;
import app.base.AppInitializer;
import com.alravia.notewidgetold.R;

public enum WidgetTheme {
    /**
     * Arguments follow the constructor order: preview image, label, widget layout, item layout,
     * unchecked color, checked color, then item text color.
     */
    BROWN(
        R.drawable.yellow_picture,
        R.string.yellow_brown_label,
        R.layout.widget_line_brown,
        R.layout.item_line_brown,
        R.color.white,
        R.color.shamua_brown,
        R.color.shamua_brown),
    GREEN(
        R.drawable.green_picture,
        R.string.mint_label,
        R.layout.widget_line_green,
        R.layout.item_line_green,
        R.color.white,
        R.color.dark_green,
        R.color.dark_green),
    VIOLET(
        R.drawable.violet_picture,
        R.string.violet_label,
        R.layout.widget_line_violet,
        R.layout.item_line_violet,
        R.color.white,
        R.color.violet_dark,
        R.color.violet_dark),
    BLUE(
        R.drawable.blue_picture,
        R.string.blue_label,
        R.layout.widget_line_blue,
        R.layout.item_line_blue,
        R.color.white,
        R.color.blue_dark,
        R.color.blue_dark),
    VIOLET_CAGE(
        R.drawable.violet_cage_picture,
        R.string.violet_cages_label,
        R.layout.widget_cage_violet,
        R.layout.item_cage_violet,
        R.color.white,
        R.color.violet_dark,
        R.color.violet_dark),
    GREEN_PAPER(
        R.drawable.green_paper_picture,
        R.string.green_paper_label,
        R.layout.widget_green_paper,
        R.layout.item_green_paper,
        R.color.white,
        R.color.blue_dark,
        R.color.blue_dark),
    BROWN_PAPER(
        R.drawable.brown_paper_picture,
        R.string.brown_rough_paper_label,
        R.layout.widget_brown_paper,
        R.layout.item_brown_paper,
        R.color.white,
        R.color.shamua_brown,
        R.color.shamua_brown),
    GRAY_CAGE(
        R.drawable.grey_cage_picture,
        R.string.black_cages_label,
        R.layout.widget_cage_gray,
        R.layout.item_cage_gray,
        R.color.white,
        R.color.primary_light,
        R.color.primary_light),
    /**
     * The three glass themes share one item layout and use white item text, while the other themes
     * reuse their checked color for the text.
     */
    AERO_GLASS(
        R.drawable.aero_glass,
        R.string.aero_glass_label,
        R.layout.widget_line_aero_glass,
        R.layout.item_line_glass,
        R.color.white,
        R.color.primary_light,
        R.color.white),
    TABLET_GLASS(
        R.drawable.water_tablet,
        R.string.tablet_glass,
        R.layout.widget_line_tablet_glass,
        R.layout.item_line_glass,
        R.color.white,
        R.color.primary_light,
        R.color.white),
    TRANSPARENT_GLASS(
        R.drawable.simple_glass,
        R.string.glass_1_label,
        R.layout.widget_line_simple_glass,
        R.layout.item_line_glass,
        R.color.white,
        R.color.primary_light,
        R.color.white);

    public int imageRes;
    public int textRes;
    public int widgetLayoutId;
    public int itemLayoutId;
    /**
     * Every constant passes white here; only the checked color varies between themes.
     */
    public int uncheckedColor;
    public int checkedColor;
    /**
     * Unlike the resource ids above it, this holds an already resolved color value.
     */
    public int itemTextColor;

    WidgetTheme(
        final int imageRes,
        final int textRes,
        final int widgetLayoutId,
        final int itemLayoutId,
        final int uncheckedColor,
        final int checkedColor,
        final int textColorRes) {

        this.imageRes = imageRes;
        this.textRes = textRes;
        this.widgetLayoutId = widgetLayoutId;
        this.itemLayoutId = itemLayoutId;
        this.uncheckedColor = uncheckedColor;
        this.checkedColor = checkedColor;

        // Resolved here through ContextCompat so callers get a ready color integer rather than an
        // id; for BROWN this is the value of the shamua_brown color.
        itemTextColor = ContextCompat.getColor(
            AppInitializer.getInstance().getAppContext(),
            textColorRes);
    }
}
