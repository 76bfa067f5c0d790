package com.rd.lib.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 读取 CPU 信息（/proc/cpuinfo）
 */
public class CpuInfoReader {
    private static String cpuInfo;

    /**
     * Reads /proc/cpuinfo once and keeps it; later calls return the kept text. Returns "" when the
     * file cannot be read.
     */
    public static String readCpuAllInfo() {
        if (cpuInfo == null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (IOException e) {
                LogUtil.e("CpuInfoReader", "readCpuAllInfo->" + e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            cpuInfo = sb.toString();
        }
        return cpuInfo;
    }
}
