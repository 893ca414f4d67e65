/*
 * Reserves a strip below each list row and paints it light grey. getItemOffsets adds the gap, and
 * onDraw fills it for each attached child across the list's width inside its padding.
 */
package app.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin grey line under each row of a list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    public final Paint paint = new Paint();
    public final int height;

    public DividerDecoration(Context context) {
        paint.setColor(Color.LTGRAY);
        // The strip is one density-scaled pixel and never thinner than 1 px; a density of 2.75
        // rounds to 3.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are walked, so rows scrolled off screen get no bar.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }
}
