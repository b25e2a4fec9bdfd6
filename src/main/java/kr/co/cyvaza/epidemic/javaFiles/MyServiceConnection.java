package kr.co.cyvaza.epidemic.javaFiles;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the GpsInfo service. A Runnable given before the connection comes waits for it.
 */
public class MyServiceConnection implements ServiceConnection {
    private boolean connected;
    private GpsInfo gps;
    private Runnable waiting;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;
        gps = service instanceof GpsInfo.GpsBinder ? ((GpsInfo.GpsBinder) service).getService() : null;
        if (waiting != null) {
            Runnable task = waiting;
            waiting = null;
            task.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
        gps = null;
    }

    // runs the task at once when connected, else once the connection comes
    public void executeAfterServiceConnected(Runnable task) {
        if (connected) {
            task.run();
        } else {
            waiting = task;
        }
    }

    public boolean isGps() {
        return gps != null;
    }

    public GpsInfo getGps() {
        return gps;
    }
}
