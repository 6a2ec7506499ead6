/*
 * Turns the Android GATT callbacks for one BLEdevice into changes of its state and into messages
 * on the shared BLEdevice.handDataRecv handler. A connection starts service discovery. Discovery
 * picks the first listed service the peer offers and passes its index to
 * BLEdevice.enableServiceNotify. After that, each descriptor write moves the notification setup on
 * by one step. Notified characteristic values are forwarded as MESSAGE_READ, and the loss of an
 * established link as MESSAGE_DISCONNECTED. These callbacks write the device's connected, step and
 * gattService fields, which other code reads.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.util.Log;

final class BLEGattCallback extends BluetoothGattCallback
{
	/**
	 * The device whose connected flag, step counter, gatt handle and service fields these
	 * callbacks read and change.
	 */
	private BLEdevice bleDevice = null;
	BLEGattCallback(BLEdevice dev)
	{
		super();
		bleDevice = dev;
	}
	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){

		String strUUIDForNotifyChar = characteristic.getUuid().toString();
        if(BLEdevice.isDebug)
        {
			Log.i("BLEdevice", " strUUIDForNotifyChar " + strUUIDForNotifyChar );
        }

        if(BLEdevice.isDebug)
        {
            Log.i("BLEdevice", "----------character read buffer_len="+characteristic.getValue().length+"-----------");
        }
        // The whole value goes out as one MESSAGE_READ with its length in arg2, which
        // DeviceHandler uses to hex-encode exactly that many bytes.
        final byte[] buffer = characteristic.getValue();

        Message readMsg = BLEdevice.handDataRecv.obtainMessage();
        readMsg.arg1 = device.MESSAGE_READ;
        readMsg.obj = buffer;
        readMsg.arg2 = buffer.length;
        BLEdevice.handDataRecv.sendMessage(readMsg);
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt,	BluetoothGattCharacteristic characteristic, int status) {
		// Only a failure is logged; a successful write posts no message, and a failed one is not
		// retried here.
		if ( status != BluetoothGatt.GATT_SUCCESS )
		{
			if(BLEdevice.isDebug)
				Log.e("BLEdevice","Send failed!!!!");
		}
	}

	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// Discovery is started at once; the rest of the setup continues in onServicesDiscovered.
		if (newState == BluetoothProfile.STATE_CONNECTED)
		{
			bleDevice.connected = true;
			if(BLEdevice.isDebug)
				Log.d("BLEdevice", "Connected from GATT server.");
			gatt.discoverServices();
		}
		else if (newState == BluetoothProfile.STATE_DISCONNECTED)
		{
			// The previous state decides whether a disconnect is reported: a drop before the
			// connected flag was set, or a repeated disconnect callback, posts no
			// MESSAGE_DISCONNECTED.
			boolean transConnected = bleDevice.connected;
			bleDevice.connected = false;
			// Closing is skipped when the device holds no gatt handle.
			if(null != bleDevice.gatt)
				gatt.close();
			if(BLEdevice.isDebug)
				Log.d("BLEdevice", "Disconnected from GATT server.");
			if(transConnected)
			{
				Message readMsg = BLEdevice.handDataRecv.obtainMessage();
				readMsg.arg1 = device.MESSAGE_DISCONNECTED;
				BLEdevice.handDataRecv.sendMessage(readMsg);
			}
		}
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt,	BluetoothGattDescriptor descriptor, int status)
	{
		// Each finished descriptor write advances step and starts the next notification, so
		// notifications are enabled one at a time, each waiting for the previous write's callback.
		bleDevice.step++;
		if(BLEdevice.isDebug)
		{
			Log.i("BLEdevice", "mIndex" + bleDevice.step  );
		}
		BLEdevice.setQPPNotification(bleDevice, bleDevice.step);
		BLEdevice.setQppNextNotify(gatt, true);
	}

	@Override
	public final void onServicesDiscovered(BluetoothGatt gatt, int status)
	{
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			if(BLEdevice.isDebug)
			{
				Log.d("BLEdevice", "Discovered from GATT server.");
			}
			// i is declared outside the loop so that afterwards a value equal to the array length
			// means no listed UUID matched, while the break leaves i at the matched position.
			int i=0;
			// use the first known service UUID that the remote device offers
			for(i=0; i<bleDevice.serviceUuids.length; i++)
			{
				bleDevice.gattService = gatt.getService(bleDevice.serviceUuids[i]);
				if(BLEdevice.isDebug)
				{
					Log.d("BLEdevice", "i-----"+i);
				}
				if(bleDevice.gattService!=null)
				{
					if(BLEdevice.isDebug)
					{
						Log.d("BLEdevice","InitBledevice(i)"+i);
					}
					// i is the position of the matched UUID and selects the matching setup in
					// enableServiceNotify.
					BLEdevice.enableServiceNotify(bleDevice, i);
					break;
				}
			}
			if(i==bleDevice.serviceUuids.length)
			{
				if(BLEdevice.isDebug)
				{
					Log.d("BLEdevice", "Can't find valid service uuid-----");
				}
				// With no usable service the link is dropped and MESSAGE_CONNECT_FAIL is posted;
				// an empty serviceUuids array takes this path at once, since i stays 0.
				bleDevice.disconnect();
				if(BLEdevice.isDebug)
				{
					Log.d("BLEdevice", "onServicesDiscovered received: " + status);
				}
				Message readMsg = BLEdevice.handDataRecv.obtainMessage();
				readMsg.arg1 = device.MESSAGE_CONNECT_FAIL;
				BLEdevice.handDataRecv.sendMessage(readMsg);

			}
		}
		else
		{
			// A failed discovery is reported as a connect failure, but unlike the no-service case
			// the link is not disconnected here.
			if(BLEdevice.isDebug)
			{
				Log.d("BLEdevice", "onServicesDiscovered received: " + status);
			}
			Message readMsg = BLEdevice.handDataRecv.obtainMessage();
			readMsg.arg1 = device.MESSAGE_CONNECT_FAIL;
			BLEdevice.handDataRecv.sendMessage(readMsg);
		}
	}
}
