// Stand-in for the HMS hmf tasks library: failure callback.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
