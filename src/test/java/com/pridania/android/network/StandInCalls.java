package com.pridania.android.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;
import com.pridania.android.network.utils.OnSuccessAndFaultListener;
import com.pridania.android.network.utils.OnSuccessAndFaultSub;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import misnew.collectingsilver.R;
import standin.server.StandInServer;

/** Test support: the app's network set-up against the in-process server stand-in, and calls awaited on the main looper. */
public class StandInCalls {

    /** What a listener was told: code 200 with data for onSuccess, else the onFault arguments. */
    public static class Reply implements OnSuccessAndFaultListener {
        public boolean done;
        public int code;
        public String msg, data;

        @Override
        public void onSuccess(String result) {
            done = true;
            code = 200;
            data = result;
        }

        @Override
        public void onFault(int errorNo, String strMsg, String responseBody) {
            done = true;
            code = errorNo;
            msg = strMsg;
            data = responseBody;
        }
    }

    /** As App.onCreate does, then the server on the port of base_url with fresh seeded state. */
    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        Hawk.init(app).build();
        StandInServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
    }

    public static Reply call(Consumer<OnSuccessAndFaultSub<String>> request) {
        Reply reply = new Reply();
        request.accept(new OnSuccessAndFaultSub<>(reply));
        return await(reply);
    }

    public static Reply await(Reply reply) {
        long end = System.currentTimeMillis() + 10000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("no reply", reply.done);
        return reply;
    }

    /** The server stand-in's log (its stdout, where it writes the SMS and image codes), captured until close(). */
    public static class ServerLog {
        private final ByteArrayOutputStream log = new ByteArrayOutputStream();
        private final PrintStream stdout = System.out;

        public ServerLog() throws UnsupportedEncodingException {
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    stdout.write(b);
                    log.write(b);
                }
            }, true, "UTF-8"));
        }

        /** The number logged last after the label, or null. */
        public String last(String label) {
            Matcher m = Pattern.compile(label + " (\\d+)").matcher(new String(log.toByteArray(), StandardCharsets.UTF_8));
            String last = null;
            while (m.find())
                last = m.group(1);
            return last;
        }

        public void close() {
            System.setOut(stdout);
        }
    }
}
