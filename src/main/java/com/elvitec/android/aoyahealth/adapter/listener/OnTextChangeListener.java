/*
 * Declares a single callback, onSelected, that hands one text value to a listener.
 */
package com.elvitec.android.aoyahealth.adapter.listener;

public interface OnTextChangeListener {
    public void onSelected(String text);
}
