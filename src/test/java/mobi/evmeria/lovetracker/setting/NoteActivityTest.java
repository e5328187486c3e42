/*
 * Opens NoteActivity with an existing note in its extra, replaces the text and goes back. It
 * checks that back returns RESULT_OK with the new note, stripped of its leading spaces and its
 * trailing space and newline.
 */
package mobi.evmeria.lovetracker.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.R;

public class NoteActivityTest extends AppTest {

	@Test
	public void backReturnsTheTrimmedNote() {
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class,
				new Intent(app, NoteActivity.class).putExtra("note", "old")).setup().get();
		EditText text = (EditText) note.findViewById(R.id.note);
		assertEquals("old", text.getText().toString());
		text.setText("  a fine evening \n");
		back(note);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(note).getResultCode());
		assertEquals("a fine evening", Shadows.shadowOf(note).getResultIntent().getStringExtra("note"));
	}
}
