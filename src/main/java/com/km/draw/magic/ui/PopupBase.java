/*
 * Wraps a PopupWindow that closes when the user touches outside it. A subclass supplies its view
 * through setContentView and calls prepare before showing. prepare checks that a view exists, runs
 * the onPrepare hook, then applies the background, wrap-content size and touch flags. The fields
 * are protected for subclass use.
 */
package com.km.draw.magic.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupBase
{
    protected PopupWindow popupWindow;
    protected View contentView;
    protected Context context;
    protected WindowManager windowManager;
    protected Drawable background = null;

    public PopupBase(Context context)
    {
        this.context = context;
        popupWindow = new PopupWindow(context);
        // ACTION_OUTSIDE events only arrive because prepare marks the window as outside-touchable;
        // consuming them closes the popup.
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {

            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }


    protected void prepare()
    {
        if (contentView == null)
        {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        // The hook runs before the background is applied, so a background a subclass sets here
        // still takes effect.
        onPrepare();

        // Both branches set a background; with none supplied, an empty BitmapDrawable is used.
        if (background == null)
        {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else
        {
            popupWindow.setBackgroundDrawable(background);
        }

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
    }

    public void setContentView(View root)
    {
        contentView = root;
        popupWindow.setContentView(contentView);
    }

    /**
     * Override to do work after the popup has been dismissed.
     */
    protected void onDismiss()
    {
    }

    public void dismiss()
    {
        popupWindow.dismiss();
    }

    protected void onPrepare()
    {
    }
}
