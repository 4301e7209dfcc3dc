/*
 * An EditText that treats a touch-down on its right compound drawable as a request to clear.
 * setCompoundDrawables remembers the last non-null right drawable. onTouchEvent compares the touch
 * x with the right edge, minus the padding and that drawable's width. On a hit it turns the event
 * into a cancel, calls the listener registered through setOnClearListener and does not pass the
 * touch on.
 */
package ru.yandex.news.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class SuggestRegionEditText extends EditText {

    private Drawable mRightDrawable;
    private IOnClearListener clearListener;

    public SuggestRegionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestRegionEditText(Context context) {
        super(context);
    }

    public SuggestRegionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        // A null right drawable leaves the stored one in place, so the clear zone stays active
        // after the drawable is removed.
        if (right != null) {
            mRightDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setOnClearListener(IOnClearListener listener) {
        this.clearListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && mRightDrawable != null) {
            final int x = (int) event.getX();
            // Example: with a width of 400, right padding of 10 and a drawable 40 wide, any touch
            // at x >= 350 counts as a clear.
            if (x >= (getWidth() - getPaddingRight() - mRightDrawable
                    .getBounds().width())) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                if (clearListener != null) {
                    clearListener.onClear(this);
                }
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    public static interface IOnClearListener {
        void onClear(View view);
    }
}
