/*
 * Edits one note passed in through the "note" extra and returns the trimmed text as the result.
 * Both the action-bar home button and the back key go through save, which sets RESULT_OK with the
 * text and finishes, so leaving by either route returns the note. The keyboard is dismissed in
 * onPause.
 */
package mobi.evmeria.lovetracker.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.midedor.baselib.utils.BaseUtils;

import mobi.evmeria.lovetracker.ParentActivity;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;

public class NoteActivity extends ParentActivity {
	private LinearLayout ad_layout;
	private EditText note;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		GAUtils.sendView(this, "添加笔记页面");
		getSupportActionBar().setTitle(getString(R.string.note));
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		note = (EditText) findViewById(R.id.note);
		note.setText("" + getIntent().getStringExtra("note"));
		note.requestFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdUtils.setAdView(this, ad_layout);
	}

	private void save() {
		Intent intent = new Intent();
		// Leading and trailing whitespace is trimmed before the text is returned under the same
		// "note" key it arrived in.
		intent.putExtra("note", note.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		BaseUtils.dismissKeyBorad(this, note);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			save();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and saves instead of cancelling, so the caller gets RESULT_OK
		// rather than RESULT_CANCELED.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			save();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
