/*
 * Two dimension identifiers kept as fixed int constants.
 */
package app.base;

public final class DimenIds {
    public static final int dimenPrimary = 2131165324;
    public static final int dimenSecondary = 2131165325;
}
