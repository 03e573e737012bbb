package com.elvitec.android.aoyahealth.entity;

public class GroupListEntity {
}
