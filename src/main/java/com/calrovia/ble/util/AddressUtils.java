/*
 * Turns Bluetooth addresses, UUIDs and GATT lists into short texts, and picks which GATT
 * characteristics to enable. createEnableQueue runs the chain. buildCharacteristicQueue flattens
 * every service's characteristics into one queue. filterByProtocol keeps only those with the
 * notify or indicate property. filterByScope then narrows them for CALL_SERVICE, and formatUuid
 * reduces each one left to its UUID text. No state is kept, and every method works only on its
 * arguments.
 */
package com.calrovia.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.calrovia.ble.bean.enums.DisconnectPeriod;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.command.BleUuids;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

/** 设备地址与 UUID 的格式化 */
public final class AddressUtils {

    /** disconnects closer than this (ms) count as frequent */
    static final long PERIOD_600_MS = 600 * 1000L;

    private AddressUtils() {
    }

    /** "aa:bb:cc:dd:ee:ff" or "AABBCCDDEEFF" to "AA:BB:CC:DD:EE:FF"; null when not 12 hex digits */
    public static String formatAddress(String mac) {
        if (mac == null) {
            return null;
        }
        // Only colons are stripped, so "aa-bb-cc-dd-ee-ff" keeps its dashes, fails the
        // 12-hex-digit test and gives null. "aabbccddeeff" becomes "AABBCCDDEEFF".
        String hex = mac.replace(":", "").toUpperCase(Locale.US);
        if (!hex.matches("[0-9A-F]{12}")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // A colon goes before every pair but the first, so "AABBCCDDEEFF" gives
        // "AA:BB:CC:DD:EE:FF".
        for (int i = 0; i < 12; i += 2) {
            sb.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /** a Bluetooth base UUID as its 16-bit number ("2A35"), any other UUID in full */
    public static String formatUuid(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        String text = uuid.toString().toUpperCase(Locale.US);
        // Both ends must match the Bluetooth base UUID, so 00002A35-0000-1000-8000-00805F9B34FB
        // gives "2A35". A vendor UUID, or one whose first four digits aren't zero, stays whole in
        // upper case.
        return text.startsWith("0000") && text.endsWith("-0000-1000-8000-00805F9B34FB") ? text.substring(4, 8) : text;
    }

    public static String formatUuids(Collection<UUID> uuids) {
        StringBuilder sb = new StringBuilder();
        if (uuids != null) {
            for (UUID uuid : uuids) {
                // The separator depends on whether anything was written yet. A null or empty
                // collection gives "", and three UUIDs give "2A35,2A36,2A37".
                sb.append(sb.length() == 0 ? "" : ",").append(formatUuid(uuid));
            }
        }
        return sb.toString();
    }

    public static String formatServices(List<BluetoothGattService> services) {
        StringBuilder sb = new StringBuilder();
        if (services != null) {
            for (BluetoothGattService service : services) {
                sb.append(sb.length() == 0 ? "" : ",").append(formatUuid(service.getUuid()));
            }
        }
        return sb.toString();
    }

    /** the queue's items separated by commas */
    public static String formatQueue(Collection<?> queue) {
        StringBuilder sb = new StringBuilder();
        if (queue != null) {
            for (Object item : queue) {
                // Items are written with their toString, so a null item appears as "null".
                sb.append(sb.length() == 0 ? "" : ",").append(item);
            }
        }
        return sb.toString();
    }

    /** this phone's Bluetooth address without colons, "" when unknown */
    public static String getAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = adapter == null ? null : adapter.getAddress();
        return address == null ? "" : address.replace(":", "");
    }

    /** the span between two times in ms: PERIOD_600 within ten minutes, PERIOD_MAX beyond, UNKNOWN if not a span */
    public static DisconnectPeriod getPeriod(long start, long end) {
        // A start of zero or less, or an end before the start, gives UNKNOWN.
        if (start <= 0 || end < start) {
            return DisconnectPeriod.UNKNOWN;
        }
        // The bound is inclusive: a gap of 600000 ms is PERIOD_600, and 600001 ms is PERIOD_MAX.
        return end - start <= PERIOD_600_MS ? DisconnectPeriod.PERIOD_600 : DisconnectPeriod.PERIOD_MAX;
    }

    /** the characteristics of the services that notify or indicate */
    public static Queue<BluetoothGattCharacteristic> buildCharacteristicQueue(List<BluetoothGattService> services,
            ProtocolType protocol) {
        Queue<BluetoothGattCharacteristic> all = new LinkedList<BluetoothGattCharacteristic>();
        if (services != null) {
            for (BluetoothGattService service : services) {
                // The queue follows service order, then each service's own characteristic order.
                all.addAll(service.getCharacteristics());
            }
        }
        return filterByProtocol(all, protocol);
    }

    /** those of the characteristics that notify or indicate */
    public static Queue<BluetoothGattCharacteristic> filterByProtocol(Queue<BluetoothGattCharacteristic> characteristics,
            ProtocolType protocol) {
        Queue<BluetoothGattCharacteristic> result = new LinkedList<BluetoothGattCharacteristic>();
        if (characteristics != null) {
            for (BluetoothGattCharacteristic c : characteristics) {
                // A characteristic with either bit passes. One with neither, such as a read-only
                // or write-only one, is dropped.
                if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    /**
     * the notifying characteristics a sync scope uses, as 16-bit numbers: the call message
     * service's for CALL_SERVICE, all for the others
     */
    public static Queue<String> createEnableQueue(List<BluetoothGattService> services, SyncScope scope) {
        Queue<String> ids = new LinkedList<String>();
        // Every notifying characteristic of every service is gathered first and only then narrowed
        // by scope. The queue holds UUID texts such as "2A37", not the characteristics.
        for (BluetoothGattCharacteristic c : filterByScope(buildCharacteristicQueue(services, null), scope)) {
            ids.add(formatUuid(c.getUuid()));
        }
        return ids;
    }

    public static Queue<BluetoothGattCharacteristic> filterByScope(Queue<BluetoothGattCharacteristic> characteristics,
            SyncScope scope) {
        // For any other scope, or a null queue, the argument itself comes back rather than a new
        // queue, so changing the result changes the caller's queue.
        if (scope != SyncScope.CALL_SERVICE || characteristics == null) {
            return characteristics;
        }
        Queue<BluetoothGattCharacteristic> result = new LinkedList<BluetoothGattCharacteristic>();
        for (BluetoothGattCharacteristic c : characteristics) {
            // A characteristic is matched by the UUID of the service it belongs to. All of that
            // service's notifying characteristics stay, and all others go.
            if (BleUuids.CALL_MESSAGE_SERVICE.equals(c.getService().getUuid())) {
                result.add(c);
            }
        }
        return result;
    }
}
