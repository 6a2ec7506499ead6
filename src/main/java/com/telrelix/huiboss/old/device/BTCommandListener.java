/*
 * Provides an empty body for every callback in the card reader SDK's CommandListener, so a
 * listener can override only the replies it acts on. Each method receives a success flag plus
 * whatever the reader returned for that command, and drops it here. The device activity subclasses
 * it anonymously and overrides four callbacks to drive its card-reading chain: the general
 * response, contactless activation, Mifare Classic authentication and block reads. Every other
 * reply reaches one of these bodies and is ignored.
 */
package com.telrelix.huiboss.old.device;

import mpay.sdk.lib.interfaces.CommandListener;

/**
 * The class is concrete, so it can be instantiated directly; a subclass that overrides nothing
 * gets a listener that reacts to no reply.
 */
public class BTCommandListener implements CommandListener {

	/**
	 * Called with a retCode for a command reply. This base ignores it; the device activity maps
	 * some codes to messages.
	 */
	@Override
	public void onSMP_Response(int retCode, String message, String action) {

	}

	/**
	 * Receives the raw swipe plus the three track strings; all five are dropped here.
	 */
	@Override
	public void onSMP_MagneticCardRead(boolean success,
									   String raw,
									   String track1,
									   String track2,
									   String track3) {

	}

	@Override
	public void onSMP_SetReaderSN(boolean success) {

	}

	@Override
	public void onSMP_GetReaderSN(boolean success, String value) {

	}

	@Override
	public void onSMP_GetVersion(boolean success, String ver) {

	}

	@Override
	public void onSMP_SetSleepTimer(boolean success) {

	}

	@Override
	public void onSMP_SetBluetoothDeviceName(boolean success) {

	}

	@Override
	public void onSMP_GetReaderMode(boolean success, int mode, String name) {

	}

	@Override
	public void onSMP_Command(boolean success, String commString) {

	}

	@Override
	public void onSMP_DetectBattery(boolean success, int battery, String desc) {

	}

	@Override
	public void onSMP_ICC_SetCardPort(boolean success) {

	}

	/**
	 * Reply to a contact card power-on; the answer-to-reset string is ignored.
	 */
	@Override
	public void onSMP_ICC_PowerOn(boolean success, String answerToReset) {

	}

	@Override
	public void onSMP_ICC_PowerOff(boolean success) {

	}

	@Override
	public void onSMP_ICC_GetCardStatus(boolean success, int cardExist,
										String cardReady) {

	}

	@Override
	public void onSMP_ICC_Access(boolean success, String resp) {

	}

	/**
	 * Receives the raw cardholder data, the PAN, the holder name and the expiry date. This base
	 * discards all of them.
	 */
	@Override
	public void onSMP_ICC_PICC_GetCardholderInfo(boolean success,
												 String raw, String pan, String holderName, String expiry) {

	}

	/**
	 * The device activity overrides this to keep the answer-to-reset as the card number and then
	 * authenticate a sector.
	 */
	@Override
	public void onSMP_PICC_Activate(boolean success, String AnswerToReset) {

	}

	@Override
	public void onSMP_PICC_RATS(boolean success, String AnswerToReset) {

	}

	@Override
	public void onSMP_PICC_Deactivate(boolean success) {

	}

	@Override
	public void onSMP_PICC_Access(boolean success, String response) {

	}

	@Override
	public void onSMP_PICC_GetCardType(boolean success, int cardmode,
									   String description) {

	}

	/**
	 * The device activity overrides this so that each successful read appends the block data and
	 * requests the next block.
	 */
	@Override
	public void onSMP_MifareClassic_ReadBlock(boolean success, String block) {

	}

	@Override
	public void onSMP_MifareClassic_WriteBlock(boolean success) {

	}

	/**
	 * The device activity overrides this so that on success it starts reading from block 0 of the
	 * current sector.
	 */
	@Override
	public void onSMP_MifareClassic_Auth(boolean success) {

	}

	@Override
	public void onSMP_MifareClassic_AuththenRead(boolean success, String data) {

	}

	@Override
	public void onSMP_MifareClassic_Increment(boolean success) {

	}

	@Override
	public void onSMP_MifareClassic_Decrement(boolean success) {

	}

	@Override
	public void onSMP_MifareUltralight_ReadPage(boolean success, String data) {

	}

	@Override
	public void onSMP_MifareUltralight_WritePage(boolean success) {

	}

	@Override
	public void onSMP_MifareUltralight_WriteKey(boolean success) {

	}

	@Override
	public void onSMP_MifareUltralight_Auth(boolean success) {

	}

	/**
	 * Both the numeric memory card type and its description are ignored.
	 */
	@Override
	public void onSMP_MEM_GetCardType(boolean success, int cardType,
									  String description) {

	}

	@Override
	public void onSMP_MEM_SelectCardType(boolean success) {

	}

	@Override
	public void onSMP_MEM_PowerOn(boolean success, String answerToReset) {

	}

	@Override
	public void onSMP_MEM_PowerOff(boolean success) {

	}

	@Override
	public void onSMP_MEM_WriteData(boolean success) {

	}

	@Override
	public void onSMP_MEM_ReadData(boolean success, String data) {

	}

	@Override
	public void onSMP_MEM_SLE4442_WriteProtectionData(boolean success) {

	}

	@Override
	public void onSMP_MEM_SLE4442_ReadProtectionData(boolean success, String data) {

	}

	@Override
	public void onSMP_MEM_SLE4428_SLE4442_VerifyPSC(boolean success) {

	}

	@Override
	public void onSMP_MEM_SLE4428_SLE4442_ModifyPSC(boolean success) {

	}

	@Override
	public void onSMP_MEM_SLE4428_SLE4442_GetPSC(boolean success, String data) {

	}

	/**
	 * The PSC error counter value is discarded.
	 */
	@Override
	public void onSMP_MEM_SLE4428_SLE4442_GetErrorCounter(boolean success,
														  int counter) {

	}

	@Override
	public void onSMP_MEM_SLE4428_ReadDataWithPB(boolean success, String data) {

	}

	@Override
	public void onSMP_MEM_SLE4428_WriteDataWithPB(boolean success) {

	}

	@Override
	public void onSMP_MEM_AT88SC102_AT88SC1604_SwitchSecurityLevel(
			boolean success) {

	}

	@Override
	public void onSMP_MEM_AT88SC102_AT88SC1604_CompareSecurityCode(
			boolean success) {

	}

	@Override
	public void onSMP_MEM_AT88SC102_AT88SC1604_BlownFuse(boolean success) {

	}

	@Override
	public void onSMP_MEM_AT88SC153_AT88SC1608_InitializeAuth(boolean success) {

	}

	@Override
	public void onSMP_MEM_AT88SC153_AT88SC1608_VerifyAuth(boolean success) {

	}

	@Override
	public void onSMP_MEM_AT88SC153_AT88SC1608_VerifyPassword(boolean success) {

	}

	/**
	 * Reply after an action is given up; it is discarded like the other replies this base does not
	 * handle.
	 */
	@Override
	public void onSMP_GiveUpAction(boolean success) {

	}

}
