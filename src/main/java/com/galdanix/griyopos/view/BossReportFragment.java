/*
 * Builds a screen that sends one day's transaction report to an owner's phone through WhatsApp,
 * either as message text or as an attached DailyReport.txt, and can also open the same report for
 * printing. Report and print clicks launch VRcpt with the chosen date and recap flag. For a
 * report, the JSON list VRcpt returns is parsed into SearchState entries, joined into text by
 * buildReportText and handed to shareToWhatsApp. Unless canAccessLapBos is true, each click
 * instead shows a dialog offering a rewarded video or a purchase. For non-premium users, a
 * 2.5-second handler loop keeps that dialog's button in step with the host's ad fields, and the
 * fragment expects its host activity to be a VNvg.
 */
package com.galdanix.griyopos.view;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.SearchState;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import app.prefs.StoragePaths;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class BossReportFragment extends Fragment {
    /**
     * Settings store used for the owner phone, the WhatsApp package choice and the n_b05 counter;
     * taken from the host VNvg or created fresh in onCreateView.
     */
    private SettingDao prefs;
    private EditText phoneField, dateField;
    private TextView noticeText, videoTooLongText, timerText;
    private RadioButton trxRadio, recapRadio;
    private CheckBox asFileCheckBox;
    private MaterialButton videoButton;
    private AlertDialog videoDialog;
    private LocaleFormatter dateFormatter;
    /**
     * Report date passed to VRcpt as "periode"; it is set to the first entry of the "hari_ini"
     * range in onCreateView and, after a pick, to yyyy-MM-dd by showDatePicker.
     */
    private String selectedDate = "";

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment; it
     * carries only the polling loop, whose callbacks are cleared in onViewCreated and
     * onDestroyView.
     */
    private final Handler handler = new Handler();
    private Runnable timerRunnable;
    /**
     * Set from canAccessAll in onCreateView; when true, startTimer and refreshAdStatus return at
     * once and the random visibility check below runs.
     */
    private boolean premiumUser = false;
    /**
     * The dialog_free_video layout inflated in onViewCreated; showVideoDialog attaches it to
     * videoDialog each time the dialog is shown.
     */
    private View dialogView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting_only, menu);
        // Only users whose admin flag equals "1" keep the settings entry, which
        // onOptionsItemSelected uses to open VStgLapor.
        if(!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            MenuItem item = menu.findItem(R.id.action_setting);
            item.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lapor_bos, container, false);
        MaterialButton btnKirim = rootView.findViewById(R.id.btnLapor);
        MaterialButton btnCetak = rootView.findViewById(R.id.btnCetak);
        MaterialButton btnDate  = rootView.findViewById(R.id.btnTgl);

        phoneField = rootView.findViewById(R.id.etNoHP);
        dateField  = rootView.findViewById(R.id.etTgl);
        noticeText = rootView.findViewById(R.id.tvNoticeBos);
        trxRadio   = rootView.findViewById(R.id.rbTrx);
        recapRadio = rootView.findViewById(R.id.rbRekap);
        asFileCheckBox = rootView.findViewById(R.id.chkAsFile);
        // If the host has no settings object, a fresh SettingDao is used, so prefs is non-null
        // everywhere below.
        prefs = ((VNvg)requireActivity()).prefs;
        if(prefs == null) prefs = new SettingDao(getActivity());
        premiumUser = AppPreferences.getInstance(getActivity()).canAccessAll();

        String phone = prefs.getOwnerPhone();
        phoneField.setText(phone);
        dateFormatter = new LocaleFormatter(getActivity());
        // The first element of the "hari_ini" range is the initial report date, shown in the field
        // in the form parseLocalDate returns.
        List<String> range = DateRanges.getDateRange(getActivity(),"hari_ini");
        selectedDate = range.get(0);
        dateField.setText(dateFormatter.parseLocalDate(selectedDate));
        noticeText.setVisibility(View.GONE);
        btnKirim.setOnClickListener(v -> onReportClick(v));
        btnCetak.setOnClickListener(v -> onPrintClick(v));
        btnDate.setOnClickListener(v -> onDateClick(v));

        ((VNvg)requireActivity()).titleView.setText(R.string.report_boss);
        // This check runs only for premium users and may hide the as-file checkbox or the date
        // button; any exception leaves both as the layout set them.
        if(premiumUser) {
            try {
                App app = ((App) getActivity().getApplication());
                // n is 1 to 5: with 1 or 2 the first token decides the checkbox, with 3 the second
                // token decides the date button, and with 4 or 5 the checkbox shows only when the
                // third token is empty.
                int n = new Random().nextInt(5) + 1;
                // picks one stored value at random and compares it with the app's cached one
                if(n <= 2) {
                    if(app.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji())) asFileCheckBox.setVisibility(View.VISIBLE);
                    else asFileCheckBox.setVisibility(View.GONE);
                } else if (n == 3) {
                    if(app.cachedToken.equals(SecurePrefs.getInstance(getActivity()).getTokenLoro())) btnDate.setVisibility(View.VISIBLE);
                    else btnDate.setVisibility(View.GONE);
                } else if(NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem())) {
                    asFileCheckBox.setVisibility(View.VISIBLE);
                } else {
                    asFileCheckBox.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {}
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((VNvg)requireActivity()).runAdmobBanner(view);
        // The dialog is created without content; showVideoDialog sets dialogView on it before each
        // show, so the button references found below stay tied to what is displayed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        dialogView = getLayoutInflater().inflate(R.layout.dialog_free_video, null);
        // A dialog left showing from an earlier view is dismissed before the field is replaced, so
        // it is not orphaned.
        if(videoDialog != null && videoDialog.isShowing()) videoDialog.dismiss();
        videoDialog = builder.create();
        videoButton = dialogView.findViewById(R.id.btnVideo);
        videoTooLongText = dialogView.findViewById(R.id.tvVideoTooLong);
        timerText = dialogView.findViewById(R.id.timer);
        videoTooLongText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);

        MediaStoreHelper.scanDownloadsDir(getActivity());
        MediaStoreHelper.scanPicturesDir(getActivity());
        // Clearing all callbacks first keeps a recreated view from running two polling loops at
        // once.
        handler.removeCallbacksAndMessages(null);
        startTimer();
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop with the view, so refreshAdStatus does not keep updating a dialog
        // whose view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // memantau status tombol video
    private void startTimer() {
        try {
            // After removing any earlier runnable, the first run happens synchronously and each
            // run then reposts itself, giving one tick every 2.5 seconds.
            if(premiumUser) return;
            if (timerRunnable != null) handler.removeCallbacks(timerRunnable);
            // runnable memantau status tombol
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshAdStatus();

                    // cek tiap 2.5 detik
                    handler.postDelayed(this, 2500);
                }
            };
            // Running once immediately sets the button state without waiting for the first
            // 2.5-second delay.
            timerRunnable.run();
        } catch (Exception ignored) {}
    }

    private void refreshAdStatus() {
        try {
            if(premiumUser) return;
            // Once access is granted, the runnable keeps rescheduling but each tick returns here
            // without calling the host.
            if(AppPreferences.getInstance(getActivity()).canAccessLapBos()) return;
            ((VNvg) requireActivity()).loadRewardedInterstitialAd();
            updateVideoButton();
        } catch (Exception ignored) {}
    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * fragment starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new StartActivityForResult(), result -> onTrxResult(result));

    private void onTrxResult(ActivityResult result) {
        try {
            // The result must carry a JSON list of SearchState under "result"; a missing intent, a
            // null list or bad JSON all end in the same no-transactions toast.
            String sJson = result.getData().getStringExtra("result");
            Gson ser = new Gson();
            List<SearchState> states = ser.fromJson(sJson, new TypeToken<List<SearchState>>() {}.getType());
            if (states == null) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_trx_for_this_date), Toast.LENGTH_SHORT).show();
                return;
            }

            String buff = buildReportText(states);
            shareToWhatsApp(buff);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_trx_for_this_date), Toast.LENGTH_SHORT).show();
        }
    }

    private void onReportClick(View view) {
        // The dialog appears only when access is missing, and the same check then stops the click,
        // so VRcpt is launched only with access.
        showVideoDialog();
        if(!AppPreferences.getInstance(getActivity()).canAccessLapBos()) return;
        try {
            // rekap is "1" when the recap option is checked and empty otherwise; for_result is the
            // one extra that onPrintClick does not send, and the result goes to onTrxResult.
            String rekap = recapRadio.isChecked() ? "1" : "";
            Intent mIntent = new Intent(getActivity(), VRcpt.class);
            mIntent.putExtra("periode", selectedDate);
            mIntent.putExtra("rekap", rekap);
            mIntent.putExtra("for_result", "1");
            resultLauncher.launch(mIntent);
        } catch (Exception ignored) { }
    }

    private void onPrintClick(View view) {
        showVideoDialog();
        if(!AppPreferences.getInstance(getActivity()).canAccessLapBos()) return;
        try {
            // Same extras as onReportClick without for_result, started without waiting for a
            // result.
            String rekap = recapRadio.isChecked() ? "1" : "";
            Intent mIntent = new Intent(getActivity(), VRcpt.class);
            mIntent.putExtra("periode", selectedDate);
            mIntent.putExtra("rekap", rekap);
            startActivity(mIntent);
        } catch (Exception ignored) { }
    }

    private void onDateClick(View view) {
        showDatePicker();
    }

    /**
     * Writes data to DailyReport.txt and returns true on success; shareToWhatsApp then looks the
     * file up again to attach it.
     */
    private boolean saveDailyReport(String data) {
        try {
            // Under scoped storage the file goes into the MediaStore downloads collection;
            // otherwise it is written directly under StoragePaths.imagesDir.
            if(MediaStoreHelper.requiresScopedStorage()) {
                try {
                    // Earlier entries matching the stripped name are removed before a new one is
                    // inserted; shareToWhatsApp also looks for "DailyReport (1).txt" in case the
                    // new entry got a suffixed name.
                    MediaStoreHelper.deleteFilesByName(getActivity(), NumberUtils.stripFileExtension("DailyReport.txt"));
                    ContentResolver contentResolver = getActivity().getContentResolver();
                    ContentValues contentValues = MediaStoreHelper.textValues("DailyReport.txt");

                    // save to download directory
                    Uri txtUri = contentResolver.insert(MediaStoreHelper.getDownloadsUri(), contentValues);
                    // If insert returns null, nothing is written and the method still goes on to
                    // return true.
                    if(txtUri != null) {
                        try (OutputStream os = getActivity().getContentResolver().openOutputStream(txtUri)) {
                            // getBytes encodes with the platform default charset.
                            os.write(data.getBytes());
                        }
                    }
                    MediaStoreHelper.scanDownloadsDir(getActivity());
                    MediaStoreHelper.scanPicturesDir(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                // Before scoped storage, the directory is created if missing and any old file is
                // deleted; if either step fails, "Text Error" is shown and the method returns
                // false.
                File dailyReportImage = new File(StoragePaths.imagesDir);
                if (!dailyReportImage.exists()) {
                    if (!dailyReportImage.mkdirs()) {
                        Toast.makeText(getActivity(),"Text Error",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                // The path is built by plain concatenation, so imagesDir has to end with a
                // separator; shareToWhatsApp builds the same path for the FileProvider Uri.
                File imgFile  = new File(StoragePaths.imagesDir + "DailyReport.txt");
                if(imgFile.exists() && !imgFile.delete()) {
                    Toast.makeText(getActivity(),"Text Error",Toast.LENGTH_SHORT).show();
                    return false;
                }

                try (FileOutputStream fos = new FileOutputStream(imgFile)) {
                    fos.write(data.getBytes());
                    fos.flush();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves a non-empty phone as the owner phone, picks the WhatsApp package, and sends buff
     * either as text or as an attached file, addressed through the "jid" extra.
     */
    private void shareToWhatsApp(String buff) {
        if(!phoneField.getText().toString().equals(""))
            prefs.setOwnerPhone(phoneField.getText().toString());
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_SEND);
        String waPackage = prefs.getWaJenis();
        // Only before scoped storage is the stored package checked; if it is not installed, the
        // choice switches between com.whatsapp and com.whatsapp.w4b and is saved.
        if(!MediaStoreHelper.requiresScopedStorage()) {
            // validasi paket whatsapp
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                packageManager.getPackageInfo(waPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                if(waPackage.equals("com.whatsapp"))
                    waPackage = "com.whatsapp.w4b";
                else
                    waPackage = "com.whatsapp";
                prefs.setWaJenis(waPackage);
            }
        }
        mIntent.setPackage(waPackage);
        mIntent.putExtra("jid", phoneField.getText().toString() + "@s.whatsapp.net");
        if(asFileCheckBox.isChecked()) {
            // permission saat hendak mereferensi ke media storage
            boolean hasPermission = PermissionHelper.hasStoragePermission(getActivity());
            if(hasPermission) {

                // buat file laporan
                boolean saved = saveDailyReport(buff);
                if(!saved) {
                    return;
                }

                // sertakan alamat file laporan
                mIntent.setType("application/txt");
                Uri u = null;

                // Looks up the saved entry's id in downloads, first as DailyReport.txt and then as
                // "DailyReport (1).txt"; if neither is found, u stays null and the intent carries
                // a null stream.
                if(MediaStoreHelper.requiresScopedStorage()) {
                    String fileName = "DailyReport.txt";
                    Cursor c = MediaStoreHelper.findDownloadFile(getActivity(),fileName);
                    if(c != null) {
                        int idCol = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        if(c.moveToNext()) {
                            long id = c.getLong(idCol);
                            u = ContentUris.withAppendedId(MediaStoreHelper.getDownloadsUri(),id);
                        }
                        c.close();
                    }
                    // periksa "fileName (1).txt"
                    if(u == null) {
                        // For example, "DailyReport.txt" gives the base "DailyReport" and the
                        // alternate "DailyReport (1).txt".
                        String baseName = fileName.replace(".txt","");
                        String alternateFileName = baseName + " (1).txt";
                        c = MediaStoreHelper.findDownloadFile(getActivity(),alternateFileName);
                        if(c != null) {
                            int idCol = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                            if(c.moveToNext()) {
                                long id = c.getLong(idCol);
                                u = ContentUris.withAppendedId(MediaStoreHelper.getDownloadsUri(),id);
                            }
                            c.close();
                        }
                    }
                } else {
                    File f = new File(StoragePaths.imagesDir + "DailyReport.txt");
                    // The authority is the package name plus ".fileprovider", which must match a
                    // FileProvider declared for the app.
                    u = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", f);
                }
                mIntent.putExtra(Intent.EXTRA_STREAM, u);
            } else {
                ActivityCompat.requestPermissions(getActivity(), PermissionHelper.getStoragePermissions(), 10002);
                return;
            }
        } else {
            mIntent.putExtra(Intent.EXTRA_TEXT, buff);
            mIntent.setType("text/plain");
        }
        // Grants the receiving app read access to the attached Uri.
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // n_b05 counts send attempts: an empty value becomes 1, otherwise the stored number
            // plus one, so "4" becomes 5; it is saved before startActivity, so a failed launch
            // still counts.
            String s_n = prefs.getSetting("n_b05");
            int n;
            if (NumberUtils.isEmpty(s_n)) {
                prefs.putSetting("n_b05", "1");
                n = 1;
            } else {
                n = Integer.parseInt(s_n) + 1;
            }
            prefs.putSetting("n_b05", String.valueOf(n));
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            if(waPackage.equals("com.whatsapp"))
                waPackage = "com.whatsapp.w4b";
            else
                waPackage = "com.whatsapp";
            prefs.setWaJenis(waPackage);
            Toast.makeText(getActivity(),"Error: Please try again",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends each state's non-empty keyword and a newline after each state whose hasMore flag is
     * set, then one final newline; keywords "A" with hasMore and "B" without give "A\nB\n". An
     * exception returns the text built so far.
     */
    private String buildReportText(List<SearchState> states) {
        String buff = "";
        SearchState state;
        try {
            for (int i=0; i < states.size(); i++) {
                state = states.get(i);
                if(!state.getKeyword().equals("")) buff += state.getKeyword().toString();
                if(state.isHasMore()) buff += "\n";
            }
            buff += "\n";
        } catch (Exception ignored) { }
        return buff;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            startActivity(new Intent(getActivity(), VStgLapor.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDatePicker() {
        // sdf gives the form shown in the field, with day, short month name and year; isdf gives
        // the yyyy-MM-dd value kept in selectedDate.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.US);
        SimpleDateFormat isdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // The picker always opens on the current date, not on selectedDate.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year_, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // monthOfYear is zero-based, as Calendar.set expects, so it passes through
                        // unchanged.
                        newDate.set(year_, monthOfYear, dayOfMonth);
                        dateField.setText(sdf.format(newDate.getTime()));
                        selectedDate = isdf.format(newDate.getTime());
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Sets the dialog button from the host's state in order of priority: a loaded ad enables Watch
     * Video, and no network, loading or any other state each show a disabled label.
     */
    private void updateVideoButton() {
        try {
            // ready
            if(((VNvg)requireActivity()).rewardedInterstitialAd != null) {
                videoButton.setEnabled(true);
                videoButton.setText(getString(R.string.watch_video));
            } else {
                // no internet
                if(!NetworkUtil.isConnected(requireActivity())) {
                    videoButton.setEnabled(false);
                    videoButton.setText(R.string.tidak_ada_internet);
                }
                else {
                    // loading
                    if(((VNvg)requireActivity()).rewardLoading) {
                        videoButton.setEnabled(false);
                        videoButton.setText(R.string.loading);
                    }
                    // others
                    else {
                        videoButton.setEnabled(false);
                        videoButton.setText(R.string.please_wait);
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Acts only when an ad is loaded: it closes the dialog, tags rewardSource with "f_lap_bos" and
     * asks the host to show the ad.
     */
    private void onVideoClick(View view) {
        try {
            if(((VNvg)requireActivity()).rewardedInterstitialAd != null) {
                videoDialog.dismiss();
                ((VNvg)requireActivity()).rewardSource = "f_lap_bos";
                ((VNvg)requireActivity()).showRewardedAd();
            }
        } catch (Exception e) { }
    }

    /**
     * Returns before touching the dialog once access is granted; otherwise it refreshes the
     * button, binds both button listeners and shows the dialog with dialogView.
     */
    private void showVideoDialog() {
        if(AppPreferences.getInstance(getActivity()).canAccessLapBos()) return;
        updateVideoButton();
        videoButton.setOnClickListener(v -> onVideoClick(v));
        videoDialog.setView(dialogView);
        videoDialog.show();
        MaterialButton buyButton = dialogView.findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(v -> onBuyClick(v));
    }

    /**
     * Opens VPrc and closes the video dialog.
     */
    private void onBuyClick(View view) {
        Intent mIntent = new Intent(getActivity(), VPrc.class);
        startActivity(mIntent);
        videoDialog.dismiss();
    }
}
