package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the SDK UI library's CircleImageView, which can't be had: the circle image view of
 * de.hdodenhof:circleimageview.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
