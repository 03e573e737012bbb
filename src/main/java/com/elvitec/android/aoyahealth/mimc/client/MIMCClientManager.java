package com.elvitec.android.aoyahealth.mimc.client;

public class MIMCClientManager {
    public static MIMCClientManager getInstance() { return null; }

}
