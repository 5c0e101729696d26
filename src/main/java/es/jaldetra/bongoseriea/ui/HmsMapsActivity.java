package es.jaldetra.bongoseriea.ui;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.PlacesModel;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.utils.NetworkRequestManager;
import es.jaldetra.bongoseriea.utils.SPUtil;
import es.jaldetra.bongoseriea.widget.DialogEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Route state (origin, paths, polylines, bounds, markers) lives in fields and is reset by
 * removePolylines before each route request.
 */
public class HmsMapsActivity extends BaseActivity implements OnMapReadyCallback,  EasyPermissions.PermissionCallbacks {

    /*
     * Displays a map using defined style in "map_style.json.
     * Calculates and displays route between 2 points
     * Find a route to a classic navigation app on the device
     * Gets and displays the devicex's current location
     * Mark a location as favourite saved on Shared Preferences
     * SDKs used: AGConnect, Huawei Maps & Huawei Location
     */

    private final String TAG = HmsMapsActivity.class.getSimpleName();

    @BindView(R.id.btn_start) Button mBtnStart;
    @BindView(R.id.place_name) TextView mTextPlaceName;
    @BindView(R.id.place_address) TextView mTextPlaceAddress;
    @BindView(R.id.place_distance) TextView mTextDistance;
    @BindView(R.id.chkbox_favorite) CheckBox mChkBoxFavorite;

    MutableLiveData<LatLng> mRouteOrigin = new MutableLiveData<LatLng>(); // Starting point of the route (device location)
    private LatLng mRouteDestination; // Place passed as intent extras
    private String mRouteDestinationName; // Name of the place passed as intent extras
    private Location mLastKnownLocation; // Current location
    private HuaweiMap mMap; // Huawei map
    private final boolean DISABLE_ROUTE_DISPLAY = false; // true: do not fetch nor draw the route
    private final boolean USE_DISTANCEMATRIX_API = false; // true: Use distance matrix service to determine the distance to the destination
    private final boolean FAKE_LOCATION = false; // true: Simulate user at location
    private final int MAX_FAVORITE_SAVED = 5; // maximum number of favorites to save
    private final int MAX_HISTORY_SAVED = 20; // maximum number of history to save
    private final float DEFAULT_ZOOM = 16; // Default zoom on the map
    private final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private String mApi_Key;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback locationCallback; // Receives live location updates
    private Handler mHandler;
    private Marker mMarkerOrigin, mMarkerDestination;
    private List<Polyline> mPolylines = new ArrayList<>(); // For route display
    /**
     * Index i holds the points of path i of the current route, and mPolylines holds the polyline
     * drawn for the same index.
     */
    private List<List<LatLng>> mPaths = new ArrayList<>();
    private LatLngBounds mLatLngBounds;

    @Override
    public int getContentLayout() {
        return R.layout.activity_hms_maps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        clearStatusBarColor();

        // Get data passed through from previous screen
        Intent intent = getIntent();
        // The "LatLng" bundle extra is required. A missing Lat or Lng reads as 0.0, and a missing
        // "Favorite" reads as 0, which means not a favourite.
        Bundle bundle = intent.getBundleExtra("LatLng");
        mRouteDestination = new LatLng(bundle.getDouble("Lat"), bundle.getDouble("Lng"));
        HyperLog.d(TAG, "lat:" + bundle.getDouble("Lat") + " lng:" + bundle.getDouble("Lng"));
        mRouteDestinationName = bundle.getString("Name");
        HyperLog.d(TAG, "name:" + mRouteDestinationName);

        // When the place is a favorite:
        if (bundle.getInt("Favorite") == Constants.PLACE_FROM_FAVORITE) {
            mChkBoxFavorite.setChecked(true);

            bundle.getString("PlaceId"); // Place id is read but not used yet

            // Get the custom name, if any
            String savedCustomName;
            try {
                savedCustomName = RuntimeData.getInstance().getCurrentplace().getCustomName();
            } catch (Exception e) {
                savedCustomName = null;
            }
            // A custom name needs at least two characters to replace the place name here, while
            // addFavoritePlaces stores any non-empty name.
            if (savedCustomName != null && savedCustomName.length() > 1)
                mTextPlaceName.setText(savedCustomName);
            else mTextPlaceName.setText(mRouteDestinationName);
        } else {
            mChkBoxFavorite.setChecked(false);
            mTextPlaceName.setText(mRouteDestinationName);
        }

        String destinationAddress = bundle.getString("Address");
        mTextPlaceAddress.setText(destinationAddress);

        // Disable button until we get the origin location:
        mBtnStart.setEnabled(false);

        // Initialise the starting location to zero:
        mRouteOrigin.setValue(new LatLng(0,0));

        Observer<LatLng> routeOriginObserver = newStart -> {
            HyperLog.d(TAG, "RouteOrigin Changed");
            // The initial (0,0) placeholder also reaches this observer, so an origin with a zero
            // latitude or a zero longitude counts as not yet known: no route is fetched and Start
            // stays disabled. A real fix lying exactly on the equator or the prime meridian is
            // handled the same way.
            if (mRouteOrigin.getValue().latitude != 0 && mRouteOrigin.getValue().longitude != 0) {
                if (DISABLE_ROUTE_DISPLAY == false) {
                    // Only the bicycling route is requested, and each accepted origin change
                    // fetches and draws it again.
                    getBicyclingRouteResult();
                }
                mBtnStart.setEnabled(true);
            }
        };
        mRouteOrigin.observe(this, routeOriginObserver);

        // Get notified when the map is ready:
        SupportMapFragment mf = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mf.getMapAsync(this);
        // Get a Fused Location Provide object:
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Get API_KEY from AGConnectService:
        mApi_Key = AGConnectServicesConfig.fromContext(this).getString("client/api_key");
        // Logs only whether the key is present, never its value.
        HyperLog.d(TAG, "api-key:" + (mApi_Key != null ? "set" : "missing"));

        // Renders the fetched route (0) and shows the distance text (1) on the UI thread
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        renderRoute(mPaths, mLatLngBounds);
                        break;
                    case 1:
                        // A failed request sends its error text in the data bundle, not in obj.
                        String text = msg.obj != null ? (String) msg.obj : msg.getData().getString("errorMsg");
                        mTextDistance.setText(text);
                        break;
                }
            }
        };
        if (DISABLE_ROUTE_DISPLAY) mTextDistance.setText("");
    }

    /*
    This is to simulate the user at a location, simulating a GPS could be enabled in the Android settings.
     */
    private void setMockLocation() {
        // Only called when FAKE_LOCATION is true.
        Location mockLocation = new Location(LocationManager.GPS_PROVIDER);
        mockLocation.setLatitude(39.467127); //lat
        mockLocation.setLongitude(-0.377251); //lng
        Task<Void> setMockLocationTask = mFusedLocationProviderClient.setMockLocation(mockLocation);
        setMockLocationTask.addOnSuccessListener(aVoid -> HyperLog.i(TAG, "setMockLocation onSuccess"))
                .addOnFailureListener(e -> HyperLog.i(TAG, "setMockLocation onFailure:" + e.getMessage()));
    }

    @OnClick(R.id.chkbox_favorite)
    void onClickFavorite() {
        HyperLog.d(TAG, "tap favorite:" + mChkBoxFavorite.isChecked());
        // The checkbox has already toggled when the click arrives, so isChecked() is the new
        // state: checked adds the place through the name dialog, unchecked removes it.
        if (mChkBoxFavorite.isChecked()) {
            // Show dialog for user to enter a custom name for this favorite:
            DialogEditText.showDialogEditText(this, null, new DialogEditText.ResultCallBack() {
                @Override
                public void callback(String customName) {
                    addFavoritePlaces(customName);
                }
            });
        } else removeFavoritePlaces();
    }

    /*
    Adds the current displayed location as a favorite to local Shared Preferences, which holds a list of favorites
     */
    private void addFavoritePlaces(String customName) {

        // Get existing favorites, add to the list:
        List<PlacesModel> placesList = new ArrayList<>();
        placesList.addAll(SPUtil.getListData(Constants.PREF_PLACES_FAVORITE_LIST, PlacesModel.class));
        // Unlike the lookup in onCreate, this is not wrapped in a try, so RuntimeData must hold a
        // current place before the favorite checkbox is used.
        String newPlaceId = RuntimeData.getInstance().getCurrentplace().getPlaceId();

        // Loop through existing favorite saved location to scan if current location is already saved:
        // Gets the index of the already the added place if any
        HyperLog.d(TAG, "favorite count:" + placesList.size());
        // i outlives the loop. It ends as the index of the matching place, or as placesList.size()
        // when none matched, and the check below relies on that.
        int i = 0;
        for (; i < placesList.size(); i++) {
            // equals is called on the stored id, so every stored entry must carry a non-null place
            // id.
            if (placesList.get(i).getPlaceId().equals(newPlaceId)) {
                // A matching entry gets the current time, so the descending sort moves it first.
                placesList.get(i).setTimestamp(System.currentTimeMillis());
                // A null or empty custom name keeps any name already saved on the entry.
                if (customName != null && customName.length() > 0)
                    placesList.get(i).setCustomName(customName);
                break;
            }
            HyperLog.d(TAG, "read:" + placesList.get(i).getPrimaryText());
        }
        // Add current place (should be usually displayed) to the list if it's not already existing:
        if (i >= placesList.size()) {
            RuntimeData.getInstance().getCurrentplace().setImageCategoryId(R.drawable.ic_star_white_16dp);
            RuntimeData.getInstance().getCurrentplace().setTimestamp(System.currentTimeMillis());
            if (customName != null && customName.length() > 0) {
                RuntimeData.getInstance().getCurrentplace().setCustomName(customName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setText goes through runOnUiThread so the view is only touched on the
                        // main thread.
                        mTextPlaceName.setText(customName);
                    }
                });
            }

            // Below the cap the place is appended; at or above it, the place overwrites index
            // MAX_FAVORITE_SAVED - 1. Example: with 5 favorites stored, i ends at 5 and the new
            // place replaces index 4, so the list stays at 5. The saved list is sorted by
            // descending timestamp, so index 4 holds the oldest of the first five.
            if (i < MAX_FAVORITE_SAVED) placesList.add(RuntimeData.getInstance().getCurrentplace());
            else placesList.set(MAX_FAVORITE_SAVED - 1, RuntimeData.getInstance().getCurrentplace());
        }

        // Sort every existing favorites by timestamp, newest first
        Collections.sort(placesList, new Comparator<PlacesModel>() {
            @Override
            public int compare(PlacesModel o1, PlacesModel o2) {
                return o2.getTimestamp().compareTo(o1.getTimestamp());
            }
        });
        // Saves favorites to Shared Preferences:
        SPUtil.putListData(Constants.PREF_PLACES_FAVORITE_LIST, placesList);
    }

    private void removeFavoritePlaces() {
        // Get existing favorites, remove current place:
        List<PlacesModel> placesList = new ArrayList<>();
        placesList.addAll(SPUtil.getListData(Constants.PREF_PLACES_FAVORITE_LIST, PlacesModel.class));
        String newPlaceId = RuntimeData.getInstance().getCurrentplace().getPlaceId();

        // Loop through existing favorite saved location to scan if current location is already saved:
        // Gets the index of the already the added place if any
        HyperLog.d(TAG, "favorite count:" + placesList.size());
        for (int i = 0; i < placesList.size(); i++) {
            if (placesList.get(i).getPlaceId().equals(newPlaceId)) {
                // Only the first match is removed before the loop stops, so the index shift from
                // remove() never matters. Preferences are rewritten only when a match was found.
                placesList.remove(i);
                // Saves favorites to Shared Preferences:
                SPUtil.putListData(Constants.PREF_PLACES_FAVORITE_LIST, placesList);
                break;
            }
        }
    }

    private void addHistoryPlaces() {
        // Get existing history, add current place:
        List<PlacesModel> placesList = new ArrayList<>();
        placesList.addAll(SPUtil.getListData(Constants.PREF_PLACES_HISTORY_LIST, PlacesModel.class));
        String newPlaceId = RuntimeData.getInstance().getCurrentplace().getPlaceId();

        // Loop through existing clicked saved location to scan if current location is already saved:
        // Gets the index of the already the added place if any
        HyperLog.d(TAG, "history count:" + placesList.size());
        int i = 0;
        for (; i < placesList.size(); i++) {
            if (placesList.get(i).getPlaceId().equals(newPlaceId)) {
                placesList.get(i).setTimestamp(System.currentTimeMillis());
                break;
            }
            HyperLog.d(TAG, "read:" + placesList.get(i).getPrimaryText());
        }
        // Add current place (should be usually displayed) to the list if it's not already existing:
        if (i >= placesList.size()) {
            RuntimeData.getInstance().getCurrentplace().setImageCategoryId(R.drawable.ic_history_white_16dp);
            RuntimeData.getInstance().getCurrentplace().setTimestamp(System.currentTimeMillis());

            // Same cap rule as favorites: with 20 entries stored, the new place replaces index 19
            // instead of growing the list to 21.
            if (i < MAX_HISTORY_SAVED) placesList.add(RuntimeData.getInstance().getCurrentplace());
            else placesList.set(MAX_HISTORY_SAVED - 1, RuntimeData.getInstance().getCurrentplace());
        }

        // Sort every history entry by timestamp, newest first
        Collections.sort(placesList, new Comparator<PlacesModel>() {
            @Override
            public int compare(PlacesModel o1, PlacesModel o2) {
                return o2.getTimestamp().compareTo(o1.getTimestamp());
            }
        });
        // Saves history to Shared Preferences:
        SPUtil.putListData(Constants.PREF_PLACES_HISTORY_LIST, placesList);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Granted from the prompt: the location fetch that ran without it is made again.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) getDeviceLocation();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        HyperLog.e(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // re-run the @AfterPermissionGranted method for this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Requests the fine location permission if it has not been granted yet.
     */
    @AfterPermissionGranted(LOCATION_PERMISSION_REQUEST_CODE)
    private void enableMyLocation() {

        String [] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Permission already granted, nothing more to do
        } else EasyPermissions.requestPermissions(this, getString(R.string.location_permission), LOCATION_PERMISSION_REQUEST_CODE, perms);
    }

    /**
     * Manipulates the map when it's available, called automatically since the current class implements OnMapReadyCallback.
     * Applies the map style, sets the listeners and checks the location settings.
     */
    @Override
    public void onMapReady(HuaweiMap huaweiMap) {

        // Customise the styling of the base map using a JSON object defined in a raw resource file.
        try {
            boolean success = huaweiMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
            if (!success)
                HyperLog.e(TAG, "Style parsing failed.");
        } catch (Resources.NotFoundException e) {
            HyperLog.e(TAG, "Can't find style. Error: ", e);
        }

        mMap = huaweiMap;
        // This only asks for the permission; location fetching starts from the settings check
        // below.
        enableMyLocation();

        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Set a listener for location button click event.
        mMap.setOnMyLocationButtonClickListener(new HuaweiMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning false leaves the map's default handling of the button in place.
                return false;
            }
        });
        // Set a listener for my location click event.
        mMap.setOnMyLocationClickListener(new HuaweiMap.OnMyLocationClickListener() {
            @Override
            public void onMyLocationClick(Location location) {
                showToast("Current location:\n" + location);
                HyperLog.d(TAG, "Current location:" + location);
            }
        });
        // Set a listener for map click event.
        mMap.setOnMapClickListener(new HuaweiMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        // Locate our destination and the user:
        if (FAKE_LOCATION) setMockLocation();

        // Prompt user to allow for location services before track of the current location:
        LocationRequest locationRequest = LocationRequest.create();
        // Updates come every 10 s, and 5 s at the fastest; getDeviceLocation uses the same values
        // for its live request.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The settings check is built from this request, so the prompt matches the accuracy asked
        // for later.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        Task<LocationSettingsResponse> locationSettingsResponseTask =
                LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                getDeviceLocation();
            }
        });
        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied. Get the user's permission

                    ResolvableApiException rae = (ResolvableApiException) e;
                    try {
                        // Request code 51 is matched in onActivityResult, where only RESULT_OK
                        // continues to getDeviceLocation.
                        rae.startResolutionForResult(HmsMapsActivity.this, 51);
                    } catch (IntentSender.SendIntentException sie) {
                        sie.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 51:
                switch (resultCode) {
                    // The user declined, so no location is fetched and Start stays disabled.
                    case RESULT_CANCELED:
                        break;
                    case RESULT_OK:
                        getDeviceLocation();
                        break;
                }
                break;
        }
    }

    /*
    Gets the location displayed in Map, gets live location if not available and fetches the route/s to the intended destination
     */
    private void getDeviceLocation() {
        // getLastLocation can succeed with a null result; in that case a single live update is
        // requested instead.
        Task<Location> locationTask = mFusedLocationProviderClient.getLastLocation();
        locationTask.addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                if (task.isSuccessful()) {
                    mLastKnownLocation = task.getResult();
                    if (mLastKnownLocation != null) {
                        HyperLog.d(TAG, "start point1: lat=" + mLastKnownLocation.getLatitude() + " lng=" + mLastKnownLocation.getLongitude());
                        mRouteOrigin.setValue(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()));
                    } else {
                        // No last location known: request a live location update
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setInterval(10000);
                        locationRequest.setFastestInterval(5000);
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                        locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                super.onLocationResult(locationResult);
                                if (locationResult == null)
                                    return;
                                mLastKnownLocation = locationResult.getLastLocation();
                                HyperLog.d(TAG, "start point2: lat=" + mLastKnownLocation.getLatitude() + " lng=" + mLastKnownLocation.getLongitude());
                                mRouteOrigin.setValue(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()));
                                // Unsubscribing after the first fix means exactly one live
                                // location updates the origin.
                                mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
                            }
                        };
                        mFusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                } else {
                    showToast("unable to get last location");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A live request still waiting for its first fix is ended with the screen.
        if (locationCallback != null) mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    /*
    Check if a 3rd party app is present on the device
     */
    public static boolean isInstalled(String packageName) {
        //true if package is installed, false otherwise
        return new File("/data/data/" + packageName).exists();
    }

    /*
    Action upon clicking on the Start button
     */
    @OnClick(R.id.btn_start)
    void onClickStart() {

        // History is written before navigation is attempted, even when no app handles the URI.
        addHistoryPlaces();

        // URI for the navigation app
        Uri url = Uri.parse("mapapp://navigation?saddr="+mRouteOrigin.getValue().latitude+","+mRouteOrigin.getValue().longitude+"&daddr="+mRouteDestination.latitude+","+mRouteDestination.longitude+"&language=en&type=drive");

        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        if (intent.resolveActivity(getPackageManager()) != null) {
          startActivity(intent);
        }
    }

    public void getWalkingRouteResult() {
        // Always remove the previous route for the latest one to be displayed
        removePolylines();
        // Get the walking route from HMS Map and display it on screen
        NetworkRequestManager.getWalkingRoutePlanningResult(mApi_Key, mRouteOrigin.getValue(), mRouteDestination, new NetworkRequestManager.OnNetworkListener() {
            @Override
            public void requestSuccess(String result) {
                generateRoute(result);
            }

            @Override
            public void requestFail(String errorMsg) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("errorMsg", errorMsg);
                msg.what = 1;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
    }

    public void getBicyclingRouteResult() {
        // Always remove the previous route for the latest one to be displayed
        removePolylines();

        // Get the bicycling route from HMS Map and display it on screen
        NetworkRequestManager.getBicyclingRoutePlanningResult(mApi_Key, mRouteOrigin.getValue(), mRouteDestination, new NetworkRequestManager.OnNetworkListener() {
            @Override
            public void requestSuccess(String result) {
                generateRoute(result);
            }

            @Override
            public void requestFail(String errorMsg) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("errorMsg", errorMsg);
                HyperLog.d(TAG, errorMsg);
                msg.what = 1;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
    }

    public void getDrivingRouteResult() {
        // Always remove the previous route for the latest one to be displayed
        removePolylines();

        // Get the driving route from HMS Map and display it on screen
        NetworkRequestManager.getDrivingRoutePlanningResult(mApi_Key, mRouteOrigin.getValue(), mRouteDestination, new NetworkRequestManager.OnNetworkListener() {
            @Override
            public void requestSuccess(String result) {
                generateRoute(result);
            }

            @Override
            public void requestFail(String errorMsg) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("errorMsg", errorMsg);
                msg.what = 1;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
    }

    private void generateRoute(String result) {
        try {
            JSONObject resultObject = new JSONObject(result);
            JSONArray routes = resultObject.optJSONArray("routes");
            // With no routes it returns without posting anything, so the map and the distance text
            // stay as they were.
            if (routes == null || routes.length() == 0) {
                return;
            }
            // Only the first route is used; every path inside it is drawn.
            JSONObject route = routes.getJSONObject(0);
            JSONObject bounds = route.optJSONObject("bounds");
            if (bounds != null) {
                // Bounds are kept only when both corners exist. Otherwise mLatLngBounds stays
                // null, because removePolylines cleared it, and renderRoute centres on the first
                // point instead.
                if (bounds.has("southwest") && bounds.has("northeast")) {
                    JSONObject southwest = bounds.optJSONObject("southwest");
                    JSONObject northeast = bounds.optJSONObject("northeast");
                    double swLat = southwest.optDouble("lat");
                    double swLng = southwest.optDouble("lng");
                    LatLng swLatLng = new LatLng(swLat, swLng);
                    double neLat = northeast.optDouble("lat");
                    double neLng = northeast.optDouble("lng");
                    LatLng neLatLng = new LatLng(neLat, neLng);
                    mLatLngBounds = new LatLngBounds(swLatLng, neLatLng);
                }
            }
            JSONArray paths = route.optJSONArray("paths");

            for (int i = 0; i < paths.length(); i++) {
                JSONObject path = paths.optJSONObject(i);
                List<LatLng> points = new ArrayList<>();
                // The distance text comes from the first path only.
                if (i == 0) {
                    String distanceText = path.optString("distanceText");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = distanceText;
                    mHandler.sendMessage(msg);
                }
                JSONArray steps = path.optJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    JSONObject step = steps.optJSONObject(j);
                    JSONArray polyLine = step.optJSONArray("polyline");
                    for (int k = 0; k < polyLine.length(); k++) {
                        // The first point of a step repeats the last point of the previous step
                        if (j > 0 && k == 0) {
                            continue;
                        }
                        JSONObject polyPoint = polyLine.getJSONObject(k);
                        double lat = polyPoint.optDouble("lat");
                        double lng = polyPoint.optDouble("lng");
                        LatLng point = new LatLng(lat, lng);
                        points.add(point);
                    }
                }
                // add(i, …) needs mPaths to hold exactly i entries, so it must be empty when
                // parsing starts; removePolylines() clears it before every route request.
                mPaths.add(i, points);
            }
            // This is posted only after every path is parsed, so the handler never draws a
            // half-built list. A JSON error before this line leaves the map without a route.
            mHandler.sendEmptyMessage(0);
        } catch (JSONException e) {
            HyperLog.e(TAG, "JSONException" + e.toString());
        }
    }

    private void renderRoute(List<List<LatLng>> paths, LatLngBounds latLngBounds) {
        // Nothing is drawn unless the first path has at least one point, since the markers read
        // its first and last points.
        if (paths != null && paths.size() > 0 && paths.get(0).size() > 0) {
            for (int i = 0; i < paths.size(); i++) {
                List<LatLng> latLngList = paths.get(i);
                PolylineOptions options = new PolylineOptions().color(Color.BLUE).width(5);
                for (LatLng latlng : latLngList) {
                    options.add(latlng);
                }
                Polyline polyline = mMap.addPolyline(options);
                mPolylines.add(i, polyline);
            }
            // The markers sit at the ends of the first path, not at the device fix or the
            // destination from the intent.
            addOriginMarker(paths.get(0).get(0));
            addDestinationMarker(paths.get(0).get(paths.get(0).size() - 1));
            if (latLngBounds != null) {
                // Fits the route bounds with 5 px of padding.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 5);
                mMap.moveCamera(cameraUpdate);
            } else {
                // Without bounds, the camera zooms to level 16 on the route's first point.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(paths.get(0).get(0), DEFAULT_ZOOM));
            }
        }
    }

    private void addOriginMarker(LatLng origin) {
        // Removing the old marker keeps exactly one origin marker on the map across route
        // refreshes.
        if (mMarkerOrigin != null) {
            mMarkerOrigin.remove();
        }

        mMarkerOrigin = mMap.addMarker(new MarkerOptions()
                .position(origin)
                .title("Origin")
                .snippet(origin.toString())
                .icon(BitmapDescriptorFactory.defaultMarker(180.0F)));
    }

    private void addDestinationMarker(LatLng destination) {
        if (mMarkerDestination != null) {
            mMarkerDestination.remove();
        }
        mMarkerDestination = mMap.addMarker(new MarkerOptions()
                .position(destination)
                .title("Destination")
                .snippet(destination.toString())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }

    /**
     * Called before every route request so old polylines, paths and bounds never mix with the new
     * route.
     */
    private void removePolylines() {
        for (Polyline polyline: mPolylines) {
            polyline.remove();
        }
        mPolylines.clear();
        mPaths.clear();
        mLatLngBounds = null;
    }
}
