/*
 * Keeps the most recent fix from either provider in one field and, on a five-minute timer, turns
 * it into a timestamped LocationForm. onCreate must run first so the handler and listeners exist.
 * onStartCommand stores the user bundle and arms the timer, and onDestroy disarms it and stops the
 * updates. Bound clients reach this same instance through GpsBinder to read the current
 * coordinates.
 */
package kr.co.cyvaza.epidemic.javaFiles;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.cyvaza.epidemic.Contact.ContactMapFragment;
import kr.co.cyvaza.epidemic.R;

/**
 * Follows the position with the GPS and network providers. Started with the "userBundle" extra,
 * it records the position every 5 minutes: a user with a disease sends it to the server, any other
 * user keeps it in location.db until a contact search uploads it.
 */
public class GpsInfo extends Service implements LocationListener {
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    public static final long RECORD_INTERVAL = 5 * 60 * 1000;
    /**
     * The minimum gap asked of each provider is 10000 ms. The distance threshold passed with it is
     * 0, so movement alone does not limit updates.
     */
    private static final long MIN_TIME = 10 * 1000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final IBinder binder = new GpsBinder();
    private LocationManager locationManager;
    private Handler handler;
    /**
     * Whichever provider reported last wins, with no comparison of accuracy. The field is null
     * until the first fix, and the timer skips recording while it is null.
     */
    private Location location;
    /**
     * Set only in onStartCommand, and record is posted only after that. As a result, run never
     * sees this field null.
     */
    private Bundle userBundle;

    public class GpsBinder extends Binder {
        public GpsInfo getService() {
            return GpsInfo.this;
        }
    }

    private final Runnable record = new Runnable() {
        @Override
        public void run() {
            if (location != null) {
                String id = userBundle.getString("id");
                String epidemicId = userBundle.getString("epidemicId");
                LocationForm form = new LocationForm(getLatitude(), getLongitude(),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                // epidemicId is compared as a string, and "-1" means no disease. A missing value
                // also takes this branch, and parseInt then throws on the timer.
                if (!"-1".equals(epidemicId)) {
                    // The index is epidemicId + 1, so id 0 reads element 1 of the array.
                    String diseaseNm = getResources().getStringArray(R.array.epNm)[Integer.parseInt(epidemicId) + 1];
                    // This runs on the handler's thread, and NetworkTask.getJSON blocks it until
                    // the request ends or times out.
                    sendData(id, userBundle.getInt("status"), diseaseNm, form, GpsInfo.this);
                } else {
                    // A fresh helper is opened and closed for each record, so no database handle
                    // is held between ticks.
                    DBHelper db = new DBHelper(GpsInfo.this, "location.db", null, 1);
                    db.insert(id, form);
                    db.close();
                }
            }
            // Reposted whether or not a fix exists, so recording continues until onDestroy or a
            // new start command removes it.
            handler.postDelayed(this, RECORD_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread's looper, so record and all its work run on the
        // main thread.
        handler = new Handler();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider is registered on its own. A missing permission or an absent provider only
        // logs a warning and leaves the other provider working.
        for (String provider : PROVIDERS) {
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME, 0, this);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w("GpsInfo", provider + ": " + e.getMessage());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a start without the extra, leaves the current bundle and timer
        // untouched.
        if (intent != null && intent.getBundleExtra("userBundle") != null) {
            userBundle = intent.getBundleExtra("userBundle");
            // Removing first keeps a single pending record across repeated starts and restarts the
            // five-minute wait from this start.
            handler.removeCallbacks(record);
            handler.postDelayed(record, RECORD_INTERVAL);
        }
        // If the system kills the service it is not recreated, so recording resumes only when
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(record);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    public double getLatitude() {
        // Returns 0.0 until the first fix. record never reads it then, because it checks location
        // first.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    // POSTs one position of the user to the contact server
    public void sendData(String id, int status, String diseaseNm, LocationForm location, Context context) {
        ContentValues params = new ContentValues();
        params.put("id", id);
        params.put("status", status);
        params.put("diseaseNm", diseaseNm);
        params.put("latitude", location.getLatitude());
        params.put("longitude", location.getLongitude());
        params.put("time", location.getTime());
        NetworkTask networkTask = new NetworkTask(ContactMapFragment.EPIDEMIC_URL + "/geo/save", params, context);
        // Without a network nothing is sent or stored locally, and NetworkTask shows a toast.
        if (networkTask.checkNetwork()) {
            // The answer is discarded; checkConnection only toasts when getJSON gave null.
            networkTask.getJSON();
            networkTask.checkConnection();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called on the main looper for both providers, since the updates were requested from
        // onCreate with no looper given.
        this.location = location;
    }

    // Older Android versions require these of a LocationListener; the provider state is not used.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
