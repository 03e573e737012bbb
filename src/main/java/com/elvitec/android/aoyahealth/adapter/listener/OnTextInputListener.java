/*
 * A one-method callback that passes a single text string to onSelected.
 */
package com.elvitec.android.aoyahealth.adapter.listener;

public interface OnTextInputListener {
    public void onSelected(String text);
}
