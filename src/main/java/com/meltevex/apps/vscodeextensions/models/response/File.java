package com.meltevex.apps.vscodeextensions.models.response;

/**
 * One asset of a version: its type, such as an icon, and the address it is served from.
 */
public class File {

    private String assetType;
    private String source;

    public String getAssetType() {
        return assetType;
    }

    public String getSource() {
        return source;
    }

}
