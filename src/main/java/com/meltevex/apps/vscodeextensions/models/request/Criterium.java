package com.meltevex.apps.vscodeextensions.models.request;

/**
 * One condition of a gallery filter: filterType 10 matches search text, 4 an extension id.
 */
public class Criterium {

    private int filterType;
    private String value;

    public Criterium(int filterType, String value) {
        this.filterType = filterType;
        this.value = value;
    }

}
