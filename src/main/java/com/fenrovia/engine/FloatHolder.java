package com.fenrovia.engine;

/**
 * 浮點數容器類別
 */
class FloatHolder {
    /** 容器內儲存的浮點數值 */
    private float value;
    /** 取得目前儲存的浮點數值 */
    float getValue() { return value; }
}
