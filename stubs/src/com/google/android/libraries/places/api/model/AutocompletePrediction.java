/*
 * Part of the Places replacement (see com.google.android.libraries.places.api.Places): one
 * autocomplete match. A non-null style is applied over the part of the text matching the query.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.libraries.places.api.LocalPlacesClient;

public class AutocompletePrediction {
    private final String mPlaceId;
    private final String mPrimary;
    private final String mSecondary;
    private final String mFoldedQuery;

    /** foldedQuery is the query as LocalPlacesClient.fold gives it. */
    public AutocompletePrediction(String placeId, String primary, String secondary, String foldedQuery) {
        mPlaceId = placeId;
        mPrimary = primary;
        mSecondary = secondary;
        mFoldedQuery = foldedQuery;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public SpannableString getFullText(CharacterStyle style) {
        return text(mPrimary + ", " + mSecondary, style);
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return text(mPrimary, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return text(mSecondary, style);
    }

    private SpannableString text(String s, CharacterStyle style) {
        SpannableString text = new SpannableString(s);
        int at = style == null ? -1 : LocalPlacesClient.fold(s).indexOf(mFoldedQuery);
        if (at >= 0) {
            text.setSpan(CharacterStyle.wrap(style), at, at + mFoldedQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
