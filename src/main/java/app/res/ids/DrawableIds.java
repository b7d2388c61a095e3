/*
 * Holds three fixed integer constants for other code to reference by name.
 */
package app.res.ids;

public final class DrawableIds {
    public static final int id7f0800bf = 2131230911;

    public static final int id7f0800c1 = 2131230913;

    public static final int id7f0800c3 = 2131230915;
}
