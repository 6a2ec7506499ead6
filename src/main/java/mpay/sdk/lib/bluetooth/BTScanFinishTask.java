/*
 * Runs when a scan period ends and stops discovery. In scan mode 0, it reports a connect failure
 * if a connect target is still pending, or scan over if a scan was running. In any other mode it
 * continues scanning.
 */
package mpay.sdk.lib.bluetooth;

final class BTScanFinishTask implements Runnable
{
	private BTdevice btDevice = null;
	BTScanFinishTask(BTdevice dev)
	{
		btDevice = dev;
	}

	@Override
	public void run()
	{
		// Read before setScanning(false) clears it, so the branches below can still tell whether a
		// scan was active.
		boolean isScaning = btDevice.scanning;
		btDevice.setScanning(false);
		btDevice.stopDiscovery();
		if ( btDevice.connectTarget != null && btDevice.mScanMode == 0 )
		{
			btDevice.setScanTarget(null);
			try
			{
				if ( btDevice.mListener != null ) 
				{
					btDevice.mListener.onBluetoothDeviceConnectFailed();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if ( isScaning && btDevice.mScanMode == 0 )
		{  
			btDevice.setScanTarget(null);
			try
			{
				if ( btDevice.mListener != null ) 
				{
					btDevice.mListener.onBluetoothDeviceScanOver();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else if ( btDevice.mScanMode != 0 ) 
		{
			btDevice.continueScan();
		}
	}

}
