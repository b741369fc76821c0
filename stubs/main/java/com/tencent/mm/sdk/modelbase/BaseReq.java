// Stand-in for the WeChat SDK's BaseReq (WeChat is not here): a request from WeChat.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	public String transaction;
}
