/*
 * Draws a compass dial on a SurfaceView from a background thread. The constructor registers the
 * surface callbacks and posts init, which builds the paints and measures the sizes. surfaceCreated
 * starts a single-thread executor that redraws every 16 ms, and surfaceDestroyed stops it. Each
 * frame locks the holder's canvas while holding a lock on the holder, then clears it. In compass
 * mode it draws the fixed centre marks, then the pointer bitmap and the degree dial, both rotated
 * by -mVal so the heading passed to setmVal sits at the top. onMeasure makes the view square, and
 * its centre anchors every drawing.
 */
package com.talletia.cn.compass.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talletia.cn.compass.R;
import com.talletia.cn.utils.AsyncHandler;
import com.talletia.cn.utils.ConstantUtils;
import com.talletia.cn.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CustomCompassView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Sample strings of one, two and three digits, measured in initView. Each label is centred
     * using the bounds of the sample with the same digit count, so "120" uses THREE_NUMBER's width
     * and height.
     */
    private static final String ONE_NUMBER = "0";

    private static final String THREE_NUMBER = "000";

    private static final String TWO_NUMBER = "00";

    /**
     * Gates this view's drawing only, so another view's surface going away leaves it drawing.
     */
    private boolean timerRunning = false;

    private final Resources mResource;

    /**
     * Full length of each bar of the centre cross, in pixels after width scaling.
     */
    private int mCenterCrossWidth;

    private int mCenterRadius;

    /**
     * Set to half the measured width in onMeasure, and zero until the view is measured; mCenterY
     * uses the same value because the view is square.
     */
    private float mCenterX;

    private float mCenterY;

    private Paint mDirectionNorthPaint;

    private int mDirectionOffset;

    private int mDirectionTextHeight;

    private int mDirectionTextWidth;

    private Context mContext;

    private Paint mDirectionPaint;

    private int mGapBetweenScaleTextAndScalePointer;

    private Paint mInnerCirclePaint;

    private Paint mInnerCrossPaint;

    private int mLongScaleHeight;

    private Paint mLongScalePaint;

    private int mOneTextHeight;

    private int mOneTextWidth;

    private Bitmap mPointer;

    private int mPointerOffset;

    private int mScalePadding;

    private int mScalePointerHeight;

    private Paint mScalePointerPaint;

    /**
     * Reused every frame as the destination rectangle for the pointer bitmap, so no Rect is
     * allocated per draw.
     */
    private Rect mScalePointerRect;

    private int mScaleTextPadding;

    private Paint mScaleTextPaint;

    private int mShortScaleHeight;

    private Paint mShortScalePaint;

    private int mThreeTextHeight;

    private int mThreeTextWidth;

    private SurfaceTimerTask mTimerTask;

    private int mTwoTextHeight;

    private int mTwoTextWidth;

    /**
     * Heading in degrees, written by setmVal and read on the draw thread each frame; the dial and
     * pointer are rotated by its negative.
     */
    private float mVal;

    private int mWidth;

    /**
     * True only between surfaceCreated and surfaceDestroyed; drawCustomCompass draws nothing while
     * it is false.
     */
    private boolean mSurfaceCreated;

    /**
     * Single-thread executor whose thread is named CompassDrawThread; cancelTimer shuts it down
     * and nulls it, and startTimer builds a new one when it is null.
     */
    private ScheduledExecutorService mExecutorService;

    private final SurfaceHolder mSurfaceHolder;

    /**
     * Chooses what drawCurrentMode renders; only COMPASS_MODE produces drawing in this class.
     */
    private int mCurrentMode = Utils.COMPASS_MODE;

    public CustomCompassView(Context context) {
        this(context, null);
    }

    public CustomCompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the heading for the next scheduled frame. For example, 90 rotates the dial by -90
     * degrees, which brings the 90/east mark to the top under the fixed index line.
     */
    public void setmVal(float mVal) {
        this.mVal = mVal;
    }

    public CustomCompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mSurfaceCreated = false;
        Log.d(Utils.TAG, "new CustomCompassView begin");
        this.mContext = context;
        this.mResource = getResources();
        this.mSurfaceHolder = getHolder();
        this.mSurfaceHolder.addCallback(this);
        // Paint and size setup is posted rather than run inline, so until it has run the paints
        // are null and drawCustomCompass returns early.
        AsyncHandler.post(new InitRunnable(this));
        // Built eagerly so that startTimer finds an executor on the first surfaceCreated.
        this.mExecutorService = new ScheduledThreadPoolExecutor(1, runnable -> new Thread(runnable, "CompassDrawThread"));
        Log.d(Utils.TAG, "new CustomCompassView end");
    }

    /**
     * Holds the view weakly; if the view has been collected before the post runs, init is skipped.
     */
    static class InitRunnable implements Runnable {
        private final WeakReference<CustomCompassView> reference;

        InitRunnable(CustomCompassView view) {
            this.reference = new WeakReference<>(view);
        }

        public void run() {
            CustomCompassView view = this.reference.get();
            if (view != null) {
                view.init();
            }
        }
    }

    /**
     * Used only as a Runnable for the executor. The weak reference keeps the scheduled task from
     * pinning the view, and the timerRunning check skips drawing once the timer has been
     * cancelled.
     */
    static class SurfaceTimerTask extends TimerTask {
        private final WeakReference<CustomCompassView> ref;

        SurfaceTimerTask(CustomCompassView view) {
            this.ref = new WeakReference<>(view);
        }

        public void run() {
            CustomCompassView view = this.ref.get();
            if (view != null && view.timerRunning) {
                view.drawCustomCompass();
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(Utils.TAG, "surfaceCreated");
        this.mSurfaceCreated = true;
        // When Utils.isMonkey() returns true no draw loop starts, so the surface stays blank.
        if (!Utils.isMonkey()) {
            startTimer();
        } else {
            Log.e(Utils.TAG, "surfaceCreated under Monkey Test, DO NOT start timer.");
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(Utils.TAG, "surfaceChanged");
    }

    /**
     * Both flags are cleared before the executor is shut down, so a run that starts in the
     * meantime returns without drawing.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(Utils.TAG, "surfaceDestroyed");
        this.mSurfaceCreated = false;
        timerRunning = false;
        cancelTimer();
        // Waits for a draw in progress on the holder to finish
        synchronized (this.mSurfaceHolder) {
        }
    }

    /**
     * initPaint must come first, because initView measures text with the paints it creates.
     */
    public void init() {
        initPaint();
        initView();
    }

    private void startTimer() {
        this.mTimerTask = new SurfaceTimerTask(this);
        if (this.mExecutorService == null) {
            this.mExecutorService = new ScheduledThreadPoolExecutor(1, runnable -> new Thread(runnable, "CompassDrawThread"));
        }
        // Period 16 ms with no initial delay. With a fixed rate, a slow draw delays the later
        // runs, but runs of the same task never overlap.
        this.mExecutorService.scheduleAtFixedRate(this.mTimerTask, 0, 16, TimeUnit.MILLISECONDS);
        timerRunning = true;
    }

    /**
     * shutdown lets a draw already running finish without waiting for it; the periodic task stops
     * because the executor is shut down.
     */
    public void cancelTimer() {
        timerRunning = false;
        if (this.mTimerTask != null || this.mExecutorService != null) {
            Log.d(Utils.TAG, "cancelTimer.");
        }
        if (this.mTimerTask != null) {
            this.mTimerTask.cancel();
            this.mTimerTask = null;
        }
        if (this.mExecutorService != null) {
            this.mExecutorService.shutdown();
            this.mExecutorService = null;
        }
    }

    private void drawCustomCompass() {
        // Any null paint means init has not run yet, so the frame is skipped rather than drawn
        // partly.
        if (this.mScaleTextPaint == null || this.mShortScalePaint == null || this.mLongScalePaint == null || this.mScalePointerPaint == null || this.mDirectionPaint == null || this.mDirectionNorthPaint == null || this.mInnerCirclePaint == null || this.mInnerCrossPaint == null) {
            Log.d(Utils.TAG, "One of paints is null, return");
        } else if (!this.mSurfaceCreated) {
            Log.d(Utils.TAG, "!mSurfaceCreated, return");
        } else {
            // The same lock is taken in surfaceDestroyed, so the surface cannot be torn down in
            // the middle of a frame.
            synchronized (this.mSurfaceHolder) {
                Canvas canvas = null;
                try {
                    canvas = this.mSurfaceHolder.lockCanvas();
                    if (canvas != null) {
                        // A locked canvas may still hold an earlier frame, so it is cleared to
                        // transparent before anything is drawn.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        drawCurrentMode(canvas);
                    }
                } catch (Exception e) {
                    // Exceptions are caught here because one escaping a scheduled periodic task
                    // would stop all its later runs.
                    e.printStackTrace();
                } finally {
                    // The canvas is posted only if lockCanvas returned one.
                    if (canvas != null) {
                        try {
                            this.mSurfaceHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void drawCurrentMode(Canvas canvas) {
        // LEVEL_MODE draws nothing after the clear, and any other mode value skips drawing
        // entirely.
        if (this.mCurrentMode != Utils.COMPASS_MODE) {
            if (this.mCurrentMode == Utils.LEVEL_MODE) {
                doDrawOnLevelMode(canvas);
            }
        } else {
            doDrawOnCompassMode(canvas);
        }
    }

    /**
     * Drawing order sets layering: the fixed marks first, then the pointer, then the dial on top.
     */
    private void doDrawOnCompassMode(Canvas canvas) {
        drawNonRotatingComponents(canvas);
        drawCompassPointer(canvas);
        drawCompassDegreeScale(canvas);
    }

    private void doDrawOnLevelMode(Canvas canvas) {
    }

    private void initPaint() {
        this.mScaleTextPaint = Utils.getPaint(this.mResource.getDimensionPixelSize(R.dimen.compass_scale_text_size), this.mResource.getColor(R.color.secondary_text_color, null), 0, null, Paint.Style.FILL);
        this.mShortScalePaint = Utils.getPaint(0, this.mResource.getColor(R.color.scale_color_short, null), this.mResource.getDimensionPixelOffset(R.dimen.paint_stroke_one), null, Paint.Style.FILL);
        this.mLongScalePaint = Utils.getPaint(0, this.mResource.getColor(R.color.scale_color_long, null), this.mResource.getDimensionPixelOffset(R.dimen.paint_stroke_one), null, Paint.Style.FILL);
        this.mScalePointerPaint = Utils.getPaint(0, this.mResource.getColor(R.color.black_white, null), this.mResource.getDimensionPixelOffset(R.dimen.compass_pointer_width), null, Paint.Style.FILL);
        // mDirectionPaint and mDirectionNorthPaint share the same text size and typeface, but the
        // north paint is red and also draws the 0-degree tick.
        this.mDirectionPaint = Utils.getPaint(this.mResource.getDimensionPixelSize(R.dimen.compass_inner_direction_text), this.mResource.getColor(R.color.mfvc_primary_foreground_color_transp_90, null), 0, Utils.getTypefaceWeightDefault(this.mContext), Paint.Style.FILL);
        this.mDirectionNorthPaint = Utils.getPaint(this.mResource.getDimensionPixelSize(R.dimen.compass_inner_direction_text), Color.RED, this.mResource.getDimensionPixelOffset(R.dimen.paint_stroke_one), Utils.getTypefaceWeightDefault(this.mContext), Paint.Style.FILL);
        this.mInnerCirclePaint = Utils.getPaint(0, this.mResource.getColor(R.color.center_path_color, null), this.mResource.getDimensionPixelOffset(R.dimen.paint_stroke_one), null, Paint.Style.STROKE);
        this.mInnerCrossPaint = Utils.getPaint(0, this.mResource.getColor(R.color.center_path_color, null), this.mResource.getDimensionPixelOffset(R.dimen.paint_stroke_two), null, Paint.Style.FILL);
    }

    /**
     * Sizes from resources are multiplied by widthScale and truncated to int. For example, a 20 px
     * dimension on a 432 dp wide screen gives 20 * 1.2 = 24. The text sizes set in initPaint are
     * not scaled.
     */
    private void initView() {
        DisplayMetrics dm = this.mResource.getDisplayMetrics();
        // Width in dp. widthScale scales each dimension relative to a 360 dp wide screen. For
        // example, 1080 px at density 3 gives 360 dp and a factor of 1.0, while 1440 px at density
        // 4 gives the same 1.0.
        float screenWidthDp = dm.widthPixels / dm.density;
        float widthScale = screenWidthDp / 360.0f;
        Rect directionTextRect = new Rect();
        Rect scaleOneTextRect = new Rect();
        Rect scaleTwoTextRect = new Rect();
        Rect scaleThreeTextRect = new Rect();
        this.mScalePointerRect = new Rect();
        // Only the first character of the north string is measured, and that box is used to centre
        // all four direction letters.
        this.mDirectionPaint.getTextBounds(this.mResource.getString(R.string.north), 0, 1, directionTextRect);
        this.mDirectionTextWidth = directionTextRect.width();
        this.mDirectionTextHeight = directionTextRect.height();
        this.mScaleTextPaint.getTextBounds(ONE_NUMBER, 0, 1, scaleOneTextRect);
        this.mOneTextWidth = scaleOneTextRect.width();
        this.mOneTextHeight = scaleOneTextRect.height();
        this.mScaleTextPaint.getTextBounds(TWO_NUMBER, 0, 2, scaleTwoTextRect);
        this.mTwoTextWidth = scaleTwoTextRect.width();
        this.mTwoTextHeight = scaleTwoTextRect.height();
        this.mScaleTextPaint.getTextBounds(THREE_NUMBER, 0, 3, scaleThreeTextRect);
        this.mThreeTextWidth = scaleThreeTextRect.width();
        this.mThreeTextHeight = scaleThreeTextRect.height();
        this.mCenterCrossWidth = (int) (this.mResource.getDimensionPixelOffset(R.dimen.compass_center_line_width) * widthScale);
        this.mCenterRadius = (int) (this.mResource.getDimensionPixelOffset(R.dimen.compass_center_circle_radius) * widthScale);
        this.mShortScaleHeight = (int) (this.mResource.getDimensionPixelOffset(R.dimen.short_scale_height) * widthScale);
        this.mLongScaleHeight = (int) (this.mResource.getDimensionPixelOffset(R.dimen.long_scale_height) * widthScale);
        // Under Utils.isMonkey() no pointer bitmap is loaded, so drawCompassPointer skips drawing
        // and mPointerOffset stays 0.
        if (!Utils.isMonkey()) {
            this.mPointer = Utils.readBitmap(getContext(), R.drawable.compass_pointer);
            this.mPointerOffset = (int) (this.mResource.getDimensionPixelOffset(R.dimen.compass_pointer_offset) * widthScale);
        }
        this.mScalePointerHeight = (int) (this.mResource.getDimensionPixelOffset(R.dimen.compass_pointer_height) * widthScale);
        this.mDirectionOffset = (int) (this.mResource.getDimensionPixelOffset(R.dimen.direction_text_offset) * widthScale);
        this.mScaleTextPadding = (int) (this.mResource.getDimensionPixelOffset(R.dimen.scale_text_padding) * widthScale);
        this.mScalePadding = (int) (this.mResource.getDimensionPixelOffset(R.dimen.scale_padding) * widthScale);
        this.mGapBetweenScaleTextAndScalePointer = (int) (this.mResource.getDimensionPixelOffset(R.dimen.mfvc_small_padding) * widthScale);
    }

    /**
     * The whole dial is rotated by -mVal about the centre, then each tick is drawn at the top and
     * the canvas is stepped round.
     */
    private void drawCompassDegreeScale(Canvas canvas) {
        canvas.save();
        canvas.rotate(-this.mVal, this.mCenterX, this.mCenterY);
        // There are 180 ticks 2 degrees apart, so tick i marks i * 2 degrees; i = 45 is 90
        // degrees, or east.
        for (int i = 0; i < ConstantUtils.CONSTANT_180; i++) {
            // The 0-degree tick is long and uses the red north paint.
            if (i == ConstantUtils.CONSTANT_0) {
                canvas.drawLine(this.mCenterX, this.mScalePadding, this.mCenterX, this.mScalePadding + this.mLongScaleHeight, this.mDirectionNorthPaint);
            } else if (i == ConstantUtils.CONSTANT_15 || i == ConstantUtils.CONSTANT_30 || i == ConstantUtils.CONSTANT_45 || i == ConstantUtils.CONSTANT_60 || i == ConstantUtils.CONSTANT_75 || i == ConstantUtils.CONSTANT_90 || i == ConstantUtils.CONSTANT_105 || i == ConstantUtils.CONSTANT_120 || i == ConstantUtils.CONSTANT_135 || i == ConstantUtils.CONSTANT_150 || i == ConstantUtils.CONSTANT_165) {
                canvas.drawLine(this.mCenterX, this.mScalePadding, this.mCenterX, this.mScalePadding + this.mLongScaleHeight, this.mLongScalePaint);
            } else {
                canvas.drawLine(this.mCenterX, this.mScalePadding, this.mCenterX, this.mScalePadding + this.mShortScaleHeight, this.mShortScalePaint);
            }
            // Each label's text is the tick's degree value, i * 2, and it is passed as the angle
            // so drawRotatedText can cancel the dial's rotation at that tick.
            if (i == ConstantUtils.CONSTANT_0) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_0), this.mScaleTextPadding, this.mOneTextWidth, this.mOneTextHeight, ConstantUtils.CONSTANT_0, this.mScaleTextPaint);
                drawRotatedText(canvas, this.mResource.getString(R.string.north), this.mDirectionOffset, this.mDirectionTextWidth, this.mDirectionTextHeight, ConstantUtils.CONSTANT_0, this.mDirectionNorthPaint);
            } else if (i == ConstantUtils.CONSTANT_45) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_90), this.mScaleTextPadding, this.mTwoTextWidth, this.mTwoTextHeight, ConstantUtils.CONSTANT_90, this.mScaleTextPaint);
                drawRotatedText(canvas, this.mResource.getString(R.string.east), this.mDirectionOffset, this.mDirectionTextWidth, this.mDirectionTextHeight, ConstantUtils.CONSTANT_90, this.mDirectionPaint);
            } else if (i == ConstantUtils.CONSTANT_90) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_180), this.mScaleTextPadding, this.mThreeTextWidth, this.mThreeTextHeight, ConstantUtils.CONSTANT_180, this.mScaleTextPaint);
                drawRotatedText(canvas, this.mResource.getString(R.string.south), this.mDirectionOffset, this.mDirectionTextWidth, this.mDirectionTextHeight, ConstantUtils.CONSTANT_180, this.mDirectionPaint);
            } else if (i == ConstantUtils.CONSTANT_135) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_270), this.mScaleTextPadding, this.mThreeTextWidth, this.mThreeTextHeight, ConstantUtils.CONSTANT_270, this.mScaleTextPaint);
                drawRotatedText(canvas, this.mResource.getString(R.string.west), this.mDirectionOffset, this.mDirectionTextWidth, this.mDirectionTextHeight, ConstantUtils.CONSTANT_270, this.mDirectionPaint);
            } else if (i == ConstantUtils.CONSTANT_15) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_30), this.mScaleTextPadding, this.mTwoTextWidth, this.mTwoTextHeight, ConstantUtils.CONSTANT_30, this.mScaleTextPaint);
            } else if (i == ConstantUtils.CONSTANT_30) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_60), this.mScaleTextPadding, this.mTwoTextWidth, this.mTwoTextHeight, ConstantUtils.CONSTANT_60, this.mScaleTextPaint);
            } else if (i == ConstantUtils.CONSTANT_60) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_120), this.mScaleTextPadding, this.mThreeTextWidth, this.mThreeTextHeight, ConstantUtils.CONSTANT_120, this.mScaleTextPaint);
            } else if (i == ConstantUtils.CONSTANT_75) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_150), this.mScaleTextPadding, this.mThreeTextWidth, this.mThreeTextHeight, ConstantUtils.CONSTANT_150, this.mScaleTextPaint);
            } else if (i == ConstantUtils.CONSTANT_105) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_210), this.mScaleTextPadding, this.mThreeTextWidth, this.mThreeTextHeight, ConstantUtils.CONSTANT_210, this.mScaleTextPaint);
            } else if (i == ConstantUtils.CONSTANT_120) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_240), this.mScaleTextPadding, this.mThreeTextWidth, this.mThreeTextHeight, ConstantUtils.CONSTANT_240, this.mScaleTextPaint);
            } else if (i == ConstantUtils.CONSTANT_150) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_300), this.mScaleTextPadding, this.mThreeTextWidth, this.mThreeTextHeight, ConstantUtils.CONSTANT_300, this.mScaleTextPaint);
            } else if (i == ConstantUtils.CONSTANT_165) {
                drawRotatedText(canvas, String.valueOf(ConstantUtils.CONSTANT_330), this.mScaleTextPadding, this.mThreeTextWidth, this.mThreeTextHeight, ConstantUtils.CONSTANT_330, this.mScaleTextPaint);
            }
            // The rotation accumulates across iterations until restore, so the next tick is drawn
            // 2 degrees further clockwise.
            canvas.rotate(2.0f, this.mCenterX, this.mCenterY);
        }
        canvas.restore();
    }

    /**
     * When this is called, the canvas is already rotated by -mVal + angle. The rotation of mVal -
     * angle here brings the net rotation to zero, so every label stays upright on screen while it
     * moves round the dial.
     */
    private void drawRotatedText(Canvas canvas, String text, float yAxis, int textWidth, int textHeight, int angle, Paint paint) {
        canvas.translate(this.mCenterX, yAxis);
        float rotateAngle = this.mVal;
        canvas.rotate(rotateAngle - angle);
        // x = -width/2 centres the text horizontally on the tick. The baseline at +height/2
        // centres it vertically, using the measured sample size passed in.
        canvas.drawText(text, -textWidth / 2.0f, textHeight / 2.0f, paint);
        // Undoes the rotation, then the translation, in reverse order, so the loop's accumulated
        // rotation is preserved. The heading read above is used again, as the sensor may have
        // changed mVal in between.
        canvas.rotate(-(rotateAngle - angle));
        canvas.translate(-this.mCenterX, -yAxis);
    }

    /**
     * The pointer turns with the dial; it is drawn only while the bitmap is loaded and not
     * released.
     */
    private void drawCompassPointer(Canvas canvas) {
        if (this.mPointer != null) {
            canvas.save();
            canvas.rotate(-this.mVal, this.mCenterX, this.mCenterY);
            // Translating after the rotation moves the bitmap up by mPointerOffset along the
            // rotated axis, so its offset turns with the heading.
            canvas.translate(0.0f, -this.mPointerOffset);
            // The bitmap's halves use integer division. For example, a 101 px wide bitmap with the
            // centre at 540 gives left 490 and right 590.
            this.mScalePointerRect.left = (int) (this.mCenterX - this.mPointer.getWidth() / 2);
            this.mScalePointerRect.top = (int) this.mCenterY - (this.mPointer.getHeight() / 2);
            this.mScalePointerRect.right = (int) (this.mCenterX + this.mPointer.getWidth() / 2);
            this.mScalePointerRect.bottom = (int) this.mCenterY + (this.mPointer.getHeight() / 2);
            canvas.drawBitmap(this.mPointer, null, this.mScalePointerRect, this.mShortScalePaint);
            canvas.restore();
        }
    }

    /**
     * Draws the fixed parts: the index line under the top label row, and the centre cross and
     * circle, none of which rotate with the heading.
     */
    private void drawNonRotatingComponents(Canvas canvas) {
        // The index line starts below the label text, at scaleTextPadding plus one digit's height
        // plus the gap, and extends down by mScalePointerHeight.
        canvas.drawLine(this.mCenterX, this.mScaleTextPadding + this.mOneTextHeight + this.mGapBetweenScaleTextAndScalePointer, this.mCenterX, this.mScaleTextPadding + this.mOneTextHeight + this.mGapBetweenScaleTextAndScalePointer + this.mScalePointerHeight, this.mScalePointerPaint);
        canvas.drawLine(this.mCenterX - (this.mCenterCrossWidth / 2.0f), this.mCenterY, this.mCenterX + (this.mCenterCrossWidth / 2.0f), this.mCenterY, this.mInnerCrossPaint);
        canvas.drawLine(this.mCenterX, this.mCenterY - (this.mCenterCrossWidth / 2.0f), this.mCenterX, this.mCenterY + (this.mCenterCrossWidth / 2.0f), this.mInnerCrossPaint);
        canvas.drawCircle(this.mCenterX, this.mCenterY, this.mCenterRadius, this.mInnerCirclePaint);
    }

    /**
     * The measured height is ignored. Both sides take the width spec's size, so 1080 gives a 1080
     * by 1080 view with its centre at (540, 540).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        this.mWidth = width;
        this.mCenterX = width / 2.0f;
        this.mCenterY = width / 2.0f;
        setMeasuredDimension(width, width);
    }

    /**
     * Frees the pointer through Utils and nulls the field, so later frames skip the pointer and
     * the next call does nothing.
     */
    public void releaseBitmap() {
        Bitmap bitmap = this.mPointer;
        if (bitmap != null) {
            Utils.releaseImg(bitmap);
            this.mPointer = null;
        }
    }
}
