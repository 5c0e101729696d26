/*
 * Lets the user pick a place, either by typing or dictating a query that goes to the Places
 * autocomplete service, or by tapping a stored favorite or history entry, and then opens the map
 * screen for it. Three lists share the screen, each backed by its own PlacesAdapter: predictions
 * show while the search bar holds text, and favorites and history show while it is empty. Every
 * selection stores the item in RuntimeData and goes through fetchPlace, which resolves the place's
 * coordinates, hands them to the map activity and closes this one. Favorites and history are
 * loaded from SPUtil preferences and written back there on each deletion. A background task may
 * replace the locale country that restricts searches.
 */
package es.jaldetra.bongoseriea.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.Constants;
import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.adapter.PlacesAdapter;
import es.jaldetra.bongoseriea.bean.PlacesModel;
import es.jaldetra.bongoseriea.bean.RuntimeData;
import es.jaldetra.bongoseriea.utils.SPUtil;
import es.jaldetra.bongoseriea.widget.CustomEditText;
import es.jaldetra.bongoseriea.widget.CustomEditTextButton;
import es.jaldetra.bongoseriea.widget.OnCustomEditTextActionListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PlaceSearchActivity extends BaseActivity {

    private final String TAG = "PlaceSearchActivity";

    private static final String API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";

    /**
     * Matched in onActivityResult to pick out the dictation result from any other activity result.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

    /**
     * Created in onCreate before the text watcher is attached, so the first text change can
     * already use it.
     */
    private PlacesClient placesClient;
    /**
     * Holds the last prediction list received; it is only read while its entries are copied into
     * mPlacesList.
     */
    private List<AutocompletePrediction> predictionList;

    /**
     * Region passed to each autocomplete request. It starts as the device locale's country and may
     * be overwritten once GetCurrentCountryTask finishes, which affects only requests built after
     * that.
     */
    private String mCountryCode;
    private RecyclerView mRecyclerView;
    private PlacesAdapter mAdapter;
    private RecyclerView mRecyclerViewFavorite;
    private PlacesAdapter mAdapterFavorite;
    private RecyclerView mRecyclerViewHistory;
    private PlacesAdapter mAdapterHistory;
    /**
     * After being handed to the adapters, these lists are only edited in place (clear, add,
     * remove) and never reassigned, and each edit is followed by notifyDataSetChanged.
     */
    private List<PlacesModel> mPlacesList = new ArrayList<>();
    private List<PlacesModel> mPlacesFavoriteList = new ArrayList<>();
    private List<PlacesModel> mPlacesHistoryList = new ArrayList<>();

    private TextView mFavoriteTitle;
    private TextView mHistoryTitle;

    /**
     * Filled by ButterKnife.bind in onCreate and looked up again from the same view id further
     * down.
     */
    @BindView(R.id.searchbar)
    CustomEditText mCustomSearchBar;

    @Override
    public int getContentLayout() {
        return R.layout.activity_place_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        clearStatusBarColor();

        // Initial search region, used until GetCurrentCountryTask supplies one.
        mCountryCode = Locale.getDefault().getCountry();

        mRecyclerView = findViewById(R.id.places_searched_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PlacesAdapter(this, mPlacesList);
        // Prediction taps first hide the soft keyboard. Operations 1 and 2 both select the row,
        // and any other value is ignored here.
        mAdapter.setClickListener(new PlacesAdapter.ClickListener() {
            @Override
            public void click(PlacesModel item, int operation) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mCustomSearchBar.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                if (operation == 1 || operation == 2) {
                    // The current place is stored before the fetch, so it stays set even if the
                    // fetch fails or the place has no coordinates.
                    RuntimeData.getInstance().setCurrentplace(item);
                    fetchPlace(item.getPlaceId(), Constants.PLACE_FROM_ONLINE);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The title and list views must be looked up before initFavoritePlaces, because it calls
        // showFavoritePlaces, which sets their visibility.
        mFavoriteTitle = findViewById(R.id.favorite_title);
        mRecyclerViewFavorite = findViewById(R.id.places_favorite_list);
        initFavoritePlaces();
        mRecyclerViewFavorite.setLayoutManager(new LinearLayoutManager(this));
        mAdapterFavorite = new PlacesAdapter(this, mPlacesFavoriteList);
        // Favorites are the only list where operation 0 is handled. It deletes the tapped entry by
        // place id and persists the shortened list.
        mAdapterFavorite.setClickListener(new PlacesAdapter.ClickListener() {
            @Override
            public void click(PlacesModel item, int operation) {
                // 0: delete
                if (operation == 0) {
                    removeFavoritePlaces(item.getPlaceId());
                }
                if (operation == 1 || operation == 2) {
                    RuntimeData.getInstance().setCurrentplace(item);
                    // The source constant reaches the map screen under the "Favorite" key (see
                    // fetchPlace).
                    fetchPlace(item.getPlaceId(), Constants.PLACE_FROM_FAVORITE);
                }
            }
        });
        mRecyclerViewFavorite.setAdapter(mAdapterFavorite);
        mAdapterFavorite.notifyDataSetChanged();

        mHistoryTitle = findViewById(R.id.history_title);
        mRecyclerViewHistory = findViewById(R.id.places_history_list);
        // Swipe-to-delete is attached to the history list only. The view already exists, so this
        // can run before its adapter is set.
        enableDeleteItem();
        initHistoryPlaces();
        mRecyclerViewHistory.setLayoutManager(new LinearLayoutManager(this));
        mAdapterHistory = new PlacesAdapter(this, mPlacesHistoryList);
        mAdapterHistory.setClickListener(new PlacesAdapter.ClickListener() {
            @Override
            public void click(PlacesModel item, int operation) {
                // History rows are only selected on tap; they are removed by swiping.
                if (operation == 1 || operation == 2) {
                    RuntimeData.getInstance().setCurrentplace(item);
                    fetchPlace(item.getPlaceId(), Constants.PLACE_FROM_HISTORY);
                }
            }
        });
        mRecyclerViewHistory.setAdapter(mAdapterHistory);
        mAdapterHistory.notifyDataSetChanged();


        // The client must exist before the text watcher below is registered, because the watcher
        // calls it on the first change.
        Places.initialize(getApplicationContext(), API_KEY);
        placesClient = Places.createClient(this);

        // Looks up the same view id that ButterKnife already bound.
        mCustomSearchBar = findViewById(R.id.searchbar);
        // A single session token, created once per onCreate, is shared by every autocomplete
        // request made from this screen.
        final AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        mCustomSearchBar.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            HyperLog.d(TAG, "onTextChanged:" + s.toString());

            // Empty text brings back favorites and history (false means "do not hide", and each
            // list still shows only if non-empty) and sends no query. Non-empty text hides them.
            // The else-if makes that switch only when predictions are not yet visible, not on
            // every keystroke.
            if (s.toString().length() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                showFavoritePlaces(false);
                showHistoryPlaces(false);
                return;
            } else if (mRecyclerView.getVisibility() != View.VISIBLE) {
                showFavoritePlaces(true);
                showHistoryPlaces(true);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            // Reached only for non-empty text.
            HyperLog.d(TAG, "start to searching in country:" + mCountryCode);

            // filter
            final FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setCountry(mCountryCode)
                        .setTypeFilter(TypeFilter.ADDRESS)
                    .setSessionToken(token)
                    .setQuery(s.toString())
                    .build();

            // Every text change starts its own request. A completion for text that is no longer
            // in the box is dropped; the current text's completion replaces the whole list.
            placesClient.findAutocompletePredictions(request)
                    .addOnCompleteListener(new OnCompleteListener<FindAutocompletePredictionsResponse>() {
                        @Override
                        public void onComplete(@NonNull Task<FindAutocompletePredictionsResponse> task) {
                            if (!request.getQuery().equals(mCustomSearchBar.getText().toString())) return;

                            // The clear runs before the success check, so a failed query leaves
                            // the prediction list empty instead of showing the previous results.
                            mPlacesList.clear();
                            if (task.isSuccessful()) {
                                FindAutocompletePredictionsResponse predictionsResponse = task.getResult();
                                if (predictionsResponse != null) {
                                    predictionList = predictionsResponse.getAutocompletePredictions();

                                    // Each prediction becomes a row with the history icon. The
                                    // text getters receive a null style, which gives plain text.
                                    for (int i=0; i<predictionList.size(); i++) {
                                        AutocompletePrediction prediction = predictionList.get(i);
                                        PlacesModel place = new PlacesModel(
                                                R.drawable.ic_history_white_16dp,
                                                prediction.getPlaceId(),
                                                prediction.getFullText(null).toString(),
                                                prediction.getPrimaryText(null).toString(),
                                                prediction.getSecondaryText(null).toString());
                                        mPlacesList.add(place);
                                        HyperLog.d(TAG, "add " + prediction.getPlaceId());
                                    }
                                }
                            } else {
                                HyperLog.d(TAG, "prediction fetching task unsuccessful");
                                showToast("place search failed.");
                            }
                            // Runs for both success and failure, so the adapter redraws after the
                            // clear above.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
            }

            @Override
            public void afterTextChanged(Editable s) {
                HyperLog.d(TAG, "afterTextChanged");
            }
        });

        // The left button closes the screen without selecting anything, and the right and speech
        // buttons both start dictation. Any other button value does nothing.
        mCustomSearchBar.setOnActionListener(new OnCustomEditTextActionListener() {
            @Override
            public void onButtonClicked(CustomEditTextButton type) {
                switch (type) {
                    case BUTTON_LEFT:
                        HyperLog.d(TAG, "edittext button left");
                        finish();
                        break;
                    case BUTTON_RIGHT:
                        HyperLog.d(TAG, "edittext button right");
                        openVoiceRecognizer();
                        break;
                    case BUTTON_SPEECH:
                        openVoiceRecognizer();
                        break;
                }
            }
        });

        // The download runs off the UI thread. Its result can only change later searches, because
        // requests already sent keep the country they were built with.
        GetCurrentCountryTask getCurrentCountryTask = new GetCurrentCountryTask();
        getCurrentCountryTask.execute("https://geolocation.example/geolocation");
    }

    /**
     * Checks that some activity answers the speech action before starting it, since starting an
     * intent that nothing handles throws ActivityNotFoundException.
     */
    public void openVoiceRecognizer() {
        // Check to see if a recognition activity is present
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            showToast("Voice recognizer not present");
            HyperLog.e(TAG, "Voice recognizer not present");
        }
        else {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Specify the calling package to identify your application
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE
                    , getClass().getPackage().getName());

            // Given an hint to the recognizer about what the user is going to
            // say
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            // The result comes back through onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result for this request code is used, so cancelled dictation leaves the
        // search bar unchanged.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {

            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            HyperLog.d(TAG, matches.toString());
            // Takes only the first match. setText fires the text watcher, so spoken text starts a
            // search just as typing would.
            mCustomSearchBar.setText(matches.get(0).toString());
        }
        // Every result, handled or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Splits the combined stored list into favorites and history by position: entries 0 to 2 go to
     * favorites and the rest to history, and both lists are written back. For example, five stored
     * entries give three favorites and two history entries. The entries are also appended to
     * mPlacesList, the list used for predictions.
     */
    private void tempSeperateList() {
        mPlacesList.addAll(SPUtil.getListData(Constants.PREF_PLACES_LIST, PlacesModel.class));

        for (int i = 0; i < mPlacesList.size(); i++) {
            if (i < 3) {
                mPlacesFavoriteList.add(mPlacesList.get(i));
            } else {
                mPlacesHistoryList.add(mPlacesList.get(i));
            }
        }

        HyperLog.d(TAG, "count:" + mPlacesList.size() + " fav:" + mPlacesFavoriteList.size() + " his:" + mPlacesHistoryList.size());

        SPUtil.putListData(Constants.PREF_PLACES_FAVORITE_LIST, mPlacesFavoriteList);
        SPUtil.putListData(Constants.PREF_PLACES_HISTORY_LIST, mPlacesHistoryList);

        HyperLog.d(TAG, "favorite:" + mPlacesFavoriteList.size());
        HyperLog.d(TAG, "history:" + mPlacesHistoryList.size());
    }

    /**
     * Appends the stored favorites to the in-memory list and gives each one the star icon; the
     * icon change is not written back here. The section is then shown only if something was
     * loaded.
     */
    private void initFavoritePlaces() {

        mPlacesFavoriteList.addAll(SPUtil.getListData(Constants.PREF_PLACES_FAVORITE_LIST, PlacesModel.class));
        HyperLog.d(TAG, "favorite count:" + mPlacesFavoriteList.size());

        for (int i = 0; i < mPlacesFavoriteList.size(); i++) {
            HyperLog.d(TAG, "read " + i + ":" + mPlacesFavoriteList.get(i).getTimestamp());
            mPlacesFavoriteList.get(i).setImageCategoryId(R.drawable.ic_star_white_16dp);
        }

        showFavoritePlaces(false);
    }

    /**
     * The flag reads as "hide". True always hides the title and list. False shows both only when
     * the favorites list has at least one entry, so an empty section never shows a bare title.
     */
    private void showFavoritePlaces(boolean hide) {
        if (hide) {
            mFavoriteTitle.setVisibility(View.GONE);
            mRecyclerViewFavorite.setVisibility(View.GONE);
        } else {
            if (mPlacesFavoriteList.size() > 0) {
                mFavoriteTitle.setVisibility(View.VISIBLE);
                mRecyclerViewFavorite.setVisibility(View.VISIBLE);
            } else {
                mFavoriteTitle.setVisibility(View.GONE);
                mRecyclerViewFavorite.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works like initFavoritePlaces, but for history and with the history icon.
     */
    private void initHistoryPlaces() {

        mPlacesHistoryList.addAll(SPUtil.getListData(Constants.PREF_PLACES_HISTORY_LIST, PlacesModel.class));
        HyperLog.d(TAG, "history count:" + mPlacesHistoryList.size());

        for (int i = 0; i < mPlacesHistoryList.size(); i++) {
            HyperLog.d(TAG, "read " + i + ":" + mPlacesHistoryList.get(i).getTimestamp());
            mPlacesHistoryList.get(i).setImageCategoryId(R.drawable.ic_history_white_16dp);
        }

        showHistoryPlaces(false);
    }

    /**
     * Applies the same rule as showFavoritePlaces to the history title and list.
     */
    private void showHistoryPlaces(boolean hide) {
        if (hide) {
            mHistoryTitle.setVisibility(View.GONE);
            mRecyclerViewHistory.setVisibility(View.GONE);
        } else {
            if (mPlacesHistoryList.size() > 0) {
                mHistoryTitle.setVisibility(View.VISIBLE);
                mRecyclerViewHistory.setVisibility(View.VISIBLE);
            } else {
                mHistoryTitle.setVisibility(View.GONE);
                mRecyclerViewHistory.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes only the first entry whose place id matches and persists the list at once. With no
     * match nothing is stored, but the adapter is still refreshed.
     */
    private void removeFavoritePlaces(String placeId) {

        HyperLog.d(TAG, "favorite count:" + mPlacesFavoriteList.size());

        for (int i = 0; i < mPlacesFavoriteList.size(); i++) {
            if (mPlacesFavoriteList.get(i).getPlaceId().equals(placeId)) {
                mPlacesFavoriteList.remove(i);
                SPUtil.putListData(Constants.PREF_PLACES_FAVORITE_LIST, mPlacesFavoriteList);
                break;
            }
        }
        mAdapterFavorite.notifyDataSetChanged();
    }

    /**
     * Index-based variant. An index at or beyond the size changes nothing, and both the store and
     * the adapter update only after an actual removal.
     */
    private void removeFavoritePlaces(int pos) {

        HyperLog.d(TAG, "favorite count:" + mPlacesFavoriteList.size());

        if (pos < mPlacesFavoriteList.size()) {
            mPlacesFavoriteList.remove(pos);
            SPUtil.putListData(Constants.PREF_PLACES_FAVORITE_LIST, mPlacesFavoriteList);
            mAdapterFavorite.notifyDataSetChanged();
        }
    }

    /**
     * History counterpart of removeFavoritePlaces(String): it removes the first match only and
     * persists immediately.
     */
    private void removeHistoryPlaces(String placeId) {

        HyperLog.d(TAG, "history count:" + mPlacesHistoryList.size());

        for (int i = 0; i < mPlacesHistoryList.size(); i++) {
            if (mPlacesHistoryList.get(i).getPlaceId().equals(placeId)) {
                mPlacesHistoryList.remove(i);
                SPUtil.putListData(Constants.PREF_PLACES_HISTORY_LIST, mPlacesHistoryList);
                break;
            }
        }
        mAdapterHistory.notifyDataSetChanged();
    }

    /**
     * Called from the swipe callback. pos must be below the list size, or nothing is removed.
     */
    private void removeHistoryPlaces(int pos) {

        HyperLog.d(TAG, "history count:" + mPlacesHistoryList.size());

        if (pos < mPlacesHistoryList.size()) {
            mPlacesHistoryList.remove(pos);
            SPUtil.putListData(Constants.PREF_PLACES_HISTORY_LIST, mPlacesHistoryList);
            mAdapterHistory.notifyDataSetChanged();
        }
    }

    /**
     * Resolves a place id to its ID, NAME, LAT_LNG and ADDRESS, then launches the map screen. The
     * from value tells that screen which list the place came from.
     */
    private void fetchPlace(String placeId, final int from) {
        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID,
                Place.Field.NAME,
                Place.Field.LAT_LNG,
                Place.Field.ADDRESS);

        HyperLog.d(TAG, "placeid=" + placeId);

        // Construct a request object, passing the place ID and fields array.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();

        // Add a listener to handle the response.
        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse response) {
                Place place = response.getPlace();
                HyperLog.i(TAG, "Place found: " + place.getName());
                LatLng latLng = place.getLatLng();
                // Without coordinates the success callback does nothing, and the user stays on
                // this screen.
                if (latLng != null) {
                    Intent intent;
                    if (RuntimeData.getInstance().isHms()) {
                        intent = new Intent(PlaceSearchActivity.this, HmsMapsActivity.class);
                    } else {
                        intent = new Intent(PlaceSearchActivity.this, HmsMapsActivity.class);
                    }
                    // The map screen receives one bundle under the "LatLng" extra holding these
                    // six keys, so renaming a key here needs the same change where it is read.
                    Bundle bundle = new Bundle();
                    bundle.putDouble("Lat", latLng.latitude);
                    bundle.putDouble("Lng", latLng.longitude);
                    bundle.putString("Name", place.getName());
                    bundle.putString("Address", place.getAddress());
                    bundle.putString("PlaceId", placeId);
                    bundle.putInt("Favorite", from);
                    intent.putExtra("LatLng", bundle);
                    startActivity(intent);
                    // Finishing here removes the search screen from the back stack, so back from
                    // the map does not return to it.
                    finish();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only ApiException failures are logged with their status code and shown as a
                // toast. Any other exception type gets no response.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    apiException.printStackTrace();
                    int statusCode = apiException.getStatusCode();

                    HyperLog.i(TAG, "place not found: " + e.getMessage());
                    HyperLog.i(TAG, "status code: " + statusCode);
                    showToast("place not found:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Swiping a history row left or right deletes it from the list and from the store. Dragging is
     * disabled, because the drag flags are 0 and onMove returns false.
     */
    private void enableDeleteItem() {

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            // Created on the first draw and reused for every later frame of this callback.
            private ColorDrawable background;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row index comes from the view holder.
                int pos = viewHolder.getAdapterPosition();
                // The position indexes straight into mPlacesHistoryList, which works because that
                // list is the one backing the history adapter.
                removeHistoryPlaces(pos);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                if (background == null) {
                    background = new ColorDrawable(Color.GRAY);
                }

                View itemView = viewHolder.itemView;

                // Paints gray from the edge the row moves away from to 20 pixels past the offset.
                // For a row with left 0 swiped right by dX = 100, the bounds span 0 to 120. For a
                // row with right 1080 swiped left by 100, they span 960 to 1080. At dX = 0 the
                // bounds are emptied, so nothing shows.
                if (dX > 0) {
                    background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 20, itemView.getBottom());
                } else if (dX < 0) {
                    background.setBounds(itemView.getRight() + ((int) dX) - 20, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                } else {
                    background.setBounds(0, 0, 0, 0);
                }

                background.draw(c);
            }

        });
        itemTouchHelper.attachToRecyclerView(mRecyclerViewHistory);
    }

    /**
     * Fetches a URL with a plain GET and returns the body with its line breaks removed, because
     * readLine drops them and the lines are joined directly. Any failure while connecting or
     * reading is logged and yields an empty string; only closing the stream can throw out of the
     * method.
     */
    private String downloadUrl(String myUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try{
            URL url = new URL(myUrl);

            // Creating an http url connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch (Exception e){
            HyperLog.d("Exception", e.toString());
        } finally{
            // This cleanup runs on success and on failure, so the stream is closed and the
            // connection released either way.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Downloads the country lookup on a background thread and, back on the UI thread, copies its
     * "country" field into mCountryCode.
     */
    private class GetCurrentCountryTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... url) {

            // Stays empty if downloadUrl throws, so every kind of failure reaches onPostExecute as
            // the same empty result.
            String data = "";

            try {
                data = downloadUrl(url[0]);
                if (data != null) {
                    HyperLog.d(TAG, "json data from downloadUrl = " + data);
                } else {
                    HyperLog.e(TAG, "json data from downloadUrl is not working.");
                }
            } catch (Exception e) {
                HyperLog.d("Background Task", e.toString());
                HyperLog.e(TAG, "json data from downloadUrl = FAILED.");
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A response under 10 characters, including the empty string from a failed download,
            // counts as no result, and mCountryCode keeps its locale value. A parse error or a
            // missing "country" key also leaves it unchanged.
            if (result != null && result.length() >= 10) {
                HyperLog.d(TAG, "result in GetCurrentCountryTask = " + result);

                try{
                    JSONObject jObject = new JSONObject(result);
                    // Written on the UI thread, the same thread where onTextChanged reads it.
                    mCountryCode = jObject.getString("country");
                }catch(Exception e){
                }

            } else {
                HyperLog.e(TAG, "result is null.");
            }
        }
    }
}
