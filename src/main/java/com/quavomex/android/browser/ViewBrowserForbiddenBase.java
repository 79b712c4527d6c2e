/*
 * Abstract RelativeLayout whose three constructors only pass their arguments through; each
 * concrete subclass must implement reset so the view can be cleared once it has been used.
 */
package com.quavomex.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class ViewBrowserForbiddenBase extends RelativeLayout {

    public ViewBrowserForbiddenBase(Context context) {
        super(context);
    }

    public ViewBrowserForbiddenBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ViewBrowserForbiddenBase(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Resets this view after usage.
     */
    public abstract void reset();

}
