/*
 * Exercises PillActivity's pill list end to end: adding through a name dialog, refusing a
 * duplicate name, renaming and deleting from a long-press menu, selecting a row, and the result
 * and stored user after leaving. The helpers act on the newest dialog, so each step relies on the
 * previous one having left the right dialog on top.
 */
package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mobi.evmeria.lovetracker.obj.Pill;
import mobi.evmeria.lovetracker.obj.User;
import mobi.evmeria.lovetracker.utils.DBUtils;

public class PillActivityTest extends AppTest {

	/**
	 * Types into the newest dialog's EditText and confirms; used both for adding and for renaming.
	 */
	private void type(String name) {
		AlertDialog dialog = latestDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
		tap(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private void add(PillActivity pills, String name) {
		pills.findViewById(R.id.add_pill).performClick();
		type(name);
	}

	private void longPress(ListView list, int position, int which) {
		holdRow(list, position);
		pick(latestDialog(), which);
	}

	@Test
	public void addRenameDeleteSelectAndStore() {
		// An empty pill extra opens the screen with no pill selected.
		Intent intent = new Intent(app, PillActivity.class).putExtra("pill", "");
		ActivityController<PillActivity> controller = Robolectric.buildActivity(PillActivity.class, intent).setup();
		PillActivity pills = controller.get();
		ListView list = (ListView) pills.findViewById(R.id.listview);
		assertEquals(View.GONE, pills.findViewById(R.id.tip_layout).getVisibility());

		add(pills, "A");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, pills.findViewById(R.id.tip_layout).getVisibility());
		// Kept to show that after deleting B and adding B again, the row comes back with this same
		// id.
		long id = list.getItemIdAtPosition(0);
		add(pills, "A");
		assertEquals("A already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());

		// Long-press item 0 renames the pill; a rename leaves it unselected.
		longPress(list, 0, 0);
		type("B");
		assertEquals("B", ((Pill) list.getAdapter().getItem(0)).getName());
		assertFalse(((Pill) list.getAdapter().getItem(0)).isSelect());

		// Long-press item 1 deletes, after a confirmation.
		longPress(list, 0, 1);
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		add(pills, "B");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(id, list.getItemIdAtPosition(0));

		// Tapping the row selects it, so back returns RESULT_OK with the selection as a JSON array
		// holding its id.
		tapRow(list, 0);
		back(pills);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pills).getResultCode());
		assertEquals("[{\"id\":" + id + "}]", Shadows.shadowOf(pills).getResultIntent().getStringExtra("pill"));
		controller.pause();
		// Read after pausing: the stored user keeps one pill, named B and not hidden.
		User stored = DBUtils.getInstance().getCurrentUser(app);
		assertEquals(1, stored.getPillArray().size());
		assertEquals("B", stored.getPillArray().get(0).getName());
		assertTrue(!stored.getPillArray().get(0).isHide());
	}
}
