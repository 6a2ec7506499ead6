package mpay.sdk.lib.util;

import android.bluetooth.BluetoothDevice;

public class BTUtil {

    public static boolean autoBond(Class<?> btClass, BluetoothDevice dev, String pin) throws Exception {
        return (Boolean) btClass.getMethod("setPin", byte[].class).invoke(dev, pin.getBytes());
    }

    public static boolean createBond(Class<?> btClass, BluetoothDevice dev) throws Exception {
        return (Boolean) btClass.getMethod("createBond").invoke(dev);
    }

    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice dev) throws Exception {
        return (Boolean) btClass.getMethod("cancelPairingUserInput").invoke(dev);
    }
}
