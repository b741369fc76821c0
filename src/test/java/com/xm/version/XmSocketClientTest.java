package com.xm.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import host.Wait;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmSocketClientTest {
	/**
	 * A Vector because the callbacks run on the client's thread while the test thread reads the
	 * list.
	 */
	private final List<String> calls = new Vector<String>();
	private ServerSocket server;
	private XmSocketClient client;

	@Before
	public void setUp() throws Exception {
		server = new ServerSocket(18600, 10, InetAddress.getByName("127.0.0.1"));
		client = new XmSocketClient(new CheckVersionCallBack() {
			public void ReceivDataFinishCallBack() {
				calls.add("finish " + client.GetRecVec().size());
			}

			public void SocketErro(int erroCode) {
				calls.add("erro " + erroCode);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		client.StopThread();
		// Waits up to 10 s for the client thread to end, so it cannot still be connecting when the
		// next test opens the same port.
		client.mThread.join(10000);
		server.close();
	}

	private List<String> firstCalls() throws Exception {
		// Returns the live list once any callback arrives; the tests expect exactly one entry at
		// that moment.
		Wait.until("a callback", () -> !calls.isEmpty());
		return calls;
	}

	@Test
	public void startedBeforeTheRequestWaitsForIt() throws Exception {
		client.StartThread();
		Socket peer = server.accept();
		// With a 1 s timeout, a second accept that times out shows the client opened only one
		// connection while it had nothing to send.
		server.setSoTimeout(1000);
		try {
			server.accept();
			fail("connected again before sending");
		} catch (SocketTimeoutException e) {
		}
		client.SendMsg(new byte[] { 0, 0, 0, 4 }, 4);
		new DataInputStream(peer.getInputStream()).readInt();
		// The leading int 8 equals the reply's full 8 bytes, so the client treats it as one
		// complete message and reports finish with one entry.
		new DataOutputStream(peer.getOutputStream()).write(new byte[] { 0, 0, 0, 8, 1, 2, 3, 4 });
		assertEquals(Arrays.asList("finish 1"), firstCalls());
	}

	// The peer sends 14 bytes of a 40-byte reply and goes; after the 5 s wait no port answers.
	private void partialReply(boolean reset) throws Exception {
		// Here the message is queued before the thread starts, the reverse of the test above.
		client.SendMsg(new byte[] { 0, 0, 0, 4 }, 4);
		client.StartThread();
		Socket peer = server.accept();
		// Closing the listener makes any reconnect attempt fail, so the partial reply must end in
		// an error callback.
		server.close();
		new DataInputStream(peer.getInputStream()).readInt();
		peer.getOutputStream().write(new byte[] { 0, 0, 0, 40, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		// With linger on and a timeout of 0, close sends a TCP reset; with linger off it closes
		// normally, so the two tests cover both ways a connection can end.
		peer.setSoLinger(reset, 0);
		peer.close();
		assertEquals(Arrays.asList("erro -1"), firstCalls());
	}

	@Test
	public void peerClosingMidReplyIsAnError() throws Exception {
		partialReply(false);
	}

	@Test
	public void peerResettingMidReplyIsAnError() throws Exception {
		partialReply(true);
	}
}
