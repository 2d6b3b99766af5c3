/*
 * Holds one item's data as strings. Its getters turn null values into "0" or "" so callers can
 * display or parse them without null checks; for many fields, empty values get the same treatment.
 * Values come in through the constructors, the typed setters, or setField, which assigns a field
 * chosen by a name string. Getters read them back with those defaults. getHarga_kulakan works out
 * a cost from is_stok, harga_kulakan and harga_dasar, and isUse_num_available combines three
 * numeric getters. list_typedoubles and is_typedouble tell callers which field names hold price
 * values.
 */
package com.galdanix.griyopos.model;

import android.content.Context;

import androidx.annotation.Keep;

import com.galdanix.griyopos.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;

@Keep
public class Item implements Serializable {
    private String id_item;
    private String nama;
    private String jenis_item;
    /**
     * created, is_delete, ns and lu are package-private, so other classes in this package can
     * write them directly without going through the setters.
     */
    String created;
    private String harga;
    private String diskon;
    private String jenis_diskon;
    String is_delete;
    private String diskon_per_item;
    private String diskon_persen;
    /**
     * jumlah and hrgDisc are boxed Doubles, so null means never set; their getters report that
     * case as 0.0.
     */
    private Double jumlah;
    private Double hrgDisc;
    private String id_selected;
    String ns;
    private String default_include;

    public Item() {
    }

    /**
     * Only id_item is set here; every other field stays null and reads back through its getter's
     * default until it is filled.
     */
    public Item(String id_item) {
        this.id_item = id_item;
    }

    /**
     * Takes harga before jenis_item and stores the quantity in jumlah; check the argument order
     * against the eight-argument form before calling positionally.
     */
    public Item(String id_item, String nama, String harga, double jumlah, String jenis_item, String diskon, String jenis_diskon) {
        this.id_item = id_item;
        this.nama = nama;
        this.jenis_item = jenis_item;
        this.harga = harga;
        this.diskon = diskon;
        this.jenis_diskon = jenis_diskon;
        this.is_delete = is_delete;
        this.jumlah = jumlah;

    }

    /**
     * Takes harga before jenis_item, the same order as the seven-argument form, and leaves jumlah
     * null, so getJumlah reads 0.0.
     */
    public Item(String id_item, String nama, String harga, String jenis_item, String diskon, String jenis_diskon) {
        this.id_item = id_item;
        this.nama = nama;
        this.harga = harga;
        this.jenis_item = jenis_item;
        this.diskon = diskon;
        this.jenis_diskon = jenis_diskon;
    }


    /**
     * Here jenis_item comes before harga, the reverse of the six- and seven-argument forms. This
     * form also sets default_include and ns, the flag that getNeed_sync reads.
     */
    public Item(String id_item, String nama, String jenis_item, String harga, String diskon, String jenis_diskon, String default_include, String ns) {
        this.id_item = id_item;
        this.nama = nama;
        this.jenis_item = jenis_item;
        this.harga = harga;
        this.diskon = diskon;
        this.jenis_diskon = jenis_diskon;
        this.ns = ns;
        this.default_include = default_include;

    }


    private String id_item_unit;
    private String harga_dasar;
    private String harga_ori;
    private String unit_singkatan;
    private String barcode;
    private String unit_nama;


    private String harga_kulakan;

    private String is_decimal;
    private String keterangan;
    private String harga_lain;
    private String jumlah_num;
    private String harga_jual_num;
    private String extra_item;
    String lu;//last update
    private String group_nama;
    private String kode;

    private String item_note;

    private String id_group_item;
    private String stok;

    private String id_unit_varian;
    private String harga_kulakan_varian;
    private String is_varian;
    private String jumlah_varian;
    private String harga_varian;
    private String id_pemasok;
    private String nama_pemasok;

    private String is_stok;

    private String stok_kulakan;
    private String stok_cache;
    private String id_stok;

    private String harga_lain_cache;

    private String str_material;
    private String num_material;
    private String is_use_num;
    private String is_allow_change_price;
    private String harga_kulakan_akhir;
    private String is_not_aktif;
    private String is_fixed_profit;
    private String fixed_profit;
    private String use_poin;
    private String tgl_exp;
    private String tgl_kulakan;

    /**
     * Returns "" for a null date, whereas getTgl_kulakan below has no default.
     */
    public String getTgl_exp() {
        return tgl_exp ==null? "" :tgl_exp;
    }

    public void setTgl_exp(String tgl_exp) {
        this.tgl_exp = tgl_exp;
    }

    /**
     * No default applies here, so the result is null when tgl_kulakan was never set.
     */
    public String getTgl_kulakan() {
        return tgl_kulakan;
    }

    public void setTgl_kulakan(String tgl_kulakan) {
        this.tgl_kulakan = tgl_kulakan;
    }

    public String getDefault_include() {
        return default_include ==null ?"":default_include;
    }

    public void setDefault_include(String default_include) {
        this.default_include = default_include;
    }

    public String getUse_poin() {
        return use_poin==null ?"":use_poin;
    }

    public void setUse_poin(String use_poin) {
        this.use_poin = use_poin;
    }

    private String diskon_num;

    /**
     * Like the other getters built on NumberUtils.isEmpty, any value that helper reports as empty
     * comes back as "0", so the result can go straight to numeric parsing.
     */
    public String getDiskon_num() {
        if (NumberUtils.isEmpty(diskon_num))
            return "0";
        return diskon_num;
    }

    public void setDiskon_num(String diskon_num) {
        this.diskon_num = diskon_num;
    }

    public String getFixed_profit() {
        if (NumberUtils.isEmpty(this.fixed_profit))
            return "0";
        return this.fixed_profit;
    }

    public void setFixed_profit(String fixed_profit) {
        this.fixed_profit = fixed_profit;
    }

    public String getIs_fixed_profit() {
        if (NumberUtils.isEmpty(this.is_fixed_profit))
            return "0";
        return this.is_fixed_profit;
    }

    public void setIs_fixed_profit(String is_fixed_profit) {
        this.is_fixed_profit = is_fixed_profit;
    }

    /**
     * On first read this writes "" into the field itself, so after any call the stored value is
     * non-null, not just the returned one.
     */
    public String getHarga_lain_cache() {
        if (null == harga_lain_cache)
            harga_lain_cache = "";
        return harga_lain_cache;
    }

    public void setHarga_lain_cache(String harga_lain_cache) {
        this.harga_lain_cache = harga_lain_cache;
    }

    /**
     * A plain boolean that is false by default; unlike the string fields it needs no null
     * handling.
     */
    private boolean selected;


    public String getIs_not_aktif() {
        if (NumberUtils.isEmpty(this.is_not_aktif))
            return "0";
        return is_not_aktif;
    }

    public void setIs_not_aktif(String is_not_aktif) {
        this.is_not_aktif = is_not_aktif;
    }


    public String getIs_allow_change_price() {
        return is_allow_change_price == null ? "" : is_allow_change_price;
    }

    public void setIs_allow_change_price(String is_allow_change_price) {
        this.is_allow_change_price = is_allow_change_price;
    }

    public String getDiskon() {
        if (NumberUtils.isEmpty(diskon))
            return "0";
        return diskon;
    }

    public void setDiskon(String diskon) {
        this.diskon = diskon;
    }

    /**
     * Both lists start empty for each instance. The setters can still store null here, and the
     * getters replace that null with a fresh list.
     */
    private List<StockVarian> listStockVarian = new ArrayList<>();
    private List<HargaLain> listHargaLain = new ArrayList<>();

    public String getJenis_diskon() {

        return jenis_diskon == null ? "" : jenis_diskon;
    }

    public void setJenis_diskon(String jenis_diskon) {
        this.jenis_diskon = jenis_diskon;
    }

    public String getId_stok() {
        if (NumberUtils.isEmpty(this.id_stok))
            return "0";
        return this.id_stok;
    }

    public void setId_stok(String id_stok) {
        this.id_stok = id_stok;
    }

    /**
     * Lists the field names whose values are prices kept as numeric text. Double-brace
     * initialization gives each Item its own anonymous ArrayList subclass. The list is public and
     * mutable, so an addition changes is_typedouble only for that instance.
     */
    public List<String> list_typedoubles = new ArrayList<String>() {
        {
            add("harga");
            add("harga_dasar");

            add("harga_kulakan");
            add("harga_ori");
            add("harga_kulakan_varian");
            add("harga_varian");
        }
    };

    /**
     * Maps a one-letter extra code to a localized label: "D" to delivery, "P" to priority and "O"
     * to other. Any other code returns "". A null kode throws NullPointerException, because a
     * switch on a String dereferences it.
     */
    public static String getNamaExtraByKode(Context context, String kode) {
        String namaExtra = "";
        switch (kode) {
            case "D":
                namaExtra = context.getResources().getString(R.string.delivery);
                break;
            case "P":
                namaExtra = context.getResources().getString(R.string.priority);
                break;
            case "O":
                namaExtra = context.getResources().getString(R.string.other);
                break;
        }
        return namaExtra;
    }

    /**
     * Lowercases the argument before comparing it with each entry, so "HARGA_Dasar" matches
     * "harga_dasar" and returns true, while "stok" returns false. A null argument throws
     * NullPointerException.
     */
    public boolean is_typedouble(String str_val) {
        for (String s_tmp : list_typedoubles) {
            if (str_val.toLowerCase().equals(s_tmp)) {
                return true;
            }
        }
        return false;
    }

    public String getHarga_kulakan_varian() {
        if (NumberUtils.isEmpty(harga_kulakan_varian))
            return "0";
        return harga_kulakan_varian;
    }

    public void setHarga_kulakan_varian(String harga_kulakan_varian) {
        this.harga_kulakan_varian = harga_kulakan_varian;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId_group_item() {

        return id_group_item == null ? "" : id_group_item;
    }

    public void setId_group_item(String id_group_item) {
        this.id_group_item = id_group_item;
    }

    /**
     * A null list is replaced by a new empty one that is stored in the field, so items added to
     * the returned list stay attached to this Item.
     */
    public List<StockVarian> getListStockVarian() {

        if (null == listStockVarian) {
            listStockVarian = new ArrayList<>();
        }
        return listStockVarian;
    }

    public void setListStockVarian(List<StockVarian> listStockVarian) {
        this.listStockVarian = listStockVarian;
    }

    public List<HargaLain> getListHargaLain() {
        if (null == listHargaLain) {
            listHargaLain = new ArrayList<>();
        }
        return listHargaLain;
    }

    public void setListHargaLain(List<HargaLain> listHargaLain) {
        this.listHargaLain = listHargaLain;
    }

    public String getDiskon_per_item() {
        if (NumberUtils.isEmpty(diskon_per_item))
            return "0";
        return diskon_per_item;
    }

    public void setDiskon_per_item(String diskon_per_item) {
        this.diskon_per_item = diskon_per_item;
    }

    public String getDiskon_persen() {
        if (NumberUtils.isEmpty(diskon_persen))
            return "0";
        return diskon_persen;
    }

    public void setDiskon_persen(String diskon_persen) {
        this.diskon_persen = diskon_persen;
    }

    public String getId_unit_varian() {
        if (NumberUtils.isEmpty(this.id_unit_varian))
            return "0";
        return id_unit_varian;
    }

    public void setId_unit_varian(String id_unit_varian) {
        this.id_unit_varian = id_unit_varian;
    }

    /**
     * Only null maps to "0"; an empty string stored through the setter or setField comes back
     * unchanged. getLast_update, getIs_varian, getId_pemasok, getHarga_ori, getCreated and
     * getNeed_sync follow the same null-only rule.
     */
    public String getIs_delete() {

        return is_delete == null ? "0" : is_delete;
    }

    public void setIs_delete(String is_delete) {
        this.is_delete = is_delete;
    }

    public String getLast_update() {

        return lu == null ? "0" : lu;
    }

    public void setLast_update(String lu) {
        this.lu = lu;
    }

    public String getIs_varian() {
        return (is_varian == null) ? "0" : is_varian;
    }

    public void setIs_varian(String is_varian) {
        this.is_varian = is_varian;
    }

    public String getJumlah_varian() {
        if (NumberUtils.isEmpty(jumlah_varian))
            return "0";
        return jumlah_varian;
    }

    public void setJumlah_varian(String jumlah_varian) {
        this.jumlah_varian = jumlah_varian;
    }

    public String getHarga_varian() {
        if (NumberUtils.isEmpty(this.harga_varian))
            return "0";
        return harga_varian;
    }

    public void setHarga_varian(String harga_varian) {
        this.harga_varian = harga_varian;
    }

    /**
     * There is no setter for id_pemasok or nama_pemasok, so setField is the only way shown here to
     * fill them.
     */
    public String getId_pemasok() {
        return (id_pemasok == null) ? "0" : id_pemasok;
    }

    public String getNama_pemasok() {
        return nama_pemasok == null ? "" : nama_pemasok;
    }


    public String getExtra_item() {
        return (extra_item == null) ? "" : extra_item;
    }

    public void setExtra_item(String extra_item) {
        this.extra_item = extra_item;
    }

    public String getGroup_nama() {
        return group_nama == null ? "" : group_nama;
    }

    public void setGroup_nama(String group_nama) {
        this.group_nama = group_nama;
    }

    public String getIs_stok() {
        if (NumberUtils.isEmpty(this.is_stok))
            return "0";
        return is_stok;
    }

    public void setIs_stok(String is_stok) {
        this.is_stok = is_stok;
    }

    public String getStok_kulakan() {
        if (NumberUtils.isEmpty(stok_kulakan))
            return "0";
        return stok_kulakan;
    }

    public void setStok_kulakan(String stok_kulakan) {
        this.stok_kulakan = stok_kulakan;
    }

    public String getHarga_ori() {
        return (harga_ori == null) ? "0" : harga_ori;
    }

    public void setHarga_ori(String harga_ori) {

        this.harga_ori = harga_ori;
    }

    public Double getHrgDisc() {
        // The mixed int and Double conditional unboxes hrgDisc only when it is non-null. A null
        // field therefore yields 0.0 without a NullPointerException.
        return hrgDisc == null ? 0 : hrgDisc;
    }

    public void setHrgDisc(Double hrgDisc) {
        this.hrgDisc = hrgDisc;
    }

    public Double getJumlah() {
        return jumlah == null ? 0 : jumlah;
    }

    /**
     * The parameter is a primitive double, so once jumlah is set through this setter it cannot go
     * back to null.
     */
    public void setJumlah(double jumlah) {
        this.jumlah = jumlah;
    }

    public String getCreated() {
        return created == null ? "0" : created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getId_item() {
        return id_item == null ? "" : id_item;
    }

    public void setId_item(String id_item) {
        this.id_item = id_item;
    }

    public String getNama() {
        return nama == null ? "" : nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getJenis_item() {
        return jenis_item == null ? "" : jenis_item;
    }

    public void setJenis_item(String jenis_item) {
        this.jenis_item = jenis_item;
    }

    public String getHarga() {
        if (NumberUtils.isEmpty(harga))
            return "0";
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getKode() {
        return kode == null ? "" : kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public String getId_item_unit() {
        if (NumberUtils.isEmpty(id_item_unit))
            return "0";
        return id_item_unit;
    }

    public void setId_item_unit(String id_item_unit) {
        this.id_item_unit = id_item_unit;
    }

    /**
     * harga_dasar is also the cost that getHarga_kulakan falls back to.
     */
    public String getHarga_dasar() {
        if (NumberUtils.isEmpty(harga_dasar))
            return "0";
        return harga_dasar;
    }

    public void setHarga_dasar(String harga_dasar) {
        this.harga_dasar = harga_dasar;
    }

    public String getUnit_singkatan() {
        return unit_singkatan == null ? "" : unit_singkatan;
    }

    public void setUnit_singkatan(String unit_singkatan) {
        this.unit_singkatan = unit_singkatan;
    }

    public String getBarcode() {
        return barcode == null ? "" : barcode;
    }


    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }


    public String getUnit_nama() {
        return unit_nama == null ? "" : unit_nama;
    }

    public void setUnit_nama(String unit_nama) {
        this.unit_nama = unit_nama;
    }

    /**
     * Returns the stored harga_kulakan only when is_stok is "1" and that value is non-empty;
     * otherwise it returns harga_dasar, or "0" if that is empty. Example: is_stok "1",
     * harga_kulakan "" and harga_dasar "5000" give "5000". With is_stok "0" and harga_kulakan
     * "4000", the result is still harga_dasar.
     */
    public String getHarga_kulakan() {
        if (getIs_stok().equals("1")) {
            if (NumberUtils.isEmpty(harga_kulakan)) {
                return getHarga_dasar();
            } else {
                return this.harga_kulakan;
            }
        }

        return getHarga_dasar();


    }

    public void setHarga_kulakan(String harga_kulakan) {

        this.harga_kulakan = harga_kulakan;
    }

    /**
     * ns holds the need-sync flag, and a null value reads as "0".
     */
    public String getNeed_sync() {
        return ns == null ? "0" : ns;
    }

    public void setNeed_sync(String ns) {
        this.ns = ns;
    }

    public String getIs_decimal() {
        if (NumberUtils.isEmpty(is_decimal))
            return "0";
        return is_decimal;
    }

    public void setIs_decimal(String is_decimal) {
        this.is_decimal = is_decimal;
    }

    public String getKeterangan() {
        if (NumberUtils.isEmpty(this.keterangan))
            return "";
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getHarga_lain() {
        return harga_lain == null ? "" : harga_lain;
    }

    public void setHarga_lain(String harga_lain) {
        this.harga_lain = harga_lain;
    }

    public String getJumlah_num() {
        if (NumberUtils.isEmpty(jumlah_num))
            return "0";
        return jumlah_num;
    }

    public void setJumlah_num(String jumlah_num) {
        this.jumlah_num = jumlah_num;
    }

    public String getHarga_jual_num() {
        if (NumberUtils.isEmpty(harga_jual_num))
            return "0";
        return harga_jual_num;
    }

    public void setHarga_jual_num(String harga_jual_num) {
        this.harga_jual_num = harga_jual_num;
    }

    public String getId_selected() {

        return id_selected == null ? "" : id_selected;
    }

    public void setId_selected(String id_selected) {
        this.id_selected = id_selected;
    }

    public String getItem_note() {
        return NumberUtils.isEmpty(item_note) ? "" : item_note;
    }

    public void setItem_note(String item_note) {
        this.item_note = item_note;
    }

    public String getStok() {
        if (NumberUtils.isEmpty(stok))
            return "0";
        return stok;
    }

    public void setStok(String stok) {
        this.stok = stok;
    }

    public String getStok_cache() {
        if (NumberUtils.isEmpty(this.stok_cache))
            return "0";
        return stok_cache;
    }

    public void setStok_cache(String stok_cache) {
        this.stok_cache = stok_cache;

    }

    public String getIs_use_num() {
        if (NumberUtils.isEmpty(this.is_use_num))
            return "0";
        return is_use_num;
    }

    public void setIs_use_num(String is_use_num) {
        this.is_use_num = is_use_num;
    }

    public String getNum_material() {
        if (NumberUtils.isEmpty(this.num_material))
            return "0";
        return num_material;
    }

    public void setNum_material(String num_material) {
        this.num_material = num_material;
    }

    /**
     * True only when jumlah_num and harga_jual_num both parse above zero and is_use_num parses to
     * a positive int. Example: "3", "10000" and "1" give true, while the same values with
     * is_use_num "0" give false. Empty fields reach the parser as "0" through the getters, so they
     * give false.
     */
    public boolean isUse_num_available() {
        double num = NumberUtils.parseDoubleSafe(getJumlah_num());
        double num2 = NumberUtils.parseDoubleSafe(getHarga_jual_num());
        int is_use_num = NumberUtils.parseIntSafe(getIs_use_num());

        if (num > 0 && num2 > 0 && is_use_num > 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getStr_material() {
        return str_material == null ? "" : str_material;
    }

    public void setStr_material(String str_material) {
        this.str_material = str_material;
    }

    public String getHarga_kulakan_akhir() {
        if (NumberUtils.isEmpty(this.harga_kulakan_akhir))
            return "0";
        return harga_kulakan_akhir;
    }

    public void setHarga_kulakan_akhir(String harga_kulakan_akhir) {
        this.harga_kulakan_akhir = harga_kulakan_akhir;
    }

    /**
     * Returns the stored harga_kulakan, or "0" when it is empty, without the is_stok check and
     * harga_dasar fallback that getHarga_kulakan applies.
     */
    public String getHarga_kulakan_real() {
        if (NumberUtils.isEmpty(harga_kulakan))
            return "0";
        return this.harga_kulakan;
    }

    /**
     * Assigns a field by name, and the keys match the field names. A name with no case, such as
     * "created", "diskon_persen" or "item_note", is ignored silently, and a null name throws
     * NullPointerException. The value is stored as given, so the getters still apply their
     * defaults when it is read.
     */
    public void setField(String name, String value) {
        switch (name) {
            case "harga_kulakan":
                this.harga_kulakan = value;
                break;
            case "id_item":
                this.id_item = value;
                break;
            case "stok":
                this.stok = value;
                break;
            case "stok_kulakan":
                this.stok_kulakan = value;
                break;
            case "stok_cache":
                this.stok_cache = value;
                break;
            case "is_delete":
                this.is_delete = value;
                break;
            case "harga":
                this.harga = value;
                break;
            case "nama":
                this.nama = value;
                break;
            case "jenis_item":
                this.jenis_item = value;
                break;
            case "diskon":
                this.diskon = value;
                break;
            case "jenis_diskon":
                this.jenis_diskon = value;
                break;
            case "id_unit_varian":
                this.id_unit_varian = value;
                break;
            case "harga_kulakan_varian":
                this.harga_kulakan_varian = value;
                break;
            case "keterangan":
                this.keterangan = value;
                break;
            case "harga_lain":
                this.harga_lain = value;
                break;
            case "jumlah_num":
                this.jumlah_num = value;
                break;
            case "harga_jual_num":
                this.harga_jual_num = value;
                break;
            // lu and ns are keyed by their short names, not by "last_update" or "need_sync" as
            // their accessor names suggest.
            case "lu":
                this.lu = value;
                break;
            case "ns":
                this.ns = value;
                break;
            case "is_decimal":
                this.is_decimal = value;
                break;
            case "is_use_num":
                this.is_use_num = value;
                break;
            case "is_allow_change_price":
                this.is_allow_change_price = value;
                break;
            case "harga_kulakan_akhir":
                this.harga_kulakan_akhir = value;
                break;
            case "unit_nama":
                this.unit_nama = value;
                break;
            case "harga_ori":
                this.harga_ori = value;
                break;
            case "is_varian":
                this.is_varian = value;
                break;
            case "id_group_item":
                this.id_group_item = value;
                break;
            case "id_pemasok":
                this.id_pemasok = value;
                break;
            case "is_stok":
                this.is_stok = value;
                break;
            case "id_stok":
                this.id_stok = value;
                break;
            case "kode":
                this.kode = value;
                break;
            case "barcode":
                this.barcode = value;
                break;
            case "group_nama":
                this.group_nama = value;
                break;
            case "str_material":
                this.str_material = value;
                break;
            case "num_material":
                this.num_material = value;
                break;
            case "jumlah_varian":
                this.jumlah_varian = value;
                break;
            case "unit_singkatan":
                this.unit_singkatan = value;
                break;
            case "harga_dasar":
                this.harga_dasar = value;
                break;
            case "harga_varian":
                this.harga_varian = value;
                break;
            case "nama_pemasok":
                this.nama_pemasok = value;
                break;
            case "id_item_unit":
                this.id_item_unit = value;
                break;
            case "extra_item":
                this.extra_item = value;
                break;
            case "is_not_aktif":
                this.is_not_aktif = value;
                break;
            case "default_include":
                this.default_include = value;
                break;
            case "is_fixed_profit":
                this.is_fixed_profit = value;
                break;
            case "fixed_profit":
                this.fixed_profit = value;
                break;
            case "use_poin":
                this.use_poin = value;
                break;
            case "tgl_kulakan":
                this.tgl_kulakan = value;
                break;
            case "tgl_exp":
                this.tgl_exp = value;
                break;

        }
    }


}
