/*
 * Runs the compass app under Robolectric with native graphics and a shadow surface that captures
 * drawn frames. It checks that the dial turns with the heading, stops when the activity is left
 * and frees its bitmap, along with the analytics binding and unbinding, extra event arguments, the
 * marquee and the typeface weights. setUp installs the data collection service and gives the
 * shadow sensor manager an orientation sensor, so the activity finds one in onResume. The dial
 * tests send headings through frameAtHeading and inspect pixel regions of the frames returned.
 */
package com.talletia.cn.compass;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.talletia.analytics.datacollection.DataCollectionService;
import com.talletia.cn.compass.host.ShadowBitmapSurfaceView;
import com.talletia.cn.compass.view.CustomCompassView;
import com.talletia.cn.compass.view.MarqueeTextView;
import com.talletia.cn.utils.Utils;
import com.talletia.cn.utils.ZteTrackManager;
import com.talletia.cn.utils.ZteTrackProxy;

import org.junit.Before;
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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it runs: the surface and the analytics app are the stand-ins in stubs/, with the
 * analytics feature on (every test here turns it on before ZteTrackManager is loaded).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassAppTest {
    private Application application;
    private SensorManager sensorManager;
    /**
     * The orientation sensor added in setUp; it is the source of every sent event and the argument
     * of accuracy changes.
     */
    private Sensor orientation;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Installed before any activity starts, so track events have a service to reach.
        DataCollectionService.install(application);
        sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor in onResume returns null and no listener would be
        // registered.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);
    }

    private Bitmap frameAtHeading(ShadowBitmapSurfaceView surface, float heading)
            throws InterruptedException {
        // Delivers the event to every registered listener, here the activity, which reads only
        // values[0], the heading.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {heading, 0f, 0f})
                .setTimestamp(1L).build());
        // Waits, with a limit of 10000, for the surface to reach 2 frames and returns the frame it
        // gives back.
        return surface.awaitFrames(2, 10000);
    }

    /**
     * Scans x from left to right and y from top to bottom, each bound inclusive at the start and
     * exclusive at the end, for any pixel that is mostly opaque and strongly red with little
     * green.
     */
    private static boolean hasRed(Bitmap frame, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = frame.getPixel(x, y);
                // Reads the pixel as ARGB: alpha above 0x80, red above 0xc0 and green below 0x40,
                // with blue unchecked. For example, 0xFFE02010 passes: alpha 0xFF, red 0xE0, green
                // 0x20.
                if ((pixel >>> 24) > 0x80 && ((pixel >> 16) & 0xff) > 0xc0
                        && ((pixel >> 8) & 0xff) < 0x40) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void dialTurnsWithTheHeadingAndStopsWhenLeft() throws Exception {
        // setup() takes the activity through onResume, so its sensor listener is registered.
        ActivityController<CompassActivity> controller =
                Robolectric.buildActivity(CompassActivity.class).setup();
        CustomCompassView view = controller.get().findViewById(R.id.compass_view);
        ShadowBitmapSurfaceView surface = Shadow.extract(view);

        Bitmap north = frameAtHeading(surface, 0f);
        int w = north.getWidth();
        // The frame is square, so the one width w bounds both axes of the regions below.
        assertEquals(w, north.getHeight());
        // At heading 0, red must lie in a 20-pixel strip centred in the top third and be absent
        // from the matching strip in the left third. For a w of 300, the top strip spans x 140 to
        // 160 and y 0 to 100.
        assertTrue(hasRed(north, w / 2 - 10, 0, w / 2 + 10, w / 3));
        assertFalse(hasRed(north, 0, w / 2 - 10, w / 3, w / 2 + 10));
        Bitmap east = frameAtHeading(surface, 90f);
        // At heading 90, the red moves from the top strip to the left one, which is a quarter turn
        // of the dial.
        assertFalse(hasRed(east, w / 2 - 10, 0, w / 2 + 10, w / 3));
        assertTrue(hasRed(east, 0, w / 2 - 10, w / 3, w / 2 + 10));

        // The pointer bitmap is read by reflection before teardown, so its recycled state can be
        // checked after destroy.
        Bitmap pointer = ReflectionHelpers.getField(view, "mPointer");
        assertNotNull(pointer);
        controller.pause().stop();
        // Once the activity is paused and stopped, no new frame arrives within 300, so the wait
        // must end in IllegalStateException.
        assertThrows(IllegalStateException.class, () -> surface.awaitFrames(1, 300));
        controller.destroy();
        // Destroying the activity must have recycled the pointer bitmap through releaseBitmap.
        assertTrue(pointer.isRecycled());
    }

    @Test
    public void aSecondDialDrawsOnWhenTheFirstIsLeft() throws Exception {
        ActivityController<CompassActivity> first =
                Robolectric.buildActivity(CompassActivity.class).setup();
        // Both activities register with the same shadow sensor manager.
        CompassActivity second = Robolectric.buildActivity(CompassActivity.class).setup().get();
        ShadowBitmapSurfaceView surface = Shadow.extract(second.findViewById(R.id.compass_view));
        surface.awaitFrames(1, 10000);
        first.pause().stop().destroy();
        // Waiting for a second frame after the first activity is destroyed checks that the first's
        // teardown does not stop the second dial from drawing.
        surface.awaitFrames(2, 10000);
    }

    @Test
    public void accuracyChangeReachesTheAnalyticsAppWhichIsUnbound3sLater() throws Exception {
        // setup() runs create, start and resume, so the activity is among the registered
        // listeners.
        Robolectric.buildActivity(CompassActivity.class).setup();
        // Calls every registered listener directly, and the activity's listener sends the
        // calibration event.
        for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
            listener.onAccuracyChanged(orientation, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        }
        // Waits for one event to reach the installed service and returns its bundle, which carries
        // the owner package and the event name.
        Bundle event = DataCollectionService.awaitEvents(1, 10000);
        assertEquals("com.talletia.cn.compass", event.getString("owner_name"));
        assertEquals(ZteTrackProxy.GEOMAGNETISM_CALIBRATION, event.getString("event_name"));

        // Advancing the main looper 2900 ms, short of three seconds, must leave the connection
        // bound. The sleep gives other threads time to act first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        Thread.sleep(100);
        assertTrue(shadowOf(application).getUnboundServiceConnections().isEmpty());
        // The next 100 ms reach the three-second mark. The loop then polls every 10 ms, for up to
        // about one second, until the unbind shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 100 && shadowOf(application).getUnboundServiceConnections().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Exactly one connection is unbound after the delay.
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
    }

    @Test
    public void aRefusedBindLeavesTheTrackThreadFree() throws Exception {
        // Makes bindService to the analytics service fail, so the event can never be delivered.
        shadowOf(application).declareComponentUnbindable(new ComponentName(
                "com.talletia.analytics", DataCollectionService.class.getName()));
        // Initialised with the application directly, with no activity running.
        ZteTrackManager.getInstance().init(application);
        ZteTrackProxy.sendEventCalibrationChanged();
        CountDownLatch next = new CountDownLatch(1);
        // Posts to the static track handler, read by reflection. The latch opens only when that
        // handler's thread runs tasks posted after the send, which shows the refused bind left it
        // free.
        ReflectionHelpers.<Handler>getStaticField(ZteTrackManager.class, "sTrackHandler")
                .post(next::countDown);
        assertTrue(next.await(5, TimeUnit.SECONDS));
        // No event reached the service after the refused bind.
        assertTrue(DataCollectionService.EVENTS.isEmpty());
    }

    @Test
    public void eventsCarryTheirExtraArgument() throws Exception {
        ZteTrackManager.getInstance().init(application);
        // Sends an int, a String and a boolean extra in turn. awaitEvents takes the running total,
        // 1 then 2 then 3, and each returned bundle holds the newest key.
        ZteTrackProxy.sendEvent("opened", "count", 3);
        assertEquals(3, DataCollectionService.awaitEvents(1, 10000).getInt("count"));
        ZteTrackProxy.sendEvent("opened", "source", "widget");
        assertEquals("widget", DataCollectionService.awaitEvents(2, 10000).getString("source"));
        ZteTrackProxy.sendEvent("opened", "first", true);
        assertTrue(DataCollectionService.awaitEvents(3, 10000).getBoolean("first"));

        Bundle data = new Bundle();
        data.putString("event_name", "mixed");
        ZteTrackProxy.appendExtendArg(data, "text", "a");
        ZteTrackProxy.appendExtendArg(data, "number", 4);
        ZteTrackProxy.appendExtendArg(data, "flag", false);
        ZteTrackProxy.appendExtendArg(data, "long", 5L);
        // A null value is offered alongside the other types.
        ZteTrackProxy.appendExtendArg(data, "none", null);
        ZteTrackProxy.sendEvent(data);
        Bundle received = DataCollectionService.awaitEvents(4, 10000);
        assertEquals("a", received.getString("text"));
        assertEquals(4, received.getInt("number"));
        assertTrue(received.containsKey("flag"));
        // A size of 4 is event_name plus text, number and flag, so both the long argument and the
        // null one must be left out of the delivered bundle.
        assertEquals(4, received.size());
    }

    @Test
    public void marqueeRunsWithoutFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set up with a single line, marquee ellipsizing and text far wider than the 100-pixel
        // width given below, so the text has to scroll.
        MarqueeTextView text = new MarqueeTextView(activity);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        text.setText("A line of text far too long to be shown whole in this narrow view");
        activity.setContentView(text, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling the main looper runs layout and any marquee start posted by it.
        shadowOf(Looper.getMainLooper()).idle();

        // The view never takes focus, so a running marquee has to come from MarqueeTextView
        // itself.
        assertFalse(text.hasFocus());
        // The framework's own marquee, which runs only for a focused or selected view.
        Object marquee = ReflectionHelpers.getField(text, "mMarquee");
        assertNotNull(marquee);
        assertTrue(ReflectionHelpers.callInstanceMethod(marquee, "isRunning"));
    }

    @Test
    public void directionTypefacesAddTheSystemWeightAdjustment() {
        // The weights are recorded before the setting is written, so each assertion isolates the
        // added 300.
        int medium = Utils.getTypefaceWeightDefault(application).getWeight();
        int current = Utils.getTypefaceWeightCurrent(application).getWeight();
        // Writing 300 to font_weight_adjustment must raise each weight by exactly that amount; for
        // example, a weight of 500 becomes 800.
        Settings.Secure.putInt(application.getContentResolver(), "font_weight_adjustment", 300);
        assertEquals(medium + 300, Utils.getTypefaceWeightDefault(application).getWeight());
        assertEquals(current + 300, Utils.getTypefaceWeightCurrent(application).getWeight());
    }
}
