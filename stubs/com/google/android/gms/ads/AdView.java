/*
 * Stub of the ad service (plain stand-in, no network): the banner view, AdView. Loading a request shows a
 * plain grey box of the banner's size in place of an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private AdSize size;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    /**
     * Drops the id; the ad library's AdView keeps it and requires it before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        setBackgroundColor(Color.LTGRAY);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(loaded ? resolveSize(Math.round(size.width * density), widthMeasureSpec) : 0,
                loaded ? resolveSize(Math.round(size.height * density), heightMeasureSpec) : 0);
    }
}
