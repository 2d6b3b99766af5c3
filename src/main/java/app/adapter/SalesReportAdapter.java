/*
 * Shows a sales or statistics report as a RecyclerView list, one row per TransactionRecord2, with
 * a column header above the first row and a totals footer under the last. The constructors read
 * display switches from SettingDao once. onCreateViewHolder picks one of two layouts from
 * reportType. onBindViewHolder fills each row from the record's string fields, then shows or hides
 * columns by reportType and those switches. Footer totals are not summed from the list but come
 * from TransactionRepository queries over startDate and endDate, so setDateRange has to run before
 * the last row binds; otherwise the queries get empty strings.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TransactionRecord2;

import java.util.List;

import dao.SettingDao;
import app.dao.TransactionRepository;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class SalesReportAdapter extends RecyclerView.Adapter<SalesReportAdapter.ReportViewHolder> {

    /**
     * Rows in display order. The reference is kept, so changes to the list need a RecyclerView
     * notify call for the row count and footer position to match.
     */
    private List<TransactionRecord2> items;
    private Context context;
    private ItemClickListener listener;
    /**
     * Chooses the layout, the header label, which columns show and which repository queries fill
     * the footer. It is compared with equals, so it must be an exact key such as "penjualan".
     */
    private String reportType;
    /**
     * Passed only to the item_stat and pelanggan_stat footer queries; it stays null when the
     * four-argument constructor is used.
     */
    private String filter;
    /**
     * Range passed to every footer query; empty until setDateRange is called.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Holds getPajakGunakan; any value other than "1" hides the tax and net-sales columns in the
     * header, data and footer cells.
     */
    private String showCost = "";
    /**
     * Holds getItemUseCode, set only by the four-argument constructor; when "1", a non-empty
     * transaction id is added as a second line under the name.
     */
    private String showDescription = "";
    /**
     * Holds getTrxUseAdminFee; "1" keeps the admin-fee columns that the report type made visible
     * and shows the footer admin row for product, group and supplier reports.
     */
    private String showAdmin = "";

    /**
     * Interface untuk klik item
     */
    public interface ItemClickListener {
        /**
         * Receives the record of the tapped row; called from the row container's click handler set
         * in onBindViewHolder.
         */
        void onItemClick(TransactionRecord2 item);
    }

    /**
     * Constructor untuk report dengan filter
     */
    public SalesReportAdapter(Context context, List<TransactionRecord2> items,
                              String reportType, String filter, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.reportType = reportType;
        this.filter = filter;
        // Settings are read once here, so a later change in SettingDao only shows in a new
        // adapter. This constructor does not read getItemUseCode, so showDescription stays empty
        // and names never get the id line.
        SettingDao miscSettings = new SettingDao(context);
        this.showCost = miscSettings.getPajakGunakan();
        this.showAdmin = miscSettings.getTrxUseAdminFee();
    }

    /**
     * Constructor untuk report tanpa filter
     */
    public SalesReportAdapter(Context context, List<TransactionRecord2> items,
                              String reportType, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.reportType = reportType;
        SettingDao miscSettings = new SettingDao(context);
        this.showCost = miscSettings.getPajakGunakan();
        this.showDescription = miscSettings.getItemUseCode();
        this.showAdmin = miscSettings.getTrxUseAdminFee();
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The default layout serves penjualan, pelanggan_stat and the customer, cashier and staff
        // rankings; the product, group, supplier and item_stat reports use the other layout.
        int layoutId = R.layout.a_lap_sales_dtl; // layout default

        // Pilih layout berdasarkan reportType
        if (reportType.equals("top_product_qty") ||
                reportType.equals("top_product_price") ||
                reportType.equals("top_product_group_qty") ||
                reportType.equals("top_product_group_price") ||
                reportType.equals("item_stat") ||
                reportType.equals("top_supplier_qty") ||
                reportType.equals("top_supplier_price")) {
            layoutId = R.layout.a_stat_dtl_top_product;
        }

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ReportViewHolder(view);
    }

    /**
     * The range is read only when the last row binds, so calling this after the list is shown
     * needs that row to be rebound before the totals change.
     */
    public void setDateRange(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public int getItemCount() {
        // The footer is drawn inside the row at index size - 1, not as an extra item.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        TransactionRecord2 item = items.get(position);
        // One formatter per bind formats every amount and date in this row and, on the last row,
        // the footer.
        LocaleFormatter f = new LocaleFormatter(context);

        //general setting
        holder.adminHeaderText.setVisibility(View.GONE);
        // Holders are recycled, so the optional admin and delivery columns are first reset to
        // hidden; the switch below shows them again only for report types that use them.
        holder.adminText.setVisibility(View.GONE);
        holder.adminTotalText.setVisibility(View.GONE);
        holder.headerDeliveryText.setVisibility(View.GONE);
        holder.deliveryText.setVisibility(View.GONE);
        holder.deliveryTotalText.setVisibility(View.GONE);
        holder.footerDeliverySpaceText.setVisibility(View.GONE);
        // Only position 0 shows the column header, so all rows read as one table.
        if (position > 0) {
            holder.headerRow.setVisibility(View.GONE); //hide row header
        } else {
            holder.headerRow.setVisibility(View.VISIBLE); //show row header
        }

        // There is no default branch. top_product_qty, top_product_price and item_stat match no
        // case and keep the layout's header text and the hidden admin and delivery columns.
        switch (reportType) {
            case "pelanggan_stat":
                holder.headerDeliveryText.setVisibility(View.VISIBLE);
                holder.deliveryText.setVisibility(View.VISIBLE);
                holder.deliveryTotalText.setVisibility(View.VISIBLE);
                holder.headerNameText.setText(this.context.getString(R.string.tgl));
                holder.adminHeaderText.setVisibility(View.VISIBLE);
                holder.adminText.setVisibility(View.VISIBLE);
                holder.adminTotalText.setVisibility(View.VISIBLE);
                break;
            case "top_customer_qty":
            case "top_customer_price":
                holder.headerDeliveryText.setVisibility(View.VISIBLE);
                holder.deliveryText.setVisibility(View.VISIBLE);
                holder.deliveryTotalText.setVisibility(View.VISIBLE);
                holder.headerNameText.setText(this.context.getString(R.string.name));
                holder.adminHeaderText.setVisibility(View.VISIBLE);
                holder.adminText.setVisibility(View.VISIBLE);
                holder.adminTotalText.setVisibility(View.VISIBLE);
                break;
            case "top_product_group_qty":
            case "top_product_group_price":
                holder.headerNameText.setText(this.context.getString(R.string.group_item));
                break;
            case "top_supplier_price":
            case "top_supplier_qty":
                holder.headerNameText.setText(this.context.getString(R.string.supplier));
                break;
            case "top_kasir_qty":
            case "top_kasir_price":
                holder.headerNameText.setText(this.context.getString(R.string.cashier));
                holder.headerDeliveryText.setVisibility(View.VISIBLE);
                holder.deliveryText.setVisibility(View.VISIBLE);
                holder.deliveryTotalText.setVisibility(View.VISIBLE);
                holder.adminHeaderText.setVisibility(View.VISIBLE);
                holder.adminText.setVisibility(View.VISIBLE);
                holder.adminTotalText.setVisibility(View.VISIBLE);
                break;
            case "top_teknisi_qty":
            case "top_teknisi_price":
                holder.headerNameText.setText(this.context.getString(R.string.staff));
                holder.headerDeliveryText.setVisibility(View.VISIBLE);
                holder.deliveryText.setVisibility(View.VISIBLE);
                holder.deliveryTotalText.setVisibility(View.VISIBLE);
                // Only the staff reports show the spacer cell in the delivery footer.
                holder.footerDeliverySpaceText.setVisibility(View.VISIBLE);
                holder.adminHeaderText.setVisibility(View.VISIBLE);
                holder.adminText.setVisibility(View.VISIBLE);
                holder.adminTotalText.setVisibility(View.VISIBLE);
                break;
            case "penjualan":
                holder.headerDeliveryText.setVisibility(View.VISIBLE);
                holder.deliveryText.setVisibility(View.VISIBLE);
                holder.deliveryTotalText.setVisibility(View.VISIBLE);
                // penjualan never shows the delivery footer row; the footer block below also
                // leaves it hidden for this type.
                holder.footerDeliveryRow.setVisibility(View.GONE);
                // A name of 8 characters or fewer is a month value, so the header switches to the
                // month label. Longer values are full dates, and the header keeps the text it
                // already had.
                if (item.getCustomerName().length() <= 8)
                    holder.headerNameText.setText(this.context.getString(R.string.month));
                holder.adminHeaderText.setVisibility(View.VISIBLE);
                holder.adminText.setVisibility(View.VISIBLE);
                holder.adminTotalText.setVisibility(View.VISIBLE);
                break;
        }

        // Total item pembelian
        double QtyItem = NumberUtils.parseDoubleSafe(item.getSubtotal());
        // The record's subtotal string is parsed and shown as the item count, with toPlainString
        // instead of the locale number format.
        holder.itemCountText.setText(NumberUtils.toPlainString(QtyItem));

        // No. trx
        holder.trxCountText.setText(item.getTransactionCode());

        // Nama
        holder.nameText.setText(item.getCustomerName());
        // Needs both the setting and an id; for example, name "A" with id "T1" shows as two lines,
        // "A" then "T1".
        if (showDescription.equals("1") && !item.getTransactionId().equals("")) {
            holder.nameText.setText(item.getCustomerName() + "\n" +
                    item.getTransactionId());
        }
        // For these date-keyed reports the name field holds a date, so any text set above,
        // including the id line, is replaced. A value longer than 8 characters goes through
        // parseLocalDate, and one of 8 or fewer goes through formatMonthYear.
        if (reportType.equals("penjualan") || reportType.equals("item_stat") ||
                reportType.equals("pelanggan_stat")) {
            String tgl = item.getCustomerName();
            String shownTgl = "";
            if (tgl.length() > 8)
                shownTgl = f.parseLocalDate(tgl);
            else
                shownTgl = f.formatMonthYear(tgl);
            holder.nameText.setText(shownTgl);
        }

        // hasil penjualan
        double sales = NumberUtils.parseDoubleSafe(item.getTotal());
        // Each amount is parsed with parseDoubleSafe and formatted for the locale; the sales
        // variable is reused for every column.
        holder.grossSalesText.setText(f.formatNumber(sales));

        // The discount field fills the net-sales column and the service-charge field fills the tax
        // column.
        sales = NumberUtils.parseDoubleSafe(item.getDiscount());
        holder.netSalesText.setText(f.formatNumber(sales));

        sales = NumberUtils.parseDoubleSafe(item.getServiceCharge());
        holder.taxText.setText(f.formatNumber(sales));
        // Header, data and footer cells of both columns are hidden together so the table columns
        // stay aligned.
        if (!this.showCost.equals("1")) {
            holder.taxHeaderText.setVisibility(View.GONE);
            holder.netSalesMinusTaxHeaderText.setVisibility(View.GONE);
            holder.taxText.setVisibility(View.GONE);
            holder.netSalesText.setVisibility(View.GONE);
            holder.taxTotalText.setVisibility(View.GONE);
            holder.netSalesTotalText.setVisibility(View.GONE);
        }

        // The record's date string is parsed as a number for the delivery column, and the change
        // field fills the discount column.
        sales = NumberUtils.parseDoubleSafe(item.getDate());
        holder.deliveryText.setText(f.formatNumber(sales));

        sales = NumberUtils.parseDoubleSafe(item.getChange());
        holder.discountText.setText(f.formatNumber(sales));

        sales = NumberUtils.parseDoubleSafe(item.getPointsRedeemed());  //diisi profit
        holder.profitText.setText(f.formatNumber(sales));

        sales = NumberUtils.parseDoubleSafe(item.getTime());  //diisi admin fee
        holder.adminText.setText(f.formatNumber(sales));

        // Click listener
        holder.rowContainer.setOnClickListener(v -> listener.onItemClick(item));

        // Sembunyikan baris footer pajak, delivery, diskon, administrasi
        holder.footerTaxRow.setVisibility(View.GONE);
        // Footer sub-rows are reset on every bind; the last-row block below may show them again.
        holder.footerDeliveryRow.setVisibility(View.GONE);
        holder.footerDiscountRow.setVisibility(View.GONE);
        holder.footerAdminRow.setVisibility(View.GONE);
        // True only for the last position, so the footer appears once; an empty list binds nothing
        // and shows no footer. The repository queries run again each time this row is bound.
        if (position >= items.size() - 1) {
            double totalPenjualanKotor = 0;
            double totalPenjualanBersih = 0;
            double totalPajak = 0;
            double totalDiskon = 0;
            double totalDelivery = 0;
            double totalAdmin = 0;
            double totalQty = 0;
            double totalProfit = 0;
            int totalTransaksi = 0;
            double totalDiskonTuslah = 0;

            TransactionRepository repo = new TransactionRepository(context);
            // The range-wide admin fee is used for every type; only pelanggan_stat replaces it
            // with the customer's own value.
            totalAdmin = repo.getTotalAdminFee(startDate, endDate);

            // These three types skip the discount-plus query, so totalDiskonTuslah stays 0 and the
            // footer discount row never shows for them.
            if (reportType.equals("penjualan") || reportType.equals("top_customer_qty") || reportType.equals("top_customer_price")) {
                totalPenjualanKotor = repo.getTotalRevenue(startDate, endDate);
                totalPenjualanBersih = repo.getNetRevenue(startDate, endDate);
                totalPajak = repo.getTotalTax(startDate, endDate);
                totalDelivery = repo.getTotalDelivery(startDate, endDate);
                totalDiskon = repo.getTotalDiscount(startDate, endDate);
                totalTransaksi = repo.countTransactionsInRange(startDate, endDate);
                totalQty = repo.getTotalQuantitySold(startDate, endDate);
                totalProfit = repo.getProfitForRange(startDate, endDate);
            } else if (reportType.equals("top_product_price") || reportType.equals("top_product_qty") ||
                    reportType.equals("top_product_group_qty") || reportType.equals("top_product_group_price") ||
                    reportType.equals("top_supplier_price") || reportType.equals("top_supplier_qty") ||
                    reportType.equals("top_kasir_price") || reportType.equals("top_kasir_qty") ||
                    reportType.equals("top_teknisi_price") || reportType.equals("top_teknisi_qty")) {
                totalPenjualanKotor = repo.getTotalRevenue(startDate, endDate);
                totalPenjualanBersih = repo.getNetRevenue(startDate, endDate);
                totalPajak = repo.getTotalTax(startDate, endDate);
                totalDiskon = repo.getTotalDiscount(startDate, endDate);
                totalTransaksi = repo.countTransactionsInRange(startDate, endDate);
                totalQty = repo.getTotalQuantitySold(startDate, endDate);
                totalProfit = repo.getProfitForRange(startDate, endDate);
                totalDiskonTuslah = repo.getTotalDiscountPlus(startDate, endDate);
                totalDelivery = repo.getTotalDelivery(startDate, endDate);
            } else if (reportType.equals("item_stat")) {
                // item_stat fills only gross, discount, count, quantity and profit; net sales, tax
                // and delivery stay 0.
                totalPenjualanKotor = repo.getItemRevenue(filter, startDate, endDate);
                totalDiskon = repo.getItemDiscount(filter, startDate, endDate);
                totalTransaksi = repo.countItemTransactions(filter, startDate, endDate);
                totalQty = repo.getItemQuantity(filter, startDate, endDate);
                totalProfit = repo.getItemProfit(filter, startDate, endDate);
            } else if (reportType.equals("pelanggan_stat")) {
                totalPenjualanKotor = repo.getCustomerRevenue(filter, startDate, endDate);
                totalDiskon = repo.getCustomerDiscountTotal(filter, startDate, endDate);
                totalTransaksi = repo.countCustomerTransactions(filter, startDate, endDate);
                totalQty = repo.getCustomerQuantity(filter, startDate, endDate);
                totalProfit = repo.getCustomerProfit(filter, startDate, endDate);
                totalPajak = repo.getTaxForCustomer(filter, startDate, endDate);
                // Net sales is derived here, not queried: a gross of 100000 with tax of 10000
                // gives 90000.
                totalPenjualanBersih = totalPenjualanKotor - totalPajak;
                totalDelivery = repo.getCustomerDelivery(filter, startDate, endDate);
                totalAdmin = repo.getCustomerAdminFee(filter, startDate, endDate);
            }

            // Totals are written whatever the type; a type matching no branch above shows zeros in
            // every cell except the admin total.
            holder.trxCountTotalText.setText(String.valueOf(totalTransaksi));
            holder.itemCountTotalText.setText(NumberUtils.toPlainString(totalQty));
            holder.grossSalesTotalText.setText(f.formatNumber(totalPenjualanKotor));
            holder.netSalesTotalText.setText(f.formatNumber(totalPenjualanBersih));
            holder.taxTotalText.setText(f.formatNumber(totalPajak));
            holder.deliveryTotalText.setText(f.formatNumber(totalDelivery));
            holder.discountTotalText.setText(f.formatNumber(totalDiskon));
            holder.profitTotalText.setText(f.formatNumber(totalProfit));
            holder.adminTotalText.setText(f.formatNumber(totalAdmin));
            holder.footerRow.setVisibility(View.VISIBLE);

            //atur visibility baris footer
            if (totalPajak > 0 &&
                    (reportType.equals("top_product_price") || reportType.equals("top_product_qty") ||
                            reportType.equals("top_product_group_qty") || reportType.equals("top_product_group_price") ||
                            reportType.equals("top_supplier_price") || reportType.equals("top_supplier_qty"))) {
                // Copies the already formatted tax total, so this has to run after taxTotalText is
                // set above.
                holder.footerTaxText.setText(holder.taxTotalText.getText());
                holder.footerTaxRow.setVisibility(View.VISIBLE);
            }
            if (this.showAdmin.equals("1") &&
                    (reportType.equals("top_product_price") || reportType.equals("top_product_qty") ||
                            reportType.equals("top_product_group_qty") || reportType.equals("top_product_group_price") ||
                            reportType.equals("top_supplier_price") || reportType.equals("top_supplier_qty"))) {
                // The admin total is shown as a deduction: a formatted total of "500" becomes
                // "-500".
                String adminFee = "-" + holder.adminTotalText.getText();
                holder.footerAdminText.setText(adminFee);
                holder.footerAdminRow.setVisibility(View.VISIBLE);
            }
            if (totalDiskonTuslah > 0 &&
                    (reportType.equals("top_product_price") || reportType.equals("top_product_qty") ||
                            reportType.equals("top_product_group_qty") || reportType.equals("top_product_group_price") ||
                            reportType.equals("top_supplier_price") || reportType.equals("top_supplier_qty") ||
                            reportType.equals("top_kasir_price") || reportType.equals("top_kasir_qty") ||
                            reportType.equals("top_teknisi_price") || reportType.equals("top_teknisi_qty"))) {
                holder.footerDiscountRow.setVisibility(View.VISIBLE);
                // The first and third cells show the amount negated and the middle one shows it
                // plain; a formatted "2500" gives "-2500", "2500", "-2500".
                String s = f.formatNumber(totalDiskonTuslah);
                String m = "-" + s;
                holder.footerDiscountText1.setText(m);
                holder.footerDiscountText2.setText(s);
                holder.footerDiscountText3.setText(m);
            }
            // penjualan is left out; its delivery total already shows in its visible delivery
            // column.
            if (totalDelivery > 0 && !reportType.equals("penjualan")) {
                holder.footerDeliveryRow.setVisibility(View.VISIBLE);
                holder.footerDeliveryText.setText(f.formatNumber(totalDelivery));
            }
            // Runs after the checks above, so for cashier, customer and staff rankings it
            // overrides any discount or delivery row those checks turned on.
            if (reportType.equals("top_kasir_price") || reportType.equals("top_kasir_qty") ||
                    reportType.equals("top_customer_price") || reportType.equals("top_customer_qty") ||
                    reportType.equals("top_teknisi_price") || reportType.equals("top_teknisi_qty")) {
                holder.footerDiscountRow.setVisibility(View.GONE);
                holder.footerDeliveryRow.setVisibility(View.GONE);
            }

        } else {
            // A recycled holder may last have been the final row, so its footer is hidden
            // explicitly.
            holder.footerRow.setVisibility(View.GONE);
            holder.footerTaxRow.setVisibility(View.GONE);
        }

        // Applied last so it overrides the admin columns that any switch case made visible.
        if (!this.showAdmin.equals("1")) {
            holder.adminHeaderText.setVisibility(View.GONE);
            holder.adminText.setVisibility(View.GONE);
            holder.adminTotalText.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of one row layout. Header and footer rows live inside every row and are
     * toggled per position rather than being separate view types.
     */
    public static class ReportViewHolder extends RecyclerView.ViewHolder {

        TextView headerNameText;
        TextView headerDeliveryText;
        TextView discountText;
        TextView profitText;
        TextView taxHeaderText;
        TextView netSalesMinusTaxHeaderText;
        TextView adminHeaderText;

        // Data row
        LinearLayout rowContainer;
        TextView nameText;
        TextView itemCountText;
        TextView trxCountText;
        TextView grossSalesText;
        TextView netSalesText;
        TextView deliveryText;
        TextView taxText;
        TextView adminText;

        TableRow headerRow;
        TableRow footerRow;
        TableRow footerTaxRow;
        TableRow footerDeliveryRow;
        TableRow footerDiscountRow;
        TableRow footerAdminRow;

        TextView trxCountTotalText;
        TextView itemCountTotalText;
        TextView grossSalesTotalText;
        TextView netSalesTotalText;
        TextView deliveryTotalText;
        TextView taxTotalText;
        TextView adminTotalText;
        TextView profitTotalText;
        TextView discountTotalText;

        TextView footerTaxText;
        TextView footerDeliveryText;
        TextView footerDeliverySpaceText;
        TextView footerDiscountText1;
        TextView footerDiscountText2;
        TextView footerDiscountText3;
        TextView footerAdminText;

        /**
         * Looks up every view once. Both layouts chosen in onCreateViewHolder need all these ids,
         * because onBindViewHolder uses the views without null checks.
         */
        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            rowContainer = itemView.findViewById(R.id.llContainer);
            headerRow = itemView.findViewById(R.id.llHeader);
            footerRow = itemView.findViewById(R.id.llFooter);
            footerTaxRow = itemView.findViewById(R.id.llFooterTax);
            footerDeliveryRow = itemView.findViewById(R.id.llFooterDelivery);
            footerDiscountRow = itemView.findViewById(R.id.llFooterDiskon);
            footerAdminRow = itemView.findViewById(R.id.llFooterAdmin);
            nameText = itemView.findViewById(R.id.tvNama);
            itemCountText = itemView.findViewById(R.id.tvNumItem);
            trxCountText = itemView.findViewById(R.id.tvNumTrx);
            grossSalesText = itemView.findViewById(R.id.tvPenjualanKotor);
            netSalesText = itemView.findViewById(R.id.tvPenjualanBersih);
            headerDeliveryText = itemView.findViewById(R.id.tvHeaderDelivery);
            deliveryText = itemView.findViewById(R.id.tvDelivery);
            deliveryTotalText = itemView.findViewById(R.id.tvDeliveryTotal);
            footerDeliverySpaceText = itemView.findViewById(R.id.tvFooterDeliverySpace1);
            discountText = itemView.findViewById(R.id.tvDiskon);
            taxText = itemView.findViewById(R.id.tvPajak);
            adminText= itemView.findViewById(R.id.tvAdmin);
            adminHeaderText= itemView.findViewById(R.id.tvAdminHeader);
            adminTotalText = itemView.findViewById(R.id.tvAdminTotal);
            footerTaxText = itemView.findViewById(R.id.tvFooterPajak);
            footerDeliveryText = itemView.findViewById(R.id.tvFooterDelivery);
            footerDiscountText1 = itemView.findViewById(R.id.tvFooterDiskon1);
            footerDiscountText2 = itemView.findViewById(R.id.tvFooterDiskon2);
            footerDiscountText3 = itemView.findViewById(R.id.tvFooterDiskon3);
            footerAdminText = itemView.findViewById(R.id.tvFooterAdmin);
            profitText = itemView.findViewById(R.id.tvProfit);
            headerNameText = itemView.findViewById(R.id.tvHeaderNama);
            itemCountTotalText = itemView.findViewById(R.id.tvNumItemTotal);
            trxCountTotalText = itemView.findViewById(R.id.tvNumTrxTotal);
            grossSalesTotalText = itemView.findViewById(R.id.tvPenjualanKotorTotal);
            discountTotalText = itemView.findViewById(R.id.tvDiskonTotal);
            taxTotalText = itemView.findViewById(R.id.tvPajakTotal);
            netSalesTotalText = itemView.findViewById(R.id.tvPenjualanBersihTotal);
            profitTotalText = itemView.findViewById(R.id.tvProfitTotal);
            taxHeaderText = itemView.findViewById(R.id.tvPajakHeader);
            netSalesMinusTaxHeaderText = itemView.findViewById(R.id.tvPenjualanMinusPajakHeader);
        }
    }
}
