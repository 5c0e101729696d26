/*
 * Robolectric tests for place search. They cover opening it from the dashboard, predictions listed
 * as text is typed, stored favourites and history shown when the box is empty, and history swiped
 * away. They also cover removing a favourite, failing on an unknown place id, and voice input.
 * Favourites and history are seeded through SPUtil under the keys the screen reads. Static helpers
 * lay out a RecyclerView so its view holders exist, read the texts of its rows, and search the
 * queue of started activities for a given screen.
 */
package es.jaldetra.bongoseriea;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import es.jaldetra.bongoseriea.bean.PlacesModel;
import es.jaldetra.bongoseriea.ui.ControlActivity;
import es.jaldetra.bongoseriea.ui.PlaceSearchActivity;
import es.jaldetra.bongoseriea.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * A RecyclerView creates and binds view holders only once it is measured and laid out; a
     * 1080-wide, at most 1920-high layout lets the rows the tests read be bound.
     */
    static RecyclerView rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static String rowText(RecyclerView rv, int pos, int textId) {
        // Fails with a NullPointerException if the row at pos has no view holder, for example when
        // the list was not laid out again through rows() after its data changed.
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(textId)).getText().toString();
    }

    static String names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Reads each row's primary name in adapter order, so a whole list compares as one string
        // such as "[Broadway, Market Street]".
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) names.add(rowText(rv, i, R.id.text_placename));
        return names.toString();
    }

    static Intent nextStarted(Class<?> cls) {
        Intent i;
        // Consumes the queue, skipping intents for other screens or without a component, and
        // returns the first one for cls; later entries stay queued.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    @Test
    public void dashboardSearchButtonOpensSearch_typingListsPredictionsOfTheCountry() {
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // Lets pending start-up work run before the search button is clicked.
        TestSupport.idle(0);
        control.findViewById(R.id.layout_search_button).performClick();
        // Building the search activity from the captured intent keeps any extras the dashboard
        // set.
        Intent open = nextStarted(PlaceSearchActivity.class);
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class, open).setup().get();

        // Locale US: "street" matches Market Street only, not the London streets.
        ((EditText) search.findViewById(R.id.searchbar)).setText("street");
        // Idling after setText lets the prediction lookup and list update finish before the list
        // is laid out and read.
        TestSupport.idle(0);
        RecyclerView predictions = rows(search, R.id.places_searched_list);
        assertEquals(View.VISIBLE, predictions.getVisibility());
        assertEquals("[Market Street]", names(predictions));
        // The secondary line of the first prediction row.
        assertEquals("San Francisco, CA, USA", rowText(predictions, 0, R.id.text_placetitle));
    }

    static PlacesModel place(String id, String primary, String secondary) {
        // Builds a stored place whose full text is "primary, secondary" and whose first field is
        // 0.
        return new PlacesModel(0, id, primary + ", " + secondary, primary, secondary);
    }

    @Test
    public void emptyBoxListsFavouritesAndHistory_historySwipesAway_unknownPlaceFails() {
        // Seeds a favourite with an id the places service will not know, which is used later for
        // the failure path.
        SPUtil.putListData("places_favorite_list", Arrays.asList(place("gone-id", "Old Place", "Nowhere")));
        SPUtil.putListData("places_history_list", Arrays.asList(place("us-ny-broadway", "Broadway", "New York, NY, USA"),
                place("us-sf-market", "Market Street", "San Francisco, CA, USA")));
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        RecyclerView favourites = rows(search, R.id.places_favorite_list);
        RecyclerView history = rows(search, R.id.places_history_list);
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_title).getVisibility());
        assertEquals("[Old Place]", names(favourites));
        assertEquals("[Broadway, Market Street]", names(history));

        // Text hides them, an empty box brings them back.
        EditText box = search.findViewById(R.id.searchbar);
        // Any text hides the favourites and history sections; clearing the box brings both back.
        box.setText("b");
        TestSupport.idle(0);
        assertEquals(View.GONE, search.findViewById(R.id.favorite_title).getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        box.setText("");
        TestSupport.idle(0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.favorite_title).getVisibility());
        assertEquals(View.VISIBLE, history.getVisibility());

        // Swipe the first history row away through the list's ItemTouchHelper.
        ItemTouchHelper helper = (ItemTouchHelper) history.getItemDecorationAt(0);
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder row = history.findViewHolderForAdapterPosition(0);
        // Only left and right swipes are allowed; the drag flags are 0, so rows cannot be
        // reordered.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT),
                swipe.getMovementFlags(history, row));
        // Calling onSwiped directly removes the row from the adapter and from the stored history.
        swipe.onSwiped(row, ItemTouchHelper.LEFT);
        // a tap on the row on its way out does nothing
        row.itemView.findViewById(R.id.layout_placetext).performClick();
        // Laying out again rebinds the view holders to the shortened list before names() reads it.
        rows(search, R.id.places_history_list);
        assertEquals("[Market Street]", names(history));
        List<PlacesModel> stored = SPUtil.getListData("places_history_list", PlacesModel.class);
        // The stored history now holds only the second place.
        assertEquals(1, stored.size());
        assertEquals("us-sf-market", stored.get(0).getPlaceId());

        // A stored place the Places service does not know: the failure toast, no map.
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_placetext).performClick();
        // The toast carries the service's error for the unknown id, and no activity starts, so no
        // map opens.
        TestSupport.idle(0);
        assertEquals("place not found:9013: NOT_FOUND: no place has the id gone-id", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The favourite's icon removes it.
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_category).performClick();
        // The category icon removes the favourite from both the list and storage.
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertEquals(0, SPUtil.getListData("places_favorite_list", PlacesModel.class).size());
    }

    /** A tap on the end zone of the search box (the microphone while it is empty). */
    private static void tapEnd(View box) {
        // An ACTION_UP 5 px inside the right edge and centred vertically lands in the end zone
        // that the box's touch handling checks.
        Rect r = new Rect();
        assertTrue(box.getGlobalVisibleRect(r));
        long t = SystemClock.uptimeMillis();
        // Sent straight to onTouchEvent with no ACTION_DOWN before it, so the handler reacts to
        // the UP alone.
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.right - 5, r.centerY(), 0);
        box.onTouchEvent(up);
        up.recycle();
        TestSupport.idle(0);
    }

    @Test
    public void voiceSearchFillsTheBoxWhenARecognizerAnswers_elseSaysNotPresent() {
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        TestSupport.idle(0);
        EditText box = search.findViewById(R.id.searchbar);
        tapEnd(box);
        // With no activity able to handle the speech intent, the screen shows a toast and starts
        // nothing.
        assertEquals("Voice recognizer not present", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivityForResult());

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "com.example.speech.Recognizer";
        // Registering a resolver for ACTION_RECOGNIZE_SPEECH makes the package manager report a
        // recognizer, so the second tap starts it for a result.
        shadowOf(search.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        tapEnd(box);
        Intent asked = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));

        // Only the first result goes into the box, and it runs the same prediction search as typed
        // text.
        shadowOf(search).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("broadway", "broad way"))));
        TestSupport.idle(0);
        assertEquals("broadway", box.getText().toString());
        assertEquals("[Broadway]", names(rows(search, R.id.places_searched_list)));
    }
}
