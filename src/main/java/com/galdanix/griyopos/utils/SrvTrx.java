/*
 * Service that, on each start, reads the stored transactions and their detail rows, copies each
 * into one reusable OrderSummary with formatted currency and time values, and uploads it through
 * ApiAsyncTask. The store key and device id are refreshed for each transaction and read by the
 * task's onPreExecute, which encrypts the summary into the form. Each server reply is parsed for
 * an id and a transaction code, which are passed to onSendResult.
 */
package com.galdanix.griyopos.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galdanix.griyopos.model.OrderLine;
import com.galdanix.griyopos.model.OrderSummary;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;

import java.util.ArrayList;
import java.util.List;

import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;

import app.prefs.ApiAsyncTask;
import app.prefs.AppPreferences;

import app.util.LocaleFormatter;
import app.util.NumberUtils;
import app.util.Security;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class SrvTrx extends Service {

    String secretKey;
    String sessionId;
    /**
     * A single instance is reused for every transaction. Each loop pass overwrites its fields and
     * replaces its line list.
     */
    OrderSummary payload = new OrderSummary();

    void sendTransactions() {

        // The lists are fields kept between starts, so they are reset first; the assignments below
        // replace them anyway.
        transactions.clear();
        details.clear();
        LocaleFormatter productFormatter = new LocaleFormatter(getApplicationContext());

        StoreProfile defaultStore = AppPreferences.getInstance(getApplicationContext()).getStoreInfo();
        String myLang = AppPreferences.getInstance(getApplicationContext()).getLang();
        transactions = new TransactionRepository(getApplicationContext()).getAllTransactions();
        for (TransactionRecord o : transactions) {
            String transactionId = o.getTransactionId();

            payload.setRecordId(o.getTransactionId());
            payload.setName(o.getCustomerId());
            payload.setStatus(o.getTransactionCode());
            // parseDoubleSafe followed by formatCurrency turns the stored text into a display
            // string formatted for the app's locale.
            payload.setAmount(productFormatter.formatCurrency(NumberUtils.parseDoubleSafe(o.getPaid())));
            payload.setSubtotal(productFormatter.formatCurrency(NumberUtils.parseDoubleSafe(o.getTotalPrice())));
            payload.setNote(o.getCustomerName());
            payload.setDiscount(productFormatter.formatDateTimeEpoch(NumberUtils.parseLongSafe(o.getQuantity())));
            payload.setTax(o.getJobStatus());
            payload.setShipping(o.getJobProgress());
            payload.setTotal(myLang);
            payload.setInfo(defaultStore);

            TransaksiDetailDao detailDao = new TransaksiDetailDao(getApplicationContext());
            // Detail rows are fetched by transaction id, with one DAO query per transaction.
            details = detailDao.listByTransaksi(transactionId);
            List<OrderLine> lines = new ArrayList<>();

            for (TransaksiDetail td : details) {
                OrderLine line = new OrderLine();
                line.setLineId(transactionId);
                line.setProductName(td.getNama_item());
                line.setUnitType(productFormatter.formatCurrency(NumberUtils.parseDoubleSafe(td.getHarga())));
                line.setPrice(productFormatter.formatCurrency(NumberUtils.parseDoubleSafe(td.getRekap_harga_detail())));
                line.setQuantity(td.getJumlah());
                lines.add(line);
            }
            payload.setLines(lines);

            // Recomputed on every pass from the same store, and read later by the upload task's
            // onPreExecute.
            secretKey = Security.encryptWithDeviceKey(defaultStore);
            sessionId = AppPreferences.getInstance(getApplicationContext()).getAndroidId();

            // AsyncTask.execute runs onPreExecute on the calling thread before it returns. The
            // shared payload is therefore encrypted while it still holds this transaction's data.
            // Moving that encryption into the background step would let the next loop pass
            // overwrite the payload first.
            uploadPayload(payload);
        }
    }

    public void uploadPayload(OrderSummary orderSummary) {
        ApiAsyncTask uploadTask = new ApiAsyncTask(getApplicationContext()) {
            @Override
            protected Void doInBackground(Void... aVoid) {
                return super.doInBackground(aVoid);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    // responseData comes from the base task. A missing or non-JSON body throws
                    // JSONException, and onSendResult is then skipped for this transaction.
                    JSONObject outerObject = new JSONObject(responseData);
                    String serverId = (String) new Gson().fromJson(outerObject.getString("id"), new TypeToken<String>() {}.getType());
                    String transactionCode = (String) new Gson().fromJson(outerObject.getString("kode_transaksi"), new TypeToken<String>() {}.getType());
                    onSendResult(serverId, transactionCode);
                } catch (JSONException je) {}
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                url = "https://sync-server.example/corona.php";
                String encryptedKey = Security.encrypt(secretKey, "YOUR_ENCRYPTION_KEY");
                // Builds three form fields: the store key encrypted with a fixed key, then the
                // device id and the whole summary, both encrypted with the store key.
                params.put("a", encryptedKey);
                params.put("b", Security.encrypt(sessionId, secretKey));
                params.put("c", Security.encryptObject(orderSummary, secretKey));
                super.onPreExecute();
            }
        };
        uploadTask.execute();
    }

    /**
     * Hook that receives the server id and code for each parsed reply. It has an empty body here,
     * so this class stores no result.
     */
    public void onSendResult(String serverId, String transactionCode) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    List<TransactionRecord> transactions = new ArrayList<>();
    List<TransaksiDetail> details = new ArrayList<>();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, which AsyncTask needs in order to create and
        // execute tasks.
        sendTransactions();
        return START_NOT_STICKY;
    }
}
