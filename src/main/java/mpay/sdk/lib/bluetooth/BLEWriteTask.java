package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Sends one byte array to the last characteristic UUID listed for the selected service.
 */
final class BLEWriteTask implements Runnable
{
	private BLEdevice bleDevice = null;
	private byte []data = null;

	BLEWriteTask(BLEdevice dev, byte []bytes)
	{
		bleDevice = dev;
		data = bytes;
	}
	
	private static void printHex(byte[] b)
	{
		if (b == null) 
			return;
		StringBuilder sb = new StringBuilder(b.length);
		for(byte temp:b)
		{
			sb.append(String.format("%02X ", temp));
		}
		if(BLEdevice.isDebug)
			Log.i("BLEdevice", " :" + sb.toString());
	}

	private boolean sendData()
	{
		if(null == data)
		{
			if(BLEdevice.isDebug)
				Log.e("BLEdevice","data is empty");
			return false;
		}

		int len = data.length;
		if(BLEdevice.isDebug)
			Log.e("BLEdevice","data.length" + data.length);
		// the data is written in chunks of at most 20 bytes
		for(int i=0;i<len;)
		{
			// Example: 45 bytes go out as 20, 20 and 5.
			int div = len-i;
			if( div >= BLEdevice.ServerBufferSize )
			{
				div = BLEdevice.ServerBufferSize;
			}

			final byte[] value = new byte[div];
			System.arraycopy(data, i, value, 0, div);
			printHex(value);

            try {

				// With no gatt the chunk is skipped, but i still advances.
				if( null != bleDevice.gatt )
				{
					// the last characteristic UUID of the selected service is the one written to
					int charUUID_Len = bleDevice.writeUuids[bleDevice.serviceIndex].length;
					BluetoothGattCharacteristic characteristicTX = bleDevice.gattService.getCharacteristic(bleDevice.writeUuids[bleDevice.serviceIndex][(charUUID_Len-1)]);
					characteristicTX.setValue(value);
					// A write refused while the previous one is still in progress is made again
					// after the pause, as long as the link is up.
					if (!bleDevice.gatt.writeCharacteristic(characteristicTX) && bleDevice.connected)
						div = 0;
				}
			} catch (Exception e) {
				
				e.printStackTrace();
				return false;
			}
            i += div;
			// Returns right after the last chunk, so the 50 ms pause only falls between chunks.
			if(i>=len)
				return true;
            
			try {
				Thread.sleep( 50 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	@Override
	public void run() {

		sendData();
	}
}
