/*
 * Static help screen: it shows the help layout, reports the view to analytics and titles the bar;
 * every menu item is consumed, and only the home arrow closes the screen.
 */
package mobi.evmeria.lovetracker;

import android.os.Bundle;
import android.view.MenuItem;

import mobi.evmeria.lovetracker.utils.GAUtils;

/**
 * 帮助页面：日历的颜色、图标和长按操作
 */
public class HelpActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		GAUtils.sendView(this, "帮助页面");
		getSupportActionBar().setTitle(R.string.help);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
}
