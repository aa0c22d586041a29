// Stand-in (stubs/) for the MobSDK callback type of submitPolicyGrantResult (the app passes null).
package com.mob;

public abstract class OperationCallback<T> {
}
