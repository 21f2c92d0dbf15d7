package com.renrivel.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrivel.customer.R;

/**
 * A small popup with the text of R.layout.tooltip_window shown below an anchor view. A touch
 * outside it or Back closes it.
 */
public class TooltipWindow {

    private PopupWindow tipWindow;
    private TextView tipTV;

    public TooltipWindow(Context context) {
        tipTV = (TextView) LayoutInflater.from(context).inflate(R.layout.tooltip_window, null);
        tipWindow = new PopupWindow(tipTV, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tipWindow.setOutsideTouchable(true);
        // A background is needed for outside touches to close the popup on older releases.
        tipWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public boolean isTooltipShown() {
        return tipWindow.isShowing();
    }

    public void showToolTip(View anchor, Typeface typeface) {
        tipTV.setTypeface(typeface);
        tipWindow.showAsDropDown(anchor);
    }
}
