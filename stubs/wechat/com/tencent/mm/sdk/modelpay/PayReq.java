// Stand-in for the WeChat SDK's pay request (com.tencent.mm.sdk.modelpay.PayReq): the fields the app fills.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	/** 微信开放平台的应用id */
	public String appId;
	/** 商户自带数据, 支付结果里原样带回 */
	public String extData;
}
