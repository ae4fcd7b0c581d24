/*
 * Drives one Bluetooth LE link to a device. It connects by address on a worker thread, discovers
 * services, enables notifications on the data characteristic, splits outgoing byte arrays into
 * 20-byte writes and rebuilds incoming notification fragments into protocol frames. Control runs
 * from connectDevice into the GATT callback: a link-up starts service discovery, and its result
 * picks the write and notify characteristics and then reports the connection on the main thread.
 * Each write completion clears isSending so the next chunk can go, and each notification is
 * appended to the dataHex buffer, from which receiveData cuts at most one checked frame per call.
 * initialize must succeed before connectDevice does anything, and disconnect runs the disconnect
 * handling itself.
 */
package com.dradebex.hailiaosdk.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dradebex.hailiaosdk.listener.BDBLEListener;
import com.dradebex.hailiaosdk.util.BaseHandler;
import com.dradebex.hailiaosdk.util.BdCommonMethod;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.util.DebugLogs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BDBLEHandler extends BaseHandler
{
    private static final String TAG = BDBLEHandler.class.getSimpleName();

    /**
     * Manager, adapter and GATT client are filled in order: initialize sets the first two, and
     * connectDevice or the connected callback sets the client. Most methods return early or do
     * nothing while the adapter or client is null.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Used both to look up the Bluetooth system service and as the context passed to connectGatt.
     */
    private Context mContext;

    /**
     * The listener goes to BaseHandler, which holds it as bdbleListener, the field that
     * setBDBLEListner later replaces.
     */
    public BDBLEHandler( Context mContext, BDBLEListener listener )
    {
    	super( listener );
        this.mContext = mContext;
    }

    public void setBDBLEListner( BDBLEListener listener )
    {
        this.bdbleListener = listener;
    }

    /**
     * Must return true before connectDevice can work, because the connect thread returns at once
     * while mBluetoothAdapter is null. A manager found on an earlier call is reused, but the
     * adapter is fetched again on every call. The method returns false when the platform gives no
     * Bluetooth service or no adapter.
     */
    public boolean initialize()
    {
        if( mBluetoothManager == null )
        {
            mBluetoothManager = ( BluetoothManager ) mContext.getSystemService( Context.BLUETOOTH_SERVICE );
            if( mBluetoothManager == null )
            {
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if( mBluetoothAdapter == null )
        {
            return false;
        }

        return true;
    }
    /**
     * Address of the most recent connect request. It is stored before the device lookup is
     * checked, so it is set even when that lookup returns null.
     */
    private String bleAddress;

    /**
     * Returns at once and connects on a new thread. Any exception there is swallowed, so a failed
     * attempt shows only as the absence of a connected callback.
     */
    public void connectDevice( final String address )
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    if( mBluetoothAdapter == null || address == null )
                    {
                        return;
                    }

                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice( address );
                    bleAddress = address;
                    if( device == null )
                    {
                        return;
                    }
                    // Only one GATT client is kept: a previous one is disconnected and closed
                    // before the new one is made, so its resources are not held twice.
                    if( mBluetoothGatt != null )
                    {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }

                    // autoConnect is false, so this is a direct connection attempt. The rest of
                    // the work starts in mGattCallback once the link state changes.
                    mBluetoothGatt = device.connectGatt( mContext, false, mGattCallback );
                }
                catch( Exception e )
                {

                }
            }
        }.start();
    }

    /**
     * Holds the handler's own monitor so two disconnect calls cannot both close the same client.
     * The 20 ms sleep puts a short gap between the disconnect request and close().
     */
    @Override
    public void disconnect()
    {
        synchronized( this )
        {
            if( mBluetoothAdapter == null || mBluetoothGatt == null )
            {
                return;
            }

            mBluetoothGatt.disconnect();
            try
            {
                Thread.sleep( 20 );
            }
            catch( InterruptedException e )
            {
                e.printStackTrace();
            }
            mBluetoothGatt.close();
            // A closed client gets no disconnect callback, so the link's end is handled here.
            mGattCallback.onConnectionStateChange( mBluetoothGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED );
            // The client is cleared only after the callback above has run, because that callback
            // is given mBluetoothGatt as its gatt argument.
            mBluetoothGatt = null;
        }
    }

    /**
     * Both flags are written from the send thread and from GATT callbacks, hence volatile.
     * isSending is true while one chunk's write is waiting for onCharacteristicWrite, and
     * isThreadSending is true while a send thread is working through its chunks.
     */
    private volatile boolean isSending = false;
    private volatile boolean isThreadSending = false;
    // Held by a send thread for its whole send, so sends don't interleave their chunks.
    private final Object sendLock = new Object();
    /**
     * The method monitor is held only while the thread is started, and the real ordering comes
     * from sendLock and the two flags. Example with 45 bytes: the loop sends bytes 0 to 19 and 20
     * to 39 (45 / 20 = 2 chunks), then the tail holds the 5 bytes 40 to 44. An array shorter than
     * 20 bytes skips the loop and goes out whole as the tail.
     */
    protected synchronized  void send( final byte[] bytes )
    {
        new Thread()
        {
            public void run()
            {
                synchronized( sendLock )
                {
                    try
                    {
                        // sendLock lets only one send run at a time, and isThreadSending marks it
                        // as running. A send thread that finds it set polls once per second until it
                        // clears.
                        while( isThreadSending )
                        {
                            sleep( 1000 );
                        }
                        int i = 0;
                        byte[] byte20 = new byte[20];
                        isThreadSending = true;
                        // Loop only over full 20-byte chunks. i keeps its final value after the
                        // loop so the tail below knows where to start.
                        for( i = 0; i < bytes.length / 20; i++ )
                        {
                            // Only one write may be outstanding: isSending is set before each
                            // WriteValue and cleared by onCharacteristicWrite, so each chunk waits
                            // in 40 ms steps for the previous one's completion.
                            while( isSending )
                            {
                                sleep( 40 );
                            }
                            for( int j = 0; j < 20; j++ )
                            {
                                byte20[j] = bytes[i * 20 + j];
                            }
                            isSending = true;
                            WriteValue( byte20 );
                        }
                        // The last full chunk must finish before the tail is written, for the same
                        // one-write-at-a-time reason.
                        while( isSending )
                        {
                            sleep( 40 );
                        }
                        byte[] tail = new byte[bytes.length - 20 * i];
                        for( int j = 0; j < tail.length; j++ )
                        {
                            tail[j] = bytes[i * 20 + j];
                        }
                        isSending = true;
                        WriteValue( tail );
                        // Cleared as soon as the tail write has started, not when it completes.
                        // The next send's chunk loop still waits on isSending for that tail.
                        isThreadSending = false;
                    }
                    catch( Exception e )
                    {
                        // Reached when WriteValue throws, among other failures. Clearing both
                        // flags lets the next send start instead of polling forever, and the
                        // remaining chunks of this send are abandoned.
                        isSending = false;
                        isThreadSending = false;
                        DebugLogs.e( TAG, "sendingException:" + CommonMethod.getTrace( e ) );
                    }
                }
            };
        }.start();
    }

    private static final String UUID_H2_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private static final String UUID_H3_DATA_NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * Set during service discovery to the last characteristic whose UUID matches one of the two
     * data UUIDs above. It also serves as the write target when no write-only characteristic was
     * found.
     */
    public BluetoothGattCharacteristic mNotifyCharacteristic;
    /**
     * Last characteristic seen in discovery whose getPorperties text is exactly "Write". A
     * characteristic that also reads or notifies does not qualify.
     */
    BluetoothGattCharacteristic gattCharacteristicWriteH3;

    /**
     * Writes go to the last characteristic found whose properties are exactly "Write". Without one
     * they fall back to the notify characteristic. A write that cannot be started throws, as no
     * completion callback will follow it.
     */
    public void WriteValue( byte[] value )
    {
        if( null != gattCharacteristicWriteH3 )
        {
            gattCharacteristicWriteH3.setValue( value );
            // The failure thrown here reaches send's catch block, which resets the sending flags.
            if( !mBluetoothGatt.writeCharacteristic( gattCharacteristicWriteH3 ) )
            {
                throw new IllegalStateException( "writeCharacteristic failed" );
            }
        }
        else
        {
            mNotifyCharacteristic.setValue( value );
            if( !mBluetoothGatt.writeCharacteristic( mNotifyCharacteristic ) )
            {
                throw new IllegalStateException( "writeCharacteristic failed" );
            }
        }
    }

    /**
     * Walks every characteristic of every service. Each one matching a data UUID gets
     * notifications enabled, becomes mNotifyCharacteristic and marks the link connected, so
     * mConnected turns true only after discovery and not at link-up. onConnectBleSuccess is posted
     * to the main thread once for each such match.
     */
    private void displayGattServices( List<BluetoothGattService> gattServices )
    {
        if( gattServices == null )
        {
            return;
        }

        for( BluetoothGattService gattService : gattServices )
        {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            for( BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics )
            {
                if( "Write".equals( getPorperties( mContext, gattCharacteristic ) ) )
                {
                    gattCharacteristicWriteH3 = gattCharacteristic;
                }
                if( gattCharacteristic.getUuid().toString().equals( UUID_H2_DATA ) ||
                        gattCharacteristic.getUuid().toString().equals( UUID_H3_DATA_NOTIFY ) )
                {
                    setCharacteristicNotification( gattCharacteristic, true );
                    mNotifyCharacteristic = gattCharacteristic;
                    mConnected = true;
                    // Starts the heartbeat time from the moment the data characteristic is found.
                    lastDataTimeForBeat = Calendar.getInstance();
                    Handler handler = new Handler( Looper.getMainLooper() );
                    handler.post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onConnectBleSuccess();
                        }
                    } );
                }
            }
        }
    }

    /**
     * Forgets both characteristics. Only a later service discovery sets them again.
     */
    public void clearCharactersitic()
    {
        gattCharacteristicWriteH3 = null;
        mNotifyCharacteristic = null;
    }

    /**
     * Every link event passes through here. Link-up leads to discoverServices, then
     * onServicesDiscovered and displayGattServices. Notifications go to receiveData, and write
     * completions release the next chunk in send.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState )
        {
            DebugLogs.e( TAG, "oldStatus=" + status + " NewStates=" + newState );

            if( newState == BluetoothProfile.STATE_CONNECTED )
            {
                if( mBluetoothGatt == null )
                {
                    // The callback can come before connectGatt has returned on the connect thread.
                    mBluetoothGatt = gatt;
                }
                // The call goes through mBluetoothGatt, not the gatt argument, which is why the
                // field is filled first when it is still null.
                mBluetoothGatt.discoverServices();

            } else if( newState == BluetoothProfile.STATE_DISCONNECTED )
            {
                // A disconnect is reported only if discovery had marked the link connected, so a
                // link that drops before discovery completes raises no disconnect event. Clearing
                // both sending flags lets any send thread polling on them move on.
                if( mConnected )
                {
                    isSending = false;
                    isThreadSending = false;
                    mConnected = false;
                    Handler handler = new Handler( Looper.getMainLooper() );
                    handler.post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onDisConnectBleSuccess();
                        }
                    } );
                }
            }
        }

        public void onServicesDiscovered( BluetoothGatt gatt, int status )
        {
            // A failed discovery is only logged. The link stays up with mConnected false and no
            // characteristics chosen.
            if( status == BluetoothGatt.GATT_SUCCESS )
            {
                DebugLogs.i( TAG, "onServicesDiscovered received: " + status );

                displayGattServices( gatt.getServices() );
            }
            else
            {
                DebugLogs.i( TAG, "onServicesDiscovered fail: " + status );
            }
        };

        public void onCharacteristicRead( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status )
        {
            DebugLogs.i( TAG, "onCharacteristicRead" );

            DebugLogs.i( TAG, characteristic.getUuid().toString() );
        }

        ;

        // Each notification fragment is handed to the synchronized receiveData, which buffers it
        // until a whole frame is present.
        public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic )
        {
            receiveData( characteristic );
        }

        // Clears isSending whatever the status, so a failed write still lets send move on to the
        // next chunk.
        public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status )
        {
            isSending = false;
        }

        ;

        public void onDescriptorRead( BluetoothGatt gatt, BluetoothGattDescriptor bd, int status )
        {

        }

        public void onDescriptorWrite( BluetoothGatt gatt, BluetoothGattDescriptor bd, int status )
        {

        }

        public void onReadRemoteRssi( BluetoothGatt gatt, int rssi, int status )
        {

        }

        public void onReliableWriteCompleted( BluetoothGatt gatt, int status )
        {

        }

    };

	
	/*
	 * 进行配对操作
	 * */

    //通过Java反射机制强制对目标设备进行配对操作
    private void pairDevice( BluetoothDevice device )
    {
        try
        {
            Log.d( "pairDevice()", "Start Pairing..." );
            // createBond is looked up by name through reflection and invoked with no arguments.
            // Any exception is caught and only its message is logged.
            Method m = device.getClass().getMethod( "createBond", ( Class[] ) null );
            m.invoke( device, ( Object[] ) null );
            Log.d( "pairDevice()", "Pairing finished." );
        }
        catch( Exception e )
        {
            Log.e( "pairDevice()", e.getMessage() );
        }
    }

    public static void saveFile( String data )
    {
    }

    /**
     * Appends data to H3LOG.txt, using the data's bytes in the platform default charset. The file
     * goes in the external storage root when that is mounted and in the download cache directory
     * otherwise. The parent directories and the file are created when the file is missing, and
     * every failure is printed rather than thrown.
     */
    public static void saveH3LogFile( String data )
    {
        boolean isSDCard = Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED );
        String filePath = null;
        if( isSDCard )
        {
            filePath = Environment.getExternalStorageDirectory().toString() + File.separator + "H3LOG.txt";
        }
        else
        {
            filePath = Environment.getDownloadCacheDirectory().toString() + File.separator + "H3LOG.txt";
        }

        try
        {
            File file = new File( filePath );

            if( !file.exists() )
            {
                File dir = new File( file.getParent() );
                dir.mkdirs();
                file.createNewFile();
            }
            // 在文件原内容后面追加内容
            FileOutputStream outStream = new FileOutputStream( file, true );
            try
            {
                outStream.write( data.getBytes() );
            }
            finally
            {
                outStream.close();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Hex text, two characters per byte, of fragments received but not yet consumed as a frame.
     * receiveData appends to it, cuts frames from its front and clears it on errors.
     */
    String dataHex = "";
    /**
     * Last message frame delivered and when it was delivered. receiveData uses them to drop the
     * same message repeated within two seconds.
     */
    private String lastDataHex = "";
    private Calendar lastDataTime = Calendar.getInstance();

    /**
     * Handles one notification: appends it to dataHex, aligns the buffer on a header, then cuts
     * out at most one complete frame and posts it to the main thread. Anything left stays buffered
     * for the next call. It is synchronized because notifications can arrive while an earlier call
     * is still working on the shared buffer.
     */
    private synchronized void receiveData( BluetoothGattCharacteristic characteristic )
    {
        byte[] currentData = characteristic.getValue();
        if( currentData == null || currentData.length <= 0 )
        {
            return;
        }
        String currentDataHex = BdCommonMethod.castBytesToHexString( currentData );

        dataHex += currentDataHex;

        // A fragment containing this pattern is a test reply. It is passed straight to the
        // listener on the callback thread and also throws away whatever was buffered.
        if( currentDataHex.contains( "A5A5A5A5A5" ) )
        {
            dataHex = "";
            bdbleListener.onBleTestReceived( currentDataHex );
            return;
        }

        // Buffers of 13 hex characters or fewer cannot hold a 6-byte header plus a length field,
        // and more than 1024 (512 bytes) is treated as garbage. In both cases everything is
        // discarded, so a short first fragment is dropped, not kept.
        if( dataHex.length() < 14 || dataHex.length() > 1024 )
        {
            dataHex = "";
            return;
        }

        // The frame must start at the header marker, found only at a byte boundary (an even
        // index). Anything before it is dropped, and with no marker the whole buffer is dropped.
        int cmdStartIndex = dataHex.indexOf( "24" );
        // Example: in "1242..." the "24" at index 1 straddles two bytes, so the search moves on.
        // When indexOf returns -1, -1 % 2 is -1 in Java, not 1, so the loop ends.
        while( cmdStartIndex % 2 == 1 )
        {
            cmdStartIndex = dataHex.indexOf( "24", cmdStartIndex + 1 );
        }
        // 不包含协议头
        if( cmdStartIndex != 0 )
        {
            try
            {
                if( cmdStartIndex == -1 )
                {
                    dataHex = "";
                    return;
                }
                dataHex = dataHex.substring( cmdStartIndex );
                // Fewer than the 6 header bytes left: wait for the next fragment.
                if( dataHex.length() < 12 )
                {
                    return;
                }
                // The first five bytes are decoded to text as a sanity check. If that gives fewer
                // than five characters, one byte is dropped so the next call searches again.
                String cmdTest = BdCommonMethod.castHexStringToHanziString( dataHex.substring( 0, 10 ) );
                if( cmdTest.length() < 5 )
                {
                    dataHex = dataHex.substring( 2 );
                    return;
                }
            }
            catch( Exception e )
            {
                // On any decoding error the first byte is dropped and processing falls through to
                // the code below with the shortened buffer.
                Log.e( "收到错误协议-不包含协议头", dataHex );
                dataHex = dataHex.substring( 2 );
                e.printStackTrace();
            }
        }

        // The 12 hex characters are the 6 header bytes, and the command constants are matched
        // against them.
        final String cmdStr = dataHex.substring( 0, 12 );
        // 2.1 协议
        if( BDProtocol == 2 && !cmdStr.contains( CMD_VERSION_IN )
                && !cmdStr.contains( CMD_GJDQH3_IN ) && !cmdStr.contains( CMD_GJML_IN ) && !cmdStr.contains( CMD_READGPS_IN ) && !cmdStr.contains( CMD_HCC_IN ) )
        {
            DebugLogs.e( "2.1protocol", dataHex );

            try
            {
                // If the message header shows up again later in the buffer, the earlier,
                // incomplete copy is skipped and parsing restarts at the later one.
                if( cmdStr.contains( CMD_RDMESSAGE_IN_2 ) )
                {
                    String behindStr = dataHex.substring( 12 );
                    int headIndex = behindStr.indexOf( CMD_RDMESSAGE_IN_2 );
                    if( headIndex != -1 )
                    {
                        dataHex = behindStr.substring( headIndex );
                    }
                }

                // A frame ends at the "0D0A" terminator. Until one has arrived, the buffer is left
                // as is for the next fragment.
                if( !BdCommonMethod.has0D0A( dataHex ) )
                {
                    return;
                }
                final String intactDataHex;

                // Example: with the terminator found at index 40, endIndex is 44 and the frame is
                // characters 0 to 43, including the terminator.
                int endIndex = dataHex.indexOf( "0D0A" ) + 4;
                intactDataHex = dataHex.substring( 0, endIndex );
                DebugLogs.e( TAG, "dataHex:" + dataHex + "截取的：" + intactDataHex );

                if( cmdStr.contains( CMD_RDMESSAGE_IN_2 ) )
                {
                    String dataHanzi = BdCommonMethod.castHexStringToHanziString( intactDataHex );
                    // The checksum covers the text before the first '*' and is compared with the
                    // two characters after it. If there is no '*', indexOf gives -1, the substring
                    // throws, and the catch below reports the error and clears the buffer.
                    String rawCheckData = dataHanzi.substring( 0, dataHanzi.indexOf( "*" ) );
                    String checkSum_Data = dataHanzi.substring( dataHanzi.indexOf( "*" ) + 1, dataHanzi.indexOf( "*" ) + 3 );
                    String checkSum_actual = "";
                    // The H3 protocol type checks with a CRC-8; every other type uses getCheckSum.
                    if( mDradebexProtocalType == DradebexProtocalType.DRADEBEX_PROTOCAL_H3 )
                    {
                        checkSum_actual = BdCommonMethod.getCRC8Checksum( rawCheckData );
                    }
                    else
                    {
                        checkSum_actual = BdCommonMethod.getCheckSum( rawCheckData );
                    }

                    if( checkSum_actual.equals( checkSum_Data ) == false )
                    {
                        throw new Exception( "收到的短报文协议不正确，校验和不对" );
                    }

                    saveFile( "\n原始短报文:" + dataHanzi );
                }

                // The frame is taken off the buffer before the duplicate check, so a duplicate is
                // consumed as well as dropped.
                dataHex = dataHex.substring( endIndex );

                // This elapsed time, compared with 2000 below, is measured from the last message
                // frame that was delivered.
                long diffTimeMillions = CommonMethod.CompareTimeToMillions( lastDataTime, Calendar.getInstance() );
                // 是否与上一条短报文相同
                if( cmdStr.contains( CMD_RDMESSAGE_IN_2 ) )
                {
                    // 短于2秒，相同，则抛弃
                    if( intactDataHex.equals( lastDataHex ) && diffTimeMillions < 2000 )
                    {
                        dataHex = "";
                        return;
                    }

                    lastDataTime = Calendar.getInstance();
                    lastDataHex = intactDataHex;
                }

                // The frame is delivered on the main thread. intactDataHex is final so the
                // Runnable can capture it.
                Handler handler = new Handler( Looper.getMainLooper() );
                handler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onMessageReceivered( intactDataHex );
                    }
                } );

            }
            catch( Exception e )
            {
                // Any failure in this branch, including a wrong checksum, is reported with the
                // buffer as it stood, and then the whole buffer is dropped.
                onErrorMessageReceivered( dataHex, e.getMessage() );
                dataHex = "";
            }
        }
        else if( BDProtocol == 4 || cmdStr.contains( CMD_VERSION_IN ) || cmdStr.contains( CMD_GJDQH3_IN )
                || cmdStr.contains( CMD_READGPS_IN ) || cmdStr.contains( CMD_GJML_IN ) || cmdStr.contains( CMD_HCC_IN ) )
        {
            // The length field is the 2 bytes after the header: hex characters 10 to 13 (bytes 5
            // and 6), or 12 to 15 after the 6-byte $BDHCI header. It gives the whole frame length
            // in bytes. Until the buffer holds it, wait for the next fragment.
            int lenthStart = cmdStr.contains( CMD_HCC_IN ) ? 12 : 10;
            if( dataHex.length() < lenthStart + 4 )
            {
                return;
            }
            String lenthHex = dataHex.substring( lenthStart, lenthStart + 4 );
            // The declared frame length in bytes, which covers the header, the payload and the
            // final check byte.
            int lenth = Integer.valueOf( BdCommonMethod.castHexStringToDcmString( lenthHex ) );
            DebugLogs.e( "4.0protocol", dataHex );
            try
            {
                // Each header type has a fixed length or an allowed range. The checks run in
                // order, and the first constant found in the 12-character header decides which
                // rule applies. A header matching none of them counts as an error.
                if( cmdStr.indexOf( CMD_CARDINFO_IN ) != -1 )
                {
                    // 收到的北斗卡信息
                    if( lenth != 22 )
                    {
                        throw new Exception( "收到的北斗卡信息长度字段不正确，正确值为22，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_BLESETNAME_IN ) != -1 )
                {
                    // 收到的蓝牙信息
                    if( lenth != 13 )
                    {
                        throw new Exception( "收到的蓝牙信息长度字段不正确，正确值为13，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_CLOSE_IN ) != -1 )
                {
                    // 收到的关机执行信息
                    if( lenth != 12 )
                    {
                        throw new Exception( "收到的关机执行信息长度字段不正确，正确值为12，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_FKXX_IN ) != -1 )
                {
                    // 收到的反馈信息
                    if( lenth != 16 )
                    {
                        throw new Exception( "收到的反馈信息长度字段不正确，正确值为16，当前为" + lenth );
                    }

                }
                else if( cmdStr.indexOf( CMD_GL_IN ) != -1 )
                {
                    // 收到的功率状况信息
                    if( lenth != 17 )
                    {
                        throw new Exception( "收到的功率状况信息长度字段不正确，正确值为17，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_RDLOCATION_IN ) != -1 )
                {
                    // 收到的定位信息
                    if( lenth != 31 )
                    {
                        throw new Exception( "收到的定位信息长度字段不正确，正确值为31，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_RDMESSAGE_IN ) != -1 )
                {
                    // 收到的短报文信息
                    if( lenth > 230 || lenth < 20 )
                    {
                        throw new Exception( "收到的短报文信息长度字段不正确，范围应该是20~230，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_OPENSOS_IN ) != -1 )
                {
                    // 收到的启动SOS反馈
                    if( lenth != 12 )
                    {
                        throw new Exception( "收到的启动SOS反馈长度字段不正确，正确值是12，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_SETUSERID_IN ) != -1 )
                {
                    // 收到的用户ID信息
                    if( lenth != 16 )
                    {
                        throw new Exception( "收到的用户ID信息长度字段不正确，正确值是16，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_SOS_IN ) != -1 )
                {
                    // 收到的SOS参数信息
                    if( lenth != 16 )
                    {
                        throw new Exception( "收到的SOS参数信息长度字段不正确，正确值是16，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_VERSION_IN ) != -1 )
                {
                    // 收到的硬件版本参数信息
                    if( lenth < 11 || lenth > 80 )
                    {
                        throw new Exception( "收到的硬件版本参数信息长度字段不正确，范围应该是11~80，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_ZDZJ_IN ) != -1 )
                {
                    // 收到的终端信息
                    if( lenth != 23 )
                    {
                        throw new Exception( "收到的终端信息长度字段不正确，正确值是23，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_SETLOCATION_IN ) != -1 )
                {
                    // 收到的位置上报参数信息
                    if( lenth != 16 )
                    {
                        throw new Exception( "收到的位置上报参数信息长度字段不正确，正确值是16，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_CWXX_IN ) != -1 )
                {
                    // 收到的错误信息
                    if( lenth != 13 )
                    {
                        throw new Exception( "收到的错误信息长度字段不正确，正确值是13，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_LZ_IN ) != -1 )
                {
                    // 收到的零值信息
                    if( lenth != 15 )
                    {
                        throw new Exception( "收到的零值信息长度字段不正确，正确值是15，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_SJSC_IN ) != -1 )
                {
                    // 收到的时间信息
                    if( lenth != 18 )
                    {
                        throw new Exception( "收到的时间信息长度字段不正确，正确值是13，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_PARAMS1_IN ) != -1 )
                {
                    // 收到的错误信息
                    if( lenth > 230 || lenth < 11 )
                    {
                        throw new Exception( "收到的错误信息长度字段不正确，正确值是11~230，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_GJDQH3_IN ) != -1 )
                {
                    // 收到的H3轨迹信息
                    if( lenth != 28 )
                    {
                        throw new Exception( "收到的H3轨迹信息长度字段不正确，正确值是28，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_READGPS_IN ) != -1 )
                {
                    // 收到的H3gps位置长度字段
                    if( lenth != 36 && lenth != 28 )
                    {
                        throw new Exception( "收到的H3gps位置长度字段不正确，正确值是36，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_GJML_IN ) != -1 )
                {
                    // 收到的H3轨迹目录信息
                    if( lenth != 29 )
                    {
                        throw new Exception( "收到的H3轨迹目录信息长度字段不正确，正确值是29，当前为" + lenth );
                    }
                }
                else if( cmdStr.indexOf( CMD_HCC_IN ) != -1 )
                {
                    // 收到的已存短消息id数目信息
                    if( lenth != 13 )
                    {
                        throw new Exception( "收到的已存短消息id数目信息长度字段不正确，正确值是13，当前为" + lenth );
                    }
                }
                else
                {
                    throw new Exception( "收到未知类型的数据：" + dataHex );
                }
            }
            catch( Exception e )
            {
                onErrorMessageReceivered( dataHex, e.getMessage() );
                // After a failed length check, 5 bytes are dropped so the next call searches for a
                // header past this one.
                dataHex = dataHex.substring( 10 );
                return;
            }

            // Waits until the whole frame is buffered. Example: lenth 22 needs at least 44 hex
            // characters, and with fewer the call returns and the buffer grows with the next
            // fragment.
            if( lenth <= dataHex.length() / 2 )
            {

                final String intactDataHex = dataHex.substring( 0, lenth * 2 );

                DebugLogs.e( "接收完全", dataHex );
                try
                {
                    // getCheckCode is given every byte but the last. The check passes only when
                    // its result equals the whole frame string, so it must reproduce the frame,
                    // check byte included.
                    String checkCode = BdCommonMethod.getCheckCode( intactDataHex.substring( 0, ( lenth - 1 ) * 2 ) );
                    if( !intactDataHex.equals( checkCode ) )
                    {
                        throw new Exception( "收到的协议信息校验和不正确" );
                    }
                }
                catch( Exception e )
                {
                    // Unlike the length-check path above, 5 bytes are dropped before the error is
                    // reported, so the listener sees the shortened buffer.
                    dataHex = dataHex.substring( 10 );
                    onErrorMessageReceivered( dataHex, e.getMessage() );
                    return;
                }

                DebugLogs.e( "截取的", intactDataHex );
                // Bytes after this frame stay buffered. A following frame that has already arrived
                // is parsed only when the next notification comes in.
                dataHex = dataHex.substring( lenth * 2 );

                long diffTimeMillions = CommonMethod.CompareTimeToMillions( lastDataTime, Calendar.getInstance() );
                // 是否与上一条短报文相同
                if( cmdStr.contains( CMD_RDMESSAGE_IN ) )
                {
                    // 短于2秒，相同，则抛弃
                    if( intactDataHex.equals( lastDataHex ) && diffTimeMillions < 2000 )
                    {
                        dataHex = "";
                        return;
                    }

                    lastDataTime = Calendar.getInstance();
                    lastDataHex = intactDataHex;
                }
                // 在主线程回调
                Handler handler = new Handler( Looper.getMainLooper() );
                handler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onMessageReceivered( intactDataHex );
                    }
                } );
            }
        }
    }

    /**
     * Enables delivery on the local client and then writes the remote descriptor. The remote side
     * is always switched on, whatever the enabled argument is. With no adapter or client it
     * returns without doing anything.
     */
    public void setCharacteristicNotification( BluetoothGattCharacteristic characteristic, boolean enabled )
    {
        if( ( mBluetoothAdapter == null) || ( mBluetoothGatt == null ) )
            return;

        mBluetoothGatt.setCharacteristicNotification( characteristic, enabled );
        setCharacteristicServerNotification( characteristic, true );
    }

    /**
     * Writes the standard Client Characteristic Configuration descriptor (0x2902) to enable
     * notifications. With enable false nothing is written, and a characteristic without that
     * descriptor is left alone. A missing adapter or client is only logged, and a null pointer
     * raised later is caught below.
     */
    public void setCharacteristicServerNotification( BluetoothGattCharacteristic characteristic, boolean enable )
    {
        if( ( mBluetoothAdapter == null ) || (mBluetoothGatt == null ) )
        {
            DebugLogs.w( TAG, "BluetoothAdapter not initialized" );
        }
        try
        {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor( ( UUID.fromString( "00002902-0000-1000-8000-00805f9b34fb" ) ) );
            if( descriptor == null )
                return;
            if( enable )
            {
                descriptor.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
                mBluetoothGatt.writeDescriptor( descriptor );
            }
        }
        catch( NullPointerException e )
        {
            e.printStackTrace();
            // On a null pointer, the notification-disable value is set on the characteristic
            // itself, not on the descriptor.
            characteristic.setValue( BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE );
        }
        catch( IllegalArgumentException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * True when every bit of characteristicsSearch is also set in characteristics. Example:
     * properties READ|WRITE (0x02|0x08 = 0x0A) masked with WRITE 0x08 gives 0x08, so the result is
     * true. A search value of 0 always gives true.
     */
    public static boolean getGattCharacteristicsPropertices( int characteristics, int characteristicsSearch )
    {
        if( ( characteristics&characteristicsSearch ) == characteristicsSearch )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Builds a label from the property bits, in the order "Read", "Write", "Notify", joined by " &
     * ". Write-without-response counts as "Write", and indicate counts as "Notify". Example: read
     * plus indicate gives "Read & Notify". When none of the five bits is set, the result is null.
     * displayGattServices relies on the exact text "Write", which only a characteristic with write
     * and no read, notify or indicate produces.
     */
    public static String getPorperties( Context context, BluetoothGattCharacteristic item )
    {

        String read_charac = null;
        String write_charac = null;
        String notify_charac = null;

        String proprties;
        boolean read = getGattCharacteristicsPropertices( item.getProperties(), BluetoothGattCharacteristic.PROPERTY_READ );
        if( read )
        {
            read_charac = "Read";
        }
        boolean write = getGattCharacteristicsPropertices( item.getProperties(), BluetoothGattCharacteristic.PROPERTY_WRITE )
                | getGattCharacteristicsPropertices( item.getProperties(), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE );

        if( write )
        {
            write_charac = "Write";
        }
        boolean notify = getGattCharacteristicsPropertices( item.getProperties(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY );
        if( notify )
        {
            notify_charac = "Notify";
        }
        boolean indicate = getGattCharacteristicsPropertices( item.getProperties(),
                BluetoothGattCharacteristic.PROPERTY_INDICATE );
        if( indicate )
        {
            notify_charac = "Notify";
        }
        if( null != read_charac )
        {
            proprties = read_charac;
            if( null != write_charac )
            {
                proprties = proprties + " & " + write_charac;
            }
            if( null != notify_charac )
            {
                proprties = proprties + " & " + notify_charac;
            }
        }
        else if( null != write_charac )
        {
            proprties = write_charac;
            if( null != notify_charac )
            {
                proprties = proprties + " & " + notify_charac;
            }
        }
        else
        {
            proprties = notify_charac;
        }

        return proprties;

    }

}
