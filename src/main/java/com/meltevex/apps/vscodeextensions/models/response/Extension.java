/*
 * Read-only record of one gallery extension from a query response; its fields have getters and no
 * setters. versions and statistics default to null rather than to empty lists, so callers must
 * check for null before iterating.
 */
package com.meltevex.apps.vscodeextensions.models.response;

import java.util.List;

/**
 * One gallery extension. versions and statistics are present only when the query flags ask for
 * them.
 */
public class Extension {

    private String extensionId;
    private String displayName;
    private String shortDescription;
    private Publisher publisher;
    private List<Version> versions = null;
    private List<Statistic> statistics = null;

    public String getExtensionId() {
        return extensionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public List<Version> getVersions() {
        return versions;
    }

    public List<Statistic> getStatistics() {
        return statistics;
    }

}
