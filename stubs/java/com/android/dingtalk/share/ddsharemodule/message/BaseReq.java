// Stand-in for the share SDK's request message: a transaction id carried in the launching intent's extras.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class BaseReq {
    public static final String KEY_TRANSACTION = "_ddshare_req_transaction";

    public String mTransaction;

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_TRANSACTION, mTransaction);
    }

    public void fromBundle(Bundle bundle) {
        mTransaction = bundle.getString(KEY_TRANSACTION);
    }
}
