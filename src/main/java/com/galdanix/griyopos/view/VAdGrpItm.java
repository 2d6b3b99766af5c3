/*
 * Edits one product group. onCreate reads the "operasi" extra, and in update mode it loads the
 * group named by "id_obj" and fills in the name, the show-name box and the ID label. It then
 * builds one icon radio button per icon, with the group's icon checked. saveGroup checks that the
 * name is filled in, builds an ItemGroup from the form through createGroup, and then adds or
 * updates it. groupId, set while loading, is the key for both update and delete. The delete menu
 * exists only in update mode.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ItemGroup;
import com.google.gson.Gson;

import app.dao.GroupItemDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

/**
 * Creates, edits or deletes one product group, chosen by the "operasi" extra ("UPDATE" loads the
 * "id_obj" group). A created group goes back to the caller as JSON under "group".
 */
public class VAdGrpItm extends AppCompatActivity {

    TextInputEditText etNama;
    CheckBox cbShowName;
    RadioGroup rgIcon;
    TextView tvID;
    Button btSave;

    String groupId = "";
    String operation = "";
    GroupItemDao groupRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_item_add);

        etNama = findViewById(R.id.etNama);
        cbShowName = findViewById(R.id.cbShowName);
        rgIcon = findViewById(R.id.rgIcon);
        tvID = findViewById(R.id.tvID);
        btSave = findViewById(R.id.btnSave);

        setTitle(getString(R.string.group_item));
        groupRepository = new GroupItemDao(getApplicationContext());
        // Callers must pass "operasi", because equals is called on it directly here and in
        // onCreateOptionsMenu and saveGroup.
        operation = getIntent().getStringExtra("operasi");

        ItemGroup group = null;
        // Any value other than "UPDATE" leaves the form empty and groupId as "".
        if (operation.equals("UPDATE")) {
            groupId = getIntent().getStringExtra("id_obj");
            group = groupRepository.findById(groupId);
            etNama.setText(group.getName());
            // Only the stored flag "1" ticks the box; createGroup writes "1" or "0" back.
            cbShowName.setChecked(group.getNsFlag().equals("1"));
            tvID.setText("ID: " + groupId);
        }
        fillIconOptions(group);

        btSave.setOnClickListener(v -> saveGroup());
    }

    /**
     * One radio button per group icon, tagged with its number. The preferences send numbers past
     * the icon set back to the first icon, which is where the list ends.
     */
    private void fillIconOptions(ItemGroup group) {
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        // A new group starts with icon 0 checked. An existing group checks the button whose tag
        // matches its stored icon number.
        int selected = group == null ? 0 : NumberUtils.parseIntSafe(group.getIcon());
        // The first pass always runs. The loop stops at the first index whose drawable equals icon
        // 0's, which is where the preferences wrap around. For example, with five icons, index 5
        // maps back to icon 0, so buttons 0 to 4 are created.
        for (int i = 0; i == 0 || prefs.getIconId(i) != prefs.getIconId(0); i++) {
            RadioButton rb = new RadioButton(this);
            rb.setCompoundDrawablesWithIntrinsicBounds(prefs.getIconId(i), 0, 0, 0);
            // The tag holds the icon index as text, and createGroup stores it as the group's icon.
            rb.setTag(String.valueOf(i));
            rgIcon.addView(rb);
            rb.setChecked(i == selected);
        }
    }

    public ItemGroup createGroup() {
        ItemGroup group = new ItemGroup();
        group.setName(etNama.getText().toString());
        group.setNsFlag(cbShowName.isChecked() ? "1" : "0");
        // Finds the checked button by the group's checked id. When nothing is checked the lookup
        // gives null, and the icon is left unset.
        RadioButton selectedButton = findViewById(rgIcon.getCheckedRadioButtonId());
        if (selectedButton != null) {
            group.setIcon(selectedButton.getTag().toString());
        }
        return group;
    }

    public void saveGroup() {
        // The only required field is the name; an empty name stops the save and marks the field.
        if (NumberUtils.isEmpty(etNama.getText().toString())) {
            etNama.setError(getString(R.string.fill_this_field));
            return;
        }

        if (operation.equals("CREATE")) {
            // When the insert fails, the screen stays open and no result is set.
            if (!groupRepository.addGroup(createGroup())) {
                return;
            }
            Intent intent = getIntent();
            // The newest group is read straight after the insert, so the caller gets the created
            // row as JSON, including its id.
            intent.putExtra("group", new Gson().toJson(groupRepository.findLast()));
            setResult(RESULT_OK, intent);
        } else {
            ItemGroup group = createGroup();
            group.setId(groupId);
            if (!groupRepository.updateGroup(group)) {
                return;
            }
            // An update returns RESULT_OK with no data; the caller only needs to reload.
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.are_you_sure_delete))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
                    // Deletes the group by groupId and closes with RESULT_OK, so the caller
                    // refreshes its list.
                    groupRepository.deleteById(groupId);
                    setResult(RESULT_OK);
                    finish();
                }).show();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is offered only when an existing group was loaded.
        if (operation.equals("UPDATE")) {
            getMenuInflater().inflate(R.menu.menu_edit, menu);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                showDeleteDialog();
                break;
            case android.R.id.home:
                // The up arrow behaves like the back button and sets no result.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
