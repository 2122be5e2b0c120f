/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads, not served here).
 * A plain View that can be inflated from layouts. No ad is ever loaded: loadAd does nothing
 * and the view measures to zero size unless its layout gives it an exact size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is requested or shown. */
    public void loadAd(AdRequest adRequest) {
    }

    /** An empty banner takes no room when its layout says wrap_content (or match_parent within AT_MOST). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
