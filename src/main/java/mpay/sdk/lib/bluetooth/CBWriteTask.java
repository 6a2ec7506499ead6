/*
 * Sends one byte array through the device's current socket thread; it does nothing when no socket
 * thread exists and swallows any exception.
 */
package mpay.sdk.lib.bluetooth;

final class CBWriteTask implements Runnable
{
	private CBdevice cbDevice = null;
	private byte []data = null;
	CBWriteTask(CBdevice cb, byte []bytes)
	{
		cbDevice = cb;
		data = bytes;
	}
	@Override
	public void run()
	{
		try {

			if( cbDevice.socketThread != null )
			{
				cbDevice.socketThread.write( data );
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
