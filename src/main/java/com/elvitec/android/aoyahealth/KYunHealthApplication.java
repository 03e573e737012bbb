package com.elvitec.android.aoyahealth;

public class KYunHealthApplication extends android.app.Application {
    public static KYunHealthApplication getInstance() { return null; }

}
