package com.meltevex.apps.vscodeextensions.models.request;

import java.util.List;

/**
 * The body of an extensionquery. The flags ask for the latest version only, with its files, and
 * for the statistics.
 */
public class SearchRequest {

    private static final int IncludeVersions = 0x1;
    private static final int IncludeFiles = 0x2;
    private static final int IncludeStatistics = 0x100;
    private static final int IncludeLatestVersionOnly = 0x200;

    private List<Filter> filters;
    private int flags = IncludeVersions | IncludeFiles | IncludeStatistics | IncludeLatestVersionOnly;

    public SearchRequest(List<Filter> filters) {
        this.filters = filters;
    }

}
