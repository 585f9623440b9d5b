/*
 * Stand-in for the payment gateway behind the backend (WeChat Pay / Alipay "micropay" with the customer's payment
 * code), which is not rebuilt: it judges the scanned code by its form alone and answers paid or failed at once, or,
 * above the customer's password-free limit, "paying": the customer has to confirm with the password on the phone,
 * and the backend finds such a payment paid at the next status query (orderresult).
 */
package standin.server;

class PayGateway {

    static final int PAYING = 1, PAID = 2, FAILED = 3;
    /** Amounts above this (yuan) need the customer's password. */
    static final double PASSWORD_FREE_LIMIT = 100.0;

    /** PAID, PAYING above the password-free limit, or FAILED for a code of the wrong form. */
    static int pay(String payType, String authCode, double amount) {
        if (!valid(payType, authCode))
            return FAILED;
        return amount > PASSWORD_FREE_LIMIT ? PAYING : PAID;
    }

    /** WeChat: 18 digits starting 10-15. Alipay: 16-24 digits starting 25-30. */
    private static boolean valid(String payType, String authCode) {
        if (authCode == null)
            return false;
        if ("1".equals(payType))
            return authCode.matches("1[0-5]\\d{16}");
        if ("2".equals(payType))
            return authCode.matches("(2[5-9]|30)\\d{14,22}");
        return false;
    }
}
