/*
 * Callers make one task per request, call checkNetwork, then getJSON, then checkConnection, which
 * reports on the result that getJSON left in a field. getJSON starts a new thread for request()
 * and joins it, so the caller blocks for the length of the request. Every failure becomes a null
 * result and a log line. Both checks post their toast through the main looper, so they work from
 * any thread.
 */
package kr.co.cyvaza.epidemic.javaFiles;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs the params form-encoded (UTF-8) to the url and reads the answer as a JSONObject. The
 * request runs on a worker thread, and getJSON waits for it, so callers may call it on the UI
 * thread as well as inside an AsyncTask.
 */
public class NetworkTask {
    /**
     * Used for both connecting and reading, so each wait is capped at 10000 ms.
     */
    private static final int TIMEOUT = 10000;

    private final String url;
    private final ContentValues params;
    private final Context context;
    /**
     * Written by the worker thread and read after join, which makes the write visible to the
     * caller. It keeps the last value until getJSON runs again.
     */
    private JSONObject result;

    public NetworkTask(String url, ContentValues params, Context context) {
        this.url = url;
        this.params = params;
        this.context = context;
    }

    // true when Android reports a connected network
    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        toast("네트워크에 연결되어 있지 않습니다.");
        return false;
    }

    // null when the request failed
    public JSONObject getJSON() {
        Thread request = new Thread() {
            @Override
            public void run() {
                result = request();
            }
        };
        request.start();
        try {
            // Blocks the calling thread until request() returns.
            request.join();
        } catch (InterruptedException e) {
            // If interrupted, the flag is set again and whatever result holds is returned without
            // further waiting.
            Thread.currentThread().interrupt();
        }
        return result;
    }

    // true when the last getJSON got an answer
    public boolean checkConnection() {
        // Reflects only the latest getJSON; called before any getJSON, it toasts.
        if (result != null) {
            return true;
        }
        toast("서버에 연결할 수 없습니다.");
        return false;
    }

    private JSONObject request() {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Builds key=value pairs joined by '&', for example id=a&status=0. Both sides are
            // URL-encoded, so a space becomes '+' and non-ASCII text becomes %XX bytes of its
            // UTF-8 form.
            for (Map.Entry<String, Object> param : params.valueSet()) {
                if (body.length() > 0) body.append('&');
                // String.valueOf turns a double such as 36.35 into "36.35" and a null value into
                // "null".
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // getInputStream throws for HTTP status 400 and above, which lands in the catch and
            // yields null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until end of stream, so a body of any length is collected
            // whole before parsing.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // An answer that is not a JSON object, such as an array or an HTML page, throws
            // JSONException and also yields null.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            // Encoding, connection, timeout, HTTP and parse failures all end here as null and are
            // told apart only in the log.
            Log.e("NetworkTask", url + ": " + e);
            return null;
        } finally {
            // Runs on every path, after the return value is computed.
            if (conn != null) conn.disconnect();
        }
    }

    // Toasts are shown on the main thread whatever thread calls.
    private void toast(final String message) {
        // A Handler on the main looper makes this callable from the worker or any other thread.
        // The toast appears when the main thread handles the post, after this returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
