// Stand-in for the share SDK's response message: error code, text and transaction carried in the intent's extras.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class BaseResp {
    public static final String KEY_ERR_CODE = "_ddshare_resp_errcode";
    public static final String KEY_ERR_STR = "_ddshare_resp_errstr";
    public static final String KEY_TRANSACTION = "_ddshare_resp_transaction";

    public int mErrCode;
    public String mErrStr;
    public String mTransaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, mErrCode);
        bundle.putString(KEY_ERR_STR, mErrStr);
        bundle.putString(KEY_TRANSACTION, mTransaction);
    }

    public void fromBundle(Bundle bundle) {
        mErrCode = bundle.getInt(KEY_ERR_CODE);
        mErrStr = bundle.getString(KEY_ERR_STR);
        mTransaction = bundle.getString(KEY_TRANSACTION);
    }
}
