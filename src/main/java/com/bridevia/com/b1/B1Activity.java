/*
 * Shows one screen built from the b1 activity b1 layout, with no behaviour beyond Activity
 * defaults.
 */
package com.bridevia.com.b1;

import android.app.Activity;
import android.os.Bundle;

import com.bridevia.com.R;

public class B1Activity extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blm_com_bridevia_com_b1_activity_b1);
	}
}
