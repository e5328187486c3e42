package mobi.evmeria.lovetracker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of every screen: shows the home arrow and keeps the current configuration's locale for the
 * static helpers.
 */
public class ParentActivity extends AppCompatActivity {

	protected static Locale locale = Locale.getDefault();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locale = getResources().getConfiguration().locale;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
