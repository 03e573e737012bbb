/*
 * Single-method listener whose onSelected receives one selected text string.
 */
package com.elvitec.android.aoyahealth.adapter.listener;

public interface OnTextSelectListener {
    public void onSelected(String text);
}
