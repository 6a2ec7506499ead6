package mpay.sdk.lib.interfaces;

import mpay.sdk.lib.model.DevItem;

public interface BluetoothListener {
    void onBluetoothDeviceConnecting();

    void onBluetoothDeviceConnected();

    void onBluetoothDeviceBounding();

    void onBluetoothDeviceBoundSuccess();

    void onBluetoothDeviceBoundFailed();

    void onBluetoothDeviceDisconnected();

    void onBluetoothDeviceConnectFailed();

    void onBluetoothState(boolean isOpen);

    void onBluetoothDeviceScaning();

    void onBluetoothDeviceFound(DevItem item);

    void onBluetoothDeviceScanOver();
}
