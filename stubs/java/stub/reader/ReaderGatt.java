// Stand-in for the card reader's BLE side (GATT service ff00: notify ff02, write ff01); CardReader does the answering.
package stub.reader;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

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

    public static BluetoothGattService service(final BluetoothGatt gatt, final BluetoothGattCallback callback) {
        BluetoothGattService service = new BluetoothGattService(uuid("ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("ff02"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("ff01"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                super.setValue(value);
                byte[] reply = CardReader.receive(value);
                for (int i = 0; reply != null && i < reply.length; i += 20) {
                    synchronized (notify) {
                        notify.setValue(Arrays.copyOfRange(reply, i, Math.min(i + 20, reply.length)));
                        callback.onCharacteristicChanged(gatt, notify);
                    }
                }
                return true;
            }
        };
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        return service;
    }
}
