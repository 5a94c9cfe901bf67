// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk.openapi): called members only.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes IWXAPI handles. Registration is kept for the whole app (as WeChat keeps it), so a handle
 * made later sees the id another one registered.
 */
public class WXAPIFactory {
	private static String registeredAppId;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				String use = id != null ? id : appId;
				if (use == null || use.isEmpty()) {
					return false;
				}
				synchronized (WXAPIFactory.class) {
					registeredAppId = use;
				}
				return true;
			}

			@Override
			public String getRegisteredAppId() {
				synchronized (WXAPIFactory.class) {
					return registeredAppId;
				}
			}
		};
	}
}
