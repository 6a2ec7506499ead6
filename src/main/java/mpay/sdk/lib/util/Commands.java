/*
 * Builds and parses hex-string messages exchanged with a card reader, where every two characters
 * form one byte. Reply strings are read at fixed positions: the status code at characters 6–8 and
 * the first data byte at 8–10. Each getter slices its code from the reply and walks one of the
 * static tables, whose rows are "code;text" strings split on ';'. The two split methods unpack
 * card data into a four-slot array in which slot 0 keeps the raw input and slots 1–3 hold decoded
 * fields or fixed placeholder texts.
 */
package mpay.sdk.lib.util;

public class Commands {
	public static final String Commands_TAG = "Commands";

	/** 告知讀卡機傳送下一份資料 */
	public static final String COMMAND_PLEASE_SEND_NEXT = "1B0003252600";
	
	/** 回應讀卡機"可傳送下一份資料" */
	public static final String RESPONSE_CAN_SEND_NEXT = "1C00010A17";

	private static boolean initialized;

	/**
	 * Formats each byte as two lowercase hex digits, putting a comma after every fourth byte and a
	 * space after the others, so {1B,00,02,25,13} gives "1b 00 02 25,13 ".
	 */
	public static void LogCommand(byte cmd[])
	{
		int i = 0;
		// 將指令轉為十六進位字串, 每4個位元組以逗號分隔
		StringBuffer temp = new StringBuffer();
		for (i = 0; i < cmd.length; i++) {
			temp.append(String.format("%02x", cmd[i]));
			if ((i + 1) % 4 == 0) {
				temp.append(",");
			} else {
				temp.append(" ");
			}
		}
	}

	/**
	 * Tests only positions fromIndex, fromIndex+2, and so on, so matches stay byte-aligned. In
	 * "A13A25", a search for "A2" from 2 checks "3A" then "25" and returns -1, whereas
	 * String.indexOf would find the "A2" that straddles index 3.
	 */
	private static int indexOfHexPair(String text, String pair, int fromIndex) {
		int i = fromIndex;
		// The second test keeps two characters available for substring(i, i+2); with an odd
		// remainder the last character is never tested.
		while (i < text.length() && i + 1 < text.length()) {
			if (text.substring(i, i + 2).equals(pair)) return i;
			i += 2;
		}
		return -1;
	}

	/**
	 * <b>方法名稱:</b>getBatteryStatusResponseMessage <br>
	 * <b>功能說明:</b>依<b>電池狀態</b>回應取出其對應狀態訊息 <br>
	 */
	public static String getBatteryStatusResponseMessage(String response_status) 
	{
		try{
			// Characters 8–10 are the first byte after the four-byte header, and uppercasing lets
			// lowercase hex match the keys; for example "03" yields "FULL". A null reply throws
			// NullPointerException, which is not caught.
			String code = response_status.substring(8, 10).toUpperCase().trim();

			for (int i = 0; i < BATTERY_STATE_RESPONSE.length; i++) 
			{
				String[] t = BATTERY_STATE_RESPONSE[i].split(";");
				
				if (t[0].equals(code)) 
				{
					return t[1];
				}
			}
		}
		catch (IndexOutOfBoundsException e){
			// A reply shorter than 10 characters lands here and returns row 1's text, "1/3",
			// rather than the empty string.
			String[] t = BATTERY_STATE_RESPONSE[1].split(";");
			return t[1];
		}

		// A code with no row, such as "07", gives the empty string.
		return "";
	}

	/**
	 * <b>方法名稱:</b>getCRCErrorMessage <br>
	 * <b>功能說明:</b>取出<b>CRC檢查錯誤</b>之訊息 <br>
	 */
	public static String getCRCErrorMessage() 
	{
		// Reads row 3, the "03" entry, by position, so inserting or reordering rows above it in
		// RESPONSE changes the returned text.
		return RESPONSE[3].split(";")[1];
	}

	/**
	 * <b>方法名稱:</b>getDataParameters <br>
	 * <b>功能說明:</b>取出回應中第8個字元起至最後一個位元組前之資料<br>
	 */
	public static String getDataParameters(String response_status) 
	{
		// Drops the first eight characters (four header bytes) and the last two (the final byte).
		// For "1C00010A17" this is substring(8, 8), the empty string, and a reply shorter than 10
		// characters throws StringIndexOutOfBoundsException.
		return response_status.substring(8, response_status.length() - 2);
	}

	/**
	 * <b>方法名稱:</b>getICCStatusResponseMessage <br>
	 * <b>功能說明:</b>依<b>IC卡狀態</b>回應取出其對應狀態訊息<br>
	 */
	public static String getICCStatusResponseMessage(String response_status) 
	{
		try{
			// Same slice and search as the battery lookup; "01" gives "IS_INSERTED:YES".
			String code = response_status.substring(8, 10).toUpperCase().trim();
	
			for (int i = 0; i < ICC_STATE_RESPONSE.length; i++) 
			{
				String[] t = ICC_STATE_RESPONSE[i].split(";");
				
				if (t[0].equals(code)) 
				{
					return t[1];
				}
			}
		}
		catch (IndexOutOfBoundsException e){
			// Short replies fall back to row 1, so they read as "IS_INSERTED:YES".
			String[] t = ICC_STATE_RESPONSE[1].split(";");

			return t[1];
		}

		return "";
	}

	/**
	 * <b>方法名稱:</b>getMEMCardTypeResponseMessage <br>
	 * <b>功能說明:</b>依<b>記憶卡種類型態</b>回應取出其對應狀態訊息<br>
	 */
	public static String getMEMCardTypeResponseMessage(String response_status) 
	{
		try{
			// A letter code such as "0a" only matches "0A;AT24C01" because of the uppercase step.
			String code = response_status.substring(8, 10).toUpperCase().trim();
	
			for (int i = 0; i < MEM_TYPE_RESPONSE.length; i++) 
			{
				String[] t = MEM_TYPE_RESPONSE[i].split(";");
				
				if (t[0].equals(code)) 
				{
					return t[1];
				}
			}
		}
		catch (IndexOutOfBoundsException e){
			// Fallback for short replies is row 1, "SLE4428".
			String[] t = MEM_TYPE_RESPONSE[1].split(";");
	
			return t[1];
		}

		return "";
	}

	/**
	 * <b>方法名稱:</b>getPICCTypeResponseMessage <br>
	 * <b>功能說明:</b>依<b>PICC卡種類型態</b>回應取出其對應狀態訊息<br>
	 */
	public static String getPICCTypeResponseMessage(String response_status) 
	{
		try{
			// The table texts keep the space after ';' because split does not trim, so "06"
			// returns " MIFARE_CLASSIC_M1K" with a leading space.
			String code = response_status.substring(8, 10).toUpperCase().trim();
	
			for (int i = 0; i < PICC_TYPE_RESPONSE.length; i++) 
			{
				String[] t = PICC_TYPE_RESPONSE[i].split(";");
				
				if (t[0].equals(code)) 
				{
					return t[1];
				}
			}
		}
		catch (IndexOutOfBoundsException e){
			// Short replies return row 1, " MIFARE_CLASSIC_M1K".
			String[] t = PICC_TYPE_RESPONSE[1].split(";");
	
			return t[1];
		}

		return "";
	}

	/**
	 * <b>方法名稱:</b>getReaderModeResponseMessage <br>
	 * <b>功能說明:</b>依<b>讀卡機燒寫模式</b>回應取出其對應狀態訊息 <br>
	 */
	public static String getReaderModeResponseMessage(String response_status) 
	{
		try{
			// "01" maps to "APROM"; any unlisted code gives the empty string.
			String code = response_status.substring(8, 10).toUpperCase().trim();
	
			for (int i = 0; i < READER_MODE_RESPONSE.length; i++) 
			{
				String[] t = READER_MODE_RESPONSE[i].split(";");
				
				if (t[0].equals(code)) 
				{
					return t[1];
				}
			}
		}
		catch (IndexOutOfBoundsException e){
			// Short replies return row 1, "LDROM".
			String[] t = READER_MODE_RESPONSE[1].split(";");
			return t[1];
		}

		return "";
	}

	/**
	 * <b>方法名稱:</b>getReceiveLengthErrorMessage <br>
	 * <b>功能說明:</b>取得對應<b>傳輸長度錯誤</b>訊息 <br>
	 */
	public static String getReceiveLengthErrorMessage() 
	{
		// Returns a fixed text rather than reading the "23" row of RESPONSE, so editing that row
		// does not change this message.
		return "DATA_LENGTH_ERROR";
	}

	/**
	 * <b>方法名稱:</b>getResponseIndex <br>
	 * <b>功能說明:</b>取出指令索引對應之<b>CODE</b> <br>
	 */
	public static String getResponseIndex(String response_status) 
	{
		// Returns the same two characters that getResponseMessage looks up; for "1C00010A17" it
		// returns "0A".
		return response_status.substring(6, 8).toUpperCase().trim();
	}

	/**
	 * <b>方法名稱:</b>getResponseMessage <br>
	 * <b>功能說明:</b>依<b>CODE</b>回應取出其對應狀態訊息 <br>
	 */
	public static String getResponseMessage(String response_status) 
	{
		try{
			// The status code sits one byte before the data byte the other getters read;
			// "1C00010A17" yields "0A", which maps to "STATUS_READER_NEXT_PACKAGE".
			String code = response_status.substring(6, 8).toUpperCase().trim();
	
			for (int i = 0; i < RESPONSE.length; i++) 
			{
				String[] t = RESPONSE[i].split(";");
				
				if (t[0].equals(code)) 
				{
					return t[1];
				}
			}
		}
		catch (IndexOutOfBoundsException e){
			// Replies shorter than 8 characters return row 1, "STATUS_READER_NOT_SUPPORT_COMMAND".
			String[] t = RESPONSE[1].split(";");
	
			return t[1];
		}

		// Codes not in the table, such as "30", return the empty string.
		return "";
	}

	/**
	 * <b>方法名稱:</b>splitCardInfoData <br>
	 * <b>功能說明:</b>解析卡片之基本訊息 (卡號、持卡人姓名、有效日期)<br>
	 */
	public static String[] splitCardInfoData(String CardData) 
	{
		// Slot 0 keeps the raw input; slots 1–3 get the decoded PAN, holder name and expiry, or a
		// placeholder when a field decodes empty.
		String temp[] = new String[4];

		temp[0] = CardData;

		//========= Card Data "<< A1 + PAN >><< B1 + Holder Name >><< C1 + Expiry Date >>" =========//

		int a1, b1, c1;

		// The last occurrence of each marker sets the field boundaries, and B1 and C1 must come
		// after A1 in that order. A missing B1 or C1 gives -1 and makes the substrings below throw
		// StringIndexOutOfBoundsException.
		a1 = CardData.lastIndexOf("A1");
		b1 = CardData.lastIndexOf("B1");
		c1 = CardData.lastIndexOf("C1");

		String string_pan = CardData.substring(a1 + 2, b1);
		String string_holder_name = CardData.substring(b1 + 2, c1);
		String string_expired_date = CardData.substring(c1 + 2 , CardData.length());
		
		// Decoding happens before the emptiness checks, so those checks apply to the decoded text.
		string_pan 				= Util.hexToASCII(string_pan);
		string_holder_name 		= Util.hexToASCII(string_holder_name);
		string_expired_date 	= Util.hexToASCII(string_expired_date);

		int pan_len = 0;
		
		//=========  PAN  =========//
		if (string_pan.equals("")) 
			temp[1] = "NO_PAN";
		else 
			pan_len = string_pan.length();	
		
		// A non-empty decoded PAN is stored unchanged; an empty one already holds "NO_PAN".
		if (pan_len > 0) 
			temp[1] = string_pan;
		else if (temp[1] == null)
			temp[1] = "LENGTH_ERROR";
		
		//=========  Holder Name  =========//
		if (string_holder_name.equals("")) 
			temp[2] = "NO_HOLDER_NAME";
		else 
			temp[2] = string_holder_name;
		
		//=========  Expired Date  =========//
		if (string_expired_date.equals("")) 
			temp[3] = "NO_EXPIRED_DATE";
		else
			temp[3] = string_expired_date.substring(0,2) + "/" + string_expired_date.substring(2,string_expired_date.length());

		// The expiry has gained a slash after its first two characters, so a decoded "1225" is
		// returned as "12/25". A non-empty expiry shorter than two characters makes substring(0,2)
		// throw.
		return temp;
	}

	/**
	 * <b>方法名稱:</b>splitMagneticCardData <br>
	 * <b>功能說明:</b>解析<b>磁條卡</b>之基本訊息<br>
	 *  
	 * Magnetic < [T1Len] [T1Data] [T2Len] [T2Data] [T3Len] [T3Data] > 或 < A1 [T1Data] A2 [T2Data] A3 [T3Data] >
	 */
	public static String[] splitMagneticCardData(String CardData) 
	{
		String temp[] = new String[4];
		int dataLength, track_1_len, track_2_len, track_3_len;
		int offset, length;
		
		temp[0] = CardData;

		// Empty input returns with only slot 0 set and slots 1–3 left null.
		if (CardData.length() == 0) 
			return temp;

		// Input not starting with "A1" is read as length-prefixed tracks.
		if (!CardData.startsWith("A1")) 
		{
			offset 				= 0;
			length 				= offset + 2;
			dataLength 			= Util.convertHexStringToInt(CardData.substring(offset, length));
			// Each length byte counts bytes, and the left shift doubles it into hex characters.
			// For "01410000", "01" takes the two characters "41" as track 1, and each following
			// "00" yields an empty track.
			track_1_len 		= dataLength << 1;
			offset 				= length;
			length 				= offset + track_1_len;
			// Input shorter than its length bytes promise throws StringIndexOutOfBoundsException.
			String track_1_Data = CardData.substring(offset, length);
			offset 				= length;
			length 				= offset + 2;
			dataLength 			= Util.convertHexStringToInt(CardData.substring(offset, length));
			track_2_len 		= dataLength << 1;
			offset 				= length;
			length 				= offset + track_2_len;
			String track_2_Data = CardData.substring(offset, length);
			offset 				= length;
			length 				= offset + 2;
			dataLength 			= Util.convertHexStringToInt(CardData.substring(offset, length));
			track_3_len 		= dataLength << 1;
			offset 				= length;
			length 				= offset + track_3_len;
			String track_3_Data = CardData.substring(offset, length);
			// An empty track or "F5" gives "T1 Empty", a one-byte "F1" to "F4" gives "T1 Error",
			// and anything else is decoded with Util.hexToASCII. Tracks 2 and 3 below follow the
			// same rules.
			if ( !track_1_Data.equals("") && !track_1_Data.equals("F5") ) {
				if ( track_1_Data.equals("F1") || track_1_Data.equals("F2") || track_1_Data.equals("F3") || track_1_Data.equals("F4") )
					temp[1] = "T1 Error";
				else
					temp[1] = Util.hexToASCII(track_1_Data);
		    }
		    else
		    	temp[1] = "T1 Empty";

			
		    if ( !track_2_Data.equals("") && !track_2_Data.equals("F5") ) {
		    	if ( track_2_Data.equals("F1") || track_2_Data.equals("F2") || track_2_Data.equals("F3") || track_2_Data.equals("F4") )
		    		temp[2] = "T2 Error";
		    	else
		    		temp[2] = Util.hexToASCII(track_2_Data);
		    }
		    else
		    	temp[2] = "T2 Empty";
		    
		    if ( !track_3_Data.equals("") && !track_3_Data.equals("F5") ) {
		    	if ( track_3_Data.equals("F1") || track_3_Data.equals("F2") || track_3_Data.equals("F3") || track_3_Data.equals("F4") )
		    		temp[3] = "T3 Error";
		    	else
		    		temp[3] = Util.hexToASCII(track_3_Data);
		    }
		    else
		    	temp[3] = "T3 Empty";
			
			return temp;
		}

		// Track 1 starts after the leading "A1", and the A2 search begins at offset 2 so that it
		// moves in byte steps.
		offset 				= 2;
		int offset_2 		= indexOfHexPair(CardData, "A2", offset);
		length 				= offset_2 + 2;
		// A3 is searched only after A2, so an "A3" pair inside track 1 is not taken as a marker.
		int offset_3 		= indexOfHexPair(CardData, "A3", length);

        // This path returns null instead of an array, so callers must handle both a null result
        // and an array with null slots.
        if (offset_2 < 0 || offset_3 < 0) {
            // A2 or A3 marker missing
            return null;
        }

		String track_1_Data = CardData.substring(offset, offset_2);
		String track_2_Data = CardData.substring(offset_2 + 2, offset_3);
		// Track 3 runs to the end of the input.
		String track_3_Data = CardData.substring(offset_3 + 2);
		// Same empty, error and decode rules as the length-prefixed path.
		if ( !track_1_Data.equals("") && !track_1_Data.equals("F5") ) {
			if ( track_1_Data.equals("F1") || track_1_Data.equals("F2") || track_1_Data.equals("F3") || track_1_Data.equals("F4") )
				temp[1] = "T1 Error";
			else
				temp[1] = Util.hexToASCII(track_1_Data);
	    }
	    else
	    	temp[1] = "T1 Empty";
		
	    if ( !track_2_Data.equals("") && !track_2_Data.equals("F5") ) {
	    	if ( track_2_Data.equals("F1") || track_2_Data.equals("F2") || track_2_Data.equals("F3") || track_2_Data.equals("F4") )
	    		temp[2] = "T2 Error";
	    	else
	    		temp[2] = Util.hexToASCII(track_2_Data);
	    }
	    else
	    	temp[2] = "T2 Empty";
	    
	    if ( !track_3_Data.equals("") && !track_3_Data.equals("F5") ) {
	    	if ( track_3_Data.equals("F1") || track_3_Data.equals("F2") || track_3_Data.equals("F3") || track_3_Data.equals("F4") )
	    		temp[3] = "T3 Error";
	    	else
	    		temp[3] = Util.hexToASCII(track_3_Data);
	    }
	    else
	    	temp[3] = "T3 Empty";

		return temp;
	}

	// Table 1. Command List
	public static final String[] COPMMANDS = {
		/* 0  */"<DATA>;;Command;00",
		/* 1  */"1B00021011;1C00NNSW;MagneticCardRead;01",
		/* 2  */"1B00022513;1C00NNSW;GetReaderMode;02",
		/* 3  */"1B00022521;1C00NNSW;GetVersion;03",
		/* 4  */"1BNDNN2522<NAME>;1C00NNSW;SetBluetoothDeviceName;04",
		/* 5  */"1B00022524;1C00NNSW;GetReaderSN;05",
		/* 6  */"1BNDNN2525<SN>;1C00NNSW;SetReaderSN;06",
		/* 7  */"1B00022527;1C00NNSW;GiveUpAction;07",
		/* 8  */"1B0002252B;1C00NNSW;DetectBattery;08",
		/* 9  */"1B0003252C<TIMER>;1C00NNSW;SetSleepTimer;09",
		/* 10 */"1B00032534<INDEX>;1C00NNSW;ICC_SetCardPort;10",
		/* 11 */"1B00022535;1C00NNSW;ICC_GetCardStatus;11",
		/* 12 */"1B00022536;1C00NNSW;ICC_PowerOn;12",
		/* 13 */"1B00022537;1C00NNSW;ICC_PowerOff;13",
		/* 14 */"1BNDNN2538<C-APDU>;1CNDNNSW;ICC_Access;14",
		/* 15 */"1B00022540;1C00NNSW;ICC_PICC_GetCardholderInfo;15",
		/* 16 */"1B00032600<TYPE>;1C00NNSW;MEM_SelectCardType;16",
		/* 17 */"1B00022601;1C00NNSW;MEM_PowerOn;17",
		/* 18 */"1B00022602;1C00NNSW;MEM_GetCardType;18",
		/* 19 */"1B00062603<DATA>;1CNDNNSW;MEM_ReadData;19",
		/* 20 */"1BNDNN2604<DATA>;1C00NNSW;MEM_WriteData;20",
		/* 21 */"1B00022605;1C00NNSW;MEM_PowerOff;21",
		/* 22 */"1B00022607;1C00NNSW;MEM_GetErrorCounter;22",
		/* 23 */"1BNDNN2608<DATA>;1C00NNSW;MEM_VerifyPSC;23",
		/* 24 */"1B00062609<LE>;1C00NNSW;MEM_GetPSC;24",
		/* 25 */"1BNDNN260A<DATA>;1C00NNSW;MEM_ModifyPSC;25",
		/* 26 */"1B00062700<DATA>;1CNDNNSW;MEM_SLE4428_ReadDataWithProtectBit;26",
		/* 27 */"1BNDNN2701<DATA>;1C00NNSW;MEM_SLE4428_WriteDataWithProtectBit;27",
		/* 28 */"1B00022800;1CNDNNSW;MEM_SLE4442_ReadProtectionData;28",
		/* 29 */"1BNDNN2801<DATA>;1C00NNSW;MEM_SLE4442_WriteProtectionData;29",
		/* 30 */"1BNDNN2903<DATA>;1C00NNSW;MEM_AT88SC153_AT88SC1608_InitializeAuth;30",
		/* 31 */"1BNDNN2904<DATA>;1C00NNSW;MEM_AT88SC153_AT88SC1608_VerifyAuth;31",
		/* 32 */"1BNDNN2905<DATA>;1C00NNSW;MEM_AT88SC153_AT88SC1608_VerifyPassword;32",
		/* 33 */"1BNDNN2A00<DATA>;1C00NNSW;MEM_AT88SC102_AT88SC1604_CompareSecurityCode;33",
		/* 34 */"1B00032A01<LEVEL>;1C00NNSW;MEM_AT88SC102_AT88SC1604_SwitchSecurityLevel;34",
		/* 35 */"1BNDNN2A02<DATA>;1C00NNSW;MEM_AT88SC102_AT88SC1604_BlownFuse;35",
		/* 36 */"1B00023510;1C00NNSW;PICC_GetCardType;36",
		/* 37 */"1B00023511;1C00NNSW;PICC_Activate;37",
		/* 38 */"1B00023512;1C00NNSW;PICC_Deactivate;38",
		/* 39 */"1B00023513;1C00NNSW;PICC_RATS;39",
		/* 40 */"1BNDNN3514<C-APDU>;1CNDNNSW;PICC_Access;40",
		/* 41 */"1BNDNN3515<DATA>;1C00NNSW;MifareClassic_Auth;41",
		/* 42 */"1B00033516<BLOCK>;1C00NNSW;MifareClassic_ReadBlock;42",
		/* 43 */"1BNDNN3517<DATA>;1C00NNSW;MifareClassic_WriteBlock;43",
		/* 44 */"1B00073518<DATA>;1C00NNSW;MifareClassic_Increment;44",
		/* 45 */"1B00073519<DATA>;1C00NNSW;MifareClassic_Decrement;45",
		/* 46 */"1B00123530<KEY>;1C00NNSW;MifareUltralight_Auth;46",
		/* 47 */"1B00123531<KEY>;1C00NNSW;MifareUltraligh_tWriteKey;47",
		/* 48 */"1B00033532<PageIndex>;1C00NNSW;MifareUltralight_ReadPage;48",
		/* 49 */"1B00073533<DATA>;1C00NNSW;MifareUltralight_WritePage;49",
		/* 50 */"1B000C351B<DATA>;1CNDNNSW;MifareClassicAuththenRead;50" };

	// Table 2. Response List
	public static final String[] RESPONSE = {
			/* 00 */"00;STATUS_READER_PASS",
			/* 01 */"01;STATUS_READER_NOT_SUPPORT_COMMAND",
			/* 02 */"02;STATUS_READER_PARAMETER_ERROR",
			/* 03 */"03;STATUS_STATUS_READER_CRC_ERROR",
			/* 04 */"04;STATUS_READER_TIMEOUT",
			/* 05 */"05;STATUS_READER_MAG_NOT_SWIPED",
			/* 06 */"06;STATUS_READER_PIN_NOT_PRESSED",
			/* 0A */"0A;STATUS_READER_NEXT_PACKAGE",
			/* 0B */"0B;STATUS_READER_RE-SEND_PACKAGE",
			/* 0C */"0C;STATUS_READER_ENTRY_SLEEP_MODE",
			/* 10 */"10;STATUS_READER_MAG_DATA_ERROR",
			/* 11 */"11;STATUS_READER_NOT_SUPPORT_RSA_KEY",
			/* 12 */"12;STATUS_READER_SC_REMOVED",
			/* 13 */"13;STATUS_READER_SC_POWER_ON_FAIL",
			/* 14 */"14;STATUS_READER_SC_APDU_FAIL",
			/* 15 */"15;STATUS_READER_SC_POWER_OFF_FAIL",
			/* 16 */"16;STATUS_READER_SC_TYPE_NOT_SUPPORT",
			/* 17 */"17;STATUS_READER_LOCK",
			/* 18 */"18;STATUS_READER_NOT_ENCRYPTED",
			/* 19 */"19;STATUS_READER_ENCRYPTED_FAIL",
			/* 20 */"20;STATUS_READER_PSAM_POWER_ON_FAIL",
			/* 21 */"21;STATUS_READER_PSAM_OPERATION_FAIL",
			/* 22 */"22;STATUS_READER_CANCEL",
			/* 23 */"23;STATUS_READER_DATA_LENGTH_ERROR",
			/* 24 */"24;STATUS_READER_DATA_ERROR",
			/* A0 */"A0;MSG_PLEASE_INSERT_CARD_OR_SWIPE",
			/* A1 */"A1;MSG_PLEASE_SWIPE_AGAIN",
			/* A2 */"A2;MSG_PLEASE_ENTRY_PIN",
			/* A3 */"A3;MSG_PLEASE_USE_IC_CARD",
			/* A4 */"A4;MSG_IC_CARD_FAIL_PLEASE_SWIPE_MAG_CARD",
			/* A5 */"A5;MSG_IC_INSERTED_PLEASE_DON'T_REMOVE_CARD",
			/* ?? */"others;STATUS_SDK_UNKNOW" };

	/**
	 * Row 1 of this and every other lookup table doubles as the short-reply fallback, so
	 * reordering rows changes that result.
	 */
	public static final String[] READER_MODE_RESPONSE = {
			/* 01 */"01;APROM",
			/* 02 */"02;LDROM" };

	public static final String[] ICC_STATE_RESPONSE = {
			/* 00 */"00;IS_INSERTED:NO",
			/* 01 */"01;IS_INSERTED:YES" };

	/**
	 * Keys are two uppercase hex characters, matched exactly against the uppercased, trimmed reply
	 * byte.
	 */
	public static final String[] BATTERY_STATE_RESPONSE = {
			/* 00 */"00;EMPTY",
			/* 01 */"01;1/3",
			/* 02 */"02;2/3",
			/* 03 */"03;FULL",
			/* 04 */"04;CLEAR",
			/* 05 */"05;CHARGING" };

	public static final String[] MEM_TYPE_RESPONSE = {
			/* 02 */"02;SLE4442",
			/* 04 */"04;SLE4428",
			/* 0A */"0A;AT24C01",
			/* 0B */"0B;AT24C02",
			/* 0C */"0C;AT24C04",
			/* 0D */"0D;AT24C08",
			/* 0E */"0E;AT24C16",
			/* 13 */"13;AT24C32",
			/* 14 */"14;AT24C64",
			/* 1B */"1B;AT88SC102",
			/* 1C */"1C;AT88SC1604",
			/* 1D */"1D;AT88SC153",
			/* 1E */"1E;AT88SC1608" };

	/**
	 * The text after ';' starts with a space, and the lookup returns it unchanged.
	 */
	public static final String[] PICC_TYPE_RESPONSE = {
			/* 04 */"04; MIFARE_ULTRALIGHT_C_CL2",
			/* 06 */"06; MIFARE_CLASSIC_M1K",
			/* 07 */"07; MIFARE_CLASSIC_M4K",
			/* 1D */"1D; MIFARE_PLUS_CL2_M4K_SECL3",
			/* 22 */"22; MIFARE_DESFIRE_EV1_CL2_M8K",
			/* 41 */"41; ISO_14443_4",
			/* ?? */"FF; UNKNOW" };
}
