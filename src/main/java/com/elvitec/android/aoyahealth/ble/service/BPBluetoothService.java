/*
 * Bound service that owns one BluetoothGatt connection and reports its progress as broadcast
 * intents. Callers run initialize, then connect; after ACTION_GATT_CONNECTED a caller must call
 * discoverServices. When discovery succeeds, the callback passes the services to
 * findCharacteristics, which stores the write characteristic, turns on notifications and
 * broadcasts ACTION_GATT_SERVICES_DISCOVERED. Only after that can writeHexString or writeHexFields
 * send bytes, which they build with the static hex parsers. Incoming values return as
 * ACTION_DATA_AVAILABLE with hex text in EXTRA_DATA.
 */
package com.elvitec.android.aoyahealth.ble.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.elvitec.android.aoyahealth.fitband.service.FitbandGattAttributes;
import com.elvitec.android.aoyahealth.utils.AppUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BPBluetoothService extends Service {
    /*蓝牙状态广播相关信息*/
    public final static String ACTION_GATT_CONNECTED = "com.elvitec.android.health.press.le.ACTION_GATT_CONNECTED";
    /**
     * These action strings are the values BPBroadcastReceiver compares against, so changing one
     * here also changes what that receiver dispatches.
     */
    public final static String ACTION_GATT_DISCONNECTED = "com.elvitec.android.health.press.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.elvitec.android.health.press.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.elvitec.android.health.press.le.ACTION_DATA_AVAILABLE";
    /**
     * Key for the space-separated uppercase hex text that broadcastCharacteristic builds from a
     * characteristic value.
     */
    public final static String EXTRA_DATA = "com.elvitec.android.health.press.le.EXTRA_DATA";
    /**
     * Compared as lowercase-insensitive strings in findCharacteristics: characteristics of
     * SERVICE_UUID matching NOTIFY get their descriptor written, and those matching WRITE become
     * the target of every write.
     */
    public static final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private final static String TAG = BPBluetoothService.class.getSimpleName();
    /**
     * Returned by every onBind call so that clients in the same process can reach this instance
     * through LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Despite its name, this holds the characteristic matching CHARACTERISTIC_WRITE_UUID; it stays
     * null until findCharacteristics runs, and both write methods refuse to send while it is null.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Both timestamps feed only the elapsed-time log lines in gattCallback.
     */
    private long connectStartTime;//连接时间
    private long discoverStartTime;//搜索Service时间
    // Implements callback methods for GATT events that the app is interested in.
    @SuppressLint("NewApi")
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Receive BluetoothGatt callback when there's changes in Characteristic notifications
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            LogUtils.debug(TAG, "onCharacteristicChanged");
            // Notifications enabled by findCharacteristics arrive here and are forwarded unchanged
            // as ACTION_DATA_AVAILABLE.
            broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            LogUtils.debug(TAG, "onCharacteristicRead");
            // Failed reads are dropped, so listeners never see a read that did not complete.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        // This is called when a descriptor is written via BluetoothGatt.writeDescriptor
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtils.debug(TAG, "onDescriptorWrite");
            // Writing the notification descriptor in findCharacteristics ends here; success is
            // only logged, and no broadcast is sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("zcy", "onDescriptorWrite");
            }
        }

        // Receive BluetoothGatt callback with the connection status are changed
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int oldStatus,
                                            int NewStates) {
            LogUtils.debug(TAG, "onConnectionStateChange\toldStatus=" + oldStatus
                    + " NewStates=" + NewStates + "\tThread:" + Thread.currentThread().getId());
            // oldStatus carries the operation status and NewStates the new profile state. Only a
            // successful status combined with STATE_CONNECTED counts as connected; every other
            // combination, including a failed status, closes the GATT and broadcasts
            // ACTION_GATT_DISCONNECTED.
            if (oldStatus == BluetoothGatt.GATT_SUCCESS) {
                if (NewStates == BluetoothProfile.STATE_CONNECTED) {
                    broadcastAction(ACTION_GATT_CONNECTED);
                    LogUtils.log("connected success耗时:" + (System.currentTimeMillis() - connectStartTime));

                } else if (NewStates == BluetoothProfile.STATE_DISCONNECTED) {
                    LogUtils.debug("zcy", "连接失败");
                    // Closing here releases the connection that disconnect() only asked to end,
                    // and clearing the field makes the write methods and discoverServices treat
                    // the service as unconnected.
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                    broadcastAction(ACTION_GATT_DISCONNECTED);
                }
            } else {
                LogUtils.debug("zcy", "连接失败" + 133);
                bluetoothGatt.close();
                bluetoothGatt = null;
                LogUtils.debug("zcy", "关闭gatt" + bluetoothGatt);
                broadcastAction(ACTION_GATT_DISCONNECTED);
            }
        }

        // New services discovered 发现新服务的回调
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtils.debug(TAG, "onServicesDiscovered received: " + status);
            // A failed discovery sends no broadcast, so a listener waiting for
            // ACTION_GATT_SERVICES_DISCOVERED keeps waiting.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.log("connected2discorverService耗时:" + (System.currentTimeMillis() - discoverStartTime));
                LogUtils.log("connected&discorverService总耗时:" + (System.currentTimeMillis() - connectStartTime));
                findCharacteristics(gatt.getServices());
            }
        }

    };

    /**
     * 发送16进制字符串
     *
     * @param hexString 16进制字符串
     * @return true发送成功，false发送失败
     */
    @SuppressLint("NewApi")
    public boolean writeHexString(String hexString) {
        boolean status = false;
        LogUtils.debug("zcy", "mNotifyCharacteristic" + notifyCharacteristic);
        // Returns false without writing when there is no connection or discovery has not stored
        // the write characteristic; instead it requests a disconnect and tells listeners the link
        // is gone.
        if (bluetoothAdapter == null || bluetoothGatt == null || notifyCharacteristic == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            disconnect();
            broadcastAction(ACTION_GATT_DISCONNECTED);
        } else {
            // The input must use uppercase hex digits; for example "A01F" becomes the two bytes
            // 0xA0 and 0x1F.
            byte[] bytes = hexToBytes(hexString);
            notifyCharacteristic.setValue(bytes);
            LogUtils.debug("zcy", "发送成功");
            // The result only says whether the write was queued; completion would be reported to a
            // callback method that gattCallback does not override.
            status = bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        }
        return status;
    }

    /**
     * 发现服务
     *
     * @return 是否开始发现服务
     */
    @SuppressLint("NewApi")
    public boolean discoverServices() {
        boolean status = false;
        if (bluetoothGatt != null) {
            // Discovery runs asynchronously and ends in onServicesDiscovered; the value is only
            // whether the request was accepted.
            boolean isNeedConnect = bluetoothGatt.discoverServices();
            Log.i(TAG, "Connected to GATT server.");
            Log.i(TAG, "Attempting to start service discovery:" + isNeedConnect);
            discoverStartTime = System.currentTimeMillis();
            // A refused request is treated as a lost connection: the GATT is closed and listeners
            // get ACTION_GATT_DISCONNECTED. The method also returns false when there is no GATT at
            // all.
            if (!isNeedConnect) {
                bluetoothGatt.close();
                bluetoothGatt = null;
                Log.i(TAG, "Disconnected from GATT server. onConnectionStateChange STATE_CONNECTED");
                broadcastAction(ACTION_GATT_DISCONNECTED);
            } else {
                status = true;
            }
        }
        return status;
    }

    @SuppressLint("NewApi")
    public void writeHexFields(String... fields) {
        // Same guard as writeHexString, but it reports nothing back, so callers cannot tell a
        // refused write from a queued one.
        if (bluetoothAdapter == null || bluetoothGatt == null || notifyCharacteristic == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            disconnect();
            broadcastAction(ACTION_GATT_DISCONNECTED);
        } else {
            // Each field becomes exactly one byte, so the packet length equals the number of
            // fields.
            byte[] bytes = parseHexFields(fields);
            notifyCharacteristic.setValue(bytes);
            bluetoothGatt.writeCharacteristic(notifyCharacteristic);
        }
    }

    /**
     * hexString2Bytes
     */
    public static byte[] hexToBytes(String hexString) {
        char[] hex = hexString.toCharArray();
        //轉rawData長度減半
        int length = hex.length / 2;
        byte[] rawData = new byte[length];
        for (int i = 0; i < length; i++) {
            //先將hex資料轉10進位數值
            int high = Integer.parseInt("0123456789ABCDEF".indexOf(hex[i * 2]) + "");
            int low = Integer.parseInt("0123456789ABCDEF".indexOf(hex[i * 2 + 1]) + "");
            // high*16+low is computed before the mask because + binds tighter than &; for "1A"
            // that gives 1*16+10 = 26, stored as byte 0x1A.
            rawData[i] = (byte) (high * 16 + low & 0xff);
        }
        return rawData;
    }

    public static byte[] parseHexFields(String... fields) {
        byte[] rawDatas = new byte[fields.length];
        int i = 0;
        for (String field : fields) {
            // 第3、4个字段是十进制数，先转成16进制
            if (i > 1 && i < 4) {
                field = Integer.toHexString(Integer.parseInt(field)).toUpperCase();
            }
            // Pads single-digit fields so that both chars[0] and chars[1] exist; "5" becomes "05".
            // Only the first two characters of longer fields are read.
            if (field.length() == 1) {
                field = "0" + field;

            }
            char[] chars = field.toCharArray();
            // Hex digits must be uppercase; the first character supplies the high nibble and the
            // second the low, so "A5" gives 10*16+5 = 165, stored as byte 0xA5.
            int head = "0123456789ABCDEF".indexOf(chars[0]) * 16;
            int end = "0123456789ABCDEF".indexOf(chars[1]);
            rawDatas[i] = (byte) ((head + end) & 0xff);
            i++;
        }
        return rawDatas;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    @SuppressLint("NewApi")
    public boolean initialize() {
        // The manager is fetched only once and then reused, but the adapter is re-read on every
        // call.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public boolean connect(final String address) {
        // initialize must have succeeded first, because the adapter is what resolves the address
        // into a device.
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // Any earlier GATT is closed first, so this service holds only one connection at a time
        // and older callbacks stop reaching it.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // Start of the interval logged when the connection comes up and again after discovery.
        connectStartTime = System.currentTimeMillis();
        //不同版本连接方式不同
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.M) {
            // autoConnect is true, so the platform keeps trying to connect in the background
            // instead of failing fast.
            bluetoothGatt = device.connectGatt(this, true, gattCallback);
        } else {
            // From Android M on, TRANSPORT_LE is requested explicitly so the connection uses LE
            // rather than classic transport.
            bluetoothGatt = device.connectGatt(this, true, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        }
        Log.d(TAG, "Trying to create a new connection.");
        // True means only that a connection attempt was created; the outcome arrives later in
        // onConnectionStateChange.
        return (bluetoothGatt != null);
    }

    @SuppressLint("NewApi")
    private void broadcastCharacteristic(final String action,
                                         final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final byte[] data = characteristic.getValue();
        // A null or empty value still sends the broadcast, just without EXTRA_DATA, so receivers
        // must allow for a missing extra.
        if (data != null && data.length > 0) {
            final StringBuffer stringBuffer = new StringBuffer(data.length);
            for (byte byteChar : data) {
                // Each byte becomes two uppercase digits and a space, with Byte values formatted
                // unsigned; for example {0x01, -1} gives "01 FF " with a trailing space.
                stringBuffer.append(String.format("%02X ", byteChar));
            }
            intent.putExtra(EXTRA_DATA, stringBuffer.toString());
            LogUtils.log(TAG, "" + data[0]);
        }
        // This is an ordinary system broadcast, which BPBroadcastReceiver receives once it is
        // registered for these actions.
        sendBroadcast(intent);
    }

    @SuppressLint("NewApi")
    private void findCharacteristics(List<BluetoothGattService> gattServices) {
        LogUtils.debug("zcy", "Count is:" + gattServices.size());
        //从找到的服务中查找特征
        for (BluetoothGattService gattService : gattServices) {
            final String serviceUUID = gattService.getUuid().toString();
            // Services other than SERVICE_UUID are skipped completely, so a device without it
            // never reaches ACTION_GATT_SERVICES_DISCOVERED.
            if (serviceUUID.equalsIgnoreCase(SERVICE_UUID.toString())) {
                LogUtils.debug("zcy", "serviceuuid" + SERVICE_UUID.toString());
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                LogUtils.debug("zcy", "Count is2:" + gattCharacteristics.size());
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    LogUtils.debug("zcy", "gattCharacteristic.getUuid()" + gattCharacteristic.getUuid().toString());
                    if (gattCharacteristic.getUuid().toString()
                            .equalsIgnoreCase(CHARACTERISTIC_WRITE_UUID.toString())) {
                        // Assigned once for each matching characteristic; the broadcast on the
                        // next lines tells listeners that writes can now be sent.
                        notifyCharacteristic = gattCharacteristic;
                        Log.e("zcy", "发现设备后的mNotifyCharacteristic" + notifyCharacteristic);
                        setCharacteristicNotification(gattCharacteristic, true);
                        broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);

                    } else if (gattCharacteristic.getUuid().toString().
                            equalsIgnoreCase(CHARACTERISTIC_NOTIFY_UUID.toString())) {
                        //通知使能
                        Log.e("zcy", " notify" + CHARACTERISTIC_NOTIFY_UUID.toString());
                        // Remote notifications need both the local flag set here and the client
                        // configuration descriptor written below; the result of that write arrives
                        // in onDescriptorWrite.
                        setCharacteristicNotification(gattCharacteristic, true);
                        BluetoothGattDescriptor descriptor = gattCharacteristic
                                .getDescriptor(UUID.fromString(FitbandGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                        descriptor
                                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        bluetoothGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
    }

    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    @SuppressLint("NewApi")
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                               boolean enabled) {
        // Silently does nothing without an adapter or a GATT; the caller gets no failure signal.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // This only changes local delivery of changes to gattCallback and does not write anything
        // to the remote device.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    @SuppressLint("NewApi")
    public void disconnect() {
        if (bluetoothGatt == null) {
            Log.w(TAG, "mBluetoothGatt not initialized");
            return;
        }
        // The GATT stays open here; it is closed and set to null when onConnectionStateChange
        // reports the disconnect.
        bluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    @SuppressLint("NewApi")
    public void close() {
        // After this, every write method and discoverServices sees no GATT, and a new connect call
        // is needed.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public boolean refreshDeviceCache() {
        if (bluetoothGatt == null) {
            return false;
        }
        try {
            // Looked up by name through reflection because refresh is not part of the public
            // BluetoothGatt API; a lookup or call failure lands in the catch.
            final Method refresh = BluetoothGatt.class.getMethod("refresh");
            if (refresh != null) {
                // A true result means the cached service list was asked to clear; a new
                // discoverServices call is then needed to refill it.
                final boolean success = (Boolean) refresh.invoke(bluetoothGatt);
                Log.i(TAG, "Refreshing result: " + success);
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "An exception occured while refreshing device", e);
        }
        // Reached when there is no GATT or when any exception is thrown, so false does not tell
        // the caller which of these happened.
        return false;
    }

    /**
     * Gives bound clients direct access to this service instance; it only works for clients in the
     * same process.
     */
    public class LocalBinder extends Binder {

        public BPBluetoothService getService() {
            return BPBluetoothService.this;
        }
    }


}
