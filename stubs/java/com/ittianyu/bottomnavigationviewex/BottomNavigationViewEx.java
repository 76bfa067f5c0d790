package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Stand-in for the BottomNavigationViewEx library (com.ittianyu:bottomnavigationviewex), which no
 * registry here serves: Material's BottomNavigationView, with nothing added, as MainActivity uses
 * only what that class has.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
