/*
 * One yes-or-no question the implementer answers, read through canRepush.
 */
package com.rd.recorder;

/**
 * 主播：直播中断后是否允许重新推流
 */
public interface IAnchor {
    boolean canRepush();
}
