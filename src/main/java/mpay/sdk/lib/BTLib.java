package mpay.sdk.lib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import mpay.sdk.lib.bluetooth.BTdevice;
import mpay.sdk.lib.bluetooth.device;
import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.interfaces.TimeoutListener;
import mpay.sdk.lib.util.Commands;
import mpay.sdk.lib.util.Util;

/**
 * Bluetooth transport for the reader. Each command method fills a template from Commands.COPMMANDS
 * and queues it through CommonLib; replies and timeouts come back through the DataListener and
 * TimeoutListener callbacks.
 */
public class BTLib extends CommonLib implements DataListener, TimeoutListener {
	
	public final static String BTLIB_TAG="BTLib";
	
	public static final int BT_MODE_CB=0x01;
	public static final int BT_MODE_BLE=0x02;
	
	public final static String FEATURE_BLUETOOTH_LE="android.hardware.bluetooth_le";

	private int btMode=BT_MODE_BLE;
	
	/**
	 * Static, so constructing another BTLib replaces the device used by every instance, including
	 * the one behind clearCommand and getCommand.
	 */
	private static BTdevice btDevice=null;
	BluetoothListener btListener=null;
	private boolean bleSupported=true;
	private boolean classicSupported=true;

	private BluetoothStateReceiver stateReceiver=null;
	
	private static boolean btEnabledFlag=false;
	private static boolean btClassicFlag=false;
	private boolean listenBluetooth=false;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so a BTLib must be
	 * created on a thread with a Looper. Timeout replies are delivered on that thread.
	 */
	private Handler handler=new Handler();

	/**
	 * open BTlib.
	 * @param context	apk's activity.
	 * @param isListenBt	if need process on state or classic bt state change.
	 * @throws Exception Bluetooth is not support on current mobile. 
	 */
	public BTLib(Context context,boolean isListenBt) throws Exception{
		super(context);

		btDevice = new BTdevice(context,true);
		setNextListener(btDevice);
		setCommandTimeoutListener(this);
		SetCommandDelayTime(200);
		// flag uses the same bit values as the mode constants: 0x01 is classic (BT_MODE_CB) and
		// 0x02 is BLE (BT_MODE_BLE). 0x03 means both are present.
		int flag=0x00;
		if(context.getPackageManager().hasSystemFeature(FEATURE_BLUETOOTH_LE)==false){
			bleSupported=false;
		}
		else{
			flag|=BT_MODE_BLE;
		}
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)==false){
			classicSupported=false;
		}
		else{
			flag|=BT_MODE_CB;
		}
		// The constructor fails only when neither transport exists. With one of them present it
		// continues with that one.
		if(bleSupported==false&&classicSupported==false){
			throw new Exception("no support BlueTooth!");
		}
		// Classic-only hardware: btDevice is told not to try BLE first when scanning, and the
		// mode becomes classic.
		if(flag==BT_MODE_CB)//suport classic only
		{
			btDevice.setBLEFirst(false);//set scan classic
			btMode=BT_MODE_CB;
		}
		// Mode 0 means no mode has been chosen. In that case the mode is read back from btDevice
		// instead of being pushed to it.
		if(btMode==0){//BT_MODE_NULL
			btMode=getBTMode();//set default check mode, auto match
		}
		else{//set specifies mode
			setBTMode(btMode);
		}
		// Replies from btDevice reach onDataReceived through this registration.
		btDevice.setDataListener(this);
		listenBluetooth=isListenBt;
		// A receiver registered here must later be unregistered, by btStop or
		// pauseListenBluetooth, or it stays bound to the context.
		if(listenBluetooth)resumeListenBluetooth();
	}

	/**
	 * set command to request PC software return info.
	 * @param data		command data
	 * @param timeout 	the time between send command and receive data from permperal machines.
	 */
	@Override
	public void Command(String data,long timeout){
		// The timeout is set before the command is queued, so it is in place for this command.
		SetCommandTimeout(timeout);
		// COPMMANDS entries are ';'-separated. Field 0 is the frame template whose placeholders
		// are filled in, and field 2 is passed as the first enqueueCommand argument. This generic
		// command fills only <DATA> and has no length field.
		enqueueCommand(Commands.COPMMANDS[0].split(";")[2],Commands.COPMMANDS[0].split(";")[0]
				.replaceAll("<DATA>", data)
				, false,false);		
	}
	
	/**
	 * set command to request mpay detect its battery information.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_DetectBattery(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[8].split(";")[2],Commands.COPMMANDS[8].split(";")[0]
				, true,false);		
	}

	/**
	 * set command to request mpay return its reader mode.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_GetReaderMode(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[2].split(";")[2],Commands.COPMMANDS[2].split(";")[0]
				, true,false);		
	}

	/**
	 * set command to request mpay return its serial number.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_GetReaderSN(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[5].split(";")[2],Commands.COPMMANDS[5].split(";")[0]
				, true,false);		
	}

	/**
	 * set command to request mpay return its firmware version information.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_GetVersion(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[3].split(";")[2],Commands.COPMMANDS[3].split(";")[0]
				, true,false);		
	}

	/**
	 * set command to request mpay close its onging actions.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_GiveUpAction(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[7].split(";")[2],Commands.COPMMANDS[7].split(";")[0]
				, true,false);		
	}

	/**
	 * set command to request mpay communicate with IC card.
	 * @param data		C-APDU
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_ICC_Access(String data, long timeout){
		SetCommandTimeout(timeout);
		// NDNN gets the length field of the same string that goes into <C-APDU>, so the two always
		// agree. replaceAll reads the value as a regex replacement, so data must be plain hex with
		// no '$' or '\'.
		enqueueCommand(Commands.COPMMANDS[14].split(";")[2],
				Commands.COPMMANDS[14].split(";")[0]
						.replaceAll("NDNN", Util.intToHexForLen(data))
				.replaceAll("<C-APDU>", data)
				, true,false);		
	}

	/**
	 * set command to request mpay return IC card status.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_ICC_GetCardStatus(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[11].split(";")[2],Commands.COPMMANDS[11].split(";")[0]
				, true,false);		
	}

	/**
	 * set command to request mpay communicate with IC card.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_ICC_PICC_GetCardholderInfo(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[15].split(";")[2],Commands.COPMMANDS[15].split(";")[0]
				, true,false);		
	}
	
	/**
	 * set command to request mpay at IC card Power off.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_ICC_PowerOff(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[13].split(";")[2],Commands.COPMMANDS[13].split(";")[0]
				, true,false);		
	}
	
	/**
	 * set command to request mpay at IC card Power on.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_ICC_PowerOn(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[12].split(";")[2],Commands.COPMMANDS[12].split(";")[0]
				, true,false);		
	}
	
	/**
	 * set command to request mpay at IC card.
	 * @param type		card type.
	 * 0--ICC_CONTACT_0
	 * 1--ICC_CONTACT_1
	 * 2--ICC_CONTACT_2
	 * 3--ICC_CONTACT_3
	 * 4--ICC_CONTACT_4 
	 * 5--ICC_CONTACT_5
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_ICC_SetCardPort(int type, long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[10].split(";")[2],Commands.COPMMANDS[10].split(";")[0]
				.replaceAll("<INDEX>", Util.intToHex(type))
				, true,false);		
	}
	

	/**
	 * set command to AT88SC102+AT88SC1604 card blown fuse.
	 * @param requestCode	not use is zero.
	 * @param srcBlock	point to which block will blow fuse.
	 * @param data	all bit is zero.
	 * @param timeout	the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_AT88SC102_AT88SC1604_BlownFuse(String requestCode,int srcBlock,String data,long timeout){
		SetCommandTimeout(timeout);
		// The payload is requestCode, then srcBlock through longToHex with width 4, then data. The
		// same concatenation feeds both the NDNN length and <DATA>.
		enqueueCommand(Commands.COPMMANDS[35].split(";")[2],Commands.COPMMANDS[35].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.longToHex(srcBlock,4)+data))
				.replaceAll("<DATA>", requestCode+Util.longToHex(srcBlock,4)+data)
				, true,false);
	}
	
	/**
	 * set command to AT88SC102+AT88SC1604 card compare security code.
	 * @param requestCode	not use is zero.
	 * @param data code for compare.
	 * @param timeout	the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_AT88SC102_AT88SC1604_CompareSecurityCode(String requestCode,String data,long timeout){
		SetCommandTimeout(timeout);
		// StringForLen adds an inner length prefix for data inside the payload. NDNN is the outer
		// length of the whole payload.
		enqueueCommand(Commands.COPMMANDS[33].split(";")[2],Commands.COPMMANDS[33].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.StringForLen(data)+data))
				.replaceAll("<DATA>", requestCode+Util.StringForLen(data)+data)
				, true,false);
	}
	
	/**
	 * set command to AT88SC102+AT88SC1604 card switch security level.
	 * @param type		security level.
	 * 0x00--Level1
	 * 0x01--Level2
	 * 0x02--Level3
	 * 0x03--Level4
	 * 0x04--Level5
	 * 0x05--Level6
	 * 0x06--Level7
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_AT88SC102_AT88SC1604_SwitchSecurityLevel(int type, long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[34].split(";")[2],Commands.COPMMANDS[34].split(";")[0]
				.replaceAll("<LEVEL>", Util.intToHex(type))
				, true,false);		
	}
	
	/**
	 *  set command to AT88SC153+AT88SC1608 card initial authentication.
	 * @param data for authentication.
	 * @param timeout	the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_AT88SC153_AT88SC1608_InitializeAuth(String data,long timeout){
		SetCommandTimeout(timeout);
		// requestCode is fixed at "0000" here, unlike the AT88SC102 methods, where the caller
		// supplies it.
		String requestCode="0000";
		enqueueCommand(Commands.COPMMANDS[30].split(";")[2],Commands.COPMMANDS[30].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.StringForLen(data)+data))
				.replaceAll("<DATA>", requestCode+Util.StringForLen(data)+data)
				, true,false);
	}
	
	/**
	 *  set command to AT88SC153+AT88SC1608 Verify authentication.
	 * @param data for authentication.
	 * @param timeout	the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_AT88SC153_AT88SC1608_VerifyAuth(String data,long timeout){
		SetCommandTimeout(timeout);
		String requestCode="0000";
		enqueueCommand(Commands.COPMMANDS[31].split(";")[2],Commands.COPMMANDS[31].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.StringForLen(data)+data))
				.replaceAll("<DATA>", requestCode+Util.StringForLen(data)+data)
				, true,false);
	}
	
	/**
	 *  set command to AT88SC153+AT88SC1608 verify password.
	 * @param data password
	 * @param timeout	the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_AT88SC153_AT88SC1608_VerifyPassword(String data,long timeout){
		SetCommandTimeout(timeout);
		String requestCode="0000";
		enqueueCommand(Commands.COPMMANDS[32].split(";")[2],Commands.COPMMANDS[32].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.StringForLen(data)+data))
				.replaceAll("<DATA>", requestCode+Util.StringForLen(data)+data)
				, true,false);
	}
	
	/**
	 * set command to Mpay detect active mem card type.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_GetCardType(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[18].split(";")[2],Commands.COPMMANDS[18].split(";")[0]
				, true,false);
	}
	
	/**
	 * set command to request mpay at MEM card Power off.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_PowerOff(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[21].split(";")[2],Commands.COPMMANDS[21].split(";")[0]
				, true,false);		
	}
	
	/**
	 * set command to request mpay at MEM card Power on.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_PowerOn(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[17].split(";")[2],Commands.COPMMANDS[17].split(";")[0]
				, true,false);		
	}
	
	
	/**
	 * set command to request mpay read data from MEM card.
	 * @param requestCode	only log (2764..24C64) not use is zero.
	 * @param srcBlock	read data offset
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_ReadData(String requestCode,int srcBlock,long timeout){
		SetCommandTimeout(timeout);
		// Reads carry no NDNN length field, only requestCode followed by the offset through
		// longToHex with width 4.
		enqueueCommand(Commands.COPMMANDS[19].split(";")[2],Commands.COPMMANDS[19].split(";")[0]
				.replaceAll("<DATA>", requestCode+Util.longToHex(srcBlock,4))
				, true,false);
	}
	
	/**
	 * set command to SLE4428 card read data with PB code.
	 * @param requestCode	not use is zero + PB code
	 * @param srcBlock	read data offset
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SLE4428_ReadDataWithPB(String requestCode,int srcBlock,long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[26].split(";")[2],Commands.COPMMANDS[26].split(";")[0]
				.replaceAll("<DATA>", requestCode+Util.longToHex(srcBlock,4))
				, true,false);
	}
	

	/**
	 * set command to request mpay get errror counter.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SLE4428_SLE4442_GetErrorCounter(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[22].split(";")[2],Commands.COPMMANDS[22].split(";")[0]
				, true,false);		
	}
	

	/**
	 * set command to request mpay return security code.
	 * @param size	return length
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SLE4428_SLE4442_GetPSC(int size,long timeout){
		SetCommandTimeout(timeout);
		// <LE> is "0000" followed by size through longToHex with width 4.
		enqueueCommand(Commands.COPMMANDS[24].split(";")[2],Commands.COPMMANDS[24].split(";")[0]
				.replaceAll("<LE>", "0000"+Util.longToHex(size,4))
				, true,false);		
	}
	
	/**
	 * set command to request mpay update security code.
	 * @param data for update.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SLE4428_SLE4442_ModifyPSC(String data,long timeout){
		SetCommandTimeout(timeout);
		String requestCode="0000";
		enqueueCommand(Commands.COPMMANDS[25].split(";")[2],Commands.COPMMANDS[25].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.StringForLen(data)+data))
				.replaceAll("<DATA>", requestCode+Util.StringForLen(data)+data)
				, true,false);		
	}
	
	/**
	 * set command to request mpay verification security code.
	 * @param data	code for verification.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SLE4428_SLE4442_VerifyPSC(String data,long timeout){
		SetCommandTimeout(timeout);
		String requestCode="0000";
		enqueueCommand(Commands.COPMMANDS[23].split(";")[2],Commands.COPMMANDS[23].split(";")[0]
						.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.StringForLen(data)+data))
				.replaceAll("<DATA>", requestCode+Util.StringForLen(data)+data)
				, true,false);		
	}
	
	/**
	 * set command to SLE4428 card write data with PB code.
	 * @param requestCode	not use is zero + PB code
	 * @param srcBlock	write data offset
	 * @param data	for write
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SLE4428_WriteDataWithPB(String requestCode,int srcBlock,String data,long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[27].split(";")[2],Commands.COPMMANDS[27].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.longToHex(srcBlock,4)+data))
				.replaceAll("<DATA>", requestCode+Util.longToHex(srcBlock,4)+data)
				, true,false);		
	}
	
	/**
	 * set command to request mpay read SLE4442 protection data.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SLE4442_ReadProtectionData(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[28].split(";")[2],Commands.COPMMANDS[28].split(";")[0]
				, true,false);		
	}
	

	/**
	 * set command to request mpay write data to  SLE4442 card protection content.
	 * @param requestCode	not use is zero.
	 * @param srcBlock	point to which block for write
	 * @param data	data for writing
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SLE4442_WriteProtectionData(String requestCode,int srcBlock,String data,long timeout){
		SetCommandTimeout(timeout);
		// Unlike the other MEM writes, each of requestCode and the block gets a "00" in front of
		// it, and the block uses width 2 instead of 4.
		enqueueCommand(Commands.COPMMANDS[29].split(";")[2],Commands.COPMMANDS[29].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen("00"+requestCode+"00"+Util.longToHex(srcBlock,2)+data))
				.replaceAll("<DATA>", "00"+requestCode+"00"+Util.longToHex(srcBlock,2)+data)
				, true,false);
	}

	
	/**
	 * set command to request mpay at MEM card select card type.
	 * @param type to be select.
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_SelectCardType(int type,long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[16].split(";")[2],Commands.COPMMANDS[16].split(";")[0]
				.replaceAll("<TYPE>", Util.intToHex(type))
				, true,false);		
	}

	/**
	 * set command to request mpay write data to MEM card.
	 * @param requestCode	log card not use is zero
	 * @param srcBlock	point to which block for write
	 * @param data	data for writing
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_MEM_WriteData(String requestCode,int srcBlock,String data,long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[20].split(";")[2],Commands.COPMMANDS[20].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(requestCode+Util.longToHex(srcBlock,4)+data))
				.replaceAll("<DATA>", requestCode+Util.longToHex(srcBlock,4)+data)
				, true,false);		
	}
	

	/**
	 *  set command to mpay detect magnetic card information.
	 * @param timeout the time between send command and receive data from magnetic card.
	 */
	@Override
	public void SMP_MagneticCardRead(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[1].split(";")[2],Commands.COPMMANDS[1].split(";")[0]
				, true,false);
	}

	/**
	 *  set command to mifare standard card authentication sector.
	 * @param key	6 length key
	 * @param sector	which sector will be authentic.
	 * @param loadKey	not use is empty ("")
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareClassic_Auth(String key,int sector,String loadKey,long timeout){
		SetCommandTimeout(timeout);
		// The key is converted from ASCII to hex, while loadKey is appended unchanged. An empty
		// loadKey adds nothing, and a non-empty one must already be hex.
		enqueueCommand(Commands.COPMMANDS[41].split(";")[2],Commands.COPMMANDS[41].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(Util.asciiToHex(key)
						+Util.intToHex(sector)+loadKey))
				.replaceAll("<DATA>", Util.asciiToHex(key)
						+Util.intToHex(sector)+loadKey)
				, true,false);
	}

	/**
	 *  set command to mifare standard card auth_then_read.
	 * @param cardtype not use default zero
	 * @param sector which sector will be authentic.
	 * @param block which block will be read.
	 * @param key mifare Key
	 * @param KeyType for mifare authentication
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareClassic_AuththenRead(int cardtype,int sector,String block,int key,int KeyType,long timeout){
		SetCommandTimeout(timeout);
		// block is a String appended as given, while cardtype, sector, key and KeyType go through
		// intToHex. This command has no length field.
		enqueueCommand(Commands.COPMMANDS[50].split(";")[2],Commands.COPMMANDS[50].split(";")[0]
				.replaceAll("<DATA>", Util.intToHex(cardtype)
						+Util.intToHex(sector)+block+Util.intToHex(key)+Util.intToHex(KeyType))
				, true,false);
	}
	
	/**
	 *  set command to mifare standard card decrement block data.
	 * @param sector which sector will be read.
	 * @param pageIndex	which page will be decrement
	 * @param data_value	for decrement
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareClassic_Decrement(int sector,int pageIndex,String data_value,long timeout){
		SetCommandTimeout(timeout);
		// (sector<<2)+pageIndex gives the absolute block number for four-block sectors. For
		// example, sector 3, index 1 gives 13. An index outside 0..3 lands in another sector:
		// sector 1, index 4 gives 8, the same as sector 2, index 0.
		enqueueCommand(Commands.COPMMANDS[45].split(";")[2],Commands.COPMMANDS[45].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(Util.intToHex((sector<<2)+pageIndex)+data_value))
				.replaceAll("<DATA>", Util.intToHex((sector<<2)+pageIndex)+data_value)
				, true,false);
	}

	/**
	 * set command to mifare standard increment block data.
	 * @param sector	which sector will be increment
	 * @param block	which block will be increment.
	 * @param data_value for increment.
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareClassic_Increment(int sector,int block,String data_value,long timeout){
		SetCommandTimeout(timeout);
		// Same absolute block numbering as Decrement, so block must be 0..3 to stay inside the
		// sector.
		enqueueCommand(Commands.COPMMANDS[44].split(";")[2],Commands.COPMMANDS[44].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(Util.intToHex((sector<<2)+block)+data_value))
				.replaceAll("<DATA>", Util.intToHex((sector<<2)+block)+data_value)
				, true,false);
	}
	
	/**
	 *  set command to mifare standard card read block data.
	 * @param sector	which sector will be read.
	 * @param block	which block will be read.
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareClassic_ReadBlock(int sector,int block,long timeout){
		SetCommandTimeout(timeout);
		// Same absolute block numbering as Decrement. The block number alone fills <BLOCK>.
		enqueueCommand(Commands.COPMMANDS[42].split(";")[2],Commands.COPMMANDS[42].split(";")[0]
				.replaceAll("<BLOCK>", Util.intToHex((sector<<2)+block))
				, true,false);
	}

	/**
	 *  set command to mifare standard card write block data.
	 * @param sector which sector will be auth.
	 * @param block	which block will be write.
	 * @param data_value	for write
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareClassic_WriteBlock(int sector,int block,String data_value,long timeout){
		SetCommandTimeout(timeout);
		// Same absolute block numbering as Decrement, and the block byte is counted in the NDNN
		// length.
		enqueueCommand(Commands.COPMMANDS[43].split(";")[2],Commands.COPMMANDS[43].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(Util.intToHex((sector<<2)+block)+data_value))
				.replaceAll("<DATA>", Util.intToHex((sector<<2)+block)+data_value)
				, true,false);
	}

	/**
	 *  set command to mifare ultralight card authentication.
	 * @param key	4 bytes Hex
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareUltralight_Auth(String key,long timeout){
		SetCommandTimeout(timeout);
		// The key is inserted as given, not hex-encoded as in MifareClassic_Auth, so it must
		// already be hex.
		enqueueCommand(Commands.COPMMANDS[46].split(";")[2],Commands.COPMMANDS[46].split(";")[0]
				.replaceAll("<KEY>", key)
				, true,false);
	}
	

	/**
	 * set command to mifare ultralight card read page data.
	 * @param pageIndex which page will be read.
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareUltralight_ReadPage(int pageIndex,long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[48].split(";")[2],Commands.COPMMANDS[48].split(";")[0]
				.replaceAll("<PageIndex>", Util.intToHex(pageIndex))
				, true,false);
	}
	

	/**
	 *  set command to mifare ultralight card set key.
	 * @param key for verification.
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareUltralight_WriteKey(String key,long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[47].split(";")[2],Commands.COPMMANDS[47].split(";")[0]
				.replaceAll("<KEY>", key)
				, true,false);
	}
	

	/**
	 * set command to mifare ultralight card write page data.
	 * @param pageIndex	which page will be written.
	 * @param data for write.
	 * @param timeout the time between send command and receive data from mifare card.
	 */
	@Override
	public void SMP_MifareUltralight_WritePage(int pageIndex,String data,long timeout){
		SetCommandTimeout(timeout);
		// The page index goes ahead of data, and both are counted in the length.
		enqueueCommand(Commands.COPMMANDS[49].split(";")[2],Commands.COPMMANDS[49].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(Util.intToHex(pageIndex)+data))
				.replaceAll("<DATA>", Util.intToHex(pageIndex)+data)
				, true,false);
	}

	/**
	 * set command to Mpay communicate with PICC
	 * @param data	C_APDU
	 * @param timeout	the time between send command and receive data from RF card.
	 */
	@Override
	public void SMP_PICC_Access(String data, long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[40].split(";")[2],Commands.COPMMANDS[40].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(data))
				.replaceAll("<C-APDU>", data)
				, true,false);		
	}
	
	/**
	 * set command to request mpay PICC activate 
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_PICC_Activate(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[37].split(";")[2],Commands.COPMMANDS[37].split(";")[0]
				, true,false);
	}
	
	/**
	 * set command to request mpay PICC deactivate
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_PICC_Deactivate(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[38].split(";")[2],Commands.COPMMANDS[38].split(";")[0]
				, true,false);
	}
	
	/**
	 * set command to request mpay PICC get card type
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_PICC_GetCardType(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[36].split(";")[2],Commands.COPMMANDS[36].split(";")[0]
				, true,false);
	}
	
	/**
	 * set command to request mpay PICC execute RATS
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_PICC_RATS(long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[39].split(";")[2],Commands.COPMMANDS[39].split(";")[0]
				, true,false);		
	}
	
	/**
	 * set command to request mpay setting bluetooth module code.
	 * @param data new bluetooth module code
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_SetBluetoothDeviceName(String data, long timeout){
		SetCommandTimeout(timeout);
		// data is converted to hex first, so the NDNN length and <NAME> both use the hex form.
		data=Util.asciiToHex(data);
		enqueueCommand(Commands.COPMMANDS[4].split(";")[2],Commands.COPMMANDS[4].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(data))
				.replaceAll("<NAME>", data)
				, true,false);		
	}

	/**
	 * set command to Set Reader SN
	 * @param data	Max length 9bytes may include characters or numbers
	 * @param timeout	the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_SetReaderSN(String data, long timeout){
		SetCommandTimeout(timeout);
		// The SN is inserted as given, not hex-encoded like the device name, and its length is
		// taken from that same string.
		enqueueCommand(Commands.COPMMANDS[6].split(";")[2],Commands.COPMMANDS[6].split(";")[0]
				.replaceAll("NDNN", Util.intToHexForLen(data))
				.replaceAll("<SN>", data)
				, true,false);		
	}
	
	/**
	 * set command to mpay enter sleep mode.
	 * @param second	enter sleep timer(unit:second)
	 * @param timeout the time between send command and receive data from permperal machines.
	 */
	@Override
	public void SMP_SetSleepTimer(int second, long timeout){
		SetCommandTimeout(timeout);
		enqueueCommand(Commands.COPMMANDS[9].split(";")[2],Commands.COPMMANDS[9].split(";")[0]
				.replaceAll("<TIMER>", Util.intToHex(second))
				, true,false);		
	}

	/**
	 * use to open connect bluethooth.
	 * @return true success
	 */
	public boolean btStart(){
			// CommonLib is started before the device. BluetoothAdapter.getDefaultAdapter() returns
			// null on hardware without Bluetooth; the resulting exception is caught and the method
			// returns false.
			Start();
			if(btDevice!=null){
				try{
					if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
						// The listener hears that Bluetooth is on only when state listening is
						// enabled and the adapter is already enabled. This happens before
						// btDevice.start().
						if((btListener!=null)&&(listenBluetooth==true))
							btListener.onBluetoothState(true);
					}
					btDevice.start();					
				}catch(Exception e)
				{
					e.printStackTrace();
					return false;
				}
				return true;
			}
		return false;
	}

	/**
	 * stop reader and close bluetooth device.
	 */
	public void btStop(){
		// CommonLib is stopped before the device is closed.
		Stop();
		if(btDevice!=null)
		{
			btDevice.close();
		}
		if(stateReceiver!=null){
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, for example after pauseListenBluetooth. That exception is caught
				// here.
				context.unregisterReceiver(stateReceiver);//unregister bluetooth state receiver.
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void clearCommand() {
		btDevice.clearCommand();
	}

	public boolean connectBTDeviceByAddress(String address)
	{
		// The fixed 10000 is passed to btDevice as the second argument, as in
		// connectBTDeviceByName.
		return btDevice.connectBTdeviceByAddress(address,10000);
	}
	
	public boolean connectBTDeviceByName(String name)
	{
		return btDevice.connectBTdeviceByName(name,10000);
	}
	
	public void disconnectBTDevice(){
		// Queued commands are cancelled before the link is dropped, so none are left waiting on
		// it.
		cancelAllCommands();
		btDevice.disconnectBTdevice();
	}

	public int getBTMode(){
		return btDevice.getBTMode();
	}
	
	@Override
	protected String getCommand(){
		return btDevice.getCommand();
	}

	public boolean isConnectBTDevice(){
		// This reads a static flag of the device class, shared by all instances, not a field of
		// btDevice.
		return	device.mIsConnect;
	}
	
	@Override
	protected boolean isStreamMode() {
		return true;
	}
	
	@Override
	public void onCommandTimeout(String action) {
		// The response is posted to the handler, so cmdCall runs on the thread that created this
		// BTLib, not on the timeout thread.
		handler.post(new BTTimeoutResponse(this));
	}
	
	@Override
	public void onDataReceived(){
		// btDevice.getCommand() runs before CommonLib handles the received data.
		getCommand();
		super.onDataReceived();
	}
	
	public void pauseListenBluetooth(){
		try 
		{
			// stateReceiver is kept after unregistering. A second pause throws inside and is
			// caught.
			if(stateReceiver!=null)context.unregisterReceiver(stateReceiver);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}

	public void resumeListenBluetooth() {
		// Each call registers a new receiver and replaces the field. Call this again only after
		// pausing, because the field keeps only the newest receiver and only that one can be
		// unregistered.
		stateReceiver=new BluetoothStateReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter(
				"android.bluetooth.adapter.action.STATE_CHANGED");
		context.registerReceiver(stateReceiver, filter);
	}
	
	/**
	 * Scan system bluetooth device and connect with mpay when found it.
	 * @return true --setting Connecting timeout event.
	 */
	public boolean scanBTDevice(){
		// Mode 3 has both bits set (BT_MODE_CB|BT_MODE_BLE), so the scan limit doubles from 20000
		// to 40000.
		long timeout=20000;
		if(this.btMode==(BT_MODE_CB|BT_MODE_BLE))
			timeout=40000;
		return btDevice.connectBTdeviceByScan(timeout);
	}

	@Override
	public void sendCommand(String command,boolean addCrc) {
		btDevice.send(command, addCrc);
	}

	@Override
	public void sendCommand(String[] commands) {
		btDevice.send(commands);
		
	}
	
	/**
	 * The listener is kept here for btStart's state notice and is also handed to btDevice.
	 */
	public void setBTListener(BluetoothListener listener){
		btListener=listener;
		btDevice.setBTListener(listener);
	}

	/**
	 * Throws if a single-transport mode names missing hardware, or if mode is 0. A combined mode
	 * is reduced instead: 3 on a device without BLE becomes 3 & ~2 = 1.
	 */
	public void setBTMode(int mode)  throws Exception{//set specifies mode
		if(context.getPackageManager().hasSystemFeature(FEATURE_BLUETOOTH_LE)==false&&mode==BT_MODE_BLE){
			throw new Exception("no support BLE!");			
		}
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)==false&&mode==BT_MODE_CB){
			throw new Exception("no support Class BT!");			
		}
		if(mode==0){
			throw new Exception("Invalid mode!!!");			
		}
		if(context.getPackageManager().hasSystemFeature(FEATURE_BLUETOOTH_LE)==false){
			mode=(mode&~BT_MODE_BLE);
		}
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)==false){
			mode=(mode&~BT_MODE_CB);
		}
		btMode=mode;
		btDevice.setBTMode(mode);
	}
}
