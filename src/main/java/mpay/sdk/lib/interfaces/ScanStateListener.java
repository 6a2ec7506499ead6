package mpay.sdk.lib.interfaces;

import mpay.sdk.lib.model.DevItem;

public interface ScanStateListener {
    void onBluetoothDeviceFound(DevItem item);
}
