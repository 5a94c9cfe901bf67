// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.openapi): called members only.
package com.tencent.mm.sdk.openapi;

/** The app's handle on WeChat. */
public interface IWXAPI {

	/** Registers the app with WeChat under appId; true when an id was given. */
	boolean registerApp(String appId);

	/** The app id registered last (by any handle), null before any. */
	String getRegisteredAppId();
}
