/*
 * Displays a single fixed screen: after the superclass setup in onCreate, one layout resource
 * becomes the whole content view.
 */
package com.bridevia.com.cb28;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class Eb30Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_bridevia_com_cb28_activity_eb30);
    }
}
