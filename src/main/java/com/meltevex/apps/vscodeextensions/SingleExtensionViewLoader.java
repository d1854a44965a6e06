/*
 * Fills an extension's view from cached data, or shows a placeholder and fetches the extension
 * when it is not cached yet. BindExtension is the entry point: it tags the view with the extension
 * id, then either calls loadExtension, which sets the text fields, statistics and icon, or hides
 * the content and asks ExtensionManager to download the extension with a DownloadCompletedForUI
 * callback built from the same context and view. setExtensionAvailableToView switches the content
 * and placeholder views together, and isExtensionAvailableToView reads that state back. Every
 * method is static, and the class keeps no state beyond LOG_TAG.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevex.apps.vscodeextensions.models.response.Extension;
import com.meltevex.apps.vscodeextensions.models.response.Statistic;

import java.text.NumberFormat;

public class SingleExtensionViewLoader {
    public static void BindExtension(View view, String extensionId, Context context) {
        if(view != null) {
            // The id is stored on the view before any download starts, so the view records which
            // extension it was last bound to even after a reused view is rebound.
            view.setTag(extensionId);
        }

        // A non-null result is bound at once; null sends the view to the placeholder state and
        // starts a download.
        Extension extension = ExtensionManager.getInstance().getExtension(extensionId);
        if(extension != null) {
            setExtensionAvailableToView(view,true);
            loadExtension(view, extension, context);
        } else {
            setExtensionAvailableToView(view,false);
            // The callback is handed this context and view, which ties the download result to the
            // view that asked for it.
            IDownloadCompleted callback = new DownloadCompletedForUI(context, view);
            ExtensionManager.getInstance().downloadExtension(extensionId, callback);
        }
    }

    /**
     * Returns true only when the content view is VISIBLE; the INVISIBLE state set for a missing
     * extension counts as not available.
     */
    public static boolean isExtensionAvailableToView(View view) {
        View layoutView = view.findViewById(R.id.extensionAvailableView);
        return (layoutView.getVisibility()==View.VISIBLE);
    }

    public static void setExtensionAvailableToView(View view, boolean isAvailable) {
        Trace.i(LOG_TAG, "setExtensionAvailableToView", ": isAvaialable: " +isAvailable);
        View availableView = view.findViewById(R.id.extensionAvailableView);
        View placeholderView = view.findViewById(R.id.placeholderview);

        // Exactly one of the two views is shown at a time; INVISIBLE keeps the hidden content's
        // space in the layout, while GONE removes the placeholder from the layout.
        if(isAvailable)
        {
            availableView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else {
            availableView.setVisibility(View.INVISIBLE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects the extension to have at least one version and a publisher; the first version in the
     * list supplies the version text.
     */
    public static void loadExtension(View view, Extension extension, Context context) {

        Trace.i(LOG_TAG, "loadExtension", "starts: " + extension.toString());

        TextView extensionLabel = (TextView) view.findViewById(R.id.extensionNameView);
        extensionLabel.setText(extension.getDisplayName());

        TextView versionView = (TextView) view.findViewById(R.id.versionView);
        versionView.setText(extension.getVersions().get(0).getVersion());

        TextView shortDescView = (TextView) view.findViewById(R.id.shortDescView);
        shortDescView.setText(extension.getShortDescription());

        TextView authorName = (TextView) view.findViewById(R.id.authornametextview);
        authorName.setText(extension.getPublisher().getDisplayName());

        // Statistics are written before the icon, and loadStatistics also records the install
        // total for this extension.
        loadStatistics(view, extension);

        String assetImgLink = Utils.getImageAssetUrlFromExtension(extension);
        ImageView extensionImage = (ImageView) view.findViewById(R.id.extensionImage);
        if(assetImgLink != null) {
            // The image view carries the URL it was last asked to show before ImageManager starts
            // loading it.
            extensionImage.setTag(assetImgLink);
            ImageManager.setImage(context, extensionImage, assetImgLink);
        } else {
            // Without an icon URL the bundled noimage drawable is set, which also replaces any
            // image left from an earlier binding.
            extensionImage.setImageResource(R.drawable.noimage);
        }

        Trace.i(LOG_TAG, "loadExtension", "ends");
    }

    /**
     * Walks the statistics once: install, migrated-install and update counts are summed into one
     * total, while the rating, rating count and three trending values each go to their own
     * TextView. Names are matched ignoring case, and unknown names leave every view untouched.
     */
    private static void loadStatistics(View view, Extension extension) {
        // Starts at zero, so an extension with no install-type statistic shows 0 installs.
        double installCount =0.0;
        // A reused row still shows the previous extension's values, so statistics that this
        // extension lacks are blanked first.
        for (int viewId : new int[]{R.id.averageratingview, R.id.ratingcountview,
                R.id.dailytrendingview, R.id.monthlytrendingview, R.id.weeklytrendingview}) {
            ((TextView) view.findViewById(viewId)).setText("");
        }
        for (Statistic statistic: extension.getStatistics()) {
                // viewId stays 0 for install-type and unrecognised statistics, and the check below
                // then skips writing any view.
                int viewId =0;
                String value ="";

                if(statistic.getStatisticName().equalsIgnoreCase(Constants.INSTALL) ||
                        statistic.getStatisticName().equalsIgnoreCase(Constants.MIGRATEDINSTALLCOUNT) ||
                        statistic.getStatisticName().equalsIgnoreCase(Constants.UPDATECOUNT)) {
                    installCount += statistic.getValue();
                } else if(statistic.getStatisticName().equalsIgnoreCase(Constants.AVERAGERATING)) {
                    viewId = R.id.averageratingview;
                    // Two decimals, so 4.567 becomes "4.57"; String.format uses the default
                    // locale, so the separator may be a comma.
                    value = String.format("%.2f",statistic.getValue());
                } else if (statistic.getStatisticName().equalsIgnoreCase(Constants.RATINGCOUNT)) {
                    viewId = R.id.ratingcountview;
                    // A value of 1234.0 gives "(1234", then Constants.Reviews, then ")".
                    value = "("+String.format("%.0f",statistic.getValue())+Constants.Reviews+")";
                } else if(statistic.getStatisticName().equalsIgnoreCase(Constants.TRENDINGDAILY)){
                    viewId = R.id.dailytrendingview;
                    value = getRatingVal(statistic.getValue(),Constants.Daily);
                } else if(statistic.getStatisticName().equalsIgnoreCase(Constants.TRENDINGMONTHLY)){
                    viewId = R.id.monthlytrendingview;
                    value = getRatingVal(statistic.getValue(),Constants.Monthly);
                } else if(statistic.getStatisticName().equalsIgnoreCase(Constants.TRENDINGWEEKLY)){
                    viewId = R.id.weeklytrendingview;
                    value = getRatingVal(statistic.getValue(),Constants.Weekly);
                }
                Trace.i(LOG_TAG, "loadStatistics", "no statid selected. May be new stat id: " +statistic.getStatisticName());

                if (viewId != 0) {
                    TextView statView = (TextView) view.findViewById(viewId);
                    statView.setText(value);
                }
        }// end of for

        TextView installView = (TextView) view.findViewById(R.id.installValueView);
        NumberFormat nf = NumberFormat.getInstance();
        // The int cast drops the fraction, and NumberFormat adds the default locale's grouping, so
        // 1500000.7 shows as "1,500,000" in an English locale, followed by Constants.INSTALLS.
        installView.setText(nf.format((int)installCount) + Constants.INSTALLS);
        // The untruncated total is saved under the extension id each time the view is filled.
        PersistentExtensionData.getInstance().addExtensionLastShownData(extension.getExtensionId(), installCount);
    }

    /**
     * Builds the period label, a space, then the value to two decimals, so Constants.Daily and
     * 0.456 give the label followed by " 0.46".
     */
    private static String getRatingVal(double value, String duration) {
        return duration+" " +String.format("%.2f", value);
    }

    /**
     * Writes into the same placeholder view that setExtensionAvailableToView shows for a missing
     * extension, so that view must be a TextView.
     */
    public static void setPlaceholderText(View view, String msg) {
        Trace.i(LOG_TAG, "setPlaceholderText", "called: "+ msg);
        TextView textView= (TextView) view.findViewById(R.id.placeholderview);
        textView.setText(msg);
    }

    private static final String LOG_TAG = "SingleExtensionViewLoader";
}
