/*
 * Shows search-result extensions in a list. Each row shows the name, first version, short
 * description, publisher, icon and a favourite toggle. Each toggle's tag holds its extension id,
 * so the adapter itself is the single click listener for every row and flips that id's favourite
 * membership in FavoutiteManager. setExtensionList replaces the whole list, and the caller then
 * has to call notifyDataSetChanged.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevex.apps.vscodeextensions.models.response.Extension;

import java.util.List;

public class AddExtensionsListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Extension> mExtensionList;
    private Context mContext;
    private final static String LOG_TAG = "AddExtensionsListAdapter";

    public AddExtensionsListAdapter(Context context, List<Extension> extensionList) {
        mContext = context;
        mExtensionList = extensionList;
    }

    @Override
    public int getCount() {
        return mExtensionList.size();
    }

    /**
     * Every position gives null here and 0 from getItemId; getView reads rows by index straight
     * from mExtensionList.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View toreturn = view;

        // A recycled row is refilled in place; a new row is inflated only when none is passed in.
        if (toreturn == null) {
            toreturn = View.inflate(mContext, R.layout.searchextensionslist_item, null);
        }

        Extension extension = mExtensionList.get(i);
        TextView textView = (TextView) toreturn.findViewById(R.id.extensionNameView);
        textView.setText(extension.getDisplayName());
        ((TextView) toreturn.findViewById(R.id.versionView)).setText(extension.getVersions().get(0).getVersion());
        ((TextView) toreturn.findViewById(R.id.shortDescView)).setText(extension.getShortDescription());
        ((TextView) toreturn.findViewById(R.id.authornametextview)).setText(extension.getPublisher().getDisplayName());
        // Every field is set again on each call, including the toggle's tag and its selected
        // state. A recycled row therefore never keeps the previous extension's id or favourite
        // state.
        toreturn.findViewById(R.id.addToFacourites).setTag(extension.getExtensionId());
        toreturn.findViewById(R.id.addToFacourites).setSelected(FavoutiteManager.getInstance().exists(extension.getExtensionId()));
        toreturn.findViewById(R.id.addToFacourites).setOnClickListener(this);
        String iconUrl = Utils.getImageAssetUrlFromExtension(extension);

        ImageView extensionimageview = (ImageView) toreturn.findViewById(R.id.extensionImage);

        // A row with no icon URL gets the placeholder, which also replaces any image left over
        // from a recycled row.
        if (iconUrl != null) {
            extensionimageview.setTag(iconUrl);
            ImageManager.setImage(mContext, extensionimageview, iconUrl);
        } else {
            extensionimageview.setImageResource(R.drawable.noimage);
        }

        return toreturn;
    }

    public void setExtensionList(List<Extension> extensionList) {
        mExtensionList = extensionList;
    }

    @Override
    public void onClick(View view) {
        String extensionId = (String) view.getTag();
        Trace.i(LOG_TAG, "onClick", "id: " + extensionId + ", isfav: " + view.isSelected());

        // FavoutiteManager decides between add and remove, and the toggle's selected state is then
        // flipped to match.
        if (FavoutiteManager.getInstance().exists(extensionId)) {
            FavoutiteManager.getInstance().removeFromFavourite(extensionId);
        } else {
            FavoutiteManager.getInstance().addToFavorite(extensionId);
        }

        view.setSelected(!view.isSelected());
    }
}
