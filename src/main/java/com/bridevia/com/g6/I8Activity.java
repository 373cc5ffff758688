/*
 * Shows one fixed screen: creation runs the standard setup and then sets a single layout resource
 * as the entire content.
 */
package com.bridevia.com.g6;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class I8Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_bridevia_com_g6_activity_i8);
    }
}
