/*
 * A stateless singleton that decides protocol and command questions. It picks a device's protocol
 * by matching its service UUIDs against an ordered table, allows or refuses a push command for a
 * sync scope, tells firmware packages apart by file name, and checks an upgrade file before it
 * starts. The alias methods at the end just pass through to the members above.
 */
package com.calrovia.ble.command;

import android.bluetooth.BluetoothGattService;

import com.calrovia.ble.TransferListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.dispatch.CallServiceChecker;
import com.calrovia.ble.util.DataConverter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 设备协议与命令权限: 由设备的服务得出协议, 判断一个推送命令在当前同步范围内是否允许, 以及升级文件
 * 的种类.
 */
public final class DeviceCommandPolicy {

    /** the device information characteristics: manufacturer, model, serial, hardware, firmware, software */
    public static final List<String> DEVICE_INFO_IDS = Collections.unmodifiableList(
            Arrays.asList("2A29", "2A24", "2A25", "2A27", "2A26", "2A28"));
    /**
     * This is an alias for DEVICE_INFO_IDS and the same unmodifiable list.
     */
    public static final List<String> READ_DEVICE_INFO = DEVICE_INFO_IDS;

    /** a vendor firmware package (header and image), upgraded by UpgradeSession */
    public static final String PACKAGE_SUFFIX = ".bin";
    /** models whose firmware is sent after switching them into upgrade mode */
    private static final List<String> UPGRADE_MODE_MODELS = Arrays.asList("A5", "A6");

    /** service to protocol, first match wins (the WeChat service comes before the vendor ones) */
    private static final Map<UUID, ProtocolType> PROTOCOLS = new LinkedHashMap<UUID, ProtocolType>();

    static {
        // A LinkedHashMap keeps this insertion order, and getProtocolType checks entries in that
        // order. Moving a line changes which protocol a device with several known services gets.
        // For example, services [A500, FEE7] give WECHAT, not A5.
        PROTOCOLS.put(BleUuids.DFU_SERVICE_UUID, ProtocolType.UPGRADE);
        PROTOCOLS.put(BleUuids.WECHAT_SERVICE_UUID, ProtocolType.WECHAT);
        PROTOCOLS.put(BleUuids.A5_SERVICE_UUID, ProtocolType.A5);
        PROTOCOLS.put(BleUuids.SERVICE_UUID, ProtocolType.A6);
        PROTOCOLS.put(BleUuids.PEDOMETER_SERVICE_UUID, ProtocolType.A2);
        PROTOCOLS.put(BleUuids.A3_SERVICE_UUID, ProtocolType.A3);
        PROTOCOLS.put(BleUuids.A3_1_SERVICE_UUID, ProtocolType.A3_1);
        PROTOCOLS.put(BleUuids.A3_3_SERVICE_UUID, ProtocolType.A3_3);
        PROTOCOLS.put(BleUuids.KITCHEN_SERVICE_UUID, ProtocolType.KITCHEN_PROTOCOL);
        PROTOCOLS.put(BleUuids.BLOOD_PRESSURE_START_SERVICE_UUID, ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL);
        PROTOCOLS.put(BleUuids.BODY_COMPOSITION_SERVICE, ProtocolType.GENERIC_FAT);
        PROTOCOLS.put(BleUuids.BLOOD_PRESSURE_SERVICE, ProtocolType.STANDARD);
    }

    private static final DeviceCommandPolicy INSTANCE = new DeviceCommandPolicy();

    private DeviceCommandPolicy() {
    }

    public static DeviceCommandPolicy getInstance() {
        return INSTANCE;
    }

    /** the protocol of a device from its service UUIDs (or BluetoothGattService values); null if none is known */
    public ProtocolType getProtocolType(List services) {
        // A null list gives null. An empty list, or one with no known service, also ends at null
        // after the loops.
        if (services == null) {
            return null;
        }
        for (Map.Entry<UUID, ProtocolType> entry : PROTOCOLS.entrySet()) {
            for (Object service : services) {
                // An element can be a BluetoothGattService or a UUID. Any other object is compared
                // as it is and never matches.
                Object uuid = service instanceof BluetoothGattService ? ((BluetoothGattService) service).getUuid() : service;
                if (entry.getKey().equals(uuid)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public boolean isSupportedService(List services) {
        return getProtocolType(services) != null;
    }

    /**
     * Under CALL_SERVICE only call and notification messages may be pushed; otherwise every push
     * is allowed to a device whose protocol is known.
     */
    public static boolean isCommandAllowed(ProtocolType protocol, SyncScope scope, CommandType2 command) {
        if (protocol == null || command == null) {
            return false;
        }
        // CALL_SERVICE allows only the two message pushes. In every other scope, any command is
        // allowed once the protocol and command are both non-null.
        if (scope == SyncScope.CALL_SERVICE) {
            return command == CommandType2.PUSH_CALL_MESSAGE || command == CommandType2.PUSH_ANCS_MESSAGE;
        }
        return true;
    }

    /** whether a device may be connected again without the user: it was paired (has a broadcast id) */
    public boolean canAutoConnect(LsDeviceInfo device) {
        // The MAC address and the broadcast id must both be present.
        return device != null && device.getMacAddress() != null && device.getBroadcastID() != null;
    }

    /** true when every device in the map is already connected (the map's values are LsDeviceInfo) */
    public static boolean isAllConnected(Map devices) {
        // An empty map gives true. Any value that is not an LsDeviceInfo gives false.
        for (Object device : devices.values()) {
            if (!(device instanceof LsDeviceInfo) || !CallServiceChecker.getInstance().isConnected((LsDeviceInfo) device)) {
                return false;
            }
        }
        return true;
    }

    public boolean isFirmwarePackage(File file) {
        // The suffix match ignores case, so "FW.BIN" counts as a package.
        return file != null && file.getName().toLowerCase().endsWith(PACKAGE_SUFFIX);
    }

    /** an upgrade the device session hands to UpgradeService (a vendor package) */
    public boolean isCustomUpgrade(File file) {
        return isFirmwarePackage(file);
    }

    public boolean isValidModel(String model) {
        // The model is upper-cased before the lookup, so "a5" matches "A5".
        return model != null && UPGRADE_MODE_MODELS.contains(model.toUpperCase());
    }

    /** an upgrade may start when the file exists and names a model or is a package; else the listener hears why */
    public boolean checkUpgrade(String mac, File file, TransferListener listener) {
        // The file must exist as a regular file, and it must either be a package or have an
        // upper-cased name that parseCheckModel returns a non-null value for.
        boolean valid = file != null && file.isFile()
                && (isFirmwarePackage(file) || DataConverter.parseCheckModel(file.getName().toUpperCase()) != null);
        if (!valid && listener != null) {
            // On rejection, the listener hears UPGRADE_FAILURE with code 2, right away and on the
            // caller's thread.
            listener.onComplete(mac, UpgradeState.UPGRADE_FAILURE, 2);
        }
        return valid;
    }

    // the members above under the names callers use
    public ProtocolType parseProtocolType(List services) { return getProtocolType(services); }
    public ProtocolType parseProtocol(List services) { return getProtocolType(services); }
    public ProtocolType resolveProtocol(List services) { return getProtocolType(services); }
    public ProtocolType getProtocol(List services) { return getProtocolType(services); }
    public static boolean isPermitted(ProtocolType protocol, SyncScope scope, CommandType2 command) { return isCommandAllowed(protocol, scope, command); }
    public static boolean hasPermission(ProtocolType protocol, SyncScope scope, CommandType2 command) { return isCommandAllowed(protocol, scope, command); }
}
