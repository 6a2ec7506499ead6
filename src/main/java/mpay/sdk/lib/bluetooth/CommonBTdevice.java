package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Message;

import mpay.sdk.lib.interfaces.DataListener;

/**
 * A classic device that bonds before it connects: an unbonded target is bonded first (the PIN is
 * answered by CommonBTBondReceiver) and opened once the bond is made.
 */
abstract class CommonBTdevice extends device {
    BluetoothDevice targetDevice;
    BroadcastReceiver bondReceiver;
    Context mContext;

    CommonBTdevice(Context context, DataListener dataListener) {
        super(context, dataListener);
        mContext = context;
    }

    boolean bondAndOpen(BluetoothDevice dev) {
        targetDevice = dev;
        if (dev.getBondState() == BluetoothDevice.BOND_BONDED) {
            return open(dev);
        }
        if (bondReceiver == null) {
            bondReceiver = new CommonBTBondReceiver(this);
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            mContext.registerReceiver(bondReceiver, filter);
        }
        return dev.createBond();
    }

    void onBoundStateChange(int bondState) {
        if (bondState == BluetoothDevice.BOND_BONDED) {
            open(targetDevice);
        } else if (bondState == BluetoothDevice.BOND_NONE) {
            Message msg = handDataRecv.obtainMessage();
            msg.arg1 = MESSAGE_CONNECT_FAIL;
            handDataRecv.sendMessage(msg);
        }
    }

    abstract boolean open(BluetoothDevice dev);
}
