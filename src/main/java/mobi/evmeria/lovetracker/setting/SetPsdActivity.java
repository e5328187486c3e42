/*
 * Lets the user set a password and a recovery email address. onCreate binds the form and prefills
 * the email from the user object that Utils.getUser holds. Tapping save runs save(), which checks
 * in turn that the password is non-empty, that the confirmation matches and that the email fits a
 * pattern; at the first failure it shakes that field, shows a toast and stops. When all checks
 * pass, the same user object takes the new values and is written through DBUtils, with one retry.
 * On success, emailPsd sends the password to that address and the screen closes.
 */
package mobi.evmeria.lovetracker.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midedor.baselib.utils.GmailUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.evmeria.lovetracker.ParentActivity;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.obj.User;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.Utils;

public class SetPsdActivity extends ParentActivity implements
		View.OnClickListener {

	private LinearLayout ad_layout;
	private EditText password;
	private EditText rePassword;
	private EditText email;
	private Button save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_psd);
		getSupportActionBar().setTitle(R.string.password);
		GAUtils.sendView(this, "设置密码页面");

		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		password = (EditText) findViewById(R.id.password);
		rePassword = (EditText) findViewById(R.id.repassword);
		email = (EditText) findViewById(R.id.email);
		// Prefilled from the user object that save() later changes in place.
		email.setText(Utils.getUser(this).getEmail());
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the ad view is set up again each time the screen comes back to
		// the foreground.
		AdUtils.setAdView(this, ad_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			save();
			break;
		}
	}

	private void save() {
		String psdStr = password.getText().toString();
		if (psdStr.equals("")) {
			password.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shake));
			Toast.makeText(this, R.string.password_is_null, Toast.LENGTH_LONG)
					.show();
			return;
		}
		String rePsdStr = rePassword.getText().toString();
		if (!psdStr.equals(rePsdStr)) {
			rePassword.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shake));
			Toast.makeText(this, R.string.repassword_is_wrong,
					Toast.LENGTH_LONG).show();
			return;
		}

		String emailStr = email.getText().toString().trim();
		emailStr = emailStr.replace("＠", "@");
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(emailStr);
		if (!m.matches()) {
			email.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shake));
			Toast.makeText(this, R.string.email_wrong_tip, Toast.LENGTH_LONG)
					.show();
			return;
		}

		Utils.getUser(this).setPassword(psdStr);
		Utils.getUser(this).setEmail(emailStr);
		boolean flag = DBUtils.getInstance().updateUserSettting(this,
				Utils.getUser(this));
		// A failed write is tried exactly once more before giving up.
		if (!flag)
			flag = DBUtils.getInstance().updateUserSettting(this,
					Utils.getUser(this));
		if (flag) {
			emailPsd(this, Utils.getUser(this));
			Toast.makeText(this, R.string.set_password_success_tip,
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Only the password is reset when saving fails; the email set above stays on the
			// in-memory user.
			Utils.getUser(this).setPassword("");
			Toast.makeText(this, R.string.set_password_wrong_tip,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Static so it can be called with any Context; FLAG_ACTIVITY_NEW_TASK lets it start from a
	 * context that is not an Activity, and any exception while building or starting the intent is
	 * caught and printed, so without a mail app nothing is sent.
	 */
	public static void emailPsd(Context context, User user) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.setType("text/plain");
			String[] email = new String[] { user.getEmail() };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
			emailIntent.putExtra(
					Intent.EXTRA_SUBJECT,
					context.getString(R.string.app_name)
							+ " "
							+ context.getString(R.string.password)
									.toLowerCase(locale));
			emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(
					R.string.email_password_tip, user.getPassword()));
			// When GmailUtils reports that Gmail is installed, the intent is pinned to that
			// package so Gmail opens directly rather than through a chooser.
			if (GmailUtils.hasGmail(context))
				emailIntent.setPackage("com.google.android.gm");
			context.startActivity(emailIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, which marks it handled even when it is not the home button.
		return true;
	}

}
