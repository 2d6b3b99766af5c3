/*
 * Builds the ordered list of dashboard menu entries for the logged-in user. Each entry carries a
 * menu id string, a title read from string resources, a drawable icon and a selected flag.
 * buildMenu always starts with the same four entries and always ends with ID_PREMIUM; what lies
 * between depends on whether the stored user's admin flag is "1". Admins get a fixed set, two of
 * whose entries are gated by AppPreferences.canAccessAll, while other users get entries switched
 * on by the permission JSON on their database row, which Gson parses into a UserPermission. Only
 * ID_DASHBOARD starts selected, and setSelected changes the flag afterwards.
 */
package com.galdanix.griyopos.model;

import android.content.Context;

import app.dao.UserDao;
import com.google.gson.Gson;
import app.prefs.AppPreferences;
import com.google.gson.reflect.TypeToken;

import com.galdanix.griyopos.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashboardMenu implements Serializable {

    private int iconRes;
    private String title;
    private String menuId;
    private boolean selected;
    /**
     * Every entry built by buildMenu passes null here.
     */
    private List<String> submenus;

    public DashboardMenu(String menuId, boolean selected, String title, int imgRes, List<String> submenus) {
        this.menuId = menuId;
        this.selected = selected;
        this.title = title;
        this.iconRes = imgRes;
        this.submenus = submenus;
    }

    /**
     * Needs a Context both for string resources and for AppPreferences and UserDao. Each call
     * returns a new ArrayList of new entries, so changes to a returned list or to its entries'
     * selection do not carry over to the next call.
     */
    public static List<DashboardMenu> buildMenu(Context context){
        List<DashboardMenu> menus = new ArrayList<>();

        boolean canAccessAll = AppPreferences.getInstance(context).canAccessAll();

        menus.add(new DashboardMenu("ID_DASHBOARD", true, context.getString(R.string.home), R.drawable.ic_home_floor_g, null));
        menus.add(new DashboardMenu("ID_TAMBAH_TRANSAKSI", false, context.getString(R.string.add_transaction), R.drawable.ic_add_shopping_cart_black_24dp, null));
        menus.add(new DashboardMenu("ID_TAMBAH_CEPAT", false, context.getString(R.string.add_quick), R.drawable.bike_fast, null));
        menus.add(new DashboardMenu("ID_TRANSAKSI", false, context.getString(R.string.list_transaksi), R.drawable.ic_cash_multiple, null));


        // getIsAdmin yields "0" for an empty flag, so a user whose flag was never set takes this
        // branch.
        if(!AppPreferences.getInstance(context).loadUser().getIsAdmin().equals("1")){
            // Non-admin users only get the menus their stored permissions allow
            User selectedUser = new UserDao(context).findById(AppPreferences.getInstance(context).loadUser().getUserId());

            Gson jsonSerializer = new Gson();
            // getPermission returns "" when nothing is stored, and Gson returns null for empty
            // input, so the fallback below gives a default-constructed UserPermission instead of
            // failing.
            UserPermission up = jsonSerializer.fromJson(selectedUser.getPermission(), new TypeToken<UserPermission>(){}.getType());
            if(up == null){
                up = new UserPermission();
            }

            // Each permission value must equal "1" exactly; any other string leaves that entry
            // out.
            if(up.getAllow_edit_produk().equals("1")) {
                menus.add(new DashboardMenu("ID_ITEM", false, context.getString(R.string.item), R.drawable.lamp_black, null));
            }

            if(up.getAllow_purchase().equals("1")) {
                menus.add(new DashboardMenu("ID_PEMBELIAN", false, context.getString(R.string.pembelian), R.drawable.archive_arrow_down, null));
            }

            if(up.getAllow_expense().equals("1")) {
                menus.add(new DashboardMenu("ID_PENGELUARAN", false, context.getString(R.string.pengeluaran), R.drawable.cash_minus, null));
            }
            if(up.getAllow_cashflow().equals("1")) {
                menus.add(new DashboardMenu("ID_CASHFLOW", false, context.getString(R.string.cash_flow), R.drawable.cash_register, null));
            }

        } else {
            // Admin order is ID_ITEM, ID_PEMBELIAN (only with canAccessAll), ID_PENGELUARAN,
            // ID_CASHFLOW, ID_UTANG (only with canAccessAll), ID_MASTER, ID_LAPORAN, ID_SETTING.
            menus.add(new DashboardMenu("ID_ITEM", false, context.getString(R.string.item), R.drawable.lamp_black, null));

            if(canAccessAll) {
                menus.add(new DashboardMenu("ID_PEMBELIAN", false, context.getString(R.string.pembelian), R.drawable.archive_arrow_down, null));
            }
            menus.add(new DashboardMenu("ID_PENGELUARAN", false, context.getString(R.string.pengeluaran), R.drawable.cash_minus, null));
            menus.add(new DashboardMenu("ID_CASHFLOW", false, context.getString(R.string.cash_flow), R.drawable.cash_register, null));

            if(canAccessAll) {
                menus.add(new DashboardMenu("ID_UTANG", false, context.getString(R.string.debt), R.drawable.ic_money_off_black_24dp, null));
            }

            menus.add(new DashboardMenu("ID_MASTER", false, context.getString(R.string.master), R.drawable.ic_grain, null));
            menus.add(new DashboardMenu("ID_LAPORAN", false, context.getString(R.string.report), R.drawable.ic_chart_bar, null));

            if(AppPreferences.getInstance(context).loadUser().getIsAdmin().equals("1")) {
                menus.add(new DashboardMenu("ID_SETTING", false, context.getString(R.string.setting), R.drawable.ic_settings_white_24dp, null));
            }
        }


        // Added after either branch, so it is the last entry for every user.
        menus.add(new DashboardMenu("ID_PREMIUM", false, context.getString(R.string.premium), R.drawable.hand_heart, null));

        return menus;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
