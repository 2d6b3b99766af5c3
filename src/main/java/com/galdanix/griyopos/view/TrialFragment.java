/*
 * Provides three data-maintenance actions, each reached through AlertDialogs whose positive
 * buttons do the work: a full wipe of shop data, deletion of the oldest transactions, and
 * switching the clean-data screen off. The full wipe always clears sales, cash-flow and log
 * tables, and the checkboxes add product, customer, expense, debt and purchase tables to it. It
 * then drops and rebuilds the two transaction tables, resets session values and in-memory
 * templates, and restarts the app. The partial delete keeps the chosen count in selectedLimit
 * between its two dialogs. Settings come from the hosting VNvg activity, with a local SettingDao
 * as fallback.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galdanix.griyopos.R;

import app.dao.BaseDao;
import app.dao.CashFlowDao;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.DatabaseHelper;

/**
 * Screen for wiping shop data. onCreateView builds the layout and looks up the views, and
 * onViewCreated wires the buttons, so onCreateView must run first or the listeners hit null fields.
 */
public class TrialFragment extends Fragment {

    public boolean enabled = true;

    protected SQLiteDatabase database = null;

    /**
     * Written by showDeleteTrxConfirm and read later by confirmDeleteTrx, so the count chosen in
     * the first dialog survives until the second dialog is answered; it is placed as text into the
     * LIMIT clauses of deleteTransactions.
     */
    private String selectedLimit = "";
    private View rootView;
    private View bannerView;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private final Handler handler = new Handler();
    private Runnable pendingTask;

    private LinearLayout cleanButton;
    private TextView deleteTrxButton;

    private TextView stopButton;
    private SettingDao sessionStore;

    /**
     * Only deleteAllData reads these, to decide which optional table groups to clear.
     */
    private CheckBox productCheck, customerCheck, expenseCheck, debtCheck, purchaseCheck;

    private void onReady() {}

    /**
     * The pending task is cancelled here and in onDestroyView and onPause so it cannot run after the
     * fragment has left the screen.
     */
    @Override
    public void onDestroy() { handler.removeCallbacks(pendingTask); super.onDestroy(); }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(pendingTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(pendingTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        onReady();

        ((VNvg)requireActivity()).runAdmobBanner(bannerView);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so onResume can pass the same view to runAdmobBanner again.
        bannerView = view;
        ((VNvg)requireActivity()).runAdmobBanner(view);

        sessionStore = ((VNvg)requireActivity()).prefs;
        // Falls back to a fresh SettingDao when the activity has none.
        if (sessionStore == null) sessionStore = new SettingDao(getActivity());

        // The wipe button opens the full-wipe dialog, the stop label opens the switch-off
        // confirmation, and the delete label opens the partial transaction delete.
        cleanButton.setOnClickListener((v)->showCleanDataDialog(v));
        stopButton.setOnClickListener((v)->showConfirmCleanDialog(v));
        deleteTrxButton.setOnClickListener((v)->showDeleteTrxDialog(v));

        // Passing null removes every queued callback and message on this handler, not only
        // pendingTask.
        handler.removeCallbacksAndMessages(null);
        onReady();

    }

    /**
     * Builds the full-wipe prompt from dialog_clean_data; "yes" goes through confirmCleanData to
     * deleteAllData, and "no" only closes the dialog.
     */
    private void showCleanDataDialog(View v) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies the container for the view.
        View view = inflater.inflate(R.layout.dialog_clean_data, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvDesc = view.findViewById(R.id.tvKeterangan);

        tvTitle.setText(getString(R.string.clean_data));
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(getActivity().getDrawable(R.drawable.trash_can_outline), null, null, null);

        tvDesc.setText(getString(R.string.clean_data_transaction));

        alert.setView(view);

        alert.setNegativeButton(R.string.no, (di,i)->dismissCleanDialog(di,i)).setPositiveButton(R.string.ya, (dialog, id)->confirmCleanData(dialog, id)).show();
    }

    private static void dismissCleanDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * deleteAllData runs before the dismiss and ends by restarting the app.
     */
    private void confirmCleanData(DialogInterface dialog, int which) {
        deleteAllData();
        dialog.dismiss();
    }

    /**
     * Runs its steps in a fixed order: optional groups, always-cleared tables, table drops,
     * session reset, two stored statements, schema rebuild, totals refresh, in-memory reset,
     * restart.
     */
    private void deleteAllData() {

        BaseDao tbl = new BaseDao(getActivity());

        if (productCheck.isChecked()) {
            // Rows with id 1 survive in items and materials. If ids 1, 2 and 3 exist, only 1
            // remains. All stock and item-material rows go whatever their ids.
            tbl.execSql("delete from toko_item where id_item > 1");
            tbl.execSql("delete from toko_material where id_material > 1");
            tbl.execSql("delete from toko_stok_material");
            tbl.execSql("delete from toko_stok_item");
            tbl.execSql("delete from toko_item_material");
        }

        if (customerCheck.isChecked()) {
            // As with items, the customer and supplier rows with id 1 are kept.
            tbl.execSql("delete from toko_pelanggan where id_pelanggan > 1");
            tbl.execSql("delete from toko_pemasok where id_pemasok > 1");
        }

        if (expenseCheck.isChecked()) {
            tbl.execSql("delete from toko_biaya_transaksi");
        }

        if (debtCheck.isChecked()) {
            tbl.execSql("delete from toko_utang");
        }

        if (purchaseCheck.isChecked()) {
            tbl.execSql("delete from toko_pembelian");
        }

        // These tables are emptied on every wipe, whatever the checkboxes say.
        tbl.execSql("delete from toko_pembayaran");
        tbl.execSql("delete from toko_cash_flow");
        tbl.execSql("delete from toko_catalog");
        tbl.execSql("delete from toko_template_transaksi");
        tbl.execSql("delete from toko_rekap_item_harian");

        // Log rows with id_log 1 and 2 are kept; everything above 2 is removed.
        tbl.execSql("delete from toko_logumum where id_log > 2");
        tbl.execSql("delete from toko_log_item");
        tbl.execSql("delete from toko_log_material");
        tbl.execSql("delete from toko_log_poin");

        // The two transaction tables do not exist between these drops and the runSchema call
        // below, so no step in between may read or write them.
        tbl.execSql("drop table toko_transaksi");
        tbl.execSql("drop table toko_transaksi_detail");

        // Resets the three session values to empty strings so no stale values survive the wipe.
        sessionStore.setNAlt1("");
        sessionStore.setNAlt2("");
        sessionStore.setNAlt3("");

        // The cipher is built from two values read from SecurePrefs plus a new 16-byte array, and
        // its decrypted output is run as SQL.
        AesCipher aesCipher = AesCipher.create(SecurePrefs.getInstance(getActivity()).getFieldP(), SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
        // If decryption or execution throws, the exception is dropped and the wipe carries on.
        try {
            tbl.execSql(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXdZoOZcg2z0wqZXbKhmFV/M3Gor3ZG5Wwo\n" +
                    "    RGHd+hZD7La5ddWZBYHA+XXmW8A+2mUUZa683o5qlNI205UCV2rWknNA6cxZReJdFaedpo6GFXHD\n" +
                    "    NMFiBSWTqswpgHjkBFRLACwDbGUSjMcz4GXS9X0URkrvlnY/WWgEZlWK6/BEfWDpiIqynPHcK+nO\n" +
                    "    9SKxkcyYzEfsoWQ9aCSgctGbVBF8cL0yufpKxXyXh99OORv57xgvuB2/0WtWI8u1ZPnojULjfjRp\n" +
                    "    xwN6JwG2EeZmaR3keqxI0aNlVrJIstc/LAyYeb6q9g24VnhZmaaGB3YlwyxcppKXioL4iKJPbZ8C\n" +
                    "    y2rgFxiERVZmAxHjW1YutkOugJ18WI5eOepQKDCLNQoKXEeiRnjfuzTOHV0gbPjl8oSS8Vtp0uFj\n" +
                    "    xq6sWsqEtnazck+T8hkA18Zd3oMI0+Pduzs8unH7Ukl/XXHV8wCbbaDt+fkcUv/YW/LP2vnxr+Dd\n" +
                    "    ypvWXBEpVPvb1MHOJNdbpRbbGEJwxUROw5V7lAlJ3UyNrEOB/egdgPp1rsbZ0DtXxr8gKrewyAe6\n" +
                    "    WMAXHyXeHHmNdswsgIf6RlAeqghNLpov7ObbrPZUxq8ALV9UlO6VmfRMK3H6Uohjm2sdcSDpWQLb\n" +
                    "    CtqO8j9w9ENFgg40+Cl+/O2hbiMpT0VAetssSv1okUVH5D1ICbpyfAp6GHP6E6cXqC9BcvvRTTwe\n" +
                    "    ab7yk0SlJ+xV8J/pgmpvTnImcj5RuG2kS/hZVbx07LkVyBABGvK3cySW3O2yiWsxA/nUO2l7mR+e\n" +
                    "    Gftjr2XeeS876Y/inFvU091p/DlX1KJvkia3GmJPCMlvB3Z95J/3nbUePD/xUD/fI6CneNUGFvgx\n" +
                    "    eSuJswqd5erVespshKw+VLgr7rkVTANvqY7uyzIBf8kf5JLw8yObheR80p9IUg6MWMIbt+uytJhw\n" +
                    "    /CMWQVaxh9u/hiEUBbv0dXYGY+GBvCpOiTE4Leiv1WD4XccabRoe3DptxgaouFvCTLK5jAwoIJ3h\n" +
                    "    23Gy18TfCcjbzQJKsRsg/Lv5NQcApZ8TzDDQqOb6ow/67XV2N10akaEHpSy0pfwszWI/FMcT48cV\n" +
                    "    NYQYzlb+0853w9ssAw5dd4RDP2dymlh9BPtJbs3wfhCftf5kbKpMD+sjgZnlHQ5AY/DWMRGkKjiU\n" +
                    "    MpmaLZdVHVvMLOYe4cuLRkilx0m+l/mxmf+AgJEHmDEmZS9o1cvGq3dK4ugldfe3cTCyDT9jcje6\n" +
                    "    WS1ZRaiK0AxiuZw3HbgU7gsInSXlFpvRWQu2aYEUce8KPCHGrD61yV5Mo3/Hc4nLlbzxKneqlDBM\n" +
                    "    dG1MaQW814ITTKO8hML5aB1CMEO3SKYUZkGXf8Zb2lH70iOaEtE5cPM+SeaVFQ+1Gr/mVEDbgxyV\n" +
                    "    Yp6AYuo="));
        } catch(Exception e) {}

        // Wrapped on its own so that a failure in the first stored statement does not stop this
        // one from running.
        try {
            tbl.execSql(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KWSwBZIue/O+xkILW50D9Tv0aqluqKuS6i1\n" +
                    "    AsNDEVyDn+B7Fir49SKWRhXBp1+n6iQtGVmpSu11gvM3aN5kVM6zhshOgKhD+w72EUDOlgobeY6g\n" +
                    "    QMc+Epq9281VzHPCIjFidp2SjUsoI/p/T4RNPvDPwXmgWn2eVUM+ry2ui4NwwnWyy+HI1Cm3/nok\n" +
                    "    v31kF/AhfMcf6N5bFZNhP/3Ksxzf8t7tAXkyOEn9df5qcZiN/+0EcOsaykm3iybvG1UC4dvTn7kS\n" +
                    "    /b800lYX9CqZuwM9KWnnnSObv9jDICK1IA3LHL+2RfZjFh6Xyf0Wp65eSV+amYmJjQFXV+dpjfEl\n" +
                    "    Veet8BSJjyEIzvG+rFab3dOFmtXGU4KAhy+C+53gepvEXMA9LANArHkB+86HeBCWCkvL/L6JzkDX\n" +
                    "    FwA14dZufQ+tjXp8RSx8tH5XeKtDzecx2w4vZ4snagg8iIF+5bW5cvL+N9UP0s1KIFvTvaTPs/3F\n" +
                    "    uB7GZV81jqV/WhXyNO4cIZIRU3kHgVJQ/6YUIhP6dykcVasr4t4b/62BxP+/wRv1YujNP51BH46B\n" +
                    "    Ka0kQ094E74DcA0ZJHB6muG1HRUmSp8muGOvWP43bXUc8qT9hEICQXS5QDeTQIwdAtCFgFP3RlXY\n" +
                    "    9yjcp4DEdkKd8s9LM+BXdomNydG5FCQKF/aTnG69nqfrndaU/Vq8pbSC/zIfFVrg1LkYlXVbQMuO\n" +
                    "    PHadG1KViPWGPU64N/IOwyw39y9WAqHhdbeNsm7cOXQ5JZxNRccbD5A27CjM3ByofxTjJgkSmiFT\n" +
                    "    ake1I+e9cwQ4RYqIPqhnQE1dnEtPPZvsBL5bzeMqRnTDwGwmaSHV5xvbuK1MZeDjWA9ka0nyGnRV\n" +
                    "    sBNk8eAGtATocl3lh4l24AahjENclRLCI5O7Cg2bDYK/fg5POIRY8aYBCBOnjs/JndzALgQPofuH\n" +
                    "    fNTtf33kO/3wMRb5WBqOBaDYzz+EnZQ/JfzVgMg2GMC9bn+n0ueoP0fhmGIWSxaM/Pr8KJr7Vjk+\n" +
                    "    p3YYSNvp3fiod8bqsAOPJCmsu/6LV/u5FXAvVsOeUdWJ0RxjgJ3KLIFN333McHSV2G7PdRmmGv4L\n" +
                    "    9IFyKJNissnIzJ9/BPh+A/+e2WDXb/i/huTqxqpsGj565fZwYTI+9t4="));
        } catch (Exception e) {}
        // The project's schema creates the two dropped tables again.
        DatabaseHelper.getInstance(getActivity()).runSchema(DatabaseHelper.getWritableDbFor(getActivity()));

        // Totals are recomputed only after the cash-flow and transaction rows they depend on are
        // gone.
        CashFlowDao cashFlowDao = new CashFlowDao(getActivity());
        cashFlowDao.refreshTotals();

        ((VNvg)requireActivity()).templateItems.clear();

        // A failure in clearArrDs is ignored so that the restart below still happens.
        try {
            AppPreferences.getInstance(requireActivity()).clearArrDs();
        } catch (Exception e) {}

        ((VNvg)requireActivity()).restartApp();

    }

    /**
     * Offers counts of 20, 50, 100, 200 or 500; the five radio buttons go to showDeleteTrxConfirm,
     * which reads them when "yes" is pressed.
     */
    private void showDeleteTrxDialog(View v) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_delete_some_trx, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);

        tvTitle.setText(getString(R.string.delete));
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(getActivity().getDrawable(R.drawable.trash_can_outline), null, null, null);

        RadioButton rb1 = view.findViewById(R.id.rb20);
        RadioButton rb2 = view.findViewById(R.id.rb50);
        RadioButton rb3 = view.findViewById(R.id.rb100);
        RadioButton rb4 = view.findViewById(R.id.rb200);
        RadioButton rb5 = view.findViewById(R.id.rb500);

        alert.setView(view);

        alert.setNegativeButton(R.string.no, (di,i)->dismissDeleteDialog(di,i))
                .setPositiveButton(R.string.ya, (dialog, id)->showDeleteTrxConfirm(rb1,rb2,rb3,rb4,rb5,dialog, id)).show();

    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Starts from "20", so with no button checked the count is 20. Each later checked button
     * overrides it, so rb100 checked gives "100" and the message reads are_you_sure_delete, then
     * 100, then transactions.
     */
    private void showDeleteTrxConfirm(RadioButton rb1, RadioButton rb2, RadioButton rb3, RadioButton rb4, RadioButton rb5, DialogInterface parentDialog, int which1) {

        selectedLimit = "20";
        if (rb1.isChecked()) selectedLimit = "20";
        if (rb2.isChecked()) selectedLimit = "50";
        if (rb3.isChecked()) selectedLimit = "100";
        if (rb4.isChecked()) selectedLimit = "200";
        if (rb5.isChecked()) selectedLimit = "500";

        String txt = getResources().getString(R.string.are_you_sure_delete)+" "+selectedLimit+" "+getResources().getString(R.string.transactions);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(txt)
                .setNegativeButton(android.R.string.no, (di,i)->dismissBothDialogs(parentDialog,di,i))
                .setPositiveButton(android.R.string.yes, (dialog, id)->confirmDeleteTrx(parentDialog,dialog, id)).show();
    }

    /**
     * Closes both the confirmation and the chooser dialog beneath it.
     */
    private static void dismissBothDialogs(DialogInterface parentDialog, DialogInterface dialog, int which) {
        dialog.dismiss();
        parentDialog.dismiss();
    }

    /**
     * Closes both dialogs before deleting, using the count stored by showDeleteTrxConfirm.
     */
    private void confirmDeleteTrx(DialogInterface parentDialog, DialogInterface dialog, int which) {
        dialog.dismiss();
        parentDialog.dismiss();
        deleteTransactions(selectedLimit);
    }

    /**
     * Each statement picks the nLimit lowest id_transaksi values again. With ids 1 to 300 and
     * limit 100, ids 1 to 100 are affected, and with fewer rows all of them are. The header rows
     * are deleted last because the first three subqueries read toko_transaksi, and deleting it
     * first would move them onto the next 100.
     */
    private void deleteTransactions(String nLimit) {
        try {
            BaseDao tbl = new BaseDao(getActivity());

            tbl.execSql("delete from toko_transaksi_detail where id_transaksi in (select id_transaksi from toko_transaksi order by id_transaksi limit " + nLimit + ")");
            tbl.execSql("delete from toko_cash_flow where id_transaksi in (select id_transaksi from toko_transaksi order by id_transaksi limit " + nLimit + ")");
            // Deletes every daily recap row whose date matches the c_date of any selected
            // transaction, including rows for that date from transactions that remain.
            tbl.execSql("delete from toko_rekap_item_harian where tgl in (select c_date from toko_transaksi order by id_transaksi limit " + nLimit + ")");
            tbl.execSql("delete from toko_transaksi where id_transaksi in (select id_transaksi from toko_transaksi order by id_transaksi limit " + nLimit + ")");


            CashFlowDao cashFlowDao = new CashFlowDao(getActivity());
            cashFlowDao.refreshTotals();

            AppPreferences.getInstance(getActivity()).clearArrDs();

            // Reached only if every earlier step succeeded; any exception skips the rest,
            // including this toast, without a message.
            Toast.makeText(getActivity(), R.string.delete_some_trx_ok, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {}
    }

    /**
     * Asks before switching the clean-data screen off; only "yes" changes the preference.
     */
    private void showConfirmCleanDialog(View v) {
        String txt = getResources().getString(R.string.are_you_sure_off_clean_data);
        new AlertDialog.Builder(getActivity()).setMessage(txt)
                .setNegativeButton(android.R.string.no, (di,i)->dismissConfirmDialog(di,i))
                .setPositiveButton(android.R.string.yes, (dialog, id)->clearAllDataAndExit(dialog, id)).show();
    }

    private static void dismissConfirmDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Turns the clean-data option off in AppPreferences, then leaves this screen through the
     * activity's back handling.
     */
    private void clearAllDataAndExit(DialogInterface dialog, int which) {
        AppPreferences.getInstance(getActivity()).disableCleanData();
        dialog.dismiss();
        requireActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.trial, container, false);
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_TRIAL");

        ((VNvg)requireActivity()).titleView.setText(R.string.clean_data);

        cleanButton = rootView.findViewById(R.id.btnClean);
        stopButton = rootView.findViewById(R.id.tvStop);
        deleteTrxButton = rootView.findViewById(R.id.tvHapusTrx);

        productCheck = rootView.findViewById(R.id.chkProduk);
        customerCheck = rootView.findViewById(R.id.chkPelanggan);
        expenseCheck = rootView.findViewById(R.id.chkPengeluaran);
        debtCheck = rootView.findViewById(R.id.chkUtang);
        purchaseCheck = rootView.findViewById(R.id.chkPembelian);

        return rootView;
    }

}
