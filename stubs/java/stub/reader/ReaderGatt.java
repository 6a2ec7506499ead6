// Stand-in for the card reader's BLE side (GATT service ff00: notify ff02, write ff01); CardReader does the answering.
package stub.reader;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Function;

/**
 * The reader's GATT service for one connection. What the host writes to ff01 goes to CardReader; each reply
 * comes back as notifications of ff02, 20 bytes at most each, through the connection's callback.
 */
public class ReaderGatt {
    public static final String NAME = "MPAY-READER";
    public static final String ADDRESS = "00:11:22:33:AA:BB";

    private static UUID uuid(String s) {
        return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
    }

    public static BluetoothGattService service(BluetoothGatt gatt, BluetoothGattCallback callback) {
        return service(gatt, callback, "ff00", "ff02", BluetoothGattCharacteristic.PROPERTY_NOTIFY, "ff01", CardReader::receive);
    }

    /**
     * A reader's service under these short UUIDs, its notify characteristic with these properties: each chunk the
     * host writes goes to answer, and the reply it gives (null: none) comes back as notifications.
     */
    public static BluetoothGattService service(final BluetoothGatt gatt, final BluetoothGattCallback callback, String service,
            String notify, int notifyProperties, String write, final Function<byte[], byte[]> answer) {
        BluetoothGattService s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(uuid(notify), notifyProperties,
                BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(uuid(write),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                super.setValue(value);
                byte[] reply = answer.apply(value);
                for (int i = 0; reply != null && i < reply.length; i += 20) {
                    synchronized (n) {
                        n.setValue(Arrays.copyOfRange(reply, i, Math.min(i + 20, reply.length)));
                        callback.onCharacteristicChanged(gatt, n);
                    }
                }
                return true;
            }
        };
        s.addCharacteristic(n);
        s.addCharacteristic(w);
        return s;
    }
}
