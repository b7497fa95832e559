/*
 * Wraps ViewPager with a switch between no page transformer and a Y-rotation one. It also keeps a
 * position-to-object map for finding a page's view.
 */
package com.mivanix.tickets.View.HamiViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/** A ViewPager with an optional page transition that remembers the view of each position. */
public class HamiViewPager extends ViewPager {
    public enum TransitionEffect { Standard, Tablet }

    private final HashMap<Integer, Object> objects = new HashMap<>();

    public HamiViewPager(Context context) {
        super(context);
    }

    public HamiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // Tablet turns each page by 30 degrees per page of offset: position -1 gives -30 and 0.5
        // gives 15. Standard removes the transformer.
        setPageTransformer(false, effect == TransitionEffect.Tablet
                ? (page, position) -> page.setRotationY(position * 30) : null);
    }

    public void setObjectForPosition(Object object, int position) {
        // A second object for the same position replaces the first.
        objects.put(position, object);
    }

    public View findViewForPosition(int position) {
        Object object = objects.get(position);
        if (!(object instanceof View)) return null;
        View view = (View) object;
        // Returns null for an unknown position or a non-View object; a view inside a PageContainer
        // is returned as its container.
        return view.getParent() instanceof PageContainer ? (View) view.getParent() : view;
    }
}
