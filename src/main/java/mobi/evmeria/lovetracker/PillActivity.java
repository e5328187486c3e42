/*
 * Lets the user choose pills from the pill list reached through Utils.getUser, and add, rename or
 * delete pills, then hands the chosen ids back to the calling activity. Ids that should start out
 * selected arrive as a JSON array string in the "pill" extra. onCreate marks those pills, a tap
 * toggles a pill's selection, and a long press offers rename or delete. Back and home both run
 * save, which returns the selected ids in the same JSON shape with RESULT_OK. Deleting only sets a
 * hide flag, so adding a pill with a deleted name brings that pill back instead of creating a new
 * one, and onPause writes the user's settings through DBUtils.
 */
package mobi.evmeria.lovetracker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.midedor.baselib.utils.BaseUtils;

import java.util.Vector;

import mobi.evmeria.lovetracker.adapter.PillAdapter;
import mobi.evmeria.lovetracker.obj.Pill;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the add button itself, so onClick has to dispatch on the clicked view's id.
 */
public class PillActivity extends ParentActivity implements View.OnClickListener {

    private Button addPill;
    private PillAdapter pillAdapter;
    private ListView listView;
    private LinearLayout tipLayout, ad_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pill);
        GAUtils.sendView(this, "药物页面");
        getSupportActionBar().setTitle(R.string.contraceptive_pill);
        ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
        addPill = (Button) findViewById(R.id.add_pill);
        addPill.setOnClickListener(this);
        tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
        listView = (ListView) findViewById(R.id.listview);
        // Expects a JSON array of objects carrying an "id", such as [{"id":5},{"id":9}], which
        // becomes the vector [5, 9]. An entry without "id" adds -1, which matches no pill.
        String pills = getIntent().getStringExtra("pill") + "";
        Vector<Long> pillVector = new Vector<Long>();
        if (!pills.equals("")) {
            try {
                JSONArray pillArray = new JSONArray(pills);
                for (int i = 0; i < pillArray.length(); i++) {
                    JSONObject object = pillArray.getJSONObject(i);
                    pillVector.add(object.optLong("id", -1L));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Mark the pills passed in by the caller as selected
        for (int i = 0; i < Utils.getUser(this).getPillArray().size(); i++) {
            Pill pill_s = Utils.getUser(this).getPillArray().get(i);
            // Clears every flag first so no selection left over from an earlier visit survives;
            // only ids passed in by the caller end up selected.
            pill_s.setSelect(false);
            if (pillVector.contains(pill_s.getId())) {
                pill_s.setSelect(true);
            }
        }
        // The adapter is built only after the flags are set, so its first draw already shows the
        // caller's selection.
        pillAdapter = new PillAdapter(this, Utils.getUser(this));
        listView.setAdapter(pillAdapter);
        initTipLayout();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs in onResume rather than onCreate, so the ad view is set up again each time the
        // screen comes back to the front.
        AdUtils.setAdView(this, ad_layout);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_pill:
                addPill();
                break;
        }

    }

    private void initTipLayout() {
        // The tip layout is shown only while the list has rows. initTipLayout runs again after
        // each add and delete so this stays in step.
        if (pillAdapter.getCount() == 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Treats the row id as a pill id, not the row position, so the lookup still works
                // when hidden pills are left out of the rows.
                Pill pill_s = getPillById(id);
                // Only flips the in-memory flag. The selection reaches the caller only when save
                // runs.
                pill_s.setSelect(!pill_s.isSelect());
                pillAdapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, final long id) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(PillActivity.this);
                String[] arrays = new String[]{
                        getString(R.string.rename),
                        getString(R.string.delete)
                };
                // Item indexes follow the order of the arrays above: 0 is rename and 1 is delete.
                dialog.setItems(arrays, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        switch (which) {
                            case 0:
                                rename(getPillById(id));
                                break;
                            case 1:
                                deletePillById(getPillById(id));
                                break;
                            default:
                                break;
                        }

                    }
                });
                dialog.show();
                // Handled, so the ListView fires no item click when the finger lifts.
                return true;
            }
        });
    }

    /**
     * Builds the result from the select flags and does not check the hide flag, so a hidden pill
     * that is still selected is returned too. For example, selected pills 5 and 9 give
     * [{"id":5},{"id":9}]. If a put fails, the array keeps what was added so far and the result is
     * still sent.
     */
    private void save() {
        JSONArray pillArray = new JSONArray();
        try {
            for (int i = 0; i < Utils.getUser(this).getPillArray().size(); i++) {
                Pill pill_s = Utils.getUser(this).getPillArray().get(i);
                if (pill_s.isSelect()) {
                    JSONObject object = new JSONObject();
                    object.put("id", pill_s.getId());
                    pillArray.put(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent mIntent = new Intent();
        mIntent.putExtra("pill", pillArray.toString());
        setResult(RESULT_OK, mIntent);
        // Finishing here means the activity always closes with RESULT_OK, even when nothing
        // changed.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                save();
                break;
        }
        // Returns true for every menu item, not only home, so no other item reaches the default
        // handling.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes back so the screen closes through save and the caller gets the selection
            // rather than a cancelled result.
            save();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the whole user object, so adds, renames and deletes are kept even though save
        // returns only ids.
        DBUtils.getInstance().updateUserSettting(this, Utils.getUser(this));
    }

    private void addPill() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.add_pill);
        final EditText editText = new EditText(this);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setView(editText);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        BaseUtils.dismissKeyBorad(PillActivity.this, editText);
                        String name = editText.getText().toString().trim();
                        // A name that is empty after trimming adds nothing, but the tip layout is
                        // still refreshed below.
                        if (!name.equals("")) {
                            // A deleted name is checked before the duplicate check, so retyping it
                            // brings back the old pill with its old id and select flag.
                            if (isHideExist(name)) {
                                // Restore the previously deleted pill with this name
                                for (int i = 0; i < Utils.getUser(PillActivity.this).getPillArray().size(); i++) {
                                    Pill pill_s = Utils.getUser(PillActivity.this).getPillArray().get(i);
                                    // Only the first hidden pill with that exact name is restored,
                                    // and the loop stops there.
                                    if (pill_s.isHide() && pill_s.getName().equals(name)) {
                                        pill_s.setHide(false);
                                        pillAdapter.update();
                                        break;
                                    }
                                }
                            } else {
                                if (isExist(name)) {
                                    Toast.makeText(
                                            PillActivity.this,
                                            getString(R.string.has_exist,
                                                    name), Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    Pill pill_s = new Pill();
                                    // The current time in milliseconds becomes the new id, which
                                    // is what the row-id lookups and the saved JSON refer to.
                                    pill_s.setId(System.currentTimeMillis());
                                    pill_s.setName(name);
                                    Utils.getUser(PillActivity.this).getPillArray().add(pill_s);
                                    pillAdapter.update();
                                }
                            }
                        }
                        initTipLayout();
                    }
                });
        dialog.setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        BaseUtils.dismissKeyBorad(PillActivity.this, editText);
                        dialogInterface.dismiss();
                    }
                });
        dialog.show();
        // Called after show so the keyboard comes up for the text field right away.
        BaseUtils.rejectKeyborad(this);
    }

    private void rename(final Pill pill) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.rename);
        final EditText editText = new EditText(this);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setText(pill.getName());
        // Selects the whole old name, so typing replaces it at once.
        editText.setSelection(0, pill.getName().length());
        dialog.setView(editText);
        dialog.setPositiveButton(R.string.rename,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        BaseUtils.dismissKeyBorad(PillActivity.this, editText);
                        String name = editText.getText().toString().trim();
                        if (name.equals("")) {
                            // An empty name reopens the dialog with the unchanged pill instead of
                            // clearing its name.
                            rename(pill);
                        } else {
                            // isExist also looks at this pill itself, so confirming the same name
                            // shows the toast and changes nothing.
                            if (isExist(name)) {
                                Toast.makeText(
                                        PillActivity.this,
                                        getString(R.string.has_exist, name),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                pill.setName(name);
                                pillAdapter.update();
                            }
                        }
                    }
                });
        dialog.setNeutralButton(R.string.cancel, null);
        dialog.show();
        BaseUtils.rejectKeyborad(this);
    }

    private void deletePillById(final Pill pill) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.tip);
        dialog.setMessage(R.string.confirm_delete);
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Only hides the pill; it stays in the list, so isHideExist and addPill
                        // can restore it later under the same name.
                        pill.setHide(true);
                        pillAdapter.update();
                        initTipLayout();
                    }
                });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Returns the pill whose id matches. If none matches, the loop runs to the end and returns the
     * last pill in the list, and for an empty list it returns a new blank Pill, so the callers
     * never receive null.
     */
    private Pill getPillById(long id) {
        Pill pill = new Pill();
        for (int i = 0; i < Utils.getUser(PillActivity.this).getPillArray().size(); i++) {
            pill = Utils.getUser(PillActivity.this).getPillArray().get(i);
            if (pill.getId() == id) {
                break;
            }
        }
        return pill;
    }

    private boolean isExist(String name) {
        boolean isExist = false;
        for (int i = 0; i < Utils.getUser(this).getPillArray().size(); i++) {
            Pill pill_s = Utils.getUser(this).getPillArray().get(i);
            // Skips pills that are hidden and not selected, so a hidden pill that is still
            // selected still blocks its name. The comparison is exact and case-sensitive.
            if (pill_s.isHide() && !pill_s.isSelect()) {
                continue;
            }
            if (pill_s.getName().equals(name)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Looks only at hidden pills and ignores their select flag. addPill checks this before
     * isExist, so a deleted name is restored rather than rejected as taken.
     */
    private boolean isHideExist(String name) {
        boolean isHide = false;
        for (int i = 0; i < Utils.getUser(this).getPillArray().size(); i++) {
            Pill pill_s = Utils.getUser(this).getPillArray().get(i);
            if (pill_s.isHide()) {
                if (pill_s.getName().equals(name)) {
                    isHide = true;
                    break;
                }
            }
        }
        return isHide;
    }

}
