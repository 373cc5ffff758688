/*
 * Displays one screen with no logic of its own: on creation it inflates a single layout resource
 * as its content.
 */
package com.bridevia.com.bb27;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class Bb27Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_bridevia_com_bb27_activity_bb27);
    }
}
