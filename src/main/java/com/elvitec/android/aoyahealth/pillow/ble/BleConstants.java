/*
 * Constants shared by the BLE layer: a model string, the UUIDs of one GATT service with a write
 * characteristic, a notify characteristic and the notification descriptor, string keys naming
 * device operations and their outcomes, keys for operation parameters, three mode numbers and a
 * few protocol bytes. Most operations get a family of four strings: a request plus success, failed
 * and timeout outcomes. Code that reports a result should therefore use the member of the same
 * family. The class holds no behavior, and the four UUID fields are its only non-final members.
 */
package com.elvitec.android.aoyahealth.pillow.ble;

import java.util.UUID;

/**
 * Every value here is a compile-time constant except the UUIDs, which UUID.fromString parses when
 * the class is first initialized; a malformed UUID string would make that initialization fail.
 */
public class BleConstants {
    /**型号**/
    public static final String DEVICE_MODEL_CODE = "HWJK-06";

    /**
     * 广播回传结果
     **/
    public static final String DEVICE_BACK_DATA_RESULT = "device_back_data_result";


    /**
     * All three vendor UUIDs are full 128-bit values, so service and characteristic lookups must
     * use these exact values rather than a 16-bit short form.
     */
    public static UUID SERVICE_UUID = UUID
            .fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    public static UUID WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    /**
     * Notifications from a characteristic only arrive after its client configuration descriptor,
     * declared next, has been written, as the Bluetooth standard requires.
     */
    public static UUID NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    /**
     * Standard Client Characteristic Configuration Descriptor: the 16-bit 0x2902 written out in
     * the Bluetooth base UUID, the same on every BLE device, unlike the three UUIDs above.
     */
    public static UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These three keys, the ACTION_GATT_* strings and ACTION_BLE_INIT_FINISH have no success,
     * failed or timeout variants, unlike the operation families that follow.
     */
    public static final String ACTION_CONNECT_BLE = "action_connect_ble";
    public static final String ACTION_CLOSE_CONNECT = "action_close_connect";
    public static final String BLE_DEVICES = "ble_devices";

    /**
     * 建立连接成功
     **/
    public static final String ACTION_GATT_CONNECTED = "action_gatt_connected";
    /**
     * 断开连接
     **/
    public static final String ACTION_GATT_DISCONNECTED = "action_gatt_disconnected";
    /**
     * 初始化完成
     **/
    public static final String ACTION_BLE_INIT_FINISH = "action_ble_init_finish";
    /**
     * 自检
     **/
    public static final String ACTION_SELF_CHECK = "action_self_check";
    /**
     * 自检成功
     **/
    public static final String ACTION_SELF_CHECK_SUCCESS = "action_self_check_success";
    /**
     * 自检失败
     **/
    public static final String ACTION_SELF_CHECK_FAILED = "action_self_check_failed";
    /**
     * 自检超时
     **/
    public static final String ACTION_SELF_CHECK_TIME_OUT = "action_self_check_time_out";

    /**
     * 获取状态信息
     */
    public static final String ACTION_STATUS_INFO = "action_status_info";
    /**
     * 状态信息成功
     */
    public static final String ACTION_STATUS_INFO_SUCCESS = "action_status_info_success";
    /**
     * 状态信息失败
     */
    public static final String ACTION_STATUS_INFO_FAILED = "action_status_info_failed";
    /**
     * 状态信息超时
     */
    public static final String ACTION_STATUS_INFO_TIME_OUT = "action_status_info_time_out";

    /**
     * 获取固件版本
     **/
    public static final String ACTION_FIRMWARE_VERSION = "action_firmware_version";
    /**
     * 固件版本成功
     **/
    public static final String ACTION_FIRMWARE_VERSION_SUCCESS = "action_firmware_version_success";
    /**
     * 固件版本失败
     **/
    public static final String ACTION_FIRMWARE_VERSION_FAILED = "actrion_firmware_version_failed";
    /**
     * 固件版本超时
     **/
    public static final String ACTION_FIRMWARE_VERSION_TIME_OUT = "action_firmware_version_time_out";

    /**
     * 模式选择
     **/
    public static final String ACTION_CHOICE_MODE = "action_choice_mode";
    /**
     * 模式选择成功
     **/
    public static final String ACTION_CHOICE_MODE_SUCCESS = "action_choice_mode_success";
    /**
     * 模式选择失败
     **/
    public static final String ACTION_CHOICE_MODE_FAILED = "action_choice_mode_failed";
    /**
     * 模式选择超时
     **/
    public static final String ACTION_CHOICE_MODE_TIME_OUT = "action_choice_mode_time_out";
    /**
     * Parameter key kept with the mode-selection family; MODE_0 to MODE_2 below are ints, while
     * CommandBuilder.buildChoiceMode takes a byte, so passing one there needs a cast.
     */
    public static final String CHOICE_MODE_PARAM = "choice_mode_param";
    /**
     * 灵敏度调整
     **/
    public static final String ACTION_SENSITIVITY = "action_sensitivity";
    /**
     * 灵敏度调整成功
     **/
    public static final String ACTION_SENSITIVITY_SUCCESS = "action_sensitivity_success";

    /**
     * 灵敏度调整失败
     **/
    public static final String ACTION_SENSITIVITY_FAILED = "action_sensitivity_failed";
    /**
     * 灵敏度调整超时
     **/
    public static final String ACTION_SENSITIVITY_TIME_OUT = "action_sensitivity_time_out";
    /**
     * Parameter key kept with the sensitivity family; CommandBuilder.buildSensitivity takes a
     * single byte and places it at frame offset 5.
     */
    public static final String SENSITIVITY_PARAM = "sensitivity_param";

    /**
     * 夜间灯
     **/
    public static final String ACTION_NIGHT_LIGHT = "action_night_light";
    /**
     * 夜间灯成功
     **/
    public static final String ACTION_NIGHT_LIGHT_SUCCESS = "action_night_light_success";
    /**
     * 夜间灯失败
     **/
    public static final String ACTION_NIGHT_LIGHT_FAILED = "action_night_light_failed";
    /**
     * 夜间灯超时
     **/
    public static final String ACTION_NIGHT_LIGHT_TIME_OUT = "action_night_light_time_out";
    /**
     * Parameter key kept with the night-light family; CommandBuilder.buildNightLight takes four
     * separate byte arguments, placed at frame offsets 5 to 8.
     */
    public static final String NIGHT_LIGHT_PARAM = "night_light_param";

    /**
     * 更新时间
     */
    public static final String ACTION_UPDATE_TIME = "action_update_time";
    /**
     * 更新时间成功
     */
    public static final String ACTION_UPDATE_TIME_SUCCESS = "action_update_time_success";
    /**
     * 更新时间失败
     */
    public static final String ACTION_UPDATE_TIME_FAILED = "action_update_time_failed";
    /**
     * 更新时间超时
     */
    public static final String ACTION_UPDATE_TIME_TIME_OUT = "action_update_time_time_out";

    /**
     * 感光
     **/
    public static final String ACTION_SENSE_LIGHT = "action_sense_light";
    /**
     * 感光调整成功
     **/
    public static final String ACTION_SENSE_LIGHT_SUCCESS = "action_sense_light_success";

    /**
     * 感光调整失败
     **/
    public static final String ACTION_SENSE_LIGHT_FAILED = "action_sense_light_failed";
    /**
     * 感光调整超时
     **/
    public static final String ACTION_SENSE_LIGHT_TIME_OUT = "action_sense_light_time_out";
    /**
     * Parameter key kept with the sense-light family; CommandBuilder.buildSenseLight takes a short
     * threshold and splits it into two bytes at offsets 5 and 6.
     */
    public static final String SENSE_LIGHT_PARAM = "sense_light_param";

    /**
     * 模式 0
     **/
    public static final int MODE_0 = 0;
    /**
     * 模式 1
     **/
    public static final int MODE_1 = 1;
    /**
     * 模式 2
     **/
    public static final int MODE_2 = 2;

    /**
     * 产品UID
     **/
    public static final String ACTION_PRODUCT_UID = "action_product_uid";
    /**
     * 产品UID成功
     **/
    public static final String ACTION_PRODUCT_UID_SUCCESS = "action_product_uid_success";
    /**
     * 产品UID失败
     **/
    public static final String ACTION_PRODUCT_UID_FAILED = "action_product_uid_failed";
    /**
     * 产品UID超时
     **/
    public static final String ACTION_PRODUCT_UID_TIME_OUT = "action_product_uid_time_out";
    /**
     * 系统复位
     **/
    public static final String ACTION_SYSTEM_RESET = "action_system_reset";
    /**
     * 系统复位成功
     **/
    public static final String ACTION_SYSTEM_RESET_SUCCESS = "action_system_reset_success";
    /**
     * 系统复位失败
     **/
    public static final String ACTION_SYSTEM_RESET_FAILED = "action_system_reset_failed";
    /**
     * 系统复位超时
     **/
    public final static String ACTION_SYSTEM_RESET_TIME_OUT = "action_system_reset_time_out";

    /**
     * 升级固件
     **/
    public final static String ACTION_UPDATE_FIRMWARE = "action_update_firmware";
    /**
     * 升级固件成功
     **/
    public final static String ACTION_UPDATE_FIRMWARE_SUCCESS = "action_update_firmware_success";
    /**
     * 升级固件失败
     **/
    public final static String ACTION_UPDATE_FIRMWARE_FAILED = "action_update_firmware_failed";
    /**
     * 升级固件超时
     **/
    public final static String ACTION_UPDATE_FIRMWARE_TIMEOUT = "action_update_firmware_timeout";
    /**
     * The upgrade timeout string above is spelled _TIMEOUT, not _TIME_OUT as in the other
     * families, so code that builds or matches these names by pattern has to allow for both
     * spellings.
     */
    public final static String FIRMWARE_VERSION_PARAM = "firmware_version_param";

    /**
     * Request string with no outcome siblings of its own; the ACTION_RECEIVE_HISTORY_DATA family
     * below holds the success, failed and timeout strings and adds a FINISH string.
     */
    public static final String ACTION_HISTORY_DATA = "action_history_data";
    /**
     * 接收历史数据
     **/
    public static final String ACTION_RECEIVE_HISTORY_DATA = "action_receive_history_data";
    /**
     * 接收历史数据成功
     **/
    public static final String ACTION_RECEIVE_HISTORY_DATA_SUCCESS = "action_receive_history_data_success";
    /**
     * 接收历史数据失败
     **/
    public static final String ACTION_RECEIVE_HISTORY_DATA_FAILED = "action_receive_history_data_failed";
    /**
     * 接收历史数据超时
     **/
    public static final String ACTION_RECEIVE_HISTORY_DATA_TIME_OUT = "action_receive_history_data_time_out";

    /**
     * 接收历史数据完成
     **/
    public static final String ACTION_RECEIVE_HISTORY_DATA_FINISH = "action_receive_history_data_finish";
    /**
     * 历史数据
     **/
    public static final String HISTORY_DATA_PARAM = "history_data_param";
    /**
     * The two byte constants below match the byte parameters of CommandBuilder.buildHistoryData,
     * which puts its argument at frame offset 6, and buildReceiveHistoryData, which puts its
     * argument at offset 5.
     */
    public static final String RECEIVE_HISTORY_DATA_STATUS = "receive_history_data_status";
    /** 历史数据请求类型：全部记录（回复中 [6] 为 1 睡眠、2 打鼾、0 结束） */
    public static final byte HISTORY_TYPE_ALL = 1;
    /** 历史数据接收确认 */
    public static final byte HISTORY_RECEIVED = 1;

    /**
     * Stored as an int; 11569 does not fit one unsigned byte (0 to 255), so putting it into a
     * frame would take at least two bytes.
     */
    public final static int PRODUCT_ID = 11569;
}
