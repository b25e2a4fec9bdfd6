/*
 * Fetches the contact log for one id and time range from the /geo/log endpoint on a background
 * thread and passes the resulting array to a LogTaskListener. Call setContext and
 * setLogTaskListener before execute. The params are id, start time and end time, in that order.
 * preTask runs on the UI thread before the request, and postTask runs after it with the array.
 */
package kr.co.cyvaza.epidemic.Contact;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import kr.co.cyvaza.epidemic.javaFiles.NetworkTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactLogTask extends AsyncTask<String, Integer, JSONArray> {
    private Context context;
    LogTaskListener listener;
    public void setContext(Context context){
        this.context=context;
    }
    public void setLogTaskListener(LogTaskListener listener){
        this.listener=listener;
    }
    @Override
    protected JSONArray doInBackground(String... params) {
        // The result is null when the task is cancelled or checkNetwork fails, and an empty array
        // when the reply is null or has no "contactList" array, so listeners must handle both
        // cases.
        JSONArray jsLog = null;
        if(!isCancelled()) {
            ContentValues cValues = new ContentValues();
            // Fewer than three params throws ArrayIndexOutOfBoundsException on the background
            // thread.
            cValues.put("id", params[0]);
            cValues.put("startTime", params[1]);
            cValues.put("endTime", params[2]);

            NetworkTask networkTask = new NetworkTask(ContactMapFragment.EPIDEMIC_URL + "/geo/log", cValues, context);

            if(networkTask.checkNetwork()) {
                JSONObject log = networkTask.getJSON();
                jsLog = new JSONArray();
                try {
                    if (log != null) jsLog = log.getJSONArray("contactList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsLog;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(JSONArray result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        // AsyncTask skips this after a cancel and calls onCancelled instead, and that only calls
        // super, so the listener gets no callback for a cancelled task.
        if(listener != null)
            listener.postTask(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.preTask();
    }
    public interface LogTaskListener{
        void preTask();
        void postTask(JSONArray jsLog);
    }

}
