/*
 * Holds shared int constants, each named after the number it holds (CONSTANT_90 is 90). Nothing in
 * the class computes, orders or groups them, so callers get only the literal value.
 */
package com.talletia.cn.utils;

/**
 * Each name spells out its own value, so changing a value without renaming the constant would make
 * every use misleading.
 */
public class ConstantUtils {
    public static final int CONSTANT_0 = 0;
    public static final int CONSTANT_23 = 23;
    public static final int CONSTANT_45 = 45;
    public static final int CONSTANT_90 = 90;
    public static final int CONSTANT_120 = 120;
    public static final int CONSTANT_180 = 180;
    public static final int CONSTANT_210 = 210;

    public static final int CONSTANT_240 = 240;
    public static final int CONSTANT_270 = 270;
    public static final int CONSTANT_300 = 300;
    public static final int CONSTANT_330 = 330;

    public static final int CONSTANT_75 = 75;

    public static final int CONSTANT_67 = 67;
    public static final int CONSTANT_60 = 60;

    public static final int CONSTANT_30 = 30;

    public static final int CONSTANT_25 = 25;

    public static final int CONSTANT_15 = 15;
    public static final int CONSTANT_3 = 3;

    public static final int CONSTANT_5 = 5;
    public static final int CONSTANT_292 = 292;

    public static final int CONSTANT_135 = 135;
    public static final int CONSTANT_157 = 157;
    public static final int CONSTANT_165 = 165;

    public static final int CONSTANT_105 = 105;
    public static final int CONSTANT_112 = 112;

    public static final int CONSTANT_202 = 202;

    public static final int CONSTANT_150 = 150;
    public static final int CONSTANT_247 = 247;
    public static final int CONSTANT_338 = 338;
}
