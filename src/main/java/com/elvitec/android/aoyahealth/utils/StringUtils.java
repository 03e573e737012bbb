/*
 * Checks emptiness and an 11-digit number pattern, and trims an EditText's decimals as the user
 * types.
 */
package com.elvitec.android.aoyahealth.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
    /**
     * Starts with 1, then a digit from 3 to 9, then nine more digits: exactly 11 digits and
     * nothing else.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** null 或空串 */
    public static boolean isEmpty(Object value) {
        // Uses toString, so any object whose text is empty counts as empty, such as an empty
        // StringBuilder.
        return value == null || value.toString().length() == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /** 11 位手机号码 */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    /** 限制输入框的小数位数 */
    public static void limitDecimalDigits(final EditText editText, final int digits) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int dot = s.toString().indexOf('.');
                // Cuts everything after the allowed digits: with digits 2, typing 3.145 deletes
                // from index 4 and leaves 3.14. The delete triggers afterTextChanged again, which
                // then finds nothing to cut.
                if (dot >= 0 && s.length() - dot - 1 > digits) {
                    s.delete(dot + digits + 1, s.length());
                }
            }
        });
    }
}
