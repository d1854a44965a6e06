/*
 * Finds the URL of an extension's icon by scanning the files of its first listed version.
 */
package com.meltevex.apps.vscodeextensions;

import com.meltevex.apps.vscodeextensions.models.response.Extension;
import com.meltevex.apps.vscodeextensions.models.response.File;

public class Utils {


    public static String getImageAssetUrlFromExtension(Extension extension) {
        if(extension != null &&
                extension.getVersions() != null &&
                extension.getVersions().size() != 0 &&
                extension.getVersions().get(0).getFiles() != null) {
            // Only the first version is searched, and the first file in list order whose asset
            // type matches the small or the default image key, ignoring case, wins. A null
            // extension, no versions, no file list or no match gives null.
            for (File file : extension.getVersions().get(0).getFiles()) {
                if (file.getAssetType().equalsIgnoreCase(Constants.IMAGEASSETKEYINJSON_SMALL)
                        || file.getAssetType().equalsIgnoreCase(Constants.IMAGEASSETKEYINJSON_DEFAULT)) {
                    return file.getSource();
                }
            }
        }
        return null;
    }
}
