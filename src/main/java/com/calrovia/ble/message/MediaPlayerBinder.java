/*
 * Gives a bound client direct access to the MediaPlayerService instance.
 */
package com.calrovia.ble.message;

import android.os.Binder;

/** 绑定 MediaPlayerService 时返回的 Binder */
public class MediaPlayerBinder extends Binder {

    private final MediaPlayerService service;

    MediaPlayerBinder(MediaPlayerService service) {
        this.service = service;
    }

    public MediaPlayerService getService() {
        return service;
    }
}
