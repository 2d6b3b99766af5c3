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

    public interface MenuItemListener {
        void onItemChanged(DashboardMenu item, int position);
    }

    MenuItemListener menuListener;

    LinearLayout photoLayout;
    TextView userNameView;
    TextView storeNameView;
    TextView editProfileView;
    TextView planView;
    TextView passwordView;
    RecyclerView menuRecycler;

    @Override
    public View z0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drawer, container, false);
        photoLayout = v.findViewById(R.id.imgPhoto);
        userNameView = v.findViewById(R.id.tvNamaUser);
        storeNameView = v.findViewById(R.id.tvNamaToko);
        editProfileView = v.findViewById(R.id.tvEditProfile);
        planView = v.findViewById(R.id.tvPlan);
        passwordView = v.findViewById(R.id.tvPassword);
        menuRecycler = v.findViewById(R.id.rvNavMenu);

        passwordView.setVisibility(View.GONE);
        if (new SettingDao(m()).getLoginActive().equals("1")) {
            passwordView.setVisibility(View.VISIBLE);
        }

        updateHeader();

        // Setup listeners
        editProfileView.setOnClickListener(this::onProfileClick);
        planView.setOnClickListener(this::onPlanClick);
        passwordView.setOnClickListener(this::onPasswordClick);
        return v;
    }

    @Override
    public void U0(View view, Bundle savedInstanceState) {
        super.U0(view, savedInstanceState);

        applyLocale();
        menuRecycler.setLayoutManager(new LinearLayoutManager(w()));

        NavigationAdapter navigationAdapter = new NavigationAdapter(
                m(),
                DashboardMenu.buildMenu(m()),
                this::onItemToggled
        );

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(m());

        menuRecycler.j(new DividerItemDecoration(y1(), LinearLayoutManager.VERTICAL));
        menuRecycler.setLayoutManager(mLayoutManager);
        menuRecycler.setAdapter(navigationAdapter);

    }

    public void updateHeader() {
        User user = AppPreferences.getInstance(m()).loadUser();
        userNameView.setText(user.getName());
        StoreProfile storeProfile = AppPreferences.getInstance(m()).getStoreInfo();
        storeNameView.setText(storeProfile.getStoreName());

        if (!AppPreferences.getInstance(m()).loadUser().getIsAdmin().equals("1")) {
            editProfileView.setVisibility(View.GONE);
        }
    }

    @Override
    public void s0(Context activity) {
        super.s0(activity);
        try {
            menuListener = (MenuItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyInterface ");
        }
    }

    private void onProfileClick(View view) {
        T1(new Intent(m(), VPrfl.class));
    }

    private void onPlanClick(View view) {
        T1(new Intent(m(), VPrc.class));
    }

    private void onPasswordClick(View view) {
        T1(new Intent(m(), VGntPwd.class));
    }

    private void onItemToggled(DashboardMenu item, int position) {
        // Logic jika item diklik
        item.setSelected(!item.isSelected());
        menuListener.onItemChanged(item, position);
    }

    private void applyLocale() {
        try {
            String lang = AppPreferences.getInstance(m()).getLang();
            Configuration config = R().getConfiguration();
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;

            R().updateConfiguration(config, R().getDisplayMetrics());
            Resources res = y1().getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception ignored) {
        }
    }
}
