/*
 * A button that switches its background resource on press and release, and keeps a record of the
 * text color set through setCBTextColor.
 */
package com.tordaro.SmartQuickSettings.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        initView();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        
    }

    
    /**
     * These are drawable resource ids: the first is applied on release or cancel, the second on
     * press.
     */
    int normalBackground;
    int pressedBackground;
    int textColor;
	
    private void initView() {
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // super runs first, so normal click handling still happens. Returning true then consumes
        // every event, and moves leave the background unchanged.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	setBackgroundResource(pressedBackground);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	setBackgroundResource(normalBackground);
                break;
        }
        
        invalidate();
        return true;
    }

	public void setCBTextColor(int textColor) {
		// The color is kept in the field as well as applied to the view.
		this.textColor = textColor;
		setTextColor(this.textColor);
	}

}
