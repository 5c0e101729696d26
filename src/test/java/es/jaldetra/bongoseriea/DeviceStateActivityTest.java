/*
 * Tests the licence admin screen, DeviceStateActivity, which is reached from a row on the debug
 * settings screen. The screen writes, queries and removes MAC records under "lics" in the Firebase
 * Realtime Database, and its verify button looks a fixed probe MAC up in the "lics" collection of
 * Firestore. setUp empties both stores because their data lasts for the whole run. Each test opens
 * the screen through open(), types into et_filename, presses buttons with click() (which idles so
 * that database callbacks land), and compares the result and total texts with the records read
 * back through lics(). Import takes either one MAC or a file that is picked through a chooser.
 */
package es.jaldetra.bongoseriea;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;

import com.google.firebase.database.*;
import com.google.firebase.firestore.*;

import es.jaldetra.bongoseriea.bean.DeviceState;
import es.jaldetra.bongoseriea.ui.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.BlockingQueue;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static es.jaldetra.bongoseriea.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateActivityTest {
    /**
     * This is the canonical upper-case form: the lower-case input in the first test is stored and
     * reported under this key.
     */
    private static final String MAC = "C4:7F:51:0A:12:34";
    private static final String PROBE = "00:00:5E:00:53:01";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    /**
     * Set by open(); each helper below acts on this activity.
     */
    private Activity a;

    @Before
    public void setUp() {
        app = TestSupport.reset();
        // the replacements keep their data for the whole run
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Every document in the Firestore collection is deleted, so verify starts each test with
        // the probe MAC missing.
        for (QueryDocumentSnapshot doc : FirebaseFirestore.getInstance().collection("lics").get().getResult()) {
            doc.getReference().delete();
        }
    }

    /** The licence admin row of the debug screen opens the screen. */
    private void open() {
        Activity debug = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();
        debug.findViewById(R.id.layout_licence_admin).performClick();
        // getNextStartedActivity removes the intent from the queue, and the next line checks that
        // the row targets the licence screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceStateActivity.class.getName(), next.getComponent().getClassName());
        a = Robolectric.buildActivity(DeviceStateActivity.class, next).setup().get();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // The 100 ms of looper time lets the database callbacks write their lines before the text
        // is read.
        idle(100);
    }

    private void type(String s) {
        ((TextView) a.findViewById(R.id.et_filename)).setText(s);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** lics in the Realtime Database replacement: key -> stored record. */
    private static Map<String, DeviceState> lics() {
        // A TreeMap sorts the keys, so the key-set string asserted in the file test is in lexical
        // order, with "AA:..." before "C4:...".
        Map<String, DeviceState> result = new TreeMap<>();
        FirebaseDatabase.getInstance().getReference().child("lics").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                for (DataSnapshot c : s.getChildren()) result.put(c.getKey(), c.getValue(DeviceState.class));
            }
            public void onCancelled(DatabaseError e) { }
        });
        // Without this idle the single-value listener would not yet have run, and the map would
        // come back empty.
        idle(10);
        return result;
    }

    @Test
    public void importOneMacWithVerifyWritesAndQueriesItBack() {
        open();
        type("c4:7f:51:0a:12:34");
        ((CheckBox) a.findViewById(R.id.chk_verify)).setChecked(true);
        click(R.id.btn_import);

        // With verify ticked, each write is followed by a query of the same MAC.
        assertEquals("Write " + MAC + " ...Success\nQuery " + MAC + " ...Success\n", text(R.id.tv_show_result));
        assertEquals("Total:1 Success:1", text(R.id.tv_show_total));
        assertTrue(a.findViewById(R.id.btn_import).isEnabled());
        DeviceState stored = lics().get(MAC);
        assertEquals(MAC, stored.macaddr);
        assertTrue(stored.activate);
        // The comment is stamped as "add on" followed by a yyyy-MM-dd HH:mm:ss time; the message
        // argument shows the actual value if the match fails.
        assertTrue(stored.comment, stored.comment.matches("add on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void fileChooserFillsPathAndImportWritesEachValidMac() throws Exception {
        open();
        ShadowActivity shadow = shadowOf(a);
        // The content has four lines: a lower-case MAC, a MAC with surrounding spaces, one invalid
        // line and an upper-case MAC. That gives Total:4 with three successes, each stored
        // upper-case.
        byte[] content = "c4:7f:51:0a:12:34\n  aa:bb:cc:dd:ee:01  \nnot-a-mac\nAA:BB:CC:DD:EE:02\n".getBytes();

        // a file:// result gives its path
        File file = folder.newFile("macs.txt");
        Files.write(file.toPath(), content);
        click(R.id.btn_openfile);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // The chooser wraps the real GET_CONTENT request in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(10);
        assertEquals(file.getAbsolutePath(), text(R.id.et_filename));

        // a content:// result without a file behind it is copied to the cache
        Uri uri = Uri.parse("content://com.example.files/document/list.txt");
        // For a content URI, the expected path is a file in the cache named after the URI's last
        // segment.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        click(R.id.btn_openfile);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle(10);
        assertEquals(new File(app.getCacheDir(), "list.txt").getAbsolutePath(), text(R.id.et_filename));

        // performClick is used instead of click(), so no looper time passes before the queue check
        // below.
        a.findViewById(R.id.btn_import).performClick();
        // let the reader thread queue the file's writes before the main looper drains them
        BlockingQueue<?> queue = ReflectionHelpers.getField(a, "mQueue");
        // Polls for up to 500 × 20 ms = 10 s of real time until the three valid MACs are queued.
        for (int i = 0; i < 500 && queue.size() < 3; i++) Thread.sleep(20);
        idle(100);
        assertEquals("Write " + MAC + " ...Success\nWrite AA:BB:CC:DD:EE:01 ...Success\n"
                + "Write AA:BB:CC:DD:EE:02 ...Success\n", text(R.id.tv_show_result));
        assertEquals("Total:4 Success:3", text(R.id.tv_show_total));
        assertEquals("[AA:BB:CC:DD:EE:01, AA:BB:CC:DD:EE:02, " + MAC + "]", lics().keySet().toString());
    }

    @Test
    public void queryRemoveInvalidMacAndVerify() {
        // The record is seeded before the screen opens, so the first query finds it.
        FirebaseDatabase.getInstance().getReference().child("lics").child(MAC).setValue(new DeviceState(MAC, true, "seed"));
        open();
        type(MAC);
        click(R.id.btn_query);
        assertEquals("Query " + MAC + " ...Success\n", text(R.id.tv_show_result));

        click(R.id.btn_remove);
        // A remove is followed by a query that now fails, and the failure line is also copied into
        // tv_missing.
        assertEquals("Remove " + MAC + " ...Success\nQuery " + MAC + " not found  ...Failed\n", text(R.id.tv_show_result));
        assertEquals("Query " + MAC + " not found  ...Failed\n", text(R.id.tv_missing));
        assertTrue(lics().isEmpty());
        assertTrue(a.findViewById(R.id.btn_remove).isEnabled());

        // Five octets and dash separators are both rejected before any database call.
        type("C4:7F:51:0A:12");
        click(R.id.btn_query);
        assertEquals("Mac address is Invalid", text(R.id.tv_show_result));
        type("C4-7F-51-0A-12-34");
        click(R.id.btn_remove);
        assertEquals("Mac address is Invalid", text(R.id.tv_show_result));

        // verify looks the probe MAC up in Firestore
        click(R.id.btn_verify);
        // The earlier invalid message is not cleared, so the verify line is appended directly
        // after it with no newline.
        assertEquals("Mac address is InvalidQuery " + PROBE + "NOT FOUND ...Failed\n", text(R.id.tv_show_result));
        FirebaseFirestore.getInstance().collection("lics").add(new DeviceState(PROBE, true, "probe"));
        click(R.id.btn_verify);
        // endsWith is used because the earlier lines are still in the text.
        assertTrue(text(R.id.tv_show_result).endsWith("Failed\nQuery " + PROBE + " ...Success\n"));
    }
}
