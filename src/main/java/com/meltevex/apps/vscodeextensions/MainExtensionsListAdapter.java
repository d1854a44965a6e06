/*
 * Binds favourite extension ids to list rows and applies drag and swipe edits to
 * FavoutiteManager's order. Each row view carries its extension id as its tag: a tap opens
 * DetailsActivity with that id, and a swipe removes it, with an undo snackbar that restores it at
 * its former index. Each item-count query also toggles MainActivity's empty view, so
 * MainActivity.getInstance must be set while the list is laid out.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MainExtensionsListAdapter
        extends RecyclerView.Adapter<MainExtensionsListAdapter.ViewHolder> {
    private static final String LOG_TAG = "MainExtensionsAdapter";
    /**
     * Held by reference and replaced by setExtensionList; adapter positions index straight into
     * it.
     */
    private List<String> mExtensionIdList;
    private Context mContext;
    private final RecyclerView mRecyclerView;

    public MainExtensionsListAdapter(Context context, List<String> list, RecyclerView recyclerView) {
        Trace.i(LOG_TAG, "ctor", "called");
        mContext = context;
        mExtensionIdList = list;
        mRecyclerView = recyclerView;
    }

    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {

        final String removedExtensionId = (String) viewHolder.itemView.getTag();
        // Both indexes are read before the removal below, so undo can reinsert the id at the same
        // favourites index and adapter position.
        final int undoIndex = FavoutiteManager.getInstance().getIndex(removedExtensionId);
        final int adapterIndex = viewHolder.getAdapterPosition();
        // showSnackBar
        Snackbar.make(mRecyclerView, mContext.getResources().getString(R.string.extensionRemoved),
                Snackbar.LENGTH_LONG).setAction(mContext.getResources().getString(R.string.undo),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FavoutiteManager.getInstance().addToFavorite(removedExtensionId,
                                        undoIndex);
                                // Uses the adapter position captured at swipe time, not the
                                // current one.
                                MainExtensionsListAdapter.this.notifyItemInserted(adapterIndex);

                                mRecyclerView.scrollToPosition(adapterIndex);
                            }
                        }).show();

        FavoutiteManager.getInstance().removeFromFavourite(removedExtensionId);
        // The position is read again before notifying, so it is still the row's old slot.
        notifyItemRemoved(viewHolder.getAdapterPosition());

    }

    public void onItemMove(int fromPosition, int toPosition) {
        // Treats the two adapter positions as favourites indexes, then animates the same move in
        // the list.
        FavoutiteManager.getInstance().moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);

        }
    }

    @Override
    public MainExtensionsListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        Trace.i(LOG_TAG, "onCreateViewHolder", "viewType:" + viewType);
        // One shared listener serves every row; the id is read from the view's tag at click time,
        // not captured here.
        View convertView = View.inflate(mContext, R.layout.mainextensionlist_item, null);
        convertView.setOnClickListener(mOnClickListener);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String extensionId = mExtensionIdList.get(position);
        SingleExtensionViewLoader.BindExtension(holder.itemView, extensionId, mContext);
    }

    @Override
    public int getItemCount() {
        int itemCount = mExtensionIdList.size();
        // Side effect of every count query: zero rows shows the empty text and hides the list.
        MainActivity.getInstance().setEmptyViewVisibility(itemCount == 0);
        return itemCount;
    }

    public void setExtensionList(List<String> list) {
        mExtensionIdList = list;
    }

    public List<String> getExtensionIdList() {
        return mExtensionIdList;
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String extensionId = (String) v.getTag();
            Intent intent = new Intent(mContext, DetailsActivity.class);
            intent.putExtra(Constants.INTENT_ID, extensionId);
            mContext.startActivity(intent);
        }
    };

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
