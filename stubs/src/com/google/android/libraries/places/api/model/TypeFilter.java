/*
 * Part of the Places replacement (see com.google.android.libraries.places.api.Places): every
 * place of the local list is a street address.
 */
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
