// Stand-in for Umeng socialize's handler.UMSSOHandler.
package com.umeng.socialize.handler;

import com.umeng.socialize.UMShareConfig;

public class UMSSOHandler {
    /**
     * Ignores the config, unlike Umeng's handler, which keeps it.
     */
    public void setShareConfig(UMShareConfig config) {
    }
}
