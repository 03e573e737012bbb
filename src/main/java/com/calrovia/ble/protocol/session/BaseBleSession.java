/*
 * Runs one BLE device link: connectGatt opens a GATT connection under a connect timeout, each
 * platform GATT callback overridden here is posted as a GattEvent to a main-looper handler, and
 * onGattEvent turns those events into ConnectCallback calls. A connected state starts service
 * discovery, which fills deviceProfile; the read, write and notify-switch requests look up
 * characteristics there and queue BleTask items. processNext runs those items strictly one at a
 * time, each under its own timeout, and finishTask reports each result and starts the next. A
 * separate workflow queue of steps is consumed through nextStep and peekStep. Many public fields
 * and methods are aliases: the setters keep duplicate fields equal, and the one-line methods at
 * the end only delegate.
 */
package com.calrovia.ble.protocol.session;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.DisconnectPeriod;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.FlowStep;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.device.response.ResponsePacket;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 设备会话的基类. 一个会话对一台设备: 一条 GATT 连接, 一个流程队列 (FlowStep, nextStep 逐步取出),
 * 和一个串行执行的 GATT 操作队列 (BleTask: 读、写、开关通知). GATT 事件在 handler 所在的主线程上交给
 * 子类连接时给的 ConnectCallback; 读完、开关通知完时报 onGattOperationDone.
 */
public abstract class BaseBleSession extends BleCommand {

    /**
     * Milliseconds (30 s) that connectGatt waits for a link before timeoutTask calls
     * onConnectTimeout. A STATE_CONNECTED event, closeGatt, stopTimers and a disconnect event all
     * cancel it.
     */
    protected static final long CONNECT_TIMEOUT = 30000L;
    /**
     * Milliseconds (10 s) one started GATT operation may take before taskTimeout fails it.
     * processNext arms it after each successful start, and finishTask removes it.
     */
    protected static final long TASK_TIMEOUT = 10000L;
    /**
     * The client configuration descriptor of a characteristic. execute writes the notify, indicate
     * or disable value into it when switching notification.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // the device address, under the names the sessions read it by
    public String address;
    public String deviceMac;
    public String deviceAddress;
    public String deviceId;
    public String macAddress;
    /**
     * deviceKey and logTag also hold the plain address. In this class only setAddress writes them.
     */
    public String deviceKey;
    public String logTag;

    /**
     * Set by the first init overload. It stays null for sessions built through the queue-taking
     * overload. getDeviceInfo returns this field.
     */
    public LsDeviceInfo deviceInfo;
    public LsDeviceInfo targetDevice;
    /**
     * Copied once from deviceInfo in init, so a later change on that object is not seen here. Null
     * when init gets no device info.
     */
    public String broadcastId;
    public Context context;
    public DeviceCallback callback;
    public SyncScope syncScope = SyncScope.ALL;
    /**
     * Starts at 0. This class only reads it, in canReconnect through getReconnectCount.
     */
    public int reconnectCount;

    /** the workflow: FlowStep values, taken one by one by nextStep */
    public Queue protocolQueue;
    /**
     * The FlowStep last taken by nextStep. It is null when the head held a bare DfuStep or when
     * the queue was empty.
     */
    public FlowStep currentTask;
    /**
     * The step of currentTask, or the bare DfuStep that was taken, or FREE. resetWorkingState sets
     * it back to FREE.
     */
    public DfuStep currentStep = DfuStep.FREE;
    /**
     * Written through setStatus, which copies the same value into status, workingStatus,
     * currentStatus and syncStatus.
     */
    public ConnectStatus connectStatus = ConnectStatus.FREE;
    /**
     * Written through setConnectionState, which mirrors it into connectState and connectionStatus
     * and reports each change to BluetoothManager2.
     */
    public ConnectionStatus connectionState = ConnectionStatus.UNKNOWN;
    // the same three under the names some sessions use; nextStep, setStatus and
    // setConnectionState keep them equal
    public FlowStep pendingCommand;
    public FlowStep lastCommand;
    /**
     * step and dfuStep follow currentStep on each nextStep call. resetWorkingState clears all
     * three together.
     */
    public DfuStep step = DfuStep.FREE;
    public DfuStep dfuStep = DfuStep.FREE;
    public ConnectStatus status = ConnectStatus.FREE;
    public ConnectStatus workingStatus = ConnectStatus.FREE;
    public ConnectStatus currentStatus = ConnectStatus.FREE;
    public ConnectStatus syncStatus = ConnectStatus.FREE;
    public ConnectionStatus connectState = ConnectionStatus.UNKNOWN;
    public ConnectionStatus connectionStatus = ConnectionStatus.UNKNOWN;
    // what a session clears when it starts a connection
    public Object pendingPacket, pendingData, pendingRequest, pendingResponse, lastResponse,
            cachedRequest, cachedResponse, poActionTask, target, pendingSteps, pendingRead, pendingWrite, pendingKey;
    /** the services found on the device; set once services are discovered */
    public ConnectEvent deviceProfile;
    /**
     * The same ConnectEvent object as deviceProfile; both are assigned together on each service
     * discovery.
     */
    public ConnectEvent gattInfo;
    /**
     * The live BluetoothGatt. It is null before the first connect, after closeGatt, and after a
     * handled disconnect. processNext starts nothing while it is null, and onGattEvent drops
     * events that carry any other gatt object.
     */
    public BluetoothGatt connection;

    /**
     * Bound to the main looper, so everything posted here (GATT events, timeouts, reconnects) runs
     * one at a time on the main thread. Only the task list is also touched under a lock.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Plain messages, as opposed to posted Runnables, go to the subclass's handleMessage.
            BaseBleSession.this.handleMessage(msg);
        }
    };
    /**
     * stopTimers removes it, so close, prepareReconnect and resetWorkingState all cancel a pending
     * reconnect.
     */
    public final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            reconnectDevice();
        }
    };
    /**
     * Posted by connectGatt with CONNECT_TIMEOUT. startSession, closeGatt, stopTimers and the
     * DISCONNECTED branch of onGattEvent each remove it.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onConnectTimeout();
        }
    };
    /**
     * One shared Runnable serves every operation. Only one operation runs at a time, so posting
     * and removing this single instance is enough.
     */
    private final Runnable taskTimeout = new Runnable() {
        @Override
        public void run() {
            onTaskTimeout();
        }
    };

    // handler and reconnectRunnable under the names some sessions use
    public final Handler workHandler = handler;
    /**
     * The same object as reconnectRunnable, so removeCallbacks with either name cancels the same
     * post.
     */
    public final Runnable reconnectTask = reconnectRunnable;
    /** the characteristics the session switches notification on for */
    public Queue enableTasks;

    /**
     * Set by connectGatt; every GATT outcome is reported to it. Methods copy it into a local
     * first, so a single event uses one listener throughout.
     */
    private ConnectCallback listener;
    /**
     * Waiting GATT operations in FIFO order. The list and runningTask are guarded by synchronizing
     * on the list itself.
     */
    private final LinkedList<BleTask> tasks = new LinkedList<BleTask>();
    /**
     * The operation that has started and not yet finished. While it is non-null, processNext
     * starts nothing, so at most one GATT operation is in flight. finishTask ignores any task
     * other than this one.
     */
    private BleTask runningTask;
    /**
     * Set to a task's kind when execute starts it. Set to READ_DONE, ENABLE_DONE or DISABLE_DONE
     * when the last queued task of that kind ends.
     */
    private GattOperation operation = GattOperation.UNKNOWN;
    /**
     * Set when closeGatt tears down an existing link. connectGatt and prepareReconnect clear it.
     */
    private boolean disconnectRequested;
    /**
     * Turns true on the first CONNECTED_SUCCESS and is never cleared here. canReconnect uses it to
     * pick its limit.
     */
    private boolean connectedOnce;
    /**
     * Set by release and cleared by connectGatt. isEnabled returns its inverse.
     */
    private boolean released;
    /**
     * Stamped in wall-clock millis on each connectGatt call. getLastCacheTime returns it, and
     * getDisconnectPeriod measures from it.
     */
    private long lastConnectTime;
    /**
     * Turns true after any successful read in the device information service. Nothing here resets
     * it, so needReadDeviceInfo stays false for all later links of this session.
     */
    private boolean deviceInfoRead;

    /**
     * Only the address aliases are set here; the other fields come from one of the init overloads.
     */
    protected BaseBleSession(String address) {
        setAddress(address);
    }

    /**
     * Writes the same address into all seven alias fields, so whichever name a subclass reads
     * gives the same value.
     */
    private void setAddress(String address) {
        this.address = address;
        this.deviceMac = address;
        this.deviceAddress = address;
        this.deviceId = address;
        this.macAddress = address;
        this.deviceKey = address;
        this.logTag = address;
    }

    protected void init(String address, LsDeviceInfo deviceInfo, Context context) {
        setAddress(address);
        this.deviceInfo = deviceInfo;
        this.targetDevice = deviceInfo;
        this.broadcastId = deviceInfo == null ? null : deviceInfo.getBroadcastID();
        this.context = context;
    }

    /** for upgrade sessions: the workflow comes with the session */
    protected void init(Context context, String address, Queue queue) {
        setAddress(address);
        this.context = context;
        // connectGatt replaces this queue with its own queue argument.
        this.protocolQueue = queue;
    }

    // ---- hooks of the subclasses

    /** connect request by address, with the workflow to run */
    public abstract void connect(String address, Queue queue, ConnectStatus status);

    /** connect request for a device the scan found */
    public abstract void connectDevice(BluetoothDevice device, Queue queue, boolean flag, ConnectStatus status);

    /** messages posted to handler */
    protected abstract void handleMessage(Message msg);

    /** runs reconnectRunnable's work */
    protected abstract void reconnectDevice();

    /** the connect attempt found no link within CONNECT_TIMEOUT */
    protected abstract void onConnectTimeout();

    public int getReconnectCount() {
        return reconnectCount;
    }

    /**
     * The device-level callback. It is separate from the ConnectCallback listener that receives
     * GATT events.
     */
    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    /** a command pushed to the connected device (PedometerCache) */
    public abstract void onConnectionEvent(ConnectionEvent event);

    /** a read, write or notify switch got no answer in time */
    protected void onReadTimeout(BleTask task) {
    }

    /**
     * onTaskTimeout calls this after the timed-out write has already been finished as failed and
     * the next task started. The default does nothing.
     */
    protected void onWriteTimeout(BleTask task) {
    }

    /**
     * Receives both enable and disable timeouts, because onTaskTimeout sends every task that is
     * neither a read nor a write here.
     */
    protected void onNotifyTimeout(BleTask task) {
    }

    // ---- BleCommand

    @Override
    public GattOperation getOperation() {
        return operation;
    }

    @Override
    public LsDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public boolean isEnabled() {
        // A session counts as enabled from construction until release, and again from the next
        // connectGatt.
        return !released;
    }

    public ConnectionStatus getConnectionState() {
        return connectionState;
    }

    /**
     * Every state change made by connectGatt and onGattEvent passes through here. That keeps the
     * three state fields equal and informs BluetoothManager2 of each change.
     */
    public void setConnectionState(ConnectionStatus state) {
        this.connectionState = state;
        this.connectState = state;
        this.connectionStatus = state;
        // This is the only place connectedOnce turns true, so canReconnect switches to maxCount
        // after the first full connection.
        if (state == ConnectionStatus.CONNECTED_SUCCESS) {
            connectedOnce = true;
        }
        BluetoothDevice device = BluetoothManager2.getInstance().getCachedDevice(address);
        BluetoothManager2.getInstance().onConnectionStateChanged(device, state);
    }

    public String getAddress() {
        return address;
    }

    /** the workflow the session was made with */
    public Queue getProtocolQueue() {
        return protocolQueue;
    }

    public DeviceCallback getCallback() {
        return callback;
    }

    // ---- workflow

    /** takes the next workflow step; FREE when the workflow is done */
    /** the step nextStep() would take next, left in the queue */
    public DfuStep peekStep() {
        // Uses the same mapping as nextStep without polling. A FlowStep gives its step, a bare
        // DfuStep gives itself, and anything else, or an empty or missing queue, gives FREE.
        Object next = protocolQueue == null ? null : protocolQueue.peek();
        if (next instanceof FlowStep) {
            return ((FlowStep) next).getStep();
        }
        return next instanceof DfuStep ? (DfuStep) next : DfuStep.FREE;
    }

    /**
     * Polls the head and updates currentTask, currentStep and their aliases. For a queue holding a
     * FlowStep and then a bare DfuStep, the first call returns the FlowStep's step with
     * currentTask set. The second returns the bare step with currentTask null, and the third
     * returns FREE.
     */
    public DfuStep nextStep() {
        Object next = protocolQueue == null ? null : protocolQueue.poll();
        if (next instanceof FlowStep) {
            currentTask = (FlowStep) next;
            currentStep = currentTask.getStep();
        } else {
            currentTask = null;
            // A polled object that is neither kind is consumed and read as FREE, just like an
            // empty queue.
            currentStep = next instanceof DfuStep ? (DfuStep) next : DfuStep.FREE;
        }
        // Keeps the alias fields equal to currentTask and currentStep.
        pendingCommand = currentTask;
        lastCommand = currentTask;
        step = currentStep;
        dfuStep = currentStep;
        return currentStep;
    }

    public String describeStep() {
        // Joins the working status, the current step and the connection state by their string
        // forms.
        return "status=" + connectStatus + "; step=" + currentStep + "; connection=" + connectionState;
    }

    /** whether the device has device-information characteristics that were not read yet */
    public boolean needReadDeviceInfo() {
        // True only after services were discovered, when the device exposes the device information
        // service and no read in that service has succeeded yet. Before discovery it is always
        // false.
        return deviceProfile != null && deviceProfile.getGatt() != null
                && deviceProfile.getGatt().getService(BleUuids.DEVICE_INFO_SERVICE) != null
                && !deviceInfoRead;
    }

    // ---- connection

    /** opens the GATT link; the first workflow step (CONNECT_DEVICE) is taken here */
    public void connectGatt(String address, Queue queue, ConnectCallback listener, ConnectStatus status) {
        // Status, workflow and listener are set before anything can fail, so the failure path
        // below still leaves them in place.
        setStatus(status);
        this.protocolQueue = queue;
        this.listener = listener;
        this.disconnectRequested = false;
        // Clearing both flags lets a released session connect again.
        this.released = false;
        this.lastConnectTime = System.currentTimeMillis();
        // Drops operations left from an earlier link so that none of them runs on the new one.
        clearTasks();
        // The connect step is consumed only when it is at the head; a workflow that starts with
        // another step keeps that step.
        if (peekStep() == DfuStep.CONNECT_DEVICE) {
            nextStep();
        }
        BluetoothDevice device = BluetoothManager2.getInstance().getRemoteDevice(address);
        // Without a device or a context no connect is attempted. The state goes to
        // CONNECTED_FAILED, the listener hears it directly, and no timeout is armed.
        if (device == null || context == null) {
            DeviceLogger.log(this, "failed to connect device,no device or context=" + address, 3);
            setConnectionState(ConnectionStatus.CONNECTED_FAILED);
            if (listener != null) {
                listener.onConnectionStateChanged(address, ConnectionStatus.CONNECTED_FAILED);
            }
            return;
        }
        if (listener != null) {
            listener.onConnectStart(address);
        }
        setConnectionState(ConnectionStatus.CONNECTING);
        // Any previous link is closed before the new one opens. closeGatt also cancels the old
        // connect timeout.
        closeGatt();
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, CONNECT_TIMEOUT);
        // closeGatt above sets this flag when an old link existed. It is reset so that a loss of
        // the new link is not read as requested.
        disconnectRequested = false;
        // Uses autoConnect false and LE transport. onGattEvent accepts only events whose gatt is
        // this stored object.
        connection = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /** the session's working status under each name a subclass declares it by */
    public void setStatus(ConnectStatus status) {
        this.connectStatus = status;
        this.status = status;
        this.workingStatus = status;
        this.currentStatus = status;
        this.syncStatus = status;
    }

    /** the GATT link stands: no connect timeout any more, services come next */
    public void startSession() {
        handler.removeCallbacks(timeoutTask);
        // The state is CONNECTED_GATT, not CONNECTED_SUCCESS, so connectedOnce is not set here.
        setConnectionState(ConnectionStatus.CONNECTED_GATT);
    }

    /** disconnects and closes the GATT link */
    public void closeGatt() {
        // Also cancels the connect timeout, so closing during a connect attempt never reaches
        // onConnectTimeout.
        handler.removeCallbacks(timeoutTask);
        if (connection != null) {
            disconnectRequested = true;
            BluetoothGatt gatt = connection;
            // The field is cleared before disconnecting. The DISCONNECTED event from this gatt
            // then fails the identity check in onGattEvent, so the listener gets no DISCONNECTED
            // call for a close made here.
            connection = null;
            gatt.disconnect();
            gatt.close();
        }
    }

    /** ends the link: timers, queued operations and the GATT connection */
    public void close(CloseReason reason) {
        DeviceLogger.log(this, "close session[" + address + "] reason=" + reason, 2);
        // Timers go first, then the queue, then the link, so no timeout or queued operation fires
        // against the closed link.
        stopTimers();
        clearTasks();
        closeGatt();
        // A REQUEST close skips onDisconnectRequested; every other reason triggers it. For
        // example, release passes CLOSE and so notifies the listener.
        if (listener != null && reason != CloseReason.REQUEST) {
            listener.onDisconnectRequested(address);
        }
    }

    /** the session is done: closes the link and drops pending work */
    public void release() {
        close(CloseReason.CLOSE);
        // released is set only after close has run, so isEnabled still reports true during close's
        // listener call.
        released = true;
    }

    /**
     * Removes the three delayed Runnables. Messages meant for handleMessage are left alone.
     */
    public void stopTimers() {
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(reconnectRunnable);
        handler.removeCallbacks(taskTimeout);
    }

    public void clearTasks() {
        // Clearing runningTask under the same lock means that an operation answering later is
        // ignored by finishTask, because it is no longer the running task.
        synchronized (tasks) {
            tasks.clear();
            runningTask = null;
        }
        // With no running task, there is nothing left for the operation timeout to end.
        handler.removeCallbacks(taskTimeout);
    }

    /** a disconnect that this side asked for (no reconnect wanted) */
    public boolean isDisconnectRequested() {
        return disconnectRequested;
    }

    /** another reconnect is allowed: maxCount tries after the link once stood, fewer if it never did */
    public boolean canReconnect(int maxCount, int neverConnectedCount) {
        // For example, canReconnect(3, 1) before any CONNECTED_SUCCESS has a limit of 1, so only
        // reconnectCount 0 passes; afterwards counts 0 to 2 pass. The result is false whenever
        // BluetoothManager2.isEnabled() is false.
        int limit = connectedOnce ? maxCount : neverConnectedCount;
        return BluetoothManager2.getInstance().isEnabled() && getReconnectCount() < limit;
    }

    /** clears the link and queued work before a reconnect */
    public void prepareReconnect() {
        // The same teardown as close, but without the log line or the listener call.
        stopTimers();
        clearTasks();
        closeGatt();
        // closeGatt set this flag. It is cleared so that a loss of the coming link is not read as
        // requested.
        disconnectRequested = false;
    }

    /** back to a free session: no workflow, no queued work */
    public void resetWorkingState() {
        // Drops the workflow, the queue and the working status. The GATT link, the listener and
        // the connection state stay as they are.
        stopTimers();
        clearTasks();
        protocolQueue = null;
        currentTask = null;
        pendingCommand = null;
        lastCommand = null;
        currentStep = DfuStep.FREE;
        step = DfuStep.FREE;
        dfuStep = DfuStep.FREE;
        setStatus(ConnectStatus.FREE);
    }

    public long getLastCacheTime() {
        // The time of the last connectGatt call, in epoch millis.
        return lastConnectTime;
    }

    /** how long the last link stood before it was lost */
    public DisconnectPeriod getDisconnectPeriod() {
        // Measured from the last connectGatt call, not from the moment the link actually came up.
        return AddressUtils.getPeriod(lastConnectTime, System.currentTimeMillis());
    }

    public String getOperatingPath() {
        // Built from the string form of currentStep.
        return "operating/" + currentStep + "/command";
    }

    /** the operating path of a control command step, null for other steps */
    protected String getCommandPath() {
        // The default is null. onTaskTimeout logs this value with each timed-out operation.
        return null;
    }

    /** whether a notification answers the command in flight */
    protected boolean checkResponse(UUID characteristic, int state, byte[] value) {
        // The default accepts every notification.
        return true;
    }

    // ---- GATT operations

    /** queues a write and starts the queue */
    protected void writeData(byte[] data, UUID serviceUuid, UUID characteristicUuid, int writeType,
            CommandType2 command, PacketResponseType responseType) {
        // A null payload is logged and dropped: nothing is queued and no callback follows.
        if (data == null) {
            DeviceLogger.log(this, "failed to write data,is null; step=" + currentStep, 3);
            return;
        }
        // The packet carries the target service and characteristic, the write mode, the command
        // and the expected response type, with the payload stored as hex text. execute later sends
        // packet.getResponseBytes().
        ResponsePacket packet = new ResponsePacket();
        packet.setServiceUuid(serviceUuid);
        packet.setWriteCharacteristic(characteristicUuid);
        packet.setWriteMode(writeType);
        packet.setCmdCode(command);
        packet.setResponseType(responseType);
        packet.setResponseData(ByteUtils.toHexString(data));
        // addTask also tries to start the queue, so the write goes out at once when no other
        // operation runs and a link object exists.
        addTask(new BleTask(GattOperation.WRITE_CHARACTERISTIC, serviceUuid, characteristicUuid, packet));
    }

    /** the write path subclasses may override */
    protected void queueWrite(byte[] data, UUID serviceUuid, UUID characteristicUuid, int writeType,
            CommandType2 command, PacketResponseType responseType) {
        // Every byte-array and hex write alias in this class routes through here, so an override
        // changes all of them.
        writeData(data, serviceUuid, characteristicUuid, writeType, command, responseType);
    }

    public void writeHex(String hex, UUID serviceUuid, UUID characteristicUuid, int writeType,
            CommandType2 command, PacketResponseType responseType) {
        // A null string becomes a null payload, which writeData logs and drops.
        queueWrite(hex == null ? null : ByteUtils.hexToBytes(hex.toCharArray()), serviceUuid,
                characteristicUuid, writeType, command, responseType);
    }

    /**
     * reads the characteristics whose 16-bit numbers ("2A19") are given, or the device information
     * characteristics when the list is null; false when the device has none of them
     */
    public boolean readCharacteristics(List ids) {
        if (ids == null) {
            // A null list means the device information characteristics listed in
            // DeviceCommandPolicy.
            ids = DeviceCommandPolicy.DEVICE_INFO_IDS;
        }
        // Only discovered characteristics can match, each at most once. Before discovery the list
        // is empty.
        List<BluetoothGattCharacteristic> found = findCharacteristics(ids, null);
        for (BluetoothGattCharacteristic c : found) {
            // One read task per match. They run one by one, and READ_DONE is reported when the
            // last queued read ends.
            addTask(new BleTask(GattOperation.READ_CHARACTERISTIC, c.getService().getUuid(), c.getUuid(), null));
        }
        // True means reads were queued, not that any of them succeeded.
        return !found.isEmpty();
    }

    /**
     * Matches the UUID against both the characteristic and its service, so a service UUID queues a
     * read of every discovered characteristic in that service.
     */
    public boolean readCharacteristic(UUID uuid) {
        List<BluetoothGattCharacteristic> found = findCharacteristics(null, null);
        boolean any = false;
        for (BluetoothGattCharacteristic c : found) {
            if (c.getUuid().equals(uuid) || c.getService().getUuid().equals(uuid)) {
                addTask(new BleTask(GattOperation.READ_CHARACTERISTIC, c.getService().getUuid(), c.getUuid(), null));
                any = true;
            }
        }
        return any;
    }

    /**
     * switches on notification (or indication) of the notifying characteristics among chars
     * (all of the device's when null), filtered by 16-bit numbers when ids is given
     */
    public boolean enableCharacteristics(List ids, Collection chars) {
        return switchNotify(ids, chars, GattOperation.ENABLE_CHARACTERISTIC);
    }

    public boolean disableCharacteristics(List ids, Collection chars) {
        return switchNotify(ids, chars, GattOperation.DISABLE_CHARACTERISTIC);
    }

    /**
     * Characteristics without the notify or indicate property are skipped silently. The result is
     * true if any task was queued.
     */
    private boolean switchNotify(List ids, Collection chars, GattOperation op) {
        boolean any = false;
        for (BluetoothGattCharacteristic c : findCharacteristics(ids, chars)) {
            int props = c.getProperties();
            if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                addTask(new BleTask(op, c.getService().getUuid(), c.getUuid(), null));
                any = true;
            }
        }
        return any;
    }

    /**
     * Items of chars may be characteristics or identifiers, which findCharacteristic resolves. The
     * optional ids filter then keeps characteristics whose UUID matches an entry. The same
     * characteristic is added only once.
     */
    private List<BluetoothGattCharacteristic> findCharacteristics(List ids, Collection chars) {
        List<BluetoothGattCharacteristic> result = new ArrayList<BluetoothGattCharacteristic>();
        Collection all = chars;
        if (all == null) {
            // Without chars, the whole discovered list is used. Before discovery that list is
            // empty, so nothing is found.
            all = deviceProfile == null ? new ArrayList() : deviceProfile.getCharacteristics();
        }
        for (Object item : all) {
            BluetoothGattCharacteristic c = item instanceof BluetoothGattCharacteristic
                    ? (BluetoothGattCharacteristic) item : findCharacteristic(item);
            if (c != null && (ids == null || matches(ids, c.getUuid())) && !result.contains(c)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Returns the first discovered characteristic whose UUID equals id or matches its text form.
     * Returns null before discovery or for a null id.
     */
    private BluetoothGattCharacteristic findCharacteristic(Object id) {
        if (deviceProfile == null || id == null) {
            return null;
        }
        for (BluetoothGattCharacteristic c : deviceProfile.getCharacteristics()) {
            if (c.getUuid().equals(id) || matches(java.util.Collections.singletonList(id), c.getUuid())) {
                return c;
            }
        }
        return null;
    }

    /**
     * An id matches when it equals the UUID object, or when its toString equals
     * AddressUtils.formatUuid of the UUID, ignoring case. Null entries are skipped.
     */
    private static boolean matches(List ids, UUID uuid) {
        String text = AddressUtils.formatUuid(uuid);
        for (Object id : ids) {
            if (id != null && (uuid.equals(id) || id.toString().equalsIgnoreCase(text))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new queue of the waiting writes in queue order, collected under the lock. The running
     * write is not in it, and changing the result leaves the session's queue untouched.
     */
    public Queue<BleTask> getWriteTasks() {
        Queue<BleTask> writes = new LinkedList<BleTask>();
        synchronized (tasks) {
            for (BleTask task : tasks) {
                if (task.getOperation() == GattOperation.WRITE_CHARACTERISTIC) {
                    writes.add(task);
                }
            }
        }
        return writes;
    }

    /** the next queued operation; taken off the queue when remove is true */
    public BleTask peekTask(boolean remove) {
        // With remove true, the operation is taken out without running and without any callback.
        synchronized (tasks) {
            return remove ? tasks.poll() : tasks.peek();
        }
    }

    private void addTask(BleTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
        // Called after the lock is released; processNext takes the lock again itself.
        processNext();
    }

    /** starts the next queued GATT operation unless one is running */
    public void processNext() {
        BleTask task;
        synchronized (tasks) {
            // There are three reasons to stop: an operation is already running, nothing is
            // waiting, or there is no link. Tasks waiting here start only on a later processNext
            // call, for example from finishTask.
            if (runningTask != null || tasks.isEmpty() || connection == null) {
                return;
            }
            // The task is taken off the queue and marked running inside one lock, so two callers
            // cannot start two tasks.
            task = tasks.poll();
            runningTask = task;
        }
        // A task that cannot start (the characteristic is not found or the platform call refuses
        // it) is finished at once as failed, which moves on to the next task.
        if (!execute(task)) {
            DeviceLogger.log(this, "failed to run gatt task " + task, 3);
            finishTask(task, null, false);
        } else {
            // The timeout is armed only for an operation that actually started.
            handler.postDelayed(taskTimeout, TASK_TIMEOUT);
        }
    }

    /**
     * Looks up the characteristic on the live gatt, first the service and then the characteristic.
     * Before discovery, or when either is absent, it returns false and leaves operation unchanged.
     */
    private boolean execute(BleTask task) {
        BluetoothGatt gatt = connection;
        BluetoothGattService service = gatt.getService(task.getServiceUuid());
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(task.getCharacteristicUuid());
        if (c == null) {
            return false;
        }
        operation = task.getOperation();
        switch (task.getOperation()) {
            case READ_CHARACTERISTIC:
                return gatt.readCharacteristic(c);
            case WRITE_CHARACTERISTIC:
                ResponsePacket packet = task.getPacket();
                // Only WRITE_TYPE_NO_RESPONSE is passed through. Every other mode is sent as a
                // default write with response.
                int type = packet.getWriteMode() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                // This overload returns an int status, and only the GATT_SUCCESS value counts as
                // started.
                return gatt.writeCharacteristic(c, packet.getResponseBytes(), type) == BluetoothGatt.GATT_SUCCESS;
            // Enable and disable switches set the local notification flag first, then write the
            // descriptor.
            default:
                boolean enable = task.getOperation() == GattOperation.ENABLE_CHARACTERISTIC;
                if (!gatt.setCharacteristicNotification(c, enable)) {
                    return false;
                }
                BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                // Without the descriptor a success event is posted instead. Its gatt is null,
                // which passes the link check, so the task still finishes through onGattEvent.
                if (d == null) {
                    // nothing to write: the switch is done
                    handler.post(new GattEvent(GattEvent.DESCRIPTOR, c, null, BluetoothGatt.GATT_SUCCESS));
                    return true;
                }
                // Disable writes the disable value. Enable prefers indication whenever the
                // characteristic can indicate; for example, a characteristic with both NOTIFY and
                // INDICATE gets ENABLE_INDICATION_VALUE.
                byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                        ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                return gatt.writeDescriptor(d, value) == BluetoothGatt.GATT_SUCCESS;
        }
    }

    /**
     * Ends the running operation only once. A task that is no longer running, because it already
     * timed out or the queue was cleared, returns with no callbacks and starts nothing.
     */
    private void finishTask(BleTask task, byte[] value, boolean success) {
        synchronized (tasks) {
            if (runningTask != task) {
                return;
            }
            runningTask = null;
        }
        handler.removeCallbacks(taskTimeout);
        ConnectCallback l = listener;
        GattOperation op = task.getOperation();
        if (l != null) {
            // Only successful reads and writes reach the listener's read and write callbacks. A
            // failure shows up only in onGattOperationDone, and only for reads and switches.
            if (op == GattOperation.READ_CHARACTERISTIC && success) {
                // Any successful read in the device information service marks device info as read.
                deviceInfoRead |= BleUuids.DEVICE_INFO_SERVICE.equals(task.getServiceUuid());
                l.onCharacteristicRead(task.getServiceUuid(), task.getCharacteristicUuid(), value);
            } else if (op == GattOperation.WRITE_CHARACTERISTIC && success) {
                // The written bytes come from the packet, because write events carry no value.
                l.onCharacteristicWrite(task.getServiceUuid(), task.getCharacteristicUuid(),
                        task.getPacket().getResponseBytes(), task.getPacket().getResponseType());
            }
            // Writes never produce a done event. Reads and switches produce one when no task of
            // the same kind is left waiting. For example, with three reads queued, the first two
            // finish quietly and the third reports READ_DONE with its own success flag and UUIDs.
            if (op != GattOperation.WRITE_CHARACTERISTIC && !hasTask(op)) {
                GattOperation done = op == GattOperation.READ_CHARACTERISTIC ? GattOperation.READ_DONE
                        : op == GattOperation.ENABLE_CHARACTERISTIC ? GattOperation.ENABLE_DONE : GattOperation.DISABLE_DONE;
                operation = done;
                l.onGattOperationDone(done, success, task.getServiceUuid(), task.getCharacteristicUuid());
            }
        }
        // Moves on to the next task whether or not a listener is set.
        processNext();
    }

    /**
     * Scans only the waiting queue; the task being finished has already left it.
     */
    private boolean hasTask(GattOperation op) {
        synchronized (tasks) {
            for (BleTask task : tasks) {
                if (task.getOperation() == op) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onTaskTimeout() {
        BleTask task;
        synchronized (tasks) {
            task = runningTask;
        }
        // The task may already have finished or been cleared, in which case nothing happens.
        if (task == null) {
            return;
        }
        DeviceLogger.log(this, "gatt task timeout " + task + "; command=" + getCommandPath(), 3);
        // The task is finished as failed first, so the next task starts and any done event goes
        // out before the subclass hook sees the timeout.
        finishTask(task, null, false);
        if (task.getOperation() == GattOperation.READ_CHARACTERISTIC) {
            onReadTimeout(task);
        } else if (task.getOperation() == GattOperation.WRITE_CHARACTERISTIC) {
            onWriteTimeout(task);
        } else {
            onNotifyTimeout(task);
        }
    }

    // ---- GATT callbacks, handed to the main thread

    private final class GattEvent implements Runnable {
        /**
         * The kinds of platform callback that onGattEvent switches on.
         */
        static final int STATE = 0, SERVICES = 1, READ = 2, WRITE = 3, DESCRIPTOR = 4, CHANGED = 5;
        final int kind;
        final BluetoothGattCharacteristic characteristic;
        final byte[] value;
        /**
         * For STATE events this holds the new connection state, not the GATT status. CHANGED
         * events carry 0.
         */
        final int status;
        /**
         * Null only for the success event that execute posts for a switch without a descriptor.
         */
        final BluetoothGatt gatt;

        GattEvent(int kind, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            this(kind, null, characteristic, value, status);
        }

        GattEvent(int kind, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            this.kind = kind;
            this.gatt = gatt;
            this.characteristic = characteristic;
            this.value = value;
            this.status = status;
        }

        @Override
        public void run() {
            // Runs on the handler's main thread.
            onGattEvent(this);
        }
    }

    /**
     * Each callback only posts a GattEvent, so all handling happens on the main thread, in posting
     * order.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status argument is dropped and only newState is kept, so a failed connect
            // reaches onGattEvent as a plain disconnect.
            handler.post(new GattEvent(GattEvent.STATE, gatt, null, null, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The status is carried, but onGattEvent builds the profile whatever its value.
            handler.post(new GattEvent(GattEvent.SERVICES, gatt, null, null, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            handler.post(new GattEvent(GattEvent.READ, gatt, c, value, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The older callback form; the value is taken from the characteristic when the event
            // is posted.
            handler.post(new GattEvent(GattEvent.READ, gatt, c, c.getValue(), status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            handler.post(new GattEvent(GattEvent.WRITE, gatt, c, null, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            // A descriptor result is keyed to the characteristic that owns the descriptor, which
            // is what switch tasks match on.
            handler.post(new GattEvent(GattEvent.DESCRIPTOR, gatt, d.getCharacteristic(), null, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            // Notifications carry status 0, which onGattEvent does not read.
            handler.post(new GattEvent(GattEvent.CHANGED, gatt, c, value, 0));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            handler.post(new GattEvent(GattEvent.CHANGED, gatt, c, c.getValue(), 0));
        }
    };

    private void onGattEvent(GattEvent event) {
        // Events from a gatt other than connection are dropped. That covers every event after
        // closeGatt, which nulls connection. Events with no gatt always pass.
        if (event.gatt != null && event.gatt != connection) {
            return; // an event of a link already closed
        }
        ConnectCallback l = listener;
        BleTask task;
        synchronized (tasks) {
            task = runningTask;
        }
        switch (event.kind) {
            case GattEvent.STATE:
                // On connect, the connect timeout is cancelled, the listener is told, and then
                // discovery starts on the same link.
                if (event.status == BluetoothProfile.STATE_CONNECTED) {
                    startSession();
                    if (l != null) {
                        l.onDeviceReady(address);
                    }
                    connection.discoverServices();
                } else if (event.status == BluetoothProfile.STATE_DISCONNECTED) {
                    // Queued operations are dropped first, so no task keeps waiting for an answer
                    // that cannot come.
                    handler.removeCallbacks(timeoutTask);
                    BluetoothGatt lost = connection;
                    clearTasks();
                    setConnectionState(ConnectionStatus.DISCONNECTED);
                    // the listener still sees the link (PairCallback ends a pairing on it)
                    if (l != null) {
                        l.onConnectionStateChanged(address, ConnectionStatus.DISCONNECTED);
                    }
                    // Closed here only if connection is still the lost link after the listener
                    // returns. If the listener started a new connect, connectGatt has already
                    // closed the old link through closeGatt.
                    if (connection == lost && lost != null) {
                        lost.close();
                        connection = null;
                    }
                }
                break;
            case GattEvent.SERVICES:
                // Rebuilt from this link's services on every discovery, replacing any profile from
                // an earlier link.
                deviceProfile = new ConnectEvent(connection, connection.getServices());
                gattInfo = deviceProfile;
                if (l != null) {
                    l.onServicesDiscovered(deviceProfile);
                }
                break;
            case GattEvent.READ:
            case GattEvent.WRITE:
            case GattEvent.DESCRIPTOR:
                // Completion events are matched to the running task by characteristic UUID only.
                // An event for another characteristic is ignored, and the running task then waits
                // for its own event or its timeout.
                if (task != null && task.getCharacteristicUuid().equals(event.characteristic.getUuid())) {
                    // Success means GATT_SUCCESS; the value matters only for reads.
                    finishTask(task, event.value, event.status == BluetoothGatt.GATT_SUCCESS);
                }
                break;
            default:
                // Notifications and indications go straight to the listener, whatever task is
                // running.
                if (l != null) {
                    l.onCharacteristicChanged(event.characteristic.getService().getUuid(),
                            event.characteristic.getUuid(), event.value);
                }
                break;
        }
    }

    // ---- the members above under the names the sessions call them by

    public void startProtocol() { startSession(); }
    /**
     * initialize is the first init overload under another name; the queue-taking overload has no
     * alias.
     */
    protected void initialize(String address, LsDeviceInfo deviceInfo, Context context) { init(address, deviceInfo, context); }
    /**
     * These three consume a step exactly like nextStep; none of them only peeks.
     */
    public DfuStep getNextStep() { return nextStep(); }
    public DfuStep getNextWorkingStep() { return nextStep(); }
    public DfuStep nextState() { return nextStep(); }
    /**
     * Each of these only tries to start the next waiting GATT operation and leaves the workflow
     * queue alone.
     */
    public void runNextTask() { processNext(); }
    public void processQueue() { processNext(); }
    public void executeNextTask() { processNext(); }
    public void advance() { processNext(); }
    public void advanceStep() { processNext(); }
    public void advanceWorkflow() { processNext(); }
    public void afterDataReceived() { processNext(); }
    public void flushWrites() { processNext(); }
    public void waitForResponse() { processNext(); }
    public void handleNotify() { processNext(); }
    /**
     * These return the next waiting operation; the one already running is never returned.
     */
    public BleTask getGattCharacteristic(boolean remove) { return peekTask(remove); }
    public BleTask findPendingResponse(boolean remove) { return peekTask(remove); }
    public void addWriteCommand(String hex, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { writeHex(hex, service, characteristic, writeType, command, responseType); }
    /**
     * These enable notification among all discovered characteristics, filtered by ids.
     */
    public boolean enableCharacteristicIndications(List ids, PacketResponseType responseType) { return enableCharacteristics(ids, null); }
    public boolean setIndicateCharacteristics(List ids, PacketResponseType responseType) { return enableCharacteristics(ids, null); }
    public boolean setIndicateCharacteristics(List ids, Collection chars) { return enableCharacteristics(ids, chars); }
    public boolean setIndicateForCharacteristics(List ids, PacketResponseType responseType) { return enableCharacteristics(ids, null); }
    /**
     * With a listener, each of these opens the link through connectGatt.
     */
    public void connectDevice(String address, Queue queue, ConnectCallback listener, ConnectStatus status) { connectGatt(address, queue, listener, status); }
    public void startConnect(String address, Queue queue, ConnectCallback listener, ConnectStatus status) { connectGatt(address, queue, listener, status); }
    public void connect(String address, Queue queue, ConnectCallback listener, ConnectStatus status) { connectGatt(address, queue, listener, status); }
    public void connectWithCallback(String address, Queue queue, ConnectCallback listener, ConnectStatus status) { connectGatt(address, queue, listener, status); }
    /**
     * Byte writes go through queueWrite, so a subclass override of it applies here too.
     */
    public void sendPacket(byte[] data, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { queueWrite(data, service, characteristic, writeType, command, responseType); }
    public void addWriteTask(byte[] data, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { queueWrite(data, service, characteristic, writeType, command, responseType); }
    public void addWriteData(byte[] data, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { queueWrite(data, service, characteristic, writeType, command, responseType); }
    public void sendPacketWithOptions(byte[] data, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { queueWrite(data, service, characteristic, writeType, command, responseType); }
    public void writeCharacteristic(byte[] data, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { queueWrite(data, service, characteristic, writeType, command, responseType); }
    public void writeHexCommand(String hex, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { writeHex(hex, service, characteristic, writeType, command, responseType); }
    public void addHexWriteTask(String hex, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { writeHex(hex, service, characteristic, writeType, command, responseType); }
    public void writeCommand(String hex, UUID service, UUID characteristic, int writeType, CommandType2 command, PacketResponseType responseType) { writeHex(hex, service, characteristic, writeType, command, responseType); }
    public boolean requestCharacteristics(List ids) { return readCharacteristics(ids); }
    public boolean readFeatureInfo(List ids) { return readCharacteristics(ids); }
    public boolean readDeviceInfo(List ids) { return readCharacteristics(ids); }
    public boolean finishDeviceInfo(List ids) { return readCharacteristics(ids); }
    public boolean requestCommand(List ids) { return readCharacteristics(ids); }
    public boolean sendPolicy(List ids) { return readCharacteristics(ids); }
    public boolean requestCharacteristic(UUID uuid) { return readCharacteristic(uuid); }
    /**
     * Despite its name, this enables notification and writes no data.
     */
    public boolean writeCharacteristic(List ids, Collection chars) { return enableCharacteristics(ids, chars); }
    public boolean subscribeCharacteristics(List ids, Collection chars) { return enableCharacteristics(ids, chars); }
    /**
     * This one switches notification off.
     */
    public boolean configureCharacteristics(List ids, Collection chars) { return disableCharacteristics(ids, chars); }
    /**
     * Each returns needReadDeviceInfo as is: true while device info is still unread.
     */
    public boolean needsDeviceInfo() { return needReadDeviceInfo(); }
    public boolean shouldReadFromDevice() { return needReadDeviceInfo(); }
    public boolean isDeviceInfoLoaded() { return needReadDeviceInfo(); }
    /**
     * Each calls close with the given reason, so only REQUEST skips onDisconnectRequested.
     */
    public void closeWith(CloseReason reason) { close(reason); }
    public void notifyClose(CloseReason reason) { close(reason); }
    public void notifyClosed(CloseReason reason) { close(reason); }
    public void handleClose(CloseReason reason) { close(reason); }
    public void disconnectDevice(CloseReason reason) { close(reason); }
    /**
     * These close the link only. The connect timeout is stopped, but the queue is kept;
     * processNext then starts nothing because connection is null.
     */
    public void disconnectGatt() { closeGatt(); }
    public void releaseGatt() { closeGatt(); }
    public void disconnect() { closeGatt(); }
    public void closeConnection() { closeGatt(); }
    public void stopConnecting() { closeGatt(); }
    public void disconnectDevice() { closeGatt(); }
    /**
     * These empty the operation queue, forget the running task and stop the operation timeout. The
     * other timers keep running.
     */
    public void clearTaskQueue() { clearTasks(); }
    public void clearPending() { clearTasks(); }
    public void resetBuffers() { clearTasks(); }
    public void clearWriteTasks() { clearTasks(); }
    public void cancelPendingTasks() { clearTasks(); }
    public void stopTasks() { clearTasks(); }
    /**
     * These stop all three delayed Runnables and leave the queue and the link alone.
     */
    public void cancelTimeout() { stopTimers(); }
    public void cancelTimeoutTask() { stopTimers(); }
    public void clearTimeouts() { stopTimers(); }
    public void stopOperation() { stopTimers(); }
    /**
     * A full release: close with CLOSE, then mark the session as not enabled.
     */
    public void releaseResources() { release(); }
    public void releaseSession() { release(); }
    public void clearSession() { release(); }
    public void clearCallbacks() { release(); }
    /**
     * These reset the workflow, the status and the queue but keep the link.
     */
    public void restoreSyncState() { resetWorkingState(); }
    public void clearWorkingState() { resetWorkingState(); }
    public void resetWorkState() { resetWorkingState(); }
    public void resetSyncState() { resetWorkingState(); }
    public void resetSession() { resetWorkingState(); }
    /**
     * All four return isDisconnectRequested unchanged: true after closeGatt has closed a link,
     * until the next connectGatt or prepareReconnect.
     */
    public boolean shouldReconnect() { return isDisconnectRequested(); }
    public boolean shouldReconnectNow() { return isDisconnectRequested(); }
    public boolean shouldStopReconnect() { return isDisconnectRequested(); }
    public boolean hasPendingRequest() { return isDisconnectRequested(); }
    public boolean canRetry(int maxCount, int neverConnectedCount) { return canReconnect(maxCount, neverConnectedCount); }
    public boolean shouldReconnect(int maxCount, int neverConnectedCount) { return canReconnect(maxCount, neverConnectedCount); }
    /**
     * Both tear down timers, queue and link and clear disconnectRequested, without calling the
     * listener.
     */
    public void initReconnect() { prepareReconnect(); }
    public void resetConnection() { prepareReconnect(); }
    /**
     * All of these return describeStep's status, step and connection text.
     */
    public String getStepName() { return describeStep(); }
    public String describeState() { return describeStep(); }
    public String getStatusDescription() { return describeStep(); }
    public String getStatusInfo() { return describeStep(); }
    public String getStatusText() { return describeStep(); }
    public String getRecordInfo() { return describeStep(); }
    public String getWorkingStatus() { return describeStep(); }
    public String describeWorkingFlow() { return describeStep(); }
    /**
     * Each goes through setConnectionState, so the alias fields stay equal and BluetoothManager2
     * hears of the change.
     */
    public void updateConnectionStatus(ConnectionStatus state) { setConnectionState(state); }
    public void updateConnectionState(ConnectionStatus state) { setConnectionState(state); }
    public void setConnectState(ConnectionStatus state) { setConnectionState(state); }
    public void updateConnectState(ConnectionStatus state) { setConnectionState(state); }
    public void updateStatus(ConnectionStatus state) { setConnectionState(state); }
    /**
     * All of these return the DeviceCallback set by setCallback, not the ConnectCallback listener.
     */
    public DeviceCallback getDeviceCallback() { return getCallback(); }
    public DeviceCallback getListener() { return getCallback(); }
    public DeviceCallback getSessionListener() { return getCallback(); }
    public DeviceCallback getPushCallback() { return getCallback(); }
    public DeviceCallback getUpgradeListener() { return getCallback(); }
    public DeviceCallback getHeartRateCallback() { return getCallback(); }
    public DeviceCallback getPushDispatcher() { return getCallback(); }
    public DeviceCallback getPushListener() { return getCallback(); }
    public DeviceCallback getMessenger() { return getCallback(); }
    public DeviceCallback getCommandSender() { return getCallback(); }
    public BleTask getNextCommand(boolean remove) { return peekTask(remove); }
    public BleTask peekPendingWrite(boolean remove) { return peekTask(remove); }
    public BleTask getPendingTask(boolean remove) { return peekTask(remove); }
    /**
     * These return address, which setAddress keeps equal to deviceId, deviceKey and logTag.
     */
    public String getDeviceAddress() { return getAddress(); }
    public String getDeviceId() { return getAddress(); }
    public String getDeviceKey() { return getAddress(); }
    public String getLogTag() { return getAddress(); }
}
