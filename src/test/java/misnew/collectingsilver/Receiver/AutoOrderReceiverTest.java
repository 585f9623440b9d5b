package misnew.collectingsilver.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.activity.MainActivity;
import misnew.collectingsilver.app.App;

/** The misnew.autoorder broadcast prints the order held in the App print fields and confirms it. */
@RunWith(RobolectricTestRunner.class)
public class AutoOrderReceiverTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Logging in as admin gives the session the server calls need to confirm the order.
        main = AppJobs.openMain("admin", "123456");
    }

    @After
    public void tearDown() {
        AppJobs.closeMain(main);
    }

    @Test
    public void theBroadcastPrintsTheHeldOrderAndConfirmsIt() throws Exception {
        // the print fields as the dine-in screen's 处理 leaves them for D0001
        App.ClearPrinter();
        // Type 2 with access code 101 is the dine-in state, in which the pickup number is printed.
        App.PrinterOrderType = 2;
        App.PrintAccessCode = "101";
        ShoppingCart noodles = new ShoppingCart();
        noodles.setName("牛肉面");
        noodles.setNum(2);
        noodles.setUnitPrice(29.0);
        noodles.setTotal(58.0);
        App.PrintShoppingCartList.add(noodles);

        // Only the OrderID travels in the intent. The printed content comes from the App fields
        // set above.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("misnew.autoorder").putExtra("OrderID", "D0001"));

        // Printing and confirming are asynchronous, so the test polls the paper log and the
        // server, not a single result.
        AppJobs.idleUntil(() -> paper().contains("取单号:101"));
        assertTrue(paper().contains("X2"));
        AppJobs.idleUntil(() -> status("D0001") == 1);
        // D0002 stays unconfirmed, which shows the broadcast touched only the order it named.
        assertEquals(0, status("D0002"));
    }

    /**
     * Wraps the checked exception so paper() can be used inside idleUntil's lambda.
     */
    private static String paper() {
        try {
            return AppJobs.paper();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int status(String orderId) {
        // The server keeps the status under the key "stauts". The value is parsed as an int: 0
        // before confirmation, 1 after.
        return Integer.parseInt(AppJobs.serverOrder(orderId, "stauts"));
    }
}
