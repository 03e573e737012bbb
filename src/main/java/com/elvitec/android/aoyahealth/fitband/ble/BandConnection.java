/*
 * Manages one GATT link to the band. connect opens the link, and the callback discovers the
 * service, turns on notifications and stores the write characteristic. Commands from the public
 * methods go into a shared chunk queue that writeNext drains one write at a time, restarted by
 * each write or descriptor completion. Notifications go to the main thread, where they are split
 * into lines and routed by prefix to the listener, or passed on whole as hex while data mode is
 * on. close must run before a new link, and connect calls it itself.
 */
package com.elvitec.android.aoyahealth.fitband.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvitec.android.aoyahealth.ble.service.BPBluetoothService;
import com.elvitec.android.aoyahealth.fitband.listener.BandConnectListener;
import com.elvitec.android.aoyahealth.fitband.listener.BandDataListener;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

import static com.elvitec.android.aoyahealth.fitband.service.FitbandGattAttributes.*;

/**
 * 手环的 GATT 连接：命令按 "AT+命令\r\n" 分 20 字节依次写入，文字回复按行分给 BandConnectListener
 * （主线程）；requestData 之后进入数据模式，通知以十六进制交给 onDataReceived，直到发下一条其他命令。
 */
public class BandConnection {
    /**
     * Used both to encode outgoing commands and to decode incoming text, so any non-ASCII
     * character in a command is replaced when encoded.
     */
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private final Context context;
    /**
     * Every listener call and all text parsing are posted here, so lineBuffer and the listener are
     * only touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending write chunks in send order. The queue also serves as the lock guarding itself and
     * the writing flag, because GATT callbacks arrive on another thread.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<>();
    /**
     * Holds a reply that has not yet reached its line end, since a reply can be split across
     * notifications.
     */
    private final StringBuilder lineBuffer = new StringBuilder();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BandConnectListener listener;
    private BandDataListener dataListener;
    /**
     * Set on a successful connect and cleared by close; the disconnect path reads it to choose
     * between onDisconnected and onConnectFailed.
     */
    private boolean connected;
    /**
     * True while a chunk write is in flight; GATT allows one write at a time, so writeNext waits
     * until the write callback clears it.
     */
    private boolean writing;
    /**
     * When true, notifications bypass line parsing and go to onDataReceived as hex.
     */
    private boolean dataMode;

    public BandConnection(Context context) {
        this.context = context;
    }

    @SuppressLint("NewApi")
    public void connect(BluetoothDevice device, BandConnectListener listener) {
        // The listener is stored before close() runs; close does not touch it, and the new link's
        // callbacks use it.
        this.listener = listener;
        // Closes any previous link and drops its unsent chunks, so only one connection exists at a
        // time.
        close();
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Only asks the stack to disconnect; the state callback then closes the link and reports
     * onDisconnected.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // Clearing the write characteristic and queue means nothing queued before the next
        // connection's service discovery is sent on the old link.
        connected = false;
        writeCharacteristic = null;
        synchronized (writeQueue) {
            writeQueue.clear();
            writing = false;
        }
    }

    public void setDataListener(BandDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /** 如 "HEIGHT=170"、"DT=201903141230"、"WEIGHT=060"、"OFF" */
    public void sendCommand(String command) {
        dataMode = false;
        sendRaw(AT_PREFIX + command + LINE_END);
    }

    public void setStepTarget(String target) {
        sendCommand(CMD_STEP_TARGET + target);
    }

    public void requestSteps() {
        sendCommand(CMD_STEPS);
    }

    public void requestVersion() {
        sendCommand(CMD_VERSION);
    }

    /** "DATA=n"：之后的通知是数据 */
    public void requestData(String command) {
        // sendCommand clears dataMode, so the flag must be set after it; setting it first would
        // leave data mode off.
        sendCommand(command);
        dataMode = true;
    }

    public void bind() {
        sendCommand(CMD_BIND);
    }

    public void confirmBind() {
        sendCommand(CMD_BIND_CONFIRM);
    }

    /** "slptime=1,2230,0630" 设置，"slptime" 查询 */
    public void sendSleepCommand(String command) {
        sendCommand(command);
    }

    public void setPower(String mode) {
        sendCommand(mode);
    }

    public void enableHeartRate() {
        sendCommand(CMD_HEART_RATE_24 + "1");
    }

    public void disableHeartRate() {
        sendCommand(CMD_HEART_RATE_24 + "0");
    }

    /** 原样写入文字 */
    public void sendRaw(String text) {
        byte[] bytes = text.getBytes(ASCII);
        synchronized (writeQueue) {
            for (int i = 0; i < bytes.length; i += 20) {
                writeQueue.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            }
        }
        // If no link or write characteristic exists yet, the chunks just wait in the queue until a
        // descriptor or write callback calls writeNext.
        writeNext();
    }

    public static byte[] hexToBytes(String hex) {
        // Delegates to the BPBluetoothService helper; input handling is whatever that helper does.
        return BPBluetoothService.hexToBytes(hex);
    }

    @SuppressLint("NewApi")
    private void writeNext() {
        byte[] chunk;
        BluetoothGatt g;
        BluetoothGattCharacteristic c;
        synchronized (writeQueue) {
            g = gatt;
            c = writeCharacteristic;
            if (writing || writeQueue.isEmpty() || g == null || c == null) {
                return;
            }
            chunk = writeQueue.poll();
            writing = true;
        }
        c.setValue(chunk);
        // If the stack refuses the write, the chunk goes back at the front to keep order, and the
        // writing flag is cleared. Nothing here retries; the next sendRaw or GATT callback drains
        // it again.
        if (!g.writeCharacteristic(c)) {
            synchronized (writeQueue) {
                writeQueue.addFirst(chunk);
                writing = false;
            }
        }
    }

    /**
     * Appends the notification text and emits every complete line, with its "\r\n" kept. For
     * example, "AT+VER:1." followed by "2\r\n" yields one line "AT+VER:1.2\r\n" only after the
     * second notification arrives.
     */
    private void onText(String text) {
        lineBuffer.append(text);
        int end;
        while ((end = lineBuffer.indexOf(LINE_END)) >= 0) {
            String line = lineBuffer.substring(0, end + LINE_END.length());
            lineBuffer.delete(0, end + LINE_END.length());
            route(line);
        }
    }

    /**
     * Prefixes are tested in order and the first match wins. A reply to BONDOK ("AT+BONDOK…")
     * fails the "AT+BOND:" test and ends up in onMessage.
     */
    private void route(String line) {
        if (line.startsWith(AT_PREFIX + "DEST")) {
            listener.onStepTargetResponse(line);
        } else if (line.startsWith(AT_PREFIX + CMD_BIND + ":")) {
            listener.onBandBinded(line);
        } else if (line.startsWith(AT_PREFIX + CMD_STEPS)) {
            // The PACE line is turned back into hex of its own ASCII bytes, the trailing "0D 0A "
            // included.
            listener.onRealTimeSteps(toHex(line.getBytes(ASCII)));
        } else if (line.startsWith(AT_PREFIX + CMD_VERSION + ":")) {
            // Strips "AT+VER:" and trims. For example, "AT+VER:1.2\r\n" gives "1.2".
            listener.onVersion(line.substring(AT_PREFIX.length() + CMD_VERSION.length() + 1).trim());
        } else if (line.startsWith(AT_PREFIX + "HR24")) {
            listener.on24HeartRate(line);
        } else if (line.matches("AT\\+(HEIGHT|DT|WEIGHT|HBK|slptime)[\\s\\S]*")) {
            listener.onCommandResponse(line);
        } else {
            listener.onMessage(line);
        }
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, with a trailing space kept. {0x41,
     * 0x0D} gives "41 0D ", and a negative byte such as -1 gives "FF ".
     */
    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    @SuppressLint("NewApi")
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Empty intent, passed only because the listener methods take one.
            final Intent intent = new Intent();
            // Only a successful status with the connected state counts as connected; anything else
            // is handled as a drop or failure.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                handler.post(() -> listener.onConnected(context, intent));
                // Service discovery starts right away; onServicesReady follows only if discovery
                // succeeds and the band service exists.
                g.discoverServices();
            } else {
                // Captured before close() resets connected, so the posted callback can tell a
                // dropped link from a connect that never succeeded.
                final boolean wasConnected = connected;
                close();
                handler.post(() -> {
                    if (wasConnected) {
                        listener.onDisconnected(context, intent);
                    } else {
                        listener.onConnectFailed(context, intent);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(UUID.fromString(BAND_SERVICE));
            // On failure or a missing service nothing is reported, so onServicesReady never fires
            // and commands stay queued.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString(BAND_NOTIFY));
            if (notify != null) {
                // Notifications need both the local switch and a write of the config descriptor.
                // That descriptor write's completion is what first calls writeNext.
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(descriptor);
                }
            }
            // Once this is non-null, writeNext can send. If the write characteristic is missing it
            // stays null and the queue never drains.
            writeCharacteristic = service.getCharacteristic(UUID.fromString(BAND_WRITE));
            // Posted even when the notify characteristic was not found, so readiness does not
            // guarantee replies will arrive.
            handler.post(() -> listener.onServicesReady(context, new Intent()));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor writes share the one-at-a-time GATT slot, so the queue is restarted only
            // after this completes.
            writeNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (writeQueue) {
                // Cleared whatever the status, so a chunk that failed on the band side is not
                // resent, and the next one goes out.
                writing = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The bytes are taken on the callback thread before posting, so the posted work uses
            // this notification's value.
            final byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            handler.post(() -> {
                String hex = toHex(value);
                // The raw listener sees every notification in both modes, before routing.
                if (dataListener != null) {
                    dataListener.onData(hex);
                }
                // Data mode is read when the posted work runs, so a command sent in between moves
                // later notifications back to text parsing.
                if (dataMode) {
                    listener.onDataReceived(hex);
                } else {
                    onText(new String(value, ASCII));
                }
            });
        }
    };
}
