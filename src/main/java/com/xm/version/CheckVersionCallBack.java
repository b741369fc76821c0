package com.xm.version;

/**
 * How XmSocketClient reports to the loading screen: a reply is in GetRecVec(), or the socket
 * failed (-1 no connection, -2 no reply in time).
 */
public interface CheckVersionCallBack {
	public void ReceivDataFinishCallBack();

	public void SocketErro(int erroCode);
}
