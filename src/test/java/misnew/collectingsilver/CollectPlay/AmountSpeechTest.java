/*
 * Checks NumberToMoneyUtils.toMoneyUnit, which maps a pay type and an amount to voice resource
 * ids, by rendering each id as its entry name without "voice_". It also checks AudioComposeHelper,
 * which writes those clips into one WAV file.
 */
package misnew.collectingsilver.CollectPlay;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The rules of the payment voice: the clips an amount is read with, and the one WAV file they are joined into. */
@RunWith(RobolectricTestRunner.class)
public class AmountSpeechTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void amountsAreReadInChineseOrder() {
        // Type "1" starts with the wechat clip and "2" with alipay. For 12.50 the leading 1 of the
        // tens is not read, and the trailing zero of the fraction is dropped.
        assertEquals("wechat ten 2 dot 5 yuan", clips("1", "12.50"));
        assertEquals("alipay 3 ten yuan", clips("2", "30.00"));
        assertEquals("alipay 1 hundred 1 ten yuan", clips("2", "110"));
        // A run of inner zeros is read as one "0": 1001 becomes "1 thousand 0 1".
        assertEquals("alipay 1 thousand 0 1 yuan", clips("2", "1001"));
        assertEquals("wechat ten wan 0 5 hundred yuan", clips("1", "100500"));
        assertEquals("wechat 1 hundred 5 ten wan yuan", clips("1", "1500000"));
        assertEquals("wechat 2 wan 0 8 dot 0 6 yuan", clips("1", "20008.06"));
        // A zero integer part is still read as "0" before the fraction.
        assertEquals("alipay 0 dot 0 5 yuan", clips("2", "0.05"));
    }

    @Test
    public void theClipsAreJoinedIntoOnePlayableWav() throws Exception {
        List<Integer> clips = NumberToMoneyUtils.toMoneyUnit("1", "12.50");
        File file = new AudioComposeHelper(app, clips).getAudioFile();
        // A 44-byte header plus 2400 bytes per clip. For 12.50 there are 6 clips, so the file is
        // 44 + 6 × 2400 = 14444 bytes.
        assertEquals(44 + clips.size() * 2400, file.length());
        try (AudioInputStream wav = AudioSystem.getAudioInputStream(file)) {
            AudioFormat format = wav.getFormat();
            assertEquals(8000f, format.getSampleRate(), 0);
            assertEquals(16, format.getSampleSizeInBits());
            // 1200 frames per clip, which at 16 bits fills the 2400 bytes, so each frame holds one
            // sample; at 8000 Hz each clip lasts 0.15 s.
            assertEquals(clips.size() * 1200, wav.getFrameLength());
        }
    }

    private String clips(String type, String money) {
        StringBuilder names = new StringBuilder();
        for (int id : NumberToMoneyUtils.toMoneyUnit(type, money)) {
            // Adds a space only between names, never before the first.
            names.append(names.length() == 0 ? "" : " ").append(app.getResources().getResourceEntryName(id).replace("voice_", ""));
        }
        return names.toString();
    }
}
