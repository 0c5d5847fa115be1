package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by any registry reached here): a plain
 * solid bar of the ad's size. No ad is served here, so every load reports no fill.
 */
public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(96, 125, 139));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Banner " + adUnitId + " " + request + ": no fill");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }
}
