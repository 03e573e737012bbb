// Stand-in for the Xiaomi MIMC SDK's MIMCUser: no MIMC service, so login does not succeed.
package com.xiaomi.mimc;

public class MIMCUser {
    public static MIMCUser newInstance(String appAccount, String cachePath) {
        return new MIMCUser();
    }

    public boolean login() {
        // Always false here, so no login ever starts, unlike the SDK.
        return false;
    }
}
