/*
 * Owns one classic Bluetooth socket for a CBdevice. run connects it and posts MESSAGE_CONNECTED or
 * MESSAGE_CONNECT_FAIL to CBdevice.handDataRecv. It then loops, reading into fresh buffers and
 * posting each as MESSAGE_READ, until close is called or a read throws, which posts
 * MESSAGE_DISCONNECTED. write, called from other threads such as CBWriteTask, sends data in paced
 * chunks on the same socket. The closed flag and cbDevice.connected are the state shared between
 * the reading thread and the callers of close and write.
 */
package mpay.sdk.lib.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CBSocketThread extends Thread {

    private final BluetoothSocket socket;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Set only by close; once true, write skips its chunks and the read loop stops at its next
     * check.
     */
    private boolean closed = false;
    private CBdevice cbDevice = null;
    /**
     * The streams are fetched here, so a socket whose streams cannot be obtained makes
     * construction fail with the IOException instead of producing a thread.
     */
    public CBSocketThread( CBdevice mCBdevice, BluetoothSocket socket ) throws IOException {
        super();
        cbDevice = mCBdevice;
        this.socket = socket;        
        try {
			inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}


    }

    public final void close() 
    {
        if(CBdevice.isDebug)
        {
            Log.e("CBdevice", "try to close bt socket.....");
        }
        // Closing the socket makes a blocked read in run throw; the loop's catch branch then marks
        // the device disconnected, posts MESSAGE_DISCONNECTED and leaves the loop.
        closed = true;
        cbDevice.connected = false;
        try {
            if(this.socket!= null)
            {
                socket.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    
    public final boolean write(byte[] data)
	{		
		if(null == data)
		{
			if(CBdevice.isDebug)
				Log.e("CBdevice","data is empty");
            return false;
		}
	
		int len = data.length;
		if(CBdevice.isDebug)
			Log.e("CBdevice","data.length" + data.length);

        // the data is written in chunks of at most 200 bytes
        for(int i=0;i<len;)
        {
            int div = len-i;
            // For example, 450 bytes go out as 200, 200 and 50, with a 40 ms pause after each
            // chunk, including the last.
            if( div >= 200 )
            {
                div = 200;
            }

            final byte[] value = new byte[div];
            System.arraycopy(data, i, value, 0, div);
            try {

                // After close, chunks are skipped but still counted as sent, so the method returns
                // true.
                if( !closed && null != outputStream )
                {
                    outputStream.write(value);
                }
            } catch (Exception e) {

                e.printStackTrace();
                return false;
            }
            i += div;

            try {
                Thread.sleep( 40 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

		return true;
	}

    @Override
    public final void run() 
    {
        if( socket != null)
        {
            try {

                if(CBdevice.isDebug)
                {
                    Log.d("CBdevice", "try to connection");
                }
                // connect blocks until the link is up or fails, so it runs here on this thread.
                socket.connect();

                cbDevice.connected = true;
                Message readMsg = CBdevice.handDataRecv.obtainMessage();
                readMsg.arg1 = device.MESSAGE_CONNECTED;
                CBdevice.handDataRecv.sendMessage(readMsg);
            } catch (IOException e)
            {
                Message readMsg = CBdevice.handDataRecv.obtainMessage();
                readMsg.arg1 = device.MESSAGE_CONNECT_FAIL;
                CBdevice.handDataRecv.sendMessage(readMsg);


                try {

                    socket.close();
                } catch (IOException e1) {

                    e1.printStackTrace();
                }
                // After a failed connect the thread ends without entering the read loop.
                return;
            }
        }
    	while( !closed ) 
        {
            try
            {

                // A new buffer is needed for each read because the array itself is the message
                // object; reusing one would let the next read overwrite bytes the handler has not
                // processed yet.
                byte[] buffer = new byte[2048];

                int bytes = 0;
                if( null != inputStream )
                {
                    bytes = inputStream.read( buffer );
                    Message readMsg = CBdevice.handDataRecv.obtainMessage();
                    readMsg.arg1 = device.MESSAGE_READ;
                    readMsg.obj = buffer;
                    readMsg.arg2 = bytes;
                    CBdevice.handDataRecv.sendMessage(readMsg);
                }
                else
                    return;
            } catch (Exception e) 
            {
                cbDevice.connected = false;
                e.printStackTrace();
                Message readMsg = CBdevice.handDataRecv.obtainMessage();
                readMsg.arg1 = device.MESSAGE_DISCONNECTED;
                CBdevice.handDataRecv.sendMessage(readMsg);

                try {

                    socket.close();
                } catch (IOException e1) {

                    e1.printStackTrace();
                }
                break;
            }
        }
    }
}
