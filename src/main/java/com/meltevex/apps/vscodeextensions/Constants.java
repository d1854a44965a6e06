/*
 * Holds shared strings and numbers used across the app: display suffixes, intent and statistic
 * keys, period names, log markers and timing values.
 */
package com.meltevex.apps.vscodeextensions;

public class Constants {
    /**
     * The leading space lets this be appended straight after a number, so "1200" + INSTALLS gives
     * "1200 installs".
     */
    public static final String INSTALLS = " installs";
    public static final String Reviews = " ratings";
    public static final String SHAREIMAGE_FILE_NAME = "image.png";
    public static final String IMAGE_DIR_NAME = "images";
    /**
     * DetailsActivity reads the extension id to show from the intent extra under this key.
     */
    public static final String INTENT_ID = "extension_id";
    /**
     * BaseActivity appends this to store and market links when sharing or rating the app.
     */
    public static final String PACKAGENAME = "com.meltevex.apps.vscodeextensions";

    public static final String UPDATECOUNT = "updateCount";
    public static final String INSTALL = "install";
    public static final String AVERAGERATING = "averagerating";
    public static final String RATINGCOUNT = "ratingcount";
    public static final String MIGRATEDINSTALLCOUNT = "migratedInstallCount";
    public static final String TRENDINGDAILY = "trendingdaily";
    public static final String TRENDINGWEEKLY = "trendingweekly";
    public static final String TRENDINGMONTHLY = "trendingmonthly";

    public static final String Daily = "day";
    public static final String Monthly = "month";
    public static final String Weekly = "week";

    public static final String IMAGEASSETKEYINJSON_SMALL = "Microsoft.VisualStudio.Services.Icons.Small";
    public static final String IMAGEASSETKEYINJSON_DEFAULT = "Microsoft.VisualStudio.Services.Icons.Default";

    /**
     * The shown activities pass these as the message to Trace.i to mark where methods start and
     * end.
     */
    public static final String CALLED = "called";
    public static final String STARTS = "starts";
    public static final String ENDS = "ends";
    
    public static final int EXTENSIONCACHETIME = 5;

    public static final String CTOR = "ctor";

    /**
     * Milliseconds: DetailsActivity and MainActivity pass this to Handler.postDelayed, i.e. a 2
     * second wait.
     */
    public static final int CALLSCHECKDELAY = 2000;
}
