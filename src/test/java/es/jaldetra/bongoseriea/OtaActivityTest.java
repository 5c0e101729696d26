/*
 * Robolectric tests for the firmware update screen. Each test starts a simulated Scooter and a
 * local FirmwareServer that serves files from a temporary folder, and saves the scooter's address
 * as paired; the server is stopped after the test. Helpers open OtaActivity the way the app does,
 * by clicking a row in Settings or debug settings and building the activity from the captured
 * intent. They also list the paths requested from the server. The tests cover download and
 * transfer with progress text, the battery gate, failures with retry, the storage permission step,
 * debug config selection, version comparison, and rejection of malformed hex files by the update
 * library.
 */
package es.jaldetra.bongoseriea;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.*;
import android.view.View;
import android.widget.*;

import com.galnodor.ota.sdk.OTASDKUtils;
import com.galnodor.ota.sdk.firware.UpdateFirewareCallBack;

import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.ble.BluetoothHandler;
import es.jaldetra.bongoseriea.host.*;
import es.jaldetra.bongoseriea.ui.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static es.jaldetra.bongoseriea.TestSupport.idle;
import static es.jaldetra.bongoseriea.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtaActivityTest {
    /**
     * Every test uses the default scooter address, so the simulated device and the saved paired
     * device are the same.
     */
    private static final String MAC = Scooter.DEFAULT_MAC;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private Scooter scooter;
    private FirmwareServer server;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.reset();
        scooter = new Scooter();
        // Serves from a new subfolder of the rule's temporary folder, which the rule deletes after
        // each test.
        server = new FirmwareServer(folder.newFolder("fw"));
        server.start();
        RuntimeData.getInstance().saveMacaddr(MAC);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The paired scooter is connected while Settings is open; its firmware row opens the update. */
    private ActivityController<OtaActivity> openFromSettings() {
        // Settings is built first; then the handler connects and 1000 ms of idling let the
        // connection finish. OtaActivity therefore opens with a scooter already connected.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        BluetoothHandler.getInstance(app).connect(MAC);
        idle(1000);
        return open(settings, R.id.layout_ota);
    }

    private ActivityController<OtaActivity> open(Activity from, int row) {
        from.findViewById(row).performClick();
        // The row only starts an intent. The activity is built separately from that intent so its
        // extras reach it, and 500 ms of idling let its start-up reads finish.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(OtaActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<OtaActivity> c = Robolectric.buildActivity(OtaActivity.class, next).setup();
        idle(500);
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<String> requests() {
        List<String> paths = new ArrayList<>();
        // Removes the server's base URL so that assertions compare bare paths such as config.json.
        for (String r : server.requests.toArray(new String[0])) paths.add(r.replace(FirmwareServer.BASE_URL, ""));
        return paths;
    }

    @Test
    public void firmwareRowDownloadsTransfersWithProgressAndReconnects() throws Exception {
        // A 2000-byte image from a fixed seed: the bytes are the same on every run and can be
        // compared with what the scooter received.
        byte[] image = new byte[2000];
        new Random(5).nextBytes(image);
        server.publish("config.json", "BONGO-A", "V 1.1.0", image);
        // After its restart the simulated scooter reports this version, which the screen should
        // then show.
        scooter.firmwareAfterUpdate = "V 1.1.0";

        OtaActivity ota = openFromSettings().get();
        assertEquals("Firmware version 1.0.3", text(ota, R.id.tv_version));
        Button upgrade = ota.findViewById(R.id.btn_upgrade);
        assertTrue(upgrade.isEnabled());
        List<String> statuses = new ArrayList<>();
        ((TextView) ota.findViewById(R.id.tv_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { statuses.add(s.toString()); }
        });

        upgrade.performClick();
        // Waits for the final status, then idles further so the reconnect after the scooter's
        // restart can complete.
        waitFor(() -> "Update complete".equals(text(ota, R.id.tv_status)));
        idle(1000);

        assertArrayEquals(image, scooter.otaImage);
        assertEquals("[config.json, firmware_V1.1.0.hex]", requests().toString());
        // Downloading must reach 100% before Updating shows 0%, so the two phases run one after
        // the other.
        assertTrue(statuses.indexOf("Downloading 100%") < statuses.indexOf("Updating 0%"));
        // At least one percentage from 1 to 99 must appear, showing that progress is reported
        // during the transfer and not only at its ends. On failure the message lists every status
        // seen.
        assertTrue(statuses.toString(), statuses.stream().anyMatch(s -> s.matches("Updating [1-9][0-9]?%")));
        assertTrue(statuses.contains("Updating 100%"));
        assertEquals(View.INVISIBLE, upgrade.getVisibility());
        // The downloaded file in the external cache is deleted once the update succeeds.
        assertFalse(new File(app.getExternalCacheDir(), "firmware.hex").exists());
        // the scooter restarted with the new firmware and the app connected to it again
        assertTrue(scooter.isConnected());
        assertTrue(RuntimeData.getInstance().isConnect());
        assertEquals("Firmware version 1.1.0", text(ota, R.id.tv_version));
    }

    @Test
    public void lowBatteryDisablesUpgradeUntilLevelTwo() {
        // Level 1 keeps the button disabled and shows the low-battery information text.
        scooter.batteryLevel = 1;
        ActivityController<OtaActivity> c = openFromSettings();
        OtaActivity ota = c.get();
        Button upgrade = ota.findViewById(R.id.btn_upgrade);
        assertFalse(upgrade.isEnabled());
        assertEquals(View.VISIBLE, ota.findViewById(R.id.tv_information_title).getVisibility());
        assertEquals(ota.getString(R.string.ota_low_battery), text(ota, R.id.tv_information));

        // charged to level 2 and back on the screen
        scooter.batteryLevel = 2;
        // Cycling through pause, stop, start and resume makes the screen check again. At level 2
        // the warning is gone and the button is enabled.
        c.pause().stop().start().resume();
        idle(500);
        assertTrue(upgrade.isEnabled());
        assertEquals(View.GONE, ota.findViewById(R.id.tv_information_title).getVisibility());
    }

    @Test
    public void failedDownloadAndRefusedImageShowRetry() throws Exception {
        // the config names a file the server does not have
        server.put("scooter/bongo/config.json", ("{'firmware':[{'model':'BONGO-A','latestversion':'V 1.0.4',"
                + "'downloadurl':'" + FirmwareServer.BASE_URL + "missing.hex'}]}").getBytes(US_ASCII));
        // The config names missing.hex, which the server lacks, so the download fails and the
        // button returns as "Try again".
        OtaActivity ota = openFromSettings().get();
        Button upgrade = ota.findViewById(R.id.btn_upgrade);
        upgrade.performClick();
        waitFor(() -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals("Download failed", text(ota, R.id.tv_status));
        assertEquals("Try again", upgrade.getText().toString());

        // now the file is there, but the scooter refuses the image it received
        server.publish("config.json", "BONGO-A", "V 1.0.4", new byte[100]);
        // otaFail makes the simulated scooter refuse the transferred image: the status stops at
        // Updating 100% and no image is stored.
        scooter.otaFail = true;
        upgrade.performClick();
        // Right after the click the button is hidden while the retry runs; it only becomes visible
        // again on failure.
        assertEquals(View.INVISIBLE, upgrade.getVisibility());
        waitFor(() -> upgrade.getVisibility() == View.VISIBLE);
        assertTrue(requests().contains("firmware_V1.0.4.hex"));
        assertEquals("Updating 100%", text(ota, R.id.tv_status));
        assertNull(scooter.otaImage);
    }

    @Test
    public void upgradeAsksForStorageFirstAndChecksOnceGranted() throws Exception {
        server.publish("config.json", "BONGO-A", "V 1.0.3", new byte[16]);
        // With storage denied, the click only asks for permission, so no check starts and the
        // status stays empty.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OtaActivity ota = openFromSettings().get();
        ota.findViewById(R.id.btn_upgrade).performClick();
        assertEquals("", text(ota, R.id.tv_status));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 113. The check that follows
        // fetches only config.json, and because the published version equals the scooter's 1.0.3
        // it reports the firmware as up to date.
        ota.onRequestPermissionsResult(113, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Your firmware is up to date".equals(ShadowToast.getTextOfLatestToast()));
        idle(500);
        assertEquals("[config.json]", requests().toString());
    }

    @Test
    public void debugModeReadsDebugJsonAndSameVersionIsLatest() throws Exception {
        // a newer version only for another model, the scooter's model at its own version
        server.put("scooter/bongo/debug.json", ("{'firmware':[{'model':'BONGO-B','latestversion':'V 1.2.0','downloadurl':'x'},"
                + "{'model':'BONGO-A','latestversion':'V 1.0.3','downloadurl':'y'}]}").getBytes(US_ASCII));
        // Connects before the debug screen opens and sets the model explicitly, so debug.json is
        // searched for BONGO-A.
        BluetoothHandler.getInstance(app).connect(MAC);
        idle(1000);
        RuntimeData.getInstance().saveModel("BONGO-A");
        Activity debug = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();
        OtaActivity ota = open(debug, R.id.layout_debug_upgrade).get();
        // The debug row adds debug_upgrade=1 to the intent, which makes the screen read debug.json
        // instead of config.json.
        assertEquals(1, ota.getIntent().getIntExtra("debug_upgrade", 0));

        // The BONGO-B entry is newer but belongs to another model, and the matching entry equals
        // the scooter's version, so nothing is downloaded.
        ota.findViewById(R.id.btn_upgrade).performClick();
        waitFor(() -> "Your firmware is up to date".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(ota, R.id.tv_status));
        assertEquals("[debug.json]", requests().toString());
        assertNull(scooter.otaImage);
    }

    @Test
    public void compareVersionRules() {
        // The activity is only created, not set up, because compareVersion needs no views.
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class).get();
        // Returns 1 when the second version is newer, -1 when it is older and 0 when the two are
        // equal; for example, V 1.0.3 against V 1.1.0 gives 1.
        assertEquals(0, ota.compareVersion("V 1.0.3", "V 1.0.3"));
        assertEquals(1, ota.compareVersion("V 1.0.3", "V 1.1.0"));
        assertEquals(-1, ota.compareVersion("V 1.2.0", "V 1.1.9"));
        assertEquals(1, ota.compareVersion("V 1.0.3", "V 1.0.4"));
        assertEquals(-1, ota.compareVersion("V 1.0.5", "V 1.0.4"));
        assertEquals(1, ota.compareVersion("V 1.0.9", "V 1.0.10"));  // numbers, not text
        assertEquals(0, ota.compareVersion("V 1.0.3", "V 2.0.3"));   // first part not compared
        assertEquals(1, ota.compareVersion("V 1.0", "V 1.0.1"));     // different length
    }

    @Test
    public void corruptHexFileEndsInOnError() throws Exception {
        // Bytes 0 to 31 give a known payload for toIntelHex, which places it at the given load
        // address.
        byte[] data = new byte[32];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // extended address, two data records, end of file
        String[] l = FirmwareServer.toIntelHex(data, 0x08004000L).split("\n");
        // The last hex digit of the first data record is switched between 0 and 1, so that
        // record's checksum no longer matches.
        String sum = l[1].substring(l[1].length() - 1);
        String badSum = l[1].substring(0, l[1].length() - 1) + (sum.equals("0") ? "1" : "0");
        // Four broken files: a bad checksum, a missing end-of-file record, data records in the
        // wrong order, and a first data record with each '1' replaced by the non-hex 'G' while the
        // second data record is dropped.
        String[] files = {String.join("\n", l[0], badSum, l[2], l[3]), String.join("\n", l[0], l[1], l[2]),
                String.join("\n", l[0], l[2], l[1], l[3]), String.join("\n", l[0], l[1].replace('1', 'G'), l[3])};

        List<String> calls = new ArrayList<>();
        // The library is driven directly, without the activity, with a callback that logs each
        // call it receives.
        OTASDKUtils sdk = new OTASDKUtils(app, new UpdateFirewareCallBack() {
            public void onError(int code) { calls.add("error " + code); }
            public void onProcess(float progress) { calls.add("process"); }
            public void onUpdateComplete() { calls.add("complete"); }
        });
        for (String content : files) {
            File f = folder.newFile();
            Files.write(f.toPath(), content.getBytes(US_ASCII));
            sdk.updateFirware(MAC, f.getPath());
        }
        // A path to a file that does not exist is the fifth failure case.
        sdk.updateFirware(MAC, new File(folder.getRoot(), "none.hex").getPath());
        idle(1000);
        // Each of the five attempts reports error code 1, none reports progress or completion, and
        // the scooter is never connected.
        assertEquals("[error 1, error 1, error 1, error 1, error 1]", calls.toString());
        assertFalse(scooter.isConnected());
    }
}
