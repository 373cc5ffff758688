/*
 * Displays a fixed screen by inflating a single layout resource as the content view once the
 * superclass setup has completed.
 */
package com.bridevia.com.c2;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class E4Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_bridevia_com_c2_activity_e4);
    }
}
