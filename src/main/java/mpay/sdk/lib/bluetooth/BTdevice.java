package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.interfaces.ConnectStateListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.interfaces.NextListener;
import mpay.sdk.lib.interfaces.ScanStateListener;
import mpay.sdk.lib.model.DevItem;
import mpay.sdk.lib.util.Commands;
import mpay.sdk.lib.util.Util;

/**
 * The reader's Bluetooth link for BTLib: scans, connects and sends frames over BLE (BLEdevice) or
 * classic (CBdevice), whichever the mode picks, and reports to the BluetoothListener. Only one
 * transport device exists at a time, because the receive handler belongs to the last one built.
 */
public class BTdevice implements NextListener, ConnectStateListener, ScanStateListener {
    private static final int CB = 1, BLE = 2;

    BluetoothDevice remoteDevice;
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothListener mListener;
    /** The transport of the current connection: 1 classic, 2 BLE. */
    int connectFlag;
    boolean scanning;
    /** The name a scan looks for, to connect to it once found. */
    String connectTarget;
    /** Transports still to scan after this one (mode 3 scans both). */
    int mScanMode;

    private final Context context;
    private final Handler handler;
    private final Runnable connectFail = new BTConnectFailTask(this);
    private final Runnable scanFinish = new BTScanFinishTask(this);
    private boolean bleFirst;
    private int btMode = BLE;
    private DataListener dataListener;
    private device dev;
    private int scanFlag;
    private long scanTimeout, connectTimeout;
    private boolean connecting, pairing, retried;

    public BTdevice(Context context, boolean bleFirst) {
        this.context = context;
        this.bleFirst = bleFirst;
        handler = new Handler(context.getMainLooper());
    }

    public void setBLEFirst(boolean bleFirst) {
        this.bleFirst = bleFirst;
    }

    public void setBTMode(int mode) {
        btMode = mode;
    }

    public int getBTMode() {
        return btMode;
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
        if (dev != null) dev.dataListener = listener;
    }

    public void setBTListener(BluetoothListener listener) {
        mListener = listener;
    }

    public void start() {
        use(firstFlag());
    }

    public void close() {
        handler.removeCallbacksAndMessages(null);
        closeDevice();
        connecting = false;
    }

    public void clearCommand() {
        if (dev != null) dev.clearCommand();
    }

    public String getCommand() {
        return dev == null ? "" : dev.getCommand();
    }

    public boolean connectBTdeviceByScan(long timeout) {
        handler.removeCallbacks(scanFinish);
        mScanMode = btMode == (CB | BLE) ? 1 : 0;
        scanTimeout = timeout;
        scan(firstFlag());
        return true;
    }

    public boolean connectBTdeviceByName(String name, int timeout) {
        setScanTarget(name);
        connectTimeout = timeout;
        return connectBTdeviceByScan(timeout);
    }

    public boolean connectBTdeviceByAddress(String address, int timeout) {
        handler.removeCallbacks(scanFinish);
        setScanning(false);
        stopDiscovery();
        handler.removeCallbacks(connectFail);
        remoteDevice = mBluetoothAdapter.getRemoteDevice(address);
        connectTimeout = timeout;
        retried = false;
        setConnecting(true);
        if (mListener != null) mListener.onBluetoothDeviceConnecting();
        connectDevice(remoteDevice, firstFlag());
        handler.postDelayed(connectFail, timeout);
        return true;
    }

    public void disconnectBTdevice() {
        handler.removeCallbacks(connectFail);
        setConnecting(false);
        releaseConnection();
    }

    public void send(String hexFrame, boolean addCrc) {
        if (dev != null) dev.send(Util.hexToBytes(addCrc ? Util.addCRC(hexFrame) : hexFrame));
    }

    public void send(String[] hexFrames) {
        for (String frame : hexFrames) send(frame, true);
    }

    @Override
    public void onBoardReadyReceiveNext() {
        send(Commands.COMMAND_PLEASE_SEND_NEXT, true);
    }

    @Override
    public void onBluetoothDeviceFound(DevItem item) {
        if (mListener != null) mListener.onBluetoothDeviceFound(item);
        if (connectTarget != null && connectTarget.equals(item.dev_name)) {
            setScanTarget(null);
            connectBTdeviceByAddress(item.dev_address, (int) connectTimeout);
        }
    }

    @Override
    public void onBluetoothConnectSuccess() {
        if (!connecting) return;
        handler.removeCallbacks(connectFail);
        setConnecting(false);
        if (pairing && mListener != null) mListener.onBluetoothDeviceBoundSuccess();
        setPairing(false);
        if (mListener != null) mListener.onBluetoothDeviceConnected();
    }

    @Override
    public void onBluetoothConnectFailed() {
        if (!connecting) return;
        handler.removeCallbacks(connectFail);
        if (pairing && mListener != null) mListener.onBluetoothDeviceBoundFailed();
        connectFail.run();
    }

    @Override
    public void onBluetoothDisconnected() {
        if (mListener != null) mListener.onBluetoothDeviceDisconnected();
    }

    /** A dual-mode device that failed on one transport gets one try on the other. */
    boolean retryConnect() {
        if (retried || btMode != (CB | BLE)) return false;
        retried = true;
        releaseConnection();
        connectFlag = connectFlag == BLE ? CB : BLE;
        handler.post(new BTRefreshDeviceTask(this));
        handler.postDelayed(connectFail, connectTimeout);
        return true;
    }

    void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    void setPairing(boolean pairing) {
        this.pairing = pairing;
    }

    void releaseConnection() {
        if (dev instanceof BLEdevice) ((BLEdevice) dev).disconnect();
        else if (dev != null) ((CBdevice) dev).disconnect();
    }

    void connectDevice(BluetoothDevice device, int flag) {
        connectFlag = flag;
        use(flag);
        if (flag == BLE) {
            ((BLEdevice) dev).connect(device);
        } else {
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                setPairing(true);
                if (mListener != null) mListener.onBluetoothDeviceBounding();
            }
            ((CBdevice) dev).connect(device);
        }
    }

    void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    void stopDiscovery() {
        if (dev instanceof BLEdevice) ((BLEdevice) dev).stopscan();
        else if (dev != null) ((CBdevice) dev).stopscan();
    }

    void setScanTarget(String target) {
        connectTarget = target;
    }

    void continueScan() {
        mScanMode--;
        scan(scanFlag == BLE ? CB : BLE);
    }

    private void scan(int flag) {
        scanFlag = flag;
        use(flag);
        setScanning(true);
        if (mListener != null) mListener.onBluetoothDeviceScaning();
        if (flag == BLE) ((BLEdevice) dev).scan(this);
        else ((CBdevice) dev).scan(this);
        handler.postDelayed(scanFinish, scanTimeout);
    }

    private int firstFlag() {
        return btMode == CB || btMode != BLE && !bleFirst ? CB : BLE;
    }

    private void closeDevice() {
        if (dev instanceof BLEdevice) ((BLEdevice) dev).close();
        else if (dev != null) ((CBdevice) dev).close();
    }

    /** Makes the device of the transport the one in use, building it if needed. */
    private void use(int flag) {
        if (flag == BLE ? dev instanceof BLEdevice : dev instanceof CBdevice) return;
        closeDevice();
        dev = flag == BLE ? new BLEdevice(context, dataListener) : new CBdevice(context, dataListener);
        dev.setConnectStateListener(this);
    }
}
