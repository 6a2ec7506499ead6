/*
 * Follows the bonding of the CommonBTdevice's target device and ignores broadcasts about other
 * devices. For the target, reaching bonded or none unregisters this receiver and clears
 * bondReceiver, and every state is passed to onBoundStateChange. A pairing request for the target
 * is answered through BTUtil with a fixed PIN, a bond request and a cancel of the user prompt, and
 * then the broadcast is aborted.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mpay.sdk.lib.util.BTUtil;

final class CommonBTBondReceiver extends BroadcastReceiver
{
	private CommonBTdevice commonDevice = null;
	CommonBTBondReceiver( CommonBTdevice dev){ super();commonDevice  = dev; }
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		String action_name = intent.getAction();
		if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action_name)) 
		{
			BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// BluetoothDevice.equals compares hardware addresses, so only broadcasts about the
			// target go on.
			if(!commonDevice.targetDevice.equals(bondDevice))
			{
				return;
			}
			int device_bond_state = bondDevice.getBondState();
			switch(device_bond_state) 
			{
				case BluetoothDevice.BOND_BONDING: 
					if(CommonBTdevice.isDebug) 
					{
						Log.d("CommonBTdevice", "正在配對......");
					}
					break;
				case BluetoothDevice.BOND_BONDED: 
					if(CommonBTdevice.isDebug)
					{
						Log.d("CommonBTdevice", "完成配對");
					}
					if(null!= commonDevice.bondReceiver)
					{
						commonDevice.mContext.unregisterReceiver( this );
						commonDevice.bondReceiver = null;
					}
					break; 
				// BOND_NONE has no break and falls into default, which only breaks, so it ends the
				// same way.
				case BluetoothDevice.BOND_NONE:
					if(CommonBTdevice.isDebug)
					{
						Log.d("CommonBTdevice", "取消配對");
					}
					if(null!= commonDevice.bondReceiver)
					{
						commonDevice.mContext.unregisterReceiver( this );
						commonDevice.bondReceiver= null;
					}
				default:
						break; 
			} 
			// Called for every state, including BOND_BONDING, even after the receiver has just
			// been unregistered.
			commonDevice.onBoundStateChange( device_bond_state );
	    }
		else if("android.bluetooth.device.action.PAIRING_REQUEST".equals(action_name)) 
		{ 
			if(CommonBTdevice.isDebug)
			{
				Log.d("CommonBTdevice", "輸入配對Pin......");
			}
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            try { 

				if( commonDevice.targetDevice != null && btDevice.equals(commonDevice.targetDevice) )
				{   
					BTUtil.autoBond(commonDevice.targetDevice.getClass(), commonDevice.targetDevice, "0000");
					BTUtil.createBond(commonDevice.targetDevice.getClass(), commonDevice.targetDevice);
					BTUtil.cancelPairingUserInput(commonDevice.targetDevice.getClass(), commonDevice.targetDevice);
					
					if(CommonBTdevice.isDebug)
						Log.d("CommonBTdevice", "取消broadcast");
					// abortBroadcast takes effect only on an ordered broadcast, where it keeps
					// later receivers from getting this pairing request.
					this.abortBroadcast(); 
				}
			} catch (Exception e) { 
				
				e.printStackTrace(); 
				if(CommonBTdevice.isDebug)
					Log.e("CommonBTdevice","輸入配對Pin出錯！");
			}
		} 
		
		
		
		
		
	}
}
