/*
 * Part of the Places replacement (see com.google.android.libraries.places.api.Places): groups the
 * queries of one search; the local list does not need it.
 */
package com.google.android.libraries.places.api.model;

public class AutocompleteSessionToken {
    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
