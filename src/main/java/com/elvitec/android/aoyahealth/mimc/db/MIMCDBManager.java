package com.elvitec.android.aoyahealth.mimc.db;

public class MIMCDBManager {
    public static MIMCDBManager getInstance() { return null; }

}
