// Stand-in for the ad SDK's entry point (the SDK is served by no registry here): init starts
// nothing and serves no ads; it reports success to the callback.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        callback.success();
    }
}
