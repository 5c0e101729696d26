/*
 * Custom view that draws a two-state switch. The checked flag picks the track colour and the end
 * the thumb sits at, and setChecked redraws the view and notifies the listener. The constructor
 * makes the view clickable, which is how touches reach performClick and flip the state.
 */
package es.jaldetra.bongoseriea.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A click toggles it in performClick
 * before the click listener runs, so both the checked-change listener and a click listener see
 * the new state.
 */
public class SwitchButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private static final int COLOR_ON = 0xFF1565C0;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    private boolean mChecked = false;
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * The listener is told only when the state really changes.
     */
    public void setChecked(boolean checked) {
        // Returns before redrawing or notifying when the value is unchanged. Setting the same
        // state twice therefore fires the listener only once.
        if (mChecked == checked) return;
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        setChecked(!mChecked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 x 28 dp scaled by screen density and lets resolveSize fit that to the
        // parent's spec. At density 2 the request is 96 x 56 px, unless the spec is exact or
        // smaller.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A corner radius of half the padded height gives a pill-shaped track. The thumb radius is
        // 80 % of that, centred r in from the left end when off and from the right end when on.
        // With no padding, w = 96 and h = 56 give r = 28, a thumb radius of 22.4 and a thumb
        // centre x of 28 or 68.
        float r = h / 2;

        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        mRect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(mRect, r, r, mPaint);

        mPaint.setColor(Color.WHITE);
        float cx = mChecked ? left + w - r : left + r;
        canvas.drawCircle(cx, top + r, r * 0.8f, mPaint);
    }
}
