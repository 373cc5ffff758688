/*
 * Displays one screen with no logic of its own: after the superclass setup, a single layout
 * resource becomes the content view.
 */
package com.bridevia.com.h7;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class I8Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_bridevia_com_h7_activity_i8);
    }
}
