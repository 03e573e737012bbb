package com.elvitec.android.aoyahealth.mimc.manager;

public class MIMCClientManager {
    public static MIMCClientManager getInstance() { return null; }

}
