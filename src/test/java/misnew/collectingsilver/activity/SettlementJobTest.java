package misnew.collectingsilver.activity;

import static misnew.collectingsilver.activity.OrderJobTest.MAIN;
import static misnew.collectingsilver.activity.OrderJobTest.SNACK;
import static misnew.collectingsilver.activity.OrderJobTest.add;
import static misnew.collectingsilver.activity.OrderJobTest.openMenu;
import static misnew.collectingsilver.activity.OrderJobTest.started;
import static misnew.collectingsilver.activity.OrderJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.landicorp.android.scan.camera.CameraManager;
import com.landicorp.android.scan.scanDecoder.CaptureActivity;
import com.orhanobut.hawk.Hawk;
import com.pridania.android.network.StandInCalls;
import com.pridania.android.network.subscribe.PublicSubscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.Model.HangUpModel;
import misnew.collectingsilver.Model.ResultModel;
import misnew.collectingsilver.Model.TicketModel;
import misnew.collectingsilver.R;

/**
 * Settle an order on SettlementActivity (coupon scan, manual cut, a scanned WeChat or Alipay
 * payment code, nothing to pay); createposorder creates the order and Result_Activity opens. The scans go through the
 * scanner screen with a camera frame showing the code, as the terminal's camera would. With them the rules they rest
 * on: exact money for a coupon's percentage, a cut taken back, and a coupon dropped by a new scan.
 */
@RunWith(RobolectricTestRunner.class)
public class SettlementJobTest {

    static final String WECHAT_CODE = "134567890123456789", ALIPAY_CODE = "281234567890123456";

    @Before
    public void setUp() throws Exception {
        AppJobs.start();
        AppJobs.login("admin", "123456");
    }

    @After
    public void tearDown() {
        AppJobs.stop();
    }

    /** The scanner the caller opened (request 1001) sees the code in a camera frame; its result goes back to the caller. */
    static void scan(Activity caller, String code) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        SurfaceView preview = capture.get().findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        Camera.Size size = CameraManager.get().getCamera().getParameters().getPreviewSize();
        BitMatrix qr = new MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, 160, 160);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    frame[((size.height - qr.getHeight()) / 2 + y) * size.width + (size.width - qr.getWidth()) / 2 + x] = 16;
                }
            }
        }
        shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(frame);
        // the decode thread, then the main thread
        AppJobs.idleUntil(() -> {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            return capture.get().isFinishing();
        });
        shadowOf(caller).receiveResult(started.intent, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
        capture.pause().stop().destroy();
    }

    /** The checkout screen for the cart built on the order screen, as MainActivity opens it after the order ticket. */
    static SettlementActivity checkout() {
        return Robolectric.buildActivity(SettlementActivity.class).setup().get();
    }

    @Test
    public void couponThenWeChatCreatesThePaidOrder() throws Exception {
        PointlistActivity menu = openMenu();
        add(menu, MAIN, 1, 2);
        add(menu, SNACK, 0, 1);
        SettlementActivity settle = checkout();
        assertEquals("¥39.5", text(settle, R.id.tv_payamount));

        // coupon 880001: 85% from 30
        settle.findViewById(R.id.rl_yhj).performClick();
        scan(settle, "880001");
        AppJobs.idleUntil(() -> settle.findViewById(R.id.rl_yhj_money).getVisibility() == View.VISIBLE);
        assertEquals("¥33.6", text(settle, R.id.tv_payamount));
        assertEquals("-¥5.9", text(settle, R.id.tv_yh));

        settle.findViewById(R.id.ll_wx).performClick();
        scan(settle, WECHAT_CODE);
        Intent result = started(settle, Result_Activity.class);
        assertEquals("2", result.getStringExtra("PayStatus"));
        assertEquals("1", result.getStringExtra("payType"));
        // exact money: 39.5 × 0.85 in binary floating point would be 33.574999999999996
        assertEquals("33.575", result.getStringExtra("PayAmount"));
        assertEquals("5.925", result.getStringExtra("YhMoney"));
        // the server created the order and used the coupon
        assertEquals(2, new Gson().fromJson(StandInCalls.call(sub -> PublicSubscribe.getOrderResult(sub, "S001",
                result.getStringExtra("OrderID"))).data, ResultModel.class).getPayStatus());
        assertEquals("3", new Gson().fromJson(StandInCalls.call(sub -> PublicSubscribe.getTicket(sub, "880001", "S001", "U001")).data,
                TicketModel.class).getTicketInfo().getStatus());
    }

    @Test
    public void manualCutToZeroThenNothingToPay() throws Exception {
        PointlistActivity menu = openMenu();
        add(menu, MAIN, 1, 1);
        SettlementActivity settle = checkout();

        assertEquals("¥ 0.0", text(cut(settle, "15"), R.id.tv_sjpay));
        assertEquals("¥0.0", text(settle, R.id.tv_payamount));
        assertEquals("-¥15.0", text(settle, R.id.tv_dz));
        assertEquals(View.GONE, settle.findViewById(R.id.ll_paytype).getVisibility());

        settle.findViewById(R.id.bt_nopay).performClick();
        Intent result = started(settle, Result_Activity.class);
        assertEquals("2", result.getStringExtra("PayStatus"));
        assertEquals("0", result.getStringExtra("payType"));
    }

    /** The cut dialog (rl_gj): the text typed, then 确定; its answer goes back to checkout. */
    private static CheapenAcitvityDialog cut(SettlementActivity settle, String typed) {
        settle.findViewById(R.id.rl_gj).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settle).getNextStartedActivityForResult();
        CheapenAcitvityDialog cut = Robolectric.buildActivity(CheapenAcitvityDialog.class, started.intent).setup().get();
        ((EditText) cut.findViewById(R.id.et_cheapen)).setText(typed);
        cut.findViewById(R.id.bt_true).performClick();
        shadowOf(settle).receiveResult(started.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        return cut;
    }

    /** A lone point is no cut, and an earlier cut taken back gives the full payable again. */
    @Test
    public void aCutTakenBackRestoresTheFullPayable() throws Exception {
        add(openMenu(), MAIN, 1, 1);
        SettlementActivity settle = checkout();
        cut(settle, "5");
        assertEquals("¥10.0", text(settle, R.id.tv_payamount));

        assertEquals("¥ 15.0", text(cut(settle, "."), R.id.tv_sjpay));
        assertEquals("¥15.0", text(settle, R.id.tv_payamount));
    }

    /** A new coupon scan drops the coupon before it; after a cancelled scan or an unusable coupon none is kept. */
    @Test
    public void aNewCouponScanDropsTheCouponBeforeIt() throws Exception {
        add(openMenu(), MAIN, 1, 2);
        SettlementActivity settle = checkout();
        // coupon 880002: 10 off from 20
        settle.findViewById(R.id.rl_yhj).performClick();
        scan(settle, "880002");
        AppJobs.idleUntil(() -> "¥20.0".equals(text(settle, R.id.tv_payamount)));

        settle.findViewById(R.id.rl_yhj).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settle).getNextStartedActivityForResult();
        shadowOf(settle).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("¥30.0", text(settle, R.id.tv_payamount));
        assertEquals(View.GONE, settle.findViewById(R.id.rl_yhj_money).getVisibility());
        assertEquals(View.VISIBLE, settle.findViewById(R.id.ll_paytype).getVisibility());

        // coupon 880005 is used; the order parked now holds no coupon
        settle.findViewById(R.id.rl_yhj).performClick();
        scan(settle, "880005");
        AppJobs.idleUntil(() -> "该券已使用".equals(ShadowToast.getTextOfLatestToast()));
        settle.findViewById(R.id.ll_right).performClick();
        HangUpModel parked = Hawk.<List<HangUpModel>>get("HangUpOrder").get(0);
        assertEquals(30.0, parked.getPayAmount(), 0);
        assertNull(parked.getTicketModel());
    }
}
