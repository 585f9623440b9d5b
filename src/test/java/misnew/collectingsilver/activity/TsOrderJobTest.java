/*
 * Tests the store's screen of pending dine-in orders. setUp logs in, opens MainActivity and
 * TsOrderActivity, and waits until the list shows D0002 then D0001. handle taps 处理 on one order's
 * row, then a button in the dialog that pops up. Each test waits for that order to leave the list
 * and then checks its status on the server through AppJobs.serverOrder; for an accepted order, it
 * also checks the printed ticket.
 */
package misnew.collectingsilver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.R;

/** The pending dine-in orders of the store, accepted (ticket printed) or rejected through TsOrderDialog. */
@RunWith(RobolectricTestRunner.class)
public class TsOrderJobTest {

    private TsOrderActivity screen;

    @Before
    public void setUp() throws Exception {
        AppJobs.start();
        AppJobs.login("admin", "123456");
        // MainActivity is running before the order screen, as in the other tests here, where
        // tickets print through its print queue.
        Robolectric.buildActivity(MainActivity.class).setup();
        screen = Robolectric.buildActivity(TsOrderActivity.class).setup().get();
        // orderIds joins the row numbers with single spaces in row order, so this waits for both
        // orders to load with D0002 on top.
        AppJobs.idleUntil(() -> orderIds().equals("D0002 D0001"));
    }

    @After
    public void tearDown() {
        AppJobs.stop();
    }

    @Test
    public void acceptPrintsTheTicketWithTheAccessCode() throws Exception {
        handle("D0001", R.id.bt_true);
        AppJobs.idleUntil(() -> orderIds().equals("D0002"));
        // The row can leave the list before the ticket prints, so the paper gets its own wait.
        AppJobs.idleUntil(() -> paper().contains("取单号:"));
        String paper = AppJobs.paper();
        assertTrue(paper, paper.contains("示例餐厅(万达店)(点菜单)"));
        assertTrue(paper, paper.contains("牛肉面"));
        // The ticket's pickup number is the accessCode the server holds for D0001.
        assertTrue(paper, paper.contains("取单号:" + AppJobs.serverOrder("D0001", "accessCode")));
        assertEquals("已完成", AppJobs.serverOrder("D0001", "statusDesc"));
    }

    @Test
    public void rejectCancelsTheOrder() throws Exception {
        // bt_qx is the dialog's reject button.
        handle("D0002", R.id.bt_qx);
        AppJobs.idleUntil(() -> orderIds().equals("D0001"));
        assertEquals("已拒单", AppJobs.serverOrder("D0002", "statusDesc"));
    }

    /** 处理 on the order's row, then the dialog's button. */
    private void handle(String orderId, int button) {
        RecyclerView list = screen.findViewById(R.id.recycler_order);
        // Only rows laid out as children are searched; with no match nothing is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (orderId.equals(((TextView) row.findViewById(R.id.tv_orderno)).getText().toString())) {
                row.findViewById(R.id.bt_td).performClick();
            }
        }
        // The latest popup window is the dialog the 处理 tap opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    private String orderIds() {
        RecyclerView list = screen.findViewById(R.id.recycler_order);
        StringBuilder ids = new StringBuilder();
        // While the list is not VISIBLE, the loop stops at once, and the result is the empty
        // string.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            ids.append(i > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_orderno)).getText());
        }
        return ids.toString();
    }

    /**
     * Wraps AppJobs.paper for the idleUntil lambda, rethrowing any exception unchecked inside a
     * RuntimeException.
     */
    private static String paper() {
        try {
            return AppJobs.paper();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
