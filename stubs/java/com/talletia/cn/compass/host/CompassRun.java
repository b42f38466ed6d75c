package com.talletia.cn.compass.host;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;

import com.talletia.analytics.datacollection.DataCollectionService;
import com.talletia.cn.compass.CompassActivity;
import com.talletia.cn.compass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the compass app under Robolectric (the README's start command): launches
 * CompassActivity as Android does and plays the host's parts that Robolectric leaves out: the
 * surface (ShadowBitmapSurfaceView), the analytics app (DataCollectionService), the orientation
 * sensor's readings and one change of its accuracy. It prints the app's log and saves what the
 * dial draws at each heading as target/compass-HEADING.png, over the window's white background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassRun {
    private static final float[] HEADINGS = {0f, 45f, 90f, 200f};

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        DataCollectionService.install(application);
        SensorManager sensorManager =
                (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);

        ActivityController<CompassActivity> controller =
                Robolectric.buildActivity(CompassActivity.class).setup();
        ShadowBitmapSurfaceView surface =
                Shadow.extract(controller.get().findViewById(R.id.compass_view));
        for (float heading : HEADINGS) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[] {heading, 0f, 0f})
                    .setTimestamp(System.nanoTime()).build());
            save(surface.awaitFrames(2, 10000), "target/compass-" + (int) heading + ".png");
        }

        for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
            listener.onAccuracyChanged(orientation, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        }
        System.out.println("The analytics app received: "
                + DataCollectionService.awaitEvents(1, 10000));
        // The manager unbinds 3 s after the last event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Unbound from the analytics app: "
                + !shadowOf(application).getUnboundServiceConnections().isEmpty());

        controller.pause().stop().destroy();
    }

    private static void save(Bitmap frame, String path) throws Exception {
        Bitmap image = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(frame, 0f, 0f, null);
        try (OutputStream out = new FileOutputStream(path)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
