/*
 * Stand-in for Google's native ad templates' TemplateView: a frame that takes a style and a native
 * ad. The stand-in ad carries nothing to draw, so only the style's background shows.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackground(styles.mainBackgroundColor);
    }

    /**
     * Empty, unlike the library's, which fills the template's views.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
