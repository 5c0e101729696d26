/*
 * Part of the Places replacement (see com.google.android.libraries.places.api.Places): the query
 * text and the country (ISO code) it is limited to.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;

public class FindAutocompletePredictionsRequest {
    private final String mQuery;
    private final String mCountry;

    private FindAutocompletePredictionsRequest(String query, String country) {
        mQuery = query;
        mCountry = country;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return mQuery;
    }

    public String getCountry() {
        return mCountry;
    }

    public static class Builder {
        private String mQuery;
        private String mCountry;

        public Builder setQuery(String query) {
            mQuery = query;
            return this;
        }

        public Builder setCountry(String country) {
            mCountry = country;
            return this;
        }

        /** The local list holds addresses only, so the filter changes nothing. */
        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        /** The local list needs no session. */
        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(mQuery, mCountry);
        }
    }
}
