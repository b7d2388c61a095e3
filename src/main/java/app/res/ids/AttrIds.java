/*
 * Holds three fixed integer constants for other code to reference by name.
 */
package app.res.ids;

public final class AttrIds {
    public static final int id7f040033 = 2130968627;

    public static final int id7f0402b0 = 2130969264;

    public static final int id7f0403b4 = 2130969524;
}
