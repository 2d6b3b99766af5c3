/*
 * Background service that, once a store exists, builds an AES cipher from secure preferences,
 * reloads the active stores and posts a form of encrypted fields to a server endpoint.
 * onStartCommand must create the cipher before calling refreshData, because prepareData and
 * sendData both encrypt with it. The request runs in SendDataTask off the main thread. The error
 * message is kept in a static field that every task shares. The service does not support binding,
 * and it asks not to be restarted after being killed.
 */
package com.galdanix.griyopos.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.galdanix.griyopos.model.StoreProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dao.StoreTable;

import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.KeyMixer;
import app.prefs.SecurePrefs;

import app.util.AesCipher;
import app.util.DateRanges;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.github.kevinsawicki.http.HttpRequest;

public class Srv extends Service {

    /**
     * Posts the form params to one endpoint and keeps the status, the body, the "error" integer
     * and the "data" string on the task for onPostExecute.
     */
    private static class SendDataTask extends AsyncTask<Void, Void, Void> {
        protected int error;
        protected int statusCode;
        protected String responseBody = "";
        protected JSONObject response;
        protected String data = "";
        /**
         * This field is static, so every task writes to the same message and a later failure
         * replaces an earlier one.
         */
        protected static String lastErrorMessage = "";
        protected boolean hasFailed = false;
        protected boolean isSuccess = true;
        private WeakReference<Context> contextRef;
        private Map<String, String> params = new HashMap<>();
        private String endpoint;

        SendDataTask(Context context, String endpoint, Map<String, String> params) {
            contextRef = new WeakReference<>(context);
            this.endpoint = endpoint;
            // The map is kept by reference, not copied, so it is the same map the service fills in
            // sendData.
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Building the request does not send it. The connection is opened by the code() call
            // inside the try, so network failures surface there.
            HttpRequest request = HttpRequest.post(endpoint).form(params);
            String errMsg = "";
            try {
                statusCode = request.code();
                responseBody = request.body();
                response = new JSONObject(responseBody);
                error = response.getInt("error");
                data = response.getString("data");
                return null;
            } catch (IllegalStateException ie) {
                errMsg = responseBody;
            } catch (JsonSyntaxException ex) {
                errMsg = ex.getMessage();
            } catch (JSONException je) {
                errMsg = je.getMessage();
            } catch (Exception e) {

            }
            // Reached only on failure, because a successful parse returns early. An exception
            // outside the three named types stores an empty message.
            lastErrorMessage = errMsg;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            List<String> sentIds;
            Gson serializer1;
            try {
                // If the background step failed, data is still "", so new JSONObject("") throws
                // JSONException, which is caught here.
                JSONObject outerObject = new JSONObject(data);
                serializer1 = new Gson();
                sentIds = (List<String>) serializer1.fromJson(outerObject.getString("ids"), new TypeToken<List<String>>() {
                }.getType());
            } catch (JSONException e) {
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    int counter = 0;
    List<StoreProfile> stores = new ArrayList<>();
    List<StoreProfile> pendingStores = new ArrayList<>();
    private Map<String, String> params = new HashMap<>();
    String encryptedStoreId;
    String accountId;
    AesCipher cipher;


    /**
     * Encrypt the store id, read the device id and send a payload when stores are present
     */
    private void prepareData() {
        StoreProfile defaultStore = AppPreferences.getInstance(getApplicationContext()).getStoreInfo();
        // The encrypted store id and the device id are cached in fields so that sendData can put
        // them into the form.
        encryptedStoreId = cipher.encrypt(defaultStore.getId());
        accountId = AppPreferences.getInstance(getApplicationContext()).getAndroidId();

        List<JSONObject> locations = new ArrayList<>();

        // When no active store was loaded, no request is made.
        if (stores.size() > 0) {

            StoreProfile store = stores.get(0);

            JSONObject object = new JSONObject();

            sendData(object.toString());
        }
    }

    /**
     * Clear the cached store lists
     */
    void clearLists() {
        // Both lists are fields reused across start commands, so they are emptied before each
        // reload to avoid duplicate entries.
        stores.clear();
        pendingStores.clear();
    }

    /**
     * Reload the stores and send the data
     */
    void refreshData() {
        clearLists();
        StoreTable storeTable = new StoreTable(getApplicationContext());
        stores.addAll(storeTable.getActive());
        prepareData();
    }

    /**
     * Send data to the server
     */
    public void sendData(String dataPayload) {

        // With no connection the call returns before touching params, so nothing is queued or
        // retried.
        if (!NetworkUtil.isConnected(getApplicationContext())) {
            return;
        }

        String serverUrl = SecurePrefs.getInstance(getApplicationContext()).getServerUrl();
        String endpointName = KeyMixer.joinWithDeviceInfo(serverUrl, "", getApplicationContext());

        params.put(cipher.encrypt(""), encryptedStoreId);
        params.put(cipher.encrypt(""), accountId);
        params.put(cipher.encrypt(""), SecurePrefs.getInstance(getApplicationContext()).getSecureValue());
        params.put(cipher.encrypt(""), cipher.encrypt(""));
        // The timestamp is in whole seconds from DateRanges.nowSeconds and is sent as a decimal
        // string.
        params.put(cipher.encrypt(""), String.valueOf(DateRanges.nowSeconds()));
        params.put(cipher.encrypt(""), dataPayload);

        // The service is passed as the context, and the task holds it only through a
        // WeakReference.
        SendDataTask sendData = new SendDataTask(this, endpointName, params);
        sendData.execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Do not proceed if no store is set up yet
        StoreProfile defaultStore = new StoreTable(getApplicationContext()).getFirst();
        // Without a saved store the service stops here, before the cipher is built, so no method
        // that encrypts runs without a cipher.
        if (defaultStore.getId().contentEquals("")) {
            return START_NOT_STICKY;
        }

        cipher = AesCipher.create(
                SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(getApplicationContext()).getFieldS(),
                new byte[16]
        );

        refreshData();
        // With START_NOT_STICKY, if the system kills the process, the service is not recreated
        // until it is started again.
        return START_NOT_STICKY;
    }
}
