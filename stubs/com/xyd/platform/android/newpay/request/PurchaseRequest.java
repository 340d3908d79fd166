/*
 * Stand-in for the Xinyd platform SDK, which no registry serves: billing pays nothing, the pay
 * type is only logged.
 */
package com.xyd.platform.android.newpay.request;

import android.util.Log;

import com.xyd.platform.android.Xinyd;

public class PurchaseRequest {

    public static void initPayParams(String payType) {
        Log.i(Xinyd.TAG, "initPayParams " + payType);
    }
}
