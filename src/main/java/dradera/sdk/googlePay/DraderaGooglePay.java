/*
 * Runs a Google Play in-app purchase tied to a backend order. init creates the IabHelper with the
 * key from manifest meta-data and sets googleInit once setup succeeds. doGooglePay stores the sku
 * and callback and creates an order on the backend. On code 0 it keeps trade_no, and check queries
 * the inventory on the UI thread. A leftover unconsumed purchase of the saved or current sku is
 * consumed first and then doPay runs; otherwise doPay runs at once. A finished purchase is
 * consumed, and mCommonCoast posts it to the confirmation URL before reporting PAY_SUCCESS or
 * PAY_FAILED. The host must forward onActivityResult.
 */
package dradera.sdk.googlePay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import dradera.sdk.callback.DraderaHttpCallback;
import dradera.sdk.callback.DraderaResultCallback;
import dradera.sdk.conf.DraderaHttpParams;
import dradera.sdk.conf.DraderaPayInfo;
import dradera.sdk.conf.DraderaUrl;
import dradera.sdk.http.DraderaHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DraderaGooglePay {
	/**
	 * Static and shared; each listener returns early while it is null.
	 */
	static IabHelper mHelper;
	public static Activity sActivity;

	/**
	 * Passed to launchPurchaseFlow; onActivityResult forwards only this code to the helper.
	 */
	public static final int RC_REQUEST = 10011;
	/**
	 * Backend trade number from order creation, sent as the purchase payload and in the
	 * confirmation post.
	 */
	static String tradeNo;

	private static DraderaGooglePay sInstance;
	private String prodectId;
	/**
	 * True only after billing setup succeeds; check and doPay do nothing while it is false.
	 */
	private boolean googleInit = false;
	private DraderaResultCallback callback;
	/**
	 * Sku of the purchase in progress, looked up in the inventory for an unconsumed purchase.
	 */
	private static String currentSku;

	public static DraderaGooglePay getInstance() {
		if (null == sInstance) {
			sInstance = new DraderaGooglePay();
		}
		return sInstance;
	}

	/**
	 * Decides whether a pending purchase must be consumed before a new one; a failed query ends
	 * the flow silently.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null) {
				return;
			}
			Log.d("xcc", "result =" + result.isFailure());
			if (result.isFailure()) {
				return;
			}
			// Sku saved in preferences, or empty when none is saved.
			Purchase gasPurchase = inventory.getPurchase(readSku());
			Purchase purchase = inventory.getPurchase(currentSku);
			Log.d("xcc", "gasPurchase =" + gasPurchase);
			if (gasPurchase != null) { // 查询到上次保存的sku未消耗的
				try {
					Log.d("xcc", "查询到上次sku未消费的商品 =" + readSku());
					// Consumes the leftover first so the item can be bought again;
					// mConsumeFinishedListener then calls doPay.
					mHelper.consumeAsync(inventory.getPurchase(readSku()), mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			} else {
				if (purchase != null) {// 没有上次sku的未消耗订单
					// 查询到的订单存在此订单
					try {
						Log.d("xcc", "查询到相同sku存在未消费的商品 =" + purchase);
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}

				} else { // 没有需要消耗的
					// Nothing pending, so the purchase starts directly.
					doPay();
				}
			}
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("XCC", "购买result =" + result);
			Log.d("XCC", "购买result =" + result.getMessage());
			Log.d("XCC", "购买result =" + result.getResponse());
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				// Releases the helper's async-operation flag so a later operation can start.
				mHelper.flagEndAsync();
				Bundle b = new Bundle();
				b.putString("msg", "充值失败");
				callback.onCallBack("PAY_FAILED", b);
				// 充值结果回调给游戏
				return;
			}
			try {
				// Consumes right after purchase so the sku can be bought again; confirmation to
				// the backend happens in mCommonCoast.
				mHelper.consumeAsync(purchase, mCommonCoast);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mCommonCoast = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("XCC", "正常充值的消费");
			Log.d("XCC", "mHelper =" + mHelper);
			if (mHelper == null) {
				return;
			}
			mHelper.flagEndAsync();
			Log.d("XCC", "result =" + result.isSuccess());
			if (result.isSuccess()) {
				// Sends the purchase state, original JSON and signature with the trade number; any
				// successful response reports PAY_SUCCESS without reading its body.
				DraderaHttpRequest.doPost(sActivity, DraderaUrl.URL_PAY_CALLBACK, DraderaHttpParams.googleCallback(tradeNo, purchase.getPurchaseState(), purchase.getOriginalJson(), purchase.getSignature()),
						new DraderaHttpCallback() {

							@Override
							public void onSuccess(String result) throws JSONException {
								Bundle b = new Bundle();
								b.putString("msg", "充值成功");
								callback.onCallBack("PAY_SUCCESS", b);
							}

							@Override
							public void onError(String msg) {
								Bundle b = new Bundle();
								b.putString("msg", "充值失败");
								callback.onCallBack("PAY_FAILED", b);
							}

						});
			}
		}
	};
	/**
	 * 消耗商品之后的回调
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("XCC", "mHelper =" + mHelper);
			if (mHelper == null) {
				return;
			}
			if (result.isSuccess()) {
				// Stores empty order number and sku, then starts the purchase.
				saveOrderInfo("", "");
				doPay(); // 执行 正常充值
			} else {
				if (mHelper != null) {
					mHelper.flagEndAsync();
				}
			}
		}
	};

	public void init(Activity activity) {
		sActivity = activity;
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads GOOGLE_PAY_KEY from application meta-data; String.valueOf turns a missing key into
		// "null".
		String base64EncodedPublicKey = String.valueOf(appInfo.metaData.get("GOOGLE_PAY_KEY"));
		Log.d("XCC", "googlePublicKey =" + base64EncodedPublicKey);
		mHelper = new IabHelper(sActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("XCC", "Setup finished.");
				Log.d("XCC", "result.isSuccess =" + result.isSuccess());
				Log.d("XCC", "result.msg =" + result.getMessage());
				if (!result.isSuccess()) {
					Log.d("XCC", "Setup fail.");
					// Shows the setup error; googleInit stays false, so later purchases do
					// nothing.
					Toast.makeText(sActivity, result.getMessage(), Toast.LENGTH_SHORT)
					.show();
					return;
				}
				googleInit = true;
			}
		});
	}

	public void doGooglePay(DraderaPayInfo info, DraderaResultCallback callback) {
		currentSku = info.getGoodsId();
		prodectId = info.getGoodsId(); // sku
		this.callback = callback;
		// Purchase continues only when the server replies with code 0.
		DraderaHttpRequest.doPost(sActivity, DraderaUrl.URL_CREATE_ORDER, DraderaHttpParams.createOrder(info), new DraderaHttpCallback() {
			@Override
			public void onSuccess(String result) throws JSONException {
				JSONObject res = new JSONObject(result);
				int code = res.getInt("code");
				Log.d("XCC", "orderInfo =" + res.toString());
				String msg = res.getString("msg");
				Log.d("XCC", "pay_code =" + code);
				Log.d("XCC", "pay_msg =" + msg);
				if (code == 0) {
					// data is read as a string and parsed again, as in the Facebook login.
					tradeNo = new JSONObject(res.getString("data")).getString("trade_no");
					check();
				}
			}

			@Override
			public void onError(String msg) {
			}
		});
	}

	private void check() {
		// Starts the inventory query on the UI thread, since the HTTP callback may run elsewhere.
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (googleInit) {
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void doPay() {
		Log.d("XCC", "mHelper =" + mHelper);
		if (mHelper == null) {
			return;
		}
		if (googleInit) {
			try {
				Log.d("XCC", "inner_pay");
				// tradeNo goes in as the purchase payload, linking the Google purchase to the
				// backend order.
				mHelper.launchPurchaseFlow(sActivity, prodectId, RC_REQUEST, mPurchaseFinishedListener, tradeNo);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveOrderInfo(String orderNo, String sku) {
		// The file name must match readSku's, or the saved sku is not found.
		SharedPreferences pf = sActivity.getSharedPreferences("orederInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pf.edit();
		edit.putString("orderNo", orderNo);
		edit.putString("sku", sku);
		// commit writes synchronously before doPay runs.
		edit.commit();
	}

	private String readSku() {
		SharedPreferences pf = sActivity.getSharedPreferences("orederInfo", Context.MODE_PRIVATE);
		Log.d("XCC", "sku =" + pf.getString("sku", ""));
		return pf.getString("sku", "");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, so the activity can forward every result here.
		if (requestCode == RC_REQUEST) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

}
