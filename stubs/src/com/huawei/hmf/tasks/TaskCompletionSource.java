// Stand-in for the HMS hmf tasks library: completes the Task it hands out, once.
package com.huawei.hmf.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> mTask = new Task<>();

    public Task<T> getTask() {
        return mTask;
    }

    public void setResult(T result) {
        mTask.complete(result, null);
    }

    public void setException(Exception e) {
        mTask.complete(null, e);
    }
}
