/*
 * Button that follows the finger while movable. A press records the finger's place relative to the
 * current offset, and each move sets the translation from that. The layout position stays
 * untouched, so restorePosition only has to zero the translation.
 */
package org.lormetro.polarishtc.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A note sticker that floats over the screen. When movable it can be dragged away from its place;
 * restorePosition puts it back.
 */
public class Sticker extends AppCompatButton {

    private boolean mMovable = true;
    private float mDownX;
    private float mDownY;

    public Sticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovable(boolean movable) {
        mMovable = movable;
    }

    public void restorePosition() {
        setTranslationX(0);
        setTranslationY(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMovable && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Example: with translation 30 and the finger at raw x 100, this stores 70. Moving to
            // 150 then sets translation 80, so a drag continues from where the sticker already is.
            mDownX = event.getRawX() - getTranslationX();
            mDownY = event.getRawY() - getTranslationY();
        } else if (mMovable && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setTranslationX(event.getRawX() - mDownX);
            setTranslationY(event.getRawY() - mDownY);
        }
        return super.onTouchEvent(event);
    }
}
