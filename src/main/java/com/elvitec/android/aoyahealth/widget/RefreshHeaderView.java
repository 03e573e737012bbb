/*
 * Adds nothing to PtrClassicDefaultHeader. Only a Context constructor exists, so it is created in
 * code rather than inflated from XML.
 */
package com.elvitec.android.aoyahealth.widget;

import android.content.Context;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * 下拉刷新的头部：ultra-ptr 自带的经典头部（箭头、下拉/释放/刷新中文字），同时是 PtrUIHandler。
 */
public class RefreshHeaderView extends PtrClassicDefaultHeader {

    public RefreshHeaderView(Context context) {
        super(context);
    }
}
