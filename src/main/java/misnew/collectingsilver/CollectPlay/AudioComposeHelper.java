/*
 * Joins WAV clips (raw resources, all in the same PCM format) into one WAV file in the cache
 * folder: the "fmt " chunk of the first clip and the "data" chunks of all clips, in order.
 */
package misnew.collectingsilver.CollectPlay;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class AudioComposeHelper {

    private static final String FILE_NAME = "collect_play.wav";

    private Context mContext;
    private List<Integer> mRawIds;

    public AudioComposeHelper(Context context, List<Integer> rawIds) {
        mContext = context;
        mRawIds = rawIds;
    }

    /**
     * Writes the joined file and returns it, or null when a clip cannot be read or written. The
     * file is rewritten on each call, so callers play one composed file at a time.
     */
    public File getAudioFile() {
        try {
            byte[] fmt = null;
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            for (int rawId : mRawIds) {
                byte[] wav = readAll(mContext.getResources().openRawResource(rawId));
                int pos = 12; // after "RIFF", size, "WAVE"
                while (pos + 8 <= wav.length) {
                    String chunkId = new String(wav, pos, 4, StandardCharsets.US_ASCII);
                    int size = readInt(wav, pos + 4);
                    if ("fmt ".equals(chunkId) && fmt == null) {
                        fmt = Arrays.copyOfRange(wav, pos + 8, pos + 8 + size);
                    } else if ("data".equals(chunkId)) {
                        pcm.write(wav, pos + 8, Math.min(size, wav.length - pos - 8));
                    }
                    pos += 8 + size + (size & 1);
                }
            }
            if (fmt == null) {
                return null;
            }
            File file = new File(mContext.getCacheDir(), FILE_NAME);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
                writeInt(out, 4 + 8 + fmt.length + 8 + pcm.size());
                out.write("WAVE".getBytes(StandardCharsets.US_ASCII));
                out.write("fmt ".getBytes(StandardCharsets.US_ASCII));
                writeInt(out, fmt.length);
                out.write(fmt);
                out.write("data".getBytes(StandardCharsets.US_ASCII));
                writeInt(out, pcm.size());
                pcm.writeTo(out);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int readInt(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }
}
