/*
 * This activity only inflates one layout resource as its content during creation and overrides no
 * other lifecycle method.
 */
package com.bridevia.com.f5;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class G6Activity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_bridevia_com_f5_activity_g6);
    }
}
