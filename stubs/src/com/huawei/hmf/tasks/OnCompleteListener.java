// Stand-in for the HMS hmf tasks library: completion callback.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
