/*
 * Backend endpoints for order creation, Google payment confirmation and Facebook login; public and
 * non-final, so they can be reassigned at runtime.
 */
package dradera.sdk.conf;

public class DraderaUrl {

    public static String URL_CREATE_ORDER = "https://sdk-test.example/api/pay/create";
    public static String URL_PAY_CALLBACK = "https://sdk-test.example/api/pay/callback_google";
    public static String URL_FACE_BOOK_LOGIN = "https://sdk-test.example/api/user/login_fb";

}
