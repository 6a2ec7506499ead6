/*
 * Re-fetches the remote device from the adapter by its address and reconnects with the stored
 * connectFlag; with no adapter it does nothing.
 */
package mpay.sdk.lib.bluetooth;

final class BTRefreshDeviceTask implements Runnable
{
	private BTdevice btDevice = null;
	BTRefreshDeviceTask(BTdevice dev)
	{
		btDevice = dev;
	}
	@Override
	public void run()
	{
		if ( btDevice.mBluetoothAdapter != null ) {
			btDevice.remoteDevice = btDevice.mBluetoothAdapter.getRemoteDevice(btDevice.remoteDevice.getAddress());
			btDevice.connectDevice( btDevice.remoteDevice, btDevice.connectFlag );
		}
	}
}
