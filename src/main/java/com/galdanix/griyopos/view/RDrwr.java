/*
 * Builds the navigation drawer. The header shows the stored user and store names, shows the
 * password link only when the login setting is "1", and hides edit profile for non-admins. The
 * menu list comes from DashboardMenu.buildMenu and uses the language chosen in preferences.
 * Tapping an item flips its selection and forwards it to the host activity, which onAttach
 * requires to implement MenuItemListener before any view is created.
 */
package com.galdanix.griyopos.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.DashboardMenu;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.User;

import java.util.Locale;

import app.adapter.NavigationAdapter;
import dao.SettingDao;
import app.prefs.AppPreferences;

public class RDrwr extends Fragment {

    /**
     * The host receives the item after its selected flag has already been flipped, together with
     * its list position.
     */
    public interface MenuItemListener {
        void onItemChanged(DashboardMenu item, int position);
    }

    /**
     * Assigned in onAttach, which runs before onCreateView, so it is set before any item can be
     * tapped.
     */
    MenuItemListener menuListener;

    LinearLayout photoLayout;
    TextView userNameView;
    TextView storeNameView;
    TextView editProfileView;
    TextView planView;
    TextView passwordView;
    RecyclerView menuRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drawer, container, false);
        photoLayout = v.findViewById(R.id.imgPhoto);
        userNameView = v.findViewById(R.id.tvNamaUser);
        storeNameView = v.findViewById(R.id.tvNamaToko);
        editProfileView = v.findViewById(R.id.tvEditProfile);
        planView = v.findViewById(R.id.tvPlan);
        passwordView = v.findViewById(R.id.tvPassword);
        menuRecycler = v.findViewById(R.id.rvNavMenu);

        // Hidden by default and shown only when the stored login setting equals "1".
        passwordView.setVisibility(View.GONE);
        if (new SettingDao(getActivity()).getLoginActive().equals("1")) {
            passwordView.setVisibility(View.VISIBLE);
        }

        // Must run after the findViewById calls above, since it writes into those views.
        updateHeader();

        // Setup listeners
        editProfileView.setOnClickListener(this::onProfileClick);
        planView.setOnClickListener(this::onPlanClick);
        passwordView.setOnClickListener(this::onPasswordClick);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the adapter and the menu are built below.
        applyLocale();
        menuRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        NavigationAdapter navigationAdapter = new NavigationAdapter(
                getActivity(),
                DashboardMenu.buildMenu(getActivity()),
                this::onItemToggled
        );

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        // Adds a vertical divider between menu rows.
        menuRecycler.addItemDecoration(new DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL));
        menuRecycler.setLayoutManager(mLayoutManager);
        menuRecycler.setAdapter(navigationAdapter);

    }

    /**
     * Reads the user and store profile from preferences and shows their names. Edit profile is
     * only ever hidden here, never made visible again, so for a non-admin it stays hidden for the
     * life of this view.
     */
    public void updateHeader() {
        User user = AppPreferences.getInstance(getActivity()).loadUser();
        userNameView.setText(user.getName());
        StoreProfile storeProfile = AppPreferences.getInstance(getActivity()).getStoreInfo();
        storeNameView.setText(storeProfile.getStoreName());

        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            editProfileView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement MenuItemListener; a failed cast is rethrown with
            // the host's name in the message.
            menuListener = (MenuItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyInterface ");
        }
    }

    private void onProfileClick(View view) {
        startActivity(new Intent(getActivity(), VPrfl.class));
    }

    private void onPlanClick(View view) {
        startActivity(new Intent(getActivity(), VPrc.class));
    }

    private void onPasswordClick(View view) {
        startActivity(new Intent(getActivity(), VGntPwd.class));
    }

    /**
     * Flips the flag, then notifies the host; for example, an unselected item becomes selected and
     * reaches onItemChanged with isSelected true.
     */
    private void onItemToggled(DashboardMenu item, int position) {
        // Logic jika item diklik
        item.setSelected(!item.isSelected());
        menuListener.onItemChanged(item, position);
    }

    /**
     * Builds a Locale from the stored language code and makes it the JVM default. It then applies
     * it to both the fragment's and the activity's resources, and swallows any exception, so the
     * drawer keeps the current language.
     */
    private void applyLocale() {
        try {
            String lang = AppPreferences.getInstance(getActivity()).getLang();
            Configuration config = getResources().getConfiguration();
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;

            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            Resources res = requireActivity().getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception ignored) {
        }
    }
}
