/*
 * Shows one screen built from the ab26 activity cb28 layout, with no behaviour beyond Activity
 * defaults.
 */
package com.bridevia.com.ab26;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class Cb28Activity extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_bridevia_com_ab26_activity_cb28);
	}
}
