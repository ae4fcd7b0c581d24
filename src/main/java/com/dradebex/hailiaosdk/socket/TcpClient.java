/*
 * Keeps a single TCP connection. connect opens the socket on a new thread, and that thread then
 * stays in a read loop that passes each chunk to onReceive as upper-case hex. Writes go through
 * the Transceiver returned by getTransceiver. The TcpClient monitor guards socket, transceiver and
 * isConnecting. The reader compares its own socket with the current one, so a socket closed by
 * disConnect ends without calling onConnectBreak.
 */
package com.dradebex.hailiaosdk.socket;

import com.dradebex.hailiaosdk.util.BdCommonMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP客户端：连接和接收在自己的线程上进行，结果通过回调通知。
 * 收到和发出的数据都以十六进制字符串回调。
 */
public abstract class TcpClient {

	/**
	 * In milliseconds; if the connection is not made within this time, the attempt fails and
	 * onConnectFalied runs.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private Socket socket;
	private Transceiver transceiver;
	/**
	 * volatile so that isConnected() can read it without taking the monitor.
	 */
	private volatile boolean isConnected = false;
	private boolean isConnecting = false;

	/**
	 * 当连接成功时回调此接口，此时已可通过getTransceiver发送
	 */
	public abstract void onConnect();

	/**
	 * 当连接被对方或网络断开时回调此接口（disConnect不回调）
	 */
	public abstract void onConnectBreak();

	/**
	 * 当收到消息时回调此接口
	 */
	public abstract void onReceive(String msg);

	/**
	 * 当连接失败时回调此接口
	 */
	public abstract void onConnectFalied();

	/**
	 * 当消息发送成功时回调此接口
	 */
	public abstract void onSendSuccess(String msg);

	/**
	 * 发起连接，立即返回；已连接或正在连接时不做任何事
	 */
	public synchronized void connect(final String ip, final int port) {
		if (isConnected || isConnecting) {
			return;
		}
		isConnecting = true;
		new Thread() {
			@Override
			public void run() {
				Socket newSocket = new Socket();
				try {
					newSocket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
					synchronized (TcpClient.this) {
						socket = newSocket;
						transceiver = new Transceiver(newSocket.getOutputStream());
					}
				} catch (IOException e) {
					e.printStackTrace();
					synchronized (TcpClient.this) {
						isConnecting = false;
					}
					onConnectFalied();
					return;
				}
				// This runs before isConnected is set, so isConnected() still returns false inside
				// onConnect even though the Transceiver can already send.
				onConnect();
				synchronized (TcpClient.this) {
					// onConnect期间被disConnect时不算已连接
					isConnected = socket == newSocket;
					isConnecting = false;
				}
				receive(newSocket);
			}
		}.start();
	}

	private void receive(Socket readSocket) {
		byte[] buffer = new byte[1024];
		try {
			InputStream inputStream = readSocket.getInputStream();
			int len;
			// Each read passes on whatever has arrived, up to 1024 bytes. One frame may therefore
			// span several onReceive calls, and one call may hold several frames.
			while ((len = inputStream.read(buffer)) != -1) {
				onReceive(BdCommonMethod.castBytesToHexString(Arrays.copyOf(buffer, len)));
			}
		} catch (IOException e) {
			// disConnect关闭socket时也会到这里
		}
		boolean isBreak;
		synchronized (this) {
			// This is false when disConnect has already closed this socket. In that case nothing
			// more is closed and no break is reported.
			isBreak = socket == readSocket;
			if (isBreak) {
				closeSocket();
			}
		}
		if (isBreak) {
			onConnectBreak();
		}
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * 断开连接，未连接时什么也不做
	 */
	public synchronized void disConnect() {
		closeSocket();
	}

	private void closeSocket() {
		isConnected = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	public synchronized Transceiver getTransceiver() {
		return transceiver;
	}

	/**
	 * 发送器：把一帧数据写到当前连接
	 */
	public class Transceiver {

		private final OutputStream outputStream;

		Transceiver(OutputStream outputStream) {
			this.outputStream = outputStream;
		}

		/**
		 * Synchronized on the Transceiver, so frames sent from different threads do not
		 * interleave. A failed write is only logged, and onSendSuccess is not called.
		 */
		public synchronized void sendMSG(byte[] data) {
			try {
				outputStream.write(data);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			onSendSuccess(BdCommonMethod.castBytesToHexString(data));
		}
	}
}
