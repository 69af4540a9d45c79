/*
 * Starts a Google Play purchase through the Dradera SDK. startPurchase stores the order JSON, then
 * on the UI thread parses it into a DraderaPayInfo along with the token and user id that the
 * account class kept from login. The pay result is only logged and is not reported to any
 * delegate.
 */
package com.privelix.passport.impl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privelix.passport.ASynPassport;
import com.privelix.passport.IWYDPurchase;

import dradera.sdk.DraderaPlatform;
import dradera.sdk.callback.DraderaResultCallback;
import dradera.sdk.conf.DraderaPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WYDPurchase_Dradera extends IWYDPurchase {
	String json = "";
    public WYDPurchase_Dradera(Context ctx) {
		super(ctx);
	}

	@Override
	public void initSDK(String json) {

	}

	@Override
	public void startPurchase(String json) {
		// The JSON is kept in a field and read back inside the Runnable. If startPurchase is
		// called again before the first runnable runs, both runnables read the newer JSON.
		this.json = json;
		ASynPassport.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
				try {
					JSONObject params_obj =new JSONObject(WYDPurchase_Dradera.this.json);
					String token = WYDAccount_Dradera.token;
					int userId = WYDAccount_Dradera.userId;
					String productId = params_obj.optString("productId");
					String playerName = params_obj.optString("playerName");
					// amount and roleLevel come in as strings and are parsed, e.g. "0.99" to 0.99f
					// and "12" to 12; optString returns "" for an absent key.
					float amount = Float.valueOf(params_obj.optString("amount"));
					String orderid = params_obj.optString("orderid");
					String serverId = params_obj.optString("serverId");
					String serverName = params_obj.optString("serverName");
					String roleId = params_obj.optString("roleId");
					String roleName = params_obj.optString("roleName");
					int roleLevel = Integer.valueOf(params_obj.optString("roleLevel"));
					// 构建支付的参数体
					DraderaPayInfo payInfo = new DraderaPayInfo();
					payInfo.setAmount(amount);
					payInfo.setToken(token);
					payInfo.setUserId(userId);
					payInfo.setGoodsId(productId);// 商品id
					payInfo.setGoodsName(playerName);// 商品名称
					payInfo.setGameTradeNo(orderid);// 游戏内订单号
					payInfo.setServerId(serverId);// 服务器id
					payInfo.setServerName(serverName);// 服务器名称
					payInfo.setRoleId(roleId);// 角色id
					payInfo.setRoleName(roleName);// 角色名称
					payInfo.setRoleLevel(roleLevel);// 角色等级
					// The callback only logs the bundle's msg, whatever the result string is.
					DraderaPlatform.getInstance().doGooglePay(payInfo, new DraderaResultCallback() {
						@Override
						public void onCallBack(String result, Bundle bundle) {
							Log.d("WYDDradera", "bundle=" + bundle.get("msg"));
						}
					});
				}catch (JSONException e) {
					e.printStackTrace();
				}
            }
        });

	}
}
