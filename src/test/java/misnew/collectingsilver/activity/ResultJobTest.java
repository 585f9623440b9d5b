/*
 * Drives the payment result screen end to end. Each test fills the cart on the order screen with
 * openMenu and add, and opens checkout. It then taps a pay tile and feeds a code through the
 * scanner with scan. It builds Result_Activity from the Intent that checkout started. Tests check
 * the screen's texts, which screens finish, the cart in App.ShoppingCartList and the printed text
 * read back through AppJobs.paper. The MainActivity controller opened in setUp and closed in
 * tearDown carries the print queue that the receipt goes through.
 */
package misnew.collectingsilver.activity;

import static misnew.collectingsilver.activity.OrderJobTest.MAIN;
import static misnew.collectingsilver.activity.OrderJobTest.add;
import static misnew.collectingsilver.activity.OrderJobTest.openMenu;
import static misnew.collectingsilver.activity.OrderJobTest.started;
import static misnew.collectingsilver.activity.OrderJobTest.text;
import static misnew.collectingsilver.activity.SettlementJobTest.ALIPAY_CODE;
import static misnew.collectingsilver.activity.SettlementJobTest.WECHAT_CODE;
import static misnew.collectingsilver.activity.SettlementJobTest.checkout;
import static misnew.collectingsilver.activity.SettlementJobTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.R;
import misnew.collectingsilver.app.App;

/**
 * The payment result on Result_Activity, as SettlementActivity opens it after createposorder:
 * the checkout receipt (结账单, PrintWorker.PRINT_PAY_RESULT through MainActivity's print queue to PrinterPayImpl,
 * whose PrintPayResultEvent closes the screen), polling orderresult while the customer still pays, and the retry
 * after a failed payment.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultJobTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        main = AppJobs.openMain("admin", "123456");
    }

    @After
    public void tearDown() {
        AppJobs.closeMain(main);
    }

    /** Pays the cart with the scanned code on the checkout screen; the result screen it opens. */
    private static Result_Activity pay(SettlementActivity settle, int payTile, String code) throws Exception {
        // The tile must be tapped first, because scan asserts that the next activity started for a
        // result has request code 1001; without the tap scan fails.
        settle.findViewById(payTile).performClick();
        scan(settle, code);
        // started idles until checkout starts Result_Activity and returns that Intent, so the
        // result screen gets the extras checkout put in it; setup runs it through create, start
        // and resume.
        return Robolectric.buildActivity(Result_Activity.class, started(settle, Result_Activity.class)).setup().get();
    }

    @Test
    public void paidAtOnceThePrintedReceiptClosesTheScreen() throws Exception {
        // Row 1 of 主食 is 蛋炒饭 at 15, so two make 30, the "¥30.0" checked below.
        add(openMenu(), MAIN, 1, 2);
        SettlementActivity settle = checkout();
        Result_Activity result = pay(settle, R.id.ll_wx, WECHAT_CODE);
        assertEquals("收款成功", text(result, R.id.tv_result_txt));
        assertEquals("¥30.0", text(result, R.id.tv_result_money));
        assertEquals("微信支付", text(result, R.id.tv_result_paytype));
        // Once the result screen opens, checkout has finished and the shared cart is emptied.
        assertTrue(settle.isFinishing());
        assertTrue(App.ShoppingCartList.isEmpty());

        // The screen closes only after the receipt is printed, so waiting for it to finish ensures
        // the paper holds the whole receipt.
        AppJobs.idleUntil(result::isFinishing);
        String paper = AppJobs.paper();
        assertTrue(paper, paper.contains("示例餐厅(万达店)(结账单)"));
        // The receipt's 账单号 must be the order id shown on the screen.
        assertTrue(paper, paper.contains("账单号:" + text(result, R.id.tv_result_orderid)));
        assertTrue(paper, paper.contains("收银员:张店长"));
        assertTrue(paper, paper.contains("蛋炒饭"));
        assertTrue(paper, paper.contains("¥30.0"));
        assertTrue(paper, paper.contains("收款方式:微信支付"));
    }

    /** Above the password-free limit (100) the customer confirms on the phone: the screen polls orderresult. */
    @Test
    public void aPaymentWaitingForTheCustomerIsPolledUntilPaid() throws Exception {
        // 7 × 15 = 105, above the password-free limit of 100, so the payment waits for the
        // customer and PayStatus is "1".
        add(openMenu(), MAIN, 1, 7);
        SettlementActivity settle = checkout();
        settle.findViewById(R.id.ll_wx).performClick();
        scan(settle, WECHAT_CODE);
        Intent opened = started(settle, Result_Activity.class);
        assertEquals("1", opened.getStringExtra("PayStatus"));

        Result_Activity result = Robolectric.buildActivity(Result_Activity.class, opened).create().get();
        assertEquals("等待用户支付", text(result, R.id.tv_result_txt));
        assertEquals(View.GONE, result.findViewById(R.id.bt_repay).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.rl_result_paytime).getVisibility());

        // The screen keeps polling orderresult; this wait ends when the text turns to 收款成功, and
        // the paid time row then becomes visible.
        AppJobs.idleUntil(() -> "收款成功".equals(text(result, R.id.tv_result_txt)));
        assertEquals(View.VISIBLE, result.findViewById(R.id.rl_result_paytime).getVisibility());
        assertTrue(text(result, R.id.tv_result_paytime).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        AppJobs.idleUntil(result::isFinishing);
        // The receipt for the polled payment carries the full 105.0.
        assertTrue(AppJobs.paper().contains("¥105.0"));
    }

    @Test
    public void aFailedPaymentOffersToTakeItAgain() throws Exception {
        add(openMenu(), MAIN, 1, 1);
        SettlementActivity settle = checkout();
        // an Alipay code of the wrong form: the gateway refuses it
        Result_Activity result = pay(settle, R.id.ll_zfb, ALIPAY_CODE.substring(0, 10));
        assertEquals("收款失败", text(result, R.id.tv_result_txt));
        assertEquals("重新收款", text(result, R.id.bt_repay));

        // 重新收款 closes only the result screen: checkout stays open, the cart keeps its one line and
        // nothing has been printed.
        result.findViewById(R.id.bt_repay).performClick();
        assertTrue(result.isFinishing());
        assertFalse(settle.isFinishing());
        assertEquals(1, App.ShoppingCartList.size());
        assertEquals("", AppJobs.paper());

        // The same checkout screen pays again with the full, well-formed Alipay code.
        Result_Activity again = pay(settle, R.id.ll_zfb, ALIPAY_CODE);
        assertEquals("收款成功", text(again, R.id.tv_result_txt));
        assertEquals(View.VISIBLE, again.findViewById(R.id.bt_repay).getVisibility());
    }
}
