package com.renrivel.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Accepts unsigned decimal input and rejects any insertion that would leave more than digits
 * characters after the '.'.
 */
public class DecimalListener extends DigitsKeyListener {
    // maximum number of digits allowed after the '.'
    private int digits = 2;

    public DecimalListener() {
        // unsigned input with a decimal point allowed
        super(false, true);
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        // Let the digits filter run first
        CharSequence out =
                super.filter(source, start, end, dest, dstart, dend);

        // Null means the digits filter accepted the source unchanged. Otherwise its output
        // replaces the text checked below.
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int length = end - start;
        if (length == 0) {
            // Deletions only can always add capacity
            return source;
        }

        int destLength = dest.length();

        // see if the digit separator ('.') exists before the addition
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                i++;
                // Counts the characters already after the '.', less the replaced ones, plus the
                // inserted ones. With dest "12.3" and digits 2, inserting "4" gives 4-3-0+1 = 2,
                // which is accepted. Returning "" drops the whole insertion.
                return (destLength - i - (dend - dstart) + (length) <= digits)
                        ? new SpannableStringBuilder(source, start, end)
                        : "";
            }
        }

        // see if the inserted text itself contains the separator
        int i = start;
        while (i < end) {
            if (source.charAt(i) == '.') {
                i++;
                // Reject if the digits after the new '.' exceed the limit
                return (destLength - dend + (end - i) <= digits)
                        ? new SpannableStringBuilder(source, start, end)
                        : "";
            }
            i++;
        }

        // No decimal existed and it isn't decimal being added
        // so the input is accepted as is
        return new SpannableStringBuilder(source, start, end);
    }
}
