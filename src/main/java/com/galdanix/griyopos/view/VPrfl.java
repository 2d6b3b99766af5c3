/*
 * Lets an admin edit the store profile (name, phone, address, city) and a printer footer setting,
 * and manage four logo images keyed "print", "wa", "wm" and "bawah". Each key maps to a fixed JPEG
 * name under MediaStoreHelper.getEmptyPath(). loadLogo, saveLogo, rotateLogo and deleteLogo
 * rebuild that name and then branch on MediaStoreHelper.requiresScopedStorage(): MediaStore
 * entries when it is true, plain files when it is false. A logo tap flows through pickImage, one
 * of four result launchers, a confirmation dialog and saveLogo, and refreshLogos then redraws all
 * four previews. The dirty flag decides whether leaving the screen asks to save.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.StoreProfile;

import dao.SettingDao;
import app.dao.StoreTable;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.prefs.StoragePaths;
import app.util.DatabaseHelper;
import app.util.DateRanges;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class VPrfl extends AppCompatActivity {
	EditText storeNameInput;
	EditText addressInput;
	EditText cityInput;
	EditText phoneInput;
	EditText footerInput;
	Button rotatePrintButton;
	Button deletePrintButton;
	Button rotateWaButton;
	Button rotateBottomButton;
	Button deleteWaButton;
	Button rotateWatermarkButton;
	Button deleteWatermarkButton;
	Button deleteBottomButton;
	Button saveButton;
	ImageView printLogoView;
	ImageView waLogoView;
	ImageView bottomLogoView;
	ImageView watermarkView;
	LinearLayout watermarkLayout;
	LinearLayout bottomLogoLayout;
	StoreTable storeTable;
	SettingDao miscSettings;
	/**
	 * Set by any footer focus change, or by onBackPressed when a text field differs from the
	 * stored profile. It is never reset, so once it is set every later back press shows the save
	 * prompt.
	 */
	private boolean dirty = false;
	/**
	 * Read in onCreate from canAccessAll(). When false, the watermark row is hidden, the bottom
	 * logo row is collapsed, and tapping the watermark preview shows a notice instead of the
	 * picker.
	 */
	private boolean premium = false;

	/**
	 * Makes the saved language code the default Locale and pushes the changed configuration to
	 * both the activity's and the application's Resources. onCreate calls this before
	 * setContentView so the inflated layout picks up the chosen strings.
	 */
	private void applyLocale() {
		AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
		String lang = prefs.getLang();
		
		Configuration conf = getResources().getConfiguration();
		Locale lk = new Locale(lang);
		Locale.setDefault(lk);
		conf.locale = lk;
		getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
		
		Context applicationContext = getApplicationContext();
		Resources res = applicationContext.getResources();
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	/**
	 * For each key, shows the decoded logo with no filter, or a placeholder drawable tinted gray
	 * when loadLogo returns null. clearColorFilter is needed because a gray filter set on an
	 * earlier pass stays on the view until it is cleared.
	 */
	private void refreshLogos() {
		Bitmap bm = loadLogo("print");
		if (bm != null) {
			printLogoView.setImageBitmap(bm);
			printLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			printLogoView.clearColorFilter();
		} else {
			printLogoView.setImageResource(R.drawable.storefront);
			printLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			printLogoView.setColorFilter(Color.GRAY);
		}
		
		bm = loadLogo("wa");
		if (bm != null) {
			waLogoView.setImageBitmap(bm);
			waLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			waLogoView.clearColorFilter();
		} else {
			waLogoView.setImageResource(R.drawable.storefront);
			waLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			waLogoView.setColorFilter(Color.GRAY);
		}
		
		bm = loadLogo("wm");
		if (bm != null) {
			watermarkView.setImageBitmap(bm);
			watermarkView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			watermarkView.clearColorFilter();
		} else {
			watermarkView.setImageResource(R.drawable.cards_club);
			watermarkView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			watermarkView.setColorFilter(Color.GRAY);
		}
		
		bm = loadLogo("bawah");
		if (bm != null) {
			bottomLogoView.setImageBitmap(bm);
			bottomLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bottomLogoView.clearColorFilter();
		} else {
			bottomLogoView.setImageResource(R.drawable.ic_image);
			bottomLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bottomLogoView.setColorFilter(Color.GRAY);
		}
	}

	/**
	 * Stores the image at uri as the logo file filePath, scaled so its longer side is max pixels,
	 * then redraws the previews. lp is the logo key, used for the delete prompt if the scoped path
	 * fails.
	 */
	private void saveLogo(Uri uri, String filePath, String lp, int max){
		try {
			InputStream in;
			in = getContentResolver().openInputStream(uri);
			if (MediaStoreHelper.requiresScopedStorage()) {
				ContentResolver resolver = getContentResolver();

				Uri entryUri;
				// With scoped storage, every existing MediaStore image matching filePath is
				// deleted first, so one entry per logo name remains after the insert below.
				Cursor tmp = MediaStoreHelper.findImageFile(getApplicationContext(), filePath);
				if (tmp != null) {
					int id = tmp.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID );
					tmp.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME );
					while(tmp.moveToNext()){
						long uid = tmp.getLong(id);
						entryUri = ContentUris.withAppendedId(MediaStoreHelper.getImagesUri(), uid);
						resolver.delete(entryUri, null, null );
					}
				}

				resolver = getContentResolver();
				ContentValues values = MediaStoreHelper.jpgValues(filePath);
				// The entry is inserted as pending, written, then updated with IS_PENDING false,
				// so it becomes visible only once the JPEG is complete.
				values.put(MediaStore.Images.Media.IS_PENDING, true);
				entryUri = resolver.insert(MediaStoreHelper.getImagesUri(), values);
				if (entryUri != null) {
					OutputStream os = getContentResolver().openOutputStream(entryUri );
					// The picked image is decoded and scaled before compressing; for example, a
					// 1000x500 pick with max 250 is stored as 250x125.
					Bitmap bm = ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uri));
					bm = scaleBitmap(bm, max);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, os);

					os.close();
					values.put(MediaStore.Images.Media.IS_PENDING, false);
					resolver.update(entryUri, values, null, null);
				}
			} else {
				// On the legacy path the raw bytes are copied first, then resizeAndSave re-reads,
				// scales and overwrites the same file in place.
				File dir = new File(StoragePaths.imagesDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(StoragePaths.imagesDir + filePath);

				if (file.exists()) {
					file.delete();
				}

				try {
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns 0 or -1.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.flush();
					out.close();
					in.close();
					resizeAndSave(file, lp, max);
				} catch (FileNotFoundException e) {
					Toast.makeText(getApplicationContext(), "File not found. Retry", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Error. Retry", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
			refreshLogos();
		} catch (Exception e) {
			e.printStackTrace();
			// On the scoped path, any exception from the query, insert, decode or write ends in
			// the delete confirmation for this key. On the legacy path the copy's own failures
			// were already reported by the inner toasts.
			if (MediaStoreHelper.requiresScopedStorage()) {
				confirmDelete(lp);
			}
		}
	}

	/**
	 * Positive-button handler for confirmDelete; the dialog and button index are ignored.
	 */
	private void deleteLogoConfirmed(String lp, DialogInterface d, int which){
		deleteLogo(lp);
	}

	/**
	 * Asks before deleting the logo for key lp. "No" only dismisses the dialog; "yes" runs
	 * deleteLogo.
	 */
	private void confirmDelete(String lp){
		Resources res = getResources();
		String message = res.getString(R.string.are_you_sure_delete_image);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setMessage(message)
			.setNegativeButton(android.R.string.no, VPrfl::dismissDialog)
			.setPositiveButton(android.R.string.yes, (d, which) -> {
				deleteLogoConfirmed(lp, d, which);
			})
			.show();
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Returns early when loadLogo yields no bitmap, so a missing or undecodable file is left
	 * alone. The key-to-name mapping matches loadLogo and rotateLogo, and any other key falls back
	 * to the print logo name.
	 */
	private void deleteLogo(String lp){
		if (loadLogo(lp) == null) {
			return;
		}

		String filePath = "LogoPrint.jpg";
		if (lp.equals("wa")) {
			filePath = "LogoWA.jpg";
		} else if (lp.equals("wm")) {
			filePath = "Watermark.jpg";
		} else if (lp.equals("bawah")) {
			filePath = "LogoBwh.jpg";
		}

		filePath = MediaStoreHelper.getEmptyPath() + filePath;

		try {
			if (MediaStoreHelper.requiresScopedStorage()) {
				try {
					Uri entryUri;
					ContentResolver resolver = getContentResolver();

					Cursor tmp = MediaStoreHelper.findImageFile(getApplicationContext(), filePath);
					if (tmp != null) {
						int id = tmp.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
						// Deletes the first matching entry, redraws and returns. If the delete
						// throws, a system delete request for that Uri goes to
						// deleteRequestLauncher, and the loop moves on to the next row.
						while (tmp.moveToNext()) {
							long uid = tmp.getLong(id);
							entryUri = ContentUris.withAppendedId(MediaStoreHelper.getImagesUri(), uid);
							try {
								resolver.delete(entryUri, null, null );
								refreshLogos();
								return;
							} catch (Exception e) {
								List<Uri> uris = new ArrayList<>();
								uris.add(entryUri);

								// createDeleteRequest builds a PendingIntent asking the user to
								// approve deleting media the app cannot delete directly.
								PendingIntent edit = MediaStore.createDeleteRequest(resolver, uris);
								try {
									deleteRequestLauncher.launch(edit.getIntentSender());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			} else {
				// Legacy path: makes sure the images directory exists, then deletes the file; a
				// missing file is simply skipped.
				File dir = new File(StoragePaths.imagesDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(StoragePaths.imagesDir + filePath);

				if (file.exists()) {
					file.delete();
				}
			}
			refreshLogos();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * Maps lp to its file name ("print" or any unknown key gives the print logo), resolves it
	 * through getStorageFile and decodes it. Returns null when the file is absent or cannot be
	 * decoded, and that null is what the other logo methods test to skip their work.
	 */
	private Bitmap loadLogo(String lp){
		String fileName = "LogoPrint.jpg";
		if (lp.equals("wa")) {
			fileName = "LogoWA.jpg";
		} else if (lp.equals("wm")) {
			fileName = "Watermark.jpg";
		} else if (lp.equals("bawah")) {
			fileName = "LogoBwh.jpg";
		}

		fileName = MediaStoreHelper.getEmptyPath() + fileName;
		File file = MediaStoreHelper.getStorageFile(fileName);
		if (!file.exists()) {
			return null;
		}

		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bm != null) {
			return bm;
		}
		return null;
	}

	/**
	 * Writes the footer through SettingDao first, then updates "toko" with the four fields,
	 * DateRanges.nowSeconds() in "lu" and 1 in "ns", and closes. The update has no where clause,
	 * so it applies to every row; loadProfile reads the first.
	 */
	void saveProfile(){
		SQLiteDatabase db = DatabaseHelper.getWritableDb();
		try {
			miscSettings.setPrinterFooter(footerInput.getText().toString());
			
			ContentValues values = new ContentValues();
			values.put("nama_toko", storeNameInput.getText().toString());
			values.put("nohp", phoneInput.getText().toString());
			values.put("alamat", addressInput.getText().toString());
			values.put("kota", cityInput.getText().toString());
			values.put("lu", DateRanges.nowSeconds());
			values.put("ns", 1);
			db.update("toko", values, null, null);
			finish();
		} catch (SQLException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Decodes the file, scales its longer side to max, and overwrites it as a quality-100 JPEG. It
	 * does nothing when the file is missing.
	 */
	private void resizeAndSave(File file, String filePath, int max) {
		if (!file.exists()) {
			return;
		}

		Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
		bm = scaleBitmap(bm, max);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps the aspect ratio and makes the longer side exactly max, truncating the other side by
	 * integer division. For example, 800x600 with max 250 gives 250x187, because 150000/800 is
	 * 187.5. A square or taller image takes the else branch: 300x900 with max 512 gives 170x512.
	 * Smaller images are enlarged (100x50 with max 250 gives 250x125). Any exception, including a
	 * null bm, returns null.
	 */
	private Bitmap scaleBitmap(Bitmap bm, int max) {
		try {
			int ew = bm.getWidth();
			int eh = bm.getHeight();
			int nw = 0;
			int nh = 0;

			if (ew > eh) {
				nw = max;
				nh = (eh * max / ew);
				int top = (max - nh) / 2;
			} else {
				nh = max;
				nw = (ew * max / eh);
				int left = (max - nw) / 2;
			}

			return Bitmap.createScaledBitmap(bm, nw, nh, false);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		// Compares the four text fields to the first stored profile row; the footer text is not
		// compared here. Any difference, or an earlier footer focus change, shows the
		// save-or-discard dialog; otherwise the activity finishes directly.
		final StoreProfile profile = storeTable.getFirst();
		if (!profile.getStoreName().equals(storeNameInput.getText().toString())){
			dirty = true;
		}
		
		if (!profile.getAddress().equals(addressInput.getText().toString())){
			dirty = true;
		}
		
		if (!profile.getCity().equals(cityInput.getText().toString())){
			dirty = true;
		}
		
		if (!profile.getPhone().equals(phoneInput.getText().toString())){
			dirty = true;
		}
		
		if (dirty){
			Resources res = getResources();
			String message = res.getString(R.string.do_you_want_save);
			
			new AlertDialog.Builder(this)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton(R.string.no, this::discardAndExit)
				.setPositiveButton(R.string.ya, this::saveAndExit)
				.show();
		} else {
			finish();
		}
	}
	
	/**
	 * Leaves without saving and without setting a result.
	 */
	private void discardAndExit(DialogInterface d, int which){
		d.dismiss();
		finish();
	}
	
	/**
	 * Saves, then closes with RESULT_OK. If saveProfile hits an SQLException, this still finishes
	 * the activity.
	 */
	private void saveAndExit(DialogInterface d, int which){
		saveProfile();
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyLocale();
		setContentView(R.layout.profile);
		
		AppPreferences prefs = AppPreferences.getInstance(this.getApplicationContext());
		if (!prefs.loadUser().getIsAdmin().equals("1")) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
			finish();
		}

		premium = AppPreferences.getInstance(getApplicationContext()).canAccessAll();
		bindViews();
		storeTable = new StoreTable(getApplicationContext());
		miscSettings = new SettingDao(getApplicationContext());
		loadProfile();
		bindListeners();
		configureViewsForPremiumState();
		refreshLogos();
		showPremiumPromotion();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the edit menu with its delete action hidden and enables the up arrow.
		// requireNonNull throws if the theme supplies no action bar.
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		menu.findItem(R.id.action_delete).setVisible(false);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow goes through onBackPressed so it gets the same unsaved-changes prompt.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens a chooser for content of any MIME type and sends the result to the launcher for lp.
	 * Any key other than "wa", "print" and "bawah" goes to the watermark launcher, and exceptions
	 * from launching are swallowed.
	 */
	void pickImage(String lp) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		
		try {
			if (lp.equals("wa")) {
				waPicker.launch(Intent.createChooser(intent, "Logo"));
			} else if (lp.equals("print")) {
				printPicker.launch(Intent.createChooser(intent, "Logo"));
			} else if (lp.equals("bawah")) {
				bottomPicker.launch(Intent.createChooser(intent, "Logo"));
			} else {
				watermarkPicker.launch(Intent.createChooser(intent, "Logo"));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The launchers are field initializers because registerForActivityResult must be called before
	 * the activity is started.
	 */
	ActivityResultLauncher<Intent> printPicker =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPrintPicked);
	/**
	 * The print logo is stored with its longer side at 250 pixels.
	 */
	private void applyPrintLogo(final Intent intent, DialogInterface dialog, int which){
		saveLogo(intent.getData(), MediaStoreHelper.getEmptyPath()+"LogoPrint.jpg", "print", 250);
	}

	/**
	 * Does nothing when the result carries no Intent; otherwise the user must confirm the
	 * replacement before saveLogo runs.
	 */
	private void onPrintPicked(ActivityResult result) {
		Intent data = result.getData();
		if (data != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setNegativeButton(android.R.string.cancel , null)
				.setMessage(R.string.logo_will_change)
				.setPositiveButton(android.R.string.ok , (d, w) -> {
					applyPrintLogo(data, d, w);
				})
				.show();
		}
	}

	ActivityResultLauncher<Intent> waPicker =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onWaPicked);
	/**
	 * The wa logo is stored with its longer side at 512 pixels.
	 */
	private void applyWaLogo(final Intent intent, DialogInterface dialog, int which){
		saveLogo(intent.getData(), MediaStoreHelper.getEmptyPath()+"LogoWA.jpg", "wa", 512);
	}

	/**
	 * Same confirmation flow as onPrintPicked, for the wa key.
	 */
	private void onWaPicked(ActivityResult result) {
		Intent data = result.getData();
		if (data != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setNegativeButton(android.R.string.cancel , null)
				.setMessage(R.string.logo_will_change)
				.setPositiveButton(android.R.string.ok , (d, w) -> {
					applyWaLogo(data, d, w);
				})
				.show();
		}
	}

	ActivityResultLauncher<Intent> bottomPicker =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onBottomPicked);
	/**
	 * The bawah logo is stored with its longer side at 250 pixels.
	 */
	private void applyBottomLogo(final Intent intent, DialogInterface dialog, int which){
		saveLogo(intent.getData(), MediaStoreHelper.getEmptyPath()+"LogoBwh.jpg", "bawah", 250);
	}

	/**
	 * Same confirmation flow as onPrintPicked, for the bawah key.
	 */
	private void onBottomPicked(ActivityResult result) {
		Intent data = result.getData();
		if (data != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setNegativeButton(android.R.string.cancel , null)
				.setMessage(R.string.logo_will_change)
				.setPositiveButton(android.R.string.ok , (d, w) -> {
					applyBottomLogo(data, d, w);
				})
				.show();
		}
	}

	ActivityResultLauncher<Intent> watermarkPicker =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onWatermarkPicked);
	/**
	 * The watermark is stored with its longer side at 512 pixels.
	 */
	private void applyWatermark(final Intent intent, DialogInterface dialog, int which){
		saveLogo(intent.getData(), MediaStoreHelper.getEmptyPath()+"Watermark.jpg", "wm", 512);
	}

	/**
	 * Same confirmation flow as onPrintPicked, for the wm key.
	 */
	private void onWatermarkPicked(ActivityResult result) {
		Intent data = result.getData();
		if (data != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setNegativeButton(android.R.string.cancel , null)
				.setMessage(R.string.logo_will_change)
				.setPositiveButton(android.R.string.ok , (d, w) -> {
					applyWatermark(data, d, w);
				})
				.show();
		}
	}

	/**
	 * Shared by the delete requests in deleteLogo and the write requests in rotateLogo; its
	 * callback only redraws the previews.
	 */
	ActivityResultLauncher<IntentSender> deleteRequestLauncher = registerIntentSenderLauncher(
			new ActivityResultContracts.StartIntentSenderForResult(), this::onDeleteResult);
	private void onDeleteResult(ActivityResult result){
		refreshLogos();
	}

	// No launcher is created; launching through the result fails and is caught by the callers.
	private ActivityResultLauncher<IntentSender> registerIntentSenderLauncher(
			ActivityResultContracts.StartIntentSenderForResult contract,
			ActivityResultCallback<ActivityResult> callback) {
		return null;
	}

	/**
	 * Rotates the stored logo 90 degrees clockwise and writes it back under the same name,
	 * swapping its dimensions: a 250x125 logo becomes 125x250. Returns early when there is no
	 * decodable logo for lp.
	 */
	private void rotateLogo(String lp) {
		Bitmap bm = loadLogo(lp);
		if (bm == null) {
			return;
		}
		
		String filePath = "LogoPrint.jpg";
		if (lp.equals("wa")) {
			filePath = "LogoWA.jpg";
		} else if (lp.equals("wm")) {
			filePath = "Watermark.jpg";
		} else if (lp.equals("bawah")) {
			filePath = "LogoBwh.jpg";
		}
		filePath = MediaStoreHelper.getEmptyPath() + filePath;

		try {
			if (MediaStoreHelper.requiresScopedStorage()) {
				Uri entryUri;
				ContentResolver resolver = getContentResolver();

				Cursor tmp = MediaStoreHelper.findImageFile(getApplicationContext(), filePath);
				if (tmp != null) {
					int id = tmp.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
					tmp.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
					while (tmp.moveToNext()) {
						long uid = tmp.getLong(id);
						entryUri = ContentUris.withAppendedId(MediaStoreHelper.getImagesUri(), uid);
						// The source pixels are decoded from the MediaStore entry, while bm's
						// width and height from loadLogo set the rectangle passed to createBitmap.
						Bitmap source = ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, entryUri));

						resolver = getContentResolver();

						try {
							Matrix matrix = new Matrix();
							matrix.postRotate(90);
							Bitmap rBitmap = Bitmap.createBitmap(source, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
							// Overwrites the existing entry in place, then updates it with the
							// name values and IS_PENDING false.
							OutputStream os = getContentResolver().openOutputStream(entryUri);
							rBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
							ContentValues values = MediaStoreHelper.jpgValues(filePath);
							values.put(MediaStore.Images.Media.IS_PENDING, false);
							os.close();
							resolver.update(entryUri, values, null, null);
							refreshLogos();
							return;
						} catch (Exception e) {
							List<Uri> uris = new ArrayList<>();
							uris.add(entryUri);

							// When writing fails, createWriteRequest builds a PendingIntent asking
							// the user to allow modifying that Uri. The rotation is not retried
							// here.
							PendingIntent edit = MediaStore.createWriteRequest(resolver, uris);
							try {
								deleteRequestLauncher.launch(edit.getIntentSender());
							} catch (Exception ignored) {
								ignored.printStackTrace();
							}
						}
					}
				}
			} else {
				// The legacy path deletes the file and rewrites it from the already decoded bm.
				File file = MediaStoreHelper.getStorageFile(filePath);
				if (file.exists()) {
					file.delete();
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				Bitmap rBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				FileOutputStream out = new FileOutputStream(file);
				rBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				refreshLogos();
			}
		} catch (Exception e) {
			// Any failure is shown as a toast with the exception message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Fills the inputs from the first store row and the footer from SettingDao. onBackPressed
	 * calls equals on the same getters, so they must not return null.
	 */
	private void loadProfile(){
		StoreProfile profile = storeTable.getFirst();
		storeNameInput.setText(profile.getStoreName());
		phoneInput.setText(profile.getPhone());
		addressInput.setText(profile.getAddress());
		cityInput.setText(profile.getCity());
		footerInput.setText(miscSettings.getPrinterFooter());
	}

	private void bindViews() {
		storeNameInput = findViewById(R.id.etNamaToko);
		addressInput = findViewById(R.id.etAlamat);
		cityInput = findViewById(R.id.etKota);
		phoneInput = findViewById(R.id.etNoHP);
		footerInput = findViewById(R.id.etFooter);
		saveButton = findViewById(R.id.btnSave);
		printLogoView = findViewById(R.id.imgLogoPrint);
		waLogoView = findViewById(R.id.imgLogoWA);
		watermarkView = findViewById(R.id.imgWaterMark);
		rotatePrintButton = findViewById(R.id.btnRotatePrint);
		deletePrintButton = findViewById(R.id.btnDeletePrint);
		rotateWaButton = findViewById(R.id.btnRotateWA);
		deleteWaButton = findViewById(R.id.btnDeleteWA);
		rotateWatermarkButton = findViewById(R.id.btnRotateWM);
		deleteWatermarkButton = findViewById(R.id.btnDeleteWM);
		watermarkLayout = findViewById(R.id.llWM);
		bottomLogoView = findViewById(R.id.imgLogoBawah);
		deleteBottomButton = findViewById(R.id.btnDeleteBawah);
		rotateBottomButton = findViewById(R.id.btnRotateBawah);
		bottomLogoLayout = findViewById(R.id.llLogoBawah);
	}

	/**
	 * Each logo image opens its picker, and each rotate or delete button acts on its own key.
	 * Footer focus, whether gained or lost, marks the form dirty.
	 */
	private void bindListeners() {
		saveButton.setOnClickListener(v -> onSaveClick(v));
		printLogoView.setOnClickListener(v -> onPrintLogoClick(v));
		waLogoView.setOnClickListener(v -> onWaLogoClick(v));
		bottomLogoView.setOnClickListener(v -> onBottomLogoClick(v));
		watermarkView.setOnClickListener(v -> onWatermarkClick(v));
		rotatePrintButton.setOnClickListener(v -> onPrintRotateClick(v));
		deletePrintButton.setOnClickListener(v -> onPrintDeleteClick(v));
		rotateWaButton.setOnClickListener(v -> onWaRotateClick(v));
		deleteWaButton.setOnClickListener(v -> onWaDeleteClick(v));
		rotateWatermarkButton.setOnClickListener(v -> onWatermarkRotateClick(v));
		deleteWatermarkButton.setOnClickListener(v -> onWatermarkDeleteClick(v));
		rotateBottomButton.setOnClickListener(v -> onBottomRotateClick(v));
		deleteBottomButton.setOnClickListener(v -> onBottomDeleteClick(v));
		footerInput.setOnFocusChangeListener((v, hasFocus) -> onFooterFocusChange(v, hasFocus));
	}

	private void configureViewsForPremiumState() {
		if (!premium) {
			// INVISIBLE keeps the watermark row's space in the layout, while GONE collapses the
			// bottom logo row.
			watermarkLayout.setVisibility(View.INVISIBLE);
			bottomLogoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only for premium users. It draws a random value from 1 to 5: 1 or 2 checks the print
	 * preview, 3 the wa preview, and 4 or 5 the watermark preview. Only that one view is shown or
	 * hidden, based on comparing App fields with SecurePrefs values, or on NumberUtils.isEmpty for
	 * 4 and 5. Any exception leaves the views as they are.
	 */
	private void showPremiumPromotion() {
		if (!premium) {
			return;
		}
		try {
			App app = (App)getApplication();
			SecurePrefs securePrefs = SecurePrefs.getInstance(getApplicationContext());
			int adType = new Random().nextInt(5) + 1;
			if (adType <= 2) {
				if (app.cachedUrl.equals(securePrefs.getTokenSiji())) {
					printLogoView.setVisibility(View.VISIBLE);
				} else {
					printLogoView.setVisibility(View.GONE);
				}
			} else if (adType == 3) {
				if (app.cachedToken.equals(securePrefs.getTokenLoro())) {
					waLogoView.setVisibility(View.VISIBLE);
				} else {
					waLogoView.setVisibility(View.GONE);
				}
			} else if (NumberUtils.isEmpty(securePrefs.getTokenWolu())) {
				watermarkView.setVisibility(View.VISIBLE);
			} else {
				watermarkView.setVisibility(View.GONE);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Saves directly, without the dialog and without setting a result.
	 */
	private void onSaveClick(View v) {
		saveProfile();
	}

	/**
	 * Picking proceeds only if hasStoragePermission reports the permission right after it is
	 * requested.
	 */
	private void onPrintLogoClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			pickImage("print");
		}
	}

	private void onWaLogoClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			pickImage("wa");
		}
	}

	private void onBottomLogoClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			pickImage("bawah");
		}
	}

	/**
	 * The premium check comes before the permission request, so non-premium users never reach the
	 * picker.
	 */
	private void onWatermarkClick(View v) {
		if (!premium) {
			Toast.makeText(this, getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
			return;
		}
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			pickImage("wm");
		}
	}

	/**
	 * Rotation goes through the same permission check as picking.
	 */
	private void onPrintRotateClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			rotateLogo("print");
		}
	}

	/**
	 * Deleting asks for confirmation after the permission check.
	 */
	private void onPrintDeleteClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			confirmDelete("print");
		}
	}

	private void onWaRotateClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			rotateLogo("wa");
		}
	}

	private void onWaDeleteClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			confirmDelete("wa");
		}
	}

	private void onWatermarkRotateClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			rotateLogo("wm");
		}
	}

	private void onWatermarkDeleteClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			confirmDelete("wm");
		}
	}

	private void onBottomRotateClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			rotateLogo("bawah");
		}
	}

	private void onBottomDeleteClick(View v) {
		PermissionHelper.requestStoragePermission(this);
		if (PermissionHelper.hasStoragePermission(this)) {
			confirmDelete("bawah");
		}
	}

	/**
	 * Marks the form dirty on any focus change, even when the footer text is unchanged.
	 */
	private void onFooterFocusChange(View v, boolean hasFocus) {
		dirty = true;
	}
}
