/*
 * Pairs one fixed integer constant with an alias of R.layout.activity_help.
 */
package app.res.values;

import app.base.R;

public final class LayoutIds {
    public static final int id7f0c0027 = 2131492903;

    public static final int activityHelp = R.layout.activity_help;
}
