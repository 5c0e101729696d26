// Stand-in for the HMS hmf tasks library: success callback.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
