package app.base;

/**
 * Literal drawable ids, not references to R, so resource regeneration does not update them.
 */
public final class DrawableIds {
    public static final int drawablePrimary = 2131230906;
    public static final int drawableSecondary = 2131231068;
    /** From R: the help video's frame has no literal id. */
    public static final int videoFrame = R.drawable.video_frame;
}
