/*
 * Runs a TCP client on its own thread that sends length-prefixed byte messages and collects the
 * replies. Callers queue outgoing messages with SendMsg. The run loop connects through initSocket,
 * then repeatedly sends the oldest queued message and polls for a reply. On a complete reply it
 * calls ReceivDataFinishCallBack, after which received messages are reachable through GetRecVec. A
 * failed connection or a reply timeout moves on to the next PORT entry, and past the last one the
 * callback's SocketErro gets -1 or -2. sendVec and recVec are Vectors, whose methods are
 * synchronized, since the caller's thread and the socket thread both touch them.
 */
package com.xm.version;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.dragonflight.mi.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class XmSocketClient implements Runnable {
	private Vector<Nets> sendVec;
	private Vector<Nets> recVec;
	/**
	 * Seconds, used both as the connect timeout and as the wait for a reply after a send.
	 */
	private int m_nSocketTimeOut = 5;
	/**
	 * init replaces all three entries with the same configured port, so every retry goes to the
	 * same host and port.
	 */
	private int[] PORT = { 8000, 5000, 8002 };
	private int m_nPortIndex = 0;
	private Socket socket = null;
	private boolean m_bIsConnect = false;
	/**
	 * Number of PORT entries tried; m_nPortIndex may rise to m_nConnect_Num - 1, here 2.
	 */
	private int m_nConnect_Num = 3;
	/**
	 * Time in ms of the last successful write, 0 until then; run measures the reply timeout from
	 * it.
	 */
	private long m_lSendTimes = 0;

	private final static int int_length = 4;

	private InputStream in = null;
	private OutputStream out = null;

	private String content = "";
	private static String dns; 
	Thread mThread;
	/**
	 * volatile so that a StopThread call from another thread is seen by the run loop.
	 */
	private volatile boolean isRun = false;

	CheckVersionCallBack m_CallBack = null;

	public XmSocketClient(CheckVersionCallBack m_CallBack) {
		this.m_CallBack =  m_CallBack;
		init();
	}

	private void init() {
		dns = GameApplication.getInstance().getResources().getString(R.string.dnsip);
		PORT[0] = Integer.parseInt(GameApplication.getInstance().getResources().getString(R.string.dnsport));
		PORT[1] = Integer.parseInt(GameApplication.getInstance().getResources().getString(R.string.dnsport));
		PORT[2] = Integer.parseInt(GameApplication.getInstance().getResources().getString(R.string.dnsport));
		sendVec = new Vector<Nets>();
		recVec = new Vector<Nets>();
	}

	private void initSocket() {
		try {
			// A name that cannot be resolved raises UnknownHostException, an IOException handled
			// by the catch below.
			final InetAddress ipv4Address = InetAddress.getByName(dns);

			if (ipv4Address != null) {
				String ip_str = ipv4Address.getHostAddress();

				if (ip_str != null && !"".equals(ip_str)) {
					System.out.println("wg ip = " + ip_str + " and port = "
							+ PORT[m_nPortIndex]);
					socket = new Socket();
					socket.connect(new InetSocketAddress(ip_str,
							PORT[m_nPortIndex]), m_nSocketTimeOut * 1000);
					in = socket.getInputStream();
					out = socket.getOutputStream();

				} else {
					System.out.println("My Erro : wg dns parser erro");
				}
			} else {
				System.out
						.println("My Erro : wg dns ipv4Address parser erro");
			}

		} catch (IOException e) {
			m_bIsConnect = false;
			e.printStackTrace();
			System.out.println("login exception" + e.getMessage());
		}

		if (socket != null && socket.isConnected()) {
			m_bIsConnect = true;
			System.out.println("socket is connect true");
		} else {
			m_bIsConnect = false;
			System.out.println("socket is connect false");
		}

		// On failure the next port is tried recursively: index 0 fails, then 1 is tried, then 2,
		// and after that m_bIsConnect stays false.
		if (!m_bIsConnect) {
			if (m_nPortIndex < m_nConnect_Num - 1) {
				m_nPortIndex = m_nPortIndex + 1;
				initSocket();
			}
		} else {
			if (socket.isOutputShutdown()) {

			} else {

			}

		}

	}

	public void StartThread() {
		isRun = true;
		mThread = new Thread(this);
		mThread.start();

		System.out.println("Socket Thread is start");
	}

	public void StopThread() {
		isRun = false;
	}

	public void CloseSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void SendMsg(byte[] sendBytes, int length) {
		Nets temp_Nets = new Nets();
		temp_Nets.data = sendBytes;
		temp_Nets.length = length;

		// Only queues the message; the socket thread writes it on a later loop pass, in queue
		// order.
		sendVec.add(temp_Nets);
	}

	public void ShowDialog(String str) {
	}

	@Override
	public void run() {
		System.out.println("Socket Thread is run");

		initSocket();

		// StopThread sets isRun false, so the loop below is skipped.
		if (!m_bIsConnect) {
			m_CallBack.SocketErro(-1);
			StopThread();
		}

		try {
			while (isRun) {
				// continue goes back to the while test, which now sees isRun false and ends the
				// loop.
				if (socket.isClosed() || !socket.isConnected()) {
					m_CallBack.SocketErro(-1);
					StopThread();
					continue;
				}

				if (!socket.isOutputShutdown()) {
					SendMessage();
				}

				if (!socket.isInputShutdown()) {
					boolean rec = ReceivClientMsg();

					if (rec) {
						if (m_CallBack != null) {
							m_CallBack.ReceivDataFinishCallBack();
						}
					} else {
						// With the 5 second timeout, a reply still missing more than 5000 ms after
						// the last send switches to the next port, or reports -2 after the last
						// port.
						long time_now = System.currentTimeMillis();

						// Only a message really sent starts the wait for its reply.
						if (m_lSendTimes > 0 && time_now - m_lSendTimes > m_nSocketTimeOut * 1000) {
							if (m_nPortIndex < m_nConnect_Num - 1) {
								m_nPortIndex = m_nPortIndex + 1;
								CloseSocket();
								initSocket();
							} else {
								m_CallBack.SocketErro(-2);
								StopThread();
							}
						}
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean ReceivClientMsg() {
		try {
			// available() lets the loop poll without blocking when nothing has arrived; once a
			// message has started, it is read to its end with blocking reads.
			if (in.available() > 0) {
				byte[] head = new byte[int_length];
				int head_length = in.read(head);

				// read may return fewer bytes than asked, so further reads complete the header
				// until it has 4 bytes or the stream ends.
				while (head_length < int_length) {
					int t = in.read(head, head_length, int_length
							- head_length);
					if (t < 0) {
						break;
					}
					head_length += t;
				}

				System.out.println("head_length = " + head_length);

				if (head_length != int_length) {
					System.out
							.println("My Erro : dispath header lenght is erro. length = "
									+ head_length);
					return false;
				}

				// The header holds the total message length, header included: bytes 00 00 00 0A
				// give 10, so 6 more bytes follow it.
				int data_length = byte2int(head);

				System.out.println("all message length = " + data_length);

				if (data_length <= int_length) {
					System.out.println("My Erro : data content  is erro.");
					return false;
				}

				Nets temp_Nets = new Nets();

				// The message is accepted only if a fresh Nets already holds a buffer at least
				// data_length bytes long, and is then copied into that buffer.
				if (temp_Nets.data == null || data_length > temp_Nets.data.length) {
					System.out.println("My Erro : data content  is erro. length = "
							+ data_length);
					return false;
				}

				byte[] data = new byte[data_length];
				System.arraycopy(head, 0, data, 0, int_length);

				// 计数器，来判断消息是否读完
				int i = 0;
				// i counts body bytes; each read fills from offset i + 4 and asks for the bytes
				// still missing.
				while (i < data_length - int_length) {
					int t = in.read(data, i + int_length, data_length - i
							- int_length);
					if (t < 0) {
						System.out.println("My Erro : data content  is erro. count = " + i);
						return false;
					}
					i += t;
				}
				System.out.println("ReceivClientMsg msg content count = " + i);

				temp_Nets.length = data_length;

				for (int j = 0; j < data_length; j++) {
					temp_Nets.data[j] = data[j];
				}

				recVec.add(temp_Nets);

				System.out.println("ReceivClientMsg msg complete");
			} else {
				return false;
			}
		} catch (Exception e) {
			System.out.println("My Erro : data read  erro.");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void SendMessage() {
		if (!sendVec.isEmpty()) {
			System.out.println("sendVec is not Empty, send msg now");

			// Only the oldest message is sent per loop pass, and it is removed from the queue only
			// after the write succeeds.
			Nets tempNets = sendVec.firstElement();

			if (tempNets != null) {
				System.out.println("tempNets is not null");
				int length = tempNets.length;
				byte[] tempBytes = tempNets.data;

				System.out.println("tempNets is not null");
				if (!socket.isConnected() || socket.isOutputShutdown()) {
					return;
				}

				System.out.println("Send data now length = " + length);

				byte[] sendChars = new byte[length];

				// Copies the first length bytes, so tempBytes must hold at least length bytes.
				for (int i = 0; i < length; i++) {
					sendChars[i] = tempBytes[i];
				}

				try {
					out.write(sendChars, 0, length);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
					// Not sent: the message stays queued and the closed socket is reported by run().
					CloseSocket();
					return;
				}

				sendVec.removeElement(tempNets);
				m_lSendTimes = System.currentTimeMillis();
			}

		}
	}

	public Vector<Nets> GetRecVec() {
		return recVec;
	}

	/**
	 * Reads the first four bytes as big-endian unsigned bytes, so 00 00 01 02 gives (1 << 8) | 2 =
	 * 258. A first byte of 0x80 or more yields a negative int.
	 */
	public static int byte2int(byte[] b) {
		int n = 0;

		for (int i = 0; i < int_length; i++) {
			n <<= 8;
			int temp = b[i] & 0xff;

			n |= temp;
		}

		return n;
	}

	



}
