/*
 * Builds signed request bodies for the backend. Each builder resets one shared static map to the
 * common device fields through getCommonData and adds its own fields. It then signs the map with
 * the app key through DraderaMD5, stores the result under sign, and serializes the map with
 * DraderaMap2String. Because the map is shared, a map returned by getCommonData is overwritten by
 * the next build, and builds must not overlap.
 */
package dradera.sdk.conf;

import dradera.sdk.bean.DraderaBean;
import dradera.sdk.util.DraderaMD5;
import dradera.sdk.util.DraderaMap2String;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DraderaHttpParams {

	/**
	 * Reused for every request and cleared at the start of each build rather than reallocated.
	 */
	private static Map<String, Object> httpReqData = new HashMap<>();

	public static Map<String, Object> getCommonData() {
		if (!httpReqData.isEmpty()) {
			httpReqData.clear();
		} 
		// Unix time in seconds as a string, e.g. 12,345,678 ms becomes "12345".
		String time = Long.toString(new Date().getTime() / 1000);
		httpReqData.put("language", DraderaBean.language);
		httpReqData.put("game_id", DraderaBean.gameID);
		httpReqData.put("time", time);
		httpReqData.put("device_type", DraderaBean.deviceType);
		httpReqData.put("imei", DraderaBean.imei);
		// The same imei value is sent under two keys.
		httpReqData.put("device_num", DraderaBean.imei);
		httpReqData.put("device_os", DraderaBean.deviceOs);
		httpReqData.put("device_system", DraderaBean.deviceSystem);
		httpReqData.put("sdk_version", DraderaBean.sdkVersion);
		httpReqData.put("device_factory", DraderaBean.deviceFactory);
		httpReqData.put("net_work", DraderaBean.netWork);
		httpReqData.put("mac", DraderaBean.mac);
		httpReqData.put("app_version", DraderaBean.appVersion);
		return httpReqData;
	}

	public static String createOrder(DraderaPayInfo p) {
		getCommonData();
		httpReqData.put("token", p.getToken());
		httpReqData.put("user_id", p.getUserId());
		httpReqData.put("goods_id", p.getGoodsId());
		// Names are lower-cased before signing, so the signature covers the lower-cased values; a
		// null name throws NullPointerException here.
		httpReqData.put("goods_name", p.getGoodsName().toLowerCase());
		httpReqData.put("amount", p.getAmount());
		httpReqData.put("game_trade_no", p.getGameTradeNo());
		httpReqData.put("server_id", p.getServerId());
		httpReqData.put("server_name", p.getServerName().toLowerCase());
		httpReqData.put("role_id", p.getRoleId());
		httpReqData.put("role_name", p.getRoleName().toLowerCase());
		httpReqData.put("role_level", p.getRoleLevel());
		// The signature is computed before sign is added, so sign is not part of its own input.
		String sign = DraderaMD5.md5(httpReqData, DraderaBean.appKey);
		httpReqData.put("sign", sign);
		return DraderaMap2String.mapToString(httpReqData);
	}

	public static String thirdPartyLogin(String userId, String token) {
		getCommonData();
		httpReqData.put("user_id", userId);
		httpReqData.put("token", token);
		String sign = DraderaMD5.md5(httpReqData, DraderaBean.appKey);
		httpReqData.put("sign", sign);
		return DraderaMap2String.mapToString(httpReqData);
	}

	public static String googleCallback(String tradeNo, int code, String purchaseData, String dataSignature) {
		getCommonData();
		httpReqData.put("trade_no", tradeNo);
		// Stored as an int; the caller passes the purchase state.
		httpReqData.put("code", code);
		httpReqData.put("purchase_data", purchaseData);
		httpReqData.put("data_signature", dataSignature);
		String sign = DraderaMD5.md5(httpReqData, DraderaBean.appKey);
		httpReqData.put("sign", sign);
		return DraderaMap2String.mapToString(httpReqData);
	}
	
	

}
