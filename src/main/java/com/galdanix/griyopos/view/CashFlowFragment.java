/*
 * Shows the cash-flow ledger for one day or one month, chosen by a setting, with paged list rows,
 * running cash and non-cash balances, and in/out, profit and delivery summaries. Date navigation,
 * the date picker and returning from any launched screen all go through updateDateLabels, then
 * loadItems(1), then refreshSummary. These share the calendar, monthKey, startDate and endDate
 * fields, which buildFilterClause and the profit queries read. The Excel export fetches rows with
 * the same filter, but takes its totals from the summary TextViews, so it depends on
 * refreshSummary having filled them.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import app.adapter.CashFlowAdapter;
import app.dao.CashFlowDao;
import app.dao.ExpenseDao;
import dao.SettingDao;
import app.dao.PaymentStore;
import app.dao.TransactionRepository;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.ExcelSheetWriter;
import app.prefs.StoragePaths;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The view is bound in onCreateView, but the DAO, formatter, calendar and adapter are only created
 * in onViewCreated. The loading methods therefore must not run before onViewCreated has reached
 * its setup steps.
 */
public class CashFlowFragment extends Fragment {
	/**
	 * Set by the adapter's click callback just before openDetail, which reads it to decide which
	 * screen to open.
	 */
	private CashFlow selectedItem;
	private RecyclerView recyclerView;
	private LinearLayout noItemContainer, sumLayout, profitLayout, deliveryLayout, adminFeeLayout, plusMinusLayout;
	private ProgressBar progressBar;
	private MaterialButton addButton, minusButton, expenseButton;
	private TextView startDateText, cashText, nonCashText,
			inCashText, inNonCashText, balanceText,
			outCashText, outNonCashText,
			totalInText, totalOutText, balanceInText, balanceOutText,
			profitText, netProfitText, expenseText1, deliveryText, netDeliveryText,
			adminFeeText,
			expenseText2,
			inNonCashTypeText;
	private ImageView leftImage, rightImage;

	private View bannerView;

	private CashFlowAdapter adapter;
	/**
	 * The adapter is built with this same list instance, so clear and addAll here change what the
	 * RecyclerView shows once it is notified.
	 */
	private List<CashFlow> items = new ArrayList<>();

	/**
	 * Only used to clear pending messages in onViewCreated; no task is posted to it in this class.
	 */
	private final Handler handler = new Handler();
	private final int requestCodeAdd = 1001;
	private final int requestCodeEdit = 1002;
	/**
	 * Kept as yyyy-MM-dd, from dateFormat or formatDate. In month mode it is the first day of the
	 * month, and in day mode the shown day; endDate pairs with it for the profit, expense,
	 * admin-fee and delivery range queries.
	 */
	private String startDate = "";
	private String endDate = "";

	/**
	 * yyyy-MM key, used by the month filter and by moveDate, which splits it on "-" to step whole
	 * months.
	 */
	private String monthKey = "";
	/**
	 * page and offset track the paging window; offset advances by pageSize per page and is rolled
	 * back when a page comes back empty.
	 */
	private int page = 1;
	private int offset = 0;
	private int pageSize = 50;
	/**
	 * Set once a fetch returns nothing, which stops the scroll listener from asking for more pages
	 * until the next loadItems(1) clears it.
	 */
	private boolean endReached = false;
	/**
	 * Counts detail clicks for users without full access; every second click is routed through the
	 * interstitial ad.
	 */
	private int clickCount = 0;

	/**
	 * All three formats are pinned to Locale.US, so the digits and month names parsed and
	 * formatted here do not depend on the device locale.
	 */
	final SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);


	/**
	 * CashFlowDao used for list pages, in/out totals, payment summaries and overall balances.
	 */
	CashFlowDao transactionDb;

	private SettingDao prefs;
	/**
	 * The day or month currently shown. updateDateLabels derives the labels and date range from
	 * it, and moveDate and onDateSet replace it.
	 */
	private Calendar calendar;
	private LocaleFormatter formatter;
	private App app;
	/**
	 * Filled from AppPreferences.canAccessAll in onViewCreated. It controls the Excel menu item,
	 * skipping the ad on clicks, and the alternate paging and detail paths.
	 */
	private boolean canEdit = false;

	/**
	 * Does no background work; it only exists so that the navigation drawer is closed on the main
	 * thread after the current setup finishes.
	 */
	@SuppressLint("StaticFieldLeak")
	private class DrawerOpenTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Any failure, such as the host not being a VNvg or the fragment being detached, is
			// ignored, so the drawer simply stays as it is.
			try {
				((VNvg) requireActivity()).drawerLayout.closeDrawer(Gravity.START, true);
			} catch (Exception ignored) {
			}
		}
	}

	// Activity launcher to replace startActivityForResult/onActivityResult
	ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), this::onLaunchResult
	);

	/**
	 * Runs whenever a screen started through activityLauncher returns, whatever its result code.
	 * If the session flag is "1", it swaps in WatchVideoFragment and skips the refresh. Otherwise
	 * it recomputes the labels, reloads from the first page and rebuilds the summary.
	 */
	private void onLaunchResult(ActivityResult result) {
		try {
			// Errors from reading the flag or replacing the fragment are swallowed, and execution
			// falls through to the normal refresh.
			String VID = AppPreferences.getInstance(getActivity()).getSessionToVid();
			if (VID.equals("1")) {
				WatchVideoFragment fragment = new WatchVideoFragment();
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.frameMenu, fragment, "ID_LAPORAN")
						.addToBackStack(null)
						.commit();
				return;
			}
		} catch (Exception ignored) {
		}

		updateDateLabels();
		loadItems(1);
		refreshSummary();
	}

	/**
	 * The strings "kiri" and "kanan" are the exact values moveDate compares against, to step
	 * backward and forward.
	 */
	private void onLeftClick(View v) {
		moveDate("kiri");
	}

	private void onRightClick(View v) {
		moveDate("kanan");
	}

	/**
	 * Passes the operation "PLUS" and the shown startDate as "tgl" to the cash-flow entry screen.
	 * The result comes back through onLaunchResult, which reloads the list.
	 */
	private void onAddClick(View v) {
		Intent intent = new Intent(getActivity(), VAdCshFlw.class);
		intent.putExtra("operasi", "PLUS");
		intent.putExtra("tgl", startDate);
		activityLauncher.launch(intent);
	}

	/**
	 * Same as onAddClick but with the operation "MINUS", for money out.
	 */
	private void onMinusClick(View v) {
		Intent intent = new Intent(getActivity(), VAdCshFlw.class);
		intent.putExtra("operasi", "MINUS");
		intent.putExtra("tgl", startDate);
		activityLauncher.launch(intent);
	}

	/**
	 * Opens the expense screen in "CREATE" mode without a date; the list refreshes on return via
	 * onLaunchResult.
	 */
	private void onExpenseClick(View v) {
		Intent intent = new Intent(getActivity(), VAdExpns.class);
		intent.putExtra("operasi", "CREATE");
		activityLauncher.launch(intent);
	}

	/**
	 * monthOfYear is zero-based, as DatePickerDialog delivers it. monthKey is set here, but
	 * updateDateLabels recomputes it together with startDate and endDate from the new calendar
	 * according to the month setting.
	 */
	private void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		monthKey = monthFormat.format(calendar.getTime());
		startDateText.setText(formatter.formatMonthYear(monthKey));
		updateDateLabels();
		loadItems(1);
		refreshSummary();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Each handled item still falls through to the superclass call, whose return value is what
		// gets returned.
		switch (item.getItemId()) {
			case R.id.action_date:
				showDatePicker();
				break;

			case R.id.action_excel:
				confirmExport();
				break;

			// Launched through activityLauncher, so the list and summary are rebuilt after the
			// settings screen closes.
			case R.id.action_setting:
				Intent intent = new Intent(getActivity(), VStgCshFlw.class);
				activityLauncher.launch(intent);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Advances the window by one page, for example offset 0 to 50 and page 1 to 2, then fetches
	 * it. When canEdit is set and the prcSix preference is non-empty, offset is forced to 1 and
	 * page to 1 before the fetch instead.
	 */
	private void loadNextPage() {
		offset += pageSize;
		page++;
		if (canEdit) {
			String prcSix = AppPreferences.getInstance(getActivity()).getPrcSix();
			if (!NumberUtils.isEmpty(prcSix)) {
				offset = 1;
				page = 1;
			}
		}

		// Direction 2 appends to the existing items instead of clearing them.
		loadItems(2); // next
		adapter.notifyDataSetChanged();
	}

	/**
	 * dir 1 resets paging and replaces the list, and any other value appends the page at the
	 * current offset. An empty result marks the end of the data and runs refreshSummary here. A
	 * non-empty first load does not, so callers call refreshSummary themselves.
	 */
	private void loadItems(int dir) {
		if (dir == 1) {
			items.clear();
			offset = 0;
			page = 1;
			endReached = false;
		}

		// The same filter string drives the list, the in/out totals and the payment summary, so
		// all three cover the same day or month.
		String filter = getFilterClause();
		List<CashFlow> result = null;
		if (dir == 1) {
			int lastOffset = offset;
			// Because offset was just reset to 0, this is 0 / 50 + 50, so the first load always
			// asks for pageSize rows from offset 0.
			int getPageSize = lastOffset / pageSize + pageSize;

			result = transactionDb.getCashFlows(filter, getPageSize, 0);
		} else {
			result = transactionDb.getCashFlows(filter, pageSize, offset);
			// An empty page undoes the step taken in loadNextPage, clamped at offset 0 and page 1,
			// so a later scroll retries the same position.
			if (result == null || result.size() <= 0) {
				offset -= pageSize;
				page -= 1;

				if (offset < 0)
					offset = 0;
				if (page <= 0)
					page = 1;
			}
		}
		if (result != null && result.size() > 0) {
			items.addAll(result);
			adapter.notifyDataSetChanged(); // Notify the adapter to update the RecyclerView
		} else {
			// Stops further page requests; the summary is rebuilt so the empty-state views match
			// the now-final list.
			endReached = true;
			refreshSummary();
		}

		showPlusMinusLayout();

		// when data retrieved finished
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Switches between the list and the empty-state views based on items. When items exist, it
	 * queries totals for the current filter and date range, writes them into the summary
	 * TextViews, and then copies those texts into the adapter, which the export later reads back.
	 */
	private void refreshSummary() {
		adapter.notifyDataSetChanged();
		if (items.size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			noItemContainer.setVisibility(View.GONE);
			profitLayout.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.GONE);
			noItemContainer.setVisibility(View.VISIBLE);
			profitLayout.setVisibility(View.GONE);
		}

		// Totals are only queried when at least one row is loaded; otherwise both summary blocks
		// are hidden and their TextViews keep their last values.
		if (items.size() > 0) {
			sumLayout.setVisibility(View.VISIBLE);
			List<String> resultIn;
			List<String> resultOut;
			String filter = getFilterClause();
			resultIn = new ArrayList<>(transactionDb.getInTotals(filter));
			resultOut = new ArrayList<>(transactionDb.getOutTotals(filter));
			// sum non tunai by payment type
			String inNonCashWithLabel = "";
			// Exceptions in the non-cash breakdown are reported in a toast. inNonCashWithLabel
			// then keeps whatever it had built so far, and the rest of the summary continues.
			try {
				List<String> resultInNonTunai = new ArrayList<>(transactionDb.getPaymentSummary(filter));
				String inNonCashType = "";
				for (int i = 0; i < resultInNonTunai.size(); i++) {
					// each entry holds the payment type and its amount joined by "_:_"
					String transResult = resultInNonTunai.get(i);
					// The value before the separator is the type and the one after is the amount.
					// An entry without the separator makes tempArray[1] throw, which lands in the
					// catch below.
					String[] tempArray = transResult.split("_:_");
					String inNonTunaiType = tempArray[0];
					// When the first entry has a real type, a leading "non cash" heading line with
					// amount "0" is added before it. Entries ["A_:_5000", "B_:_2000"] give types
					// "non cash\nA\nB" and amounts "0\n5000\n2000", with the amounts formatted.
					// Empty or "null" types are shown as the non-cash label.
					if (!NumberUtils.isEmpty(inNonTunaiType) && !inNonTunaiType.equals("null")) {
						if (i == 0) {
							inNonCashType = getString(R.string.non_cash);
							inNonCashWithLabel = "0";
						}
					} else {
						inNonTunaiType = getString(R.string.non_cash);
					}

					// Types and amounts are built as parallel newline-joined lists; exportExcel
					// splits both on "\n" and pairs them by index.
					if (NumberUtils.isEmpty(inNonCashType))
						inNonCashType = inNonTunaiType;
					else
						inNonCashType = inNonCashType + "\n" + inNonTunaiType;

					if (NumberUtils.isEmpty(inNonCashWithLabel))
						inNonCashWithLabel = formatter.formatNumber(NumberUtils.parseDoubleSafe(tempArray[1]));
					else
						inNonCashWithLabel = inNonCashWithLabel + "\n" + formatter.formatNumber(NumberUtils.parseDoubleSafe(tempArray[1]));
				}
				// An empty summary list leaves a single "non cash" line with amount "0", so the
				// label and amount views are never blank.
				if (NumberUtils.isEmpty(inNonCashType)) {
					inNonCashType = getString(R.string.non_cash);
					inNonCashWithLabel = "0";
				}
				inNonCashTypeText.setText(inNonCashType);
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}

			String totalIn, totalOut, outCash, outNonCash;
			double inTunaiDouble, totalInVal, totalOutVal, balanceVal;
			// Index 0 of each totals list is read as cash and index 1 as non-cash. parseDoubleSafe
			// is applied to every value before the arithmetic.
			inTunaiDouble = NumberUtils.parseDoubleSafe(resultIn.get(0));
			inCashText.setText(formatter.formatNumber(Double.valueOf(inTunaiDouble)));
			inNonCashText.setText(inNonCashWithLabel);

			outCash = formatter.formatNumber(NumberUtils.parseDoubleSafe(resultOut.get(0)));
			outNonCash = formatter.formatNumber(NumberUtils.parseDoubleSafe(resultOut.get(1)));
			outCashText.setText(outCash);
			outNonCashText.setText(outNonCash);
			// For example, in 1000 + 500 and out 1200 + 800 give balanceVal -500, which shows as
			// "- 500" in balanceOutText while balanceInText stays empty.
			totalInVal = NumberUtils.parseDoubleSafe(resultIn.get(0)) + NumberUtils.parseDoubleSafe(resultIn.get(1));
			totalOutVal = NumberUtils.parseDoubleSafe(resultOut.get(0))
					+ NumberUtils.parseDoubleSafe(resultOut.get(1));
			balanceVal = totalInVal - totalOutVal;
			totalIn = formatter.formatNumber(totalInVal);
			totalOut = formatter.formatNumber(totalOutVal);
			totalInText.setText(totalIn);
			totalOutText.setText(totalOut);
			balanceInText.setText("");
			balanceOutText.setText("");
			// Only one of the two balance views is filled. The other keeps the empty text set just
			// above, which the export parses as its balance cell.
			if (balanceVal >= 0)
				balanceInText.setText(formatter.formatNumber(Double.valueOf(balanceVal)));
			else {
				String negativeBalance = "- " + formatter.formatNumber(balanceVal * -1);
				balanceOutText.setText(negativeBalance);
			}

			// profit and expense
			TransactionRepository transactionDb = new TransactionRepository(getActivity());
			ExpenseDao expenseDb = new ExpenseDao(getActivity());
			// From here transactionDb is the local TransactionRepository declared above, not the
			// CashFlowDao field, and both this block's ranges use startDate and endDate rather
			// than the SQL filter.
			double profit = transactionDb.getProfitForRange(startDate, endDate);
			double expense = expenseDb.sumDebitInRange(startDate, endDate);
			double adminFee = transactionDb.getTotalAdminFee(startDate, endDate);
			// Net profit is taken before the admin fee is added. For example, profit 100, expense
			// 30 and admin fee 10 show profit 110 and net profit 70.
			double netProfit = profit - expense;
			// adminFeeText is only written when this setting or the delivery setting is on;
			// otherwise it keeps its previous text.
			if (prefs.getTrxUseAdminFee().equals("1")) {
				profit = profit + adminFee;
				adminFeeText.setText(formatter.formatNumber(Double.valueOf(adminFee)));
			}

			profitText.setText(formatter.formatNumber(Double.valueOf(profit)));
			expenseText1.setText(formatter.formatNumber(Double.valueOf(expense)));
			netProfitText.setText(formatter.formatNumber(Double.valueOf(netProfit)));
			netProfitText.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.font_black_primary));
			if (netProfit < 0) {
				netProfitText.setTextColor(ContextCompat.getColor(getActivity(),
						R.color.colorAccent));
			}

			// The delivery block appears only when the setting is "1" and at least one of delivery
			// income or delivery expense is non-zero.
			if (prefs.getTrxUseDelivery().equals("1")) {
				deliveryLayout.setVisibility(View.VISIBLE);

				double delivery = transactionDb.getTotalDelivery(startDate, endDate);
				double expense2 = expenseDb.sumCreditInRange(startDate, endDate);
				double netDelivery = delivery - expense2;
				if (delivery == 0 && expense2 == 0) {
					deliveryLayout.setVisibility(View.GONE);
				}

				adminFeeText.setText(formatter.formatNumber(Double.valueOf(adminFee)));
				deliveryText.setText(formatter.formatNumber(Double.valueOf(delivery)));
				expenseText2.setText(formatter.formatNumber(Double.valueOf(expense2)));
				netDeliveryText.setText(formatter.formatNumber(Double.valueOf(netDelivery)));
				netDeliveryText.setTextColor(ContextCompat.getColor(getActivity(),
						R.color.font_black_primary));
				if (netDelivery < 0) {
					netDeliveryText.setTextColor(ContextCompat.getColor(getActivity(),
							R.color.colorAccent));
				}
			} else {
				deliveryLayout.setVisibility(View.GONE);
			}

			// The adapter receives the displayed strings, formatted and with "- " prefixes, rather
			// than raw numbers. Fields whose views were not updated in this pass pass on their
			// earlier text.
			adapter.inNonCashType = inNonCashTypeText.getText().toString();
			adapter.inSubtotalCash = inCashText.getText().toString();
			adapter.outSubtotalCash = outCashText.getText().toString();
			adapter.inSubtotalNonCash = inNonCashText.getText().toString();
			adapter.outSubtotalNonCash = outNonCashText.getText().toString();
			adapter.totalIn = totalInText.getText().toString();
			adapter.totalOut = totalOutText.getText().toString();
			adapter.balanceIn = balanceInText.getText().toString();
			adapter.balanceOut = balanceOutText.getText().toString();
			adapter.profit = profitText.getText().toString();
			adapter.expense1 = expenseText1.getText().toString();
			adapter.netProfit = netProfitText.getText().toString();
			adapter.delivery = deliveryText.getText().toString();
			// Formatted directly because adminFeeText is only set when the admin-fee or delivery setting is on.
			adapter.adminFee = formatter.formatNumber(adminFee);
			adapter.expense2 = expenseText2.getText().toString();
			adapter.netDelivery = netDeliveryText.getText().toString();
		} else {
			sumLayout.setVisibility(View.GONE);
			profitLayout.setVisibility(View.GONE);
		}
	}

	// Helper method to format date as yyyy-MM-dd
	private String formatDate(int year, int month, int day) {
		// Calendar.set is lenient here, so day 0 resolves to the last day of the previous month
		// and month 12 to January of the next year; updateDateLabels relies on this for month
		// ends.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		return dateFormat.format(cal.getTime());
	}

	/**
	 * Returns an SQL condition beginning with " AND " for the current day or month. If the needed
	 * key is still empty, it returns "" and no date restriction is applied. The values are
	 * concatenated directly from the formatted date fields.
	 */
	private String buildFilterClause() {
		// The "1" value of the cash-show-month setting selects month mode. It is read on every
		// call, so a change takes effect at the next reload.
		boolean queryFromMonth = prefs.getCashShowMonth().equals("1");
		String filter = "";
		if (queryFromMonth) {
			if (NumberUtils.isEmpty(monthKey)) {
				return filter;
			}
			// filter is still "" at this point, so the += doubles nothing. In SQLite, substr
			// starting at 0 returns one character fewer, so this compares the first seven
			// characters, yyyy-MM, of c_date with monthKey.
			filter += filter + " AND substr(t.c_date, 0, 8)='" + monthKey + "' ";
		} else {
			if (NumberUtils.isEmpty(startDate)) {
				return filter;
			}
			filter += filter + " AND t.c_date='" + startDate + "' ";
		}
		return filter;
	}

	private String getFilterClause() {
		return buildFilterClause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the host activity's SettingDao; a new one is created only if the activity has not
		// set its field.
		prefs = ((VNvg) requireActivity()).prefs; // share same instance of prefs from parent
		if (prefs == null)
			prefs = new SettingDao(getActivity());

		// If the application object is not App, app stays null. moveDate copes with that through
		// its own try block.
		try {
			app = (App) getActivity().getApplication();
		} catch (Exception ignored) {
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_setting_etc, menu);
		menu.findItem(R.id.action_date).setVisible(true);
		// canEdit is only assigned in onViewCreated, so the Excel item appears only when the menu
		// is built after that point with full access.
		if (canEdit) {
			menu.findItem(R.id.action_excel).setVisible(true);
		}
		// The settings entry is shown only to users whose isAdmin flag is "1".
		if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
			menu.findItem(R.id.action_setting).setVisible(false);
		}
	}

	/**
	 * Binds view references and sets the title and current fragment action. Listeners, data
	 * objects and the first load are deferred to onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cashflow_list, container, false);
		((VNvg) requireActivity()).titleView.setText(getString(R.string.cash_flow)); // change title

		// Records "ID_CASHFLOW" as the active fragment in AppPreferences.
		AppPreferences.getInstance(getActivity()).setFragmentAction("ID_CASHFLOW");

		recyclerView = view.findViewById(R.id.rvListItem);
		noItemContainer = (LinearLayout) view.findViewById(R.id.llNoItemContainer);
		sumLayout = view.findViewById(R.id.llSum);
		profitLayout = view.findViewById(R.id.llProfit);
		deliveryLayout = view.findViewById(R.id.llDelivery);
		adminFeeLayout = view.findViewById(R.id.llAdminFee);
		plusMinusLayout = view.findViewById(R.id.llPlusMinus);
		progressBar = view.findViewById(R.id.pbLoading);
		addButton = view.findViewById(R.id.btnAdd);
		minusButton = view.findViewById(R.id.btnMinus);
		expenseButton = view.findViewById(R.id.btnExpense);
		startDateText = view.findViewById(R.id.tvTglStart);
		cashText = view.findViewById(R.id.tvKas);
		nonCashText = view.findViewById(R.id.tvNonKas);
		balanceText = view.findViewById(R.id.tvSaldo);
		inCashText = view.findViewById(R.id.tvInSubtotalTunai);
		inNonCashText = view.findViewById(R.id.tvInSubtotalNonTunai);
		outCashText = view.findViewById(R.id.tvOutSubtotalTunai);
		outNonCashText = view.findViewById(R.id.tvOutSubtotalNonTunai);
		totalInText = view.findViewById(R.id.tvTotalIn);
		totalOutText = view.findViewById(R.id.tvTotalOut);
		balanceInText = view.findViewById(R.id.tvBalanceIn);
		balanceOutText = view.findViewById(R.id.tvBalanceOut);
		profitText = view.findViewById(R.id.tvProfit);
		netProfitText = view.findViewById(R.id.tvNetProfit);
		expenseText1 = view.findViewById(R.id.tvPengeluaran1);
		deliveryText = view.findViewById(R.id.tvDelivery);
		netDeliveryText = view.findViewById(R.id.tvNetDelivery);
		adminFeeText = view.findViewById(R.id.tvAdminFee);
		expenseText2 = view.findViewById(R.id.tvPengeluaran2);
		inNonCashTypeText = view.findViewById(R.id.tvJenisInNonTunai);
		leftImage = view.findViewById(R.id.imgLeft);
		rightImage = view.findViewById(R.id.imgRight);
		noItemContainer.setVisibility(View.GONE);

		((VNvg) requireActivity()).showInterstitialAd();

		return view;
	}

	/**
	 * Chooses the target screen for selectedItem in priority order. With canEdit and a non-empty
	 * prcSix, it opens the item editor via startActivity, so no refresh follows. Otherwise it
	 * opens the transaction detail if there is a transaction id, else the expense editor if there
	 * is an expense id, else the cash-flow entry editor. Any exception, including a null
	 * selectedItem or null ids, is swallowed and nothing opens.
	 */
	public void openDetail() {
		try {
			if (canEdit) {
				String prcSix = AppPreferences.getInstance(getActivity()).getPrcSix();
				if (!NumberUtils.isEmpty(prcSix)) {
					try {
						Intent intent = new Intent(getActivity(), VAdItm.class);
						intent.putExtra("id_transaksi", selectedItem.getExpenseId());
						intent.putExtra("operasi", "UPDATE");
						intent.putExtra("id_obj", selectedItem.getTransactionId());
						// The return is only reached if the launch succeeded. A failure falls
						// through to the normal id-based choice below.
						startActivity(intent);
						return;
					} catch (Exception ignored) {
					}
				}
			}
			// An id equal to "" means "not linked"; the first non-empty id decides the target.
			if (!selectedItem.getTransactionId().equals("")) {
				Intent intent = new Intent(getActivity(), VDtlTrx.class);
				intent.putExtra("id_transaksi", selectedItem.getTransactionId());
				activityLauncher.launch(intent);
			} else if (!selectedItem.getExpenseId().equals("")) {
				Intent intent = new Intent(getActivity(), VAdExpns.class); // to show expense detail
				intent.putExtra("id_biaya_transaksi", selectedItem.getExpenseId());
				intent.putExtra("operasi", "UPDATE");
				activityLauncher.launch(intent);
			} else {
				// Plain cash-flow rows, with neither a transaction id nor an expense id, are
				// edited in the same screen used by the plus and minus buttons.
				Intent intent = new Intent(getActivity(), VAdCshFlw.class);
				intent.putExtra("id_cash_flow", selectedItem.getCashFlowId());
				intent.putExtra("operasi", "UPDATE");
				activityLauncher.launch(intent);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Turns calendar into the label text and the startDate/endDate range for the current mode,
	 * then refreshes the overall cash and non-cash balances. It shows the progress bar, which only
	 * loadItems hides again, so it must be followed by a load. calendar must already be set.
	 */
	private void updateDateLabels() {
		progressBar.setVisibility(View.VISIBLE);

		boolean queryFromMonth = prefs.getCashShowMonth().equals("1");
		if (queryFromMonth) {
			Date dateMonth = calendar.getTime();
			monthKey = monthFormat.format(dateMonth); // year-month for filter
			startDateText.setText(formatter.formatMonthYear(monthKey));

			// Month mode covers the whole month. Day 1 gives the start, and day 0 of the next
			// month gives the last day, for example 28 or 29 when the month index is 1.
			startDate = formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
			endDate = formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 0);
		} else {
			startDateText.setText(displayFormat.format(calendar.getTime())); // set label date
			startDate = dateFormat.format(calendar.getTime());
			endDate = dateFormat.format(calendar.getTime());
		}

		// These balances take no filter, so they stay the same when moving between dates.
		String kasStr = transactionDb.getKasBalance();
		String nonKasStr = transactionDb.getNonKasBalance();
		double kasVal = NumberUtils.parseDoubleSafe(kasStr);
		double nonKasVal = NumberUtils.parseDoubleSafe(nonKasStr);
		double totalVal = kasVal + nonKasVal;
		String kas = formatter.formatCurrency(kasVal);
		String nonKas = formatter.formatCurrency(nonKasVal);
		String total = formatter.formatCurrency(totalVal);
		// Negative amounts are shown as "- " plus the formatted absolute value, for example -2000
		// becomes "- " followed by 2000 formatted as currency.
		if (kasVal < 0) {
			kasVal = kasVal * -1;
			kas = "- " + formatter.formatCurrency(kasVal);
		}
		if (nonKasVal < 0) {
			nonKasVal = nonKasVal * -1;
			nonKas = "- " + formatter.formatCurrency(nonKasVal);
		}
		if (totalVal < 0) {
			totalVal = totalVal * -1;
			total = "- " + formatter.formatCurrency(Double.valueOf(totalVal));
		}
		cashText.setText(kas);
		nonCashText.setText(nonKas);
		balanceText.setText(total);
		balanceText.setVisibility(View.VISIBLE);
		// The combined balance line is hidden whenever either part is zero, so it only appears
		// when both cash and non-cash are non-zero.
		if (nonKasVal == 0 || kasVal == 0) {
			balanceText.setVisibility(View.GONE);
		}
	}


	private void showPlusMinusLayout() {
		plusMinusLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The year, month and day read here are applied to a throwaway Calendar instance. The result
	 * is the calendar field formatted as yyyy-MM-dd, which equals today when the field has just
	 * been reset to now, as moveDate does before calling this.
	 */
	private String getToday() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Calendar.getInstance().set(year, month, day);
		return dateFormat.format(calendar.getTime());
	}

	@Override
	public void onResume() {
		super.onResume();

		VNvg activity = (VNvg) requireActivity();
		// bannerView is the root view saved in onViewCreated, so the banner is re-run each time
		// the fragment resumes.
		activity.runAdmobBanner(bannerView);
	}

	/**
	 * Order matters here. The access check comes first, then the formatter, DAO, calendar and
	 * adapter, which the loading methods need. Only after these does the first load run, and the
	 * drawer is closed last.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Non-admin users need allow_cashflow equal to "1" in their stored permission JSON. A
		// missing user, bad JSON or null field ends up in the catch and is treated the same as no
		// access, by popping the whole back stack.
		if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
			try {
				UserDao des = new UserDao(getActivity());
				User owner = des.findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());

				Gson gh = new Gson();
				UserPermission obj = gh.fromJson(owner.getPermission(), new TypeToken<UserPermission>() {
				}.getType());
				// An empty or null permission string makes Gson return null, so a default
				// UserPermission is checked instead.
				if (obj == null)
					obj = new UserPermission();
				if (!obj.getAllow_cashflow().equals("1")) {
					Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
					getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			} catch (Exception ignored) {
				Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
				getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}

		bannerView = view;
		((VNvg) requireActivity()).runAdmobBanner(view);

		// canEdit is fixed for the lifetime of this view and is not re-read when returning from
		// other screens.
		canEdit = AppPreferences.getInstance(getActivity()).canAccessAll();

		formatter = new LocaleFormatter(getActivity());

		transactionDb = new CashFlowDao(getActivity());

		// Initialize Calendar with today's date
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Resets to today, with the time of day kept from the current moment; only the date part
		// matters to the formats used.
		calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		adapter = new CashFlowAdapter(getActivity(), items, new CashFlowAdapter.CashFlowClickListener() {
			@Override
			public void onCashClick(CashFlow cashFlow, int position) {
				selectedItem = cashFlow;

				// For example, click 1 opens the detail and click 2 tries the interstitial. On
				// click 2 the detail opens directly only if the activity has no interstitial
				// loaded; otherwise this handler opens nothing.
				if (!canEdit) {
					clickCount++;
					if (clickCount >= 2) {
						clickCount = 0;
						VNvg activity = (VNvg) requireActivity();

						activity.showInterstitialIfLoaded();
						activity.showInterstitialAd();

						if (activity.interstitialAd == null)
							openDetail();
						return;
					}
				}
				openDetail();
			}
		});
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));

		// Runs on every scroll-state change, and requests the next page only while the last loaded
		// row is visible and the end has not been reached.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView rView, int newState) {
				super.onScrollStateChanged(rView, newState);
				if (layoutManager.findLastVisibleItemPosition() == items.size() - 1 && !endReached) {
					// Load the next page when the last item is visible
					loadNextPage();
				}
			}
		});

		leftImage.setOnClickListener(this::onLeftClick);
		rightImage.setOnClickListener(this::onRightClick);
		addButton.setOnClickListener(this::onAddClick);
		minusButton.setOnClickListener(this::onMinusClick);
		expenseButton.setOnClickListener(this::onExpenseClick);

		showPlusMinusLayout();

		// Runs before the first load, so the list and totals see the migrated amounts.
		migrateLegacyData();

		// Drops any messages still queued on this handler from an earlier view.
		handler.removeCallbacksAndMessages(null);

		// The first pass through updateDateLabels, loadItems(1) and refreshSummary is the same
		// sequence used after every date change and returned result.
		updateDateLabels();
		loadItems(1); // Initial load

		refreshSummary();

		new DrawerOpenTask().execute();
	}

	/**
	 * One-time data update keyed on the "f_cash_1" setting. For each cash-flow row with a payment
	 * id whose payment had change greater than 0, any positive cash or non-cash amount is replaced
	 * by paid minus change, then the totals are refreshed.
	 */
	private void migrateLegacyData() {
		try {
			String version = prefs.getSetting("f_cash_1");
			if (version == null) {
				// The marker is written before the loop, so a failure part-way through is not
				// retried on the next visit.
				prefs.putSetting("f_cash_1", "1");

				PaymentStore paymentDb = new PaymentStore(getActivity());
				String query = "select * from toko_cash_flow where id_pembayaran != ''";
				List<CashFlow> items = transactionDb.queryCashFlows(query);
				for (CashFlow item : items) {
					String newNonTunai = "";
					String newTunai = "";
					Payment paymentOld = paymentDb.findPayment(item.getPaymentId());
					// Rows whose payment is missing or has no change value are left unchanged.
					if (paymentOld == null || paymentOld.getChange() == null) continue;
					if (Double.parseDouble(paymentOld.getChange()) > 0) {
						// For example, paid 100000 with change 20000 gives 80000.0, stored as the
						// string from String.valueOf.
						double gross = Double.parseDouble(paymentOld.getPaid()) - Double.parseDouble(paymentOld.getChange());
						if (Double.parseDouble(item.getTunai()) > 0) {
							newTunai = String.valueOf(gross);
							item.setTunai(newTunai);
						}
						if (Double.parseDouble(item.getNonTunai()) > 0) {
							newNonTunai = String.valueOf(gross);
							item.setNonTunai(newNonTunai);
						}

						transactionDb.updateCashFlow(item);
					}
				}
				// Runs only after the loop finishes. Any parse error earlier skips it along with
				// the remaining rows.
				transactionDb.refreshTotals();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Steps the shown period by one month or one day, depending on the month setting, and relies
	 * on lenient date parsing to cross month and year boundaries. Navigation stops if app's adView
	 * is null; if app itself is null, that exception is ignored and navigation proceeds.
	 */
	private void moveDate(String to) {
		try {
			if (app.adView == null) return;
		} catch (Exception ignored) {
		}

		boolean queryFromMonth = prefs.getCashShowMonth().equals("1");

		try {
			if (queryFromMonth) {
				calendar = Calendar.getInstance();

				// monthKey must already hold yyyy-MM; if it is empty, parts[1] throws and the
				// catch skips the move and the reload.
				String[] parts = monthKey.split("-");
				int year = NumberUtils.parseIntSafe(parts[0]);
				int month = NumberUtils.parseIntSafe(parts[1]);
				int day = 1;

				// Going back uses day 0 of the current month, which parses as the last day of the
				// previous month. Going forward uses day 1 of month + 1, so month 12 becomes 13
				// and parses as January of the next year.
				if (to.equals("kiri")) {
					day -= 1;
				} else if (to.equals("kanan")) {
					month += 1;
				}

				// Month and day are not zero-padded; SimpleDateFormat still parses them
				// numerically.
				String dateStr = year + "-" + month + "-" + day;
				Date date = dateFormat.parse(dateStr);

				calendar.setTime(date);

				Date dateMonth = calendar.getTime();
				monthKey = monthFormat.format(dateMonth); // for query
				startDateText.setText(formatter.formatMonthYear(monthKey));
			} else {
				calendar = Calendar.getInstance();

				String[] parts = startDate.split("-");
				int year = NumberUtils.parseIntSafe(parts[0]);
				int month = NumberUtils.parseIntSafe(parts[1]);
				// Day mode reads startDate, so it needs updateDateLabels to have filled it first.
				int day = 0;

				if (to.equals("kiri")) {
					// Day 0 parses as the last day of the previous month, so stepping back from
					// the 1st crosses into that month.
					day = NumberUtils.parseIntSafe(parts[2]) - 1;
				} else if (to.equals("kanan")) {
					day = NumberUtils.parseIntSafe(parts[2]) + 1;
					String today = startDate;
					// Moving forward from today does nothing. The method returns before any
					// reload, and the summary refresh at the end is skipped as well, but calendar
					// has already been reset to now.
					if (today.equals(getToday())) {
						startDate = getToday();
						return;
					}
				}

				String dateStr = year + "-" + month + "-" + day;
				Date date = dateFormat.parse(dateStr);

				calendar.setTime(date);
				// formatIsoDate receives seconds since the epoch, hence the division of the
				// millisecond time by 1000.
				long ts = calendar.getTime().getTime() / 1000;
				startDate = formatter.formatIsoDate(ts);
				endDate = startDate;

				startDateText.setText(displayFormat.format(calendar.getTime()));
			}

			// Inside the try, so a failed parse leaves the old labels and list; refreshSummary
			// still runs after it.
			updateDateLabels();
			loadItems(1);
		} catch (Exception ignored) {
		}

		refreshSummary();
	}

	private void showDatePicker() {
		int year, month, day;

		// Opens on today when no date has been set yet, and otherwise on startDate.
		if (NumberUtils.isEmpty(startDate)) {
			year = Calendar.getInstance().get(Calendar.YEAR);
			month = Calendar.getInstance().get(Calendar.MONTH);
			day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		} else {
			// If startDate fails to parse, the dialog opens with year 0, month 0 and day 0.
			year = month = day = 0;
			try {
				// for start date
				Date date = dateFormat.parse(startDate);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);

				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The chosen date goes to onDateSet, which reloads through the usual label, list and
		// summary sequence.
		DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), this::onDateSet,
				year, month, day);

		datePickerDialog.show();
	}

	/**
	 * Asks for storage permission and returns at once if it is not yet granted, so the user has to
	 * pick the export again after granting. A different message is shown when scoped storage
	 * applies.
	 */
	private void confirmExport() {
		PermissionHelper.requestStoragePermission(getActivity());
		if (!PermissionHelper.hasStoragePermission(getActivity())) return;

		String message = getResources().getString(R.string.file_excel_will_be_generated);
		if (MediaStoreHelper.requiresScopedStorage()) message = getResources().getString(R.string.file_excel_will_be_generated_Q);

		new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setNegativeButton(android.R.string.no, (dialog, which) -> dismissDialog(dialog, which))
				.setPositiveButton(android.R.string.yes, (dialog, which) -> onConfirmExport(dialog, which))
				.show();
	}

	/**
	 * Static because it only needs the dialog passed in.
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void onConfirmExport(DialogInterface dialog, int which) {
		exportExcel();
	}

	/**
	 * Writes one header row, one row per cash-flow entry in the current filter, and then a totals
	 * block. The totals are parsed back from the on-screen summary texts via cleanNumberString
	 * rather than queried again. The workbook is saved under the cash-flow title plus the shown
	 * date label.
	 */
	private void exportExcel() {
		String fileName;
		int lastRow = 0;
		ExcelSheetWriter excelWriter = new ExcelSheetWriter();
		String query = buildFilterClause();
		// Uses the same filter as the list and asks for up to 1000000 rows from offset 0, so the
		// export is not limited to the pages already loaded.
		List<CashFlow> listItemsX = transactionDb.getCashFlows(query, 1000000, 0);

		/* cash flow list headers */
		excelWriter.setCell(lastRow, 0, getString(R.string.tgl));
		excelWriter.setCell(lastRow, 1, getString(R.string.keterangan));
		excelWriter.setCell(lastRow, 2, getString(R.string.cash) + "/" + getString(R.string.non_cash));
		excelWriter.setCell(lastRow, 3, getString(R.string.money_in));
		excelWriter.setCell(lastRow, 4, getString(R.string.money_out));
		// Each row writes the date and time in column 0, the description in 1, the payment label
		// in 2 and the amount in 3 for "in" or 4 for anything else.
		for (CashFlow item : listItemsX) {
			lastRow += 1;
			double amount2 = 0;
			int index = 0;
			String label = getActivity().getString(R.string.non_cash);
			String cTime = formatter.formatTime(NumberUtils.parseLongSafe(item.getLastUpdate()));

			String cdate = formatter.parseLocalDate(item.getCDate()) + " " + cTime;
			String idTransaction = item.getTransactionId();
			String paymentType = item.getPaymentType();

			// The cash amount is used unless it is zero or negative, in which case the non-cash
			// amount is taken.
			amount2 = NumberUtils.parseDoubleSafe(item.getTunai());
			if (amount2 <= 0)
				amount2 = NumberUtils.parseDoubleSafe(item.getNonTunai());

			if (item.getInOut().equals("in")) {
				index = 0;
			} else {
				index = 1;
			}

			// The label is "cash" whenever the cash string is not exactly "0". Otherwise it is the
			// payment type, falling back to "non cash" when the type is empty.
			if (!item.getTunai().equals("0")) {
				label = getActivity().getString(R.string.cash);
			} else if (!NumberUtils.isEmpty(paymentType)) {
				label = paymentType;
			}
			excelWriter.setCell(lastRow, 0, cdate);
			String corName = item.getNote();
			// Later checks override earlier ones. A supplier name wins over an expense name, which
			// wins over a transaction number, which wins over the plain note.
			if (!item.getPaymentId().equals(""))
				corName = getActivity().getString(R.string.transaction) + " #" + idTransaction;
			if (!item.getExpenseName().equals(""))
				corName = item.getExpenseName();
			if (!item.getSupplierName().equals(""))
				corName = getActivity().getString(R.string.debt_pay) + ": " + item.getSupplierName();
			// Cancelled rows keep their description with a suffix. A payment cancellation takes
			// the "payment cancelled" text, and an expense or record deletion takes "transaksi
			// dibatalkan".
			if (item.getIsCancelBayar().contentEquals("1") || item.getIsDeleteBiaya().equals("1")
					|| item.getIsDelete().equals("1")
			) {
				if (item.getIsCancelBayar().contentEquals("1"))
					corName += " - " + getActivity().getString(R.string.payment_cancelled);
				else
					corName += " - " + getActivity().getString(R.string.transaksi_dibatalkan);
			}

			corName = NumberUtils.replaceAmpersand(corName);
			excelWriter.setCell(lastRow, 1, corName);
			excelWriter.setCell(lastRow, 2, label);
			excelWriter.setCell(lastRow, 3 + index, amount2);
		}
		// The totals block is only written when at least one row exists. It starts two rows below
		// the last entry, so one blank row separates it from the entries.
		if (listItemsX.size() > 0) {
			// total section
			int lastRow2 = lastRow + 2;
			excelWriter.setCell(lastRow2, 2, getString(R.string.cash));
			// cleanNumberString strips the display formatting so the text can be parsed back into
			// a number cell.
			excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(inCashText.getText().toString())));
			excelWriter.setCell(lastRow2, 4, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(outCashText.getText().toString())));
			lastRow2 += 1;
			String inNonCashTypesStr = inNonCashTypeText.getText().toString();
			String insNonCashAmountStr = inNonCashText.getText().toString();
			String[] inNonCashTypes = inNonCashTypesStr.split("\n");
			String[] insNonCashAmount = insNonCashAmountStr.split("\n");
			// More than one line means refreshSummary built a per-type breakdown. Each type gets
			// its own row, paired by index with the amount lines, and the non-cash out total is
			// written only once.
			if (inNonCashTypes.length > 1) {
				for (int i = 0; i < inNonCashTypes.length; i++) {
					excelWriter.setCell(lastRow2, 2, inNonCashTypes[i]);
					excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(insNonCashAmount[i])));
					if (i == 0) // show 1st
						excelWriter.setCell(lastRow2, 4, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(outNonCashText.getText().toString())));
					lastRow2 += 1;
				}
			} else {
				// A single line means no breakdown, so one non-cash row carries both the in and
				// out totals.
				excelWriter.setCell(lastRow2, 2, getString(R.string.non_cash));
				excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(inNonCashText.getText().toString())));
				excelWriter.setCell(lastRow2, 4, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(outNonCashText.getText().toString())));
			}
			lastRow2 += 2;
			excelWriter.setCell(lastRow2, 2, getString(R.string.total));
			excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(totalInText.getText().toString())));
			excelWriter.setCell(lastRow2, 4, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(totalOutText.getText().toString())));
			lastRow2 += 1;
			excelWriter.setCell(lastRow2, 2, getString(R.string.balance));
			excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(balanceInText.getText().toString())));
			excelWriter.setCell(lastRow2, 4, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(balanceOutText.getText().toString())));

			new TransactionRepository(getActivity());
			new ExpenseDao(getActivity());
			lastRow2 += 2;
			excelWriter.setCell(lastRow2, 2, getString(R.string.profit));
			excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(profitText.getText().toString())));

			// Mirrors refreshSummary: the admin-fee row appears only when that setting is "1", and
			// reads adminFeeText as last shown.
			if (prefs.getTrxUseAdminFee().equals("1")) {
				lastRow2 += 1;
				excelWriter.setCell(lastRow2, 2, getString(R.string.admin_fee));
				excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(adminFeeText.getText().toString())));
			}

			lastRow2 += 1;
			excelWriter.setCell(lastRow2, 2, getString(R.string.pengeluaran));
			excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(expenseText1.getText().toString())));

			lastRow2 += 1;
			excelWriter.setCell(lastRow2, 2, getString(R.string.profit_net));
			excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(netProfitText.getText().toString())));

			// Delivery rows are added whenever the setting is on, even if the on-screen block was
			// hidden because both amounts were zero.
			if (prefs.getTrxUseDelivery().equals("1")) {
				deliveryLayout.setVisibility(View.VISIBLE);

				lastRow2 += 2;
				excelWriter.setCell(lastRow2, 2, getString(R.string.delivery));
				excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(deliveryText.getText().toString())));

				lastRow2 += 1;
				excelWriter.setCell(lastRow2, 2, getString(R.string.pengeluaran));
				excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(expenseText2.getText().toString())));

				lastRow2 += 1;
				excelWriter.setCell(lastRow2, 2, getString(R.string.delivery_net));
				excelWriter.setCell(lastRow2, 3, NumberUtils.parseDoubleSafe(formatter.cleanNumberString(netDeliveryText.getText().toString())));
			}
		}
		try {
			// The file name uses the current date label, so exporting the same day or month again
			// targets the same name.
			fileName = getActivity().getString(R.string.cash_flow) + " " + startDateText.getText().toString() + ".xlsx";

			/* Save the workbook*/
			if (MediaStoreHelper.requiresScopedStorage()) {
				try {
					// Files with the same base name are removed first, so the new export does not
					// sit beside an older copy.
					MediaStoreHelper.deleteFilesByName(getActivity(), NumberUtils.stripFileExtension(fileName));
					ContentResolver resolver = getActivity().getContentResolver();
					ContentValues values = MediaStoreHelper.excelValues(fileName);
					// A null Uri means the Downloads insert failed. It is turned into an
					// IOException carrying the file name, which reaches the toast below.
					Uri uri = resolver.insert(MediaStoreHelper.getDownloadsUri(), values);

					if (uri != null) {
						OutputStream os = getActivity().getContentResolver().openOutputStream(uri);
						os.write(excelWriter.toByteStream().toByteArray());
						os.close();
					} else {
						throw new IOException(fileName);
					}
					MediaStoreHelper.scanDownloadsDir(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			} else {
				// Without scoped storage, the file goes to the reports directory, which is created
				// if missing, and any file with the same name is deleted before writing.
				String path = StoragePaths.reportsDir;
				final File folder = new File(path);
				if (!folder.exists()) {
					folder.mkdirs();
				}

				// reportsDir is concatenated directly with the file name, so it has to end with a
				// path separator.
				File file = new File(path + fileName);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream outputStream = new FileOutputStream(file);
				excelWriter.writeTo(outputStream);
			}

			Toast.makeText(getActivity(), "Excel: " + fileName, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
