/*
 * IntentService that, for each request, checks that a store exists and then walks the stored
 * transactions. For each one it builds a JSON object listing the item names of its detail rows and
 * uploads it, with the transaction's id and code, through ApiAsyncTask. The task's onPreExecute
 * builds a fresh AES cipher, encrypts the store id and assembles the form. A reply carrying an id
 * and a transaction code is written back to the transaction repository by onSendResult.
 */
package com.galdanix.griyopos.utils;

import android.app.IntentService;
import android.content.Intent;

import com.galdanix.griyopos.model.OrderSummary;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;

import java.util.ArrayList;
import java.util.List;

import app.dao.StoreTable;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;

import app.prefs.ApiAsyncTask;
import app.prefs.AppPreferences;
import app.prefs.KeyMixer;
import app.prefs.SecurePrefs;

import app.util.AesCipher;
import app.util.DateRanges;
import app.util.LocaleFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class SrvTrxInt extends IntentService {
    String secretKey;
    String sessionId;
    OrderSummary payload = new OrderSummary();

    public SrvTrxInt() {
        super("");
    }

    public void onSendResult(String serverId, String transactionCode) {
        // Stores the code returned by the server against the transaction that serverId identifies.
        new TransactionRepository(getApplicationContext()).setTransactionCode(serverId, transactionCode);
    }

    /**
     * Send every transaction with its item names
     */
    void sendTransactions() {
        // Do not proceed if no store is set up yet
        StoreProfile defaultStore = new StoreTable(getApplicationContext()).getFirst();

        // With no store row the whole run is skipped, so no request is built without a store id.
        if (defaultStore.getId().contentEquals("")) {
            return ;
        }

        transactions.clear();
        details.clear();

        LocaleFormatter productFormatter = new LocaleFormatter(getApplicationContext());
        String myLang = AppPreferences.getInstance(getApplicationContext()).getLang();

        // The returned list replaces the field, and each entry gets its own upload task.
        transactions = new TransactionRepository(getApplicationContext()).getAllTransactions();
        for (TransactionRecord txn : transactions) {
            String transactionId = txn.getTransactionId();

            List<JSONObject> arrayObjects = new ArrayList<>();

            JSONObject obj = new JSONObject();

            TransaksiDetailDao detailDao = new TransaksiDetailDao(getApplicationContext());
            details = detailDao.listByTransaksi(transactionId);
            List<JSONObject> mapList = new ArrayList<>();

            // Creates one JSON object per detail row, holding only the item name; an empty detail
            // list yields an empty array.
            for (TransaksiDetail td : details) {
                JSONObject line = new JSONObject();
                try {
                    line.put("", td.getNama_item());
                } catch (JSONException je) {je.printStackTrace();}

                // The line is added even when the put failed, in which case the object carries no
                // name.
                mapList.add(line);
            }

            try {
                obj.put("", new JSONArray(mapList));
            } catch (JSONException je) {je.printStackTrace();}

            // Nothing waits for earlier uploads, so several tasks may be pending at once.
            uploadTransaction(txn, obj.toString());
        }
    }

    /**
     * Upload a transaction to the server
     */
    public void uploadTransaction(TransactionRecord entity, String dataPayload) {
        ApiAsyncTask uploadTask = new ApiAsyncTask(getApplicationContext()) {
            @Override
            protected Void doInBackground(Void... aVoid) {
                return super.doInBackground(aVoid);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    JSONObject outerObject = new JSONObject(responseData);
                    // A missing key throws JSONException, and the write-back below is skipped.
                    String serverId = (String) new Gson().fromJson(outerObject.getString(""), new TypeToken<String>() {}.getType());
                    String transactionCode = (String) new Gson().fromJson(outerObject.getString("kode_transaksi"), new TypeToken<String>() {}.getType());
                    // Update the sent transaction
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
                StoreProfile defaultStore = AppPreferences.getInstance(getApplicationContext()).getStoreInfo();
                // Create a cipher object
                String strP = SecurePrefs.getInstance(getApplicationContext()).getFieldP();
                String strS = SecurePrefs.getInstance(getApplicationContext()).getFieldS();
                byte[] IV = new byte[16];
                // The cipher is rebuilt for every task from the stored key fields, so a change to
                // those preferences applies to the next upload.
                AesCipher cipher = AesCipher.create(strP, strS, IV);

                // Writes the shared secretKey and sessionId fields just before they are put into
                // the form.
                secretKey = cipher.encrypt(defaultStore.getId());
                sessionId = AppPreferences.getInstance(getApplicationContext()).getAndroidId();

                String serverUrl = SecurePrefs.getInstance(getApplicationContext()).getServerUrl();
                url = KeyMixer.joinWithDeviceInfo(serverUrl, "intoweb", getApplicationContext());

                params.put(cipher.encrypt(""), secretKey);
                params.put(cipher.encrypt(""), sessionId);
                params.put(cipher.encrypt(""), SecurePrefs.getInstance(getApplicationContext()).getSecureValue());
                params.put(cipher.encrypt(""), cipher.encrypt(""));
                // The timestamp is in whole seconds, sent as text.
                params.put(cipher.encrypt(""), String.valueOf(DateRanges.nowSeconds()));
                params.put(cipher.encrypt(""), entity.getTransactionId());
                params.put(cipher.encrypt(""), entity.getTransactionCode());
                params.put(cipher.encrypt(""), dataPayload);

                super.onPreExecute();
            }
        };
        uploadTask.execute();
    }

    List<TransactionRecord> transactions = new ArrayList<>();
    List<TransaksiDetail> details = new ArrayList<>();

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService worker thread, one intent at a time, and the
        // service stops itself after the last queued intent.
        sendTransactions();
    }
}
