package com.meltevex.apps.vscodeextensions.models.response;

import java.util.List;

/**
 * One published version. files is present only when the query flags ask for files.
 */
public class Version {

    private String version;
    private List<File> files = null;

    public String getVersion() {
        return version;
    }

    public List<File> getFiles() {
        return files;
    }

}
