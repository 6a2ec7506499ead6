/*
 * Turns each BLE scan result into a DevItem and reports it to CBdevice.scanStateListener only when
 * CBdevice.addDevice accepts it as new; with no listener set, results are dropped without being
 * recorded.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import mpay.sdk.lib.model.DevItem;

final class CBLeScanCallback implements BluetoothAdapter.LeScanCallback
{
	CBLeScanCallback( CBdevice mcb ){super();}
	
	@Override
	public final void onLeScan(BluetoothDevice device, int rssi,byte[] scanRecord) 
	{
		DevItem item = new DevItem(device.getName(), device.getAddress(), device.getBondState() == BluetoothDevice.BOND_BONDED, rssi);
		if (CBdevice.scanStateListener!=null)
		{
			if(CBdevice.addDevice(item))
				CBdevice.scanStateListener.onBluetoothDeviceFound(item);
		}
	}
}
