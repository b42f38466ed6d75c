/*
 * Robolectric tests for spring over-scroll in the scrolling widgets: drags and flings past the
 * top, the settings strings that shape the spring, the animator scale turning it off, a touch that
 * halts a running spring, how scrolls are counted, and sinking under an app bar. The helpers share
 * state: time keeps rising across drag and release so every event's timestamp is later than the
 * one before, and translations gathers each translation set on a view built by
 * tallNestedScrollView. Views are shown by replacing the activity's content and idling the main
 * looper.
 */
package com.talletia.mifavor.androidx.widget;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.mifavor.utils.SpringAnimationCommon;
import com.talletia.mifavor.utils.overscroll.IOverScrollDecor;
import com.talletia.mifavor.utils.overscroll.OverScrollDecoratorHelper;
import com.talletia.mifavor.widget.GridView;
import com.talletia.mifavor.widget.ListView;
import com.talletia.mifavor.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpringWidgetsTest {
    /**
     * A new activity is built before each test, so views from one test never share a window with
     * another.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * This field is shared by drag and release, so event times keep rising across several gestures
     * in one test.
     */
    private long time = 0;
    /**
     * Filled by the override in tallNestedScrollView; flingAtTheTop clears it before each fling
     * and takes its peak.
     */
    private final List<Float> translations = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so shown views are attached
        // and laid out.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private <V extends View> V show(V view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A zero-length idle runs the main-looper tasks that are already due, such as layout,
        // without moving the clock.
        idle(Duration.ZERO);
        return view;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private View tallContent() {
        View content = new View(activity);
        // A minimum of 3000 px is taller than the screen, so a scroll view holding it starts at
        // its top with room to scroll down.
        content.setMinimumHeight(3000);
        return content;
    }

    /**
     * A scroll view, at its top, whose content is taller than the screen; it records each
     * translation that it is given.
     */
    private NestedScrollView tallNestedScrollView() {
        NestedScrollView view = new NestedScrollView(activity) {
            @Override
            public void setTranslationY(float translationY) {
                super.setTranslationY(translationY);
                translations.add(translationY);
            }
        };
        view.addView(tallContent());
        return show(view);
    }

    /**
     * Touches down at the first y and moves through the others, one batched sample per move.
     */
    private void drag(View view, float... ys) {
        // Every sample uses x = 100, so only vertical movement is tested.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            // Each move is created at the previous y and then given a batched sample at the new y,
            // so the event reports ys[i] while its history holds ys[i - 1], and each sample is 10
            // ms after the last.
            MotionEvent move = MotionEvent.obtain(0, time += 10, MotionEvent.ACTION_MOVE, 100,
                    ys[i - 1], 0);
            move.addBatch(time += 10, 100, ys[i], 1f, 1f, 0);
            view.dispatchTouchEvent(move);
        }
    }

    private void release(View view) {
        // Ten ms later, the finger lifts; three seconds of idling then let any spring-back finish
        // before the next step.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time += 10, MotionEvent.ACTION_UP, 100, 0, 0));
        idle(Duration.ofSeconds(3));
    }

    @Test
    public void dragPastTheTopFollowsTheFingerAndSpringsBack() {
        NestedScrollView view = tallNestedScrollView();
        IOverScrollDecor decor = new OverScrollDecoratorHelper(view).setUpOverScroll();
        List<Integer> states = new ArrayList<>();
        List<Float> offsets = new ArrayList<>();
        decor.setOverScrollStateListener((d, oldState, newState) -> states.add(newState));
        decor.setOverScrollUpdateListener((d, state, offset) -> offsets.add(offset));

        // The first move starts the over-scroll; the view follows from the next one on.
        drag(view, 100, 110, 140, 160);
        // Worked: the move from 100 to 110 starts the over-scroll, then 140 - 110 = 30 and 160 -
        // 110 = 50, which is why the update listener sees 30 and then 50.
        assertEquals(50f, view.getTranslationY(), 0f);
        assertEquals(List.of(30f, 50f), offsets);
        assertEquals(List.of(1), states);
        assertTrue(decor.getIsBeingDragged());

        release(view);
        assertEquals(0f, view.getTranslationY(), 0.5f);
        // The release adds state 3 and then 0 twice, and the view must be back within half a
        // pixel.
        assertEquals(List.of(1, 3, 0, 0), states);
        assertFalse(decor.getIsBeingDragged());
        assertEquals(0, decor.getCurrentState());
    }

    @Test
    public void dragRules() {
        NestedScrollView view = tallNestedScrollView();
        IOverScrollDecor decor = new OverScrollDecoratorHelper(view).setUpOverScroll();
        List<Integer> states = new ArrayList<>();
        decor.setOverScrollStateListener((d, oldState, newState) -> states.add(newState));

        // Turning back past where it started pins the view there and leaves the over-scroll.
        drag(view, 100, 110, 140, 90);
        // The last move to 90 is below the start at 110, so the translation stays at 0.
        assertEquals(0f, view.getTranslationY(), 0f);
        assertEquals(List.of(1, 0), states);
        release(view);

        // Another pointer taking the first place ends the over-scroll with a bounce back.
        states.clear();
        drag(view, 100, 110, 140);
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 1;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.y = 150;
        // This move carries a single pointer with id 1, while the earlier events from drag use id
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time += 10, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, 0, 0));
        assertEquals(List.of(1, 3, 0), states);
        release(view);

        // -1 stops a pull down, -2 lets it through.
        view.setInterruptSlideDirection(-1);
        drag(view, 100, 110, 140);
        assertEquals(0f, view.getTranslationY(), 0f);
        release(view);
        view.setInterruptSlideDirection(-2);
        drag(view, 100, 110, 140);
        // With -2 the pull goes through: 140 - 110 = 30.
        assertEquals(30f, view.getTranslationY(), 0f);
        release(view);

        // In the middle of the content the view scrolls instead.
        view.scrollTo(0, 500);
        drag(view, 100, 110, 140);
        assertEquals(0f, view.getTranslationY(), 0f);
        release(view);

        view.scrollTo(0, 0);
        // With the spring off, the same pull leaves the translation at 0.
        view.setUseSpring(false);
        drag(view, 100, 110, 140);
        assertEquals(0f, view.getTranslationY(), 0f);
    }

    @Test
    public void animationsTurnedOffTurnTheSpringOff() {
        // An animator duration scale of 0 makes setUseSpring(true) be refused, so neither a drag
        // nor a fling may move the view.
        Settings.Global.putFloat(activity.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        NestedScrollView view = tallNestedScrollView();
        view.setUseSpring(true);
        assertFalse(view.getUseSpring());
        drag(view, 100, 110, 140);
        assertEquals(0f, view.getTranslationY(), 0f);
        view.fling(-4000);
        idle(Duration.ofMillis(100));
        assertEquals(0f, view.getTranslationY(), 0f);
    }

    @Test
    public void eachScrollingViewBouncesAtItsTop() {
        ArrayAdapter<String> items = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"});
        ListView list = new ListView(activity);
        list.setAdapter(items);
        GridView grid = new GridView(activity);
        grid.setAdapter(items);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(tallContent());
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        for (View view : new View[] {list, grid, scroll, recycler}) {
            show(view);
            drag(view, 100, 110, 140);
            // The view's toString() is the assert message, so a failure shows which of the four
            // widgets broke.
            assertEquals(view.toString(), 30f, view.getTranslationY(), 0f);
            release(view);
            // Each widget is shown in turn in place of the last, and all must give the same 30 px
            // pull and come back within half a pixel.
            assertEquals(view.toString(), 0f, view.getTranslationY(), 0.5f);
        }
    }

    /**
     * Flings towards the top, which the view cannot follow, and lets the spring end.
     *
     * @return how far the view went on the way
     */
    private float flingAtTheTop(NestedScrollView view) {
        translations.clear();
        // A fling at -4000 at the top moves the view to positive translations; peak starts at 0,
        // so any negative values are ignored and the largest one is the farthest travel.
        view.fling(-4000);
        idle(Duration.ofSeconds(5));
        assertEquals(0f, view.getTranslationY(), 0.5f);
        float peak = 0f;
        for (float translation : translations) {
            peak = Math.max(peak, translation);
        }
        return peak;
    }

    @Test
    public void flingAtAnEdgeSpringsAndTheSettingsShapeIt() {
        NestedScrollView view = tallNestedScrollView();
        float plain = flingAtTheTop(view);
        // With default settings, the fling must push the view more than 5 px.
        assertTrue(plain > 5f);

        // Text that is not a number, and a drag amplitude of 1.5, must leave the fling's peak
        // exactly as it was.
        view.setDampingRatio("loose");
        view.setStiffness("soft");
        view.setSlipAmplitude("far");
        view.setDragAmplitude("1.5");
        assertEquals(plain, flingAtTheTop(view), 0f);

        // Each numeric setting is checked against the one before: damping 1 lowers the peak,
        // stiffness 200 raises it again, slip amplitude 0.05 lowers it, and drag amplitude 5 caps
        // it at 5 px.
        view.setDampingRatio("1");
        float damped = flingAtTheTop(view);
        assertTrue(damped < plain);
        view.setStiffness("200");
        float soft = flingAtTheTop(view);
        assertTrue(soft > damped);
        view.setSlipAmplitude("0.05");
        assertTrue(flingAtTheTop(view) < soft);
        view.setDragAmplitude("5");
        assertTrue(flingAtTheTop(view) <= 5f);
    }

    /**
     * Starts the view's spring as a fling at the top does, and runs its first two frames.
     */
    private static SpringAnimationCommon springOut(View view) {
        // The spring is read from a private field by its name, so renaming that field breaks this
        // helper.
        SpringAnimationCommon spring = ReflectionHelpers.getField(view, "mSpringAnimationCommon");
        spring.fling(-4000);
        // Running single tasks instead of idling for a duration keeps the spring mid-flight, so
        // the translation can be checked while it is above 1 px.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(view.toString(), view.getTranslationY() > 1f);
        return spring;
    }

    @Test
    public void aTouchStopsARunningSpringAtRest() {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        NestedScrollView scroll = new NestedScrollView(activity);
        scroll.addView(tallContent());
        for (View view : new View[] {scroll, list}) {
            show(view);
            springOut(view);
            // A touch down at the current time must put the view at 0 at once.
            view.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
            assertEquals(view.toString(), 0f, view.getTranslationY(), 0f);
            release(view);
            // No jump to the end is left pending: the next spring runs its course.
            springOut(view);
            // The second spring is left to finish before the next view is shown.
            idle(Duration.ofSeconds(3));
        }
    }

    @Test
    public void aGestureCountsEachScrollOnce() {
        // Forty rows give the list enough height to scroll past more than one row.
        String[] names = new String[40];
        Arrays.fill(names, "item");
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        // As a layout inflates it, which installs its scroll listener.
        ReflectionHelpers.callInstanceMethod(list, "onFinishInflate");
        show(list);
        int item = list.getChildAt(0).getHeight();
        // One gesture scrolls by one and a half rows and then 1 px twice; the private counter read
        // back by reflection must end at -1.
        list.scrollListBy(item + item / 2);
        list.scrollListBy(1);
        list.scrollListBy(1);
        assertEquals(-1, (int) ReflectionHelpers.getField(list, "mTotalyDy"));

        NestedScrollView scroll = tallNestedScrollView();
        // Two over-scroll reports, at y 30 and then 35, must also leave the counter at -1.
        scroll.onOverScrolled(0, 30, false, false);
        scroll.onOverScrolled(0, 35, false, false);
        assertEquals(-1, (int) ReflectionHelpers.getField(scroll, "mTotalyDy"));
    }

    @Test
    public void sinkAnswersFromTheAppBar() {
        // With no app bar, sink is unsupported, and the view reports both expanded and collapsed.
        NestedScrollView plain = tallNestedScrollView();
        assertFalse(plain.isSupportSink());
        assertTrue(plain.isExpanded());
        assertTrue(plain.isCollapsed());

        // The theme is set before the app bar is built, so it is created under a Material
        // Components theme.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        CoordinatorLayout root = new CoordinatorLayout(activity);
        AppBarLayout bar = new AppBarLayout(activity);
        // A 100 px header with the scroll flag gives the bar room to collapse.
        AppBarLayout.LayoutParams headerParams = new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 100);
        headerParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        bar.addView(new View(activity), headerParams);
        root.addView(bar, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        NestedScrollView view = new NestedScrollView(activity);
        // The content is 50 px, shorter than the screen, so the view itself has nothing to scroll.
        view.addView(new View(activity), new FrameLayout.LayoutParams(100, 50));
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The scrolling behaviour ties this view to the app bar inside the coordinator.
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        root.addView(view, params);
        show(root);

        assertTrue(view.isSupportSink());
        assertFalse(view.isDisableSink());
        assertTrue(view.isExpanded());
        assertFalse(view.isCollapsed());
        // While the bar is open, a pull is left to the view.
        drag(view, 100, 110, 140);
        assertEquals(0f, view.getTranslationY(), 0f);
        release(view);

        // The bar collapses without animation, and a zero idle lays it out again.
        bar.setExpanded(false, false);
        idle(Duration.ZERO);
        assertTrue(view.isCollapsed());
        assertFalse(view.isExpanded());
        // Collapsed, the bar lets a push up over-scroll the view, and a pull down stays the view's.
        drag(view, 300, 290, 260);
        // Worked: the push goes from 290 to 260, so 260 - 290 = -30.
        assertEquals(-30f, view.getTranslationY(), 0f);
        release(view);
        drag(view, 100, 110, 140);
        assertEquals(0f, view.getTranslationY(), 0f);
        release(view);

        // Reaching the top while collapsed opens the bar.
        view.onOverScrolled(0, 0, false, true);
        // One second of idling lets the bar's expansion finish before it is checked.
        idle(Duration.ofSeconds(1));
        assertTrue(view.isExpanded());
    }
}
