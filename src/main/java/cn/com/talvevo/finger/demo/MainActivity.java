/*
 * Activity that turns on debug logging, inflates its layout, finds two buttons and attaches click
 * listeners to them. It also inflates an options menu and consumes one known menu item.
 */
package cn.com.talvevo.finger.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.com.talvevo.pnxclient.log.Log;

import com.almerix.next.R;

public class MainActivity extends Activity {
	private Button encBtn = null;
	private Button decBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Debug logging is switched on before the layout is inflated, so it applies to everything
		// that follows in this screen.
		Log.setDebugEnable(true);
		setContentView(R.layout.duih_almerix);
		// findViewById returns null for an ID missing from the inflated layout, and the
		// setOnClickListener calls below would then throw NullPointerException, so both IDs must
		// exist there.
		encBtn = (Button) this.findViewById(R.id.abc_action_bar_home_description);
		decBtn = (Button) this.findViewById(R.id.abc_action_bar_home_description_format);
		encBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		}});
		decBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		}});
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.beep, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.abc_action_bar_up_description) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
