/*
 * The device's text log (shown by LogActivity): MisNewData/log.txt on external storage, next to
 * FileNum's num.txt. Each line is appended with its time.
 */
package misnew.collectingsilver.Utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/MisNewData/";
    private static final String FILE_NAME = "log.txt";

    /**
     * Called from services, receivers and print callbacks on different threads; failures are only
     * printed.
     */
    public static synchronized void writeFile(String line) {
        File dir = new File(FILE_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, FILE_NAME), true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + line + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole log, "" when there is none.
     */
    public static synchronized String ReadTxtFile() throws Exception {
        File file = new File(FILE_PATH, FILE_NAME);
        if (!file.exists()) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static synchronized void delLogFile() {
        File file = new File(FILE_PATH, FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
    }
}
