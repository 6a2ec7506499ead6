/*
 * Base for the Bluetooth device types. It holds the listeners, the adapter, a static list of found
 * devices and a buffer where received data collects as hex text. Each constructor call replaces
 * the static device list and the static handDataRecv handler, so the most recently built device is
 * the one that handler reports to. Subclasses provide send.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import mpay.sdk.lib.interfaces.ConnectStateListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.interfaces.ScanStateListener;
import mpay.sdk.lib.model.DevItem;

public abstract class device {

	public static final int MESSAGE_CONNECTED = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_CONNECT_FAIL = 3;
	public static final int MESSAGE_DISCONNECTED = 4;
	private static ArrayList deviceList;
	static ScanStateListener scanStateListener = null;
	DataListener dataListener = null;
	ConnectStateListener connectStateListener = null;	
	BluetoothAdapter bluetoothAdapter;
	
	boolean connected;
	public static boolean mIsConnect = false;
	Context context;
	private static boolean isBusy = false;
	static boolean isDebug = false;
	
	public static DeviceHandler handDataRecv;
	private StringBuilder commandBuffer = null;

	device(Context context, DataListener dataListener) {
		

		this.context = context;
		this.dataListener = dataListener;
		connected = false;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		commandBuffer = new StringBuilder();
		deviceList = new ArrayList();	
		handDataRecv = new DeviceHandler(this, context.getMainLooper());
		
	}
	
	public static boolean addDevice(DevItem item)
	{
		// contains uses DevItem.equals, so what counts as a duplicate depends on that method; a
		// duplicate returns false and is not added.
		if(deviceList.contains(item))
			return false;
		return	deviceList.add(item);
	}

	final void setConnectStateListener(ConnectStateListener listener) {
		connectStateListener = listener;
	}

	public void clear()
	{
		deviceList.clear();
	}
	public void clearCommand() {
		commandBuffer.delete(0, commandBuffer.length());
	}

	/**
	 * The buffer is uppercased with the default locale on each read and is not emptied by it, so
	 * callers reset it with clearCommand.
	 */
	public String getCommand() {
		return commandBuffer.toString().toUpperCase(Locale.getDefault());
	}

	public int getCount() {
		return deviceList.size();
	}

	public abstract void send(byte[] data);

	public void putCommand(String str) {
		commandBuffer.append(str);
	}
	

}
