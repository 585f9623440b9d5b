package misnew.collectingsilver.activity;

import static misnew.collectingsilver.activity.OrderJobTest.MAIN;
import static misnew.collectingsilver.activity.OrderJobTest.SNACK;
import static misnew.collectingsilver.activity.OrderJobTest.add;
import static misnew.collectingsilver.activity.OrderJobTest.openMenu;
import static misnew.collectingsilver.activity.OrderJobTest.started;
import static misnew.collectingsilver.activity.OrderJobTest.text;
import static misnew.collectingsilver.activity.SettlementJobTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.R;
import misnew.collectingsilver.app.App;

/**
 * Park an order on the checkout screen (挂单), find it on the home tile's list (HangUpOrder),
 * resume it (结算: SettlementActivity with its amounts and coupon) and pay it under its own pickup number, and
 * delete another (删除).
 */
@RunWith(RobolectricTestRunner.class)
public class HangUpJobTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        main = AppJobs.openMain("admin", "123456");
    }

    @After
    public void tearDown() {
        AppJobs.closeMain(main);
    }

    /**
     * The home tile starts HangUpOrder, and the intent it started is used to build the screen.
     * Idling lets the list fill in from Hawk.
     */
    private HangUpOrder openList() {
        main.get().findViewById(R.id.ll_3).performClick();
        HangUpOrder list = Robolectric.buildActivity(HangUpOrder.class, started(main.get(), HangUpOrder.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void parkResumeAndDeleteAnOrder() throws Exception {
        PointlistActivity menu = openMenu();
        add(menu, MAIN, 1, 2);
        add(menu, SNACK, 0, 1);
        menu.findViewById(R.id.bt_Submit).performClick();
        // Submitting the menu starts SettlementActivity. The intent it started is used to build
        // that screen.
        SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class, started(main.get(), SettlementActivity.class)).setup().get();
        settle.findViewById(R.id.rl_yhj).performClick();
        scan(settle, "880001");
        // The coupon is checked by a server round trip, so the test waits for the discount row to
        // appear.
        AppJobs.idleUntil(() -> settle.findViewById(R.id.rl_yhj_money).getVisibility() == View.VISIBLE);

        // Parking finishes the checkout and empties the global cart, which lets the next order
        // start from nothing.
        settle.findViewById(R.id.ll_right).performClick();
        assertTrue(settle.isFinishing());
        assertTrue(App.ShoppingCartList.isEmpty());

        HangUpOrder list = openList();
        View order = ((RecyclerView) list.findViewById(R.id.recycler_order)).getChildAt(0);
        assertEquals("1", text(order, R.id.tv_orderno));
        // 3 items: two of the MAIN item and one SNACK.
        assertEquals("共3件 实付：", text(order, R.id.tv_numtxt));
        // The list shows the paid amount unrounded, 39.5 − 5.925 = 33.575, but the discount to one
        // decimal, 5.925 as 5.9.
        assertEquals("¥33.575", text(order, R.id.tv_paymoney));
        assertEquals("优惠 ¥5.9", text(order, R.id.tv_yh));

        // a second order, pickup number 2, parked too
        add(menu, SNACK, 0, 1);
        menu.findViewById(R.id.bt_Submit).performClick();
        Robolectric.buildActivity(SettlementActivity.class, started(main.get(), SettlementActivity.class)).setup().get()
                .findViewById(R.id.ll_right).performClick();

        list = openList();
        ((RecyclerView) list.findViewById(R.id.recycler_order)).getChildAt(0).findViewById(R.id.bt_td).performClick();
        assertTrue(list.isFinishing());
        SettlementActivity resumed = Robolectric.buildActivity(SettlementActivity.class, started(list, SettlementActivity.class)).setup().get();
        assertEquals("¥39.5", text(resumed, R.id.tv_countmoney));
        // The pay amount 33.575 is shown as 33.6, while the discount row keeps all three decimals.
        assertEquals("¥33.6", text(resumed, R.id.tv_payamount));
        assertEquals("-¥5.925", text(resumed, R.id.tv_yh));
        // The resumed order prints as type 3 under its parked code "1".
        assertEquals(3, App.PrinterOrderType);
        assertEquals("1", App.PrintUpOrderCode);
        // Resuming took order 1 out of Hawk, so only order 2 remains.
        assertEquals(1, ((List<?>) Hawk.get("HangUpOrder")).size());

        // paid: the server stores the order with its own pickup number
        resumed.findViewById(R.id.ll_wx).performClick();
        scan(resumed, SettlementJobTest.WECHAT_CODE);
        // After the WeChat scan the result screen receives the OrderID used to read back the
        // stored order.
        String orderId = started(resumed, Result_Activity.class).getStringExtra("OrderID");
        assertEquals("1", AppJobs.serverOrder(orderId, "accessCode"));

        // the other order deleted from the list
        RecyclerView orders = openList().findViewById(R.id.recycler_order);
        // With order 1 gone, the first row is now order 2. Its bt_print button removes it.
        assertEquals("2", text(orders.getChildAt(0), R.id.tv_orderno));
        orders.getChildAt(0).findViewById(R.id.bt_print).performClick();
        // Idling lets the removal reach the RecyclerView's layout before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, orders.getChildCount());
        assertTrue(((List<?>) Hawk.get("HangUpOrder")).isEmpty());
    }
}
