/*
 * Holds one entry of a query response: a list of Extension objects, result metadata and an untyped
 * paging token, exposed through plain getters and setters. Both lists start as null and stay null
 * unless set, so callers must check them before iterating.
 */
package com.meltevex.apps.vscodeextensions.models.response;

import java.util.List;

public class Result {

    private Object pagingToken;
    private List<Extension> extensions = null;
    private List<ResultMetadatum> resultMetadata = null;

    public List<Extension> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
    }

    public Object getPagingToken() {
        return pagingToken;
    }

    public void setPagingToken(Object pagingToken) {
        this.pagingToken = pagingToken;
    }

    public List<ResultMetadatum> getResultMetadata() {
        return resultMetadata;
    }

    public void setResultMetadata(List<ResultMetadatum> resultMetadata) {
        this.resultMetadata = resultMetadata;
    }

}
