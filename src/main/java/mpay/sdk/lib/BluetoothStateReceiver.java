package mpay.sdk.lib;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothStateReceiver extends BroadcastReceiver {
    private final BTLib btLib;

    BluetoothStateReceiver(BTLib btLib, byte unused) {
        this.btLib = btLib;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (btLib.btListener != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
            btLib.btListener.onBluetoothState(state == BluetoothAdapter.STATE_ON);
        }
    }
}
