package com.meltevex.apps.vscodeextensions.models.response;

import java.util.List;

/**
 * The answer to an extensionquery: one Result for each filter of the request.
 */
public class QueryResult {

    private List<Result> results = null;

    public List<Result> getResults() {
        return results;
    }

}
