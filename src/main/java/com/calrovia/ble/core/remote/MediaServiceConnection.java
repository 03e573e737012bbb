/*
 * Receives the binding result for the media player service, casts the binder to MediaPlayerBinder,
 * and hands its service and a bound flag to RemoteControlHandler.
 */
package com.calrovia.ble.core.remote;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calrovia.ble.message.MediaPlayerBinder;

class MediaServiceConnection implements ServiceConnection
{
    final RemoteControlHandler owner;

    MediaServiceConnection(RemoteControlHandler remoteControlHandler)
    {
        owner = remoteControlHandler;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        MediaPlayerBinder binder = (MediaPlayerBinder) service;
        owner.mediaPlayer = binder.getService();
        owner.bound = true;
    }

    public void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; mediaPlayer keeps the last service.
        owner.bound = false;
    }
}
