/*
 * Declares the BLE module contract: setup with an Android Context, connection and binding of
 * devices, registration of measurement and data callbacks, and many senders that push a setting
 * bean to a device named by a string. Most senders take an ErrorCallback. Its onError and
 * onFailure both call onInt, and onSuccess calls onString, so overriding onInt and onString covers
 * all three. A few senders report through StatusCallback, SwitchListener, MeasureListener or
 * TransferListener instead, and some take no callback at all. The interface also carries module
 * constants.
 */
package com.calrovia.ble;

import android.content.Context;

import com.calrovia.ble.bean.BaseBean;
import com.calrovia.ble.bean.CalculationResult;
import com.calrovia.ble.bean.CallMessageData;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.CallingRemind;
import com.calrovia.ble.bean.IndexedList;
import com.calrovia.ble.bean.IntValueHolder;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.HeartRateAlert;
import com.calrovia.ble.bean.Encourage;
import com.calrovia.ble.bean.BehaviorReminder;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.EventReminder;
import com.calrovia.ble.bean.ClockDialStyle;
import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.reminder.ReminderQuery;
import com.calrovia.ble.bean.FunctionSwitch;
import com.calrovia.ble.bean.AntiLostSetting;
import com.calrovia.ble.bean.ShortIntPair;
import com.calrovia.ble.bean.ControlStatus;
import com.calrovia.ble.bean.AtNightSetting;
import com.calrovia.ble.bean.enums.NotificationType;
import com.calrovia.ble.bean.enums.CalculationType;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.DeviceCategory;
import com.calrovia.ble.bean.enums.HeartDetectionSetting;
import com.calrovia.ble.bean.enums.HourSystem;
import com.calrovia.ble.bean.enums.Language;
import com.calrovia.ble.bean.enums.LengthUnit;
import com.calrovia.ble.bean.enums.WearingWay;
import com.calrovia.ble.bean.enums.RegisterState;
import com.calrovia.ble.bean.enums.ScreenMode;
import com.calrovia.ble.bean.enums.SessionState;
import com.calrovia.ble.bean.enums.SyncScope;

import java.io.File;
import java.util.List;

/**
 * Main API interface for BLE operations
 */
public interface LsBleApi {

    /**
     * Overloaded with the flag-only form below; this form also passes a password string.
     */
    void setEnabled(boolean enforce, String password);

    void setEnabled(boolean enforce);

    boolean init(Context context);

    boolean isConnected(LsDeviceInfo device);

    boolean connect(LsDeviceInfo deviceInfo, DeviceCallback callback);

    /**
     * Same as connect but also passes key and iv strings; both forms report through a
     * DeviceCallback.
     */
    boolean connectWithKey(LsDeviceInfo deviceInfo, String key, String iv, DeviceCallback callback);

    boolean isSupported(AlarmItem deviceCategory);

    boolean isReady(PedometerUserInfo pedometerUserInfo);

    boolean isValid(VibrationVoice deviceProfile);

    boolean isAllowed(ProductUserInfo productUserInfo);

    boolean register(MeasureCallback callback);

    /**
     * deviceCategorys is a raw List whose element type is not checked; filters is a single
     * DeviceCategory value.
     */
    boolean fetchRecords(DeviceFoundCallback callback, List deviceCategorys, DeviceCategory filters);

    boolean exists(String autoReconnect);

    boolean check(String broadcastId, int deviceCategory, String userNumber);


    boolean isEmpty(List model);

    boolean verify(List data, SessionState state);

    ConnectionStatus getProfile(String listener);

    /**
     * The parameter is an Android Context, despite its name.
     */
    void release(Context baseBean);

    boolean isAvailable(List dataType);


    void loadList(String recordName, List deviceList, ErrorCallback callback);


    void loadListFlag(String userId, boolean enforce, List id, ErrorCallback fetchRecords);

    boolean isBound(LsDeviceInfo userInfo);


    boolean disconnect(LsDeviceInfo userInfo, DeviceCallback deviceCallback);

    /**
     * Interface fields are implicitly public static final. As a compile-time constant, this value
     * is inlined into the classes that read it, so changing it means recompiling them too.
     */
    boolean DEBUG_MODE = false;

    void unregister(MeasureCallback measureCallback);

    /**
     * Compile-time constant string, inlined at each use like the other interface constants.
     */
    String VERSION = "ble_module_v1.5.3 formal-3 20190412";

    String MODULE_NAME = "calrovia bluetooth";

    String AUTO_RESTART_NAME = "Bluetooth Automatic Restart";

    /**
     * A bare file name with no directory part; any caller must resolve where it lives.
     */
    String PERMISSION_FILE = "AndroidPermission.ser";

    /**
     * Largest unsigned byte value, used as a mask for Java's signed bytes, e.g. (byte) -1 & 255
     * gives 255 rather than -1.
     */
    int UNSIGNED_BYTE_MAX = 255;

    boolean isRunning();

    void removeAll(List model);

    boolean isClosed();

    void removeDevice(String protocolType);

    boolean isBusy();

    void forgetAll(List userInfoList);

    void forget(String userId);

    void stop();

    void pause();

    void resume();

    void reset();

    void select(String sdkUserInfoBean);

    boolean isActive();

    void cancel(String protocolType);

    void clearCache();

    boolean isOpen();

    /**
     * Deprecated; the raw List in and out leaves element types unchecked.
     */
    @Deprecated
    List filterList(List ble4Services);

    SessionState getState();

    void flush();

    boolean isDone();

    /**
     * Progress and completion arrive on the TransferListener rather than an ErrorCallback.
     */
    void uploadFile(String userNumber, File firmwareFile, TransferListener onUpgradeListener);

    /**
     * Deprecated; both middle arguments are plain ints and the result comes through an
     * ErrorCallback.
     */
    @Deprecated
    void requestDataPage(String broadcastId, int status, int dataListener, ErrorCallback measureListener);

    void bindDataListener(LsDeviceInfo lsDeviceInfo, SwitchListener dataListener);

    void bindMeasureCallback(LsDeviceInfo lsDeviceInfo, MeasureCallback measureCallback);

    /**
     * The only sender that returns an int instead of taking a callback. data is a plain Object, so
     * the compiler does not check it against commandType.
     */
    int sendCommand(String broadcastId, CommandType2 commandType, Object data);

    /**
     * Returns a CalculationResult directly from three doubles, an int and a flag, with no device
     * or callback involved.
     */
    CalculationResult calculate(CalculationType type, double firstValue, double secondValue, int intValue, double thirdValue, boolean enabled);


    void requestDataList(String protocolType, int CommandType, List content, ErrorCallback errorCallback);


    void sendSettings(String function, AntiLostSetting productUserInfo, ErrorCallback callback);

    /**
     * Takes no callback and returns void, so the caller gets no completion signal from this call.
     */
    void sendUserInfo(String deviceId, SyncScope dataScope);

    void sendDeviceInfo(String options, HeartDetectionSetting pedometerUserInfo, ErrorCallback callback);

    void sendAlarm(String function, HourSystem systemSettingType, ErrorCallback callback);


    void sendGoal(String options, LengthUnit goal,  ErrorCallback errorCallback);


    void sendSchedule(String unRegisteredUserInfo, ScreenMode productUserInfo, ErrorCallback sdkUserInfoBean);


    void sendProfile(String pedometerDevice, WearingWay productUserInfo, ErrorCallback callback);


    /**
     * StatusCallback adds nothing to CallbackAdapter, so results arrive via its onInt, onString or
     * onObject hooks.
     */
    void sendPacket(String broadcastId, ConfigInfo packageName, StatusCallback defaultProductUserInfo);

    /**
     * Same ConfigInfo argument as sendPacket plus an untyped Object, but this form reports through
     * an ErrorCallback.
     */
    void sendPacketWithTag(String broadcastId, ConfigInfo packageName, Object CommandType, ErrorCallback StatusCallback);


    void sendOption(String pedometerDevice, Language device, ErrorCallback stepAlgorithm);

    void sendPreference(String protocolType, ClockDialStyle broadcastId, ErrorCallback stepCalcAlgorithm);


    void sendPairing(String broadcastId, Encourage stepCalcAlgorithm, ErrorCallback callback);


    /**
     * Passes only the PedometerUserInfo, with no device id and no callback.
     */
    void sendDeprecatedReply(PedometerUserInfo pedometerUserInfo);


    void sendPeripheral(String protocolType, EventReminder broadcastId, ErrorCallback callback);


    void sendMode(String broadcastId, HeartRateAlert pedometeruserInfo, ErrorCallback errorCallback);

    void sendMessage(String pedometerDevice, ShortIntPair broadcastId, ErrorCallback errorCallback);

    void sendFirmware(String pedometerDevice, IntValueHolder productUserInfo, ErrorCallback callback);


    void sendCalibration(String pedometerDevice, PedometerUserInfo productUserInfo, ErrorCallback callback);

    void sendRecord(String peripheralDevice, IndexedList pedometerInfo, ErrorCallback pedometerCalc);

    /**
     * Takes no callback, so the caller learns nothing about delivery of the CallMessageData.
     */
    void sendBlob(String pedometerDevice, CallMessageData customUserInfo);

    void sendPayload(String pedometerDevice, BehaviorReminder callMessageData, ErrorCallback callback);


    void sendStatus(String pedometerDevice, ControlStatus errorCallback, ErrorCallback callback);


    /**
     * Reports through StatusCallback, like sendPacket.
     */
    void sendQuery(String pedometerDevice, ReminderQuery setting, StatusCallback vCallback);


    void sendResult(String pedometerDevice, FunctionSwitch setting,  ErrorCallback callback);

    void sendTask(String pedometerDevice, BaseBean bean,  ErrorCallback callback);

    /**
     * Results come through MeasureListener, whose default onVoltageData forwards to onWaveform.
     */
    void sendText(String isEnable, MeasureListener listener);


    /**
     * The DataCallback's onSample and onRecord hooks do nothing unless the supplied subclass
     * overrides them.
     */
    void setCallback(DataCallback callback);


    /**
     * Three arguments and no callback, so this call gives the caller no result.
     */
    void sendRegisterState(String id, String enabled, RegisterState type);

    /**
     * Takes three strings and reports nothing back.
     */
    void sendPair(String deviceWeightData, String deviceWeightData_a2, String value);

    /**
     * Answers directly with a boolean, from two strings and a raw List.
     */
    boolean matches(String userInfo, String userInfo1, List sdkUserInfoBean);


    void sendList(String weightData, List deviceWeightDatas, ErrorCallback deviceWeightDataa3);

    void sendFlag(String s, boolean id, int aBoolean, ErrorCallback status);

    void sendWithFlag(String pedometerDevice, boolean broadcastId, CallingRemind errorCallback, ErrorCallback fetchRecords);


    void sendAction(String peripheralDevice, boolean CommandType, NotificationType queryMode, ErrorCallback pedometerInfo);


    void sendValue(String pedometerDevice, boolean peripheralDevice, AtNightSetting deviceCategory, ErrorCallback errorCallback);

    /**
     * Reports through SwitchListener instead of ErrorCallback.
     */
    void sendBoolean(String pedometerDevice, boolean pedometerInfo, SwitchListener pedometerCalc);


    void sendToggle(String id, boolean DeviceCategory, ErrorCallback type);

    /**
     * Passes two extra strings, enableKey and packageName, between the flag and the callback.
     */
    void sendNamed(String id, boolean intent, String enableKey, String packageName, ErrorCallback callback);

    /**
     * bloodGlucoseData is a raw List, so its element type is unchecked.
     */
    void sendListFlag(String pedometerDevice, boolean enabled, List bloodGlucoseData, ErrorCallback errorCallback);


}
