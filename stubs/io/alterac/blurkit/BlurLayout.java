/*
 * Stand-in for BlurKit's BlurLayout (a renderer is not rebuilt): a plain layout that draws its
 * children without blurring what lies behind it.
 */
package io.alterac.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {
    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
