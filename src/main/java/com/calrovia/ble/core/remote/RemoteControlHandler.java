/*
 * Acts on remote control commands from a device through one shared instance. init binds
 * MediaPlayerService, and MediaServiceConnection fills in mediaPlayer and bound once the binding
 * arrives. handleRemoteCommand answers PhoneLocation with ringAtFullVolume and sends the music
 * commands to mediaPlayer. init must run first, because the locate path reads the stored context
 * and the music path needs the bound service.
 */
package com.calrovia.ble.core.remote;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.calrovia.ble.MeasureCallback;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.RemoteCommand;
import com.calrovia.ble.message.MediaPlayerService;

/**
 * handles remote control commands, including phone locating notification
 */
@SuppressLint("NewApi")
public class RemoteControlHandler extends BleLogger {

    /**
     * Null until ringAtFullVolume first fetches it.
     */
    private AudioManager audioManager;

    private Context context;
    private static RemoteControlHandler instance = null;
    boolean bound;
    /**
     * Falls back to 15 when there is no AudioManager or it reports a maximum of 0 or less.
     */
    private int getMaxVolume(int streamType) {
        int max = 15;
        if (audioManager != null) {
            max = audioManager.getStreamMaxVolume(streamType);
            if (max <= 0) {
                max = 15;
            }
        }
        return max;
    }

    MediaPlayerService mediaPlayer;

    private ServiceConnection connection = new MediaServiceConnection(this);


    public static synchronized RemoteControlHandler getInstance() {
        if (instance == null) {
            instance = new RemoteControlHandler();
        }

        return instance;
    }

    /** binds the music player the device's remote control commands drive */
    public synchronized void init(Context context) {
        // Keeps the application context, which lives as long as the process and so suits a
        // singleton.
        this.context = context.getApplicationContext();
        // Skips binding once the service connection has set bound.
        if (!bound) {
            this.context.bindService(new Intent(this.context, MediaPlayerService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void ringAtFullVolume() {

        try {

            // Without init the context is null here and the call throws, which the catch below
            // logs.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Holds the STREAM_MUSIC maximum.
            int mAlarmMMax = getMaxVolume(AudioManager.STREAM_MUSIC);

            int mRingMax = getMaxVolume(AudioManager.STREAM_RING);

            int mSystemMax = getMaxVolume(AudioManager.STREAM_SYSTEM);

            //Set mode to RINGMODE.

            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

            //Choose streams to alter.

            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mRingMax / 2,

                    0);

            // Like the notification call above, each stream is set to half a maximum by integer
            // division, e.g. a maximum of 15 gives 7; the notification stream uses the ring
            // maximum, and flags 0 show no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, mRingMax / 2,

                    0);

            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, mSystemMax / 2,

                    0);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAlarmMMax / 2,

                    0);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The default ringtone supplies the sound on every Android version.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            // Below Android O these legacy fields carry the icon, sound and vibration; the pattern
            // alternates off and on durations in milliseconds, starting with a delay.
            Notification notification = new Notification();

            notification.icon = android.R.drawable.stat_sys_warning;

            notification.sound = alarmSound;

            long[] pattern = new long[]{500, 3000, 500, 3000, 500};

            notification.vibrate = pattern;

            // From O on, sound and vibration belong to the phone_location channel, and the
            // notification is rebuilt with the Builder, replacing the legacy object above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("phone_location", "Phone location",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(alarmSound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                channel.setVibrationPattern(pattern);
                manager.createNotificationChannel(channel);
                notification = new Notification.Builder(context, "phone_location")
                        .setSmallIcon(android.R.drawable.stat_sys_warning).build();
            }

            // A fixed id, so a repeated locate replaces the earlier notification instead of adding
            // one.
            int mNotificationId = 1;

            manager.notify(mNotificationId, notification);

        } catch (Exception e) {

            e.printStackTrace();
            log(createLogMessage(null, "failed to send phone location notification,exception >>" + e.toString(),
                    LogMessageType.Warning_Message, null, true));
        }


    }

    /**
     * handle remote control command
     */
    public void handleRemoteCommand(RemoteCommand command, MeasureCallback measureCallback) {
        if (command == null || command == RemoteCommand.Unknown) {
            return;
        }
        try {
            String loggerInfo = "remote control command:" + command;
            // handledHere is false for EmergencyAlarm and TakePictures. Those are handed to the app
            // callback, and the method returns.
            boolean handledHere = RemoteCommand.EmergencyAlarm != command && RemoteCommand.TakePictures != command;
            log(createLogMessage(null, loggerInfo, LogMessageType.Operating_Msg, null, true));
            // measureCallback is used only on this path; a null one throws here and is swallowed
            // by the catch below.
            if (!handledHere) {
                measureCallback.onObjectData(command, CommandType2.REMOTE_CONTROL_COMMAND, null);
                return;
            }
            // Locating needs no media service, so it is handled before the bound check.
            if (RemoteCommand.PhoneLocation == command) {
                ringAtFullVolume();
                return;
            }
            // mediaPlayer stays null until the service connects and is not cleared on disconnect.
            if (mediaPlayer == null) {
                log(createLogMessage(null, "failed to handle remote control cmd,unbound...." + command,
                        LogMessageType.Warning_Message, null, true));
                return;
            }
            if (RemoteCommand.PlayMusic == command) {
                // prepare runs before every play.
                mediaPlayer.prepare();
                mediaPlayer.play();
            } else if (RemoteCommand.PauseMusic == command) {
                mediaPlayer.pause();
            } else if (RemoteCommand.NextMusic == command) {
                // next
                mediaPlayer.next();
            } else if (RemoteCommand.PreviousMusic == command) {
                mediaPlayer.previous();
            }
        } catch (Exception e) {
            // Exceptions here are only printed, not logged.
            e.printStackTrace();
        }
    }
}
