/*
 * Exercises the two password screens against the current user in the database. SetPsdActivity
 * refuses an empty password, a mismatched confirmation and an invalid email, each with a toast,
 * and stays open. It then stores the password and email, starts an email intent carrying the
 * password and finishes. ModifyPsdActivity requires the stored password, and saving with an empty
 * new password clears it.
 */
package mobi.evmeria.lovetracker.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.utils.DBUtils;

public class PasswordTest extends AppTest {

	private void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String stored() {
		return DBUtils.getInstance().getCurrentUser(app).getPassword();
	}

	@Test
	public void setPasswordRefusesMistakesThenStoresAndMails() {
		SetPsdActivity set = Robolectric.buildActivity(SetPsdActivity.class).setup().get();
		set.findViewById(R.id.save).performClick();
		assertEquals("The password is empty", ShadowToast.getTextOfLatestToast());
		fill(set, R.id.password, "1234");
		fill(set, R.id.repassword, "1235");
		set.findViewById(R.id.save).performClick();
		assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
		fill(set, R.id.repassword, "1234");
		fill(set, R.id.email, "me@example");
		set.findViewById(R.id.save).performClick();
		assertEquals("The email address is not valid", ShadowToast.getTextOfLatestToast());
		// None of the refused saves wrote anything, so the stored password is still empty.
		assertEquals("", stored());
		assertFalse(set.isFinishing());

		// The email has surrounding spaces and a full-width at sign. The stored and mailed address
		// is the trimmed form with an ASCII @.
		fill(set, R.id.email, " me＠example.com ");
		set.findViewById(R.id.save).performClick();
		assertEquals("Password set", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", stored());
		assertEquals("me@example.com", DBUtils.getInstance().getCurrentUser(app).getEmail());
		Intent mail = Shadows.shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "me@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Your password is: 1234", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(set.isFinishing());
	}

	@Test
	public void changePasswordChecksTheOldOneAndEmptyClears() {
		user().setPassword("1234");
		save(user());
		ModifyPsdActivity modify = Robolectric.buildActivity(ModifyPsdActivity.class).setup().get();
		fill(modify, R.id.password, "0000");
		modify.findViewById(R.id.save).performClick();
		assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
		fill(modify, R.id.password, "1234");
		fill(modify, R.id.newPassword, "5678");
		fill(modify, R.id.repassword, "8765");
		modify.findViewById(R.id.save).performClick();
		assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
		// The mismatch was refused before anything was stored, so the old password remains.
		assertEquals("1234", stored());

		fill(modify, R.id.newPassword, "5678");
		fill(modify, R.id.repassword, "5678");
		modify.findViewById(R.id.save).performClick();
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals("5678", stored());

		// A fresh activity is built so its fields start empty. With only the current password
		// filled in, the empty new password clears the stored one.
		modify = Robolectric.buildActivity(ModifyPsdActivity.class).setup().get();
		fill(modify, R.id.password, "5678");
		modify.findViewById(R.id.save).performClick();
		assertEquals("Password cleared", ShadowToast.getTextOfLatestToast());
		assertEquals("", stored());
	}
}
