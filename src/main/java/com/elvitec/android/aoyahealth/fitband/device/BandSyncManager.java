/*
 * Runs one sync session with a Bluetooth band: scan, connect, bind an unknown band, push setup
 * values, pull stored records block by block, send sleep records for remote analysis, then post
 * steps, sleep and pulse data to the backend and report through SyncCallback. Band callbacks and
 * timers post MSG_ codes to one Handler, and its handleMessage moves the flow on. onBandData
 * frames the replies into headers for handleDataFrame and record blocks for parseRecords, which
 * fill lists by record type. One shared instance holds all state; startSync must come first and
 * resets the previous session.
 */
package com.elvitec.android.aoyahealth.fitband.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.FitbandTableItem;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.entity.PulseEntity;
import com.elvitec.android.aoyahealth.entity.PulseSleepEntity;
import com.elvitec.android.aoyahealth.entity.SleepEntity;
import com.elvitec.android.aoyahealth.entity.SportEntity;
import com.elvitec.android.aoyahealth.entity.SportFitbandDataEntity;
import com.elvitec.android.aoyahealth.fitband.ble.BandConnection;
import com.elvitec.android.aoyahealth.fitband.ble.BandScanner;
import com.elvitec.android.aoyahealth.fitband.listener.BandConnectListener;
import com.elvitec.android.aoyahealth.fitband.listener.BandDataListener;
import com.elvitec.android.aoyahealth.fitband.listener.BandScanCallback;
import com.elvitec.android.aoyahealth.fitband.model.BandInstruction;
import com.elvitec.android.aoyahealth.fitband.model.BandRecord;
import com.elvitec.android.aoyahealth.fitband.model.SleepRecord;
import com.elvitec.android.aoyahealth.fitband.model.SleepStateRecord;
import com.elvitec.android.aoyahealth.utils.DateUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BandSyncManager {

    private static final String TAG = BandSyncManager.class.getSimpleName();

    private KYunHealthApplication app;
    private BluetoothDevice bandDevice;
    private BandConnection connector;
    private BandScanner scanner;
    /**
     * MAC address the app stored for the bound band. When it is the empty string, the scanner
     * takes the first band it reports and MSG_BIND starts binding.
     */
    private String savedAddress;
    /**
     * True between setScanEnabled(true) and setScanEnabled(false). scanTimeoutTask acts only while
     * it is true, so stopping the scan disarms the pending timeout without removing it.
     */
    private boolean scanning;
    /**
     * Set when the band's services are ready and cleared on disconnect or reset. turnOff and
     * sendRawCommand write to the band only while it is true.
     */
    public boolean bandConnected;
    private Activity activity;
    private String stepTarget;
    private TextView statusView;
    private ActionBar actionBar;
    private DataBaseManager dbManager;
    private SyncCallback callback;
    /**
     * Set once the last block is parsed or a finish header arrives. MSG_PROGRESS starts the upload
     * only when this is true and syncProgress is 100.
     */
    public boolean dataComplete;
    /**
     * Tells onBandData whether the next bytes are a header frame (false) or the record block that
     * follows a header (true).
     */
    public boolean headerReceived;
    /**
     * Selects the absolute, authenticated upload endpoint and leaves sport and full-day heart data
     * out of the payload.
     */
    private boolean cloudMode;
    /**
     * Sleep window of the last entry read in parseSleepResponse. buildUploadJson uses it to pick
     * the pulse records that fall inside the night. startSync does not clear these fields, so they
     * carry over between sessions.
     */
    private String sleepStartTime;
    private String sleepDate;
    private String wakeupTime;
    private List<PulseEntity> pulseList;
    /**
     * The baseSleep array last built by buildSleepRequest. buildUploadJson stores it locally as
     * this batch's pulse data, and resetSyncState sets it to null.
     */
    private JSONArray pulseArray;
    /**
     * Current step of the setup sequence in sendSetupCommand, from 0 to 6.
     */
    private int commandIndex;
    private String userId;
    /**
     * Percent of data blocks fetched, from 0 to 100. syncProgressChecker stops watching once it
     * reaches 100.
     */
    private int syncProgress;
    /**
     * scanTimeoutTask stops a scan that has found no band after this many milliseconds.
     */
    private static final long SCAN_TIMEOUT_MS = 10000;
    /**
     * Message codes for handler; the matching case in handleMessage decides what each one
     * triggers.
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_BIND = 3;
    private static final int MSG_BONDED = 4;
    private static final int MSG_DISCONNECTED = 5;
    private static final int MSG_REQUEST_DATA = 6;
    private static final int MSG_LINK_LOST = 7;
    private static final int MSG_UPLOAD_FAILED = 8;
    private static final int MSG_SYNC_START = 9;
    private static final int MSG_ERROR = 10;
    private static final int MSG_UPLOAD_DONE = 11;
    private static final int MSG_NOT_FOUND = 12;
    private static BandSyncManager instance;
    /**
     * Starts a scan. It is posted by startSync, by both watchdogs for a retry, and when Bluetooth
     * turns on.
     */
    private Runnable syncRunnable;
    private Runnable scanTimeoutTask;
    /**
     * Step count decoded in onRealTimeSteps; it is sent only in the non-cloud upload.
     */
    private String realTimeSteps;
    /**
     * Raw reply to the version request, sent as the version parameter of the upload.
     */
    private String firmwareVersion;
    /**
     * Collects the hex text of band replies, with spaces removed and letters upper-cased, until a
     * whole header or block is present.
     */
    private StringBuffer receiveBuffer = new StringBuffer();
    /**
     * Formats the time-set command: fourteen digits for band names containing F2, twelve for
     * others. shortDateFormat also parses sleep state times in parseSleepResponse.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    /**
     * Holds one entry per DATA request sent. The last entry is the request in progress;
     * handleDataFrame fills its header, and that header decides how parseRecords reads the next
     * block.
     */
    private List<BandInstruction> instructions = new ArrayList<>();
    /**
     * These lists hold decoded records by header type: 0 sport, 1 sleep, 2 activity, 3 heart rate
     * and 4 pulse, as parseRecords sorts them.
     */
    private List<BandRecord> sportRecords = new ArrayList<>();
    private List<BandRecord> activityRecords = new ArrayList<>();
    private List<BandRecord> sleepRecords = new ArrayList<>();
    private List<BandRecord> heartRateRecords = new ArrayList<>();
    private List<BandRecord> pulseRecords = new ArrayList<>();
    /**
     * Time of the latest DATA request. syncProgressChecker treats ten seconds without a new
     * request as a stalled transfer.
     */
    private long lastSendTime = 0;
    /**
     * Set by a real-time steps reply or by turnOff. If it is still false three seconds after setup
     * starts, syncTimeoutTask restarts the session.
     */
    private boolean responseReceived = false;
    /**
     * This flag and timedOut limit syncTimeoutTask and syncProgressChecker to one automatic rescan
     * each per startSync.
     */
    private boolean retryHandled = false;
    private boolean timedOut = false;

    /**
     * Creates the shared instance on first use. The no-argument Handler field binds to the Looper
     * of the thread that makes the first call, and handleMessage updates views, so that thread
     * must be the main thread.
     */
    public static BandSyncManager getInstance() {
        if (instance == null) {
            instance = new BandSyncManager();
        }
        return instance;
    }

    /**
     * Starts a new session. reset() runs first and tears down the previous connection and all
     * pending messages; then the context, user data and a fresh scanner and connector are taken.
     * Nothing more happens unless the default adapter exists and is on. In that case a status text
     * is shown and a scan starts two seconds later.
     */
    public void startSync(Activity activity, TextView statusView, ActionBar actionBar, SyncCallback callback, String stepTarget, boolean cloudMode) {
        LogUtils.debug(TAG, "init");
        reset();
        this.callback = callback;
        this.activity = activity;
        this.statusView = statusView;
        this.actionBar = actionBar;
        this.stepTarget = stepTarget;
        this.realTimeSteps = "";
        this.firmwareVersion = "";
        this.timedOut = false;
        this.retryHandled = false;
        this.cloudMode = cloudMode;
        // The cast requires the activity's Application to be KYunHealthApplication. The login id,
        // band address, height and weight all come from it.
        this.app = (KYunHealthApplication) this.activity.getApplication();
        this.dbManager = DataBaseManager.getInstance();
        this.userId = this.app.getLoginUserId();
        this.savedAddress = this.app.getBandAddress();
        this.scanner = new BandScanner(this.activity);
        this.connector = new BandConnection(this.activity);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        this.syncRunnable = new Runnable() {
            @Override
            public void run() {
                BandSyncManager.this.setScanEnabled(true);
            }
        };
        // Runs SCAN_TIMEOUT_MS after a scan starts and reports not-found only if scanning is still
        // true. A connect or reset that already stopped the scan turns it into a no-op.
        this.scanTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (BandSyncManager.this.scanner != null && BandSyncManager.this.scanning) {
                    BandSyncManager.this.scanner.stopScan();
                    Message msg = BandSyncManager.this.handler.obtainMessage();
                    msg.what = MSG_NOT_FOUND;
                    msg.obj = "没有找到手环，请点亮重新搜索！";
                    BandSyncManager.this.handler.sendMessage(msg);
                    if (BandSyncManager.this.activity != null && !BandSyncManager.this.activity.isFinishing()) {
                        BandSyncManager.this.callback.onFailure("没有找到手环，请点亮重新搜索！");
                    }
                }
            }
        };
        // 12 is BluetoothAdapter.STATE_ON. When Bluetooth is off or absent, no scan is scheduled
        // here.
        if (adapter != null && adapter.getState() == 12) {
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_ERROR;
            msg.obj = "正在搜索，请点亮手环...";
            this.handler.sendMessage(msg);
            this.handler.postDelayed(this.syncRunnable, 2000);
        }
    }

    /**
     * Called once the band is connected, either after binding or straight away for a known band.
     * Arms syncTimeoutTask for three seconds and sends setup step 0; each band acknowledgement
     * then posts MSG_REQUEST_DATA, which comes back into sendSetupCommand for the next step.
     */
    private void startSyncSequence() {
        this.responseReceived = false;
        this.commandIndex = 0;
        this.handler.postDelayed(this.syncTimeoutTask, 3000);
        sendSetupCommand();
    }

    /**
     * Each call runs one step chosen by commandIndex and then advances the index: 0 height, 1
     * clock, 2 weight, 3 step target, 4 real-time steps, 5 firmware version. At step 6 the data
     * pull starts through finishSync and the index returns to 0.
     */
    private void sendSetupCommand() {
        if (this.commandIndex < 6) {
            switch (this.commandIndex) {
                case 0:
                    // With no stored height nothing is sent, so MSG_REQUEST_DATA is posted
                    // directly to move on. commandIndex is still incremented below, so the next
                    // call runs step 1.
                    if (TextUtils.isEmpty(this.app.getHeight())) {
                        this.handler.sendEmptyMessage(MSG_REQUEST_DATA);
                        break;
                    }
                    // Height is rounded and zero-padded to three digits: 175.6 becomes HEIGHT=176
                    // and 82 becomes HEIGHT=082.
                    String height = String.format("%03d", Math.round(Float.parseFloat(this.app.getHeight())));
                    this.connector.sendCommand("HEIGHT=" + height);
                    break;
                case 1:
                    // Band names containing F2 get the fourteen-digit time followed by ,1000;
                    // other bands get the twelve-digit form. onCommandResponse accepts AT+DT
                    // replies of length 10 or 20.
                    if (this.bandDevice.getName().contains("F2")) {
                        this.connector.sendCommand("DT=" + (this.fullDateFormat.format(new Date()) + ",1000"));
                    } else {
                        this.connector.sendCommand("DT=" + this.shortDateFormat.format(new Date()));
                    }
                    break;
                case 2:
                    // Weight falls back to 60 when stored as 0 or empty, then is rounded and
                    // padded like height, so the fallback gives WEIGHT=060.
                    String weight = String.format("%03d", Math.round(Float.parseFloat((this.app.getWeight().equals("0") || this.app.getWeight().equals("")) ? "60" : this.app.getWeight())));
                    this.connector.sendCommand("WEIGHT=" + weight);
                    break;
                case 3:
                    // A target of 8000 is sent as 08000. An empty target skips this step by
                    // posting MSG_REQUEST_DATA, and a non-numeric target makes parseInt throw.
                    if (!"".equals(this.stepTarget)) {
                        this.connector.setStepTarget(String.format("%05d", Integer.parseInt(this.stepTarget)));
                    } else {
                        this.handler.sendEmptyMessage(MSG_REQUEST_DATA);
                    }
                    break;
                case 4:
                    // The reply arrives in onRealTimeSteps, which also sets responseReceived for
                    // syncTimeoutTask.
                    this.connector.requestSteps();
                    break;
                case 5:
                    this.connector.requestVersion();
                    break;
            }
            this.commandIndex++;
        } else {
            // finishSync starts the data pull. Resetting the index lets a later sync run setup
            // again from step 0.
            finishSync();
            this.commandIndex = 0;
        }
    }

    /**
     * Ends the setup phase and hands control to the data pull.
     */
    private void finishSync() {
        resetSyncState();
    }
    /**
     * Clears the transfer flags, the record lists and the receive buffer, so request numbering
     * restarts at DATA=0. Then it shows the sync status, starts the syncProgressChecker watchdog
     * and sends the first data request.
     */
    private void resetSyncState() {
        this.dataComplete = false;
        this.headerReceived = false;
        this.syncProgress = 0;
        this.pulseArray = null;
        this.instructions.clear();
        this.sportRecords.clear();
        this.sleepRecords.clear();
        this.activityRecords.clear();
        this.heartRateRecords.clear();
        this.pulseRecords.clear();
        this.receiveBuffer.delete(0, receiveBuffer.length());

        Message msg = this.handler.obtainMessage();
        msg.what = MSG_SYNC_START;
        msg.obj = "正在同步手环数据...";
        this.handler.sendMessage(msg);
        this.handler.post(this.syncProgressChecker);
        sendDataRequest();
    }

    /**
     * Each request is numbered by how many were sent before it, so the first is DATA=0, then
     * DATA=1 and so on. The new instruction becomes the last in instructions and receives the
     * header of the reply. lastSendTime feeds the stall watchdog.
     */
    private void sendDataRequest() {
        BandInstruction instruction = new BandInstruction();
        instruction.command = "DATA=" + this.instructions.size();
        this.instructions.add(instruction);
        this.lastSendTime = System.currentTimeMillis();
        this.connector.requestData(instruction.command);
        Log.e(TAG, "sendNewInstruction: " + instruction.command);
    }

    // A header frame ends with 0D0A; the record block that follows has a fixed length
    private synchronized void onBandData(String response) {
        // Called for every data notification from the band. Text builds up in receiveBuffer until
        // it forms a header frame or a whole record block; that piece is handed on and the buffer
        // emptied, and headerReceived switches between the two states.
        Log.e(TAG, "FitBandacceptDeviceData: " + response);
        this.receiveBuffer.append(response.replace(" ", "").toUpperCase());
        // A header is taken when one is expected and the buffer ends with 0D0A; those four hex
        // characters are stripped before decoding. headerReceived is set after handleDataFrame, so
        // it marks the block that follows.
        if (!this.headerReceived && this.receiveBuffer.length() > 2 && this.receiveBuffer.toString().endsWith("0D0A")) {
            StringBuffer sb = new StringBuffer();
            sb.append(this.receiveBuffer.substring(0, this.receiveBuffer.length() - 4));
            this.receiveBuffer.delete(0, this.receiveBuffer.length());
            handleDataFrame(sb.toString());
            this.headerReceived = true;
        } else if (this.headerReceived && this.receiveBuffer.length() >= 240 && this.receiveBuffer.length() == this.expectedLength) {
            StringBuffer sb2 = new StringBuffer();
            sb2.append(this.receiveBuffer.substring(0, this.receiveBuffer.length()));
            this.receiveBuffer.delete(0, this.receiveBuffer.length());
            parseRecords(sb2.toString());
            this.headerReceived = false;
        } else if (this.receiveBuffer.length() >= 240 && this.receiveBuffer.length() > this.expectedLength) {
            this.receiveBuffer.delete(0, this.receiveBuffer.length());
        }
    }

    /**
     * Length in hex characters of the record block that follows the current header. It stays 288
     * until a header sets another value.
     */
    private int expectedLength = 288;

    /**
     * Decodes a header frame from hex to text and fills the header of the latest instruction.
     * Either of the two fixed patterns means the band has nothing more to send: progress jumps to
     * 100 and MSG_PROGRESS starts the upload.
     */
    private synchronized void handleDataFrame(String response) {
        String params = new String(hexToBytes(response));
        if (params.contains("0,000,000,000") || params.contains("0,000,120,000,000")) {
            this.syncProgress = 100;
            this.dataComplete = true;
            this.instructions.get(this.instructions.size() - 1).header.valid = true;
            this.instructions.get(this.instructions.size() - 1).finished = true;
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_PROGRESS;
            msg.obj = this.syncProgress;
            this.handler.sendMessage(msg);
        } else if (params.contains(",")) {
            // Everything from the first carriage return on is cut off before splitting.
            if (params.contains("\r")) {
                params = params.substring(0, params.indexOf("\r"));
            }
            Log.e(TAG, "sendDataToDevice: " + params);
            // Fields are split on commas and colons, and field 0 is not read. Seven fields such as
            // p,0,12,3,10,3F,1 give type 0, remaining 12, index 3, total 10, checksum byte 0x3F
            // and hasMore true. Eight fields carry an extra subType after remaining.
            String[] paramArray = params.split("[,:]");
            if (paramArray.length == 7) {
                this.expectedLength = 288;
                this.instructions.get(this.instructions.size() - 1).header.type = Integer.parseInt(paramArray[1]);
                this.instructions.get(this.instructions.size() - 1).header.remaining = Integer.parseInt(paramArray[2]);
                this.instructions.get(this.instructions.size() - 1).header.index = Integer.parseInt(paramArray[3]);
                this.instructions.get(this.instructions.size() - 1).header.total = Integer.parseInt(paramArray[4]);
                // Only the first byte of the checksum field is kept.
                this.instructions.get(this.instructions.size() - 1).header.checksum = hexToBytes(paramArray[5])[0];
                this.instructions.get(this.instructions.size() - 1).header.hasMore = !paramArray[6].equals("0");
                this.instructions.get(this.instructions.size() - 1).header.valid = true;
                // A remaining count of 0 marks this request as finished.
                if (this.instructions.get(this.instructions.size() - 1).header.remaining == 0) {
                    this.instructions.get(this.instructions.size() - 1).finished = true;
                } else {
                    this.instructions.get(this.instructions.size() - 1).finished = false;
                }
            } else if (paramArray.length == 8) {
                this.expectedLength = 240;
                this.instructions.get(this.instructions.size() - 1).header.type = Integer.parseInt(paramArray[1]);
                this.instructions.get(this.instructions.size() - 1).header.remaining = Integer.parseInt(paramArray[2]);
                this.instructions.get(this.instructions.size() - 1).header.subType = Integer.parseInt(paramArray[3]);
                this.instructions.get(this.instructions.size() - 1).header.index = Integer.parseInt(paramArray[4]);
                this.instructions.get(this.instructions.size() - 1).header.total = Integer.parseInt(paramArray[5]);
                this.instructions.get(this.instructions.size() - 1).header.checksum = hexToBytes(paramArray[6])[0];
                this.instructions.get(this.instructions.size() - 1).header.hasMore = !paramArray[7].equals("0");
                this.instructions.get(this.instructions.size() - 1).header.valid = true;
                if (this.instructions.get(this.instructions.size() - 1).header.remaining == 0) {
                    this.instructions.get(this.instructions.size() - 1).finished = true;
                } else {
                    this.instructions.get(this.instructions.size() - 1).finished = false;
                }
            } else {
                // Any other field count marks the header invalid and unfinished. Nothing else
                // happens here, and no new request is sent.
                this.instructions.get(this.instructions.size() - 1).finished = false;
                this.instructions.get(this.instructions.size() - 1).header.valid = false;
            }
        } else if (this.instructions.size() > 0) {
            // Text without a comma is also an invalid header. Unlike the branches above, this one
            // first checks that a request exists.
            this.instructions.get(this.instructions.size() - 1).finished = false;
            this.instructions.get(this.instructions.size() - 1).header.valid = false;
        }
    }

    /**
     * Splits a record block into fixed-size records, decodes each one and files it by the type of
     * the latest header. Then it either requests the next block or marks the pull complete. It is
     * public, but it needs instructions to hold the request whose header came before this block.
     */
    public synchronized void parseRecords(String record) {
        StringBuffer sb = new StringBuffer(record);
        while (sb.length() > 0) {
            String tempRecord = "";
            BandRecord bandRecord = new BandRecord();
            // Type 1 records are 16 hex characters (8 bytes) with a second value; records of every
            // other type are 12 characters (6 bytes). A 288-character block therefore holds 24
            // six-byte records or 18 eight-byte ones.
            if (sb.length() > 0 && instructions.get(instructions.size() - 1).header.type != 1) {
                bandRecord.raw = sb.substring(0, 12);
                tempRecord = sb.substring(0, 12);
                sb.delete(0, 12);
            } else if (sb.length() > 0) {
                bandRecord.raw = sb.substring(0, 16);
                tempRecord = sb.substring(0, 16);
                sb.delete(0, 16);
            }
            // Records made only of FF bytes are empty slots and are skipped
            boolean isEmpty = true;
            // Checks the record one byte (two hex characters) at a time; a single non-FF byte
            // makes it a real record.
            for (int i = 0; i < tempRecord.length() / 2; i++) {
                if (!tempRecord.substring(i * 2, (i + 1) * 2).equals("FF")) {
                    isEmpty = false;
                    break;
                }
            }
            if (!isEmpty) {
                // The state is the top two bits of the first byte. For example, a first byte of C1
                // (193) gives 193 >> 6 = 3, and buildSleepRequest treats state 3 as the marker
                // that closes a sleep group.
                bandRecord.state = Integer.parseInt(tempRecord.substring(0, 2), 16) >> 6 & 3;
                // The low 30 bits of the first four bytes are the time offset passed to
                // getDateFromDeivce, so the state bits never reach the time. Bytes five and six
                // are the value: 03E8 gives 1000.
                bandRecord.time = getDateFromDeivce((int) (Long.parseLong(tempRecord.substring(0, 8), 16) & 0x3fffffffL), instructions.get(instructions.size() - 1).header.type);
                bandRecord.value = Integer.parseInt(tempRecord.substring(8, 12), 16);
                Log.e(TAG, "---getDataFromDeivce: type -->" + instructions.get(instructions.size() - 1).header.type + "   dataTime-->" + bandRecord.time + "  data1-->" + bandRecord.value);
                switch (instructions.get(instructions.size() - 1).header.type) {
                    case 0:
                        sportRecords.add(bandRecord);
                        break;
                    case 1:
                        // Sleep records carry a second 16-bit value in bytes seven and eight.
                        bandRecord.secondValue = Integer.parseInt(tempRecord.substring(12, 16), 16);
                        sleepRecords.add(bandRecord);
                        break;
                    case 2:
                        Log.e(TAG, "getDataFromDeivce-Act: type -->" + instructions.get(instructions.size() - 1).header.type + "   dataTime-->" + bandRecord.time + "  data1-->" + bandRecord.value);
                        activityRecords.add(bandRecord);
                        break;
                    case 3:
                        Log.e(TAG, "getDataFromDeivce-HeartRate: type -->" + instructions.get(instructions.size() - 1).header.type + "   dataTime-->" + bandRecord.time + "  data1-->" + bandRecord.value);
                        heartRateRecords.add(bandRecord);
                        break;
                    case 4:
                        pulseRecords.add(bandRecord);
                        Log.e(TAG, "getDataFromDeivce: type -->" + instructions.get(instructions.size() - 1).header.type + "   dataTime-->" + bandRecord.time + "  data1-->" + bandRecord.value);
                        break;
                }
            }
        }
        // Progress is index divided by total. With index 3 of 10 it is 30 percent and another DATA
        // request is sent. Index 9 of 10 is the last block, so dataComplete is set, progress
        // becomes 100 and MSG_PROGRESS starts the upload.
        if (instructions.size() > 0) {
            int currentTotalRecords = instructions.get(instructions.size() - 1).header.index;
            int totalRecords = instructions.get(instructions.size() - 1).header.total;
            if (currentTotalRecords < totalRecords - 1) {
                this.syncProgress = (int) (((double) currentTotalRecords / ((double) totalRecords + 0.0)) * 100.0d);
                sendDataRequest();
            } else {
                this.dataComplete = true;
                this.syncProgress = 100;
            }
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_PROGRESS;
            msg.obj = this.syncProgress;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the handler once the pull is complete and builds the sleep analysis request. With no
     * request text, which happens only after a JSON error, it skips analysis and uploads without
     * sleep entries. Otherwise, if a network is available, it posts the encoded request and
     * continues in parseSleepResponse; with no network it shows an error and uploads nothing.
     */
    private void uploadSyncData() {
        String sleepRequestData = buildSleepRequest();
        LogUtils.v(TAG, "connectToFitbandServer: " + sleepRequestData + "---end");
        if (TextUtils.isEmpty(sleepRequestData)) {
            uploadSleepData(new ArrayList());
            Message msg = this.handler.obtainMessage();
            msg.what = MSG_ERROR;
            msg.obj = "数据正在上传...";
            this.handler.sendMessage(msg);
        } else if (NetworkUtils.isNetworkAvailable((Context) this.activity)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysdata", "{'protocolType': '90','appVer': 'V1.1.0','deviceVer': 'v1.2.0','blueVer': 'v2.0.0','deviceId': '863500000000000','mobileType': 'ds928','systemVer': 'Android4.2','systemLang': 'zh','sendDate': '2014-12-19 01:47:11'}");
                // rqdata carries the request encoded by SleepDataCodec, and the reply is decoded
                // with the same class before parsing.
                jsonObject.put("rqdata", SleepDataCodec.encode(sleepRequestData));
                OkHttpUtils.postString().url(HttpUtils.serverUrl("http://203.0.113.10:7999/Service/companyDatas/sleepAnalyse")).mediaType(
                        MediaType.parse("application/json; charset=utf-8")).content(jsonObject.toString()).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A failed analysis call still uploads steps and pulse data, with an empty
                        // sleep list.
                        actionBar.setProgressBarVisibility(false);
                        ToastUtils.show(activity, "提交服务器失败，请重试！");
                        uploadSleepData(new ArrayList());
                        Log.e(TAG, "onError:============ ");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        handleResponse(response, i);
                    }

                    // A null or empty reply is handled like an error. A ParseException from the
                    // sleep state times is only printed, so no upload follows it.
                    public void handleResponse(String response, int i) {
                        Log.e(TAG, "response:============ " + response);
                        if (response != null && !response.equals("")) {
                            try {
                                parseSleepResponse(SleepDataCodec.decode(response));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            actionBar.setProgressBarVisibility(false);
                            ToastUtils.show(activity, "提交服务器失败，请重试！");
                            uploadSleepData(new ArrayList());
                        }
                    }
                });
                return;
            } catch (Exception e) {
                // Any exception while building or sending ends the flow with a toast, and nothing
                // is uploaded.
                e.printStackTrace();
                this.actionBar.setProgressBarVisibility(false);
                ToastUtils.show(activity, "提交服务器失败，请重试！");
                return;
            }
        } else {
            this.actionBar.setProgressBarVisibility(false);
            Message msg2 = this.handler.obtainMessage();
            msg2.what = MSG_ERROR;
            msg2.obj = "请检查网络连接！";
            this.handler.sendMessage(msg2);
            ToastUtils.show(this.activity, "请检查网络连接！");
        }
    }

    /**
     * Builds the analysis request: a baseSleep array with one object per state-3 marker record.
     * Each object holds gtime (the marker time), acts (nonzero activity values) and heartRates.
     * Activity records are removed as they are used, so each acts list covers the records from the
     * previous marker up to this one.
     */
    private String buildSleepRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", "test");
            jsonObject.put("passwd", "test");
            JSONArray jsonArray = new JSONArray();
            JSONObject sleepObject = new JSONObject();
            JSONArray heartRateArray = new JSONArray();
            JSONArray actsArray = new JSONArray();
            // Bands whose name contains F2 and that sent no heart-rate records build groups from
            // activity markers alone, with empty heartRates. In every other case the heart-rate
            // records drive the grouping.
            if (this.heartRateRecords.size() <= 0 && this.bandDevice.getName().contains("F2")) {
                Log.e(TAG, "decodeRqdata: F2手环没有睡眠心率");
                for (int i = 0; i < this.activityRecords.size(); i++) {
                    BandRecord bandRecord = this.activityRecords.get(i);
                    int actType = bandRecord.state;
                    if (actType == 3) {
                        sleepObject.put("gtime", bandRecord.time);
                        String sleepGTime = bandRecord.time;
                        // Walks from the head of activityRecords, removes every record it visits
                        // and keeps the nonzero values, until it reaches a state-3 record with the
                        // marker's time. If no record matches, the list ends up empty and this
                        // object gets no acts key.
                        Iterator<BandRecord> iterator = this.activityRecords.iterator();
                        while (iterator.hasNext()) {
                            BandRecord record = iterator.next();
                            if (record.value != 0) {
                                JSONObject actObject = new JSONObject();
                                actObject.put("gt", record.time);
                                actObject.put("gv", record.value);
                                actsArray.put(actObject);
                            }
                            iterator.remove();
                            if (record.time.equals(sleepGTime) && record.state == 3) {
                                sleepObject.put("acts", actsArray);
                                actsArray = new JSONArray();
                                break;
                            }
                        }
                        sleepObject.put("heartRates", heartRateArray);
                        jsonArray.put(sleepObject);
                        sleepObject = new JSONObject();
                        heartRateArray = new JSONArray();
                    }
                }
            } else {
                Log.e(TAG, "decodeRqdata: F1手环有睡眠心率---" + this.heartRateRecords.size());
                // Each heart-rate record with a nonzero value joins the current group. A state-3
                // heart-rate record closes the group, so heartRates holds the values since the
                // previous marker.
                for (int i = 0; i < this.heartRateRecords.size(); i++) {
                    BandRecord bandRecord = this.heartRateRecords.get(i);
                    int actType = bandRecord.state;
                    if (bandRecord.value != 0) {
                        JSONObject heartRateObject = new JSONObject();
                        heartRateObject.put("gt", bandRecord.time);
                        heartRateObject.put("gv", bandRecord.value);
                        heartRateArray.put(heartRateObject);
                    }
                    if (actType == 3) {
                        sleepObject.put("gtime", bandRecord.time);
                        String sleepGTime = bandRecord.time;
                        Iterator<BandRecord> iterator = this.activityRecords.iterator();
                        while (iterator.hasNext()) {
                            BandRecord record = iterator.next();
                            if (record.value != 0) {
                                JSONObject actObject = new JSONObject();
                                actObject.put("gt", record.time);
                                actObject.put("gv", record.value);
                                actsArray.put(actObject);
                            }
                            iterator.remove();
                            if (record.time.equals(sleepGTime) && record.state == 3) {
                                sleepObject.put("acts", actsArray);
                                actsArray = new JSONArray();
                                break;
                            }
                        }
                        sleepObject.put("heartRates", heartRateArray);
                        jsonArray.put(sleepObject);
                        sleepObject = new JSONObject();
                        heartRateArray = new JSONArray();
                    }
                }
            }
            // Kept for buildUploadJson, which stores it locally as this batch's pulse data.
            this.pulseArray = jsonArray;
            jsonObject.put("baseSleep", jsonArray);
            // When building succeeds the text is never empty, even with no groups. uploadSyncData
            // therefore skips analysis only when JSON building failed.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Watches Bluetooth on/off changes through stateReceiver, registered on the activity.
     */
    private void registerStateReceiver() {
        activity.registerReceiver(this.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    // Record times are seconds since 2010-01-01 00:00:00
    private static String getDateFromDeivce(int time, int type) {
        // Creates a new Calendar on each call. An offset of 3600 gives one hour after the start,
        // because 13 is Calendar.SECOND. Types 0 and 1 keep seconds (yyyyMMddHHmmss); all other
        // types are cut to minutes.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2010, 0, 1, 0, 0, 0);
        calendar.add(13, time);
        if (type == 0 || type == 1) {
            return new SimpleDateFormat("yyyyMMddHHmmss").format(calendar.getTime());
        }
        return new SimpleDateFormat("yyyyMMddHHmm").format(calendar.getTime());
    }

    /**
     * Converts upper-case hex text to bytes, two characters per byte; an odd last character is
     * dropped. For example, 3F gives 3*16+15 = 63. A lower-case or non-hex character gives indexOf
     * -1 and a wrong byte, so callers pass upper-case text, as onBandData does.
     */
    private static byte[] hexToBytes(String hexString) {
        String hexDigits = "0123456789ABCDEF";
        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[(hexString.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (((hexDigits.indexOf(hexChars[i * 2]) * 16) + hexDigits.indexOf(hexChars[(i * 2) + 1])) & 255);
        }
        return bytes;
    }

    /**
     * Reads the analysis reply. stateCode 003 shows msg and ends the flow, and 002 uploads without
     * sleep entries. For any other code it reads data: each entry becomes a SleepEntity with
     * minutes per sleep state summed from its sleepState intervals, and the list is uploaded. An
     * empty data array uploads nothing, and missing keys raise a JSONException that is only
     * printed.
     */
    private void parseSleepResponse(String response) throws ParseException {
        try {
            Log.e(TAG, "decodeReturnParams: -- decode : " + response);
            JSONObject jsonObject = new JSONObject(response);
            String stateCode = jsonObject.getString("stateCode");
            String msg = jsonObject.getString("msg");
            Log.e(TAG, "decodeReturnParams: " + stateCode + "--" + msg);
            if ("003".equals(stateCode)) {
                ToastUtils.show(activity, msg);
                Message msg2 = this.handler.obtainMessage();
                msg2.what = MSG_UPLOAD_FAILED;
                msg2.obj = msg;
                this.handler.sendMessage(msg2);
            } else if (stateCode.equals("002")) {
                uploadSleepData(new ArrayList());
                Message msg3 = this.handler.obtainMessage();
                msg3.what = MSG_ERROR;
                msg3.obj = "数据正在上传...";
                this.handler.sendMessage(msg3);
            } else {
                JSONArray data = jsonObject.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    List<SleepRecord> sleepList = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        SleepRecord sleepItem = new SleepRecord();
                        // These fields are overwritten for each entry, so after the loop they hold
                        // the last entry's sleep window, which buildUploadJson uses later.
                        this.sleepStartTime = data.getJSONObject(i).getString("sleepTime");
                        this.sleepDate = data.getJSONObject(i).getString("gdate");
                        int gTime = data.getJSONObject(i).getInt("gtime");
                        this.wakeupTime = data.getJSONObject(i).getString("wakeupTime");
                        int wakeupCount = data.getJSONObject(i).getInt("wakeup");
                        float quality = (float) data.getJSONObject(i).getDouble("quantity");
                        sleepItem.setSleepTime(this.sleepStartTime);
                        sleepItem.setGdate(this.sleepDate);
                        sleepItem.setGtime(gTime);
                        sleepItem.setWakeupTime(this.wakeupTime);
                        sleepItem.setWakeup(wakeupCount);
                        sleepItem.setQuantity(quality);
                        JSONArray stateArray = data.getJSONObject(i).getJSONArray("sleepState");
                        List<SleepStateRecord> stateList = new ArrayList<>();
                        for (int j = 0; j < stateArray.length(); j++) {
                            SleepStateRecord stateItem = new SleepStateRecord();
                            String stateCodeItem = stateArray.getJSONObject(j).getString("stateCode");
                            String startTime = stateArray.getJSONObject(j).getString("startTime");
                            String endTime = stateArray.getJSONObject(j).getString("endTime");
                            stateItem.setStateCode(stateCodeItem);
                            stateItem.setStartTime(startTime);
                            stateItem.setEndTime(endTime);
                            stateList.add(stateItem);
                        }
                        sleepItem.setStates(stateList);
                        sleepList.add(sleepItem);
                    }
                    List<SleepEntity> sleepDataList = new ArrayList<>();
                    for (int i = 0; i < sleepList.size(); i++) {
                        int gtime = sleepList.get(i).getGtime();
                        int wakeup = sleepList.get(i).getWakeup();
                        float quantity = sleepList.get(i).getQuantity();
                        String gdate = sleepList.get(i).getGdate();
                        String sleepTime = sleepList.get(i).getSleepTime();
                        String wakeupTime = sleepList.get(i).getWakeupTime();
                        List<SleepStateRecord> sleepStates = sleepList.get(i).getStates();
                        int awakeTime = 0;
                        int dreamTime = 0;
                        int lightSleepTime = 0;
                        int deepSleepTime = 0;
                        int fallAsleepTime = 0;
                        for (int k = 0; k < sleepStates.size(); k++) {
                            int time;
                            SleepStateRecord sleepState = sleepStates.get(k);
                            Date startDate = this.shortDateFormat.parse(sleepState.getStartTime());
                            Long startTime = startDate.getTime();
                            Date dEndTime = this.shortDateFormat.parse(sleepState.getEndTime());
                            Long endTime = dEndTime.getTime();
                            // Minutes between two yyyyMMddHHmm times. For example, 2300 to 0130 on
                            // the next day gives 150.
                            time = (int) (endTime - startTime) / 1000 / 60;
                            // State codes 0 to 4 add to the awake, dream, light, deep and
                            // fall-asleep minutes; any other code is ignored.
                            if ("0".equals(sleepState.getStateCode())) {
                                awakeTime += time;
                            } else if ("1".equals(sleepState.getStateCode())) {
                                dreamTime += time;
                            } else if ("2".equals(sleepState.getStateCode())) {
                                lightSleepTime += time;
                            } else if ("3".equals(sleepState.getStateCode())) {
                                deepSleepTime += time;
                            } else if ("4".equals(sleepState.getStateCode())) {
                                fallAsleepTime += time;
                            }
                        }
                        LogUtils.info("睡眠时长：" + gtime + "分，醒来次数：" + wakeup + "，质量分： " + quantity + "，醒来：" + awakeTime + "分，\r\n做梦：" + dreamTime + "分，浅睡：" + lightSleepTime + "分，深睡：" + deepSleepTime + "分，入睡：" + fallAsleepTime + "分");
                        SleepEntity sleepEntity = new SleepEntity();
                        sleepEntity.setGdate(gdate);
                        sleepEntity.setGtime(gtime);
                        sleepEntity.setSleepTime(sleepTime);
                        sleepEntity.setWakeupTime(wakeupTime);
                        sleepEntity.setWakeup(wakeup);
                        sleepEntity.setQuantity(quantity);
                        sleepEntity.setAwakeTime(awakeTime);
                        sleepEntity.setDreamTime(dreamTime);
                        sleepEntity.setLightSleepTime(lightSleepTime);
                        sleepEntity.setDeepSleepTime(deepSleepTime);
                        sleepEntity.setFallAsleepTime(fallAsleepTime);
                        sleepEntity.setTime(DateUtils.getCurrentTime());
                        sleepDataList.add(sleepEntity);
                    }
                    uploadSleepData(sleepDataList);
                    Message msg4 = this.handler.obtainMessage();
                    msg4.what = MSG_ERROR;
                    msg4.obj = "数据正在上传...";
                    this.handler.sendMessage(msg4);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the sync result to the backend and ends the session through the callback. The band
     * name selects model F2 or F1. cloudMode selects the endpoint: the absolute address with auth
     * headers and no realTimeSteps, or the relative path of HttpUtils with realTimeSteps.
     * buildUploadJson runs first and also stores this batch locally.
     */
    private void uploadSleepData(List<SleepEntity> sleepList) {
        Log.e(TAG, "sendStepsAndSleepDataToServer: " + sleepList.toString());
        String dataStr = buildUploadJson(sleepList);
        PostFormBuilder post;
        if (this.bandDevice.getName().contains("F2")) {
            if (this.cloudMode) {
                post = OkHttpUtils.post().headers(ApiConstants.getAuthHeaders()).url(HttpUtils.serverUrl("https://www.wristband-service.example/api/device/wristband"))
                        .addParams("userId", this.userId)
                        .addParams("model", "F2")
                        .addParams("data", dataStr)
                        .addParams("version", this.firmwareVersion);
            } else {
                post = HttpUtils.post("/device/wristband")
                        .addParams("userId", this.userId)
                        .addParams("model", "F2")
                        .addParams("realTimeSteps", this.realTimeSteps)
                        .addParams("data", dataStr)
                        .addParams("version", this.firmwareVersion);
            }
        } else {
            if (this.cloudMode) {
                post = OkHttpUtils.post().headers(ApiConstants.getAuthHeaders()).url(HttpUtils.serverUrl("https://www.wristband-service.example/api/device/wristband"))
                        .addParams("userId", this.userId)
                        .addParams("model", "F1")
                        .addParams("data", dataStr)
                        .addParams("version", this.firmwareVersion);
            } else {
                post = HttpUtils.post("/device/wristband")
                        .addParams("userId", this.userId)
                        .addParams("model", "F1")
                        .addParams("realTimeSteps", this.realTimeSteps)
                        .addParams("data", dataStr)
                        .addParams("version", this.firmwareVersion);
            }
        }
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A network error reports failure and keeps the locally stored batches.
                ToastUtils.show(activity, "手环数据上传失败！");
                Log.e(TAG, "onError: " + e.getMessage());
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPLOAD_FAILED;
                msg.obj = "数据上传失败";
                handler.sendMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    callback.onFailure("读取数据失败");
                }
            }

            @Override
            public void onResponse(String response, int i) {
                handleResponse(response, i);
            }

            public void handleResponse(String response, int i) {
                LogUtils.debug("sendStepsAndSleepDataToServer+Response--", response);
                // The reply is parsed as BaseEntity<EveryDayEntity>. Code 200 passes its detail to
                // onSuccess and then deletes the stored FITBAND_TABLE batches, so stored data goes
                // out again with each sync until an upload succeeds.
                BaseEntity<EveryDayEntity> baseEntity = (BaseEntity) new Gson().fromJson(response, new TypeToken<BaseEntity<EveryDayEntity>>() {
                }.getType());
                if (baseEntity != null) {
                    if ("200".equals(baseEntity.getCode())) {
                        if (activity != null && !activity.isFinishing()) {
                            callback.onSuccess(baseEntity.getDetail());
                        }
                        dbManager.DelTableAllData("FITBAND_TABLE");
                        LogUtils.info("完毕！");
                    } else {
                        // Any other code shows the server's description and reports it as a
                        // failure; the stored batches are kept.
                        ToastUtils.show(activity, baseEntity.getDescription());
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_ERROR;
                        msg.obj = baseEntity.getDescription();
                        handler.sendMessage(msg);
                        if (activity != null && !activity.isFinishing()) {
                            callback.onFailure(baseEntity.getDescription());
                        }
                    }
                }
                // Sent after every reply, including one that parses to null, so the progress bar
                // is hidden.
                Message msg2 = handler.obtainMessage();
                msg2.what = MSG_UPLOAD_DONE;
                handler.sendMessage(msg2);
            }
        });
    }

    /**
     * Builds the upload JSON. It sums this sync's steps per day, appends this batch to the local
     * table, and then merges every stored batch with this sync's pulse data. Rows stay in the
     * table until uploadSleepData gets code 200, so data from failed syncs is included in the next
     * upload.
     */
    private String buildUploadJson(List<SleepEntity> sleepList) {
        List<SportEntity> sportList = new ArrayList<>();
        SportEntity sportEntity = new SportEntity();
        int stepsInDay = 0;
        String lastGDate = "";
        // Sum the steps of each day
        for (int i = 0; i < this.sportRecords.size(); i++) {
            // The first eight characters of the time are yyyyMMdd, and records are grouped by
            // consecutive day. Values 100 and 50 on one day followed by 30 on the next give two
            // entries, 150 and 30. A day that appears again after a different day starts a new
            // entry.
            String currentGDate = this.sportRecords.get(i).time.substring(0, 8);
            Logger.d("dateTime--> " + currentGDate + "-- baseDateTime" + lastGDate, new Object[0]);
            // A change of day closes the previous day's entity, except before the first record.
            if (!lastGDate.equals(currentGDate)) {
                if (!lastGDate.equals("")) {
                    sportEntity.setDateTime(lastGDate);
                    sportEntity.setSteps(stepsInDay);
                    sportEntity.setTime(DateUtils.getCurrentTime());
                    sportList.add(sportEntity);
                }
                sportEntity = new SportEntity();
                stepsInDay = 0;
                lastGDate = currentGDate;
            }
            stepsInDay += this.sportRecords.get(i).value;
            Logger.d("his_norsport.size() - 1 = " + (this.sportRecords.size() - 1) + " <---> i = " + i, new Object[0]);
            // The last record closes the final day. With no sport records the list stays empty.
            if (i == this.sportRecords.size() - 1) {
                sportEntity.setDateTime(lastGDate);
                sportEntity.setSteps(stepsInDay);
                sportEntity.setTime(DateUtils.getCurrentTime());
                sportList.add(sportEntity);
            }
        }
        Gson gson = new Gson();
        FitbandTableItem fitbandItem = new FitbandTableItem();
        fitbandItem.setSleep(gson.toJson(sleepList));
        fitbandItem.setSport(gson.toJson(sportList));
        // A null or empty pulseArray is stored as an empty string, which Gson reads back as null,
        // so that row adds no pulse data.
        fitbandItem.setPulse((this.pulseArray == null || this.pulseArray.length() <= 0) ? "" : this.pulseArray.toString());
        this.dbManager.InsertFitbandTableItem(fitbandItem);
        List<FitbandTableItem> fitbandList = this.dbManager.GetFitbandListData();
        List<SportEntity> allSportList = new ArrayList<>();
        List<SleepEntity> allSleepList = new ArrayList<>();
        List<PulseSleepEntity> allPulseList = new ArrayList<>();
        for (FitbandTableItem item : fitbandList) {
            List<SportEntity> sportItems = (List) gson.fromJson(item.getSport(), new TypeToken<List<SportEntity>>(){}.getType());
            List<SleepEntity> sleepItems = (List) gson.fromJson(item.getSleep(), new TypeToken<List<SleepEntity>>(){}.getType());
            List<PulseSleepEntity> pulseItems = (List) gson.fromJson(item.getPulse(), new TypeToken<List<PulseSleepEntity>>(){}.getType());
            if (sportItems != null) {
                allSportList.addAll(sportItems);
            }
            if (sleepItems != null) {
                allSleepList.addAll(sleepItems);
            }
            // Stored pulse groups are merged only for bands whose name does not contain F2.
            if (pulseItems != null && !this.bandDevice.getName().contains("F2")) {
                allPulseList.addAll(pulseItems);
            }
        }
        Log.e(TAG, "extractSportDatas: sleepTime-->" + this.sleepStartTime + "  wakeupTime--> " + this.wakeupTime);
        List<PulseEntity> fullDayPulseList = new ArrayList<>();
        List<PulseEntity> sleepPulseList = new ArrayList<>();
        PulseSleepEntity sleepPulseEntity = new PulseSleepEntity();
        // Every pulse record goes into the full-day list. Records whose time, read as a number,
        // lies between sleepStartTime and wakeupTime inclusive also go into the sleep pulse
        // entity.
        for (int i = 0; i < this.pulseRecords.size(); i++) {
            PulseEntity pulseItem = new PulseEntity();
            BandRecord bandRecord = this.pulseRecords.get(i);
            pulseItem.setGt(bandRecord.time);
            pulseItem.setGv(bandRecord.value);
            fullDayPulseList.add(pulseItem);
            if (!TextUtils.isEmpty(bandRecord.time)
                    && !TextUtils.isEmpty(this.sleepStartTime)
                    && !TextUtils.isEmpty(this.wakeupTime)
                    && Long.parseLong(bandRecord.time) >= Long.parseLong(this.sleepStartTime)
                    && Long.parseLong(bandRecord.time) <= Long.parseLong(this.wakeupTime)) {
                PulseEntity sleepPulseItem = new PulseEntity();
                sleepPulseItem.setGt(bandRecord.time);
                sleepPulseItem.setGv(bandRecord.value);
                sleepPulseList.add(sleepPulseItem);
                sleepPulseEntity.setHeartRates(sleepPulseList);
            }
        }
        // The sleep pulse entity is added only when an analysis reply has set sleepDate, and that
        // field is not cleared between syncs.
        if (!TextUtils.isEmpty(this.sleepDate)) {
            sleepPulseEntity.setGtime(this.sleepDate);
            allPulseList.add(sleepPulseEntity);
        }
        SportFitbandDataEntity dataEntity = new SportFitbandDataEntity();
        dataEntity.setSleep(allSleepList);
        // Cloud uploads send an empty sport list and no full-day heart data. Sleep data and merged
        // pulse groups are sent in both modes.
        if (this.cloudMode) {
            dataEntity.setSport(new ArrayList<>());
        } else {
            dataEntity.setSport(allSportList);
            dataEntity.setFullDayHeartRateData(fullDayPulseList);
        }
        dataEntity.setHeartRateData(allPulseList);
        LogUtils.log("BluetoothDesayUtil extractSportDatas end", new Gson().toJson(dataEntity));
        return new Gson().toJson(dataEntity);
    }
    /**
     * Stall watchdog for the data pull, first posted by resetSyncState. Every two seconds it
     * checks that a DATA request went out within the last ten seconds. On a stall it stops
     * scanning and disconnects; the first stall in a session posts syncRunnable for a new scan,
     * and later stalls only show a hint. Once progress reaches 100 the checks stop.
     */
    private Runnable syncProgressChecker = new Runnable() {
        @Override
        public void run() {
            if (syncProgress < 100) {
                if (System.currentTimeMillis() - lastSendTime > 10000) {
                    if (scanner != null) {
                        setScanEnabled(false);
                    }
                    if (connector != null) {
                        connector.disconnect();
                    }
                    if (!timedOut) {
                        handler.post(syncRunnable);
                    } else {
                        ToastUtils.show(activity, "手环不要长时间处与心率(或找手机)界面");
                    }
                    timedOut = true;
                } else {
                    handler.postDelayed(syncProgressChecker, 2000);
                }
            }
        }
    };

    /**
     * Posted three seconds after startSyncSequence. If no real-time steps reply has arrived by
     * then, it disconnects and, once per startSync, posts syncRunnable to scan again.
     */
    private Runnable syncTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!responseReceived) {
                if (scanner != null) {
                    setScanEnabled(false);
                }
                if (connector != null) {
                    connector.disconnect();
                }
                if (!retryHandled) {
                    handler.post(syncRunnable);
                }
                retryHandled = true;
            }
        }
    };

    /**
     * With a saved address, only that band is accepted; when the saved address is the empty
     * string, any reported device is taken. A match sets bandDevice and posts MSG_CONNECT, which
     * stops the scan and connects.
     */
    private BandScanCallback scanCallback = new BandScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!"".equals(savedAddress)) {
                if (device.getAddress().equals(savedAddress)) {
                    bandDevice = device;
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_CONNECT;
                    handler.sendMessage(msg);
                }
            } else {
                bandDevice = device;
                Message msg = handler.obtainMessage();
                msg.what = MSG_CONNECT;
                handler.sendMessage(msg);
            }
        }
    };


    /**
     * Band events from BandConnection. Each callback turns a reply into a handler message, so the
     * flow moves on in handleMessage.
     */
    BandConnectListener bandCallback = new BandConnectListener() {
        // The step target counts as accepted only when the reply is 15 characters long and starts
        // with AT+DEST; the next setup step then follows. Any other reply is treated as a lost
        // link.
        @Override
        public void onStepTargetResponse(String response) {
            if (response.indexOf("AT+DEST") == 0 && response.length() == 15) {
                Message msg2 = handler.obtainMessage();
                msg2.what = MSG_REQUEST_DATA;
                handler.sendMessage(msg2);
            } else {
                Message msg3 = handler.obtainMessage();
                msg3.what = MSG_LINK_LOST;
                msg3.obj = "连接失效，请重启手机蓝牙!";
                handler.sendMessage(msg3);
            }
        }

        // Replies for height, clock and weight, checked by prefix and exact length, and any AT+HBK
        // reply move on to the next setup step. Anything else ends the session through
        // MSG_LINK_LOST.
        @Override
        public void onCommandResponse(String response) {

            if ((response.indexOf("AT+HEIGHT") == 0 && response.length() == 15) || (response.indexOf("AT+DT") == 0 && response.length() == 10) || (response.indexOf("AT+DT") == 0 && response.length() == 20) || ((response.indexOf("AT+WEIGHT") == 0 && response.length() == 15) || response.indexOf("AT+HBK") == 0)) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_REQUEST_DATA;
                handler.sendMessage(msg);
            } else {
                Message msg4 = handler.obtainMessage();
                msg4.what = MSG_LINK_LOST;
                msg4.obj = "连接失效，请重启蓝牙!";
                handler.sendMessage(msg4);
            }
        }

        // Marks the link as down, shows the disconnected status and reports failure if the
        // activity is still running.
        @Override
        public void onDisconnected(Context context, Intent intent) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_DISCONNECTED;
            handler.sendMessage(msg);
            bandConnected = false;
            if (activity != null && !activity.isFinishing()) {
                callback.onFailure("读取数据失败");
            }
        }

        // After CRLF is removed, AT+BOND:OK posts MSG_BONDED and clears the app's bind flag, and
        // AT+BOND:ERR reports a bind failure. Any other reply counts as a lost link.
        @Override
        public void onBandBinded(String response) {
            Log.e(TAG, "onBandBinded: " + response);
            if ("AT+BOND:OK".equals(response.replace("\r\n", ""))) {
                Message msg2 = handler.obtainMessage();
                msg2.what = MSG_BONDED;
                handler.sendMessage(msg2);
                app.setBindRequired(false);
            } else {
                if ("AT+BOND:ERR".equals(response.replace("\r\n", ""))) {
                    Message msg3 = handler.obtainMessage();
                    msg3.what = MSG_ERROR;
                    msg3.obj = "绑定失败，请重新绑定!";
                    handler.sendMessage(msg3);
                    if (activity != null && !activity.isFinishing()) {
                        callback.onFailure("绑定手环失败");
                    }
                } else {
                    Message msg4 = handler.obtainMessage();
                    msg4.what = MSG_LINK_LOST;
                    msg4.obj = "连接失效，请重启蓝牙!";
                    handler.sendMessage(msg4);
                }
            }
        }

        @Override
        public void onConnected(Context context, Intent intent) {
            LogUtils.debug("onConnected");
        }

        // Every data notification goes to onBandData for framing.
        @Override
        public void onDataReceived(String response) {
            onBandData(response);
        }

        // This is also the reply syncTimeoutTask waits for. The step count is the hex text from
        // character 16 up to 0D0A, decoded to ASCII digits. A count of 100000 or more, or text
        // that fails to parse, is treated as a lost link. In every case the next setup step is
        // requested afterwards.
        @Override
        public void onRealTimeSteps(String response) {
            responseReceived = true;
            String response2 = response.replace(" ", "").toUpperCase();
            try {
                String str = response2.substring(16, response2.indexOf("0D0A"));
                realTimeSteps = "" + Integer.parseInt(new String(BandConnection.hexToBytes(str)));
                if (Integer.parseInt(realTimeSteps) >= 100000) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LINK_LOST;
                    msg.obj = "连接失效，请重启蓝牙!";
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg2 = handler.obtainMessage();
                msg2.what = MSG_LINK_LOST;
                msg2.obj = "连接失效，请重启蓝牙!";
                handler.sendMessage(msg2);
            }
            Message msg3 = handler.obtainMessage();
            msg3.what = MSG_REQUEST_DATA;
            handler.sendMessage(msg3);
        }

        // Marks the band as connected and posts MSG_BIND, which chooses between binding and
        // syncing.
        @Override
        public void onServicesReady(Context context, Intent intent) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_BIND;
            handler.sendMessage(msg);
            bandConnected = true;
        }

        @Override
        public void onMessage(String response) {
        }

        @Override
        public void on24HeartRate(String response) {
            Log.e(TAG, "on24HeartRate: " + response);
        }

        // Stores the version reply and completes setup step 5, so the next MSG_REQUEST_DATA starts
        // the data pull.
        @Override
        public void onVersion(String response) {
            firmwareVersion = response;
            Message msg = handler.obtainMessage();
            msg.what = MSG_REQUEST_DATA;
            handler.sendMessage(msg);
        }
    };
    /**
     * Every step of the session runs here, on the Looper the handler was created on; band
     * callbacks and timers only post codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stops the scan before connecting. The status text changes even when no device is
                // set.
                case MSG_CONNECT:
                    if (scanner != null) {
                        setScanEnabled(false);
                    }
                    if (bandDevice != null) {
                        Log.e(TAG, "handleMessage: " + bandDevice.getName());
                        if (connector != null && bandCallback != null) {
                            connector.connect(bandDevice, bandCallback);
                        }
                    }
                    statusView.setText("正在连接...");
                    break;
                case MSG_PROGRESS:
                    statusView.setText("正在同步手环数据..." + syncProgress + "%");
                    // Progress is shown after every block, but only a message sent with
                    // dataComplete set starts the upload chain.
                    if (dataComplete && syncProgress == 100) {
                        uploadSyncData();
                    }
                    break;
                case MSG_BIND:
                    // With no saved address the band is bound first and the flow waits for
                    // onBandBinded; a known band goes straight to setup. Both paths wait 1.5
                    // seconds after the services are ready.
                    if (savedAddress == null || savedAddress.equals("")) {
                        statusView.setText("绑定手环...");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (connector != null) {
                                    connector.bind();
                                }
                            }
                        }, 1500);
                        break;
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (connector != null) {
                                    startSyncSequence();
                                }
                            }
                        }, 1500);
                        break;
                    }
                case MSG_BONDED:
                    // Saves the newly bound band's address, so later sessions connect only to it,
                    // then confirms the bind and starts setup.
                    app.setBandAddress(bandDevice.getAddress());
                    if (connector != null) {
                        connector.confirmBind();
                    }
                    startSyncSequence();
                    break;
                case MSG_DISCONNECTED:
                    statusView.setText("蓝牙已断开，请重新连接！");
                    actionBar.setProgressBarVisibility(false);
                    break;
                case MSG_REQUEST_DATA:
                    // Runs the setup state machine one step per acknowledgement.
                    sendSetupCommand();
                    break;
                case MSG_UPLOAD_FAILED:
                    statusView.setText(msg.obj.toString());
                    actionBar.setProgressBarVisibility(false);
                    break;
                case MSG_SYNC_START:
                    statusView.setText(msg.obj.toString());
                    actionBar.setProgressBarVisibility(true);
                    break;
                case MSG_ERROR:
                    statusView.setText(msg.obj.toString());
                    break;
                case MSG_UPLOAD_DONE:
                    actionBar.setProgressBarVisibility(false);
                    break;
                case MSG_NOT_FOUND:
                    statusView.setText(msg.obj.toString());
                    break;
                case MSG_LINK_LOST:
                    statusView.setText(msg.obj.toString());
                    actionBar.setProgressBarVisibility(false);
                    // A lost link reports failure and then calls reset, which drops every pending
                    // message and timer, including queued setup steps.
                    callback.onFailure("连接失效，请重启蓝牙!");
                    reset();
                    break;
            }
        }
    };
    /**
     * Once registered, follows adapter state changes: Bluetooth turning off stops the scan, and
     * turning on starts scanning again. Both actions happen only on devices with Bluetooth LE
     * support.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    case BluetoothAdapter.STATE_OFF:
                        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            setScanEnabled(false);
                            return;
                        }
                        return;
                    case BluetoothAdapter.STATE_ON:
                        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_ERROR;
                            msg.obj = "正在搜索手环，请点亮...";
                            handler.sendMessage(msg);
                            handler.post(syncRunnable);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    };

    /**
     * Stops everything the session scheduled. It removes every pending handler message and
     * runnable (watchdogs, delayed scans, queued steps), disconnects and closes the connector
     * while ignoring close failures, and stops scanning. Called at the start of startSync and on a
     * lost link.
     */
    public void reset() {
        bandConnected = false;
        handler.removeCallbacksAndMessages(null);
        if (connector != null) {
            connector.disconnect();
            try {
                connector.close();
            } catch (Exception e) {
            }
        }
        setScanEnabled(false);
    }

    /**
     * Reports failure to the caller, if the activity is still running, before tearing the session
     * down.
     */
    public void disconnect() {
        if (activity != null && !activity.isFinishing()) {
            callback.onFailure("断开连接！");
        }
        reset();
    }

    /**
     * Starting a scan arms scanTimeoutTask even when there is no scanner. Stopping only clears
     * scanning, which makes that timeout do nothing when it fires.
     */
    private void setScanEnabled(boolean enable) {
        if (enable) {
            handler.postDelayed(scanTimeoutTask, SCAN_TIMEOUT_MS);
            scanning = true;
            if (scanner != null) {
                scanner.startScan(this.scanCallback);
                return;
            }
            return;
        }
        scanning = false;
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    /**
     * Sends OFF and reports failure only while connected. responseReceived is set in every case,
     * so syncTimeoutTask does not start a new scan.
     */
    public void turnOff() {
        if (connector != null && bandConnected) {
            connector.sendCommand("OFF");
            callback.onFailure("读取数据失败");
        }
        responseReceived = true;
    }

    /**
     * Passes the listener to the current connector. Before startSync there is no connector, and
     * the call does nothing.
     */
    public void setDataListener(BandDataListener listener) {
        if (connector != null) {
            connector.setDataListener(listener);
        }
    }

    /**
     * Raw commands go out only while connected; otherwise they are dropped without notice.
     */
    public void sendRawCommand(String cmd) {
        if (connector != null && bandConnected) {
            connector.sendRaw(cmd);
        }
    }

    /**
     * Result of a session: onSuccess receives the detail of the backend's code 200 reply, and
     * onFailure receives a short message for scan, bind, link or upload failures.
     */
    public interface SyncCallback {
        void onSuccess(EveryDayEntity everyDayEntity);

        void onFailure(String msg);
    }
}
