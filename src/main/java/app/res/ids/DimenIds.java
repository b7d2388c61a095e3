/*
 * Holds two fixed integer constants for other code to reference by name.
 */
package app.res.ids;

public final class DimenIds {
    public static final int id7f070083 = 2131165315;

    public static final int id7f070084 = 2131165316;
}
