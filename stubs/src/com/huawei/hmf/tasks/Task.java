// Stand-in for the HMS hmf tasks library (com.huawei.hmf.tasks), which is not served here:
// a task completed once through TaskCompletionSource; listeners run on the main thread.
package com.huawei.hmf.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Activity passed to the add listener overloads is ignored in this stub, so such listeners
 * stay registered after the activity stops, unlike HMS, which removes them then.
 */
public class Task<T> {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mComplete;
    private T mResult;
    private Exception mException;

    synchronized void complete(T result, Exception e) {
        if (mComplete) throw new IllegalStateException("Task is already complete");
        mComplete = true;
        mResult = result;
        mException = e;
        for (Runnable r : mPending) mMain.post(r);
        mPending.clear();
    }

    private synchronized Task<T> whenDone(Runnable r) {
        if (mComplete) mMain.post(r);
        else mPending.add(r);
        return this;
    }

    public synchronized boolean isComplete() {
        return mComplete;
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public synchronized T getResult() {
        if (mException != null) throw new RuntimeException(mException);
        return mResult;
    }

    public synchronized Exception getException() {
        return mException;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) {
        return whenDone(() -> { if (isSuccessful()) l.onSuccess(mResult); });
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> l) {
        return addOnSuccessListener(l);
    }

    public Task<T> addOnFailureListener(OnFailureListener l) {
        return whenDone(() -> { if (!isSuccessful()) l.onFailure(mException); });
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener l) {
        return addOnFailureListener(l);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
        return whenDone(() -> l.onComplete(this));
    }
}
