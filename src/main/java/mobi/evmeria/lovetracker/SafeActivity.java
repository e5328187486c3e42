/*
 * Gates the main screen behind a stored password and also serves as the entry point when a backup
 * file is opened with the app. onCreate either offers to restore from a VIEW intent's data Uri or
 * calls checkPsd, which goes straight to MainActivity when the stored password is empty. The login
 * button compares the typed text with the stored password. The forgotten-password link opens
 * dialogs that can lead to getPsd, which posts the form built by getPsdData on a worker thread.
 * The worker reports back through handler with REQUEST_PSD in what and SUCCESS or FAILED in arg1.
 */
package mobi.evmeria.lovetracker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midedor.baselib.utils.BaseUtils;
import com.midedor.baselib.utils.GmailUtils;
import com.midedor.baselib.utils.ProgressDialogUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.RestoreUtils;
import mobi.evmeria.lovetracker.utils.Utils;

/**
 * 登陆页面，有密码时需输入密码才能进入主界面
 * 
 */
public class SafeActivity extends ParentActivity implements View.OnClickListener {
	/**
	 * Message codes shared by the worker thread in getPsd and handler: REQUEST_PSD goes in
	 * msg.what, and SUCCESS or FAILED goes in msg.arg1.
	 */
	private final int REQUEST_PSD = 0x000;
	private final int SUCCESS = 0x001;
	private final int FAILED = 0x002;

	private EditText password;
	private Button login;
	private TextView forgetPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseUtils.init(this);
		setContentView(R.layout.safe);
		GAUtils.sendView(this, "登陆页面");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		forgetPassword.setOnClickListener(this);
		forgetPassword.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);

		final Uri uri = getIntent().getData();
		// A VIEW intent carrying data means a backup file was opened with the app. The password
		// check runs only if the restore dialog is cancelled; accepting the restore does not call
		// checkPsd from here.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && uri != null) { // 备份文件uri文件
			restoreDialog(uri);
		} else {
			// 如果不需要输入密码的话，直接进入主界面
			checkPsd();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard tied to the password field so it does not stay up after the
		// screen leaves the foreground.
		BaseUtils.dismissKeyBorad(this, password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_password:
			GAUtils.sendEvent(this, "登陆页面", "点击忘记密码", "");
			AlertDialog.Builder dialog = new AlertDialog.Builder(SafeActivity.this);
			dialog.setTitle(R.string.forget_password_tip);
			// The email and the app-name-plus-password phrase are wrapped in red HTML font tags
			// before being passed as format arguments, and Html.fromHtml renders them inside the
			// message.
			dialog.setMessage(Html.fromHtml(getString(R.string.forget_password_msg, "<font color=\"#FF0000\"><u>" + Utils.getUser(SafeActivity.this).getEmail() + "</u></font>",
					"<font color=\"#FF0000\">" + getString(R.string.app_name) + " " + getString(R.string.password).toLowerCase(locale) + "</font>")));
			dialog.setPositiveButton(R.string.retrieve_password_online, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getPsdOnline();
					dialog.dismiss();
				}
			});
			dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					GAUtils.sendEvent(SafeActivity.this, "登陆页面", "查找email", "");
					// Gmail is launched only when the stored email contains "@gmail" in any case
					// and GmailUtils reports Gmail present. A launch failure is caught, so the
					// dialog is still dismissed.
					if (Utils.getUser(SafeActivity.this).getEmail().toLowerCase(locale).contains("@gmail") && GmailUtils.hasGmail(SafeActivity.this)) {
						try {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setPackage("com.google.android.gm");
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.login:
			String psd = password.getText().toString();
			// This is an exact, case-sensitive string match. On success, finish() replaces this
			// screen with MainActivity, so Back does not return to the login screen.
			if (Utils.getUser(this).getPassword().equals(psd)) {
				startActivity(new Intent(SafeActivity.this, MainActivity.class));
				finish();
			} else {
				GAUtils.sendEvent(this, "登陆页面", "密码错误", "");
				Toast.makeText(this, R.string.password_incorrect_tip, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A second confirmation step: only its positive button starts the network request in getPsd,
	 * and the cancel button just closes the dialog.
	 */
	private void getPsdOnline() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(Html.fromHtml(getString(R.string.retrieve_password_online_msg, "<font color=\"#FF0000\"><u>" + Utils.getUser(this).getEmail() + "</u></font>")));
		dialog.setPositiveButton(R.string.retrieve_password_online, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				GAUtils.sendEvent(SafeActivity.this, "登陆页面", "点击在线密码", "");
				getPsd();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	private void restoreDialog(final Uri uri) {
		GAUtils.sendEvent(this, "登陆页面", "恢复Uri文件","");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.restore_tip);
		dialog.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (uri.toString().startsWith("file")) {
					// file:// uri 需转换为本地路径
					String path = uri.getPath();
					new RestoreUtils(SafeActivity.this).restoreByFile(new File(path != null ? path : uri.toString()), false);
				} else {
					new RestoreUtils(SafeActivity.this).restoreByUri(uri);
				}
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling the restore falls back to the normal start-up path, so the password
				// check still applies.
				checkPsd();
			}
		});
		dialog.show();
	}

	private void checkPsd() {
		// An empty stored password means no lock is set, so the user goes straight to
		// MainActivity. Otherwise this screen stays up for password entry.
		if (Utils.getUser(this).getPassword().equals("")) {
			startActivity(new Intent(SafeActivity.this, MainActivity.class));
			finish();
		} else {
			BaseUtils.rejectKeyborad(this);
		}
	}

	/**
	 * 在线找回密码
	 */
	private void getPsd() {
		// The progress dialog shown here is dismissed only in handler, when any REQUEST_PSD
		// message arrives, whether it reports success or failure.
		ProgressDialogUtil.setMsg(this, this.getString(R.string.sending), false);
		// The network call runs off the UI thread, and every outcome is posted to handler so the
		// dialogs and toasts are shown on the thread that created it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection http = null;
				OutputStream os = null;
				InputStreamReader isr = null;
				Message msg;
				// The inner finally releases the connection and both streams. The outer catch
				// turns any exception, including one thrown while closing, into a FAILED message.
				try {
					try {
						URL url = new URL("https://app-service.example/get_psd/request_psd.php");
						http = (HttpURLConnection) url.openConnection();
						http.setDoOutput(true);
						http.setDoInput(true);
						// Connecting and reading each give up after 10 seconds, and the resulting
						// exception becomes a FAILED message.
						http.setConnectTimeout(10 * 1000);
						http.setReadTimeout(10 * 1000);
						http.setRequestMethod("POST");
						http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						http.setRequestProperty("Charset", "utf-8");

						os = http.getOutputStream();
						String data = getPsdData();
						// getBytes uses the platform default charset. The email and password
						// values are already URL-encoded by getPsdData.
						os.write(data.getBytes());

						os.flush();

						// getResponseCode sends the request and blocks until the server answers or
						// a timeout fires.
						int responseCode = http.getResponseCode();
						if (HttpURLConnection.HTTP_OK == responseCode) {
							isr = new InputStreamReader(http.getInputStream());
							char buffer[] = new char[1024];
							int count;
							StringBuffer sb = new StringBuffer();
							// The whole response body is read in 1024-char chunks before it is
							// judged.
							while ((count = isr.read(buffer)) != -1) {
								sb.append(buffer, 0, count);
							}
							msg = Message.obtain();
							msg.what = REQUEST_PSD;
							// Only a trimmed body of exactly "success" counts as sent. Any other
							// body, such as "error", is logged to analytics with its text and
							// reported as FAILED.
							if (sb.toString().trim().equals("success")) {
								msg.arg1 = SUCCESS;
							} else {
								GAUtils.sendEvent(SafeActivity.this, "登陆页面", "联网失败：" + sb.toString().trim(), "");
								msg.arg1 = FAILED;
							}
							handler.sendMessage(msg);
						} else {
							GAUtils.sendEvent(SafeActivity.this, "登陆页面", "联网失败", "");
							msg = Message.obtain();
							msg.what = REQUEST_PSD;
							msg.arg1 = FAILED;
							handler.sendMessage(msg);
						}
					} finally {
						if (http != null) {
							http.disconnect();
						}
						if (isr != null) {
							isr.close();
						}
						if (os != null) {
							os.close();
						}
					}
				} catch (Exception e) {
					GAUtils.sendExcetion(SafeActivity.this, "登陆页面/在线找回密码异常", e, false);
					e.printStackTrace();
					msg = Message.obtain();
					msg.what = REQUEST_PSD;
					msg.arg1 = FAILED;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private String getPsdData() {
		StringBuffer sb = new StringBuffer();
		String email = Utils.getUser(this).getEmail();
		String password = Utils.getUser(this).getPassword();
		sb.append("lang=");
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if (language != null && !language.equals("")) {
			sb.append(language);
			if (country != null && !country.equals("")) {
				sb.append("-" + country);
			}
		}
		sb.append("&to=");
		sb.append(URLEncoder.encode(email));
		sb.append("&data=");
		sb.append(URLEncoder.encode(password));
		return sb.toString();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, which lets
	 * the worker thread in getPsd update the UI through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_PSD:
				// The progress dialog is closed before either result is shown.
				ProgressDialogUtil.dismiss(SafeActivity.this);
				if (msg.arg1 == SUCCESS) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(SafeActivity.this);
					dialog.setTitle(R.string.tip);
					dialog.setMessage(Html.fromHtml(getString(R.string.psd_has_sent, "<font color=\"#FF0000\"><u>" + Utils.getUser(SafeActivity.this).getEmail() + "</u></font>")));
					dialog.setPositiveButton(R.string.ok, null);
					dialog.show();
				} else {
					Toast.makeText(SafeActivity.this, R.string.retrieve_psd_fail, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		};
	};
}
