/*
 * Robolectric tests for the shared helpers: the background handler and its single-time tasks,
 * degree-minute-second formatting, the location and network checks, version logging, bitmap
 * decoding and release, paint building, and the tracking calls with the feature left off. Each
 * test works through the one application object that Robolectric provides and checks results only
 * through public calls, shadows or the log.
 */
package com.talletia.cn.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.util.Log;

import com.talletia.compass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs with the analytics feature off, as nothing in this class turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Each test gets the Robolectric application through this field, because JUnit creates a new
     * instance of the class for every test; settings, services and resources are all reached
     * through it.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void asyncHandlerRunsTasksOnItsThreadAndDropsRepeatedSingleTimeTasks()
            throws InterruptedException {
        // The latch lets the test thread block until the handler's thread has run the task, with a
        // timeout so a task that never runs fails the test instead of hanging it.
        CountDownLatch posted = new CountDownLatch(1);
        // A one-element array carries the thread name out of the lambda, since a lambda may only
        // capture effectively final locals.
        String[] thread = new String[1];
        AsyncHandler.post(() -> {
            thread[0] = Thread.currentThread().getName();
            posted.countDown();
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertEquals("AsyncHandler", thread[0]);

        CountDownLatch delayed = new CountDownLatch(1);
        AsyncHandler.postDelayed(delayed::countDown, 1000);
        // The 100 ms real wait only shows that the 1000 ms task is still pending before the clock
        // moves.
        assertFalse(delayed.await(100, TimeUnit.MILLISECONDS));
        // The test expects that moving Robolectric's clock forward by the full delay is enough to
        // release the delayed task.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertTrue(delayed.await(5, TimeUnit.SECONDS));

        AtomicInteger runs = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(1);
        // Two tasks share the tag "once" and two share "always" with the extra argument 2; the
        // expected count is 3, so one of the "once" pair is dropped and both "always" tasks run: 1
        // + 0 + 1 + 1 = 3.
        AsyncHandler.post(new AsyncHandlerTask(runs::incrementAndGet, "once"));
        AsyncHandler.post(new AsyncHandlerTask(runs::incrementAndGet, "once"));
        AsyncHandler.post(new AsyncHandlerTask(2, "always", runs::incrementAndGet));
        AsyncHandler.post(new AsyncHandlerTask(2, "always", runs::incrementAndGet));
        // The test relies on the handler running tasks in posting order, so once this last task
        // opens its latch, the four tasks before it have either run or been dropped.
        AsyncHandler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(3, runs.get());
    }

    @Test
    public void changeToDFMSplitsDegreesMinutesSeconds() {
        // Worked: 12.5 gives 12 degrees, 0.5 × 60 = 30 minutes and 0 seconds; -0.5 keeps its minus
        // sign although the whole degrees are 0; 0.01 × 3600 = 36 seconds.
        assertEquals("12°30'0\"", Utils.changeToDFM(12.5));
        assertEquals("-12°30'0\"", Utils.changeToDFM(-12.5));
        assertEquals("-0°30'0\"", Utils.changeToDFM(-0.5));
        assertEquals("0°0'36\"", Utils.changeToDFM(0.01));
    }

    @Test
    public void settingsAndNetworkAnswers() {
        // A location mode of 0 must read as off and 3 as on.
        Settings.Secure.putInt(application.getContentResolver(), Utils.LOCATION_MODE, 0);
        assertFalse(Utils.isLocationOn(application));
        Settings.Secure.putInt(application.getContentResolver(), Utils.LOCATION_MODE, 3);
        assertTrue(Utils.isLocationOn(application));

        ConnectivityManager manager = application.getSystemService(ConnectivityManager.class);
        // Fresh capabilities have no internet capability, so the active network must not count as
        // usable until NET_CAPABILITY_INTERNET is added.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertFalse(Utils.isNetSystemUsable(application));
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The changed capabilities are set again for the active network before the second check.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertTrue(Utils.isNetSystemUsable(application));
    }

    @Test
    public void printPackageVersionNameLogsTheAppVersion() {
        Utils.printPackageVersionName(application);
        // Reads the first entry logged under Utils.TAG, so any earlier log under that tag in this
        // test would break the assert.
        assertEquals("printPackageVersionName(), versionName = 1.0",
                ShadowLog.getLogsForTag(Utils.TAG).get(0).msg);
    }

    @Test
    public void readBitmapDecodesAndReleaseImgRecycles() {
        Bitmap pointer = Utils.readBitmap(application, R.drawable.compass_pointer);
        // The test expects the pointer drawable to decode at 16 × 120 pixels.
        assertEquals(16, pointer.getWidth());
        assertEquals(120, pointer.getHeight());
        Utils.releaseImg(pointer);
        assertTrue(pointer.isRecycled());
        // A second release of a bitmap that is already recycled must not throw.
        Utils.releaseImg(pointer);
    }

    @Test
    public void getPaintKeepsDefaultsForZero() {
        // Zero text size and zero stroke width keep the Paint defaults, while the round cap and
        // anti-aliasing are expected even then.
        Paint plain = Utils.getPaint(0, 0xff112233, 0, null, Paint.Style.STROKE);
        assertEquals(new Paint().getTextSize(), plain.getTextSize(), 0f);
        assertEquals(0f, plain.getStrokeWidth(), 0f);
        assertEquals(0xff112233, plain.getColor());
        assertEquals(Paint.Cap.ROUND, plain.getStrokeCap());
        assertTrue(plain.isAntiAlias());
        // Non-zero size, width and a typeface are applied as given.
        Paint text = Utils.getPaint(30, 0xff000000, 2, Typeface.MONOSPACE, Paint.Style.FILL);
        assertEquals(30f, text.getTextSize(), 0f);
        assertEquals(2f, text.getStrokeWidth(), 0f);
        assertEquals(Typeface.MONOSPACE, text.getTypeface());

    }

    @Test
    public void featureOffBindsAndSendsNothing() throws InterruptedException {
        ZteTrackManager.getInstance().init(application);
        ZteTrackProxy.sendEventCalibrationChanged();
        ZteTrackProxy.sendEvent("opened", "count", 3);
        // The sleep gives background work time to start, and idling the main looper for four
        // seconds runs anything posted or delayed there.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // No bind or unbind may be recorded, and the static handler field must still be null.
        assertTrue(shadowOf(application).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(application).getUnboundServiceConnections().isEmpty());
        assertNull(ZteTrackManager.sTrackHandler);
    }
}
