/*
 * Turns touch gestures on the main list into edits. A long-press drag up or down reorders rows
 * through the adapter's onItemMove, and a left swipe removes a row through onItemDismiss. While a
 * row is swiped left, a strip in the swipe colour is painted over the uncovered area, with a
 * delete icon near the right edge. The paint and bitmap are built once in the constructor and
 * reused on every frame.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private static final String LOGTAG = "MyItemTouchHelperCallback";

    private final MainExtensionsListAdapter mMainExtensionsListAdapter;
    private final Context mContext;

    Paint mPaint;
    Bitmap mBitmap;

    public MyItemTouchHelperCallback(MainExtensionsListAdapter mainExtensionsListAdapter,
            Context context) {
        mMainExtensionsListAdapter = mainExtensionsListAdapter;
        mContext = context;
        mPaint = new Paint();
        mPaint.setColor(mContext.getResources().getColor(R.color.swipebkg));
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.deleteicon);

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag vertically, swipe to the left
        int dragFlags =
                ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags =
                ItemTouchHelper.LEFT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        Trace.i(LOGTAG, "isItemViewSwipeEnabled", "called");
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        // Called each time the dragged row passes another. The adapter mirrors the move into
        // FavoutiteManager, and returning true lets the helper keep it.
        mMainExtensionsListAdapter.onItemMove(viewHolder.getAdapterPosition(), target
                .getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mMainExtensionsListAdapter.onItemDismiss(viewHolder);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
            boolean isCurrentlyActive) {
        // Draws only during a swipe toward the left, where dX is negative.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            View itemView = viewHolder.itemView;
            float height = itemView.getBottom() - itemView.getTop();
            // Example: a row 90 px tall gives width 30. The icon box spans right-60 to right-30
            // horizontally and top+30 to bottom-30 vertically, a 30 by 30 square.
            float width = height / 3;

            c.drawRect(new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(),
                    itemView.getBottom()), mPaint);

            RectF rectF =
                    new RectF(itemView.getRight() - width * 2,
                            itemView.getTop() + width, itemView.getRight() - width,
                            itemView.getBottom() - width);
            c.drawBitmap(mBitmap, null, rectF, mPaint);
        }

        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
