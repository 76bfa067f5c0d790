/*
 * Holds one sticker element read from a JSON object: its size, its id, either a point position for
 * type 1 or a point index for type 2, and a bitmap that recycle frees and clears.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回信息实体类
 */
class RecordSource {
    /**
     * id
     */
    String id;
    /**
     * 类型，1点，2线
     */
    int type;
    String label;
    String path;
    /**
     * 点：x，y
     */
    double[] position;
    int pointId;//线的位置
    /**
     * 贴纸尺寸
     */
    int width;
    /**
     * 贴纸尺寸
     */
    int height;
    int index;
    Bitmap bitmap;

    void recycle() {
        if (null != bitmap) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    /**
     * Parsing stops at the first missing or malformed field and the exception is dropped, so later
     * fields keep their defaults. type defaults to 1 when absent, and any other type value sets
     * neither position nor pointId.
     */
    RecordSource(JSONObject jsonObject) {
        try {
            width = jsonObject.getInt("width");
            height = jsonObject.getInt("height");
            id = jsonObject.getString("id");
            type = jsonObject.optInt("type", 1);
            if (type == 2) {
                pointId = jsonObject.getInt("pPoint");
            } else if (type == 1) {
                position = new double[2];
                JSONArray jsonArray = jsonObject.getJSONArray("position");
                position[0] = jsonArray.getDouble(0);
                position[1] = jsonArray.getDouble(1);
            }
        } catch (JSONException e) {

        }
    }

}
