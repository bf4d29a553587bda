/*
 * Inflates the hb_gov_more_img layout and looks up its insert and sign buttons into fields,
 * without attaching any click listeners to them.
 */
package cn.com.talvevo.mctk.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.eldero.android.R;

public class MainactivityTest extends Activity {
	
	private Button insert;
	private Button sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hb_gov_more_img);
		insert = (Button) findViewById(R.id.insert);
		sign = (Button) findViewById(R.id.sign);
		
	}

}
