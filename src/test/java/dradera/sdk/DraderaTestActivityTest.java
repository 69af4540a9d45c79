/*
 * Robolectric tests of DraderaTestActivity against a local DraderaServer, whose URLs replace
 * DraderaUrl's. close() stops the server and restores those URLs and IabHelper.payForTests. Login
 * and pay are driven by clicking buttons found by their text, then answering the sign-in or store
 * activity the click started through the activity's shadow. Results land on the static tv view or
 * in a toast, and waitFor polls for the ones that arrive later than one idle.
 */
package dradera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.util.IabHelper;
import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;

import dradera.sdk.conf.DraderaUrl;
import host.DraderaServer;
import testsupport.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class DraderaTestActivityTest extends AppTest {
    private final String[] urls = {DraderaUrl.URL_FACE_BOOK_LOGIN, DraderaUrl.URL_CREATE_ORDER, DraderaUrl.URL_PAY_CALLBACK};
    private DraderaServer server;
    private DraderaTestActivity activity;

    @Before
    public void open() {
        server = DraderaServer.start(0);
        server.useForDraderaUrls();
        // The AppsFlyer instance lives for the whole process, so events from earlier tests are
        // cleared before this activity's create tracks its own.
        AppsFlyerLib.getInstance().events.clear();
        activity = Robolectric.buildActivity(DraderaTestActivity.class).setup().get();
    }

    @After
    public void close() {
        server.stop();
        IabHelper.payForTests = false;
        DraderaUrl.URL_FACE_BOOK_LOGIN = urls[0];
        DraderaUrl.URL_CREATE_ORDER = urls[1];
        DraderaUrl.URL_PAY_CALLBACK = urls[2];
    }

    @Test
    public void opensWithLayoutAndTracks() {
        assertSame(activity.findViewById(R.id.tv), DraderaTestActivity.tv);
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // Create tracks exactly two events: "test" with a score of 100, then a purchase with
        // revenue of 200.
        assertEquals(2, af.events.size());
        assertEquals("test", af.events.get(0)[0]);
        assertEquals(100, ((Map) af.events.get(0)[1]).get("af_score"));
        assertEquals("af_purchase", af.events.get(1)[0]);
        assertEquals(200, ((Map) af.events.get(1)[1]).get("af_revenue"));
        assertEquals("12345", af.customerUserId);
        assertFalse(af.collectIMEI || af.collectAndroidID);
    }

    @Test
    public void loginShowsResultInTv() throws Exception {
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-42").putExtra("access_token", "fb-token"));
        // The text arrives only after the login request to the server, later than one idle, so the
        // test polls for it.
        waitFor(() -> text().length() > 0);
        assertTrue(text(), text().startsWith("登录成功;token="));
        assertTrue(text(), text().endsWith(";userId=10001"));
    }

    @Test
    public void cancelledLoginAndUnreachableServerShowFailure() throws Exception {
        answerLogin(Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("失败", text());

        // Clearing tv makes the wait below see a new failure rather than the one just shown, and
        // with the server stopped the login request cannot succeed.
        DraderaTestActivity.tv.setText("");
        server.stop();
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-42").putExtra("access_token", "fb-token"));
        waitFor(() -> text().equals("失败"));
    }

    @Test
    public void payShowsUnpaidAnswer() throws Exception {
        answerPurchase();
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPaidByTestShowsSuccess() throws Exception {
        IabHelper.payForTests = true;
        answerPurchase();
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void answerLogin(int resultCode, Intent data) {
        click("Login");
        // Pops the sign-in intent the click started; receiveResult then hands the answer to the
        // activity's onActivityResult, as a device would.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private void answerPurchase() throws Exception {
        ((EditText) activity.findViewById(R.id.et)).setText("gold_1");
        click("Pay");
        // The click does not start the store activity at once, so the test polls until it has.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("gold_1", started.intent.getStringExtra("sku"));
        // The stub store ignores this Intent's contents; whether it buys depends only on RESULT_OK
        // and payForTests.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing the word; if none is found, get(0) throws
        // IndexOutOfBoundsException.
        assertTrue(found.get(0).performClick());
    }

    private String text() {
        return DraderaTestActivity.tv.getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of idle plus a 20 ms sleep, about 10 s, and stops as soon as the
        // condition holds. The final assert fails the test if it never did.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
