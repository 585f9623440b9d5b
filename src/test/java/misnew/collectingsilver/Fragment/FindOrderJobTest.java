package misnew.collectingsilver.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Ui.PasswordEditText;
import misnew.collectingsilver.activity.MainActivity;
import misnew.collectingsilver.activity.RefundOrderDialog;
import misnew.collectingsilver.activity.RefundOrderPwdDialog;

/** MainActivity's 查单 tab: the order lists per type and search, refund, reprint. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FindOrderJobTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppJobs.start();
    }

    @After
    public void tearDown() {
        AppJobs.stop();
    }

    @Test
    public void threeTabsListTheirOrderTypesAndSearchFindsAnOrder() throws Exception {
        open("admin", "123456");
        // The tab labels, joined in view order by texts().
        assertEquals("店员开单 堂食订单 外卖订单", texts(main.findViewById(R.id.tab)));
        // Waits for all three lists together, because each tab loads its own list. The dine-in tab
        // shows D0002 before D0001.
        AppJobs.idleUntil(() -> orderIds(0).equals("P0001") && orderIds(1).equals("D0002 D0001") && orderIds(2).equals("W0001"));
        ((EditText) tab(1).getView().findViewById(R.id.et_orderno)).setText("D0001");
        // Searching with the typed number narrows the dine-in list to that one order.
        tab(1).getView().findViewById(R.id.ll_find).performClick();
        AppJobs.idleUntil(() -> orderIds(1).equals("D0001"));
        ViewPager pager = main.findViewById(R.id.base_viewPager);
        // Tapping a tab label must move the pager, here to index 2.
        find(main.findViewById(R.id.tab), "外卖订单").performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void refundWithoutPassword() throws Exception {
        open("cashier", "888888");
        AppJobs.idleUntil(() -> orderIds(0).equals("P0002"));
        // The cashier gets the refund screen without a password, while the admin tests get
        // RefundOrderPwdDialog.
        Activity dialog = refund("P0002", RefundOrderDialog.class);
        dialog.findViewById(R.id.bt_true).performClick();
        // The screen finishes only after the refund call has been answered.
        AppJobs.idleUntil(dialog::isFinishing);
        // Without this hand-back MainActivity never sees the result, and neither the toast nor the
        // status change would follow.
        returnResult(dialog);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        AppJobs.idleUntil(() -> "已退款".equals(status("P0002")));
    }

    @Test
    public void refundWithThePasswordAndAWrongOneRefused() throws Exception {
        open("admin", "123456");
        AppJobs.idleUntil(() -> orderIds(0).equals("P0001"));
        Activity dialog = refund("P0001", RefundOrderPwdDialog.class);
        ((PasswordEditText) dialog.findViewById(R.id.pet_pwd)).setText("123456");
        // No button is pressed: entering the six digits is enough for the screen to go on and
        // finish.
        AppJobs.idleUntil(dialog::isFinishing);
        assertEquals("退款密码错误", ShadowToast.getTextOfLatestToast());
        // A refused password ends the screen as cancelled, and the order stays unrefunded for the
        // second try.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

        dialog = refund("P0001", RefundOrderPwdDialog.class);
        ((PasswordEditText) dialog.findViewById(R.id.pet_pwd)).setText("666666");
        AppJobs.idleUntil(dialog::isFinishing);
        returnResult(dialog);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        AppJobs.idleUntil(() -> "已退款".equals(status("P0001")));
    }

    @Test
    public void reprintTheOrderTicketAndTheCheckoutReceipt() throws Exception {
        open("admin", "123456");
        AppJobs.idleUntil(() -> orderIds(0).equals("P0001"));
        print("P0001", R.id.bt_dcd);
        // bt_dcd prints the order ticket, and bt_jzd below prints the checkout receipt; each print
        // is recognised by its heading on the paper.
        AppJobs.idleUntil(() -> paper().contains("(点菜单)"));
        print("P0001", R.id.bt_jzd);
        AppJobs.idleUntil(() -> paper().contains("(结账单)"));
        String receipt = paper().substring(paper().indexOf("(结账单)"));
        assertTrue(receipt, receipt.contains("账单号:P0001"));
        assertTrue(receipt, receipt.contains("收款方式:微信扫码付"));
        assertFalse(receipt, receipt.contains("(点菜单)"));
    }

    private void open(String account, String password) throws Exception {
        // The login is stored first, because MainActivity reads it when it is built.
        AppJobs.login(account, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_tab_second).performClick();
        // The tab's fragments are created after the click, so the wait lasts until the last one
        // has a view.
        AppJobs.idleUntil(() -> tab(2) != null);
    }

    /** The list of the tab at index (0 店员开单, 1 堂食订单, 2 外卖订单). */
    private OrderListFragment tab(int index) {
        // The order tab fragment is found by its class-name tag. Before it exists an empty list is
        // searched, so the result is null.
        Fragment findOrders = main.getSupportFragmentManager().findFragmentByTag(FindOrderFragment.class.getName());
        for (Fragment f : findOrders == null ? new java.util.ArrayList<Fragment>() : findOrders.getChildFragmentManager().getFragments()) {
            // The request-type argument is "1" to "3" for index 0 to 2. Fragments without a view
            // are skipped, so callers always get one that can be read.
            if (String.valueOf(index + 1).equals(f.getArguments().getString("BUNDLE_KEY_REQUEST_TYPE")) && f.getView() != null) {
                return (OrderListFragment) f;
            }
        }
        return null;
    }

    private String orderIds(int index) {
        View list = tab(index).getView().findViewById(R.id.swipe_refresh_layout);
        RecyclerView orders = list.findViewById(R.id.recycler_order);
        StringBuilder ids = new StringBuilder();
        // Only rows laid out as children are read, and the tall h1000dp screen of this class
        // leaves room for them. While the list layout is not visible the result is "", so waits on
        // ids pass only once the list is shown.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < orders.getChildCount(); i++) {
            ids.append(i > 0 ? " " : "").append(((TextView) orders.getChildAt(i).findViewById(R.id.tv_orderno)).getText());
        }
        return ids.toString();
    }

    private View row(String orderId) {
        // Looks only in tab 0, the tab whose orders the refund and print tests use.
        RecyclerView orders = tab(0).getView().findViewById(R.id.recycler_order);
        for (int i = 0; i < orders.getChildCount(); i++) {
            View row = orders.getChildAt(i);
            if (orderId.equals(((TextView) row.findViewById(R.id.tv_orderno)).getText().toString())) {
                return row;
            }
        }
        // Throws instead of returning null. Inside an idleUntil condition, such as the status
        // check, a missing row therefore fails the test at once.
        throw new AssertionError("no row " + orderId);
    }

    private String status(String orderId) {
        return ((TextView) row(orderId).findViewById(R.id.tv_status)).getText().toString();
    }

    /** 退单 on the row: the refund screen the fragment starts, opened. */
    private Activity refund(String orderId, Class<? extends Activity> expected) {
        TextView button = row(orderId).findViewById(R.id.bt_td);
        assertEquals("退单", button.getText().toString());
        button.performClick();
        // Peeks, leaving the request queued so that returnResult can take it later.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the refund screen from that very intent, as the system would start it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands the finished refund screen's result back to MainActivity, as the system does. */
    private void returnResult(Activity dialog) {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Delivers the screen's result code and data to MainActivity's onActivityResult.
        shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    private void print(String orderId, int button) {
        row(orderId).findViewById(R.id.bt_print).performClick();
        // The print button opens a popup. The latest popup the application shadow recorded holds
        // the print-type buttons.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    private static String paper() {
        try {
            // Wraps the checked exception so the helper can be used inside idleUntil's
            // BooleanSupplier.
            return AppJobs.paper();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins TextView texts depth first. For the tab bar that gives "店员开单 堂食订单 外卖订单".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // A space goes only between non-empty texts, so empty views add neither text nor a
            // separator.
            texts.append(texts.length() > 0 && !text.isEmpty() ? " " : "").append(text);
        }
        return texts.toString();
    }

    /**
     * Returns the first TextView, depth first, whose text matches exactly, or null when none
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
