package com.fenrovia.engine;

/**
 * 浮點數容器類別
 */
public class FloatHolder {
    /** 容器內儲存的浮點數值 */
    float value = Float.NaN;
    /** 取得目前儲存的浮點數值 */
    public float getValue() { return value; }
}
