package com.elvitec.android.aoyahealth.mimc.db;

public class MIMCContactsDao {
}
