/*
 * Drives a Bluetooth LE link: it scans with one shared callback, opens a GATT connection, and
 * turns on notifications for one of several service profiles before sending MESSAGE_CONNECTED to
 * handDataRecv. enableServiceNotify picks the profile row. Row 0 (QPP) sorts the service's
 * characteristics by their properties into static lists and walks notifyList with notifyIndex. The
 * other rows enable the fixed notify UUIDs of their row one descriptor write at a time through
 * enableNotify. Outgoing data is queued to one writer thread. The lists, counters and scan flag
 * are static, so every instance shares them.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.interfaces.ScanStateListener;

public class BLEdevice extends device
{
  public static final int ServerBufferSize = 20;
  /**
   * Notify-capable characteristics of the QPP service, refilled by each qppEnable call and walked
   * in order through notifyIndex.
   */
  private static ArrayList notifyList = new ArrayList();
  public static final int qppServerBufferSize = 20;
  /**
   * Characteristics whose properties are exactly write-without-response, found by qppEnable.
   */
  private static ArrayList writeList;
  /**
   * The characteristic last examined by qppEnable's loop.
   */
  private static BluetoothGattCharacteristic currentCharacteristic;
  private static boolean qppEnabled = false;
  private static byte notifyCount = 0;
  /**
   * Replaced only when qppEnable receives a non-null argument; being static, the change holds for
   * all instances.
   */
  protected static String uuidQppService = "0000cc01-0000-1000-8000-00805f9b34fb";
  protected static String uuidQppCharWrite = "0000cd01-0000-1000-8000-00805f9b34fb";
  /**
   * Position of the next notifyList entry to enable; it equals notifyList.size() once every entry
   * has been requested.
   */
  private static byte notifyIndex = 0;
  private static boolean scanning;
  private static BluetoothAdapter.LeScanCallback scanCallback;
  /** One thread at most, ended after a second without work. */
  private static final Executor writer = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  /**
   * Set by connect, then closed and set to null by close or disconnect.
   */
  BluetoothGatt gatt;
  private final BluetoothGattCallback gattCallback;
  BluetoothGattService gattService;
  /**
   * Profile rows indexed by serviceIndex; descriptorUuids, notifyUuids and writeUuids use the same
   * row order, and some rows repeat a service UUID while listing different characteristics.
   */
  final UUID[] serviceUuids = { UUID.fromString("0000cc01-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000cc01-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000bc01-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000bc01-0000-1000-8000-00805f9b34fb"), UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7"), UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66") };
  /**
   * descriptorUuids[r][j] belongs to notifyUuids[r][j], so each row here must be at least as long
   * as the matching notify row, or enableNotify indexes past it.
   */
  private UUID[][] descriptorUuids = { { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") } };
  private UUID[][] notifyUuids = { { UUID.fromString("0000cc01-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("0000cc01-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ce02-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ce03-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ce04-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ce05-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ce06-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("0000be01-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("0000be01-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8") }, { UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66") } };
  final UUID[][] writeUuids = { { UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000cd02-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000cd03-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000cd04-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000cd05-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000cd06-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66") }, { UUID.fromString("0000bd01-0000-1000-8000-00805f9b34fb") }, { UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba") }, { UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66") } };
  /**
   * Row chosen by enableServiceNotify; 0 selects the QPP path, any other value the fixed UUID
   * rows.
   */
  int serviceIndex = 0;
  int step = 0;

  static
  {
    writeList = new ArrayList();
    scanning = false;
    scanCallback = new ScanCallback();
  }

  public BLEdevice(Context context, DataListener dataListener)
  {
    super(context, dataListener);
    new Handler();
    this.gattCallback = new BLEGattCallback(this);
  }

  /**
   * Enables notification number index of the current row, or sends MESSAGE_CONNECTED once index
   * has passed the row's end. For example, row 1 has one entry: index 0 writes its descriptor, and
   * index 1 then reports the connection. Returns false when the characteristic or descriptor is
   * absent from gattService.
   */
  private boolean enableNotify(int index)
  {
    if (index < this.notifyUuids[this.serviceIndex].length)
    {
      BluetoothGattCharacteristic characteristic = this.gattService.getCharacteristic(this.notifyUuids[this.serviceIndex][index]);
      if (characteristic == null)
        return false;
      this.gatt.setCharacteristicNotification(characteristic, true);
      BluetoothGattDescriptor descriptor = characteristic.getDescriptor(this.descriptorUuids[this.serviceIndex][index]);
      if (descriptor == null)
        return false;
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      // The write completes asynchronously, and Android runs one GATT operation at a time, so the
      // next index has to be enabled in a later call.
      this.gatt.writeDescriptor(descriptor);
      return true;
    }
    // all notifications of the service are enabled
    Message message = this.handDataRecv.obtainMessage();
    message.arg1 = MESSAGE_CONNECTED;
    this.handDataRecv.sendMessage(message);
    return true;
  }

  private static boolean setCharacteristicNotify(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, boolean enable)
  {
    // With no gatt, no write happens and MESSAGE_CONNECTED is sent instead. A NullPointerException
    // or IllegalArgumentException is printed and the method returns true.
    if (bluetoothGatt != null)
    {
      bluetoothGatt.setCharacteristicNotification(characteristic, enable);
      try
      {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null)
        {
          descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
          // Returns whether Android accepted the write request, not whether the write succeeded.
          return bluetoothGatt.writeDescriptor(descriptor);
        }
        return false;
      }
      catch (NullPointerException nullPointerException)
      {
        nullPointerException.printStackTrace();
        return true;
      }
      catch (IllegalArgumentException illegalArgumentException)
      {
        illegalArgumentException.printStackTrace();
        return true;
      }
    }
    Message message = handDataRecv.obtainMessage();
    message.arg1 = MESSAGE_CONNECTED;
    handDataRecv.sendMessage(message);
    return true;
  }

  // Selects the service profile and starts enabling its notifications
  static boolean enableServiceNotify(BLEdevice bleDevice, int index)
  {
    // Both fields are set before the dispatch, so they change even when the index is rejected.
    bleDevice.serviceIndex = index;
    bleDevice.step = 0;
    switch (index)
    {
    case 0:
      // The current static UUIDs are passed back in, so qppEnable keeps them unchanged.
      return qppEnable(bleDevice.gatt, uuidQppService, uuidQppCharWrite);
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      return bleDevice.enableNotify(0);
    default:
      return false;
    }
  }

  // After each descriptor write: the next notify of the row, or for QPP the connect once all are on
  static void setQPPNotification(BLEdevice bleDevice, int index)
  {
    // On the QPP path nothing happens here while entries remain, because only qppEnable and
    // setQppNextNotify advance notifyIndex.
    if (bleDevice.serviceIndex != 0)
    {
      bleDevice.enableNotify(index);
    }
    else if (notifyIndex == notifyList.size())
    {
      Message message = handDataRecv.obtainMessage();
      message.arg1 = MESSAGE_CONNECTED;
      handDataRecv.sendMessage(message);
    }
  }

  public static boolean qppEnable(BluetoothGatt bluetoothGatt, String serviceUuid, String charWriteUuid)
  {
    // Resets the shared lists and counters so that a new connection does not inherit entries from
    // an earlier one.
    writeList.clear();
    notifyList.clear();
    notifyIndex = 0;
    notifyCount = 0;
    if (serviceUuid != null)
      uuidQppService = serviceUuid;
    if (charWriteUuid != null)
      uuidQppCharWrite = charWriteUuid;
    // Checked after the substitutions, so an empty UUID given earlier still fails here.
    if ((bluetoothGatt == null) || (uuidQppService.isEmpty()) || (uuidQppCharWrite.isEmpty()))
      return false;
    BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(uuidQppService));
    if (service == null)
      return false;
    List characteristics = service.getCharacteristics();
    for (int i = 0; i < characteristics.size(); i++)
    {
      currentCharacteristic = (BluetoothGattCharacteristic)characteristics.get(i);
      // 4 (write-without-response) must match exactly; any characteristic with the notify bit
      // (16) set, whatever other property bits it has, goes to the notify list.
      if (currentCharacteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
        writeList.add(currentCharacteristic);
      else if ((currentCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
        notifyList.add(currentCharacteristic);
    }
    // Needs at least one notify characteristic; with none it returns false and the connection is
    // never reported as made.
    if (notifyList.isEmpty() || !setCharacteristicNotify(bluetoothGatt, (BluetoothGattCharacteristic)notifyList.get(0), true))
      return false;
    // Entry 0 is now requested, so notifyIndex becomes 1. With a single notify characteristic it
    // already equals the list size, and setQPPNotification will report the connection.
    notifyIndex++;
    notifyCount++;
    return true;
  }

  public static boolean setQppNextNotify(BluetoothGatt bluetoothGatt, boolean enable)
  {
    // Once every entry has been requested, this returns true without writing.
    if (notifyIndex == notifyList.size())
      return true;
    // The post-increment enables the current entry and then advances: with size 3 and notifyIndex
    // 1, entry 1 is written and notifyIndex becomes 2.
    return setCharacteristicNotify(bluetoothGatt, (BluetoothGattCharacteristic)notifyList.get(notifyIndex++), enable);
  }

  public void close()
  {
    // disconnect closes the gatt only when connected; the check below closes a gatt left open by a
    // pending or failed attempt.
    stopscan();
    disconnect();
    if (this.gatt != null)
    {
      this.gatt.close();
      this.gatt = null;
    }
  }

  public boolean connect(BluetoothDevice bluetoothDevice)
  {
    stopscan();
    disconnect();
    // An attempt still pending (disconnect only closes a completed connection) is closed too.
    if (this.gatt != null)
      this.gatt.close();
    // autoConnect false asks for a direct connection. The method returns true whatever connectGatt
    // yields.
    this.gatt = bluetoothDevice.connectGatt(this.context, false, this.gattCallback);
    return true;
  }

  public void disconnect()
  {
    if (this.connected)
    {
      // The flag is cleared before the GATT calls, so a second call does nothing.
      this.connected = false;
      if (this.gatt != null)
      {
        this.gatt.disconnect();
        this.gatt.close();
        this.gatt = null;
      }
    }
  }

  public void scan(ScanStateListener listener)
  {
    // Without an adapter, scan and stopscan both return at once.
    if (bluetoothAdapter == null)
      return;
    // stopscan sets scanStateListener to null, so the new listener must be stored after this call.
    stopscan();
    scanStateListener = listener;
    scanning = true;
    bluetoothAdapter.startLeScan(scanCallback);
  }

  @Override
  public void send(byte[] data)
  {
    // Sends run one after another, in order, on one writer thread, so back-to-back sends never
    // interleave their chunks.
    writer.execute(new BLEWriteTask(this, data));
  }

  public void stopscan()
  {
    if (bluetoothAdapter == null)
      return;
    // stopLeScan is called only for a scan this class started; clear() below runs in every case.
    if (scanning)
    {
      scanStateListener = null;
      scanning = false;
      bluetoothAdapter.stopLeScan(scanCallback);
    }
    clear();
  }
}
