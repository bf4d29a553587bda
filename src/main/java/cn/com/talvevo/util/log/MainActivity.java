/*
 * Activity whose only behaviour is inflating the duih_almerix layout from the com.almerix.next
 * resources when created.
 */
package cn.com.talvevo.util.log;

import android.app.Activity;
import android.os.Bundle;

import com.almerix.next.R;

public class MainActivity extends Activity {   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duih_almerix);
    }
}
