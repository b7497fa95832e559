/*
 * A plain FrameLayout that HamiViewPager.findViewForPosition recognises as a page's wrapper.
 */
package com.mivanix.tickets.View.HamiViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds one page of a HamiViewPager. */
public class PageContainer extends FrameLayout {
    public PageContainer(Context context) {
        super(context);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
