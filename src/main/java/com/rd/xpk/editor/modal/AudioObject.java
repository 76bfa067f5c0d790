/*
 * Models an audio clip whose own settings live in the native object behind the superclass, read
 * and written through keyed native_setData and native_get calls, since AudioObject has no instance
 * fields. The public constructor seeds defaults. Each setter checks its range before writing, and
 * each getter reads the same key back. EffectParams and its nested types flatten effect settings
 * into one byte array handed to the native side. Cadence times are fetched by writing a speed into
 * a Parcel and reading back a list of floats. Parcelling and copying add nothing beyond the
 * superclass.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.parcel.ParcelWriter;

/**
 * 音频对象类
 */
public class AudioObject extends M {
    /**
     * 主音频
     */
    public static final int AUDIO_TYPE_MAIN = 0;
    /**
     * 背景音乐
     */
    public static final int AUDIO_TYPE_BACKGROUND = 1;
    /**
     * 配音
     */
    public static final int AUDIO_TYPE_DUBBING = 2;
    /**
     * Rebuilds an instance by creating an empty object with the private constructor and letting
     * readFromParcel restore the superclass state.
     */
    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
        @Override
        public AudioObject createFromParcel(Parcel source) {
            AudioObject obj = new AudioObject();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }
    };

    /**
     * Reached only through CREATOR, so no defaults are set here; every value comes from the parcel
     * afterwards.
     */
    private AudioObject() {

    }

    /**
     * 【构造AudioObject】
     *
     * @param filePath       音频对象文件路径
     * @param intrinsicDuration 音频对象原始时长
     */
    public AudioObject(String filePath, int intrinsicDuration) {
        // Defaults for a new clip are a mix factor of 75 and the dubbing type; callers can change
        // both afterwards through the setters.
        setIntrinsicDuration(intrinsicDuration);
        setMediaFilePath(filePath);
        setMixFactor(75);
        setAudioType(AUDIO_TYPE_DUBBING);
    }

    /**
     * copy构造
     *
     * @param src 源对象
     */
    public AudioObject(AudioObject src) {
        // Copies the superclass state only, as AudioObject keeps nothing of its own in Java
        // fields.
        super(src);
    }

    @Override
    public M clone() {
        return new AudioObject(this);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Adds nothing to the parcel format, so it stays in step with writeToParcel, which also
        // only defers to the superclass.
        super.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    protected int getDuration(boolean ignoreSpeed) {
        // Scales by playback speed unless ignoreSpeed is set. With a base of 10000 ms, speed 2.0
        // gives 5000 and speed 0.5 gives 20000. A stored speed of 0 skips the division and returns
        // the base unchanged. The cast drops fractional milliseconds.
        if (!ignoreSpeed && getSpeed() != 0)
            return (int) (super.getDuration(ignoreSpeed) / getSpeed());
        return super.getDuration(ignoreSpeed);
    }

    @Override
    public AudioObject setFadeInOut(int fadeInDuration, int fadeOutDuration) {
        super.setFadeInOut(fadeInDuration, fadeOutDuration);
        return this;
    }

    /**
     * Stores the factor under the key getMixFactor reads, with no range check here; the public
     * constructor sets 75.
     */
    public void setMixFactor(int mixFactor) {
        native_setData(18, mixFactor);
    }

    public int getMixFactor() {
        return native_getInteger(18);
    }

    /**
     * 获取音频混音功效类型
     *
     * @return AUDIO_TYPE_MAIN , AUDIO_TYPE_BACKGROUND or AUDIO_TYPE_DUBBING
     */
    public int getAudioType() {
        // The stored value is read as a long and narrowed to int; setAudioType only ever writes 0,
        // 1 or 2.
        return (int) native_getLong(20);
    }

    /**
     * 设置音频混音功效类型
     *
     * @param type AUDIO_TYPE_MAIN, AUDIO_TYPE_BACKGROUND or AUDIO_TYPE_DUBBING
     * @return 如果type无效, 返回false, 否则return true.
     */
    public boolean setAudioType(int type) {
        // An out-of-range type such as 3 or -1 returns false and leaves the stored type untouched.
        if (type < AUDIO_TYPE_MAIN || type > AUDIO_TYPE_DUBBING)
            return false;

        native_setData(20, type);
        return true;
    }

    /**
     * 设置音频播放倍率, 范围是[0.25 - 4.0]
     *
     * @param speed 1.0表示正常播放
     * @return 倍率在范围内，return true， 否则return false.
     */
    public boolean setSpeed(float speed) {
        // Speed is stored as an integer in hundredths, so 1.5 becomes 150 and 0.333 becomes 33,
        // which getSpeed then reports as 0.33. Values outside 0.25 to 4 return false and keep the
        // previous speed.
        if (speed >= 0.25 && speed <= 4) {
            native_setData(19, (int) (speed * 100));
            return true;
        }
        return false;
    }

    /**
     * 按指定倍率播放时, 返回对应的时间点数组
     *
     * @param speed 播放倍率
     * @return 时间点数组, 无数据时返回null
     */
    public int[] getCadenceTime(float speed) {
        // Delegates to the static queryCadenceTimes, which accepts any object of the superclass
        // type.
        return queryCadenceTimes(this, speed);
    }

    /**
     * 获取音频播放倍率
     *
     * @return 倍率
     */
    public float getSpeed() {
        // Reverses the hundredths encoding from setSpeed, so a stored 150 comes back as 1.5.
        return native_getInteger(19) / 100f;
    }

    /**
     * 设置音频混音效果, 默认是无效果
     *
     * @param type 类型
     */
    public void setAudioFilterType(int type) {
        setAudioFilterType(type, null);
    }

    /**
     * 设置音频混音效果, 默认是无效果
     *
     * @param type   类型
     * @param params 滤镜参数
     */
    public void setAudioFilterType(int type, EffectParams params) {
        // Parameter bytes are written first, then the type. Both calls always run, so a null
        // params still passes null data under the parameter key before the type is stored.
        writeEffectParams(this, params);
        native_setData(4, type);
    }

    /**
     * 获取当前音频混音功效类型
     */
    public int getAudioFilterType() {
        return native_getInteger(4);
    }

    @Override
    public void setMediaFilePath(String filePath) {
        super.setMediaFilePath(filePath);
    }

    @Override
    protected int getMediaObjectType() {
        // Every call also sets the id to hashCode(), so asking for the type has that side effect;
        // 1 is the code this class returns.
        setId(hashCode());
        return 1;
    }

    /**
     * Mutable holder of effect settings. writeTo flattens it into a ParcelWriter in a fixed order
     * that the reader of these bytes must match, so the write order cannot change on its own.
     */
    public static final class EffectParams {
        /**
         * Tempo, pitch and rate start at 1, so the no-argument constructor writes 1.0 for each;
         * the tap arrays and the option start null.
         */
        private double tempo = 1, pitch = 1, rate = 1;
        private EchoTap[] echoParams;
        private EchoTap[] reverbParams;
        private SoxOption soxOption;

        public EffectParams() {
        }

        public EffectParams(double tempo, double pitch, double rate) {
            this.tempo = tempo;
            this.pitch = pitch;
            this.rate = rate;
        }

        /**
         * Layout: three doubles, then the echo tap count and taps, then the reverb tap count and
         * taps, then the option flag and option. Null and empty arrays both write a count of 0.
         * For example, two echo taps and no reverb write 3 doubles, int 2, four floats, int 0,
         * then the flag.
         */
        void writeTo(ParcelWriter pc) {
            pc.writeDouble(tempo);
            pc.writeDouble(pitch);
            pc.writeDouble(rate);
            if (echoParams != null && echoParams.length > 0) {
                pc.writeInt(echoParams.length);
                for (EchoTap param : echoParams)
                    param.writeTo(pc);
            } else
                pc.writeInt(0);
            if (reverbParams != null && reverbParams.length > 0) {
                pc.writeInt(reverbParams.length);
                for (EchoTap param : reverbParams)
                    param.writeTo(pc);
            } else
                pc.writeInt(0);

            // A present option is flagged with 1, an absent one with -1.
            if (soxOption != null) {
                pc.writeInt(1);
                soxOption.writeTo(pc);
            } else
                pc.writeInt(-1);
        }

        /**
         * One tap is two floats, delay then attenuation, written in that order.
         */
        public static class EchoTap {
            private float delaySecond;
            private float attenuation;

            public EchoTap(float delaySecond, float attenuation) {
                this.delaySecond = delaySecond;
                this.attenuation = attenuation;
            }

            void writeTo(ParcelWriter pc) {
                pc.writeFloat(delaySecond);
                pc.writeFloat(attenuation);
            }

            public float getAttenuation() {
                return attenuation;
            }

            public float getDelaySecond() {
                return delaySecond;
            }
        }

        public double getPitch() {
            return pitch;
        }

        public EchoTap[] getEchoParam() {
            return echoParams;
        }

        public double getRate() {
            return rate;
        }

        public double getTempo() {
            return tempo;
        }

        /**
         * Keeps the caller's array reference without copying, so later edits to that array show up
         * in the next writeTo.
         */
        public EffectParams setEchoParam(EchoTap[] echoParam) {
            echoParams = echoParam;
            return this;
        }

        public EffectParams setPitch(double pitch) {
            this.pitch = pitch;
            return this;
        }

        public EffectParams setRate(double rate) {
            this.rate = rate;
            return this;
        }

        public EffectParams setTempo(double tempo) {
            this.tempo = tempo;
            return this;
        }

        public EffectParams setReverbParam(EchoTap[] param) {
            reverbParams = param;
            return this;
        }

        public EchoTap[] getReverbParam() {
            return reverbParams;
        }

        public EffectParams setSoxOption(SoxOption param) {
            soxOption = param;
            return this;
        }

        public SoxOption getSoxOption() {
            return soxOption;
        }

        /**
         * Holds an effect group, an index, name and parameter strings, and six integer reverb
         * settings. Fields a constructor does not set keep the Java defaults of 0 or null and are
         * still written.
         */
        public static class SoxOption {
            private int effectGroup;
            private int index;
            private String effectName;
            private String effectParam;
            private int reverberance;
            private int hfDamping;
            private int roomScale;
            private int stereoDepth;
            private int preDelay;
            private int wetGain;

            public SoxOption(int reverberance, int hfDamping, int roomScale, int stereoDepth, int preDelay, int wetGain) {
                this.reverberance = reverberance;
                this.hfDamping = hfDamping;
                this.roomScale = roomScale;
                this.stereoDepth = stereoDepth;
                this.preDelay = preDelay;
                this.wetGain = wetGain;
            }

            public SoxOption(int effectGroup, int index, String effectName, String effectParam, int reverberance, int hfDamping, int roomScale, int stereoDepth, int preDelay, int wetGain) {
                this.effectGroup = effectGroup;
                this.index = index;
                this.effectName = effectName;
                this.effectParam = effectParam;
                this.reverberance = reverberance;
                this.hfDamping = hfDamping;
                this.roomScale = roomScale;
                this.stereoDepth = stereoDepth;
                this.preDelay = preDelay;
                this.wetGain = wetGain;
            }

            public SoxOption(String effectName, String effectParam) {
                this.effectName = effectName;
                this.effectParam = effectParam;
            }

            public SoxOption() {
            }

            public SoxOption(int group, int index) {
                effectGroup = group;
                this.index = index;
            }

            /**
             * Always writes all ten fields in declaration order: two ints, two strings, then six
             * ints.
             */
            void writeTo(ParcelWriter pc) {
                pc.writeInt(effectGroup);
                pc.writeInt(index);
                pc.writeString(effectName);
                pc.writeString(effectParam);
                pc.writeInt(reverberance);
                pc.writeInt(hfDamping);
                pc.writeInt(roomScale);
                pc.writeInt(stereoDepth);
                pc.writeInt(preDelay);
                pc.writeInt(wetGain);
            }

            public int getEffectGroup() {
                return effectGroup;
            }

            public String getEffectName() {
                return effectName;
            }

            public String getEffectParam() {
                return effectParam;
            }

            public int getHfDamping() {
                return hfDamping;
            }

            public int getIndex() {
                return index;
            }

            public int getPreDelay() {
                return preDelay;
            }

            public int getReverberance() {
                return reverberance;
            }

            public int getRoomScale() {
                return roomScale;
            }

            public int getStereoDepth() {
                return stereoDepth;
            }

            public int getWetGain() {
                return wetGain;
            }

            public SoxOption setEffectGroup(int effectGroup) {
                this.effectGroup = effectGroup;
                return this;
            }

            public SoxOption setEffectName(String effectName) {
                this.effectName = effectName;
                return this;
            }

            public SoxOption setEffectParam(String effectParam) {
                this.effectParam = effectParam;
                return this;
            }

            public SoxOption setHfDamping(int hfDamping) {
                this.hfDamping = hfDamping;
                return this;
            }

            public SoxOption setIndex(int index) {
                this.index = index;
                return this;
            }

            public SoxOption setPreDelay(int preDelay) {
                this.preDelay = preDelay;
                return this;
            }

            public SoxOption setReverberance(int reverberance) {
                this.reverberance = reverberance;
                return this;
            }

            public SoxOption setRoomScale(int roomScale) {
                this.roomScale = roomScale;
                return this;
            }

            public SoxOption setStereoDepth(int stereoDepth) {
                this.stereoDepth = stereoDepth;
                return this;
            }

            public SoxOption setWetGain(int wetGain) {
                this.wetGain = wetGain;
                return this;
            }
        }
    }

    @Override
    public String toString() {
        // Appends the mix factor to the superclass text, so a factor of 75 adds ",factor(75)".
        return String.format("%s,factor(%d)", super.toString(), getMixFactor());
    }


    static void writeEffectParams(M obj, EffectParams params) {
        // A writer is created even when params is null; in that case no bytes are produced and
        // null is passed instead. The writer is recycled only after native_setData returns.
        ParcelWriter writer = ParcelWriter.create();
        byte[] data;
        if (params != null) {
            params.writeTo(writer);
            data = writer.toBytes();
        } else {
            data = null;
        }
        obj.native_setData(202, data);
        writer.recycle();
    }

    static int[] queryCadenceTimes(M obj, float speed) {
        // One pooled Parcel carries the request and is then reused to decode the reply; the
        // finally block recycles it even if a native call throws.
        Parcel parcel = Parcel.obtain();
        int[] times;
        try {
            parcel.writeFloat(speed);
            // The speed is sent as the marshalled bytes of one float, and the reply is read back
            // from the same key straight after.
            obj.native_setData(4096, parcel.marshall());
            byte[] data = obj.native_getByteArray(4096);
            times = null;
            if (data != null) {
                // Unmarshalling into the request parcel replaces its contents. setDataPosition(0)
                // makes reading start at the reply's count rather than at the end of the data.
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                // Missing reply bytes or a count of 0 or less leave times null. Otherwise each
                // float is in seconds: 1.25 becomes 1250 ms, and 0.3337 truncates to 333.
                int count = parcel.readInt();
                if (count > 0) {
                    times = new int[count];
                    // 返回的秒值换算为毫秒
                    for (int i = 0; i < count; i++) {
                        times[i] = (int) (parcel.readFloat() * 1000.0F);
                    }
                }
            }
        } finally {
            parcel.recycle();
        }
        return times;
    }

}
