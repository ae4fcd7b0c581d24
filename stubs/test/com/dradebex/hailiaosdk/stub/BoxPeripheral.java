// Stand-in (test and start class path only) for the Beidou BLE box, a device: a plain peripheral
// over Robolectric's Bluetooth shadows. It offers the service and characteristics BDBLEHandler
// looks up, records the frames the app writes, and delivers the frames it is handed as
// notifications. It computes nothing: the frames a run hands it are the box's answers.
package com.dradebex.hailiaosdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Usage: {@code attach(address)} before the app connects to that address; {@code awaitConnected}
 * runs the main looper until the app has found the characteristics; {@code awaitFrame} waits for
 * a frame the app wrote; {@code answer(frame)} hands the app one frame from the box. Call these
 * on the test's main thread.
 */
public class BoxPeripheral {
    public static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** Write only, so BDBLEHandler writes to it. */
    public static final UUID WRITE_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /** BDBLEHandler's UUID_H3_DATA_NOTIFY: finding it marks the link as connected. */
    public static final UUID NOTIFY_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** BDBLEHandler writes 20-byte chunks; a shorter chunk ends a frame. */
    private static final int CHUNK = 20;

    private String address;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private volatile BluetoothGattCharacteristic notifyCharacteristic;
    private volatile boolean connected;

    private final List<byte[]> frames = new ArrayList<byte[]>();
    private final List<byte[]> taken = new ArrayList<byte[]>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** Makes the device at this address answer the app's connectGatt. */
    public void attach(String address) {
        this.address = address;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName("BoxPeripheral");
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                open(newGatt);
            }
        });
    }

    private void open(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);

        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Recorder(appCallback));

        // The app keeps the gatt only once connectGatt has returned on its connect thread, so the
        // connection is reported afterwards, on the main looper.
        final Thread connecting = Thread.currentThread();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connecting != Thread.currentThread()) {
                    try {
                        connecting.join(5000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                gatt = newGatt;
                notifyCharacteristic = notify;
                shadowGatt.notifyConnection(address);
                connected = true;
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** Runs the main looper until the app is connected; false after timeoutMs. */
    public boolean awaitConnected(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idleMainLooper();
            if (connected) {
                idleMainLooper();
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Every frame the app has written so far, in order. */
    public synchronized List<byte[]> written() {
        return new ArrayList<byte[]>(frames);
    }

    /**
     * Waits for a written frame not returned before whose text starts with start (e.g. "$CCICA")
     * or whose hex starts with start (e.g. "2449434A43"); null after timeoutMs.
     */
    public byte[] awaitFrame(String start, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idleMainLooper();
            synchronized (this) {
                for (byte[] frame : frames) {
                    if (!taken.contains(frame) && matches(frame, start)) {
                        taken.add(frame);
                        return frame;
                    }
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static boolean matches(byte[] frame, String start) {
        return new String(frame, StandardCharsets.ISO_8859_1).startsWith(start)
                || hex(frame).startsWith(start.toUpperCase());
    }

    /** Hands the app one frame from the box, as 20-byte notifications. */
    public void answer(byte[] frame) {
        if (!connected) {
            throw new IllegalStateException("box not connected");
        }
        for (int i = 0; i < frame.length; i += CHUNK) {
            notifyCharacteristic.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK)));
            // Each chunk goes straight to the app's callback on the calling thread, whether or not
            // the app enabled notifications through the descriptor. On Android, a peripheral
            // notifies only once that descriptor is written, and the callbacks arrive on a binder
            // thread.
            appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
        }
        idleMainLooper();
    }

    /** The box drops the link. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(address);
        connected = false;
        idleMainLooper();
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static void idleMainLooper() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private synchronized void onChunk(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        if (chunk.length < CHUNK) {
            frames.add(pending.toByteArray());
            pending.reset();
        }
    }

    /** Passes the callbacks that the shadows fire on to the app's, recording the chunks written. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                app.onConnectionStateChange(g, status, newState);
                return;
            }
            // As on a device, the end of the link is reported later, and not to a client closed by then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!shadowOf(g).isClosed()) {
                        app.onConnectionStateChange(g, status, newState);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            onChunk(value == null ? new byte[0] : value.clone());
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
