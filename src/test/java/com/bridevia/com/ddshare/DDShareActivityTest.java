/*
 * Checks how DDShareActivity reacts to the two kinds of message it can be started with. A BaseResp
 * or BaseReq is written into a Bundle, attached to an intent and passed to a recording subclass
 * created through Robolectric. A response must reach onResp and finish the screen, while a request
 * must reach onReq and leave it open.
 */
package com.bridevia.com.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {

    private static Intent intentWith(Bundle extras) {
        // The extras hold the serialised message, which the activity reads back when it is
        // created.
        return new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class).putExtras(extras);
    }

    @Test
    public void responseFromPartnerAppIsHandledAndScreenFinishes() {
        BaseResp resp = new BaseResp();
        resp.mErrCode = -2;
        resp.mErrStr = "cancelled";
        resp.mTransaction = "t1";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Only create() is driven, so the message has to be handled during onCreate for the
        // recorded fields to be set.
        RecordingShareActivity recording = Robolectric.buildActivity(RecordingShareActivity.class, intentWith(extras))
                .create().get();
        assertEquals("t1", recording.resp.mTransaction);
        assertEquals(-2, recording.resp.mErrCode);
        assertTrue(recording.isFinishing());
    }

    @Test
    public void requestIsHandedOnAndScreenStaysOpen() {
        BaseReq req = new BaseReq();
        req.mTransaction = "r1";
        Bundle extras = new Bundle();
        req.toBundle(extras);
        RecordingShareActivity activity = Robolectric.buildActivity(RecordingShareActivity.class, intentWith(extras))
                .create().get();
        assertEquals("r1", activity.req.mTransaction);
        assertFalse(activity.isFinishing());
        // Also checks that the screen offers no panel menu.
        assertFalse(activity.onCreatePanelMenu(0, null));
    }

    /** The real screen, with what it hands on kept for the test to read. */
    public static class RecordingShareActivity extends DDShareActivity {
        BaseReq req;
        BaseResp resp;

        @Override
        public void onReq(BaseReq baseReq) {
            req = baseReq;
            super.onReq(baseReq);
        }

        @Override
        public void onResp(BaseResp baseResp) {
            resp = baseResp;
            super.onResp(baseResp);
        }
    }
}
