package misnew.collectingsilver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.landicorp.android.eptapi.DeviceService;
import com.pridania.android.network.StandInCalls;
import com.pridania.android.network.subscribe.PublicSubscribe;
import com.pridania.android.network.utils.JacksonUtil;
import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import misnew.collectingsilver.Model.LoginModel;
import misnew.collectingsilver.Utils.PublicClass;
import misnew.collectingsilver.activity.MainActivity;
import misnew.collectingsilver.activity.PointlistActivity;
import misnew.collectingsilver.activity.Result_Activity;
import misnew.collectingsilver.app.App;
import misnew.collectingsilver.service.TimeTaskService;
import standin.server.StandInServer;

/**
 * Test support for the app's jobs: the app (App.onCreate has run) against the backend stand-in and the terminal
 * stand-in, a stored login as LoginActivity stores it, waiting on the main looper, and the printer's paper log.
 */
public class AppJobs {

    /**
     * The backend stand-in with fresh seeded state on the port of base_url, and the terminal's device service. The
     * app's static flags start as in a new process: Robolectric keeps static fields from one test to the next.
     */
    public static void start() throws Exception {
        PointlistActivity.ReLoad = false;
        Result_Activity.SKStatus = 1;
        MainActivity.IsPrinting = false;
        TimeTaskService.isProcessing = false;
        App.printIsRun = false;
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        DeviceService.login(app);
    }

    public static void stop() {
        StandInServer.stop();
        DeviceService.logout();
    }

    /** The stand-ins, a login, and MainActivity running: it turns the app's print requests into print jobs. */
    public static ActivityController<MainActivity> openMain(String account, String password) throws Exception {
        start();
        login(account, password);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void closeMain(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
        stop();
    }

    /** Logs in through the app's own request and stores the reply as LoginActivity does. */
    public static LoginModel login(String account, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("account", account);
        body.put("passwd", PublicClass.md5(password));
        body.put("deviceUid", App.SN);
        body.put("appVersion", PublicClass.getAppVersionCode(RuntimeEnvironment.getApplication()));
        StandInCalls.Reply reply = StandInCalls.call(sub -> PublicSubscribe.Login(sub, body.toString()));
        LoginModel login = JacksonUtil.readValue(reply.data, LoginModel.class);
        Hawk.put("LoginName", account);
        Hawk.put("loginInfo", login);
        return login;
    }

    /** Runs the main looper (and lets background threads work) until the condition holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A field of the order as the server stand-in now lists it. */
    public static String serverOrder(String orderId, String field) {
        StandInCalls.Reply reply = StandInCalls.call(sub -> PublicSubscribe.GetOrderList(sub, "S001", "", orderId, "", "U001"));
        return JsonParser.parseString(reply.data).getAsJsonObject().getAsJsonArray("orderList").get(0).getAsJsonObject().get(field).getAsString();
    }

    /** What the terminal's printer has printed so far. */
    public static String paper() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer-paper.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
