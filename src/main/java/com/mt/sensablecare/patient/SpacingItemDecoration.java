/*
 * Adds the same pixel spacing on all four sides of every RecyclerView item, so two neighbouring
 * items end up twice that distance apart.
 */
package com.mt.sensablecare.patient;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Reads the spacing from a dimension resource, converted to whole pixels.
     */
    public SpacingItemDecoration(Context context, int spacingResourceId) {
        this(context.getResources().getDimensionPixelSize(spacingResourceId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
