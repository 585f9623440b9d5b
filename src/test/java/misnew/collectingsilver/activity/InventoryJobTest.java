package misnew.collectingsilver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pridania.android.network.StandInCalls;
import com.pridania.android.network.subscribe.PublicSubscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.R;

/** 今日盘点 shows the server's statistics of the day for the store logged in. */
@RunWith(RobolectricTestRunner.class)
public class InventoryJobTest {

    @After
    public void tearDown() {
        AppJobs.stop();
    }

    @Test
    public void showsTheDayStatisticsOfTheStore() throws Exception {
        AppJobs.start();
        AppJobs.login("admin", "123456");
        InventoryActivity screen = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // The figures arrive asynchronously. An empty order count means the answer has not been
        // shown yet.
        AppJobs.idleUntil(() -> text(screen, R.id.tv_orderNum).length() > 0);

        // The same call the screen makes, with store S001 and user U001, the ids an admin login
        // stores.
        JSONObject day = new JSONObject(StandInCalls.call(sub -> PublicSubscribe.getDayStatistics(sub, "", "S001", "U001")).data);
        // Digits only, so the count is shown bare, while the money fields below carry a ¥ prefix.
        assertTrue(text(screen, R.id.tv_orderNum), text(screen, R.id.tv_orderNum).matches("\\d+"));
        assertEquals(day.getString("orderNum"), text(screen, R.id.tv_orderNum));
        assertEquals("¥" + day.getString("totalReceive"), text(screen, R.id.tv_totalReceive));
        assertEquals("¥" + day.getString("orderMoney"), text(screen, R.id.tv_orderMoney));
        assertEquals("¥" + day.getString("refundMoney"), text(screen, R.id.tv_refundMoney));
        assertEquals(day.getString("wxOrderNum"), text(screen, R.id.tv_wxOrderNum));
        assertEquals(day.getString("aliOrderNum"), text(screen, R.id.tv_aliOrderNum));
    }

    private static String text(InventoryActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
