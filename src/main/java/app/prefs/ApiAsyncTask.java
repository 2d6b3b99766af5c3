package app.prefs;

import android.content.Context;
import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts params as a form to url in the background and keeps the response body in responseData.
 * Subclasses set url and params in onPreExecute and read responseData in onPostExecute. Without
 * a network, or when the request fails, responseData stays empty.
 */
public class ApiAsyncTask extends AsyncTask<Void, Void, Void> {

    protected Context context;
    protected String url = "";
    protected Map<String, String> params = new HashMap<>();
    protected String responseData = "";

    public ApiAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (url == null || url.isEmpty() || !NetworkUtil.isConnected(context)) {
            return null;
        }
        try {
            responseData = HttpRequest.post(url).form(params).body();
        } catch (HttpRequest.HttpRequestException e) {
            responseData = "";
        }
        return null;
    }
}
