/*
 * Shows start and end images beside the text, picking them by focus and by whether the field holds
 * text, and turns taps near either edge into button events for a listener. init reads four image
 * attributes, sets the unfocused pair and adds a text watcher. The watcher (through setImage) and
 * onFocusChanged swap the pair as focus and text change. onTouchEvent tests where a finger lifts
 * and reports BUTTON_CLEAR, BUTTON_RIGHT or BUTTON_LEFT to the listener set with
 * setOnActionListener.
 */
package es.jaldetra.bongoseriea.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import es.jaldetra.bongoseriea.R;

public class CustomEditText extends AppCompatEditText {
    /**
     * imageStart and imageEnd form the unfocused pair; when focused, imageStart_focused replaces
     * imageStart, and imageEndClear replaces imageEnd while the field holds text. Any of them may
     * be null, which leaves that side without an image.
     */
    private Drawable imageStart, imageEnd, imageEndClear, imageStart_focused;
    private int imageStart_focused_ResID, imageStart_ResID, imageEnd_ResID, imageEndClear_ResID;
    private Context mContext;

    private OnCustomEditTextActionListener onActionListener;

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the context and calls init, so the XML images are applied only
     * when the view is built through it.
     */
    public CustomEditText(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.mContext = c;
        init(c, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        // Obtengo el array de atributos XML personalizados
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        //En el estado "focus"
        // Obtengo la imagen del atributo en formato Drawable (mediante su ID)
        imageStart_focused_ResID = a.getResourceId(R.styleable.CustomEditText_imageStartFocused, 0);
        // getResourceId returns the default 0 when the attribute is absent, and the drawable is
        // then null so no image is drawn on that side.
        if (imageStart_focused_ResID != 0) {
            imageStart_focused = ContextCompat.getDrawable(context, imageStart_focused_ResID);
        } else {
            imageStart_focused = null;
        }
        //En el estado "normal"
        imageStart_ResID = a.getResourceId(R.styleable.CustomEditText_imageStart, 0);
        if (imageStart_ResID != 0) {
            imageStart = ContextCompat.getDrawable(context, imageStart_ResID);
        } else {
            imageStart = null;
        }
        imageEnd_ResID = a.getResourceId(R.styleable.CustomEditText_imageEnd, 0);
        if (imageEnd_ResID != 0) {
            imageEnd = ContextCompat.getDrawable(context, imageEnd_ResID);
        } else {
            imageEnd = null;
        }
        //En el estado "clear"
        imageEndClear_ResID = a.getResourceId(R.styleable.CustomEditText_imageEndClear, 0);
        if (imageEndClear_ResID != 0) {
            imageEndClear = ContextCompat.getDrawable(context, imageEndClear_ResID);
        } else {
            imageEndClear = null;
        }
        // Establezco las imágenes
        setCompoundDrawablesRelativeWithIntrinsicBounds(imageStart, null, imageEnd, null);

        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes while unfocused keep the unfocused pair; onFocusChanged picks the
                // right pair once focus arrives.
                if (hasFocus()) {
                    setImage();
                }
            }
        });

        // Después del uso de TypedArray se debe llamar a su método recycle()
        a.recycle();
    }

    /**
     * Same choice as the focused branch of onFocusChanged: the clear image appears once there is
     * at least one character.
     */
    private void setImage() {
        if (length() > 0) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(imageStart_focused, null, imageEndClear, null);
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(imageStart_focused, null, imageEnd, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //Button Listener
            int x = (int) event.getRawX();
            // y is only logged; the zone test uses x alone, so any height within the view counts.
            int y = (int) event.getRawY();
            Log.d("CustomEditText", "x:" + x + ", y:" + y);
            // The end zone is the end-most 50dp (the right, or the left in a right-to-left
            // layout); at density 2.0 that is 100px from the end edge.
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            Rect rect = new Rect();
            this.getGlobalVisibleRect(rect);
            // A copy, so rect keeps the full bounds for the start-zone test below.
            Rect r = new Rect(rect.left, rect.top, rect.right, rect.bottom);
            Log.d("CustomEditText", "rect:" + r);
            if (rtl) r.right = rect.left + (dip2px(mContext, 50f));
            else r.left = rect.right - (dip2px(mContext, 50f));
            Log.d("CustomEditText_r", "rect:" + r);
            // Strict bounds: with the view's right edge at 1080 and density 3, r.left is 930 and
            // only x from 931 to 1079 hits the end zone.
            if (x > r.left && x < r.right) {
                // setText("") fires afterTextChanged, which while focused swaps the end image back
                // to imageEnd before the listener hears BUTTON_CLEAR.
                if (length() > 0) {
                    setText("");
                    if (onActionListener != null)
                        onActionListener.onButtonClicked(CustomEditTextButton.BUTTON_CLEAR);
                } else {
                    if (onActionListener != null)
                        onActionListener.onButtonClicked(CustomEditTextButton.BUTTON_RIGHT);
                }
            } else {
                // The start zone is checked only when the end zone missed, so on a view narrower
                // than 100dp the overlap counts as an end tap.
                Rect r1 = new Rect(rect.left, rect.top, rect.right, rect.bottom);
                Log.d("CustomEditText", "rect:" + r1);
                if (rtl) r1.left = rect.right - (dip2px(mContext, 50f));
                else r1.right = rect.left + (dip2px(mContext, 50f));
                Log.d("CustomEditText_l", "rect:" + r1);
                if (x > r1.left && x < r1.right) {
                    if (onActionListener != null)
                        onActionListener.onButtonClicked(CustomEditTextButton.BUTTON_LEFT);
                }
            }
        }
        // The event always goes on to the base class, so cursor placement and focus still happen
        // after a button tap.
        return super.onTouchEvent(event);
    }

    /**
     * The cast truncates: 50dp at density 1.33 gives 66.5, returned as 66.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus chooses the end image by text length; losing it restores the unfocused
        // pair whatever the text.
        if (focused) {

            if (length() > 0) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(imageStart_focused, null, imageEndClear, null);
            } else {
                setCompoundDrawablesRelativeWithIntrinsicBounds(imageStart_focused, null, imageEnd, null);
            }

        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(imageStart, null, imageEnd, null);
        }
    }

    /**
     * Holds one listener, replacing any earlier one; null silences events, since every call checks
     * for it.
     */
    public void setOnActionListener(OnCustomEditTextActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

}
