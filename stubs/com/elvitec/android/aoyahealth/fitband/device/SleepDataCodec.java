// Stand-in for the sleep-analysis service's message codec (a third-party server's, not known):
// messages pass unchanged.
package com.elvitec.android.aoyahealth.fitband.device;

public class SleepDataCodec {
    public static String encode(String data) {
        return data;
    }

    public static String decode(String data) {
        return data;
    }
}
