/*
 * Turns remote music commands into media key presses sent through AudioManager; clients reach it
 * through the binder.
 */
package com.calrovia.ble.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.KeyEvent;

/** 设备遥控音乐: 向正在播放的应用发送媒体按键 */
public class MediaPlayerService extends Service {

    /**
     * The same binder is returned on every bind.
     */
    private final MediaPlayerBinder binder = new MediaPlayerBinder(this);
    private AudioManager audioManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Fetches the AudioManager lazily; press calls this itself, so an explicit call is optional.
     */
    public void prepare() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public void play() {
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public void pause() {
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public void next() {
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void previous() {
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    private void press(int keyCode) {
        prepare();
        // A down event followed by an up event makes one complete key press.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
