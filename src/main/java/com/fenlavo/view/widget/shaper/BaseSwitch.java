/*
 * Abstract base for a switch control drawn onto a SwitchView. The constructor reads styled
 * attributes, builds four paints, sets padding and shadow, and prepares the thumb animators, in
 * that order because each step reads fields the step before it set. Touches move through press,
 * unpress and click. A click either toggles the checked state or forwards to a plain click
 * listener; a toggle runs a track animator that blends the fill colour and reports start and end
 * to the switch listener. On API 29 and above with blur on, a looping idle animator feeds
 * fractions to a renderer, and subclasses supply drawing and layout.
 */
package com.fenlavo.view.widget.shaper;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenlavo.view.R;

import android.animation.AnimatorListenerAdapter;

public abstract class BaseSwitch {

	/**
	 * ArgbEvaluator holds no state, so one instance serves the fill animators and renderers of
	 * every switch.
	 */
	public static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

	protected SwitchView view;

	protected Paint strokePaint;
	protected Paint fillPaint;
	protected Paint outlinePaint;
	protected Paint shadowPaint;

	protected SwitchView.SwitchListener listener;
	protected View.OnClickListener clickListener;

	protected ValueAnimator trackAnimator;
	protected ValueAnimator idleAnimator;
	protected ObjectAnimator colorAnimator;
	protected ObjectAnimator startAnimator;
	protected ObjectAnimator endAnimator;

	/**
	 * Captured on ACTION_DOWN in parent coordinates, so later moves can tell whether the finger
	 * left the view.
	 */
	protected Rect touchBounds;

	/**
	 * Set on ACTION_DOWN and cleared by a move out of bounds, an up or a cancel; only a press
	 * still set at ACTION_UP produces a click.
	 */
	protected boolean pressed = false;
	protected boolean checked;
	protected boolean enabled;
	protected boolean laidOut;
	protected boolean hasShadow;
	protected boolean blurEnabled;
	protected boolean hasStroke;

	protected SwitchRenderer renderer;

	protected int radius;
	protected int colorStart;
	protected int colorOn;
	protected int colorOff;
	protected int colorOnPressed;
	protected int colorOffPressed;
	protected int strokeColor;

	/**
	 * Animator durations in milliseconds: 200 for the fill colour of press and release, 400 for
	 * thumb and track progress.
	 */
	protected int colorDuration = 200;
	protected int progressDuration = 400;

	protected float progress;
	protected float strokeWidth;
	/**
	 * Half of this value is added to each horizontal side, none vertically.
	 */
	protected float extraPadding;

	protected float shadowDx;
	protected float shadowDy;
	protected float shadowRadius;
	protected int shadowColor;

	/**
	 * Time of the last accepted click, from SystemClock.elapsedRealtime.
	 */
	protected long lastClickTime = 0;
	/**
	 * With the default of 0, any click after a gap of at least one millisecond is accepted.
	 */
	protected long doubleClickInterval = 0;

	public BaseSwitch(SwitchView view, Context context, TypedArray attributes) {
		this.view = view;
		view.setFocusable(false);
		view.setClickable(true);
		view.setWillNotDraw(false);
		// Shadow layers are drawn in software
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Must run first: initPaints reads strokeWidth, strokeColor and colorOn, and padding and
		// shadow read the shadow and radius values set here.
		readAttributes(context, attributes);
		initPaints();
		applyPadding();
		applyShadow();
		// Needs outlinePaint, so it only works after initPaints; it sets the outline stroke width
		// to the radius.
		setRadius(radius);
		// Placeholder values of 0 to 0; updateProgressAnimator swaps in real values before each
		// press or release starts it.
		startAnimator = ObjectAnimator.ofFloat(view, "animationProgress", 0f, 0f);
		startAnimator.setDuration(getProgressDuration());

		// Runs the view's animationProgress from radius to 0 after every click, using the radius
		// as read at construction; a later setRadius does not change these values.
		endAnimator = ObjectAnimator.ofFloat(view, "animationProgress", radius, 0f);
		endAnimator.setDuration(getProgressDuration());
		view.invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Q is API level 29.
	 */
	public boolean supportsNativeShadow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	public boolean canUseBlur() {
		return blurEnabled && supportsNativeShadow();
	}

	public boolean isShadowEnabled() {
		return hasShadow;
	}

	protected abstract void draw(Canvas canvas);

	protected abstract void layoutView(int currentX, int currentY, int width, int height);

	protected void handleTouchEvent(MotionEvent event) {
		// A disabled view ignores every touch, so no press, colour or click animation starts.
		if (!view.isEnabled()) return;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Parent coordinates of the view at the moment of the press.
				touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				pressed = true;
				animatePress();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed && touchBounds != null) {
					// Event coordinates are view-relative, so adding left and top moves them into
					// the parent space of touchBounds. Example: left 100 and x 30 give 130, which
					// is inside while right is greater than 130.
					int touchX = view.getLeft() + (int) event.getX();
					int touchY = view.getTop() + (int) event.getY();
					// Once the finger leaves, pressed is cleared, so the later ACTION_UP does
					// nothing.
					if (!touchBounds.contains(touchX, touchY)) {
						pressed = false;
						animateUnpress();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pressed) {
					pressed = false;
					animateClick();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (pressed) {
					pressed = false;
					animateUnpress();
				}
				break;
		}
	}

	public void setProgress(float progress) {
		this.progress = progress;
		view.invalidate();
	}

	public void setLaidOut(boolean laidOut) {
		this.laidOut = laidOut;
	}

	public void setHasStroke(boolean hasStroke) {
		this.hasStroke = hasStroke;
	}

	public void setCheckedNoAnimation(boolean checked) {
		setCheckedAnimated(checked, false);
	}

	public void setCheckedAnimated(boolean checked, boolean animate) {
		this.checked = checked;
		view.updateChecked(checked);
		// Runs after the field assignment because applyChecked reads isChecked to pick the target
		// colour.
		applyChecked(animate);
	}

	public void setDoubleClickInterval(long interval) {
		// Zero or negative intervals are ignored, keeping the previous value.
		if (interval > 0)
			doubleClickInterval = interval;
	}

	public void createRenderer() {
		// Built from the four colours held at call time.
		renderer = new SwitchRenderer.Default(colorOn, colorOff, colorOnPressed, colorOffPressed);
	}

	public void setBlurEnabled(boolean blurEnabled) {
		this.blurEnabled = blurEnabled;
	}

	public void setRenderer(SwitchRenderer renderer) {
		// A null renderer is ignored and the current one is kept.
		if (renderer == null) return;
		this.renderer = renderer;
	}

	public void setListener(SwitchView.SwitchListener listener) {
		this.listener = listener;
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	protected ObjectAnimator updateProgressAnimator(float... values) {
		// Press and release share this one animator; each call replaces its values, so a new
		// gesture retargets it. It returns null only if startAnimator was never built.
		if (startAnimator != null) startAnimator.setFloatValues(values);
		return startAnimator;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		// The outline stroke width follows the radius; padding and endAnimator are not recomputed
		// here.
		outlinePaint.setStrokeWidth(radius);
	}

	public void setColorOn(int colorOn) {
		this.colorOn = colorOn;
		fillPaint.setColor(isChecked() ? colorOn : colorOff);
		// The stroke hides only when the stroke option is on and the switch is checked.
		strokePaint.setColor(hasStroke && isChecked() ? Color.TRANSPARENT : strokeColor);
		outlinePaint.setColor(colorOn);
		// setColor also sets alpha from the colour, so the outline's 75/255 alpha must be applied
		// again after it.
		outlinePaint.setAlpha(75);
		view.invalidate();
	}

	public void setShadowEnabled(boolean enabled) {
		hasShadow = enabled;
	}

	protected ValueAnimator createActiveColorAnimator() {
		// Cancels the previous colour animator first so two animators do not both write
		// fillPaint's colour.
		cancelColorAnimator();
		// Starts from the colour on screen, so a press during another colour animation continues
		// from the blended colour.
		int current = fillPaint.getColor();
		int pressed = isChecked() ? colorOnPressed : colorOffPressed;
		colorAnimator = ObjectAnimator.ofObject(fillPaint, "color", colorEvaluator, current, pressed);
		colorAnimator.setDuration(getColorDuration());
		return colorAnimator;
	}

	protected ObjectAnimator createThumbAnimator() {
		// Moves the thumb progress from its current value up to the radius.
		return updateProgressAnimator(progress, radius);
	}

	protected void startIdleAnimation() {
		if (canUseBlur()) getIdleAnimator().start();
	}

	public void setRendererAndStart(SwitchRenderer renderer) {
		if (renderer == null) return;
		// Forces blur on, but the idle loop starts here only if the view is already laid out;
		// otherwise the renderer is just stored.
		blurEnabled = true;
		this.renderer = renderer;
		if (laidOut) {
			cancelIdleAnimation();
			startIdleAnimation();
		}
	}

	protected void animateUnpress() {
		// Progress goes from radius back to 0 and the fill returns to the unpressed colour of the
		// current state.
		createOffProgressAnimator().start();
		createColorAnimatorOff().start();
	}

	protected void cancelIdleAnimation() {
		if (idleAnimator != null) idleAnimator.cancel();
	}

	protected void animatePress() {
		createThumbAnimator().start();
		createActiveColorAnimator().start();
	}

	protected void applyChecked(boolean animate) {
		if (animate) {
			cancelColorAnimator();
			// Records the starting colour that applyProgress blends from on each frame of the
			// track animation.
			colorStart = fillPaint.getColor();
			// The track animator is shared, so starting it while it runs restarts it from fraction
			// 0.
			createTrackAnimator().start();
		} else {
			int target = isChecked() ? colorOn : colorOff;
			// Without animation the progress snaps to its end and the fill snaps to the final
			// colour.
			view.updateProgress(1f);
			fillPaint.setColor(target);
		}

		// Stroke colour changes only when the stroke option is on; it hides while checked.
		if (hasStroke) {
			int strokeTarget = isChecked() ? Color.TRANSPARENT : strokeColor;
			if (strokePaint != null) strokePaint.setColor(strokeTarget);
		}
	}

	protected void animateClick() {
		// handleClick settles the checked or click state first, then the returned end animator is
		// started.
		handleClick().start();
	}

	protected void cancelColorAnimator() {
		if (colorAnimator != null) colorAnimator.cancel();
	}

	protected void cancelThumbAnimator() {
		if (startAnimator != null) startAnimator.cancel();
	}

	protected void applyProgress(float fraction) {
		// Fraction 0 gives colorStart and 1 gives the on or off colour of the new state; frames in
		// between blend the two.
		view.updateProgress(fraction);
		int targetColor = isChecked() ? colorOn : colorOff;
		int eval = evaluateColor(fraction, colorStart, targetColor);
		fillPaint.setColor(eval);
	}

	public void setShadow(float radius, float dx, float dy) {
		// shadowColor is only read from attributes when the shadow is enabled, otherwise it stays
		// 0.
		shadowPaint.setShadowLayer(radius, dx, dy, shadowColor);
	}

	/**
	 * A 3000 ms loop that reverses at each end, so the fraction runs 0 to 1 to 0 forever; every
	 * frame hands it to the renderer with fillPaint.
	 */
	@TargetApi(Build.VERSION_CODES.Q)
	protected ValueAnimator createIdleAnimator() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(3000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (renderer != null) {
					float fraction = animation.getAnimatedFraction();
					renderer.render(fraction, colorEvaluator, fillPaint, view);
				}
			}
		});
		return animator;
	}

	private ValueAnimator getIdleAnimator() {
		// Built once on first use and reused by later starts and cancels.
		if (idleAnimator == null)
			idleAnimator = createIdleAnimator();
		return idleAnimator;
	}

	public float getProgress() {
		return progress;
	}

	protected int evaluateColor(float fraction, int startColor, int endColor) {
		// ArgbEvaluator returns an Object holding an Integer, hence the cast.
		return (int) colorEvaluator.evaluate(fraction, startColor, endColor);
	}

	protected float getHorizontalExtent() {
		// The larger of the shadow's reach and the radius. Example: shadowRadius 4, shadowDx -2
		// and radius 5 give max(6, 5) = 6.
		return Math.max(shadowRadius + Math.abs(shadowDx), radius);
	}

	protected float getVerticalExtent() {
		return Math.max(shadowRadius + Math.abs(shadowDy), radius);
	}

	protected int getHorizontalPadding() {
		// Example: extent 6, strokeWidth 2 and extraPadding 4 give 6 + 2 + 2 = 10; fractions are
		// truncated by the int cast.
		return (int) (getHorizontalExtent() + strokeWidth + extraPadding / 2f);
	}

	protected int getVerticalPadding() {
		return (int) (getVerticalExtent() + strokeWidth);
	}

	protected int getColorDuration() {
		return colorDuration;
	}

	protected int getProgressDuration() {
		return progressDuration;
	}

	protected ValueAnimator createTrackAnimator() {
		// Created once, so the update and start or end listeners are attached only once.
		if (trackAnimator == null) {
			trackAnimator = ValueAnimator.ofFloat(0f, 1f);
			trackAnimator.setDuration(getProgressDuration());
			trackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fraction = animation.getAnimatedFraction();
					applyProgress(fraction);
				}
			});
			trackAnimator.addListener(animatorListener);
		}

		return trackAnimator;
	}

	protected ValueAnimator createColorAnimatorOff() {
		cancelColorAnimator();
		int current = fillPaint.getColor();
		// The target is the resting colour of the current state, not the pressed one.
		int target = isChecked() ? colorOn : colorOff;
		colorAnimator = ObjectAnimator.ofObject(fillPaint, "color", colorEvaluator, current, target);
		colorAnimator.setDuration(getColorDuration());
		return colorAnimator;
	}

	protected ObjectAnimator createOffProgressAnimator() {
		// Always starts at the radius, whatever the current progress is.
		return updateProgressAnimator(radius, 0f);
	}

	// Toggles or clicks only once the minimum interval since the last click has passed
	protected ObjectAnimator handleClick() {
		if (endAnimator != null) {
			cancelThumbAnimator();
			// The gap must be strictly greater than the interval. Example: interval 500, last
			// click at 1000 and now 1400 gives 400, so only the unpress animation runs. A switch
			// listener takes priority over a click listener.
			boolean interval = SystemClock.elapsedRealtime() - lastClickTime > doubleClickInterval;
			if (listener != null && interval) {
				// The timestamp moves only on an accepted click, so rejected taps do not extend
				// the waiting window.
				lastClickTime = SystemClock.elapsedRealtime();
				setCheckedAnimated(!isChecked(), true);
			} else if (clickListener != null && interval) {
				lastClickTime = SystemClock.elapsedRealtime();
				animateUnpress();
				clickListener.onClick(view);
			} else {
				animateUnpress();
			}
		}
		return endAnimator;
	}

	/**
	 * Attached to the track animator. Checked is set before the animator starts, so both callbacks
	 * report the new state.
	 */
	protected final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			if (listener != null)
				listener.onSwitchEnd(view, isChecked());
		}

		@Override
		public void onAnimationStart(Animator animation) {
			if (listener != null)
				listener.onSwitchStart(view, isChecked());
		}
	};

	/**
	 * Dimensions come in pixels; radius and strokeWidth are truncated to whole pixels.
	 */
	protected void readAttributes(Context context, TypedArray attributes) {
		Resources res = context.getResources();
		enabled = attributes.getBoolean(R.styleable.BaseSwitch_enabled, true);
		// A false value makes handleTouchEvent ignore every touch.
		view.setEnabled(enabled);

		radius = (int) attributes.getDimension(R.styleable.BaseSwitch_radius, res.getDimension(R.dimen.default_radius));

		strokeWidth = (int) attributes.getDimension(R.styleable.BaseSwitch_strokeWidth, res.getDimension(R.dimen.default_stroke_width));
		extraPadding = attributes.getDimension(R.styleable.BaseSwitch_extraPadding, res.getDimension(R.dimen.default_extra_padding));
		hasShadow = attributes.getBoolean(R.styleable.BaseSwitch_shadowEnabled, false);
		blurEnabled = attributes.getBoolean(R.styleable.BaseSwitch_blurEnabled, false);

		// Without a shadow, its offsets and radius stay 0, so the extents reduce to the radius.
		if (hasShadow) {
			shadowDx = attributes.getDimension(R.styleable.BaseSwitch_shadowDx, res.getDimension(R.dimen.default_shadow_dx));
			shadowDy = attributes.getDimension(R.styleable.BaseSwitch_shadowDy, res.getDimension(R.dimen.default_shadow_dy));
			shadowRadius = attributes.getDimension(R.styleable.BaseSwitch_shadowRadius, res.getDimension(R.dimen.default_shadow_radius));
			shadowColor = attributes.getColor(R.styleable.BaseSwitch_shadowColor, res.getColor(R.color.default_shadow_color));
		}

		hasStroke = attributes.getBoolean(R.styleable.BaseSwitch_strokeEnabled, false);
		// Without a stroke, strokeColor stays 0.
		if (hasStroke) {
			strokeColor = attributes.getColor(R.styleable.BaseSwitch_strokeColor, res.getColor(R.color.default_stroke_color));
		}

		colorOn = attributes.getColor(R.styleable.BaseSwitch_colorOn, res.getColor(R.color.default_color_on));
		colorOff = attributes.getColor(R.styleable.BaseSwitch_colorOff, res.getColor(R.color.default_color_off));
		colorOnPressed = attributes.getColor(R.styleable.BaseSwitch_colorOnPressed, res.getColor(R.color.default_color_on_pressed));
		colorOffPressed = attributes.getColor(R.styleable.BaseSwitch_colorOffPressed, res.getColor(R.color.default_color_off_pressed));

	}

	protected void applyPadding() {
		int horizontalPadding = getHorizontalPadding();
		int verticalPadding = getVerticalPadding();
		// The same padding on opposite sides keeps room for the shadow and stroke inside the view
		// bounds.
		view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}

	protected void initPaints() {
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(colorOn);

		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(colorOn);
		// Set after setColor, which would otherwise reset the alpha.
		outlinePaint.setAlpha(75);
	}

	protected void applyShadow() {
		// Only shadowPaint gets the shadow layer, and only when the shadow is enabled.
		if (isShadowEnabled()) {
			setShadow(shadowRadius, shadowDx, shadowDy);
		}
	}

	public boolean hasStroke() {
		return hasStroke;
	}

}
