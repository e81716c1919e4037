package com.dorrorio.qafv2.controller;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ImageProcessor {

    /**
     * Sizes the view to the screen width less marginDp, and its height to that width times ratio.
     * Returns the same view.
     */
    public static View setViewAspectRatio(Context context, View view, float ratio, int marginDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, metrics);
        int width = metrics.widthPixels - margin;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = (int) (width * ratio);
        view.setLayoutParams(params);
        return view;
    }
}
