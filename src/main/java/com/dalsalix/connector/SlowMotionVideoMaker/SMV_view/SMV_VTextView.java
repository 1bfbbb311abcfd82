/*
 * A TextView subclass that adds nothing, so that it can be named as a type of its own in layouts.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The progress dialog's text. */
public class SMV_VTextView extends TextView {
    public SMV_VTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
