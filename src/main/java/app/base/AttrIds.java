/*
 * Four attribute identifiers kept as fixed int constants rather than R references.
 */
package app.base;

public final class AttrIds {
    public static final int attrPrimary = 2130772014;
    public static final int attrSecondary = 2130772015;
    public static final int attrTertiary = 2130772016;
    public static final int attrQuaternary = 2130772017;
}
