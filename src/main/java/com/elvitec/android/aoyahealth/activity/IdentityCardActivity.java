/*
 * Lets the user enter an identity card name and number and returns them to the caller as an
 * activity result. The cardName and cardNumber extras of the launching intent prefill both fields.
 * The confirm button calls onClick, which validates the input, packs the values with putResult and
 * finishes with RESULT_OK.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.ToastUtils;

/**
 * 填写身份证姓名与号码（cardName、cardNumber 带入并带回）。
 */
public class IdentityCardActivity extends TitleBarActivity {

    private EditText nameInput;
    private EditText numberInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_identity_card;
    }

    @Override
    protected String getScreenTitle() {
        return "身份证信息";
    }

    @Override
    protected void initViews() {
        nameInput = (EditText) findViewById(R.id.edt_card_name);
        numberInput = (EditText) findViewById(R.id.edt_card_number);
        // A missing extra gives null, and the field then shows empty.
        nameInput.setText(getIntent().getStringExtra("cardName"));
        numberInput.setText(getIntent().getStringExtra("cardNumber"));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_card_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString().trim();
        // Upper-casing means any letter the user typed in lowercase is returned in upper case.
        String number = numberInput.getText().toString().trim().toUpperCase();
        // Only emptiness and length are checked. Seventeen digits followed by a letter passes,
        // while a fifteen-character number is rejected with a toast and the screen stays open.
        if (TextUtils.isEmpty(name) || number.length() != 18) {
            ToastUtils.show(this, R.string.card_input_invalid);
            return;
        }
        Intent data = new Intent();
        putResult(data, name, number);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Writes under the same keys that initViews reads, so the returned intent's extras can prefill
     * this screen again. It is protected, so a subclass can override it.
     */
    protected void putResult(Intent data, String name, String number) {
        data.putExtra("cardName", name);
        data.putExtra("cardNumber", number);
    }
}
