/*
 * Holds the service and characteristic UUIDs the sessions use. Standard and vendor short values
 * are expanded onto the Bluetooth base UUID by uuid16, while the DFU ones are written out in full.
 * Many names are aliases, set to the same UUID object, so code using different names compares
 * equal.
 */
package com.calrovia.ble.command;

import java.util.UUID;

/**
 * Services and characteristics the sessions use. Standard profiles keep their assigned numbers
 * (device information, heart rate), WeChat its AirSync service, firmware upgrade the Nordic DFU
 * service; the vendor's own are 16-bit values on the Bluetooth base UUID. Names that the sessions
 * use for the same UUID are set equal.
 */
public final class BleUuids {

    private BleUuids() {
    }

    /**
     * The value is written as eight hex digits in front of the base UUID's fixed tail. For
     * example, 0x180A gives 0000180a-0000-1000-8000-00805f9b34fb.
     */
    static UUID uuid16(int value) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    // standard
    public static final UUID DEVICE_INFO_SERVICE = uuid16(0x180A);
    /**
     * Static finals are set in the order they appear, so every alias must stay below the field it
     * copies. Moved above it, the alias would be null.
     */
    public static final UUID DEVICE_INFO_UUID = DEVICE_INFO_SERVICE;
    public static final UUID HEART_RATE_SERVICE = uuid16(0x180D);
    public static final UUID HEART_RATE_UUID = uuid16(0x2A37);

    // WeChat AirSync
    public static final UUID WECHAT_SERVICE = uuid16(0xFEE7);
    /**
     * This is an alias, so it is the same UUID object as WECHAT_SERVICE.
     */
    public static final UUID WECHAT_SERVICE_UUID = WECHAT_SERVICE;
    public static final UUID WECHAT_WRITE_CHARACTERISTIC = uuid16(0xFEC7);
    public static final UUID WECHAT_WRITE_UUID = WECHAT_WRITE_CHARACTERISTIC;

    // Nordic DFU
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    /**
     * The DFU service has three names. The control point and packet characteristics below each
     * have two.
     */
    public static final UUID DFU_SERVICE = DFU_SERVICE_UUID;
    public static final UUID UPGRADE_SERVICE_UUID = DFU_SERVICE_UUID;
    public static final UUID DFU_CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final UUID UPGRADE_CONTROL_UUID = DFU_CONTROL_POINT_UUID;
    public static final UUID DFU_PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    public static final UUID UPGRADE_PACKET_UUID = DFU_PACKET_UUID;

    // vendor: A2/A3 scales and pedometers
    public static final UUID PEDOMETER_SERVICE_UUID = uuid16(0xA200);
    public static final UUID DATA_UUID = uuid16(0xA201);
    public static final UUID DEVICE_ID_CHARACTERISTIC_UUID = uuid16(0xA202);
    public static final UUID NOTIFY_SERVICE_UUID = uuid16(0xA210);

    // vendor: the services that tell the other A2/A3 variants apart (DeviceCommandPolicy)
    public static final UUID A3_SERVICE_UUID = uuid16(0xA300);
    public static final UUID A3_1_SERVICE_UUID = uuid16(0xA310);
    public static final UUID A3_3_SERVICE_UUID = uuid16(0xA330);
    public static final UUID KITCHEN_SERVICE_UUID = uuid16(0xA400);
    public static final UUID BLOOD_PRESSURE_START_SERVICE_UUID = uuid16(0xA800);
    // standard: body composition (generic fat scales), blood pressure
    public static final UUID BODY_COMPOSITION_SERVICE = uuid16(0x181B);
    public static final UUID BLOOD_PRESSURE_SERVICE = uuid16(0x1810);
    // vendor: A5 pedometers
    public static final UUID A5_SERVICE_UUID = uuid16(0xA500);
    public static final UUID A5_SERVICE = A5_SERVICE_UUID;
    public static final UUID A5_WRITE_UUID = uuid16(0xA501);
    /**
     * This is the same UUID as the A5 service, not a separate one.
     */
    public static final UUID PUSH_SERVICE_UUID = A5_SERVICE_UUID;
    public static final UUID PUSH_CHARACTERISTIC_UUID = uuid16(0xA502);

    // vendor: A6 scales
    public static final UUID SERVICE_UUID = uuid16(0xA600);
    /**
     * Despite the generic name, this is the A6 write characteristic.
     */
    public static final UUID WRITE_UUID = uuid16(0xA601);
    public static final UUID WRITE_CHARACTERISTIC_UUID = WRITE_UUID;
    public static final UUID ACK_UUID = uuid16(0xA602);
    public static final UUID AUTH_CHARACTERISTIC_UUID = uuid16(0xA603);

    // vendor: call messages, Wi-Fi setup, blood pressure sync
    public static final UUID CALL_MESSAGE_SERVICE = uuid16(0xAC00);
    public static final UUID CALL_WRITE_CHARACTERISTIC = uuid16(0xAC01);
    public static final UUID CALL_NOTIFY_CHARACTERISTIC = uuid16(0xAC02);
    public static final UUID DATA_CHARACTERISTIC = uuid16(0xAC03);
    public static final UUID WIFI_WRITE_CHARACTERISTIC = uuid16(0xAD01);
    public static final UUID SYNC_SERVICE_UUID = uuid16(0xAE00);
    public static final UUID SYNC_CHARACTERISTIC_UUID = uuid16(0xAE01);

    // vendor: commands before a firmware upgrade
    public static final UUID PROTOCOL_SERVICE_UUID = uuid16(0xAF00);
    public static final UUID PROTOCOL_SERVICE = PROTOCOL_SERVICE_UUID;
    /**
     * The names from PROTOCOL_SERVICE_UUID down to AUTH_SERVICE_UUID all refer to one service, and
     * the three write names to one characteristic.
     */
    public static final UUID DEVICE_SERVICE_UUID = PROTOCOL_SERVICE_UUID;
    public static final UUID DATA_SERVICE_UUID = PROTOCOL_SERVICE_UUID;
    public static final UUID AUTH_SERVICE_UUID = PROTOCOL_SERVICE_UUID;
    public static final UUID PROTOCOL_WRITE_UUID = uuid16(0xAF01);
    public static final UUID DEVICE_WRITE_CHARACTERISTIC_UUID = PROTOCOL_WRITE_UUID;
    public static final UUID AUTH_WRITE_UUID = PROTOCOL_WRITE_UUID;
}
