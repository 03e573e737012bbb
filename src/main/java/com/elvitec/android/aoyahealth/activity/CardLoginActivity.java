/*
 * Derives gender and birth date from a typed ID number and packs them into the login result.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;

/**
 * 身份证登录：读卡器不可用，姓名与号码手工填写。带回 cardInfo（0 姓名、1 性别 "男"/"女"、
 * 3 出生日期 yyyyMMdd、5 号码，性别与生日取自 18 位号码）和 hasPhoto=false。
 */
public class CardLoginActivity extends IdentityCardActivity {

    @Override
    protected String getScreenTitle() {
        return "身份证登录";
    }

    @Override
    protected void putResult(Intent data, String name, String number) {
        // Index 16 is the 17th digit: a '7' gives 7 % 2 == 1, so "男", and a '4' gives "女"; the
        // number needs at least 17 characters here.
        String gender = (number.charAt(16) - '0') % 2 == 1 ? "男" : "女";
        data.putExtra("cardInfo", new String[]{name, gender, "", number.substring(6, 14), "", number});
        data.putExtra("hasPhoto", false);
    }
}
