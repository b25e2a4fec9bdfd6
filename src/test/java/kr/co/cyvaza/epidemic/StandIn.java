package kr.co.cyvaza.epidemic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.cyvaza.epidemic.Login.LoginActivity;
import kr.co.cyvaza.epidemic.javaFiles.GpsInfo;
import kr.co.cyvaza.epidemic.javaFiles.NetworkTask;

/** Starts the stand-in server (stubs/server) once and points the JVM's proxy at it. */
public final class StandIn {
    private static int port;

    public static void start() throws Exception {
        Class<?> server = Class.forName("StandInServer");
        if (port == 0) {
            port = (Integer) server.getMethod("start", int.class).invoke(null, 0);
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        HttpsURLConnection.setDefaultSSLSocketFactory(((SSLContext) server.getField("tls").get(null)).getSocketFactory());
    }

    /** Points the proxy at a port where nothing answers, as when the server can't be reached; start() points it back. */
    public static void noServer() {
        System.setProperty("https.proxyPort", "1");
    }

    /** POSTs name/value pairs to the url with the app's NetworkTask. */
    public static JSONObject post(String url, String... pairs) {
        ContentValues params = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return new NetworkTask(url, params, RuntimeEnvironment.getApplication()).getJSON();
    }

    public static JSONObject login(String id, String pwd) {
        return post("https://server.example/user/login", "id", id, "pwd", pwd);
    }

    /** Creates the user on the server, with the password "password1". */
    public static void create(String id, String epiNm) {
        post("https://server.example/user/create", "id", id, "pwd", "password1", "sex", "female", "age", "31",
                "bloodType", "B", "epiNm", epiNm, "email", id + "@mail.example");
    }

    /** Creates the user and logs in on LoginActivity: the bundle it hands to HomeActivity. */
    public static Bundle user(String id, String epiNm) {
        create(id, epiNm);
        return logIn(id, "password1").getBundleExtra("userBundle");
    }

    /** Types the id and password on a new LoginActivity and taps login: the activity it started, or null. */
    public static Intent logIn(String id, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, id, pwd);
        login.findViewById(R.id.btnLogIn).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Types the id and password into the login screen's fields. */
    public static void type(LoginActivity login, String id, String pwd) {
        ((EditText) login.findViewById(R.id.userIdInput)).setText(id);
        ((EditText) login.findViewById(R.id.userPwdInput)).setText(pwd);
    }

    /** Idles the main looper until the work that a worker thread hands back is done, for at most 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Hands in GpsInfo's binder for bindService, as the system would, and returns the service. */
    public static GpsInfo serveGps() {
        GpsInfo gps = Robolectric.buildService(GpsInfo.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, GpsInfo.class),
                new ComponentName(app, GpsInfo.class), gps.onBind(null));
        return gps;
    }

    /** Grants the location permission and starts GpsInfo with the user's bundle, as HomeActivity does. */
    public static GpsInfo startGps(Bundle user) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildService(GpsInfo.class, new Intent().putExtra("userBundle", user))
                .create().startCommand(0, 1).get();
    }

    /** Gives the position to every listener of the location manager. */
    public static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
