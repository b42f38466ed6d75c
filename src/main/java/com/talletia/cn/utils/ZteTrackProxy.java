package com.talletia.cn.utils;

import android.os.Bundle;

public class ZteTrackProxy {
    private static final String OWNER_NAME = "owner_name";
    private static final String EVENT_NAME = "event_name";
    private static final String OWNER = "com.talletia.cn.compass";

    public static final String GEOMAGNETISM_CALIBRATION = "geomagnetism_calibration";

    /**
     * Every event from this class carries owner_name and event_name, and the overloads below add
     * one extra argument.
     */
    public static void sendEvent(String event) {
        Bundle data = new Bundle();
        data.putString(OWNER_NAME, OWNER);
        data.putString(EVENT_NAME, event);
        ZteTrackManager.getInstance().sendEvent(data);
    }

    /**
     * Only String, Integer and Boolean values are stored. Any other type, and null, is skipped
     * without notice.
     */
    public static void appendExtendArg(Bundle b, String name, Object arg) {
        if (arg instanceof String) {
            b.putString(name, (String)arg);
        }else if (arg instanceof Integer) {
            b.putInt(name, (Integer)arg);
        }else if (arg instanceof Boolean) {
            b.putBoolean(name, (Boolean)arg);
        }
    }

    /**
     * The bundle is passed on unchanged, so the caller must put owner_name and event_name in it.
     */
    public static void sendEvent(Bundle data) {
        ZteTrackManager.getInstance().sendEvent(data);
    }

    /**
     *  compose a Bundle
     * @param event event name of string
     * @param argName extended arg name
     * @param arg extended arg value,String
     */
    public static void sendEvent(String event,String argName, String arg){
        Bundle data = new Bundle();
        data.putString(OWNER_NAME, OWNER);
        data.putString(EVENT_NAME, event);
        // If argName is "owner_name" or "event_name", it overwrites that key, because Bundle keys
        // are unique.
        data.putString(argName,arg);
        ZteTrackManager.getInstance().sendEvent(data);
    }

    /**
     * compose a Bundle
     * @param event event name of string
     * @param argName extended arg name
     * @param arg extended arg值,boolean
     */
    public static void sendEvent(String event,String argName, boolean arg){
        Bundle data = new Bundle();
        data.putString(OWNER_NAME, OWNER);
        data.putString(EVENT_NAME, event);
        data.putBoolean(argName,arg);
        ZteTrackManager.getInstance().sendEvent(data);
    }

    /**
     *
     * @param event event name of string
     * @param argName extended arg name
     * @param arg extended arg value,int
     */
    public static void sendEvent(String event,String argName, int arg){
        Bundle data = new Bundle();
        data.putString(OWNER_NAME, OWNER);
        data.putString(EVENT_NAME, event);
        data.putInt(argName,arg);
        ZteTrackManager.getInstance().sendEvent(data);
    }

    public static void sendEventCalibrationChanged(){
        sendEvent(GEOMAGNETISM_CALIBRATION);
    }
}
