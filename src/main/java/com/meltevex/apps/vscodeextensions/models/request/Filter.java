package com.meltevex.apps.vscodeextensions.models.request;

import java.util.List;

/**
 * A gallery filter: an extension matches when it meets its criteria.
 */
public class Filter {

    private List<Criterium> criteria;

    public Filter(List<Criterium> criteria) {
        this.criteria = criteria;
    }

}
