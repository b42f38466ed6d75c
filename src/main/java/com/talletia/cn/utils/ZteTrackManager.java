/*
 * When a system feature property is on, forwards event Bundles to an analytics service in another
 * package through a Messenger. sendEvent queues a track message and a delayed unbind message on a
 * background HandlerThread. TrackHandler then binds on demand, waits up to TIMEOUT for the
 * connection, sends and later unbinds. sTrackThread also serves as the lock and monitor shared
 * with the ServiceConnection callbacks. init must run first, or sendEvent drops events.
 */
package com.talletia.cn.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class ZteTrackManager {
    private static final String TAG = "ZteTrackManager";
    // if DEBUG true, ZLog messages are printed.
    private static final boolean DEBUG = false;

    /**
     * DEBUG is a compile-time false constant, so every ZLog.d call does nothing unless it is
     * changed.
     */
    static class ZLog {
        static void d(String tag, String string) {
            if (DEBUG) {
                Log.d(tag, string);
            }
        }
    }


    /**
     * Prepended to the lowercased key to form the system property read for ENABLE, which is fixed
     * once at class load.
     */
    private static final String PREFIXHEAD = "ro.vendor.feature.";
    // ZTE_FEATURE_MINDSYNC_ANALYTICS
    private static final boolean ENABLE = getBoolean("ZTE_FEATURE_MINDSYNC_ANALYTICS", false);
    private static final String PKG = "com.talletia.analytics";
    private static final String CLS = "com.talletia.analytics.datacollection.DataCollectionService";

    /**
     * Created at most once by init and shared through the single instance. The thread object is
     * also the monitor that guards isConn and mService.
     */
    static HandlerThread sTrackThread = null;
    static TrackHandler sTrackHandler = null;

    /**
     * Non-static so handleMessage can call the instance's methods. Messages are handled one at a
     * time on sTrackThread, so bind, send and unbind steps run in queue order.
     */
    final class TrackHandler extends Handler {
        static final int TRACK_EVENT_MSG = 1;
        static final int UNBIND_SERVICE_MSG = 2;

        public TrackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ZLog.d(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                case TRACK_EVENT_MSG:
                    sendToService(msg);
                    break;
                case UNBIND_SERVICE_MSG:
                    unbindServiceInvoked();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private Context mContext;
    private Messenger mService;
    private boolean isConn;

    /**
     * Milliseconds, used both as the connection wait in sendToService and as the unbind delay in
     * sendEvent.
     */
    private final static long TIMEOUT = 3000;
    /**
     * Connection callbacks arrive on the app's main thread while sendToService may be waiting on
     * sTrackThread, so they update state under that lock and notify it.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ZLog.d(TAG, "onServiceConnected " + name);

            synchronized (sTrackThread) {
                mService = new Messenger(service);
                isConn = true;
                sTrackThread.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ZLog.d(TAG, "onServiceDisconnected " + name);

            // The binding itself stays until unbindService, so isConn is kept for
            // unbindServiceInvoked; the system connects again when the service restarts.
            synchronized (sTrackThread) {
                mService = null;
                sTrackThread.notify();
            }
        }
    };

    /**
     * The holder class defers creating the singleton until getInstance is first called, and class
     * loading makes that creation happen once.
     */
    private static class ZteTrackManagerInstance {
        private static final ZteTrackManager INSTANCE = new ZteTrackManager();
    }

    public static ZteTrackManager getInstance() {
        return ZteTrackManagerInstance.INSTANCE;
    }

    private ZteTrackManager() {
    }

    private void bindServiceInvoked() {
        ZLog.d(TAG, "bindServiceInvoked");
        final Intent intent = new Intent();
        // Binds by explicit component, so only that service class in that package is targeted.
        intent.setComponent(new ComponentName(PKG, CLS));
        if (mContext != null) {
            try {
                // isConn tracks the binding, from here until unbindServiceInvoked, whether or not
                // the service has connected yet. A bind the system refuses leaves it false.
                isConn = mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                ZLog.d(TAG, "bindServiceInvoked failed : " + e);
            }
        }
    }

    private void unbindServiceInvoked() {
        ZLog.d(TAG, "unbindServiceInvoked");
        synchronized (sTrackThread) {
            if (!isConn) {// unbind too many times with the same connection.
                return;
            }
            mService = null;
            isConn = false;
        }
        // unbindService is called after leaving the lock, once isConn is already false, so a
        // second UNBIND message returns early.
        if (mContext != null) {
            mContext.unbindService(mConn);
        }
    }

    private void sendToService(Message msg) {
        ZLog.d(TAG, "sendToService");
        // Events are dropped during monkey runs without binding.
        if (ActivityManager.isUserAMonkey()) {
            ZLog.d(TAG, "isUserAMonkey, not sendToService");
            return;
        }
        try {
            synchronized (sTrackThread) {
                if (!isConn || mService == null) {
                    ZLog.d(TAG, "need bindServiceInvoked");
                    bindServiceInvoked();
                    // wait releases the lock so onServiceConnected or onServiceDisconnected can
                    // take it and notify. A refused bind brings no callback, so there is no wait,
                    // and a service that does not connect is given up after TIMEOUT. Both flags
                    // are tested again after waking.
                    if (isConn) {
                        sTrackThread.wait(TIMEOUT);
                    }
                }

                // If the service has not connected when the wait ends, or the bind was refused,
                // the event is dropped silently.
                if (isConn && mService != null) {
                    ZLog.d(TAG, "sendToService " + msg.getData());
                    mService.send(msg);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * SystemProperties is reached by reflection. The static method is invoked with the class as
     * receiver, which is ignored. Any reflective failure is logged and def is returned.
     */
    public static boolean getBoolean(String key, boolean def) throws IllegalArgumentException {
        boolean result = def;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getDeclaredMethod("getBoolean", String.class, boolean.class);
            result = (boolean) get.invoke(SystemProperties, getSystemKey(key), def);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException |
                ClassNotFoundException e) {
            Log.e(TAG, "Failed to invoke SystemProperties.getBoolean(): " + e);
        }
        return result;
    }
    private static String getSystemKey(String key) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale, e.g. "ABC_DEF"
        // becomes "ro.vendor.feature.abc_def".
        return PREFIXHEAD + key.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Does nothing when the feature is off. Later calls replace mContext but reuse the existing
     * thread and handler.
     */
    public void init(Context context) {
        ZLog.d(TAG, "init");
        if (!ENABLE) {
            ZLog.d(TAG, "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, init return.");
            return;
        }

        mContext = context;
        if (sTrackHandler == null) {
            sTrackThread = new HandlerThread("ZteTrackEvent", Process.THREAD_PRIORITY_BACKGROUND);
            sTrackThread.start();
            sTrackHandler = new TrackHandler(sTrackThread.getLooper());
        }
    }


    public void sendEvent(Bundle data) {
        ZLog.d(TAG, "sendEvent " + data.toString());
        if (!ENABLE) {
            ZLog.d(TAG, "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, sendEvent return.");
            return;
        }

        // Before init, or when init returned early, there is no handler and the event is dropped.
        if (sTrackHandler == null) {
            ZLog.d(TAG, "sTrackHandler is null , can not sendEvent");
            return;
        }
        // Each event cancels the pending unbind and schedules a new one TIMEOUT (3000 ms) later.
        // The service therefore stays bound while events keep coming and unbinds 3 s after the
        // last one.
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);

        Message msg = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        msg.setData(data);
        sTrackHandler.sendMessage(msg);

        Message unbindSerMsg = sTrackHandler.obtainMessage(TrackHandler.UNBIND_SERVICE_MSG);
        sTrackHandler.sendMessageDelayed(unbindSerMsg, TIMEOUT);

    }
}
