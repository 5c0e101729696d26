/*
 * Adds, looks up and removes licence records keyed by MAC address under "lics" in the Firebase
 * Realtime Database, with matching Firestore helpers. Import takes either one MAC typed into the
 * text field or the path of a text file. File lines are read on a worker thread, and each valid
 * address is queued as a write task. Every Firebase callback reports back through sendEvent to a
 * main-looper Handler, which updates counters and logs and, in batch mode, runs the next queued
 * write. disableOperation resets the shared state before each operation, and mSingle decides
 * whether a finished step ends the run or pulls the next task.
 */
package es.jaldetra.bongoseriea.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.hypertrack.hyperlog.HyperLog;

import es.jaldetra.bongoseriea.R;
import es.jaldetra.bongoseriea.bean.DeviceState;
import es.jaldetra.bongoseriea.utils.FileUtil;
import es.jaldetra.bongoseriea.widget.CustomEditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class DeviceStateActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	/**
	 * Request code for the file chooser, matched in onActivityResult.
	 */
	private static final int FILE_SELECT_CODE = 0;
	private static final int REQUEST_PERMISSION_STORAGE = 113;
	private static final boolean USE_REALTIME_DATABASE = true;

	/**
	 * Message.what codes. Each Firebase outcome maps to one code, and handleMessage processes it
	 * on the main thread.
	 */
	private static final int EVENT_WRITE_NEXT = 0;
	private static final int EVENT_WRITE_SUCCESS = 1;
	private static final int EVENT_WRITE_FAILED = 2;
	private static final int EVENT_QUERY_SUCCESS = 3;
	private static final int EVENT_QUERY_FAILED = 4;
	private static final int EVENT_REMOVE_SUCCESS = 5;
	private static final int EVENT_REMOVE_FAILED = 6;

	@BindView(R.id.et_filename)
	CustomEditText mEtFilename;
	@BindView(R.id.chk_verify)
	CheckBox mChkVerify;
	@BindView(R.id.btn_openfile)
	Button mBtnOpenFile;
	@BindView(R.id.btn_import)
	Button mBtnImport;
	@BindView(R.id.btn_query)
	Button mBtnQuery;
	@BindView(R.id.btn_remove)
	Button mBtnRemove;
	@BindView(R.id.btn_verify)
	Button mBtnVerify;
	@BindView(R.id.tv_show_result)
	TextView mTvShowResult;
	@BindView(R.id.tv_show_total)
	TextView mTvShowTotal;
	@BindView(R.id.tv_missing)
	TextView mTvMissing;

	/**
	 * Set by onClickImport before the producer thread starts, and read by MacProducer on that
	 * thread.
	 */
	private String mFilePath;
	/**
	 * Shown as "Total". In batch mode it is incremented on the producer thread for every line
	 * read, including invalid ones, and the value 1 marks the first line. A single-MAC operation
	 * sets it to 1.
	 */
	private int mCounter = 0;
	private int mCounterFailed = 0;
	private int mCounterSuccess = 0;
	/**
	 * True while the operation concerns one MAC and false during a file import. disableOperation
	 * resets it to true on every call.
	 */
	private boolean mSingle = true;
	/**
	 * Holds the line being processed. Each queued Runnable copies it into its own final field,
	 * because the next line overwrites this field before the task runs.
	 */
	private String mLineContent;

	/**
	 * Capacity 100. The producer sleeps while more than 50 tasks are pending, so put stays well
	 * below the limit.
	 */
	BlockingQueue<Runnable> mQueue = new LinkedBlockingDeque<>(100);
	/**
	 * Bound to the main looper, so callbacks posted from the producer thread or from Firebase
	 * change views only on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
				case EVENT_WRITE_NEXT:
					processNext();
				break;
				// With the verify box checked, success is counted only after a read-back query
				// confirms the record. Otherwise it is counted here.
				case EVENT_WRITE_SUCCESS:
					mTvShowResult.append("Write " + inputMessage.obj + " ...Success\n");
					if (mChkVerify.isChecked()) {
						queryDatabase((String)inputMessage.obj);
					} else {
						mCounterSuccess++;
						showCount();
						if (mSingle)
							disableOperation(false);
						else
							processNext();
					}
				break;
				// The same MAC is written again, with the bare timestamp as its description in
				// place of the "add on" text.
				case EVENT_WRITE_FAILED:
					mTvShowResult.append("Write " + inputMessage.obj + " ...Failed\n");
					mTvMissing.append("Write " + inputMessage.obj + " ...Failed\n");
					writeNew((String)inputMessage.obj, true, getCurrentDate());
				break;
				case EVENT_QUERY_SUCCESS:
					mTvShowResult.append("Query " + inputMessage.obj + " ...Success\n");
					mCounterSuccess++;
					showCount();
					if (mSingle)
						disableOperation(false);
					else
						processNext();
				break;
				// In single mode a failed query ends the operation. In batch mode the query is
				// sent again with the message text as the key.
				case EVENT_QUERY_FAILED:
					mTvShowResult.append("Query " + inputMessage.obj + " ...Failed\n");
					mTvMissing.append("Query " + inputMessage.obj + " ...Failed\n");
					HyperLog.e(TAG, inputMessage.obj + " ... Failed" );
					if (mSingle)
						disableOperation(false);
					else
						queryDatabase((String)inputMessage.obj);
				break;
				// Each removal is followed by a lookup of the same MAC, and that query's result
				// event decides how the operation continues.
				case EVENT_REMOVE_SUCCESS:
					mTvShowResult.append("Remove " + inputMessage.obj + " ...Success\n");
					queryDatabase((String)inputMessage.obj);
				break;
				// A removal that found no match calls deleteLic again with the same text.
				case EVENT_REMOVE_FAILED:
					mTvShowResult.append("Remove " + inputMessage.obj + " ...Failed\n");
					mTvMissing.append("Remove " + inputMessage.obj + " ...Failed\n");
					deleteLic((String)inputMessage.obj);
				break;
				default:
					super.handleMessage(inputMessage);
			}
		}
	};
	/**
	 * Assigned in onCreate. mStoreDb, below, is created lazily by the Firestore helpers.
	 */
	private DatabaseReference mDb;
	private FirebaseFirestore mStoreDb;

	@Override
	public int getContentLayout() {
		return R.layout.activity_device_state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding must happen before any @BindView field is used, including in the code that
		// follows.
		ButterKnife.bind(this);

		clearStatusBarColor();
		setTitle("Manage Lic");
		setNavigationIcon(R.mipmap.ic_back_blue);

		mDb = FirebaseDatabase.getInstance().getReference();

		// Without a movement method, the long logs appended to these TextViews could not be
		// scrolled.
		mTvShowResult.setMovementMethod(new ScrollingMovementMethod());
		mTvMissing.setMovementMethod(new ScrollingMovementMethod());

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}

	/**
	 * Only WRITE_EXTERNAL_STORAGE is checked, both for opening the chooser and after a grant.
	 */
	private boolean hasStoragePermission() {
		return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Runs on a click and again automatically after the permission is granted. Without permission
	 * it only asks and returns.
	 */
	@OnClick(R.id.btn_openfile)
	@AfterPermissionGranted(REQUEST_PERMISSION_STORAGE)
	void onClickOpenFile() {
		if (hasStoragePermission()) {
			showFileChooser();
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.storage_permission), REQUEST_PERMISSION_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Reads the file off the UI thread, so the file I/O and the throttling sleeps never block the
	 * interface. Any exception ends the read silently.
	 */
	class MacProducer implements Runnable {

		public MacProducer() {
		}

		@Override
		public void run() {
			try {
				readMacFile(mFilePath);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * sendMessage may be called from any thread. The message is queued on the main looper and the
	 * MAC travels in obj.
	 */
	private void sendEvent(int event, String mac) {
		Message msg = new Message();
		msg.what = event;
		msg.obj = mac;
		mHandler.sendMessage(msg);
	}

	/**
	 * Runs one queued write on the main thread. Its success event calls processNext again, so
	 * batch writes proceed one at a time. The size check comes first so that take never blocks the
	 * UI thread. An empty queue re-enables the buttons.
	 */
	private boolean processNext() {
		try {
			if (mQueue.size() > 0)
				mQueue.take().run();
			else
				disableOperation(false);
		} catch (InterruptedException ignored) {
		}
		return false;
	}

	private void showCount() {
		runOnUiThread(new Runnable() {
			@SuppressLint("SetTextI18n")
			@Override
			public void run() {
				// For example, three lines read and two confirmed writes give "Total:3 Success:2".
				String result = "Total:" + Integer.toString(mCounter) + " Success:" + Integer.toString(mCounterSuccess);
				mTvShowTotal.setText(result);
			}
		});
	}

	/**
	 * true clears the counters and both logs and disables four buttons; false only re-enables
	 * those buttons. The verify button is not touched in either case.
	 */
	private void disableOperation(boolean disabled) {
		if (disabled) {
			mCounter = 0;
			mCounterSuccess = 0;
			mTvShowResult.setText("");
			mTvMissing.setText("");
			mBtnImport.setEnabled(false);
			mBtnOpenFile.setEnabled(false);
			mBtnQuery.setEnabled(false);
			mBtnRemove.setEnabled(false);
		} else {
			mBtnImport.setEnabled(true);
			mBtnOpenFile.setEnabled(true);
			mBtnQuery.setEnabled(true);
			mBtnRemove.setEnabled(true);
		}
		mSingle = true;
	}

	@OnClick(R.id.btn_import)
	void onClickImport() {
		// Runs first, so the counter reset does not wipe the mCounter value set below.
		disableOperation(true);
		String input;
		try {
			input = mEtFilename.getText().toString();
		} catch (Exception e) {
			return;
		}

		// A single MAC address is written directly, anything else is treated as a file path
		if (isValidMac(input)) {
			mCounter = 1;
			// Upper-casing keeps keys consistent with file imports, which upper-case every line.
			writeNew(input.toUpperCase(), true, "add on " + getCurrentDate());
		} else {
			// Must follow disableOperation(true), which has just set mSingle back to true.
			mSingle = false;
			mFilePath = input;
			new Thread(new MacProducer()).start();
		}
	}

	@OnClick(R.id.btn_verify)
	void onClickVerify() {
		// Queries Firestore for one fixed address. The result is reported through the same query
		// events.
		queryFirestore("00:00:5E:00:53:01");
	}

	@OnClick(R.id.btn_query)
	void onClickQuery() {
		disableOperation(true);
		String input;
		try {
			input = mEtFilename.getText().toString();
		} catch (Exception e) {
			return;
		}

		// Query accepts only a single well-formed MAC. File paths are rejected here.
		if (isValidMac(input)) {
			mCounter = 1;
			queryDatabase(input.toUpperCase());
		} else {
			mTvShowResult.setText("Mac address is Invalid");
			disableOperation(false);
		}
	}

	@OnClick(R.id.btn_remove)
	void onClickRemove() {
		disableOperation(true);
		String input;
		try {
			input = mEtFilename.getText().toString();
		} catch (Exception e) {
			return;
		}

		if (isValidMac(input)) {
			mCounter = 1;
			deleteLic(input.toUpperCase());
		} else {
			mTvShowResult.setText("Mac address is Invalid");
			disableOperation(false);
		}
	}

	/**
	 * Looks up children of "lics" whose macaddr field equals mac, using a listener that fires
	 * once. One event is posted per matching child. No match posts a failure with " not found "
	 * appended. Cancellation is only logged.
	 */
	private void queryDatabase(String mac) {
		mDb.child("lics").orderByChild("macaddr").equalTo(mac).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				long counter = dataSnapshot.getChildrenCount();
				if (counter > 0) {
					for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
						DeviceState deviceState = postSnapshot.getValue(DeviceState.class);
						if (deviceState == null) {
							HyperLog.e(TAG, "getDeviceState " + mac + " is unexpectedly null");
							sendEvent(EVENT_QUERY_FAILED, mac + "unexpected ");
						} else {
							HyperLog.d(TAG, "getDeviceState " + deviceState.getMacaddr() + " " + deviceState.activate + " " + deviceState.comment);
							sendEvent(EVENT_QUERY_SUCCESS, mac);
						}
					}
				} else {
					HyperLog.e(TAG, mac + " is not found" );
					sendEvent(EVENT_QUERY_FAILED, mac + " not found ");
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				HyperLog.e(TAG, "getDeviceState:onCancelled", databaseError.toException());
			}
		});
	}

	/**
	 * setValue targets lics/<mac>, so writing the same MAC again replaces the node in place. The
	 * failure and success listeners post the events that drive the handler; the complete listener
	 * only logs.
	 */
	private void writeNew(final String mac, boolean isApproved, String desc) {
		final DeviceState mDeviceState = new DeviceState(mac, isApproved, desc);
		HyperLog.d(TAG, "get " + mac);
		mDb.child("lics").child(mac).setValue(mDeviceState)
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					HyperLog.e(TAG, exception.toString());
					sendEvent(EVENT_WRITE_FAILED, mac);
				}
			})
			.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					HyperLog.d(TAG, "write " + mac + " success");
					sendEvent(EVENT_WRITE_SUCCESS, mac);
				}
			})
			.addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					if (!task.isSuccessful()) {
						HyperLog.e(TAG, "onComplete: ERROR: " + task.getException().getLocalizedMessage());
					}
				}
			});
	}

	/**
	 * Finds records by their macaddr field, not by key. removeValue is started for each match, and
	 * a success event is posted per match without waiting for the removal to finish.
	 */
	private void deleteLic(final String mac) {
		mDb.child("lics").orderByChild("macaddr").equalTo(mac).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				long counter = dataSnapshot.getChildrenCount();
				if (counter > 0) {
					for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
						postSnapshot.getRef().removeValue();
						sendEvent(EVENT_REMOVE_SUCCESS, mac);
					}
				} else {
					sendEvent(EVENT_REMOVE_FAILED, mac);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				HyperLog.e(TAG, "onCancelled", databaseError.toException());
			}
		});
	}

	/**
	 * Requires exactly six hex pairs joined by colons across the whole string. "aa:bb:cc:dd:ee:ff"
	 * passes, but a dash-separated form or one with trailing spaces fails.
	 */
	private boolean isValidMac(String str) {
		Pattern ptn = Pattern.compile("([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}");
		Matcher mth = ptn.matcher(str);
		return mth.matches();
	}

	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate() {
		// Formats with the default locale and time zone, for example "2020-01-31 14:05:09".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**************************Select MAC address from file*******************************/

	private void showFileChooser() {
		// ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE asks for a file that can be
		// opened as a stream.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, "Select a File to Open"),
					FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			showToast("Please install a File Manager.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case FILE_SELECT_CODE:
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					HyperLog.d(TAG, "File Uri: " + uri.toString());

					try {
						// Converts the content Uri into a file path and puts it in the text field.
						// A later Import click treats any non-MAC text as that path.
						String path = FileUtil.getPath(this, uri);
						HyperLog.d(TAG, "File Path: " + path);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mEtFilename.setText(path);
							}
						});
					} catch (URISyntaxException e) {
						HyperLog.e(TAG, e.getMessage());
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the producer thread. Each line is counted, upper-cased and trimmed. A valid MAC
	 * becomes a queued write task and an invalid one is only logged. A directory path is rejected
	 * before any stream is opened.
	 */
	private void readMacFile(String filePath) {
		InputStreamReader inputStream;
		File file = new File(filePath);
		if (file.isDirectory()) {
			HyperLog.e(TAG, "The File doesn't not exist.");
		} else {
			try {
				InputStream input = new FileInputStream(file);

				inputStream = new InputStreamReader(input);

				BufferedReader buffreader = new BufferedReader(inputStream);

				String line;
				while ((line = buffreader.readLine()) != null) {
					if (line == null) {
						HyperLog.e(TAG, "line is null?");
						continue;
					}

					mCounter++;
					// Throttle reading while the queue of pending writes is nearly full
					while (mQueue.size() > 50)
						Thread.sleep(1000);

					// Upper-casing before trimming, for example " aa:bb:cc:dd:ee:ff " becomes
					// "AA:BB:CC:DD:EE:FF", which isValidMac accepts.
					mLineContent = line.toUpperCase().trim();
					HyperLog.d(TAG, "read:" + mLineContent);
					if (isValidMac(mLineContent)) {
						mQueue.put(new Runnable() {
							final String mac = mLineContent;
							@Override
							public void run() {
								writeNew(mac, true, "add on " + getCurrentDate());
							}
						});
					} else {
						HyperLog.e(TAG, "error:" + mLineContent);
					}

					// Only the first line starts draining. After that, success events on the main
					// thread pull each further task.
					if (mCounter == 1)
						sendEvent(EVENT_WRITE_NEXT, "");
				}
				input.close();
			} catch (FileNotFoundException e) {
				HyperLog.e(TAG, "The File doesn't not exist.");
			} catch (IOException e) {
				HyperLog.e(TAG, e.getMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * add() creates a document with a generated id, so adding the same MAC twice gives two
	 * documents, unlike writeNew's MAC-keyed path. Both outcomes post the usual write events.
	 */
	private void addFirestore(final String mac, boolean isApproved, String desc) {
		if (mStoreDb == null)
			mStoreDb = FirebaseFirestore.getInstance();
		HyperLog.d(TAG, "get " + mac);
		DeviceState mDeviceState = new DeviceState(mac, isApproved, desc);
		mStoreDb.collection("lics").add(mDeviceState)
			.addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
				@Override
				public void onComplete(Task<DocumentReference> task) {
					if (task.isSuccessful()) {
						HyperLog.d(TAG, "add " + mac + " success");
						sendEvent(EVENT_WRITE_SUCCESS, mac);
					} else {
						HyperLog.e(TAG, "onComplete: ERROR: " + task.getException().getLocalizedMessage());
						sendEvent(EVENT_WRITE_FAILED, mac);
					}
				}
			});
	}

	private void queryFirestore(final String mac) {
		if (mStoreDb == null)
			mStoreDb = FirebaseFirestore.getInstance();

		// Matches documents by their macaddr field. Any match posts success with the plain MAC. An
		// empty result posts failure with "NOT FOUND" appended, and a failed task posts failure
		// with the plain MAC.
		mStoreDb.collection("lics").whereEqualTo("macaddr", mac).get()
			.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
				@Override
				public void onComplete(Task<QuerySnapshot> task) {
					if (task.isSuccessful()) {
						HyperLog.d(TAG, "queryFirestore:size=" + Integer.toString(task.getResult().size()));
						if (task.getResult().size() > 0)
							sendEvent(EVENT_QUERY_SUCCESS, mac);
						else
							sendEvent(EVENT_QUERY_FAILED, mac + "NOT FOUND");
					} else {
						HyperLog.e(TAG, "onComplete: ERROR: " + task.getException().getLocalizedMessage());
						sendEvent(EVENT_QUERY_FAILED, mac);
					}
				}
			});
	}

	private void deleteFirestore(final String mac) {
		if (mStoreDb == null)
			mStoreDb = FirebaseFirestore.getInstance();

		// Starts delete on every matching document and posts one removal success, whatever the
		// number of matches. A failed lookup posts EVENT_QUERY_FAILED rather than a removal event.
		mStoreDb.collection("lics").whereEqualTo("macaddr", mac).get()
			.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
				@Override
				public void onComplete(Task<QuerySnapshot> task) {
					if (task.isSuccessful()) {
						if (task.getResult().size() > 0) {
							for (QueryDocumentSnapshot document : task.getResult()) {
								DocumentReference document2 = document.getReference();
								document2.delete();
							}
							sendEvent(EVENT_REMOVE_SUCCESS, mac);
						} else
							sendEvent(EVENT_REMOVE_FAILED, mac + "NOT FOUND");
					} else {
						HyperLog.e(TAG, "onComplete: ERROR: " + task.getException().getLocalizedMessage());
						sendEvent(EVENT_QUERY_FAILED, mac);
					}
				}
			});
	}
}
