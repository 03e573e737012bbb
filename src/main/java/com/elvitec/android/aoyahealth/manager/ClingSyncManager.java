package com.elvitec.android.aoyahealth.manager;

public class ClingSyncManager {
    public static ClingSyncManager getInstance() { return null; }

}
