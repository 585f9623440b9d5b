/*
 * Shared helpers of the app: toasts that may be shown from any thread, input checks, app version
 * and screen values, exact decimal arithmetic for money (BigDecimal), the md5 digest and the
 * parameter text that is signed for create-order, and the day's pickup number.
 */
package misnew.collectingsilver.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import misnew.collectingsilver.app.App;

public class PublicClass {

    /**
     * Print callbacks call this from non-UI threads, so off the main thread the toast is posted to
     * the main looper.
     */
    public static void MyToast(final Context ctx, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 手机号校验: 11 digits starting with 1.
     */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /**
     * Decodes a Base64 image (the captcha of a login error body).
     */
    public static Bitmap stringToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 32-character lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Height of the status bar in px, 0 when the system does not define it.
     */
    public static int getStatusBar(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The money helpers go through the decimal text of each double, so 0.1 + 0.2 gives 0.3.
     */
    public static double DoubleAdd(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double DoubleSub(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double DoubleMul(String a, String b) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).doubleValue();
    }

    /**
     * a / b rounded half up to scale decimals, e.g. (85, 100, 2) gives 0.85.
     */
    public static double Doublediv(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The text create-order signs: the entries sorted by key, joined as key=value with '&'.
     */
    public static String genApiParamsSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 生成订单号: the next pickup number of the day. Hawk "GetNoDate" holds the day (yyyy-MM-dd)
     * and "GetNo" the last number, both as text; on a new day the count starts again at 1. The
     * number and the current time go into App.PrintOrderNo and App.PrintOrderTime for the print
     * that is built next.
     */
    public static void GetNO() {
        Date now = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
        int no = 0;
        if (today.equals(Hawk.get("GetNoDate", ""))) {
            no = Integer.parseInt(Hawk.get("GetNo", "0"));
        }
        String getNo = String.valueOf(no + 1);
        Hawk.put("GetNoDate", today);
        Hawk.put("GetNo", getNo);
        App.PrintOrderNo = getNo;
        App.PrintOrderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
    }
}
