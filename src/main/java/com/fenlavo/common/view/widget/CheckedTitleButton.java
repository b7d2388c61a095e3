/*
 * Row that pairs a CircleCheckBox with a title over a tertiary-coloured background and forwards
 * its label, state and shadow setters to the check box. Each setter returns the row so calls can
 * be chained. Setting a checked-change listener also installs a touch listener on the row that
 * feeds every touch to the check box and mirrors the press on the row. Click listeners are shared
 * between the row and the check box.
 */
package com.fenlavo.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.ColorIds;
import app.base.R;
import app.view.ViewUtils;

@Deprecated
public class CheckedTitleButton extends RelativeLayout {

    private CircleCheckBox checkBox;
    private TextView textView;

    public CheckedTitleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedTitleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout, so the two lookups find the check box
        // and the title inside this row.
        LayoutInflater.from(context).inflate(R.layout.checked_title_button, this);
        this.checkBox = findViewById(R.id.check_box);
        this.textView = findViewById(R.id.title_text);

        int tertiaryColor = ContextCompat.getColor(context, ColorIds.colorTertiary);
        setBackground(ViewUtils.createBackground(context, tertiaryColor, true));
        invalidate();
    }

    public CheckedTitleButton setLabels(String textLeft, String textRight, float textSize, int defaultStyle, int checkedStyle) {
        checkBox.setLabels(textLeft, textRight, textSize, defaultStyle, checkedStyle);
        return this;
    }

    public CheckedTitleButton setCheckBoxState(boolean isLeftChecked, boolean isRightChecked, boolean callListener) {
        checkBox.setCheckBoxState(isLeftChecked, isRightChecked, callListener);
        return this;
    }

    public CheckedTitleButton setOnCheckedChangeListener(final CircleCheckBox.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
        // The touch listener is installed only here, so until setOnCheckedChangeListener is
        // called, touches on the row are not forwarded to the check box.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwarded before the enabled check, so the check box gets events even while the
                // row is disabled; only the pressed highlight depends on isEnabled.
                checkBox.onTouchEvent(event);

                if (isEnabled()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setPressed(true);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setPressed(false);
                            break;
                    }
                }

                // Returning true consumes every touch, so once this listener is set, the row's own
                // onTouchEvent does not run, and neither does click handling from touches on the
                // row.
                return true;
            }
        });
        return this;
    }

    public CheckedTitleButton setShadowEnabled(boolean shadowEnabled) {
        checkBox.setShadowEnabled(shadowEnabled);
        return this;
    }

    public CheckedTitleButton setTitleText(int res) {
        textView.setText(res);
        return this;
    }

    public CircleCheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Passing null clears the listener on both the row and the check box.
        super.setOnClickListener(l);
        // The check box passes its clicks on as the row's, so the listener always sees the row.
        checkBox.setOnClickListener(l == null ? null : v -> l.onClick(this));
    }
}
