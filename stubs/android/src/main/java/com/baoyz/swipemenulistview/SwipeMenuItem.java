package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * Stand-in for the SwipeMenuListView library's SwipeMenuItem: one menu button's look.
 * SwipeMenuListView reads the fields.
 */
public class SwipeMenuItem {
    int mBackground;
    int mWidth;
    int mTitleSize;
    String mTitle;
    int mTitleColor;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        mBackground = resId;
    }

    public void setWidth(int px) {
        mWidth = px;
    }

    public void setTitleSize(int sp) {
        mTitleSize = sp;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }
}
