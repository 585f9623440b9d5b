/*
 * Runs TimeTaskService by hand, one start command per cycle, and watches the SoundPool warning
 * clip and the counter file read through FileNum. With no server listening, each cycle counts up.
 * Once StandInServer answers on base_url's port, the counter file is removed and counting starts
 * over. A second test writes a short count over a longer one.
 */
package misnew.collectingsilver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;

import com.pridania.android.network.utils.FileNum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import misnew.collectingsilver.AppJobs;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.SoundPoolManager;
import standin.server.StandInServer;

/** TimeTaskService counts its cycles in num.txt, rings the network warning above 3, and starts again once the server answers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkWarningTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void theWarningRingsFromTheFourthCycleUntilTheServerAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting with no counter file makes cycle 1 count 1.
        FileNum.delNumFile();
        // no server on the port of base_url yet
        ServiceController<TimeTaskService> service = Robolectric.buildService(TimeTaskService.class,
                new Intent(app, TimeTaskService.class).putExtra("StoreId", "S001").putExtra("UserId", "U001")).create();
        service.startCommand(0, 1);
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundPoolManager.class, "soundPool"));
        sounds.notifyResourceLoaded(R.raw.network, true);
        // Reporting the clip loaded and dropping earlier plays leaves only the plays from cycle 2
        // on to be checked.
        sounds.clearPlayed();
        service.startCommand(0, 2);
        service.startCommand(0, 3);
        assertFalse(sounds.wasResourcePlayed(R.raw.network));
        service.startCommand(0, 4);
        // Counts 1 to 3 stay silent, and count 4 is the first above 3, so it rings the warning.
        assertTrue(sounds.wasResourcePlayed(R.raw.network));

        // the next cycle's call is answered
        StandInServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        service.startCommand(0, 5);
        // An answered call deletes num.txt, so the count restarts: the sixth cycle writes 1 and
        // stays silent.
        AppJobs.idleUntil(() -> !new File(FileNum.FILE_PATH, "num.txt").exists());
        sounds.clearPlayed();
        service.startCommand(0, 6);
        assertEquals("1", FileNum.ReadTxtFile());
        assertFalse(sounds.wasResourcePlayed(R.raw.network));
    }

    @Test
    public void aShorterCountReplacesTheWholeStoredCount() throws Exception {
        FileNum.writeFile("10");
        // Writing "1" over "10" must truncate the file, or "10" would still be read back.
        FileNum.writeFile("1");
        assertEquals("1", FileNum.ReadTxtFile());
    }
}
