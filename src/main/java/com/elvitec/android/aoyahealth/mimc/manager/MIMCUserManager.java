package com.elvitec.android.aoyahealth.mimc.manager;

public class MIMCUserManager {
    public static MIMCUserManager getInstance() { return null; }

}
