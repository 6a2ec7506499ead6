/*
 * Runs on the looper given at construction, which device sets to the context's main looper. It
 * turns the codes that socket threads and GATT callbacks put in arg1 into listener calls on the
 * owning device. Connect and disconnect results update the static device.mIsConnect flag. Received
 * bytes are hex-encoded and appended to the owner's command buffer before dataListener is told.
 */
package mpay.sdk.lib.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import mpay.sdk.lib.util.Util;

final class DeviceHandler extends Handler
{
	private device owner = null;
	public DeviceHandler(device mdev, Looper mlooper)
	{
		super(mlooper);
		owner = mdev;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The code travels in arg1 rather than what, leaving arg2 free to carry the byte count for
		// MESSAGE_READ.
		switch (msg.arg1) {
			case device.MESSAGE_CONNECTED:
				if (owner.connectStateListener != null) {
					owner.connectStateListener.onBluetoothConnectSuccess();
					// mIsConnect changes only when a connect listener exists; without one,
					// success, failure and disconnect leave it as it was.
					device.mIsConnect = true;
					if(device.isDebug)
						Log.i("device", " :" + device.mIsConnect);
				}
	
				break;
	
			case device.MESSAGE_READ:
	
				byte[] readbuffer = (byte[])msg.obj;
				String strRecv = Util.bytes2HexString( readbuffer, msg.arg2 );
				if(device.isDebug)
				{
					Log.i("device", " :" + strRecv);
				}
				owner.putCommand(strRecv);

				if (owner.dataListener != null) 
				{
					owner.dataListener.onDataReceived();
				}
				break;
	
			case device.MESSAGE_CONNECT_FAIL:
				if (owner.connectStateListener != null) 
				{
					device.mIsConnect = false;
					owner.connectStateListener.onBluetoothConnectFailed();
					if(device.isDebug)
					{
						Log.d("device", "Connecting Fail!!!");
						Log.i("device", " :" + device.mIsConnect);
					}
				}
	
	
				break;
			case device.MESSAGE_DISCONNECTED:
				if (owner.connectStateListener != null)
				{
					device.mIsConnect = false;
					owner.connectStateListener.onBluetoothDisconnected();
					if(device.isDebug)
					{
						Log.i("device", " :" + device.mIsConnect);
						Log.d("device", "Disconnected!!!");
					}
				}
	
	
				break;
	
		}
	}
	
}
