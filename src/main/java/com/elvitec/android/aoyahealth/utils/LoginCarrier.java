/*
 * Carries a target Activity class name and optional extras across a login step. It is parcelled
 * into an Intent and read back through CREATOR, after which invoke starts the target with those
 * extras. Fields are written and read in the same order, target then extras.
 */
package com.elvitec.android.aoyahealth.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 需要登录的跳转：登录成功后由 LoginActivity 调用 invoke 打开原目标页面
 */
public class LoginCarrier implements Parcelable {
    /** 目标 Activity 的类名 */
    public String target;
    private Bundle extras;

    public LoginCarrier(String target, Bundle extras) {
        this.target = target;
        this.extras = extras;
    }

    protected LoginCarrier(Parcel in) {
        target = in.readString();
        // Must read in the order writeToParcel writes; the class loader lets the Bundle unparcel
        // values of this app's classes.
        extras = in.readBundle(getClass().getClassLoader());
    }

    public void invoke(Activity activity) {
        Intent intent = new Intent();
        // target must be a fully qualified class name inside the calling activity's package.
        intent.setClassName(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginCarrier> CREATOR = new Creator<LoginCarrier>() {
        @Override
        public LoginCarrier createFromParcel(Parcel in) {
            return new LoginCarrier(in);
        }

        @Override
        public LoginCarrier[] newArray(int size) {
            return new LoginCarrier[size];
        }
    };
}
