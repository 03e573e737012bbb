package com.elvitec.android.aoyahealth.cling;

public class ClingSyncManager {
    public static ClingSyncManager getInstance() { return null; }

}
