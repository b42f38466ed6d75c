package com.talletia.analytics.datacollection;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the analytics app's DataCollectionService, which runs in another app on a device.
 * Its binder carries each call across as a parcel, as Binder does between processes, so each
 * event's Message arrives as a copy; the service keeps and logs each event's Bundle.
 */
public class DataCollectionService extends Service {
    private static final String TAG = "DataCollectionService";

    /**
     * Every event's Bundle, in order of arrival, from any instance of the service.
     */
    public static final List<Bundle> EVENTS = new CopyOnWriteArrayList<>();

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Reads the parcelled values, so that the log shows them.
            data.size();
            Log.i(TAG, "event received: " + data);
            EVENTS.add(data);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteBinder(mMessenger.getBinder());
    }

    /**
     * Turns the device feature on, as a device has it, and puts this service behind the
     * analytics app's component name. Call it before ZteTrackManager is first loaded, which
     * reads the feature once.
     */
    public static void install(Application application) {
        ShadowSystemProperties.override("ro.vendor.feature.zte_feature_mindsync_analytics", "true");
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName("com.talletia.analytics", DataCollectionService.class.getName()),
                Robolectric.setupService(DataCollectionService.class).onBind(null));
        EVENTS.clear();
    }

    /**
     * Runs the main looper, where the service connects and receives, until count events have
     * arrived; ZteTrackManager sends from its own thread.
     */
    public static Bundle awaitEvents(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (EVENTS.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (EVENTS.size() < count) {
            throw new IllegalStateException("no event arrived in " + timeoutMillis + " ms");
        }
        return EVENTS.get(count - 1);
    }

    /**
     * A binder with no local interface, so its callers go through a proxy that writes each call
     * into a parcel, which the target binder reads back.
     */
    private static class RemoteBinder extends Binder {
        private final IBinder mTarget;

        RemoteBinder(IBinder target) {
            mTarget = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            return mTarget.transact(code, data, reply, flags);
        }
    }
}
