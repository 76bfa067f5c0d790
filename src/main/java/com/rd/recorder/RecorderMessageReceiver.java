/*
 * Carries recorder events as broadcast intents. The static build methods create intents with
 * action ACTION_RECORDER_MESSAGE, a message type, and optional result, result-text and record-type
 * extras. onReceive unpacks these and calls the matching abstract callback, which subclasses
 * implement. For record, stopped and error messages, record type 2 picks the video callback and 1
 * the audio one; any other value is dropped. Exceptions thrown by a callback are logged through
 * RecordLogger and not passed on to the broadcast dispatcher.
 */
package com.rd.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rd.recorder.utils.RecordLogger;

abstract class RecorderMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "class";

    /**
     * Message type values written under MESSAGE_TYPE; onReceive switches on them.
     */
    public static final int TYPE_ON_RECORDER_READY = 1;
    public static final int TYPE_ON_START = 2;
    public static final int TYPE_ON_STOP = 4;
    public static final String ACTION_RECORDER_MESSAGE = "com.rd.recorder.RECORDER_MESSAGE";
    public static final String MESSAGE_TYPE = "com.rd.recorder.messageType";
    public static final String TYPE_RECORD_SOURCE = "recorderSourceType";
    /**
     * The result and result-text keys are private, so only the builders in this class fill them
     * for onReceive.
     */
    private static final String RESULT = "result";
    private static final String RESULT_INFO = "result_info";
    /**
     * Record type: 1 for audio, 2 for video. onReceive reads it only for record, stopped and error
     * messages.
     */
    public static final String RECORD_TYPE = "recordType";

    public static final int TYPE_ON_STOPPED = 6;
    public static final int TYPE_ON_ERROR = 7;
    public static final int TYPE_ON_RECORD_ERROR = 9;
    public static final int TYPE_ON_START_ERROR = 10;
    public static final int TYPE_ON_RECORD_FAILED = 11;
    public static final int TYPE_ON_STOP_ERROR = 12;
    public static final int TYPE_ON_WARNING = 13;
    public static final int TYPE_ON_PROGRESS = 14;
    public static final int TYPE_ON_RECORDING_COMPLETE = 15;
    public static final int TYPE_ON_SCREENSHOT = 8;
    /**
     * The type values are not in order. 3 was declared last, and 5 is unused, so any new
     * type needs a value not already taken.
     */
    public static final int TYPE_ON_RECORD = 3;

    /**
     * Ignores a null intent and any other action. Callbacks run on the thread that delivers the
     * broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null)
                return;
            final boolean isRecorderMessage = ACTION_RECORDER_MESSAGE.equals(intent
                    .getAction());
            if (isRecorderMessage) {


                // Missing extras read as type 0, result -1 and null text; type 0 falls to the
                // default branch and is only logged.
                int messageType = intent.getIntExtra(MESSAGE_TYPE, 0);
                int result = intent.getIntExtra(RESULT, -1);
                String resultInfo = intent.getStringExtra(RESULT_INFO);

                switch (messageType) {
                    case TYPE_ON_RECORDER_READY://Recorder准备完成
                        onRecorderReady(context);
                        break;
                    case TYPE_ON_START://开始了
                        onStarted(context, result, resultInfo);
                        break;
                    // Reaches onVideoStarted or onAudioStarted. buildSourceIntent sets no result,
                    // so these callbacks get -1 and null info.
                    case TYPE_ON_RECORD: {
                        int recordType = intent.getIntExtra(RECORD_TYPE, 0);
                        if (recordType == 2)
                            onVideoStarted(context, result, resultInfo);
                        else if (recordType == 1)
                            onAudioStarted(context, result, resultInfo);
                    }
                    break;
                    // Stop messages are accepted but call nothing; the stopped type (6) is the one
                    // with callbacks.
                    case TYPE_ON_STOP:
                        break;
                    case TYPE_ON_STOPPED: {
                        int recordType = intent.getIntExtra(RECORD_TYPE, 0);
                        if (recordType == 2)
                            onVideoStopped(context, result, resultInfo);
                        else if (recordType == 1)
                            onAudioStopped(context, result, resultInfo);
                        break;
                    }
                    case TYPE_ON_ERROR: {
                        int recordType = intent.getIntExtra(RECORD_TYPE, 0);
                        if (recordType == 2)
                            onVideoError(context, result, resultInfo);
                        else if (recordType == 1)
                            onAudioError(context, result, resultInfo);
                    }
                    break;
                    case TYPE_ON_RECORD_ERROR:
                        onRecordError(context, result, resultInfo);
                        break;
                    case TYPE_ON_START_ERROR:
                        onStartError(result, resultInfo);
                        break;
                    // Record-failed shares onRecordError with record-error.
                    // buildRecordFailedIntent adds no result, so it arrives as -1 with null info.
                    case TYPE_ON_RECORD_FAILED:
                        onRecordError(context, result, resultInfo);
                        break;
                    case TYPE_ON_STOP_ERROR:
                        onStopError(result, resultInfo);
                        break;
                    case TYPE_ON_WARNING:
                    // Progress also goes to onWarning. The builders mark progress with result 2
                    // and warnings with -23, which is how a handler tells them apart.
                    case TYPE_ON_PROGRESS:
                        onWarning(result, resultInfo);
                        break;
                    case TYPE_ON_RECORDING_COMPLETE://录制结束
                        onRecordingComplete();
                        break;
                    case TYPE_ON_SCREENSHOT:
                        onScreenShot(context, result, resultInfo);
                        break;
                    default:
                        Log.e(TAG, "Unknown message type：" + messageType);
                }
            }
        } catch (Exception e) {
            RecordLogger.writeThrowable(e);
            e.printStackTrace();
        }
    }

    /**
     * Recorder准备完成
     */
    public abstract void onRecorderReady(Context context);

    /**
     * 启动出错
     */
    public abstract void onStartError(int result, String info);

    /**
     * 开始
     */
    public abstract void onStarted(Context context, int result, String info);

    /**
     * 视频开始录制
     */
    public abstract void onVideoStarted(Context context, int result, String info);

    /**
     * 音频开始录制
     */
    public abstract void onAudioStarted(Context context, int result, String info);

    /**
     * 录制结束
     */
    public abstract void onRecordingComplete();

    /**
     * 录制过程中出错
     */
    public abstract void onRecordError(Context context, int result, String info);

    /**
     * 视频录制停止
     */
    public abstract void onVideoStopped(Context context, int result, String info);
    /**
     * 音频录制停止
     */
    public abstract void onAudioStopped(Context context, int result, String info);
    /**
     * 停止录制出错
     */
    public abstract void onStopError(int result, String info);

    /**
     * 视频分辨率准备好
     */
    public abstract void onPrepared(Context context, int width, int height);

    /**
     * 视频录制出现错误
     */
    public abstract void onVideoError(Context context, int result, String info);

    /**
     * 音频录制出现错误
     */
    public abstract void onAudioError(Context context, int result, String info);

    /**
     * Receives both warnings and progress reports, told apart by the result code.
     */
    public abstract void onWarning(int result, String info);

    /**
     * 截图完成，info 为图片路径
     */
    public abstract void onScreenShot(Context context, int result, String info);

    /**
     * Base intent for every message; each builder adds the extras its type needs.
     */
    private static Intent buildIntent(int type) {
        Intent intent = new Intent(ACTION_RECORDER_MESSAGE);
        intent.putExtra(MESSAGE_TYPE, type);
        return intent;
    }

    /**
     * No result extras are added, so onStarted receives -1 and null.
     */
    static Intent buildStartIntent() {
        return buildIntent(TYPE_ON_START);
    }

    /**
     * type is stored under the source-type key; recordType decides whether onReceive calls the
     * video or the audio start callback.
     */
    static Intent buildSourceIntent(int type, int recordType) {
        Intent intent = buildIntent(TYPE_ON_RECORD);
        intent.putExtra(TYPE_RECORD_SOURCE, type);
        intent.putExtra(RECORD_TYPE, recordType);
        return intent;
    }

    static Intent buildRecordErrorIntent(int result, String info) {
        Intent intent = buildIntent(TYPE_ON_RECORD_ERROR);
        intent.putExtra(RESULT, result);
        intent.putExtra(RESULT_INFO, info);
        return intent;
    }

    static Intent buildErrorIntent(int type, int recordType, int result, String info) {
        // This builds an error message, which reaches onVideoError or onAudioError depending on
        // recordType.
        Intent intent = buildIntent(TYPE_ON_ERROR);
        intent.putExtra(TYPE_RECORD_SOURCE, type);
        intent.putExtra(RECORD_TYPE, recordType);
        intent.putExtra(RESULT, result);
        intent.putExtra(RESULT_INFO, info);
        return intent;
    }


    /**
     * Routed to onVideoStopped or onAudioStopped by recordType.
     */
    static Intent buildStopIntent(int type, int recordType, int result, String info) {
        Intent intent = buildIntent(TYPE_ON_STOPPED);
        intent.putExtra(TYPE_RECORD_SOURCE, type);
        intent.putExtra(RECORD_TYPE, recordType);
        intent.putExtra(RESULT, result);
        intent.putExtra(RESULT_INFO, info);
        return intent;
    }

    static Intent buildRecordFailedIntent() {
        return buildIntent(TYPE_ON_RECORD_FAILED);
    }

    /**
     * The saved image path travels as the result text.
     */
    static Intent buildScreenShotIntent(int result, String path) {
        Intent intent = buildIntent(TYPE_ON_SCREENSHOT);
        intent.putExtra(RESULT, result);
        intent.putExtra(RESULT_INFO, path);
        return intent;
    }

    /**
     * Start errors always carry result -2.
     */
    static Intent buildStartErrorIntent(String info) {
        Intent intent = buildIntent(TYPE_ON_START_ERROR);
        intent.putExtra(RESULT, -2);
        intent.putExtra(RESULT_INFO, info);
        return intent;
    }

    /**
     * Warnings always carry result -23.
     */
    static Intent buildWarningIntent(String info) {
        Intent intent = buildIntent(TYPE_ON_WARNING);
        intent.putExtra(RESULT, -23);
        intent.putExtra(RESULT_INFO, info);
        return intent;
    }

    static Intent buildProgressIntent(String info) {
        Intent intent = buildIntent(TYPE_ON_PROGRESS);
        intent.putExtra(RESULT, 2);
        intent.putExtra(RESULT_INFO, info);
        return intent;
    }
}
