/*
 * Handles a failed connection attempt: a dual-mode remote on API 18 or later first tries
 * retryConnect, and if that returns false the flags are cleared, the connection released and the
 * listener notified.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

final class BTConnectFailTask implements Runnable
{
	private BTdevice btDevice = null;
	BTConnectFailTask(BTdevice dev)
	{
		btDevice = dev;
	}
	@Override
	public void run()
	{
		// The SDK check comes first, so getType, added in API 18, is not called on older systems.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && btDevice.remoteDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL )
		{
			if ( btDevice.retryConnect() ) return;
		}
		btDevice.setConnecting(false);
		btDevice.setPairing(false);
		btDevice.releaseConnection();
		if ( btDevice.mListener != null ) 
		{
			btDevice.mListener.onBluetoothDeviceConnectFailed();
		}
	}
}
