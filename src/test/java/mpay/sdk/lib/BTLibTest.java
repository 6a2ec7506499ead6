package mpay.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrelix.huiboss.old.device.ReaderLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.interfaces.CommandListener;
import mpay.sdk.lib.util.Util;
import stub.reader.ReaderGatt;

/** The SDK's command queue over the BLE link to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BTLibTest {
    final List<String> events = new ArrayList<>();
    BTLib lib;

    @SuppressWarnings("unchecked")
    <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            events.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    @Before
    public void connect() throws Exception {
        ReaderLink.install();
        lib = new BTLib(RuntimeEnvironment.getApplication(), false);
        lib.setBTListener(recorder(BluetoothListener.class));
        lib.setCommandListener(recorder(CommandListener.class));
        lib.btStart();
        lib.connectBTDeviceByAddress(ReaderGatt.ADDRESS);
        assertTrue(ReaderLink.run(() -> events.contains("onBluetoothDeviceConnected")));
        events.clear();
    }

    @Test
    public void queuedCommandsGoOutInTurnAndRepliesReachTheirAction() {
        lib.SMP_PICC_Activate(3000);
        lib.SMP_MifareClassic_Auth("A", 1, "FFFFFFFFFFFF", 3000);
        lib.SMP_MifareClassic_ReadBlock(1, 0, 3000);
        lib.SMP_GetVersion(3000);
        assertTrue(ReaderLink.run(() -> events.size() == 4));
        assertEquals("onSMP_PICC_Activate[true, 04A1B2C3]", events.get(0));
        assertEquals("onSMP_MifareClassic_Auth[true]", events.get(1));
        assertTrue(events.get(2), events.get(2).matches("onSMP_MifareClassic_ReadBlock\\[true, [0-9A-F]{32}]"));
        assertEquals("onSMP_Response[-1, STATUS_READER_NOT_SUPPORT_COMMAND, GetVersion]", events.get(3));
    }

    @Test
    public void aSilentReaderTimesOut() throws Exception {
        ReaderLink.silent = true;
        lib.disconnectBTDevice();
        lib.connectBTDeviceByAddress(ReaderGatt.ADDRESS);
        assertTrue(ReaderLink.run(() -> events.contains("onBluetoothDeviceConnected")));
        lib.SMP_PICC_Activate(3000);
        assertTrue(ReaderLink.run(() -> events.contains("onSMP_Response[4, STATUS_READER_TIMEOUT, PICC_Activate]")));
    }

    @Test
    public void frameRules() {
        assertEquals("000A", Util.intToHexForLen("4101FFFFFFFFFFFF"));
        assertEquals("1B000225407C", Util.addCRC("1B00022540"));
        assertTrue(Util.isCRCCorrect("1C00050004A1B2C3CD"));
        assertEquals(false, Util.isCRCCorrect("1C00050004A1B2C3CE"));
        assertEquals("", Util.bytes2HexString(new byte[8], -1));
        assertTrue(Util.haveNextPackageToSend("1C00010A17"));
    }
}
