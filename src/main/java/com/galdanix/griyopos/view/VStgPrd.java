/*
 * Lets an admin edit the item and transaction settings held by SettingDao, and copy stored product
 * and logo images into the device's shared picture collection. onCreate applies the saved
 * language, checks the admin flag, builds an AesCipher and binds the views. It hides the image
 * migration block unless MediaStoreHelper reports scoped storage, and hides the other-price block
 * unless AppPreferences grants full access. populateViews loads the stored flags, click listeners
 * toggle the dependent layouts, and saveSettings writes each switch back as "1" or an empty string
 * before finishing. When the other-price block is enabled, saveSettings first compares an
 * encrypted store id and closes without saving if it does not match.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;

import app.dao.BaseDao;
import app.dao.ItemDao;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.prefs.StoragePaths;
import app.util.AesCipher;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Locale;

public class VStgPrd extends AppCompatActivity {

    /**
     * Each switch maps to one flag in SettingDao that populateViews reads and saveSettings writes
     * back.
     */
    SwitchMaterial useCodeSwitch, useBarcodeSwitch, useFrontCameraSwitch, useExternalBarcodeSwitch, useGroupSwitch, useUnitSwitch;
    SwitchMaterial useBuyPriceSwitch, useStockSwitch, useStockMergeSwitch, useMaterialSwitch, useMaterialSearchSwitch, useMaterialShowSwitch;
    SwitchMaterial useFixedProfitSwitch, otherPriceNoEditSwitch, otherPriceNoteSwitch;

    /**
     * Sub-sections that are shown only while their parent switch (barcode, stock or material) is
     * on.
     */
    LinearLayout barcodeLayout, stockLayout, materialSearchLayout;
    LinearLayout migrateImageLayout;
    LinearLayout otherPriceLayout;

    Button migrateImageButton;
    TextView migrateStatusText;

    SettingDao prefs;
    /**
     * Built in onCreate from SecurePrefs values; saveSettings uses it to encrypt the cached store
     * id for the comparison.
     */
    public AesCipher cipher;

    /**
     * Set in onCreate when AppPreferences.canAccessAll is true. It keeps the other-price block
     * visible and turns on the store id check in saveSettings.
     */
    private boolean otherPriceEnabled = false;


    /**
     * Makes the language stored in AppPreferences the default locale and applies it to both this
     * activity's and the application's resources. onCreate calls it before setContentView so the
     * layout inflates with that language's strings.
     */
    private void applyLocale(){
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
    /**
     * Only a stored "1" checks a switch; any other value, including an empty string, leaves the
     * switch as the layout defines it. The three sub-layouts are set both ways here because the
     * click listeners are bound later and do not fire on setChecked.
     */
    private void populateViews(){
        //1 Gunakan
        if(prefs.getItemUseCode().equals("1")){
            useCodeSwitch.setChecked(true);
        }
        if(prefs.getItemUseBarcode().equals("1")){
            useBarcodeSwitch.setChecked(true);
            barcodeLayout.setVisibility(View.VISIBLE);
        }else{
            barcodeLayout.setVisibility(View.GONE);
        }
        if(prefs.getTrxUseFrontCamera().equals("1")){
            useFrontCameraSwitch.setChecked(true);
        }
        if(prefs.getTrxUseExtBarcode().equals("1")){
            useExternalBarcodeSwitch.setChecked(true);
        }
        if(prefs.getItemUseGroup().equals("1")){
            useGroupSwitch.setChecked(true);
        }
        if(prefs.getItemUseUnit().equals("1")){
            useUnitSwitch.setChecked(true);
        }
        if(prefs.getItemUseBuyPrice().equals("1")){
            useBuyPriceSwitch.setChecked(true);
        }
        if(prefs.getItemUseStock().equals("1")){
            useStockSwitch.setChecked(true);
            stockLayout.setVisibility(View.VISIBLE);
        }else{
            stockLayout.setVisibility(View.GONE);
        }
        if(prefs.getItemUseMaterial().equals("1")){
            useMaterialSwitch.setChecked(true);
            materialSearchLayout.setVisibility(View.VISIBLE);
        }else{
            materialSearchLayout.setVisibility(View.GONE);
        }

        if(prefs.getItemUseStockGabung().equals("1")){
            useStockMergeSwitch.setChecked(true);
        }
        if(prefs.getItemUseMaterialSearch().equals("1")){
            useMaterialSearchSwitch.setChecked(true);
        }
        if(prefs.getItemUseMaterialShowList().equals("1")){
            useMaterialShowSwitch.setChecked(true);
        }
        if(prefs.getItemUseLabaTetap().equals("1")){
            useFixedProfitSwitch.setChecked(true);
        }
        // other price
        if(prefs.getItemUseNoManualPrice().equals("1")){
            otherPriceNoEditSwitch.setChecked(true);
        }
        if(prefs.getItemNoteOtherPrice().equals("1")){
            otherPriceNoteSwitch.setChecked(true);
        }
    }

    /**
     * Publishes one image from StoragePaths.imagesDir into the MediaStore images collection under
     * the given name, and does so only when MediaStoreHelper reports scoped storage. An image that
     * findImageUri already finds is skipped. Otherwise the entry is inserted with IS_PENDING true,
     * filled from the file in 1 KB chunks, then updated to IS_PENDING false so it becomes visible
     * only once complete. It returns false only when the content resolver cannot be obtained; copy
     * errors are swallowed and it still returns true.
     */
    private boolean copyImageToGallery(String item, File src, File dst){
        if (MediaStoreHelper.requiresScopedStorage()){
            ContentResolver resolver ;
            try {
                resolver = getApplicationContext().getContentResolver();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error file: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();

                return false;
            }

            try{
                File fileSrc = new File(StoragePaths.imagesDir + item);
                if(MediaStoreHelper.findImageUri(getApplicationContext(), item) != null){
                    return true;
                }else {
                    try (FileInputStream fileInputStream = new FileInputStream(fileSrc)) {
                    if (fileSrc.exists()) {
                        // add image to gallery
                        ContentValues detailValues = MediaStoreHelper.jpgValues(item);
                        detailValues.put(MediaStore.Images.Media.IS_PENDING, true);
                        Uri imageUri = resolver.insert(MediaStoreHelper.getImagesUri(), detailValues);
                        try (OutputStream fos = resolver.openOutputStream(imageUri)) {
                        int availableBytes = 0;
                        byte[] buffer = new byte[1024];

                        // read returns -1 at end of file; the loop stops on any count not above
                        // zero and writes only the bytes read in each pass.
                        while ((availableBytes = fileInputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, availableBytes);
                        }
                        }

                        detailValues.put(MediaStore.Images.Media.IS_PENDING, false);
                        resolver.update(imageUri, detailValues, null, null);
                    }
                    }
                }

            }catch (Exception ex){

            }

        }
        return true;
    }

    private void onMigrateClicked(View view){
        migrateImages();
    }
    /**
     * Copies Product_<n>.jpg for n from 1 to dao.maxId, then LogoPrint.jpg, LogoWA.jpg and
     * Watermark.jpg, into the gallery. A file is copied only when its source exists and nothing
     * exists yet at the pictures path built from getPicturesDirPath and getEmptyPath. The status
     * label shows the last file handled. The finish toast and label appear even after an
     * exception, but an early return on a false copy result skips them.
     */
    private void migrateImages() {
        try {
            migrateStatusText.setText("");
            BaseDao dao = new ItemDao(getApplicationContext());
            String dirPath = MediaStoreHelper.getPicturesDirPath();
            File dir = new File(dirPath);
            if(!dir.exists()){
                // make the directory
                ContentResolver resolver = getApplicationContext().getContentResolver();
                ContentValues detailValues = new ContentValues();
                detailValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Shop Register");
                detailValues.put(MediaStore.Images.Media.IS_PENDING, false);
                resolver.insert(MediaStoreHelper.getImagesUri(), detailValues);
            }
            String srcDir = StoragePaths.imagesDir;


            // maxId comes back as text and parseIntSafe turns it into the loop bound; for example,
            // "25" checks Product_1.jpg through Product_25.jpg, and a bound of 0 or less skips the
            // loop.
            String maxId = dao.maxId();
            int totalItems = NumberUtils.parseIntSafe(maxId);
            for (int i = 1; i <= totalItems; i++) {


                String pathLama = "Product_" + i + ".jpg";
                File fLama = new File(srcDir + pathLama);
                if(fLama.exists()) {
                    String dstPath = MediaStoreHelper.getPicturesDirPath() + MediaStoreHelper.getEmptyPath() + pathLama;
                    File f = new File(dstPath);
                    // This checks the destination by file path, while copyImageToGallery
                    // separately looks up MediaStore by name; if either finds the image, no bytes
                    // are copied.
                    if (!f.exists()) {
                        boolean resCopyImage = copyImageToGallery(pathLama, fLama, f);
                        if (!resCopyImage) {
                            return;
                        }
                        String info = getString(R.string.product_image) + ": " + pathLama;
                        migrateStatusText.setText(info);
                    }
                }
            }


            // The three fixed image names below go through the same exists, destination and copy
            // steps as the product loop.
            String pathLama = "LogoPrint.jpg";
            File fLama = new File(srcDir + pathLama);
            if(fLama.exists()) {
                String dstPath = MediaStoreHelper.getPicturesDirPath() + MediaStoreHelper.getEmptyPath() + pathLama;
                File f = new File(dstPath);
                if (!f.exists()) {
                    boolean resCopyImage = copyImageToGallery(pathLama, fLama, f);
                    if (!resCopyImage) {
                        return;
                    }
                    String info = getString(R.string.product_image) + ": " + pathLama;
                    migrateStatusText.setText(info);
                }
            }
            pathLama = "LogoWA.jpg";
            fLama = new File(srcDir + pathLama);
            if(fLama.exists()) {
                String dstPath =  MediaStoreHelper.getPicturesDirPath() + MediaStoreHelper.getEmptyPath() + pathLama;
                File f = new File(dstPath);
                if (!f.exists()) {
                    boolean resCopyImage = copyImageToGallery(pathLama, fLama, f);
                    if (!resCopyImage) {
                        return;
                    }
                    String info = getString(R.string.product_image) + ": " + pathLama;
                    migrateStatusText.setText(info);
                }
            }
            pathLama = "Watermark.jpg";
            fLama = new File(srcDir + pathLama);
            if(fLama.exists()) {
                String dstPath = MediaStoreHelper.getPicturesDirPath() + MediaStoreHelper.getEmptyPath() + pathLama;
                File f = new File(dstPath);
                if (!f.exists()) {
                    boolean resCopyImage = copyImageToGallery(pathLama, fLama, f);
                    if (!resCopyImage) {
                        return;
                    }
                    String info = getString(R.string.product_image) + ": " + pathLama;
                    migrateStatusText.setText(info);
                }
            }

        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
        Toast.makeText(getApplicationContext(), getString(R.string.selesai), Toast.LENGTH_SHORT).show();
        migrateStatusText.setText(R.string.selesai);
    }

    /**
     * Click listeners read the switch after the tap has toggled it, so the sub-layout matches the
     * new value; they do not fire on setChecked calls.
     */
    private void toggleBarcodeLayout(View view){
        if(useBarcodeSwitch.isChecked()){
            barcodeLayout.setVisibility(View.VISIBLE);
        }else{
            barcodeLayout.setVisibility(View.GONE);
        }
    }
    private void toggleStockLayout(View view){
        if(useStockSwitch.isChecked()){
            stockLayout.setVisibility(View.VISIBLE);
        }else{
            stockLayout.setVisibility(View.GONE);
        }
    }
    private void toggleMaterialSearchLayout(View view){
        if(useMaterialSwitch.isChecked()){
            materialSearchLayout.setVisibility(View.VISIBLE);
        }else{
            materialSearchLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Reports OK and saves. saveSettings finishes on success or on a store id mismatch, and the
     * finish here still closes the screen after a SQLException.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        saveSettings();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyLocale();

        setContentView(R.layout.setting_produk);

        // finish only schedules the close, so for a non-admin the rest of the setup below still
        // runs.
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            finish();
        }

        // The cipher takes its first two inputs from SecurePrefs and a 16-byte array as the third;
        // saveSettings is its only user here.
        cipher = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(getApplicationContext()).getFieldS(),
                new byte[16]);

        useCodeSwitch = findViewById(R.id.swUseCode);
        useBarcodeSwitch = findViewById(R.id.swUseBarcode);
        useFrontCameraSwitch = findViewById(R.id.swUseFrontCamera);
        useExternalBarcodeSwitch = findViewById(R.id.swUseExternalBarcode);
        useGroupSwitch = findViewById(R.id.swUseGroupProduct);
        useUnitSwitch = findViewById(R.id.swUseUnitProduct);

        useBuyPriceSwitch = findViewById(R.id.swUseBuyPrice);

        useStockSwitch = findViewById(R.id.swUseStock);
        useStockMergeSwitch = findViewById(R.id.swUseStockGabung);
        useMaterialSwitch = findViewById(R.id.swUseMaterial);
        useMaterialSearchSwitch = findViewById(R.id.swUseMaterialSearch);
        useMaterialShowSwitch = findViewById(R.id.swUseMaterialShow);

        useFixedProfitSwitch = findViewById(R.id.swUseLabaTetap);


        otherPriceNoEditSwitch = findViewById(R.id.swHargaLainNoEdit);
        otherPriceNoteSwitch = findViewById(R.id.swNoteHargaLain);


        barcodeLayout = findViewById(R.id.llBarcode);
        stockLayout = findViewById(R.id.llStock);
        materialSearchLayout = findViewById(R.id.llMaterialSearch);

        migrateImageLayout = findViewById(R.id.llMigrasiImage);
        otherPriceLayout = findViewById(R.id.llHargaLain);


        migrateImageButton = findViewById(R.id.btnMigrasiImage);
        migrateStatusText = findViewById(R.id.tvMigrasi);
        // The migration block is offered only where scoped storage is required, the same condition
        // copyImageToGallery checks before it does anything.
        if(!MediaStoreHelper.requiresScopedStorage()){
            migrateImageLayout.setVisibility(View.GONE);
        }

        // Without full access the other-price block is hidden and otherPriceEnabled stays false,
        // so saveSettings skips the store id check.
        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll()){
            otherPriceLayout.setVisibility(View.GONE);
        }else{
            otherPriceEnabled = true;
        }


        setTitle(getString(R.string.item));


        prefs = new SettingDao(getApplicationContext());
        // populateViews runs before the click listeners are bound, so it sets the sub-layout
        // visibility itself.
        populateViews();

        useBarcodeSwitch.setOnClickListener(this::toggleBarcodeLayout);
        useStockSwitch.setOnClickListener(this::toggleStockLayout);
        useMaterialSwitch.setOnClickListener(this::toggleMaterialSearchLayout);
        migrateImageButton.setOnClickListener(this::onMigrateClicked);

        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_done saves and finishes; home goes through onBackPressed, which also saves.
        switch (item.getItemId()) {
            case R.id.action_done:
                saveSettings();
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Full or ad access hides the banner frame and returns; otherwise App.loadBanner receives the
     * frame and its background layout. Exceptions from either branch are dropped, so the screen
     * opens without a banner.
     */
    public void runAdmobBanner(View rootView){
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()){
            try {
                FrameLayout frameLayout = rootView.findViewById(R.id.banner_frame);

                //Hiding the banner
                frameLayout.setVisibility(View.GONE);
            } catch (Exception e){

            }
            return;
        }
        try{
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.banner_frame);
            LinearLayout layout = rootView.findViewById(R.id.llFrameBg);

            ((App) getApplication()).loadBanner(frameLayout, layout);
        }catch (Exception e){

        }


    }

    /**
     * Writes each switch back to SettingDao as "1" or an empty string and finishes. A SQLException
     * stops the remaining writes, shows its message in a toast and leaves the activity open.
     */
    void saveSettings(){
        try{
            App app = ((App) getApplication());
            // with other-price settings available, the cached store id must match before anything is saved
            if (otherPriceEnabled){
                // Encrypts the trimmed cachedStoreId with the cipher from onCreate and compares
                // the trimmed result with a fixed string. On a mismatch finish is called and no
                // setting is written. A null cachedStoreId would throw a NullPointerException,
                // which the SQLException catch does not handle.
                if(!cipher.encrypt(app.cachedStoreId.trim()).trim().equals("6hhGXcj87hIRRnwpkgvFxXYZUnT9y849lSi3i2qQrGA=")){
                    finish();
                    return;
                }
            }

            if (useCodeSwitch.isChecked()){
                prefs.setItemUseCode("1");
            }else{
                prefs.setItemUseCode("");
            }
            if (useBarcodeSwitch.isChecked()){
                prefs.setItemUseBarcode("1");
            }else{
                prefs.setItemUseBarcode("");
            }
            if (useExternalBarcodeSwitch.isChecked()){
                prefs.setTrxUseExtBarcode("1");
            }else{
                prefs.setTrxUseExtBarcode("");
            }
            if (useFrontCameraSwitch.isChecked()){
                prefs.setTrxUseFrontCamera("1");
            }else{
                prefs.setTrxUseFrontCamera("");
            }

            if (useGroupSwitch.isChecked()){
                prefs.setItemUseGroup("1");
            }else{
                prefs.setItemUseGroup("");
            }
            if (useUnitSwitch.isChecked()){
                prefs.setItemUseUnit("1");
            }else{
                prefs.setItemUseUnit("");
            }
            if (useGroupSwitch.isChecked()){
                prefs.setItemUseGroup("1");
            }else{
                prefs.setItemUseGroup("");
            }
            if (useBuyPriceSwitch.isChecked()){
                prefs.setItemUseBuyPrice("1");
            }else{
                prefs.setItemUseBuyPrice("");
            }
            if (useStockSwitch.isChecked()){
                prefs.setItemUseStock("1");
            }else{
                prefs.setItemUseStock("");
            }
            if (useStockMergeSwitch.isChecked()){
                prefs.setItemUseStockGabung("1");
            }else{
                prefs.setItemUseStockGabung("");
            }
            if (useMaterialSwitch.isChecked()){
                prefs.setItemUseMaterial("1");
            }else{
                prefs.setItemUseMaterial("");
            }
            if (useMaterialSearchSwitch.isChecked()){
                prefs.setItemUseMaterialSearch("1");
            }else{
                prefs.setItemUseMaterialSearch("");
            }
            if (useMaterialShowSwitch.isChecked()){
                prefs.setItemUseMaterialShowList("1");
            }else{
                prefs.setItemUseMaterialShowList("");
            }
            if (useFixedProfitSwitch.isChecked()){
                prefs.setItemUseLabaTetap("1");
            }else{
                prefs.setItemUseLabaTetap("");
            }
            // These two flags are written even when otherPriceLayout is hidden, using whatever
            // populateViews loaded into the switches.
            if (otherPriceNoEditSwitch.isChecked()){
                prefs.setItemUseNoManualPrice("1");
            }else{
                prefs.setItemUseNoManualPrice("");
            }
            if (otherPriceNoteSwitch.isChecked()){
                prefs.setItemNoteOtherPrice("1");
            }else{
                prefs.setItemNoteOtherPrice("");
            }


            finish();

        } catch (SQLException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
