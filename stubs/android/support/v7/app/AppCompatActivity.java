// Stand-in for the support library's AppCompatActivity: hands on to the framework action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	public ActionBar getSupportActionBar() {
		return new ActionBar(getActionBar());
	}

	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}
}
