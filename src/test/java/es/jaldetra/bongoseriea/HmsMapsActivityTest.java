/*
 * Tests HmsMapsActivity against a local RouteServer and a simulated GPS fix, covering route
 * drawing, favourite ticking with a naming dialog, place history, and the start button that hands
 * off to a navigation app. setUp resets shared state, starts the server and simulates the fix;
 * tearDown waits for the route request threads before it stops the server. Places reach the map
 * either through PlaceSearchActivity rows, using helpers from PlaceSearchActivityTest, or directly
 * through openMap. settleRoute waits until a route reply has been applied. Favourites and history
 * are read back as SPUtil lists.
 */
package es.jaldetra.bongoseriea;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.LatLng;

import es.jaldetra.bongoseriea.bean.PlacesModel;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.host.RouteServer;
import es.jaldetra.bongoseriea.ui.HmsMapsActivity;
import es.jaldetra.bongoseriea.ui.PlaceSearchActivity;
import es.jaldetra.bongoseriea.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static es.jaldetra.bongoseriea.PlaceSearchActivityTest.nextStarted;
import static es.jaldetra.bongoseriea.PlaceSearchActivityTest.place;
import static es.jaldetra.bongoseriea.PlaceSearchActivityTest.rowText;
import static es.jaldetra.bongoseriea.PlaceSearchActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HmsMapsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        RouteServer.start();
        // The device's GPS fix, in New York.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7580);
        here.setLongitude(-73.9855);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Request threads are joined first, so none of them is still talking to the server when it
        // stops.
        joinRouteRequests();
        RouteServer.stop();
    }

    private static HuaweiMap map(HmsMapsActivity maps) {
        return ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static String text(HmsMapsActivity maps, int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    private static void assertAt(double lat, double lng, LatLng p) {
        // The tolerance of 1e-6 degrees absorbs floating-point error in the parsed coordinates.
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lng, p.longitude, 1e-6);
    }

    /** Ticks the favourite box and names the place in the dialog. */
    private static void tick(HmsMapsActivity maps, String name) {
        // The click opens the naming dialog. Idling lets it show before it is fetched, and
        // btn_close stores the typed name, which then becomes the shown place name.
        maps.findViewById(R.id.chkbox_favorite).performClick();
        TestSupport.idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        dialog.findViewById(R.id.btn_close).performClick();
        TestSupport.idle(0);
    }

    @Test
    public void pickedPlaceShowsRouteFromHere_namedFavouriteListedNextTime_startWritesHistoryAndNavigates() throws Exception {
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchbar)).setText("broadway");
        TestSupport.idle(0);
        rows(search, R.id.places_searched_list).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.layout_placetext).performClick();
        TestSupport.idle(0);
        HmsMapsActivity maps = Robolectric.buildActivity(HmsMapsActivity.class, nextStarted(HmsMapsActivity.class)).setup().get();
        assertEquals("Broadway", text(maps, R.id.place_name));
        assertEquals("Broadway, New York, NY, USA", text(maps, R.id.place_address));

        HuaweiMap map = map(maps);
        // The route arrives from another thread, so the test waits for the polyline instead of
        // asserting right away.
        TestSupport.waitFor(() -> map.getPolylines().size() == 1);
        // 3 steps of 2 segments: the repeated first point of steps 2 and 3 is dropped.
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // Three steps of three points each give 9 points, and dropping the repeated first point of
        // steps 2 and 3 leaves 9 − 2 = 7.
        assertEquals(7, points.size());
        assertAt(40.7580, -73.9855, points.get(0));
        assertAt(40.7590, -73.9845, points.get(6));
        assertEquals(2, map.getMarkers().size());
        // The start is the south-west corner because both its latitude (40.7580 < 40.7590) and its
        // longitude (−73.9855 < −73.9845) are lower than the destination's.
        assertAt(40.7580, -73.9855, map.getCameraUpdate().getBounds().southwest);
        assertEquals("139 m", text(maps, R.id.place_distance));
        // The request goes to the bicycling endpoint, even though the navigation URI later asks
        // for type=drive.
        assertTrue(RouteServer.lastRequest().startsWith("/routeService/bicycling?key="));
        assertTrue(maps.findViewById(R.id.btn_start).isEnabled());

        tick(maps, "Office");
        assertEquals("Office", text(maps, R.id.place_name));

        // A fake navigator accepting VIEW on the "mapapp" scheme is registered, so the start
        // intent resolves and can be read back.
        ComponentName navigator = new ComponentName("com.example.nav", "com.example.nav.Navigate");
        shadowOf(maps.getPackageManager()).addActivityIfNotPresent(navigator);
        IntentFilter mapapp = new IntentFilter(Intent.ACTION_VIEW);
        mapapp.addCategory(Intent.CATEGORY_DEFAULT);
        mapapp.addDataScheme("mapapp");
        shadowOf(maps.getPackageManager()).addIntentFilterForActivity(navigator, mapapp);
        maps.findViewById(R.id.btn_start).performClick();
        TestSupport.idle(0);
        Intent navigate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // saddr is the GPS fix and daddr is the place. The doubles print without trailing zeros,
        // so 40.7580 appears as 40.758.
        assertEquals("mapapp://navigation?saddr=40.758,-73.9855&daddr=40.759,-73.9845&language=en&type=drive",
                navigate.getDataString());
        // Pressing start is what adds the place to history, under its place id.
        List<PlacesModel> history = SPUtil.getListData("places_history_list", PlacesModel.class);
        assertEquals(1, history.size());
        assertEquals("us-ny-broadway", history.get(0).getPlaceId());

        // Next time the search screen lists the named favourite and the history entry.
        search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        RecyclerView favourites = rows(search, R.id.places_favorite_list);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Office", rowText(favourites, 0, R.id.text_placename));
        assertEquals("Broadway, New York, NY, USA", rowText(favourites, 0, R.id.text_placetitle));
        assertEquals(1, rows(search, R.id.places_history_list).getAdapter().getItemCount());

        // Opened from the favourite, the map shows it ticked with its name; unticking removes it.
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_placetext).performClick();
        TestSupport.idle(0);
        maps = Robolectric.buildActivity(HmsMapsActivity.class, nextStarted(HmsMapsActivity.class)).setup().get();
        CheckBox favourite = maps.findViewById(R.id.chkbox_favorite);
        assertTrue(favourite.isChecked());
        assertEquals("Office", text(maps, R.id.place_name));
        favourite.performClick();
        TestSupport.idle(0);
        assertFalse(favourite.isChecked());
        // Unticking removes the entry from the stored list, not only the tick in the UI.
        assertEquals(0, SPUtil.getListData("places_favorite_list", PlacesModel.class).size());
    }

    /**
     * Skips the search screen: it sets the current place in RuntimeData and passes coordinates,
     * name, address and id in a "LatLng" bundle extra, the form the search screen's tap produces.
     */
    private static HmsMapsActivity openMap(PlacesModel place, double lat, double lng) {
        RuntimeData.getInstance().setCurrentplace(place);
        Bundle bundle = new Bundle();
        bundle.putDouble("Lat", lat);
        bundle.putDouble("Lng", lng);
        bundle.putString("Name", place.getPrimaryText());
        bundle.putString("Address", place.getFullText());
        bundle.putString("PlaceId", place.getPlaceId());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HmsMapsActivity.class).putExtra("LatLng", bundle);
        return Robolectric.buildActivity(HmsMapsActivity.class, intent).setup().get();
    }

    /**
     * Formats each stored favourite as its id, plus "=name" when a custom name is set, for example
     * "f1=Gym".
     */
    private static List<String> storedFavourites() {
        List<String> ids = new ArrayList<>();
        for (PlacesModel p : SPUtil.getListData("places_favorite_list", PlacesModel.class)) {
            ids.add(p.getPlaceId() + (p.getCustomName() == null ? "" : "=" + p.getCustomName()));
        }
        return ids;
    }

    @Test
    public void favouritesCapAtFive_reAddingKeepsOneRenamedEntry() {
        // Timestamps run from 100 down to 96, so f0 is the newest and f4 the oldest, and the list
        // is at the cap of five.
        List<PlacesModel> five = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PlacesModel p = place("f" + i, "Fav " + i, "Town");
            p.setTimestamp(100L - i);
            five.add(p);
        }
        SPUtil.putListData("places_favorite_list", five);

        // A sixth place takes the oldest one's slot and sorts first (newest).
        tick(openMap(place("us-sf-market", "Market Street", "San Francisco, CA, USA"), 37.7897, -122.4003), "Shop");
        // f4, the oldest at 96, is dropped and the new entry goes first.
        assertEquals("[us-sf-market=Shop, f0, f1, f2, f3]", storedFavourites().toString());

        // A favourite reached from the search list and ticked again stays one entry, renamed, newest.
        tick(openMap(place("f1", "Fav 1", "Town"), 40.0, -3.0), "Gym");
        // f1 is moved to the front with its new name, and the count stays at five.
        assertEquals("[f1=Gym, us-sf-market=Shop, f0, f2, f3]", storedFavourites().toString());

        // Still at the cap: the next place replaces the oldest, not the newest.
        tick(openMap(place("f9", "Fav 9", "Town"), 41.0, -3.0), "Park");
        // f3, now the oldest at 97, is dropped.
        assertEquals("[f9=Park, f1=Gym, us-sf-market=Shop, f0, f2]", storedFavourites().toString());
    }

    @Test
    public void locationGrantedAfterThePromptDrawsTheRoute() throws Exception {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // With location denied, no route is requested: nothing is drawn and start stays disabled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        HmsMapsActivity maps = openMap(place("us-ny-broadway", "Broadway", "New York, NY, USA"), 40.7590, -73.9845);
        settleRoute();
        assertTrue(map(maps).getPolylines().isEmpty());
        assertFalse(maps.findViewById(R.id.btn_start).isEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // The permission callback is called directly, the same way a grant at the prompt would
        // reach it.
        maps.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        settleRoute();
        assertEquals(1, map(maps).getPolylines().size());
        assertTrue(maps.findViewById(R.id.btn_start).isEnabled());
    }

    /** Waits for NetworkRequestManager's threads to end. */
    private static void joinRouteRequests() throws InterruptedException {
        // Each thread whose name starts with "route-" is joined for up to 10 s.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("route-")) t.join(10000);
        }
    }

    /** Lets the route request and its reply run to the end. */
    private static void settleRoute() throws InterruptedException {
        // The first idle lets the request start. After the join, the second idle delivers the
        // reply that was posted to the main looper.
        TestSupport.idle(0);
        joinRouteRequests();
        TestSupport.idle(0);
    }

    @Test
    public void oddRouteReplies() throws Exception {
        PlacesModel broadway = place("us-ny-broadway", "Broadway", "New York, NY, USA");

        // No routes: nothing drawn, no distance, Start still enabled by the location.
        RouteServer.setReply("{\"routes\":[]}");
        HmsMapsActivity maps = openMap(broadway, 40.7590, -73.9845);
        settleRoute();
        assertTrue(map(maps).getPolylines().isEmpty() && map(maps).getMarkers().isEmpty());
        assertNull(map(maps).getCameraUpdate());
        assertEquals("", text(maps, R.id.place_distance));
        // Start depends on the location fix, not on a route being found.
        assertTrue(maps.findViewById(R.id.btn_start).isEnabled());

        // No bounds, two paths: both drawn, markers at the first path's ends, camera on its start
        // at zoom 16, distance from the first path.
        RouteServer.setReply("{\"routes\":[{\"paths\":["
                + "{\"distanceText\":\"1.2 km\",\"steps\":[{\"polyline\":[{\"lat\":1,\"lng\":1},{\"lat\":2,\"lng\":2}]},"
                + "{\"polyline\":[{\"lat\":2,\"lng\":2},{\"lat\":3,\"lng\":3}]}]},"
                + "{\"distanceText\":\"9 km\",\"steps\":[{\"polyline\":[{\"lat\":1,\"lng\":1},{\"lat\":4,\"lng\":4}]}]}]}]}");
        maps = openMap(broadway, 40.7590, -73.9845);
        settleRoute();
        HuaweiMap map = map(maps);
        assertEquals(2, map.getPolylines().size());
        // The first path's two steps of two points share a point, giving 2 + 2 − 1 = 3. The second
        // path has a single step, so its two points stay.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getPolylines().get(1).getPoints().size());
        assertAt(1, 1, map.getMarkers().get(0).getPosition());
        assertAt(3, 3, map.getMarkers().get(1).getPosition());
        assertAt(1, 1, map.getCameraUpdate().getTarget());
        // Without bounds in the reply, the camera centres on the first path's start at zoom 16
        // instead of fitting bounds.
        assertEquals(16f, map.getCameraUpdate().getZoom(), 0f);
        assertEquals("1.2 km", text(maps, R.id.place_distance));

        // A first path without points: its distance shows, nothing is drawn.
        RouteServer.setReply("{\"routes\":[{\"paths\":[{\"distanceText\":\"5 m\",\"steps\":[]}]}]}");
        maps = openMap(broadway, 40.7590, -73.9845);
        settleRoute();
        assertEquals("5 m", text(maps, R.id.place_distance));
        assertTrue(map(maps).getPolylines().isEmpty() && map(maps).getMarkers().isEmpty());

        // The route service cannot be reached: the error text shows where the distance goes.
        System.setProperty("route.service.url", "http://127.0.0.1:1/routeService/");
        maps = openMap(broadway, 40.7590, -73.9845);
        settleRoute();
        assertTrue(text(maps, R.id.place_distance).contains("ConnectException"));
    }
}
