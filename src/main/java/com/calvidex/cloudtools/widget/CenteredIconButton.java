/*
 * Draws a button whose left compound drawable and text are shifted right together, so that the
 * pair sits centred within the button's padded width.
 */
package com.calvidex.cloudtools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A button whose left icon sits centred together with its text, instead of at the left edge.
 */
public class CenteredIconButton extends AppCompatButton {

    public CenteredIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Start gravity puts the content at the left padding, which is the origin onDraw shifts
        // from; with centre gravity the text would already be centred and the shift would push it
        // off-centre.
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = getCompoundDrawables()[0];
        if (icon != null) {
            float contentWidth = icon.getIntrinsicWidth() + getCompoundDrawablePadding()
                    + getPaint().measureText(getText().toString());
            float freeWidth = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
            // With width 300, paddings 20 and 20, a 24-pixel icon, 8 padding and 100 pixels of
            // text: content 132, free 128, shift 64. Content wider than the space gives a negative
            // free width, clamped to no shift.
            canvas.translate(Math.max(0, freeWidth / 2), 0);
        }
        super.onDraw(canvas);
    }
}
