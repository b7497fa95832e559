/*
 * Gives every RecyclerView item the same offsets on each side.
 */
package com.mivanix.tickets.Custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Fixed spacing around each list item. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, right, top, bottom;

    public SpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom, which differs from the constructor's order.
        // Neighbouring items add up: bottom 8 and top 8 leave 16 between them.
        outRect.set(left, top, right, bottom);
    }
}
