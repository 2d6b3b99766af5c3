/*
 * Acts as the main navigation activity of the point-of-sale app: it hosts a drawer and one frame
 * (frameMenu) where dashboard, transaction, report, master-data and setting fragments replace each
 * other, each tagged with a screen ID string. Those tags are also lookup keys:
 * AppPreferences.getFragmentAction names the current screen, and back handling, Ctrl shortcuts,
 * external barcode scans and post-ad reloads all find the visible fragment by that tag before
 * calling into it. On creation it sets the locale, starts consent and ad setup for non-premium
 * users, runs three one-time database column upgrades and copies stored store settings into
 * SettingDao. Ad state (one rewarded interstitial, one interstitial, a loading flag and stored
 * timestamps) lives in fields shared by the load, show and reward paths.
 */
package com.galdanix.griyopos.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dao.CashFlowDao;
import app.dao.GeneralLogDao;
import dao.SettingDao;
import app.dao.StoreTable;
import app.dao.TransactionRepository;
import app.dao.TransactionTemplateTable;
import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import report.StockReportFragment;
import app.util.AesCipher;
import app.util.BluetoothPrinter;
import app.util.DatabaseHelper;
import app.util.DateRanges;
import app.util.KeyboardUtils;
import app.util.NumberUtils;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.AppSettings;
import com.galdanix.griyopos.model.DashboardMenu;
import com.galdanix.griyopos.model.ItemPriceRecord;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.Template;

/**
 * Implements the drawer, dashboard and quick-add listener interfaces so those components can call
 * back into navigation; most callbacks end in replaceFragment, showCashFlow or a dialog.
 */
public class VNvg extends AppCompatActivity
        implements RDrwr.MenuItemListener, DashboardFragment.DashboardActions, TransactionAddFragment.QuickAddListener {
  Toolbar toolbar;
  MaterialTextView titleView;
  DrawerLayout drawerLayout;
  FragmentManager fragmentManager;
  /**
   * Set by the first back press on the dashboard and cleared 1500 ms later by resetBackPressed; a
   * second press while it is true passes the press to the default handler.
   */
  boolean backPressedOnce = false;
  /**
   * Copied from App.adsDisabled in onCreate. When true, ad loading is skipped, banners are hidden,
   * and premium-only screens such as purchase and debt open instead of showing a toast;
   * onBackPressed runs its license consistency check only in this case.
   */
  public boolean isPremium = false;
  /**
   * Compared in showRewardedAd's reward callback to pick which feature to unlock and which toast
   * to show; a value matching none of the known keys only shows a generic message.
   */
  public String rewardSource = "";
  /**
   * Holds at most one loaded rewarded interstitial; while it is non-null,
   * loadRewardedInterstitialAd makes no new request, and it is cleared when the shown ad is
   * dismissed.
   */
  public RewardedInterstitialAd rewardedInterstitialAd;
  /**
   * True while a rewarded interstitial request is in flight, so repeated navigation does not start
   * parallel loads; both load callbacks reset it.
   */
  public boolean rewardLoading = false;
  /**
   * Set when the load started by showInterstitialAd succeeds and cleared on dismiss or show
   * failure; showInterstitialIfLoaded shows it only when non-null.
   */
  public InterstitialAd interstitialAd;
  public List<Integer> selectedIds = new ArrayList<>();
  public ArrayList<ArrayList<IBarDataSet>> templateItems = new ArrayList<>();
  public List<List<ItemPriceRecord>> menuItemGroups = new ArrayList<>();
  public String searchText = "";
  /**
   * Filled once in onCreate with a code from DateRanges.randomCode; stays empty if that call
   * throws.
   */
  public String lastRoute = "";
  /**
   * Accumulates one character per key-down while external barcode mode is on; emptied each time
   * Enter completes a scan.
   */
  public String barcodeBuffer = "";

  /**
   * Lists transaction templates by name in the quick-add dialog, inflating item_dialog rows and
   * reusing them through the ViewHolder kept in each row's tag.
   */
  public static class QuickAddAdapter extends ArrayAdapter<Template> {
    private final Context context;
    private final ArrayList<Template> items;

    QuickAddAdapter(Context context, ArrayList<Template> items) {
      super(context, R.layout.item_dialog, items);
      this.context = context;
      this.items = items;
    }

    /**
     * Recycled rows carry their holder in the tag, so only new rows pay for inflation and
     * findViewById. A template whose name cannot be read shows an empty row instead of failing the
     * whole list; any other exception leaves the row as it was and still returns it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      try {
        ViewHolder holder;

        if (convertView == null) {
          LayoutInflater inflater = LayoutInflater.from(context);
          convertView = inflater.inflate(R.layout.item_dialog, parent, false);

          holder = new ViewHolder();
          holder.textView = convertView.findViewById(R.id.tvText1);

          convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }

        // --- Set data ---
        String text = "";
        try {
          text = items.get(position).getName();
        } catch (Exception ignore) {
        }

        holder.textView.setText(text);

      } catch (Exception ignore) {
      }

      return convertView;
    }

    /**
     * Caches the row's single text view so getView does not search the hierarchy on every bind.
     */
    public static class ViewHolder {
      TextView textView;
    }

  }

  /**
   * Created in onCreate before the upgrade steps and applyRemoteSettings, which both read it;
   * every method that uses it assumes onCreate has already run.
   */
  public SettingDao prefs;
  /**
   * Built in onCreate from the P and S fields in SecurePrefs; used there to fill missing ad unit
   * IDs for non-premium users.
   */
  public AesCipher cipher;
  /**
   * Assigned only by initConsent; onConsentInfoUpdated reads it and is reached only through the
   * flow initConsent starts.
   */
  private ConsentInformation consentInformation;

  /**
   * Adds the customer discount columns once and records success in the NAlt1 flag. It also returns
   * when NAlt2 or NAlt3 is already "1", so a database past a later step is not touched by this
   * one. Example: with all three flags empty it runs and sets NAlt1; on the next launch NAlt1 is
   * "1" and it returns at once. A SQLiteException leaves the flag unset, so the step is retried on
   * the next start, and shows a toast with error number 1.
   */
  private void runBackupStepOne() {
    if (prefs.getNAlt3().equals("1"))
      return;
    if (prefs.getNAlt2().equals("1"))
      return;
    if (prefs.getNAlt1().equals("1"))
      return;
    try {
      DatabaseHelper.getInstance(this).addCustomerDiscountColumns(DatabaseHelper.getWritableDbFor(this));

      prefs.setNAlt1("1");
    } catch (SQLiteException ignore) {
      Toast.makeText(getApplicationContext(), "Error 1. Please contact support@store.example", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Same pattern as step one for the stock expiry columns: skipped once NAlt2 or NAlt3 is "1",
   * NAlt2 written only after the change succeeds, and a toast with error number 2 on a
   * SQLiteException.
   */
  private void runBackupStepTwo() {
    if (prefs.getNAlt3().equals("1"))
      return;
    if (prefs.getNAlt2().equals("1"))
      return;
    try {
      DatabaseHelper.getInstance(this).addStockExpiryColumns(DatabaseHelper.getWritableDbFor(this));
      prefs.setNAlt2("1");
    } catch (SQLiteException ignore) {
      Toast.makeText(getApplicationContext(), "Error 2. Please contact support@store.example", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Final upgrade, adding the fixed profit columns; only NAlt3 gates it, and once NAlt3 is "1" all
   * three steps return early on later launches.
   */
  private void runBackupStepThree() {
    if (prefs.getNAlt3().equals("1"))
      return;
    try {
      DatabaseHelper.getInstance(this).addFixedProfitColumns(DatabaseHelper.getWritableDbFor(this));
      prefs.setNAlt3("1");
    } catch (SQLiteException ignore) {
      Toast.makeText(getApplicationContext(), "Error 3. Please contact support@store.example", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Before the first cash-flow screen, payment types are rewritten with fixPaymentTypes unless
   * isNontunaiMigrated is already true. With up to 200 transactions from count2 the rewrite runs
   * inline. Above that, for example 201, a dialog asks first and confirmUpdateAndOpenCashFlow does
   * the rewrite and navigation, so this method returns without replacing the fragment. Exactly 200
   * still takes the inline path.
   */
  private void showCashFlow() {
    androidx.fragment.app.Fragment fragment;
    if (!prefs.isNontunaiMigrated()) {
      int count = new TransactionRepository(getApplicationContext()).count2();
      if (count > 200) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.updating_data))
                .setPositiveButton(getString(R.string.ya), this::confirmUpdateAndOpenCashFlow)
                .show();
        return;
      } else {
        new CashFlowDao(getApplicationContext()).fixPaymentTypes();
        fragment = new com.galdanix.griyopos.view.CashFlowFragment();
      }
    } else {
      fragment = new com.galdanix.griyopos.view.CashFlowFragment();
    }
    replaceFragment(fragment, getResources().getString(R.string.cash_flow), "ID_CASHFLOW");
  }

  /**
   * Runs only while the "lang" setting is null. It parses the misc JSON of the first store row
   * into AppSettings with Gson and copies the values into SettingDao; each setter below receives
   * exactly the getter written on its own line, so any change to the mapping means editing that
   * line.
   */
  private void applyRemoteSettings() {
    String kd = prefs.getSetting("lang");
    if (kd == null) {
      StoreTable repo = new StoreTable(getApplicationContext());
      String dataStr = repo.getFirst().getMisc();

      AppSettings app = (AppSettings) new Gson().fromJson(dataStr, new TypeToken<AppSettings>() {
      }.getType());
      // Gson returns null for a null or empty JSON string, so in that case the defaults of a new
      // AppSettings are copied instead.
      if (app == null)
        app = new AppSettings();

      prefs.setCashHideBatal(app.getCustomLabel1());
      prefs.setCashShowMonth(app.getCustomLabel2());
      prefs.setCurrencyDecimal(app.getDecimalPlaces());
      prefs.setCurrencyFormat(app.getRoundingMode());
      prefs.setCurrencyPanjang(app.getCompanyName());
      prefs.setCurrencyPendek(app.getCurrencySymbol());
      prefs.setDarumaSeeYou(app.getShowPrice());
      prefs.setDashboardDaysBefore(app.getExpiryDays());
      prefs.setDashboardImageAdd(app.getPrintMode());
      prefs.setDashboardMaxJumlah(app.getMaxRetries());
      prefs.setDashboardShowStat(app.getPaperCopies());
      prefs.setDashboardStatBy(app.getQuantityLabel());
      prefs.setExpenseHideBatal(app.getPaymentNote());
      prefs.setItemUseBarcode(app.getPaymentTerms());
      prefs.setItemUseBuyPrice(app.getAccountNumber());
      prefs.setItemUseCode(app.getBankName());
      prefs.setItemUseGroup(app.getReceiptNote());
      prefs.setItemUseStock(app.getReceiptExtra());
      prefs.setItemUseMaterial(app.getReceiptExtra2());
      prefs.setItemUseUnit(app.getReceiptHeaderExtra());
      prefs.setLang(app.getLanguage());
      prefs.setListTrxHideBatal(app.getPrinterFooter());
      prefs.setLoginActive(app.getCashier());
      prefs.setPajakAllowRemove(app.getVersion());
      prefs.setPajakGunakan(app.getAppTitle());
      prefs.setPajakIncluded(app.getSupportEmail());
      prefs.setPajakJenis(app.getReceiptFooter());
      prefs.setPajakJumlah(app.getTaxRate());
      prefs.setPajakKeterangan(app.getReceiptHeader());
      prefs.setPayAllowLater(app.getPrinterName());
      prefs.setPayAllowLess(app.getPrinterAddress());
      prefs.setPayAllowNonCash(app.getPrinterPort());
      prefs.setReceiptCurrencyRight(app.getSecondaryPrinter());
      prefs.setReceiptHideCurrency(app.getBluetoothPrinter());
      prefs.setReceiptHideNotPaid(app.getShareUrl());
      prefs.setReceiptShowTotalItem(app.getBackupPath());
      prefs.setTimeFormat(app.getBackupHours());
      prefs.setTrxDefaultProgress(app.getBackupFolder());
      prefs.setTrxShowImage(app.getReportTitle());
      prefs.setTrxShowProfit(app.getReportSubtitle());
      prefs.setTrxStrProgress(app.getPin());
      prefs.setTrxUseDeadline(app.getLogoPath());
      prefs.setTrxUseDelivery(app.getSignature());
      prefs.setTrxUseFreeInput(app.getFooterNote());
      prefs.setTrxUseProgress(app.getDiscount());
      prefs.setTrxUseQuickAdd(app.getDateFormat());
      prefs.setWaJenis(app.getShareApp());
    }
  }

  /**
   * Guards MobileAds.initialize, which can be requested both right after initConsent and later
   * from the consent form callback.
   */
  private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

  /**
   * getAndSet returns the old value and stores true in one atomic step, so only the first caller
   * reaches initialize even when both consent paths fire.
   */
  private void initAds() {
    // Bail if already initialized
    if (adsInitialized.getAndSet(true))
      return;

    MobileAds.initialize(this);
  }

  /**
   * Positive button of the large-migration dialog in showCashFlow: performs the payment-type
   * rewrite, then opens CashFlowFragment under the ID_CASHFLOW tag, the same end state as the
   * inline path.
   */
  private void confirmUpdateAndOpenCashFlow(DialogInterface dialog, int binding) {
    new CashFlowDao(getApplicationContext()).fixPaymentTypes();
    dialog.dismiss();
    replaceFragment(new com.galdanix.griyopos.view.CashFlowFragment(), getResources().getString(R.string.cash_flow),
            "ID_CASHFLOW");
  }

  /**
   * Yes button of the license prompt shown by onBackPressed; starts VPrc.
   */
  private void openLicenseActivity(DialogInterface dialog, int binding) {
    startActivity(new Intent(getApplicationContext(), VPrc.class));
    dialog.dismiss();
  }

  /**
   * Cancel button of the license prompt; only closes the dialog.
   */
  private static void dismissDialogKeepScreen(DialogInterface dialog, int binding) {
    dialog.dismiss();
  }

  /**
   * OK button of the dialog onBackPressed shows for non-premium users when App.adView is null.
   */
  private static void dismissPaymentDialog(DialogInterface dialog, int binding) {
    dialog.dismiss();
  }

  /**
   * No button of the active-transaction prompt; an AlertDialog button click closes the dialog by
   * itself, so nothing else is needed here.
   */
  private static void ignoreDialog(DialogInterface dialog, int binding) {
  }

  /**
   * Clears the transaction's selected items and calls onBackPressed again; with nothing selected,
   * that second pass skips the prompt and continues with normal back navigation.
   */
  private void cancelTransactionAndExit(TransactionAddFragment frag, DialogInterface dialog, int binding) {
    frag.clearSelected();
    onBackPressed();
  }

  /**
   * Posted 1500 ms after the first dashboard back press to disarm the exit.
   */
  private void resetBackPressed() {
    backPressedOnce = false;
  }

  private static void dismissDialog(DialogInterface dialog, int binding) {
    dialog.dismiss();
  }

  /**
   * binding is the clicked row position, used to fetch the template from the adapter. Its id goes
   * into the "id_template" argument of a new TransactionAddFragment. Any failure, such as a null
   * item making requireNonNull throw, is swallowed and the dialog still closes, leaving the
   * current screen in place.
   */
  private void onQuickAddSelected(ArrayAdapter<Template> adapter, DialogInterface dialog, int binding) {
    try {
      Template item = adapter.getItem(binding);
      String id = Objects.requireNonNull(item).getId();
      Bundle args = new Bundle();
      args.putString("id_template", id);
      TransactionAddFragment f = new TransactionAddFragment();
      f.setArguments(args);
      replaceFragment(f, getString(R.string.add_transaction), "ID_TAMBAH_TRANSAKSI");
    } catch (Exception ignore) {
    }
    dialog.dismiss();
  }

  /**
   * Success callback of requestConsentInfoUpdate: with consent info refreshed, shows the consent
   * form only if the platform says one is required, then passes the outcome to
   * onConsentInfoUpdated.
   */
  private void onConsentFormDismissed() {
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentInfoUpdated);
  }

  /**
   * Failure callback of the consent info request; it logs code and message and does not initialize
   * ads on this path.
   */
  private void logConsentError(FormError formError) {
    Log.w("ContentValues", String.format("%s: %s",
            formError.getErrorCode(), formError.getMessage()));
  }

  /**
   * Runs after the form flow ends, with or without an error; the error is only logged, and ads
   * start whenever consent now allows requests.
   */
  private void onConsentInfoUpdated(FormError loadAndShowError) {
    if (loadAndShowError != null) {
      Log.w("ContentValues",
              String.format("%s: %s",
                      loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
    }

    if (consentInformation.canRequestAds()) {
      initAds();
    }
  }

  /**
   * Lists every stored transaction template; tapping one opens a new transaction built from it.
   * The list is copied into a new ArrayList because the adapter takes that type, and with no
   * templates a message is shown in place of the empty list.
   */
  private void showQuickAddDialog() {
    AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
    mBuilder.setTitle(R.string.add_quick);
    mBuilder.setIcon(R.drawable.bike_fast);
    mBuilder.setNegativeButton(android.R.string.cancel, VNvg::dismissDialog);
    ArrayList<Template> alist = new ArrayList<>(new TransactionTemplateTable(this).getAll());
    ArrayAdapter<Template> adapter = new QuickAddAdapter(this, alist);
    mBuilder.setAdapter(adapter, (dialog, binding) -> onQuickAddSelected(adapter, dialog, binding));
    if (alist.size() == 0)
      mBuilder.setMessage("\n" + getString(R.string.no_quick_add_yet));
    mBuilder.show();
  }

  /**
   * Called from onCreate only when canAccessAll is false. The info update is asynchronous, so the
   * canRequestAds check right after it reflects consent stored from an earlier session, letting
   * ads start without waiting for the callbacks.
   */
  private void initConsent() {
    ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
    // Start the consent flow if needed
    consentInformation = UserMessagingPlatform.getConsentInformation(this);
    consentInformation.requestConsentInfoUpdate(this,
            params,
            this::onConsentFormDismissed,
            this::logConsentError);

    // Consent already obtained, safe to initialize ads
    if (consentInformation.canRequestAds()) {
      initAds();
    }
  }

  /**
   * Reads the language code from AppPreferences, makes it the JVM default and writes it into both
   * the activity's and the application's resource configuration, so strings loaded afterwards from
   * either context use it. Called before setContentView in onCreate and before each fragment
   * replacement, so new screens pick up a language change.
   */
  private void applyLocale() {
    String myLocale = AppPreferences.getInstance(getApplicationContext()).getLang();
    Configuration activityConf = this.getResources().getConfiguration();
    Locale newLocale = new Locale(myLocale);
    // Set the locale as default
    Locale.setDefault(newLocale);
    // Update the activity's configuration with the new locale
    activityConf.locale = newLocale;
    this.getResources().updateConfiguration(activityConf, this.getResources().getDisplayMetrics());
    // Update the application's configuration
    Resources applicationRes = getApplicationContext().getResources();
    applicationRes.updateConfiguration(activityConf, applicationRes.getDisplayMetrics());
  }

  /**
   * Dashboard callback for a fresh sale: clears the stored cart and the after-payment session flag
   * before the new TransactionAddFragment exists, so it does not start with a previous sale's
   * items. The fragment is also kept in activeFragment.
   */
  @Override
  public void onAddTransaction() {
    AppPreferences.getInstance(getApplicationContext()).clearCart();
    AppPreferences.getInstance(getApplicationContext()).clearSessionAfterBayar();
    activeFragment = new TransactionAddFragment();
    replaceFragmentForItem(activeFragment, new DashboardMenu("ID_TAMBAH_TRANSAKSI", false, getString(R.string.add_transaction),
            R.drawable.ic_add_shopping_cart_black_24dp, null));
  }

  @Override
  public void onOpenTransactionList() {
    replaceFragment(
            new TransactionListFragment(),
            getResources().getString(R.string.list_transaksi),
            "ID_TRANSAKSI");
  }

  @Override
  public void onOpenPurchase() {
    if (isPremium) {
      replaceFragment(
              new PurchaseListFragment(),
              getResources().getString(R.string.pembelian),
              "ID_PEMBELIAN");
    } else {
      Toast.makeText(getApplicationContext(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Set only by onAddTransaction, to the transaction fragment it opens.
   */
  Fragment activeFragment;

  /**
   * Drawer callback that routes by menu ID; binding is not read, and an ID with no case does
   * nothing. Most IDs open a fragment tagged with the same ID through replaceFragmentForItem; cash
   * flow, quick add, premium and logout take their own paths, and purchase and debt open only for
   * premium users.
   */
  @Override
  public void onItemChanged(DashboardMenu p, int binding) {
    switch (p.getMenuId()) {
      case "ID_CASHFLOW":
        showCashFlow();
        break;
      case "ID_LAPORAN_STOK":
        replaceFragmentForItem(new StockReportFragment(), p);
        break;
      case "ID_ITEM":
        replaceFragmentForItem(new ProductListFragment(), p);
        break;
      case "ID_PREMIUM":
        startActivity(new Intent(getApplicationContext(), VPrc.class));
        break;
      case "ID_LAPORAN":
        replaceFragmentForItem(new ReportMenuFragment(), p);
        break;
      case "ID_PENGELUARAN":
        replaceFragmentForItem(new ExpenseFragment(), p);
        break;
      case "ID_DASHBOARD":
        replaceFragmentForItem(new DashboardFragment(), p);
        break;
      // Writes a logout log entry for the current user before clearing the stored user. NEW_TASK
      // with CLEAR_TASK drops every activity of the task, and finish ends this one, so back cannot
      // return here.
      case "ID_LOGOUT":
        // log it
        GeneralLogDao logs = new GeneralLogDao(getApplicationContext());
        TableChangeLog l = new TableChangeLog();
        l.setUserId(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
        l.setDescription("logout");
        logs.insert(l);
        AppPreferences.getInstance(getApplicationContext()).clearUser();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        break;
      case "ID_MASTER":
        replaceFragmentForItem(new MasterMenuFragment(), p);
        break;
      case "ID_TAMBAH_CEPAT":
        showQuickAddDialog();
        break;
      case "ID_PEMBELIAN":
        if (isPremium) {
          replaceFragmentForItem(new PurchaseListFragment(), p);
        } else {
          Toast.makeText(getApplicationContext(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
        }
        break;
      case "ID_SETTING":
        replaceFragmentForItem(new RStg(), p);
        break;
      case "ID_TRANSAKSI":
        replaceFragmentForItem(new TransactionListFragment(), p);
        break;
      case "ID_LAPORAN_SALES":
        replaceFragmentForItem(new SalesReportFragment(), p);
        break;

      case "ID_UTANG":
        if (isPremium) {
          replaceFragmentForItem(new DebtFragment(), p);
        } else {
          Toast.makeText(getApplicationContext(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
        }
        break;
      case "ID_TAMBAH_TRANSAKSI":
        replaceFragmentForItem(new TransactionAddFragment(), p);
        break;
    }
  }

  /**
   * Replaces whatever is in frameMenu, uses the menu ID as the fragment tag that later lookups
   * depend on, and pushes the change onto the back stack. Unlike replaceFragment it sets the
   * locale before starting the ad load, and it swallows any exception, for example from a commit
   * after state was saved.
   */
  void replaceFragmentForItem(Fragment fragment, DashboardMenu title) {
    try {
      applyLocale();
      if (fragment != null) {
        loadRewardedInterstitialAd();
        fragmentManager.beginTransaction()
                .replace(R.id.frameMenu, fragment, title.getMenuId())
                .addToBackStack(null)
                .commit();
      }
    } catch (Exception ignore) {
    }

  }

  @Override
  public void onOpenDebt() {
    if (isPremium) {
      replaceFragment(
              new DebtFragment(),
              getResources().getString(R.string.debt),
              "ID_UTANG");
    } else {
      Toast.makeText(getApplicationContext(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shared navigation path: starts a rewarded ad load, which returns early in most cases, applies
   * the locale, and swaps the fragment into frameMenu with backStr as its tag, adding a back-stack
   * entry. backStr must be the same string the tag lookups in key handling, back handling and
   * reloadCurrentFragment use for that screen, or they find nothing.
   */
  void replaceFragment(Fragment fragment, String title, String backStr) {
    if (fragment != null) {
      loadRewardedInterstitialAd();
      applyLocale();
      fragmentManager.beginTransaction()
              .replace(R.id.frameMenu, fragment, backStr)
              .addToBackStack(null)
              .commit();
    }
  }

  @Override
  public void onOpenItem() {
    replaceFragment(
            new ProductListFragment(),
            getResources().getString(R.string.list_item),
            "ID_LIST_PRODUCT");
  }

  /**
   * Hides the soft keyboard from whichever view has focus; does nothing when no view is focused.
   */
  public void hideKeyboard() {
    try {
      View view = this.getCurrentFocus();
      if (view != null) {
        KeyboardUtils.hide(getApplicationContext(), view);
      }
    } catch (Exception ignore) {
    }

  }

  /**
   * Called when an interstitial closes or fails to show. It reads the current screen ID from
   * AppPreferences, finds the fragment with that tag and, if it is visible, calls that screen's
   * follow-up method, such as reopening an editor or a detail view; IDs without a case are
   * ignored.
   */
  public void reloadCurrentFragment() {
    String fTag = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
    switch (AppPreferences.getInstance(getApplicationContext()).getFragmentAction()) {
      case "ID_LAPORAN_STOK_ITEM":
        // Each case casts to the class that screen holds under this tag; the visibility check
        // keeps a retained but hidden fragment from being driven.
        Fragment currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((com.galdanix.griyopos.view.StockReportFragment) currentFragment).openEditor();
        }
        break;
      case "ID_PELANGGAN":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((CustomerListFragment) currentFragment).openEditCustomer();
        }
        break;
      case "ID_LAPORAN_PIUTANG":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((ReceivablesReportFragment) currentFragment).openDetail();
        }
        break;
      case "ID_LAPORAN_STOK_MAT":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((StockProductReportFragment) currentFragment).openProductDetail();
        }
        break;
      case "ID_CATALOG":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((CatalogListFragment) currentFragment).openUpdateForm();
        }
        break;
      case "ID_MATERIAL":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((MaterialListFragment) currentFragment).openUpdateEditor();
        }
        break;
      case "ID_CASHFLOW":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((com.galdanix.griyopos.view.CashFlowFragment) currentFragment).openDetail();
        }
        break;
      case "ID_LAPORAN_PENGELUARAN":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((ExpenseFragment) currentFragment).openEditor();
        }
        break;

      case "ID_TRANSAKSI":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((TransactionListFragment) currentFragment).openSelectedDetail();
        }
        break;
      case "ID_LIST_PRODUCT":
        currentFragment = fragmentManager.findFragmentByTag(fTag);
        // If this is the visible fragment
        if (currentFragment != null && currentFragment.isVisible()) {
          ((ProductListFragment) currentFragment).openEditItem();
        }
        break;
    }

  }

  /**
   * Premium users never qualify; others need more than 300 seconds since the stored
   * last-interstitial time. Example: last 1000 and now 1250 gives 250 and false; now 1301 gives
   * 301 and true; exactly 300 is still false.
   */
  public boolean shouldShowInterstitial() {
    if (isPremium) {
      return false;
    } else {
      long now = DateRanges.nowSeconds();
      long last = AppPreferences.getInstance(getApplicationContext()).getLastInterstitial();
      long diff = now - last;
      return diff > 60 * 5;
    }
  }

  /**
   * Only requests an interstitial; showing it is left to showInterstitialIfLoaded. Eligibility is
   * checked before the request, and updateShowInt is called when the ad finishes loading rather
   * than when it appears.
   */
  public void showInterstitialAd() {
    if (!shouldShowInterstitial()) {
      return;
    }

    try {
      App app = (App) getApplication();
      InterstitialAd.load(this, SecurePrefs.getInstance(this).getInterstitialAdId(), app.adRequest,
              new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                  // Handle the error
                  Log.i("TAG", loadAdError.getMessage());
                  interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                  AppPreferences.getInstance(VNvg.this).updateShowInt();
                  VNvg.this.interstitialAd = interstitialAd;
                  // Clearing the field on dismiss or show failure lets the next load store a fresh
                  // ad, and both paths call reloadCurrentFragment so the screen under the ad
                  // resumes its pending action.
                  interstitialAd.setFullScreenContentCallback(
                          new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                              // Called when the ad is dismissed
                              VNvg.this.interstitialAd = null;
                              Log.d("TAG", "The ad was dismissed.");
                              reloadCurrentFragment();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                              // Called when the ad fails to show
                              VNvg.this.interstitialAd = null;
                              Log.d("TAG", "The ad failed to show.");
                              reloadCurrentFragment();

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                              // Called when the ad is shown
                              Log.d("TAG", "The ad was shown.");
                            }
                          });
                }
              });
    } catch (Exception ignore) {
    }
  }

  /**
   * Keeps at most one rewarded interstitial request going. It returns early for premium users,
   * when offline, when an ad is already held, while a request is pending, or when fewer than 30
   * seconds have passed since the time getLastLoadAd returns. Example: last 100 and now 120 gives
   * 20, no request; now 131 gives 31 and a request. Both callbacks clear rewardLoading and call
   * updateLoadAd.
   */
  public void loadRewardedInterstitialAd() {
    if (isPremium) {
      return;
    }
    if (!NetworkUtil.isOnline(getApplicationContext())) {
      return;
    }
    if (rewardedInterstitialAd != null) {
      return;
    }
    if (rewardLoading) {
      return;
    }
    long now = DateRanges.nowSeconds();
    long last = AppPreferences.getInstance(getApplicationContext()).getLastLoadAd();
    long diff = now - last;
    if (diff < 30) {
      return;
    }
    try {
      // Set before load so a second call during the request sees it and returns; the load
      // callbacks reset it.
      rewardLoading = true;
      App app = (App) getApplication();
      RewardedInterstitialAd.load(this, SecurePrefs.getInstance(getApplicationContext()).getVideoAdId(), app.adRequest,
              new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                  try {
                    // Handle the error
                    Log.d("TAG", loadAdError.getMessage());
                    rewardedInterstitialAd = null;
                    rewardLoading = false;
                    AppPreferences.getInstance(getApplicationContext()).updateLoadAd();
                  } catch (Exception ignore) {
                  }
                }

                @Override
                public void onAdLoaded(RewardedInterstitialAd ad) {
                  try {
                    // Ad successfully loaded
                    rewardedInterstitialAd = ad;
                    rewardLoading = false;
                    AppPreferences.getInstance(getApplicationContext()).updateLoadAd();
                  } catch (Exception ignore) {

                  }
                }
              });
    } catch (Exception ignore) {
    }
  }

  @Override
  public void onQuickAdd() {
    showQuickAddDialog();
  }

  /**
   * Clears App.cachedUrl, which onBackPressed compares with the stored prcId, then relaunches the
   * package's launcher activity in a new, cleared task.
   */
  public void restartApp() {
    try {
      ((App) getApplication()).cachedUrl = "";
    } catch (Exception ignore) {
    }
    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(mStartActivity);
  }

  @Override
  public void onOpenReport() {
    replaceFragment(
            new ReportMenuFragment(), getResources().getString(R.string.report), "ID_LAPORAN");
  }

  private boolean keyConsumed = false;

  // ---- key/scan detection
  private boolean scanKeyPending = false;

  /**
   * Handles two kinds of hardware keyboard input before normal dispatch. A Ctrl key-down sets
   * scanKeyPending, and the next key-up of any key clears it and runs a shortcut: N, H and Z act
   * anywhere, most other letters act only on the ID_DASHBOARD screen, and F and G drive the search
   * bar or checkout of a visible product list or transaction screen. When external barcode mode is
   * on, key-downs are also gathered into barcodeBuffer until Enter, and the scan goes to the
   * visible screen.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    try {
      // Ctrl + key shortcuts: the Ctrl press arms the shortcut, the key release runs it
      if (event.getAction() == KeyEvent.ACTION_UP && scanKeyPending) {
        scanKeyPending = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_N) {
          replaceFragment(new TransactionAddFragment(), getResources().getString(R.string.add_transaction),
                  "ID_TAMBAH_TRANSAKSI");
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_P) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          // A null or empty action becomes "" so the switch cannot throw and matches nothing; when
          // the screen condition fails the key is still consumed by the return true.
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenItem();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_T) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenTransactionList();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_M) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenMaster();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_R) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenReport();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_Q) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onQuickAdd();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_C) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenCustomer();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenCashflow();
              break;
            case "ID_LIST_PRODUCT":
              // Returning false after toggling the search bar reports the key as unhandled, unlike
              // the true returned on the other paths of this branch.
              Fragment f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                ((ProductListFragment) f).toggleSearchBar();
                return false;
              }
              break;
            case "ID_TAMBAH_TRANSAKSI":
              f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                ((TransactionAddFragment) f).toggleSearchBar();
                return false;
              }
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_E) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenExpense();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_M) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenMaterial();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_G) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_TAMBAH_TRANSAKSI":
              Fragment f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                ((TransactionAddFragment) f).checkout();
                return false;
              }
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_L) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenCatalog();
              break;
          }

          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_S) {
          String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
          switch (NumberUtils.isEmpty(action) ? "" : action) {
            case "ID_DASHBOARD":
              onOpenSetting();
              break;
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_B) {
          // Purchase and debt shortcuts check premium before looking at the screen; the key is
          // consumed either way.
          if (isPremium) {
            String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
            switch (NumberUtils.isEmpty(action) ? "" : action) {
              case "ID_DASHBOARD":
                onOpenPurchase();
                break;
            }
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_D) {
          if (isPremium) {
            String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
            switch (NumberUtils.isEmpty(action) ? "" : action) {
              case "ID_DASHBOARD":
                onOpenDebt();
                break;
            }
          }
          return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_H) {
          // This branch does not return, so after opening the dashboard the key-up still reaches
          // normal dispatch below.
          replaceFragment(new DashboardFragment(), getResources().getString(R.string.home), "ID_DASHBOARD");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_Z) {
          onBackPressed();
          return true;
        }
        return super.dispatchKeyEvent(event);

      } else if (event.getAction() == KeyEvent.ACTION_DOWN
              && (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT
              || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT)) {
        // The Ctrl key-down itself is not consumed; it continues to the barcode section and normal
        // dispatch.
        scanKeyPending = true;
      }
    } catch (Exception ignore) {
    }

    // Barcode collection stays off unless getExtBarcode is "1"; onCreate calls enableExtBarcode
    // when the TrxUseExtBarcode setting is "1".
    if (!AppPreferences.getInstance(getApplicationContext()).getExtBarcode().equals("1")) {
      return super.dispatchKeyEvent(event);
    }
    // external barcode scanner: collect typed characters until Enter
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // Every key-down is appended, including keys with no character, for which getUnicodeChar
      // returns 0, modifier keys and Enter itself; the cleanup on Enter removes those.
      char pressedKey = (char) event.getUnicodeChar();
      barcodeBuffer += pressedKey;
    }
    if (event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      // Example: key-downs for 8, 9, 9 and Enter leave "899" plus whatever Enter and any modifiers
      // added; newlines are dropped, the ends trimmed, and \P{Print} removes remaining control
      // characters such as the zero char, leaving "899", which is stored with setBrcdStr before
      // the buffer is reset.
      barcodeBuffer = barcodeBuffer.replaceAll("\n", "").trim();
      barcodeBuffer = barcodeBuffer.replaceAll("\\P{Print}", "");
      AppPreferences.getInstance(getApplicationContext()).setBrcdStr(barcodeBuffer);
      barcodeBuffer = "";
      String action = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
      Fragment f;
      // The scan is routed by current screen ID to the visible fragment with that tag. Most cases
      // require being online or premium and otherwise show a toast; the stock report and
      // receivables cases skip that check, and the stock report case looks up the ID_LAPORAN_STOK
      // tag instead of the action. Returning false after a hand-off reports the Enter key as
      // unhandled.
      switch (NumberUtils.isEmpty(action) ? "" : action) {
        case "ID_DASHBOARD":
          try {
            if (NetworkUtil.isOnline(getApplicationContext()) || isPremium) {
              f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                // On the dashboard a scan starts a new sale through onAddTransaction, which clears
                // the cart first.
                onAddTransaction();
                return false;
              }
            } else {
              Toast.makeText(getApplicationContext(),
                      getApplicationContext().getString(R.string.tidak_ada_internet_premium),
                      Toast.LENGTH_SHORT).show();
            }
          } catch (Exception ignore) {
          }
          break;
        case "ID_PELANGGAN":
          try {
            if (NetworkUtil.isOnline(getApplicationContext()) || isPremium) {
              f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                ((CustomerListFragment) f).applyPendingSearch();
                return false;
              }
            } else {
              Toast.makeText(getApplicationContext(),
                      getApplicationContext().getString(R.string.tidak_ada_internet_premium),
                      Toast.LENGTH_SHORT).show();
            }
          } catch (Exception ignore) {
          }
          break;
        case "ID_TRANSAKSI":
          try {
            if (NetworkUtil.isOnline(getApplicationContext()) || isPremium) {
              f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                ((TransactionListFragment) f).handleScannedTrx();
                return false;
              }
            } else {
              Toast.makeText(getApplicationContext(),
                      getApplicationContext().getString(R.string.tidak_ada_internet_premium),
                      Toast.LENGTH_SHORT).show();
            }
          } catch (Exception ignore) {
          }
          break;
        case "ID_TAMBAH_TRANSAKSI":
          try {
            if (NetworkUtil.isOnline(getApplicationContext()) || isPremium) {
              f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                ((TransactionAddFragment) f).loadPendingItem();
                return false;
              }
            } else {
              Toast.makeText(getApplicationContext(),
                      getApplicationContext().getString(R.string.tidak_ada_internet_premium),
                      Toast.LENGTH_SHORT).show();
            }
          } catch (Exception ignore) {
          }
          break;
        case "ID_LIST_PRODUCT":
          try {
            if (NetworkUtil.isOnline(getApplicationContext()) || isPremium) {
              f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                ((ProductListFragment) f).pasteSearchFromClipboard();
                return false;
              }
            } else {
              Toast.makeText(getApplicationContext(),
                      getApplicationContext().getString(R.string.tidak_ada_internet_premium),
                      Toast.LENGTH_SHORT).show();
            }
          } catch (Exception ignore) {
          }
          break;
        case "ID_STOCK_PRODUCT":
          try {
            if (NetworkUtil.isOnline(getApplicationContext()) || isPremium) {
              f = fragmentManager.findFragmentByTag(action);
              if (f != null && f.isVisible()) {
                ((StockListFragment) f).applyClipboardKeyword();
                return false;
              }
            } else {
              Toast.makeText(getApplicationContext(),
                      getApplicationContext().getString(R.string.tidak_ada_internet_premium),
                      Toast.LENGTH_SHORT).show();

            }
          } catch (Exception ignore) {
          }
          break;
        case "ID_LAPORAN_STOK_ITEM":
          try {
            f = fragmentManager.findFragmentByTag("ID_LAPORAN_STOK");
            if (f != null && f.isVisible()) {
              ((StockReportFragment) f).refreshStock();
              return false;
            }
          } catch (Exception ignore) {
          }
          break;
        case "ID_LAPORAN_PIUTANG":
          try {
            f = fragmentManager.findFragmentByTag(action);
            if (f != null && f.isVisible()) {
              ((ReceivablesReportFragment) f).restoreKeyword();
              return false;
            }
          } catch (Exception ignore) {
          }
          break;
      }

    }
    // Reached for key-ups with no Ctrl pending, non-Enter key-downs, and scans no screen took.
    return super.dispatchKeyEvent(event);
  }

  /**
   * Shows the interstitial loaded earlier by showInterstitialAd; with none loaded nothing happens
   * and no request is made.
   */
  public void showInterstitialIfLoaded() {
    try {
      if (interstitialAd != null) {
        interstitialAd.show(this);
      }
    } catch (Exception ignore) {
    }

  }

  @Override
  public void onReportToBoss() {
    replaceFragment(
            new BossReportFragment(), getResources().getString(R.string.report_boss), "ID_LAPOR_BOS");
  }

  /**
   * Shows the held rewarded interstitial and applies the reward named by rewardSource; with no ad
   * held it only logs and shows a not-ready toast. The field is cleared only on dismissal, so an
   * ad that fails to show stays held and a later call tries it again.
   */
  public void showRewardedAd() {
    if (rewardedInterstitialAd != null) {
      rewardedInterstitialAd.setFullScreenContentCallback(
              new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                  // Called when ad is dismissed.
                  Log.d("TAG", "Ad was dismissed.");
                  rewardedInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                  // Called when ad fails to show.
                  Log.d("TAG", "Ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                  // Called when ad is shown.
                  Log.d("TAG", "Ad was shown.");
                }
              });
      rewardedInterstitialAd.show(
              this,
              new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                  // The "n_v1d" counter is read, incremented and written back. Traced: empty
                  // stores "1" and then, with jumlah 0, "0"; "0" becomes "1"; "4" becomes "5". A
                  // non-numeric value makes parseInt throw, and the catch then skips the unlock
                  // below.
                  try {
                    // Handle the reward.
                    String prizeCount = prefs.getSetting("n_v1d");
                    int jumlah;
                    if (NumberUtils.isEmpty(prizeCount)) {
                      prefs.putSetting("n_v1d", "1");
                      jumlah = 0;
                    } else {
                      jumlah = Integer.parseInt(prizeCount) + 1;
                    }
                    prefs.putSetting("n_v1d", String.valueOf(jumlah));
                    // Each known source records its unlock with markDateHour under its own key and
                    // shows its own toast. For "n_ad", every visible fragment is cast to
                    // DashboardFragment and reloaded.
                    if (rewardSource.equals("n_ad")) {
                      Toast.makeText(getApplicationContext(), getString(R.string.ads_bottom_off), Toast.LENGTH_SHORT)
                              .show();
                      AppPreferences.getInstance(getApplicationContext()).markDateHour("n_ad");
                      for (androidx.fragment.app.Fragment f : getSupportFragmentManager().getFragments()) {
                        if (f != null && f.isVisible()) {
                          ((DashboardFragment) f).reloadFragment();
                        }
                      }
                    } else if (rewardSource.equals("f_sales_stat")) {
                      Toast.makeText(getApplicationContext(), getString(R.string.report_sales_open), Toast.LENGTH_SHORT)
                              .show();
                      AppPreferences.getInstance(getApplicationContext()).markDateHour("f_sales_stat");
                    } else if (rewardSource.equals("f_bak_res")) {
                      Toast.makeText(getApplicationContext(), getString(R.string.database_now_open), Toast.LENGTH_SHORT)
                              .show();
                      AppPreferences.getInstance(getApplicationContext()).markDateHour("f_bak_res");
                    } else if (rewardSource.equals("f_lap_bos")) {
                      Toast.makeText(getApplicationContext(), getString(R.string.report_boss_open), Toast.LENGTH_SHORT)
                              .show();
                      AppPreferences.getInstance(getApplicationContext()).markDateHour("f_lap_bos");
                    } else if (rewardSource.equals("f_imp_prd")) {
                      Toast.makeText(getApplicationContext(), getString(R.string.import_product_open), Toast.LENGTH_SHORT)
                              .show();
                      AppPreferences.getInstance(getApplicationContext()).markDateHour("f_imp_prd");
                    } else if (rewardSource.equals("f_gnt_tgl")) {
                      Toast.makeText(getApplicationContext(), getString(R.string.fitur_open), Toast.LENGTH_SHORT)
                              .show();
                      AppPreferences.getInstance(getApplicationContext()).markDateHour("f_gnt_tgl");
                      // After unlocking, goes back one step through onBackPressed.
                      onBackPressed();
                    } else {
                      Toast.makeText(getApplicationContext(), "Point Rewarded", Toast.LENGTH_SHORT)
                              .show();
                    }
                  } catch (Exception ignore) {
                  }
                }
              });
    } else {
      Log.d("TAG", "The rewarded ad wasn't ready yet.");
      Toast.makeText(getApplicationContext(), "The rewarded ad wasn't ready yet.", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onOpenStockItem() {
    replaceFragment(
            new StockListFragment(), getResources().getString(R.string.stock_product), "ID_STOCK_PRODUCT");
  }

  @Override
  public void onOpenSetting() {
    replaceFragment(
            new RStg(), getResources().getString(R.string.setting), "ID_SETTING");
  }

  /**
   * Runs in three stages: a license consistency check that may show a dialog without stopping the
   * press; a per-screen step keyed by getFragmentAction that can redirect to a parent menu and
   * return; and a general step that closes the drawer, pops back to the dashboard, or exits on a
   * second press within 1500 ms.
   */
  @Override
  public void onBackPressed() {
    boolean lic = isPremium;
    try {
      if (lic) {
        App app = (App) getApplication();
        // A premium state counts as proper only when the app's cachedUrl equals the stored prcId,
        // PrcSix is empty, and the app holds an adView. Anything else prompts to open the license screen.
        boolean properPrc = app.cachedUrl.equals(AppPreferences.getInstance(getApplicationContext()).getPrcId())
                && NumberUtils.isEmpty(AppPreferences.getInstance(getApplicationContext()).getPrcSix())
                && app.adView != null;
        // Fails when any of the three conditions above is false; the prompt offers VPrc, and the
        // back press continues either way.
        if (!properPrc) {
          String info = getString(R.string.fix_license);
          AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
                  .setMessage(info)
                  .setPositiveButton(android.R.string.yes, this::openLicenseActivity)
                  .setNegativeButton(android.R.string.cancel, VNvg::dismissDialogKeepScreen);
          mBuilder.show();
        }
      } else if (((App) getApplication()).adView == null) {
        String info = getString(R.string.are_you_sure_cancel_payment);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
                .setMessage(info)
                .setNegativeButton(android.R.string.ok, VNvg::dismissPaymentDialog);
        mBuilder.show();
      }
    } catch (Exception ignore) {
    }
    // Most cases below clear the stored screen ID before deciding, so the next press no longer
    // matches the same case.
    String tag = AppPreferences.getInstance(getApplicationContext()).getFragmentAction();
    switch (AppPreferences.getInstance(getApplicationContext()).getFragmentAction()) {
      // Any of these report screens returns to the report menu instead of the previous back-stack
      // entry.
      case "ID_LAPORAN":
      case "ID_LAPORAN_STOK_ITEM":
      case "ID_LAPORAN_PIUTANG":
      case "ID_LAPORAN_PAYMENT":
      case "ID_LAPORAN_STOK_MAT":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        replaceFragment(new ReportMenuFragment(), getResources().getString(R.string.report), "ID_LAPORAN");
        return;
      // The master-data list cases return to MasterMenuFragment only when the fragment's own flag
      // is true; otherwise they fall through to the general step with the screen ID already
      // cleared.
      case "ID_LIST_QUICK_ADD":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          TemplateListFragment frag = (TemplateListFragment) fragment;
          if (frag.filterActive) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }

        break;
      case "ID_MATERIAL":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          MaterialListFragment frag = (MaterialListFragment) fragment;
          if (frag.loaded) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_IMPORT_PRODUCT":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          replaceFragment(new ProductListFragment(), getResources().getString(R.string.import_product),
                  "ID_LIST_PRODUCT");
          return;
        }
        break;
      case "ID_TEKNISI":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          TechnicianListFragment frag = (TechnicianListFragment) fragment;
          if (frag.adVisible) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_POIN":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          PoinListFragment frag = (PoinListFragment) fragment;
          if (frag.pendingReload) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_CATALOG":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          CatalogListFragment frag = (CatalogListFragment) fragment;
          if (frag.dirty) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_USER":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          replaceFragment(new RStg(), getResources().getString(R.string.setting), "ID_SETTING");
          return;
        }

        break;
      case "ID_PELANGGAN":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          CustomerListFragment frag = (CustomerListFragment) fragment;
          if (frag.inProgress) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_SUPPLIER":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          SupplierListFragment frag = (SupplierListFragment) fragment;
          if (frag.adShown) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_JENIS_BAYAR":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          PaymentTypeFragment frag = (PaymentTypeFragment) fragment;
          if (frag.filterEnabled) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_DATABASE":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          DatabaseFragment frag = (DatabaseFragment) fragment;
          // saveFrequency runs on every back press from this screen, whether or not the redirect
          // follows.
          frag.saveFrequency();
          if (frag.promptShown) {
            replaceFragment(new RStg(), getResources().getString(R.string.setting), "ID_SETTING");
            return;
          }
        }
        break;
      case "ID_TRIAL":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          replaceFragment(new RStg(), getResources().getString(R.string.setting), "ID_SETTING");
          return;
        }
        break;
      case "ID_BIAYA_ITEM":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          ExpenseFragment2 frag = (ExpenseFragment2) fragment;
          if (frag.filterEnabled) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_LIST_PRODUCT":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          ProductListFragment frag = (ProductListFragment) fragment;
          if (frag.busy) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_UNIT":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          UnitListFragment frag = (UnitListFragment) fragment;
          if (frag.filterActive) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      case "ID_GROUP_ITEM":
        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          GroupItemFragment frag = (GroupItemFragment) fragment;
          if (frag.filterEnabled) {
            replaceFragment(new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
            return;
          }
        }
        break;
      // The transaction screen takes presses in order: first closing the summary panel, then
      // guarding a cart with selected items while the after-payment flag is not "1". With
      // TrxWarnBackHome not "1" the items are cleared and back is re-run at once; otherwise the
      // user confirms in a dialog. The screen ID is cleared only when neither step returns.
      case "ID_TAMBAH_TRANSAKSI":
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
          TransactionAddFragment frag = (TransactionAddFragment) fragment;
          if (frag.llSum.getVisibility() == View.VISIBLE) {
            frag.llSum.setVisibility(View.GONE);
            return;
          } else if (frag.hasSelectedItems() && !AppPreferences.getInstance(getApplicationContext()).getSessionAfterBayar().equals("1")) {
            if (!prefs.getTrxWarnBackHome().equals("1")) {
              frag.clearSelected();
              onBackPressed();
            } else {
              String info = getResources().getString(R.string.transaction_active_back_home);
              AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
              mBuilder.setMessage(info)
                      .setNegativeButton(android.R.string.no, VNvg::ignoreDialog)
                      .setPositiveButton(android.R.string.yes, (dialog, binding) -> cancelTransactionAndExit(frag, dialog, binding));
              mBuilder.show();

            }
            return;
          }
        }

        AppPreferences.getInstance(getApplicationContext()).clearFragmentAction();
        break;
    }
    // The dashboard was added in onCreate without a back-stack entry, so popping every entry
    // inclusively returns to it from any depth, after which the title is reset to home.
    Fragment fDashboard = fragmentManager.findFragmentByTag("ID_DASHBOARD");
    // If this is the visible fragment
    boolean isVisible = fDashboard != null && fDashboard.isVisible();
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else if (!isVisible) {
      fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      titleView.setText(this.getResources().getString(R.string.home));
    } else {
      // The first press arms backPressedOnce and shows a toast, resetBackPressed disarms it after
      // 1500 ms, and only a second press within that window reaches the default handler.
      if (backPressedOnce) {
        super.onBackPressed();
        return;
      }
      backPressedOnce = true;
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_back_button_again),
              Toast.LENGTH_SHORT).show();
      new Handler().postDelayed(this::resetBackPressed, 1500);
    }
  }

  /**
   * Order matters: locale before setContentView so the layout inflates in the chosen language,
   * fragmentManager before any fragment work, and prefs before the upgrade steps and
   * applyRemoteSettings, which read it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    applyLocale();
    setContentView(R.layout.navigation);
    toolbar = findViewById(R.id.toolbar);
    titleView = findViewById(R.id.tvTitle);
    drawerLayout = findViewById(R.id.drawer_layout);
    setSupportActionBar(toolbar);
    fragmentManager = getSupportFragmentManager();
    // Consent and ad initialization are skipped entirely when canAccessAll is true.
    if (!AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
      initConsent();
    }
    App app = (App) getApplication();
    try {
      // isPremium mirrors App.adsDisabled and is stored with setJn2; if reading it throws,
      // isPremium stays false.
      isPremium = app.adsDisabled;
      AppPreferences.getInstance(getApplicationContext()).setJn2(isPremium);
    } catch (Exception e) {
      // do nothing here
    }
    try {
      // The character at index 2 of the timestamp file name is parsed as the argument to
      // randomCode; a non-digit throws and leaves lastRoute empty.
      lastRoute = DateRanges.randomCode(Integer.parseInt(DateRanges.timestampFileName().substring(2, 3)));
    } catch (Exception ignore) {
    }
    // Only on a fresh start; after recreation the fragment manager restores the dashboard and any
    // back stack, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction()
              .add(R.id.frameMenu, new DashboardFragment(), "ID_DASHBOARD")
              .commit();
    }
    prefs = new SettingDao(getApplicationContext());
    // Called in this order so that on a new database each step sees the later flags unset and all
    // three run in one launch.
    runBackupStepOne();
    runBackupStepTwo();
    runBackupStepThree();
    if (prefs.getTrxUseExtBarcode().equals("1")) {
      AppPreferences.getInstance(getApplicationContext()).enableExtBarcode();
    }
    // Both branches build the same cipher; they differ in the default ad slot written to App, and
    // only non-premium users get the ad unit ID backfill.
    if (isPremium) {
      cipher = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
              SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]);
      app.defaultAdSlot = "1";
    } else {
      cipher = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
              SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]);
      app.defaultAdSlot = "2";
      // Stored ad unit IDs are filled only when empty, by decrypting the constants; a decryption
      // failure leaves them empty, and the ad loads that read them run inside try blocks.
      if (NumberUtils.isEmpty(SecurePrefs.getInstance(getApplicationContext()).getVideoAdId())) {
        try {
          SecurePrefs.getInstance(getApplicationContext())
                  .setVideoAdId(cipher.decrypt("Pt1bujyZKxW+C11toLAzs/aG1JdkOKNsNz+j9LyOLMX7aOzu0BH+DPjlGgbZlrNC"));
        } catch (Exception ignore) {
        }
      }
      if (NumberUtils.isEmpty(SecurePrefs.getInstance(getApplicationContext()).getInterstitialAdId())) {
        try {
          SecurePrefs.getInstance(getApplicationContext())
                  .setInterstitialAdId(cipher.decrypt("Pt1bujyZKxW+C11toLAzsyN24ipS4u54AYA7YIX9TFNCHtHUU7ejEzE70DkHWrhQ"));
        } catch (Exception ignore) {
        }
      }
    }
    // applyRemoteSettings needs prefs; the rewarded ad load follows so a non-premium session
    // starts fetching an ad before any navigation.
    applyRemoteSettings();
    loadRewardedInterstitialAd();
    // The toggle links the toolbar's navigation button to the drawer; syncState sets its icon to
    // match the drawer's current state.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close);
    drawerLayout.addDrawerListener(toggle);
    toggle.syncState();

  }

  /**
   * Disconnects the BluetoothPrinter held in App.billingHelper when one exists, ignoring any
   * error, before the normal teardown.
   */
  @Override
  protected void onDestroy() {
    try {
      BluetoothPrinter bp = ((App) getApplication()).billingHelper;
      if (bp != null) {
        bp.disconnect();
      }
    } catch (Exception e) {
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onOpenCustomer() {
    replaceFragment(
            new CustomerListFragment(), getResources().getString(R.string.customer), "ID_PELANGGAN");
  }

  /**
   * Takes a view that holds banner_frame and llFrameBg. Premium users, and users for whom
   * canAccessAd is true, get that view's banner_frame hidden. Otherwise App.loadBanner receives
   * the activity's own banner_frame together with the view's llFrameBg; a missing view only ends
   * the method quietly.
   */
  public void runAdmobBanner(View view) {
    if (isPremium) {
      try {
        FrameLayout bannerFrame = view.findViewById(R.id.banner_frame);
        bannerFrame.setVisibility(View.GONE);
      } catch (Exception ignore) {
      }
      return;
    }
    if (AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
      try {
        FrameLayout bannerFrame = view.findViewById(R.id.banner_frame);
        bannerFrame.setVisibility(View.GONE);
      } catch (Exception ignore) {
      }
      return;
    }
    // load the banner into the frame
    try {
      FrameLayout bannerFrame = findViewById(R.id.banner_frame);
      LinearLayout llFrame = view.findViewById(R.id.llFrameBg);
      App app = (App) getApplication();
      app.loadBanner(bannerFrame, llFrame);
    } catch (Exception ignore) {
    }
  }

  @Override
  public void onOpenExpense() {
    replaceFragment(
            new ExpenseFragment(), getResources().getString(R.string.pengeluaran), "ID_PENGELUARAN");
  }

  /**
   * Goes through showCashFlow so the payment-type migration check also applies when the dashboard
   * opens cash flow.
   */
  @Override
  public void onOpenCashflow() {
    showCashFlow();
  }

  @Override
  public void onOpenMaterial() {
    replaceFragment(
            new MaterialListFragment(), getResources().getString(R.string.material), "ID_MATERIAL");
  }

  @Override
  public void onOpenMaster() {
    replaceFragment(
            new MasterMenuFragment(), getResources().getString(R.string.master), "ID_MASTER");
  }

  @Override
  public void onOpenCatalog() {
    replaceFragment(
            new CatalogListFragment(), getResources().getString(R.string.catalog), "ID_CATALOG");
  }
}
