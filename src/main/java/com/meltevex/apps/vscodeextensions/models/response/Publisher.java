/*
 * Publisher of an extension, read only for its display name.
 */
package com.meltevex.apps.vscodeextensions.models.response;

public class Publisher {

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

}
