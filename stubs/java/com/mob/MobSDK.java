// Stand-in (stubs/) for the MobSDK core: the app never initialises it, so it holds no context;
// the privacy grant is accepted and goes nowhere.
package com.mob;

import android.content.Context;

public class MobSDK {

    /** Null: the app never hands this SDK a context (OnekeyShare.show does not need one). */
    public static Context getContext() {
        return null;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
    }
}
