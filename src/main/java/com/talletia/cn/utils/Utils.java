/*
 * Static helpers shared by the UI. They cover device checks (monkey test run, internet capability,
 * location setting), text formatting of decimal degrees as degrees, minutes and seconds, and
 * decoding raw resources into bitmaps. They also build typefaces shifted by the system font-weight
 * setting and configure Paint objects. TAG is the log tag that other classes such as AsyncHandler
 * also use.
 */
package com.talletia.cn.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.util.Log;

import com.talletia.compass.R;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * True during an automated monkey run; readBitmap uses it to decode smaller, cheaper bitmaps.
     */
    public static boolean isMonkey() {
        return ActivityManager.isUserAMonkey();
    }
    public static boolean isNetSystemUsable(Context context) {
        boolean isNetUsable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetwork returns null and getNetworkCapabilities returns
        // null, so the method returns false.
        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (networkCapabilities != null) {
            isNetUsable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return isNetUsable;
    }
    /**
     * 将十进制度数转换为度分秒格式
     *
     * @param decimalDegrees 十进制度数
     * @return 度分秒字符串
     */
    public static String changeToDFM(double decimalDegrees) {
        // The int cast truncates toward zero and the sign is shown once, before the degrees. For
        // example, 12.5 gives "12°30'0\"", -12.5 gives "-12°30'0\"" and -0.5 gives "-0°30'0\"".
        int degrees = (int) decimalDegrees;// 获取度
        double remainder = (decimalDegrees - degrees) * 60.0;// 求余数分
        int minutes = (int) remainder;// 获取分
        double seconds = (remainder - minutes) * 60.0;// 获取秒

        // The "-" prefix is needed only when degrees truncates to 0, because a negative nonzero
        // int already prints its sign. Minutes and seconds use abs so the sign is not repeated.
        return (decimalDegrees < 0 && degrees == 0 ? "-" : "") + degrees + "°" + Math.abs(minutes) + "'" + String.format("%.0f", Math.abs(seconds)) + "\"";
    }

    public static final int COMPASS_MODE = 0;

    public static final int LEVEL_MODE = 1;


    public static final String TAG = "Compass";


    public static final String LOCATION_MODE = "location_mode";

    /**
     * Reads the secure setting with default 0, so a missing setting counts as location off.
     */
    public static Boolean isLocationOn(Context context) {
        int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                LOCATION_MODE, 0);
        return locationMode != 0;
    }

    /**
     * @param context      上下文
     * @param drawableResc id
     * @return 从资源文件读取位图
     */
    public static Bitmap readBitmap(Context context, int drawableResc) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Under monkey, bitmaps use 16-bit RGB_565 and inSampleSize 8. That divides width and
        // height by 8, so a 800x800 image decodes to 100x100.
        if (isMonkey()) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 8;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream inputStream = context.getResources().openRawResource(drawableResc);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        // The stream is closed after decoding; a close failure is only logged.
        closeInputStream(inputStream);
        return bitmap;
    }

    private static void closeInputStream(InputStream res) {
        if (res != null) {
            try {
                res.close();
            } catch (IOException e) {
                Log.e(TAG, getMethodInfo() + Log.getStackTraceString(e));
            }
        }
    }

    private static String getMethodInfo() {
        // Index 0 is getMethodInfo, 1 is closeInputStream and 2 is its caller, so the log names
        // the method that opened the stream.
        final StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];
        return stackTraceElement.getFileName() + "[" + stackTraceElement.getLineNumber() +
                "](" + stackTraceElement.getMethodName() + "): ";

    }

    /**
     * 回收图片
     * @param bitmap 图片位图对象
     */
    public static void releaseImg(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    /**
     * 打印APK版本名称
     */
    public static void printPackageVersionName(Context context) {
        String versionName;
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return;
        }

        try {
            // Looks up a fixed package name. If it is not installed, the stack trace is printed
            // and no version is logged.
            PackageInfo packageInfo = pm.getPackageInfo("com.talletia.cn.compass", 0);
            versionName = packageInfo.versionName; //获取当前版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "printPackageVersionName(), versionName = " + versionName); //打印版本号
    }

    public static Typeface getTypefaceWeightDefault(Context context) {
        Typeface typefaceCurrent = Typeface.create(context.getResources().getString(R.string.sans_serif_medium), Typeface.NORMAL);
        // The weight is the family's own weight plus the secure font_weight_adjustment (default
        // 0), e.g. 500 + 100 = 600. Typeface.create rejects weights outside 1 to 1000.
        return Typeface.create(typefaceCurrent, typefaceCurrent.getWeight() + getCurrentFontWeight(context), false);
    }

    public static Typeface getTypefaceWeightCurrent(Context context) {
        Typeface typefaceCurrent = Typeface.create("zdight-regular", Typeface.NORMAL);
        return Typeface.create(typefaceCurrent, typefaceCurrent.getWeight() + getCurrentFontWeight(context), false);
    }
    private static int getCurrentFontWeight(Context context){
        return Settings.Secure.getInt(context.getContentResolver(),
                "font_weight_adjustment", 0);
    }

    public static Paint getPaint(int textSize, int color, int strokeWidth, Typeface typeFace, Paint.Style style) {
        Paint p = new Paint();
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStyle(style);
        p.setAntiAlias(true);
        p.setColor(color);
        // A zero textSize or strokeWidth, or a null typeface, leaves the Paint default in place.
        if (textSize != 0) {
            p.setTextSize(textSize);
        }
        if (strokeWidth != 0) {
            p.setStrokeWidth(strokeWidth);
        }
        if (typeFace != null) {
            p.setTypeface(typeFace);
        }
        return p;
    }
}
