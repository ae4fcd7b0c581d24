// Stand-in for the vendor's serial port (com.hwasmart.hwabd.SerialPort) and the handset's Beidou
// module behind it: no device here. What the app writes is recorded for whoever plays the module
// (takeWritten); what that side hands over (answer) is what the app's reads return.
package com.hwasmart.hwabd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.LinkedList;

public class SerialPort {
    private static final Object LOCK = new Object();
    /** 模块一侧交给 app 的数据, 每次 answer 为一块 */
    private static final LinkedList<byte[]> answers = new LinkedList<byte[]>();
    /** app 写入串口的全部数据 */
    private static final ByteArrayOutputStream written = new ByteArrayOutputStream();

    private final PortInputStream inputStream = new PortInputStream();
    private final PortOutputStream outputStream = new PortOutputStream();

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * 模块一侧: 取走 app 自上次调用以来写入的字节。
     */
    public static byte[] takeWritten() {
        synchronized (LOCK) {
            byte[] bytes = written.toByteArray();
            written.reset();
            return bytes;
        }
    }

    /**
     * 模块一侧: 交给 app 的字节, app 的一次 read 得到一块 (不超过它的缓冲区)。
     */
    public static void answer(byte[] bytes) {
        synchronized (LOCK) {
            answers.add(bytes.clone());
            LOCK.notifyAll();
        }
    }

    private static class PortInputStream extends InputStream {
        private boolean closed;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
        }

        /**
         * 像串口一样阻塞到有数据; 流关闭后返回 -1。
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (LOCK) {
                while (answers.isEmpty() && !closed) {
                    try {
                        LOCK.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                if (closed) {
                    return -1;
                }
                byte[] chunk = answers.removeFirst();
                int n = Math.min(len, chunk.length);
                System.arraycopy(chunk, 0, b, off, n);
                if (n < chunk.length) {
                    byte[] rest = new byte[chunk.length - n];
                    System.arraycopy(chunk, n, rest, 0, rest.length);
                    answers.addFirst(rest);
                }
                return n;
            }
        }

        @Override
        public void close() {
            synchronized (LOCK) {
                closed = true;
                LOCK.notifyAll();
            }
        }
    }

    private static class PortOutputStream extends OutputStream {
        @Override
        public void write(int b) {
            synchronized (LOCK) {
                written.write(b);
            }
        }    }
}
