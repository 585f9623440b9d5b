/*
 * Stand-in for the payment gateway behind the backend (WeChat Pay / Alipay "micropay" with the customer's payment
 * code), which is not rebuilt: it judges the scanned code by its form alone and answers paid or failed at once.
 */
package standin.server;

class PayGateway {

    /** WeChat: 18 digits starting 10-15. Alipay: 16-24 digits starting 25-30. */
    static boolean pay(String payType, String authCode) {
        if (authCode == null)
            return false;
        if ("1".equals(payType))
            return authCode.matches("1[0-5]\\d{16}");
        if ("2".equals(payType))
            return authCode.matches("(2[5-9]|30)\\d{14,22}");
        return false;
    }
}
