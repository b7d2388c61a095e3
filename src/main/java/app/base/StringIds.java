/*
 * Two string identifiers kept as fixed int constants.
 */
package app.base;

public final class StringIds {
    public static final int stringPrimary = 2131951629;
    public static final int stringSecondary = 2131951919;
}
