/*
 * Static helpers that an activity forwards its lifecycle calls to, for the share partner app's
 * messages. onCreate reads the launching intent's extras. If they hold an error-code key, it
 * rebuilds a BaseResp and hands it to the handler's onResp. Otherwise, if they hold a transaction
 * key, it rebuilds a BaseReq and hands it to onReq. A response then reaches onResp here, which
 * finishes the activity.
 */
package com.autonavi.minimap.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

/**
 * Hands the share partner app's launching intent to the screen that handles it.
 */
public final class DDShareActivityUtil {

    private DDShareActivityUtil() {
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity, IDDAPIEventHandler handler) {
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        // With no intent or no extras there is nothing to dispatch, and the handler is not called.
        if (extras == null) {
            return;
        }
        // Checked first, so extras that carry both keys are treated as a response, not a request.
        if (extras.containsKey(BaseResp.KEY_ERR_CODE)) {
            BaseResp resp = new BaseResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
        } else if (extras.containsKey(BaseReq.KEY_TRANSACTION)) {
            BaseReq req = new BaseReq();
            req.fromBundle(extras);
            handler.onReq(req);
        }
    }

    public static void finish(Activity activity) {
        // Zero for both animation resources means the activity leaves without a transition
        // animation.
        activity.overridePendingTransition(0, 0);
    }

    public static boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false tells the framework not to show the panel menu.
        return false;
    }

    public static void onReq(BaseReq baseReq, Activity activity) {
    }

    public static void onResp(BaseResp baseResp, Activity activity) {
        activity.finish();
    }
}
