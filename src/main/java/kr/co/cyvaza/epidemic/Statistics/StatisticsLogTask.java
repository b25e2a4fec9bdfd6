/*
 * Runs the statistics detail request off the UI thread. It posts the id, disease name and
 * coordinates through NetworkTask and gives the JSON answer to a LogTaskListener, calling preTask
 * before the request and postTask after it.
 */
package kr.co.cyvaza.epidemic.Statistics;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import kr.co.cyvaza.epidemic.javaFiles.NetworkTask;

import org.json.JSONObject;

public class StatisticsLogTask extends AsyncTask<Object, Integer, JSONObject> {
    private Context context;

    public void setContext(Context context)
    {
        this.context = context;
    }

    public interface LogTaskListener
    {
        void postTask(JSONObject result);
        void preTask();
    }

    LogTaskListener listener;

    public void setLogTaskListener(LogTaskListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Object... args) {

        // A cancelled task returns null at once; AsyncTask then calls onCancelled instead of
        // onPostExecute, so postTask is not called.
        if(isCancelled()) return null;

        ContentValues cValues = new ContentValues();
        cValues.put("id", (String)args[0]);
        cValues.put("diseaseNm", (String)args[1]);
        cValues.put("latitude", (Double)args[2]);
        cValues.put("longitude", (Double)args[3]);
        NetworkTask networkTask = new NetworkTask("https://statserver.example/statInform/detail", cValues, context);
        return networkTask.getJSON();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(JSONObject result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if(listener != null) listener.postTask(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Unlike onPostExecute, this call has no null check, so setLogTaskListener must be called
        // before execute.
        listener.preTask();
    }
}
