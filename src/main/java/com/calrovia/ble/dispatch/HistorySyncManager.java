/*
 * Tracks history-data sync per device and reports START, SYNCING and END phases with a percentage
 * to a MeasureCallback. onHistoryData handles only A5-protocol devices, keyed by MAC. A DeviceInfo
 * packet resets the counters and, if it announces a non-zero record count, starts a sync. Later
 * packets add their record counts and report progress until the total is reached. Each packet
 * re-arms a 2-second timeout on the given handler; if no packet follows, HistoryTimeoutTask
 * reports END.
 */
package com.calrovia.ble.dispatch;

import android.os.Handler;

import com.calrovia.ble.MeasureCallback;
import com.calrovia.ble.bean.CalorieData;
import com.calrovia.ble.bean.DeviceInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.NotZippingCmdData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerSportsCalorieData;
import com.calrovia.ble.bean.PedometerSportsHeartRateData;
import com.calrovia.ble.bean.PedometerSportsPace;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SyncPhase;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HistorySyncManager {
	
    private final long timeoutMs = 2000;
    /**
     * Holds the last phase reported for each address. notifyState reads it so phases only move
     * forward.
     */
    private Map syncStates = new HashMap();  //历史数据标的值（START、SYNCING、END）
    /**
     * Package-visible so HistoryTimeoutTask can remove its own entry when it runs.
     */
    Map timeouts = new HashMap();  //超时控制的敞口
    private Map totalCounts = new HashMap();  //记录历史数据总条数
    private Map receivedCounts = new HashMap();  //记录处理过历史数据的总条数
    private Handler handler;

    public HistorySyncManager(Handler handlerObj) {
        handler = handlerObj;
    }
    
    /**
     * Counts the records in one packet. Sleep, NotZippingCmdData and heart-rate lists count one
     * per item, while calorie, sports-calorie and pace lists count two per item. Any other type
     * uses the byte array length minus one, so a 20-byte packet counts as 19.
     */
    private int recordCount(Object data, byte[] obj) {
        return data instanceof PedometerSleepData ? ((PedometerSleepData) data).getSleeps().size() : (data instanceof NotZippingCmdData ? ((NotZippingCmdData) data).getRecords().size() : (data instanceof CalorieData ? ((CalorieData) data).getCalories().size() * 2 : (data instanceof PedometerSportsCalorieData ? ((PedometerSportsCalorieData) data).getCalories().size() * 2 : (data instanceof PedometerSportsHeartRateData ? ((PedometerSportsHeartRateData) data).getHeartRates().size() : (data instanceof PedometerSportsPace ? ((PedometerSportsPace) data).getPaces().size() * 2 : obj.length - 1)))));
    }
  
    /**
     * START is reported only when no phase is recorded for the address, and SYNCING or END only
     * after START or SYNCING. Duplicate STARTs and anything after END are ignored until a new
     * DeviceInfo packet clears the state.
     */
    void notifyState(MeasureCallback callback, String address, SyncPhase status, int phase) {
        SyncPhase temp = (SyncPhase) syncStates.get(address);
        switch (status) {
            case START:
                if (temp == null) {
                    syncStates.put(address, status);
                    callback.onSample(address, status, phase);
                    logWarning(address, "callback sync history state " + status);
                }
                break;
            case SYNCING:
                if (temp != null && (temp == SyncPhase.START || temp == SyncPhase.SYNCING)) {
                    syncStates.put(address, status);
                    callback.onSample(address, status, phase);
                }
                break;
            case END:
                if (temp != null && (temp == SyncPhase.START || temp == SyncPhase.SYNCING)) {
                    syncStates.put(address, status);
                    callback.onSample(address, status, phase);
                    logWarning(address, "callback sync history state " + status);
                }
        }
    }
    /**
     * Overwrites the address's entry, so cancelTimeout later removes the newest task. Callers
     * cancel the previous task first.
     */
    private void scheduleTimeout(String address, MeasureCallback callback) {
        HistoryTimeoutTask task = new HistoryTimeoutTask(this, address, callback);
        timeouts.put(address, task);
        handler.postDelayed(task, timeoutMs);
    }

    private void logWarning(String address, String message) {
        reportWarning(address, message, true);
    }
    private void reportWarning(String address, String message, boolean flag) {
        LogRecorder.getInstance().record(address, LogMessageType.Warning_Message, flag, message, null);
    }

    /**
     * Only sleep and NotZippingCmdData packets with more than four entries pass: five entries
     * qualify, four do not.
     */
    private boolean hasEnoughRecords(Object data) {
        if (data != null) {
            return data instanceof PedometerSleepData ? ((PedometerSleepData) data).getSleeps().size() > 4 : (data instanceof NotZippingCmdData ? ((NotZippingCmdData) data).getRecords().size() > 4 : false);
        } else {
            return false;
        }
    }
    private boolean isSyncEnded(String address) {
        return (SyncPhase) syncStates.get(address) != null ? syncStates.get(address) == SyncPhase.END : false;
    }
    // inserts a ':' after every two characters, e.g. "AABBCC" -> "AA:BB:CC"
    private String formatMac(String address) {
        if (address != null && !address.equals("")) {
            String result = null;
            StringBuilder tempMac = new StringBuilder(address);
            int i = 2;
            while (i < tempMac.length()) {
                tempMac.insert(i, ':');
                // The step is 3 because each inserted colon shifts the following pairs one
                // position right.
                i += 3;
            }
            result = tempMac.toString();
            return result;
        } else {
            return null;
        }
    }

    private void cancelTimeout(String address) {
        HistoryTimeoutTask task = (HistoryTimeoutTask) timeouts.get(address);
        if (task != null) {
            handler.removeCallbacks(task);
            timeouts.remove(address);
        }
    }

    /**
     * Cancels every pending timeout and empties the map. Phases and counts are kept, so
     * interrupted syncs get no END from a timeout.
     */
    public void clearTimeouts() {
        Iterator<String> iterator = timeouts.keySet().iterator();
        while (true) {
            if (iterator.hasNext()) {
                String key = iterator.next();
                HistoryTimeoutTask task = (HistoryTimeoutTask) timeouts.get(key);
                if (task != null) {
                    handler.removeCallbacks(task);
                }
            } else {
                timeouts.clear();
                return;
            }
        }
    }
    
    public void onHistoryData(LsDeviceInfo deviceInfo, Object data, MeasureCallback callback, byte[] bytes) {
        String broadcastId;
        try {
            if (deviceInfo != null && data != null && callback != null) {
                // Other protocols, and calls with a null device, data or callback, are ignored
                // without logging.
                if (ProtocolType.A5.toString().equalsIgnoreCase(deviceInfo.getProtocolType())) {
                    broadcastId = deviceInfo.getMacAddress();
                    // A DeviceInfo packet starts a fresh session. Only a non-null, non-zero record
                    // count reports START and arms the timeout; with zero records the device stays
                    // untracked.
                    if (data instanceof DeviceInfo) {
                        if (this.syncStates.containsKey(broadcastId)) {
                            this.syncStates.remove(broadcastId);
                        }
                        this.receivedCounts.remove(broadcastId);
                        this.totalCounts.remove(broadcastId);
                        Integer recordsNum = ((DeviceInfo) data).getRecordCount();
                        if (!(recordsNum == null || recordsNum.intValue() == 0)) {
                            notifyState(callback, broadcastId, SyncPhase.START, 0);
                            this.totalCounts.put(broadcastId, recordsNum);
                            cancelTimeout(broadcastId);
                            scheduleTimeout(broadcastId, callback);
                        }
                    } else if (this.totalCounts.get(broadcastId) != null) {
                        if (!isSyncEnded(broadcastId)) {
                            int numbers;
                            int currentProgress;
                            if (this.receivedCounts.get(broadcastId) == null) {
                                numbers = 0;
                            } else {
                                numbers = ((Integer) this.receivedCounts.get(broadcastId)).intValue();
                            }
                            numbers += recordCount(data, bytes);
                            this.receivedCounts.put(broadcastId, Integer.valueOf(numbers));
                            // totalCounts only ever stores non-zero totals, so this division is
                            // never by zero.
                            currentProgress = Math.min((numbers * 100) / ((Integer) this.totalCounts.get(broadcastId)).intValue(), 99);
                            if (((Integer) this.totalCounts.get(broadcastId)).intValue() - ((Integer) this.receivedCounts.get(broadcastId)).intValue() <= 0) {
                                cancelTimeout(broadcastId);
                                notifyState(callback, broadcastId, SyncPhase.END, 100);
                            } else {
                                cancelTimeout(broadcastId);
                                scheduleTimeout(broadcastId, callback);
                                notifyState(callback, broadcastId, SyncPhase.SYNCING, currentProgress);
                            }
                        }
                    } else if ((data instanceof PedometerSleepData || data instanceof NotZippingCmdData) && hasEnoughRecords(data) && !isSyncEnded(broadcastId)) {
                        notifyState(callback, broadcastId, SyncPhase.START, 0);
                        cancelTimeout(broadcastId);
                        scheduleTimeout(broadcastId, callback);
                    }
                }
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("start receive historyData err, ");
            stringBuilder.append(e.toString());
            String ajtag = stringBuilder.toString();
            reportWarning(deviceInfo.getMacAddress(), ajtag, false);
        }
    }

    public void stopReceiving(String broadcastID) {
        StringBuilder stringBuilder;
        // The ID is reformatted with colons before the timeouts map is searched. Only the pending
        // timeout is cancelled; phase and counts stay as they are.
        String formatBroadcastId = formatMac(broadcastID);
        try {
            if (formatBroadcastId != null) {
                HistoryTimeoutTask task = (HistoryTimeoutTask) this.timeouts.get(formatBroadcastId);
                if (task != null) {
                    this.handler.removeCallbacks(task);
                    this.timeouts.remove(formatBroadcastId);
                }
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append("stop receive history data err, broadcastID=");
                stringBuilder.append(broadcastID);
                logWarning(formatBroadcastId, stringBuilder.toString());
            }
        } catch (Exception e) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("stop receive history data err,");
            stringBuilder.append(e.toString());
            reportWarning(formatBroadcastId, stringBuilder.toString(), false);
        }
    }
    
}
