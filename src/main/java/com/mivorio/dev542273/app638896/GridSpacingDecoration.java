/*
 * Gives every grid cell the same offset on all four sides, so two neighbours together make up the
 * full spacing.
 */
package com.mivorio.dev542273.app638896;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps an even gap of R.dimen.grid_spacing between the cells of the thumbnail grid: half of it on
 * each side of every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public GridSpacingDecoration(Context context) {
        // Integer division drops an odd pixel: a 9px dimension gives 4px per side, which leaves an
        // 8px gap between cells.
        halfSpacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
