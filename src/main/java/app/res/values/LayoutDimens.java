/*
 * Holds a single fixed integer constant for other code to reference.
 */
package app.res.values;

public final class LayoutDimens {
    public static final int id7f070089 = 2131165321;
}
