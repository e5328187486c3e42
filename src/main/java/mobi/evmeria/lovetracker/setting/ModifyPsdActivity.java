/*
 * Changes the stored password after checking the current one. save compares the current-password
 * field with the in-memory user from Utils.getUser and checks that the new password matches its
 * repeat. It then writes the new value to that user object and persists it through DBUtils. Each
 * failed check shakes the offending field and shows a toast.
 */
package mobi.evmeria.lovetracker.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import mobi.evmeria.lovetracker.ParentActivity;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.Utils;

public class ModifyPsdActivity extends ParentActivity implements View.OnClickListener {
	private LinearLayout ad_layout;
	private EditText newPassword;
	private EditText rePassword;
	private EditText password;
	private Button save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psd);
		getSupportActionBar().setTitle(R.string.password);
		GAUtils.sendView(this, "修改密码页面");

		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		password = (EditText) findViewById(R.id.password);
		newPassword = (EditText) findViewById(R.id.newPassword);
		rePassword = (EditText) findViewById(R.id.repassword);

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		AdUtils.setAdView(this, ad_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {

		String psdStr = password.getText().toString();
		// The entered text must match the stored password exactly, including case and whitespace;
		// on mismatch the field shakes and nothing else is checked.
		if (!Utils.getUser(this).getPassword().equals(psdStr)) {
			password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			Toast.makeText(ModifyPsdActivity.this, R.string.password_incorrect_tip, Toast.LENGTH_LONG).show();
		} else {
			final String newPsdStr = newPassword.getText().toString();
			String rePsdStr = rePassword.getText().toString();
			// Both new fields must be equal; two empty fields are equal and pass, which clears the
			// password.
			if (!newPsdStr.equals(rePsdStr)) {
				rePassword.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				Toast.makeText(this, R.string.repassword_is_wrong, Toast.LENGTH_LONG).show();
			} else {
				// The shared user object is changed before the database write, so the write saves
				// the new password.
				Utils.getUser(this).setPassword(newPsdStr);
				boolean flag = DBUtils.getInstance().updateUserSettting(this, Utils.getUser(this));
				// A failed update is tried once more before giving up.
				if (!flag) {
					flag = DBUtils.getInstance().updateUserSettting(this, Utils.getUser(this));
				}
				if (flag) {
					// An empty new password means the password was removed, so a different message
					// is shown and no email is sent; otherwise SetPsdActivity.emailPsd gets the
					// updated user.
					if (newPsdStr.equals("")) {
						Toast.makeText(this, R.string.password_clean_success, Toast.LENGTH_LONG).show();
					} else {

						Toast.makeText(this, R.string.password_change_success, Toast.LENGTH_LONG).show();
						SetPsdActivity.emailPsd(this, Utils.getUser(this));
					}
					ModifyPsdActivity.this.finish();
				} else {
					// When both writes fail, the in-memory user gets the old password back so it
					// matches what is still stored.
					Utils.getUser(this).setPassword(psdStr);
					Toast.makeText(this, R.string.set_password_wrong_tip, Toast.LENGTH_LONG).show();
				}
			}

		}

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
