/*
 * Draws an image clipped to a rectangle given through setRect. Every constructor calls init, so
 * the mask exists before any draw.
 */
package es.jaldetra.bongoseriea.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
    private Rect mMaskRect;

    public CustomImageView(Context context) {
        super(context);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaskRect = new Rect();
    }

    /**
     * Copies the values, so later changes to the caller's Rect have no effect; nothing here
     * triggers a redraw.
     */
    public void setRect(Rect rect) {
        mMaskRect.set(rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before setRect the mask is empty, so the intersection leaves nothing to draw.
        canvas.clipRect(mMaskRect, Region.Op.INTERSECT);

        super.onDraw(canvas);
    }
}
