/*
 * Opens PlaceActivity in place mode with place 3 preselected, changes the selection, renames a row
 * and goes back. Tapping row 3 clears its check and tapping row 0 sets one, so the result holds
 * only id 0. The rename is read from the database after the activity is paused.
 */
package mobi.evmeria.lovetracker.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.obj.Place;
import mobi.evmeria.lovetracker.obj.User;
import mobi.evmeria.lovetracker.utils.DBUtils;

public class PlaceActivityTest extends AppTest {

	/**
	 * Long-presses a row, types into the dialog's text field and confirms. The dialog is returned
	 * so the caller can tell whether another one replaced it.
	 */
	private AlertDialog rename(ListView list, int position, String name) {
		holdRow(list, position);
		AlertDialog dialog = latestDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
		tap(dialog, AlertDialog.BUTTON_POSITIVE);
		return dialog;
	}

	@Test
	public void selectRenameAndReturnTheSelection() {
		Intent intent = new Intent(app, PlaceActivity.class).putExtra(PlaceActivity.MODEL, Place.PLACE)
				.putExtra(PlaceActivity.SELECT_VALUE, "[{\"id\":3}]");
		ActivityController<PlaceActivity> controller = Robolectric.buildActivity(PlaceActivity.class, intent).setup();
		PlaceActivity places = controller.get();
		ListView list = (ListView) places.findViewById(R.id.listview);
		Shadows.shadowOf(list).populateItems();
		assertEquals(11, list.getAdapter().getCount());
		assertTrue(((CheckBox) list.getChildAt(3).findViewById(R.id.checkbox)).isChecked());

		tapRow(list, 3);
		tapRow(list, 0);
		assertFalse(((CheckBox) list.getChildAt(3).findViewById(R.id.checkbox)).isChecked());
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());

		// An empty name is refused: a new dialog, different from the confirmed one, is showing
		// afterwards.
		AlertDialog empty = rename(list, 1, "");
		assertTrue(latestDialog() != empty && latestDialog().isShowing());
		rename(list, 1, "Bed");
		// Bed is already another place's name, so the rename is refused with a toast.
		assertEquals("Bed already exists", ShadowToast.getTextOfLatestToast());
		rename(list, 1, "Garden");
		Shadows.shadowOf(list).populateItems();
		assertEquals("Garden", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

		back(places);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(places).getResultCode());
		assertEquals("[{\"id\":0}]", Shadows.shadowOf(places).getResultIntent().getStringExtra(PlaceActivity.SELECT_VALUE));
		// The stored user is read after pausing and shows the rename, with all 11 places kept.
		controller.pause();
		User stored = DBUtils.getInstance().getCurrentUser(app);
		assertEquals(11, stored.getPlaceArray().size());
		assertEquals("Garden", stored.getPlaceArray().get(1).getCustomName());
	}
}
