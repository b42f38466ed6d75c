/*
 * Turns the compass dial with the device heading. onCreate finds the dial, gets the sensor service
 * and starts the tracking manager. onResume registers this activity for orientation events and
 * onPause removes it, so headings reach the dial only while the activity is in front. Each event
 * passes its first value to the dial, and an accuracy change sends a calibration event through the
 * track proxy.
 */
package com.talletia.cn.compass;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.talletia.cn.compass.view.CustomCompassView;
import com.talletia.cn.utils.ZteTrackManager;
import com.talletia.cn.utils.ZteTrackProxy;

/**
 * Shows the compass dial turned by the heading that the orientation sensor reports.
 */
public class CompassActivity extends Activity implements SensorEventListener {
    private CustomCompassView mCompassView;
    private SensorManager mSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        mCompassView = findViewById(R.id.compass_view);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Passes the application context, which outlives this activity.
        ZteTrackManager.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a device without an orientation sensor this is null, no listener is registered, and
        // the dial never turns.
        Sensor orientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientation != null) {
            mSensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before the superclass call and removes this listener from every sensor it
        // was registered for.
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Runs after onPause has stopped sensor events, so no heading reaches the dial once its
        // bitmap is freed.
        mCompassView.releaseBitmap();
        super.onDestroy();
    }

    /**
     * values[0] is the azimuth in degrees.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        mCompassView.setmVal(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Any accuracy change, whatever its sensor or level, sends the same calibration event, and
        // neither argument is read.
        ZteTrackProxy.sendEventCalibrationChanged();
    }
}
