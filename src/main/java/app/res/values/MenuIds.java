/*
 * Holds three fixed integer constants for other code to reference by name.
 */
package app.res.values;

public final class MenuIds {
    public static final int id7f0900e6 = 2131296486;

    public static final int id7f0900e7 = 2131296487;

    public static final int id7f0900e8 = 2131296488;
}
