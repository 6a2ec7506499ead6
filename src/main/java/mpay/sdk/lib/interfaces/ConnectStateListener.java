package mpay.sdk.lib.interfaces;

public interface ConnectStateListener {
    void onBluetoothConnectSuccess();

    void onBluetoothConnectFailed();

    void onBluetoothDisconnected();
}
