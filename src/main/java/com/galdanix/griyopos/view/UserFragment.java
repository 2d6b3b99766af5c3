/*
 * Lists the stored users, lets the login switch turn the login setting on or off, and opens VAdUsr
 * to add or edit a user. The Views are looked up in onCreateView and wired up in onViewCreated, so
 * onViewCreated relies on them already being set. The users list is the same object the adapter
 * holds, and loadData refills it in place. Every return from VAdUsr goes through the launcher and
 * reloads the list.
 */
package com.galdanix.griyopos.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;

import app.adapter.UserAdapter;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import dao.SettingDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Users list opened from the settings "Login" entry: switches login on or off, opens VAdUsr to
 * add or edit a user and, from its menu, the master key (VMstrKy).
 */
public class UserFragment extends Fragment {

    /**
     * Set in onViewCreated so that onResume can hand the same view to the host's banner routine
     * again.
     */
    private View rootView;

    private SwitchMaterial loginSwitch;
    private RecyclerView recyclerView;
    private FloatingActionButton addButton;

    UserAdapter adapter;

    /**
     * This is the instance given to UserAdapter, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<User> users = new ArrayList<>();

    UserDao repository;

    private SettingDao settings;

    /**
     * Registered while the field is initialised, because the Activity Result API needs the
     * registration before the fragment is created. It cannot be done lazily in a click handler.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditResult);

    /**
     * Replaces the whole contents and tells the adapter everything changed, because adds, edits
     * and deletes can all move rows.
     */
    private void loadData() {
        users.clear();
        users.addAll(repository.findAll());
        adapter.notifyDataSetChanged();
    }

    /**
     * The result code is ignored, so the list reloads after a cancel as well as after a save or a
     * delete.
     */
    private void onEditResult(ActivityResult result) {
        loadData();
    }

    private void onAddClick(View v) {
        Intent e = new Intent(getActivity(), VAdUsr.class);
        e.putExtra("operasi", "CREATE");
        launcher.launch(e);
    }

    /**
     * Update mode passes the user's id so that VAdUsr can load that user; create mode passes none.
     */
    private void onUserClick(User user, int position) {
        Intent e = new Intent(getActivity(), VAdUsr.class);
        e.putExtra("operasi", "UPDATE");
        e.putExtra("id_user", user.getUserId());
        launcher.launch(e);
    }

    private void onLoginSwitch(CompoundButton button, boolean checked) {
        // Stores "1" for on and an empty string for off. onViewCreated treats only the exact value
        // "1" as on.
        settings.setLoginActive(checked ? "1" : "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, and the master key entry
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_user, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The master key screen opens without a result launcher, so the list is not reloaded when
        // it returns.
        if (item.getItemId() == R.id.action_master_key) {
            startActivity(new Intent(getActivity(), VMstrKy.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs the banner again on each resume, using the view saved in onViewCreated.
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);

        repository = new UserDao(getActivity());
        // Uses the host activity's SettingDao when it has one, and otherwise creates its own.
        settings = ((VNvg) requireActivity()).prefs;
        if (settings == null) settings = new SettingDao(getActivity());

        adapter = new UserAdapter(getActivity(), users, this::onUserClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));

        // The checked state is set before the listener is attached, so showing the stored value
        // does not write it back through onLoginSwitch.
        loginSwitch.setChecked(settings.getLoginActive().equals("1"));
        loginSwitch.setOnCheckedChangeListener(this::onLoginSwitch);
        addButton.setOnClickListener(this::onAddClick);

        // The first load happens only after the adapter is attached, so its notify call has a view
        // to refresh.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is a local variable; the rootView field is assigned later, in onViewCreated.
        View rootView = inflater.inflate(R.layout.user_list, container, false);

        // Records "ID_USER" as the current fragment action in the shared preferences.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_USER");

        loginSwitch = rootView.findViewById(R.id.swLogin);
        recyclerView = rootView.findViewById(R.id.rvListItem);
        addButton = rootView.findViewById(R.id.fabAdd);

        ((VNvg) requireActivity()).titleView.setText(R.string.user);

        return rootView;
    }
}
