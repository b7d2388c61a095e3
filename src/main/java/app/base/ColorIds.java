package app.base;

/**
 * Literal colour ids, not references to R, so resource regeneration does not update them.
 */
public final class ColorIds {
    public static final int colorPrimary = 2131099735;
    public static final int colorSecondary = 2131099736;
    public static final int colorTertiary = 2131100486;
    public static final int colorQuaternary = 2131100506;
    /** From R: the help screen's spinner tint has no literal id. */
    public static final int progress = R.color.progress;
}
