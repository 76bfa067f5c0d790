/*
 * Holds the details of a failed native call: the native error number, the app-level result code, a
 * message and a source line number, and prints all four in toString.
 */
package com.rd.recorder;

/**
 * 提供调用native 错误时，需要传递的native 错误信息，统一在此记录
 */
class NativeErrorInfo {
    public int nativeErrorNo;
    public int appResult;
    public String errorInfo;
    public int nativeErrorLine;

    public NativeErrorInfo(int nativeErrorNo, int appResult, String info, int line) {

        this.nativeErrorNo = nativeErrorNo;
        this.appResult = appResult;
        this.errorInfo = info;
        this.nativeErrorLine = line;
    }

    public NativeErrorInfo(int nativeErrorNo, int appResult, String info) {
        // Used when no line is known; the line is then stored as 0.
        this(nativeErrorNo, appResult, info, 0);
    }

    @Override
    public String toString() {
        return "NativeErrorInfo [nAppResult=" + appResult + ", nNativeErrorNo=" + nativeErrorNo + ", strErrorInfo=" + errorInfo + ", nNativeErrorLine="
                + nativeErrorLine + "]";
    }
}
