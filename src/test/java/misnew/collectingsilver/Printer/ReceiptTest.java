/*
 * Prints tickets through PrinterImpl in the Robolectric host and checks the lines that reach the
 * paper log. Each test builds a PrintInfo and hands it to print(). print() overrides the printer's
 * status and crash hooks, waits for the first status message, requires "ok" among them, then
 * splits AppJobs.paper() into lines. DeviceService is logged in before each test and logged out
 * after it, which brackets every print.
 */
package misnew.collectingsilver.Printer;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landicorp.android.eptapi.DeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.Model.PrintInfo;
import misnew.collectingsilver.Model.ShoppingCart;
import misnew.collectingsilver.app.App;

/** The order ticket as PrinterImpl lays it out on the terminal's printer, read back from the paper log. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    /**
     * Status strings that PrinterImpl passes to displayPrinterInfo. JUnit makes a new instance for
     * each test, so the list starts empty and print() can wait for its first entry.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceService.login(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DeviceService.logout();
    }

    /**
     * Columns of 200, 100 and 70 dots (totals 280 and 90), padded with 8-dot spaces: a Chinese character is 24
     * dots, twice an ASCII one, so 宫保鸡丁 and Espresso leave the same gap.
     */
    @Test
    public void itemRowsAndTotalsStandInTheirColumns() throws Exception {
        // The cart totals 2 × 28.0 + 18.0 = 74.0. With the "68" and "6" passed in the PrintInfo,
        // the ticket shows 68.0 received and 6.0 off.
        List<ShoppingCart> cart = Arrays.asList(item("宫保鸡丁", 2, 28.0), item("Espresso", 1, 18.0));
        List<String> paper = print(new PrintInfo(cart, "", "", "", "", "", "68", "", "", 1, "", "", "6", ""));
        // Name column: 宫保鸡丁 is 4 × 24 = 96 dots and Espresso is 8 × 12 = 96 dots, and 13 spaces ×
        // 8 = 104 brings each to 200.
        assertLine(paper, "宫保鸡丁" + spaces(13) + "X2" + spaces(9) + "28.0");
        assertLine(paper, "Espresso" + spaces(13) + "X1" + spaces(9) + "18.0");
        // Label 3 × 24 = 72 dots plus 26 × 8 = 208 makes 280. The four-character labels below take
        // 96 + 23 × 8 = 280.
        assertLine(paper, "总金额" + spaces(26) + "¥74.0");
        assertLine(paper, "优惠打折" + spaces(23) + "¥6.0");
        assertLine(paper, "实收金额" + spaces(23) + "¥68.0");
    }

    /** The pickup-number step follows the print info's own type, not the global one. */
    @Test
    public void aDineInPrintInfoPrintsItsAccessCodeWhateverTheGlobalType() throws Exception {
        // Global type 1 against an info of type 2, so only the info's own type can produce the
        // pickup line.
        App.PrinterOrderType = 1;
        List<ShoppingCart> cart = Arrays.asList(item("牛肉面", 1, 29.0));
        List<String> paper = print(new PrintInfo(cart, "", "", "", "", "", "", "", "", 2, "", "105", "", ""));
        // Trimmed, since the line may carry layout padding around the text.
        assertTrue(paper.toString(), paper.stream().anyMatch(line -> line.trim().equals("取单号:105")));
    }

    private List<String> print(PrintInfo info) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The hooks are overridden so status goes into the reported list and a device-service
        // crash is ignored.
        new PrinterImpl(app) {
            @Override
            protected void displayPrinterInfo(String info) {
                reported.add(info);
            }

            @Override
            protected void onDeviceServiceCrash() {
            }
        }.startPrint(info);
        // Printing finishes asynchronously; the first status message marks its end.
        AppJobs.idleUntil(() -> !reported.isEmpty());
        assertTrue(reported.toString(), reported.contains("ok"));
        return Arrays.asList(AppJobs.paper().split("\n"));
    }

    private static void assertLine(List<String> paper, String line) {
        assertTrue(String.join("\n", paper), paper.contains(line));
    }

    private static ShoppingCart item(String name, int num, double unitPrice) {
        ShoppingCart item = new ShoppingCart();
        item.setName(name);
        item.setNum(num);
        item.setUnitPrice(unitPrice);
        return item;
    }

    private static String spaces(int count) {
        // A new char array is all '\0', and each one becomes a space. A count of 0 gives "".
        return new String(new char[count]).replace('\0', ' ');
    }
}
