/*
 * Supplies fixed colors, a zero default padding and tinted navigation and action icons. Each icon
 * getter loads its drawable through ViewUtils and tints it with `getDefaultTint`. The class is not
 * final, so a subclass that overrides `getDefaultTint` retints all six icons at once.
 */
package notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import resources.Drawables;
import app.view.ViewUtils;

@SuppressWarnings("unused")
public class DefaultTheme {

	public int getForegroundColor(Context context) {
		// Foreground white on a black background (see `getBackgroundColor`).
		return Color.WHITE;
	}

	public int getBackgroundColor(Context context) {
		return Color.BLACK;
	}

	public int getDefaultTint(Context context) {
		// Dark gray; every icon below is tinted with this value.
		return Color.DKGRAY;
	}

	public int getDefaultPadding(Context context) {
		// Zero, so no extra padding unless overridden.
		return 0;
	}

	public Drawable getBackIcon(@NonNull Context context) {
		// Reads the tint through the overridable getter so a subclass's tint is applied here.
		final int tint = getDefaultTint(context);
		return ViewUtils.getTintedDrawable(context, Drawables.ic_back, tint);
	}

	public Drawable getForwardIcon(@NonNull Context context) {
		final int tint = getDefaultTint(context);
		return ViewUtils.getTintedDrawable(context, Drawables.ic_forward, tint);
	}

	public Drawable getEditIcon(@NonNull Context context) {
		final int tint = getDefaultTint(context);
		return ViewUtils.getTintedDrawable(context, Drawables.ic_edit, tint);
	}

	public Drawable getDeleteIcon(@NonNull Context context) {
		final int tint = getDefaultTint(context);
		return ViewUtils.getTintedDrawable(context, Drawables.ic_delete, tint);
	}

	public Drawable getMenuIcon(@NonNull Context context) {
		final int tint = getDefaultTint(context);
		return ViewUtils.getTintedDrawable(context, Drawables.ic_menu, tint);
	}

	public Drawable getSearchIcon(@NonNull Context context) {
		final int tint = getDefaultTint(context);
		return ViewUtils.getTintedDrawable(context, Drawables.ic_search, tint);
	}

}
