/*
 * Shows a fixed screen: the base onCreate runs first, then one layout resource is set as the
 * activity's only content.
 */
package com.bridevia.com.d3;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class F5Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_bridevia_com_d3_activity_f5);
    }
}
