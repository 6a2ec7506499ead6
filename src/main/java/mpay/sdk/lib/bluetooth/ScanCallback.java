package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import mpay.sdk.lib.model.DevItem;

final class ScanCallback implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        DevItem item = new DevItem(device.getName(), device.getAddress(), device.getBondState() == BluetoothDevice.BOND_BONDED, rssi);
        if (BLEdevice.scanStateListener != null && BLEdevice.addDevice(item)) {
            BLEdevice.scanStateListener.onBluetoothDeviceFound(item);
        }
    }
}
