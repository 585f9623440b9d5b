package misnew.collectingsilver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.R;

/**
 * Take an order on PointlistActivity (menu from posmenu, plain goods with +, a good with
 * spec and tastes through OrderInfoPopup, the cart bar and the cart dialog), then submit it: pickup number, the order
 * ticket printed through MainActivity's print queue, checkout opened; then the rules they rest on (the pickup number's
 * day, a spec line's total after "−"). Seeded menu of S001: 咖啡 (美式咖啡 中杯 18 /
 * 大杯 22, 加糖 0 / 加奶 2; 拿铁), 主食 (牛肉面 26; 蛋炒饭 15), 小吃 (薯条 9.5).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

    static final int COFFEE = 0, MAIN = 1, SNACK = 2;

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppJobs.start();
        AppJobs.login("admin", "123456");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        AppJobs.stop();
    }

    /** The order screen with the menu loaded from the server. */
    static PointlistActivity openMenu() {
        PointlistActivity menu = Robolectric.buildActivity(PointlistActivity.class).setup().get();
        RecyclerView goods = menu.findViewById(R.id.recycler_supernatant);
        AppJobs.idleUntil(() -> goods.getChildCount() > 0);
        return menu;
    }

    /** The row of a good after tapping its category in the left list. */
    static View good(PointlistActivity menu, int category, int row) {
        ListView categories = menu.findViewById(R.id.lv_menu);
        categories.performItemClick(categories.getChildAt(category), category, category);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView goods = menu.findViewById(R.id.recycler_supernatant);
        return goods.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Taps + on a plain good. */
    static void add(PointlistActivity menu, int category, int row, int times) {
        View good = good(menu, category, row);
        for (int i = 0; i < times; i++) {
            good.findViewById(R.id.ll_add).performClick();
        }
    }

    /** Taps + on a good with specs or tastes: OrderInfoPopup, the spec and taste tags (positions), 确定. */
    static void addWithPopup(PointlistActivity menu, int category, int row, int spec, int... tastes) {
        good(menu, category, row).findViewById(R.id.ll_add).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.findViewById(R.id.fl_specifications)).getChildAt(spec).performClick();
        for (int taste : tastes) {
            ((ViewGroup) popup.findViewById(R.id.fl_remarks)).getChildAt(taste).performClick();
        }
        popup.findViewById(R.id.bt_true).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void takeAnOrder() {
        PointlistActivity menu = openMenu();
        assertEquals("美式咖啡", text(good(menu, COFFEE, 0), R.id.tv_name));

        add(menu, SNACK, 0, 2);
        assertEquals("2", text(good(menu, SNACK, 0), R.id.tv_paynum));
        assertEquals("2", text(menu, R.id.tv_countNum));
        assertEquals("¥ 19.0", text(menu, R.id.tv_countmoney));

        // 美式咖啡: 大杯 22 + 加奶 2, two of them
        good(menu, COFFEE, 0).findViewById(R.id.ll_add).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("¥18.0", text(popup, R.id.tv_money));
        ((ViewGroup) popup.findViewById(R.id.fl_specifications)).getChildAt(1).performClick();
        ((ViewGroup) popup.findViewById(R.id.fl_remarks)).getChildAt(1).performClick();
        assertEquals("¥24.0", text(popup, R.id.tv_money));
        popup.findViewById(R.id.ll_add).performClick();
        assertEquals("¥48.0", text(popup, R.id.tv_money));
        popup.findViewById(R.id.bt_true).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", text(menu, R.id.tv_countNum));
        assertEquals("¥ 67.0", text(menu, R.id.tv_countmoney));

        // the cart dialog lists both lines; + on the coffee, − on the fries, then 清空
        menu.findViewById(R.id.iv_shopping).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = cart.findViewById(R.id.recycler_shoppingcart);
        assertEquals(2, lines.getChildCount());
        View fries = lines.getChildAt(0), coffee = lines.getChildAt(1);
        assertEquals("薯条", text(fries, R.id.tv_name));
        assertEquals("大杯", text(coffee, R.id.tv_specs));
        assertEquals("加奶", ((TextView) ((ViewGroup) ((ViewGroup) coffee.findViewById(R.id.fl_tastes)).getChildAt(0)).getChildAt(0)).getText().toString());
        coffee.findViewById(R.id.iv_add).performClick();
        assertEquals("3", text(coffee, R.id.tv_paynum));
        assertEquals("¥ 72.0", text(coffee, R.id.tv_money));
        fries.findViewById(R.id.iv_reduce).performClick();
        assertEquals("¥ 9.5", text(fries, R.id.tv_money));
        assertEquals("4", text(cart.findViewById(android.R.id.content), R.id.tv_countNum));
        assertEquals("¥ 81.5", text(menu, R.id.tv_countmoney));

        cart.findViewById(R.id.tv_clear_shoppingcart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cart.isShowing());
        assertEquals("当前购物车为空", text(menu, R.id.tv_countmoney));
        assertEquals(View.GONE, menu.findViewById(R.id.bt_Submit).getVisibility());
    }

    @Test
    public void submitPrintsTheOrderTicketAndOpensCheckout() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        PointlistActivity menu = openMenu();
        add(menu, SNACK, 0, 1);
        addWithPopup(menu, COFFEE, 0, 1, 1);

        menu.findViewById(R.id.bt_Submit).performClick();

        Intent checkout = started(main.get(), SettlementActivity.class);
        assertEquals("1", Hawk.get("GetNo"));
        String paper = AppJobs.paper();
        assertTrue(paper, paper.contains("示例餐厅(万达店)(点菜单)"));
        assertTrue(paper, paper.contains("薯条"));
        assertTrue(paper, paper.contains("美式咖啡(大杯)"));
        assertTrue(paper, paper.contains("[加奶]"));
        assertTrue(paper, paper.contains("¥33.5"));
        assertTrue(paper, paper.contains("取单号:1"));
        assertTrue(menu.findViewById(R.id.bt_Submit).isClickable());

        SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class, checkout).setup().get();
        assertEquals("¥33.5", text(settle, R.id.tv_countmoney));
        assertEquals("¥33.5", text(settle, R.id.tv_payamount));
    }

    /** The pickup number (Hawk GetNo) counts up through the day and restarts at 1 on the first submit of a new day. */
    @Test
    public void pickupNumberRestartsOnANewDay() throws Exception {
        Hawk.put("GetNoDate", "2000-01-01");
        Hawk.put("GetNo", "57");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        PointlistActivity menu = openMenu();
        add(menu, SNACK, 0, 1);

        menu.findViewById(R.id.bt_Submit).performClick();
        started(main.get(), SettlementActivity.class);
        assertTrue(AppJobs.paper().contains("取单号:1\n"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Hawk.get("GetNoDate"));

        menu.findViewById(R.id.bt_Submit).performClick();
        started(main.get(), SettlementActivity.class);
        assertTrue(AppJobs.paper().contains("取单号:2\n"));
    }

    /** "−" on a good with two spec lines prices the line it lowers by that line's own count. */
    @Test
    public void minusOnOneSpecLinePricesItByItsOwnCount() {
        PointlistActivity menu = openMenu();
        addWithPopup(menu, COFFEE, 0, 0);
        addWithPopup(menu, COFFEE, 0, 0);
        addWithPopup(menu, COFFEE, 0, 1);
        assertEquals("¥ 58.0", text(menu, R.id.tv_countmoney));

        good(menu, COFFEE, 0).findViewById(R.id.ll_reduce).performClick();
        assertEquals("2", text(good(menu, COFFEE, 0), R.id.tv_paynum));
        // 中杯 × 1 (18.0) + 大杯 × 1 (22.0)
        assertEquals("¥ 40.0", text(menu, R.id.tv_countmoney));
    }

    /** Tapping the chosen spec again falls back to the first spec, and to its price. */
    @Test
    public void aDeselectedSpecFallsBackToTheFirstSpecsPrice() {
        PointlistActivity menu = openMenu();
        good(menu, COFFEE, 0).findViewById(R.id.ll_add).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup specs = popup.findViewById(R.id.fl_specifications);
        specs.getChildAt(1).performClick();
        specs.getChildAt(1).performClick();
        assertEquals("¥18.0", text(popup, R.id.tv_money));
        popup.findViewById(R.id.bt_true).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("¥ 18.0", text(menu, R.id.tv_countmoney));
    }

    /** Waits until the activity starts the screen (from a print or server callback, for instance); its Intent. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        AppJobs.idleUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
