/*
 * This activity inflates a single layout resource as its content when it is created and adds no
 * other behaviour.
 */
package com.bridevia.com.db29;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class Db29Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_bridevia_com_db29_activity_db29);
    }
}
