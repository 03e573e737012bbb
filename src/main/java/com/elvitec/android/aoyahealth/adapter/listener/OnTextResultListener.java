/*
 * Declares onSelected, a callback that takes one text value as its only argument.
 */
package com.elvitec.android.aoyahealth.adapter.listener;

public interface OnTextResultListener {
    public void onSelected(String text);
}
