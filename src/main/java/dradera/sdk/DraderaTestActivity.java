/*
 * Demo that initialises DraderaPlatform and then, on creation, exercises each AppsFlyer feature in
 * turn: a custom event, deep-link data, a purchase event, a conversion listener, the UID, the
 * customer id, an e-mail, and the IMEI and Android ID setters followed by stopCollect. Two button
 * handlers start a Facebook login and a Google purchase; the login stores a token and user id in
 * fields that the purchase then sends. Activity results go to the platform so that both flows can
 * finish.
 */
package dradera.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerProperties;

import dradera.sdk.callback.DraderaResultCallback;
import dradera.sdk.conf.DraderaPayInfo;

import java.util.HashMap;
import java.util.Map;

public class DraderaTestActivity extends Activity {

    /**
     * Stays null until a login succeeds; a payment started before that sends a null token and user
     * id 0.
     */
    String token;
    int userId;
    /**
     * Static so the login callbacks reach the view through the class; it holds the view of the
     * most recently created instance.
     */
    static TextView tv;
    EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // init runs first so that DraderaBean fields and the pay and login helpers are set up
        // before the calls below.
        DraderaPlatform.getInstance().init(this, 101, "10000");

        tv = (TextView) findViewById(R.id.tv);
        et = (EditText) findViewById(R.id.et);

        /**
         * 场景1
         * 试用事件跟踪功能
         */
        Map<String, Object> event_param = new HashMap<>();
        /**
         * 保存一些基本的信息：事件名称等级
         * 事件得分等
         */
        event_param.put("af_level", 9);
        event_param.put("af_score", 100);
        DraderaPlatform.getInstance().trackEvent(this, "test", event_param);

        /**
         * 场景2
         * 接入深度链接功能
         */
        DraderaPlatform.getInstance().sendDeepLinkData(this);

        /**
         * 场景3
         * 充值事件
         * af_revenue提供长期的价值
         */
        Map<String, Object> event_revenue = new HashMap<>();
        event_revenue.put("af_revenue", 200);
        event_revenue.put("af_content_type", "category_a");
        event_revenue.put("af_content_id", "1234567");
        event_revenue.put("af_currency", "USD");
        // Reports a 200 USD purchase under the event name af_purchase, with a content type and id
        // attached.
        DraderaPlatform.getInstance().afRevenue(this, "af_purchase", event_revenue);


        /**
         * 场景4
         * 接入归因功能
         */
        DraderaPlatform.getInstance().AppsFlyerConversionListener(this, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> data) {
                for (String key : data.keySet()) {
                    Log.d("AppsFlyer_4.8.18", "attribute: " + key + " = " + data.get(key));
                }

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.18", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.18", "error onAttributionFailure : " + errorMessage);
            }
        });

        /**
         *获取 AF 提供的唯一标识 UID
         */
        DraderaPlatform.getInstance().getAppsFlyerUid(this);

        /**
         *setCustomerUserId
         */
        DraderaPlatform.getInstance().setCustomerUserId("12345");

        /**
         *设置用户邮箱（不加密）
         */
        DraderaPlatform.getInstance().setEmails(AppsFlyerProperties.EmailsCryptType.NONE, "user@mail.example");

        /**
         * 关闭收集接口
         * IMEI 及 androidID 收集接口
         */
        DraderaPlatform.getInstance().setImei("3252322");
        DraderaPlatform.getInstance().setAndroidIdData("fwerew343234");
        DraderaPlatform.getInstance().stopCollect();
    }

    public void doPay(View view) {
        String goodId = et.getText().toString();
        // Six-digit random number: Math.random() is in [0,1), so times 9 plus 1 lies in [1,10) and
        // times 100000 in [100000,1000000); the int cast truncates, so 0.5 gives 550000.
        int tradeNo = (int) ((Math.random() * 9 + 1) * 100000);
        DraderaPayInfo payinfo = new DraderaPayInfo();
        // Price, goods name, server and role are fixed; only the goods id comes from the text
        // field.
        payinfo.setAmount(0.99f);
        payinfo.setToken(token);
        payinfo.setUserId(userId);
        payinfo.setGoodsId(goodId);
        payinfo.setGoodsName("test");
        payinfo.setGameTradeNo(tradeNo + "");
        payinfo.setServerId("1");
        payinfo.setServerName("test");
        payinfo.setRoleId("4515455");
        payinfo.setRoleName("呵呵");
        payinfo.setRoleLevel(11);
        DraderaPlatform.getInstance().doGooglePay(payinfo, new DraderaResultCallback() {
            @Override
            public void onCallBack(String status, final Bundle result) {
                Log.d("xcc", "bundle=" + result.get("msg"));
                // Pay results can come from the HTTP thread, so the toast is shown on the UI thread.
                DraderaTestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DraderaTestActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void doLogin(View v) {
        DraderaPlatform.getInstance().doFBLogin(this, new DraderaResultCallback() {
            @Override
            public void onCallBack(String status, Bundle result) {
                // Any status other than these two is ignored and leaves the text unchanged.
                if (status.equals("LOGIN_FAILED")) {
                    Log.d("XCC", "code =" + result.getInt("code"));
                    Log.d("XCC", "msg =" + result.getString("msg"));
                    DraderaTestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DraderaTestActivity.tv.setText("失败");
                        }
                    });

                } else if (status.equals("LOGIN_SUCCESS")) {
                    // The fields are written on the callback's thread; the UI runnable below reads
                    // the fields themselves, not copies, so it shows their values when it runs.
                    token = result.getString("token");
                    userId = result.getInt("user_id");
                    Log.d("XCC", "code =" + result.getInt("code"));
                    Log.d("XCC", "token =" + result.getString("token"));
                    Log.d("XCC", "sign =" + result.getString("sign"));
                    Log.d("XCC", "user_id =" + result.getInt("user_id"));
                    Log.d("XCC", "time =" + result.getInt("time"));
                    DraderaTestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DraderaTestActivity.tv.setText("登录成功;token=" + token + ";userId=" + userId);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so that DraderaPlatform can route it by request code to Google
        // Pay or Facebook login.
        DraderaPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
