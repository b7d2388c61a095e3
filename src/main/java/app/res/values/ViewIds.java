/*
 * Collects view id constants: one fixed integer, and the rest copied from app.base.R when the
 * class loads.
 */
package app.res.values;

import app.base.R;

public final class ViewIds {
    public static final int id7f0800a4 = 2131230884;

    /**
     * Each alias takes whatever value R.id holds for that name.
     */
    public static final int title = R.id.title;

    public static final int videoFrame = R.id.videoFrame;

    public static final int videoView = R.id.videoView;

    public static final int retryButton = R.id.retryButton;

    public static final int progressBar = R.id.progressBar;

    public static final int progressText = R.id.progressText;

    public static final int closeButton = R.id.closeButton;
}
