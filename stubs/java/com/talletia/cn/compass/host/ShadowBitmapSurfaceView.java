package com.talletia.cn.compass.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the device's surface, which Robolectric lacks (its SurfaceView holder fires no
 * callbacks and its lockCanvas returns null). As on a device, the surface is created when the
 * view's window is shown and destroyed when it is hidden or removed, or when its activity stops.
 * A locked canvas draws into a bitmap the size of the view, and each posted frame is kept for the
 * host to read. Use it with Robolectric's NATIVE graphics mode, which draws real pixels.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;

    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();

    private Activity watched;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            watchActivity();
            holder.create();
        } else {
            holder.destroy();
        }
    }

    /**
     * A device hides an activity's window when the activity stops, before onDestroy, while
     * Robolectric removes it only after onDestroy. So the surface follows the activity's stop and
     * start as well.
     */
    private void watchActivity() {
        if (watched != null) {
            return;
        }
        Context context = realView.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        watched = (Activity) context;
        watched.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (realView.isAttachedToWindow()
                        && realView.getWindowVisibility() == View.VISIBLE) {
                    holder.create();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                holder.destroy();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Waits until count more frames have been posted, and returns a copy of the last one.
     */
    public Bitmap awaitFrames(int count, long timeoutMillis) throws InterruptedException {
        return holder.awaitFrames(count, timeoutMillis);
    }

    private class BitmapSurfaceHolder implements SurfaceHolder {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private boolean created = false;
        private Bitmap buffer;
        private Bitmap frame;
        private int posted = 0;

        void create() {
            if (!created) {
                created = true;
                for (Callback callback : callbacks) {
                    callback.surfaceCreated(this);
                }
            }
        }

        void destroy() {
            if (created) {
                created = false;
                for (Callback callback : callbacks) {
                    callback.surfaceDestroyed(this);
                }
            }
        }

        synchronized Bitmap awaitFrames(int count, long timeoutMillis)
                throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMillis;
            int target = posted + count;
            while (posted < target && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            if (posted < target) {
                throw new IllegalStateException("no frame was posted in " + timeoutMillis + " ms");
            }
            return frame.copy(Bitmap.Config.ARGB_8888, false);
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        /**
         * Null while there is no surface, or the view has no size yet.
         */
        @Override
        public synchronized Canvas lockCanvas() {
            int width = realView.getWidth();
            int height = realView.getHeight();
            if (!created || width == 0 || height == 0) {
                return null;
            }
            if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(buffer);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            frame = buffer.copy(Bitmap.Config.ARGB_8888, false);
            posted++;
            notifyAll();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
