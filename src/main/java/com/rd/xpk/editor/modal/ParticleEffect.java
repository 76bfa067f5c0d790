/*
 * Particle-effect media object that is bound to an effect file path and placed by a relative emit
 * position. It rejects the filter, quad animation and time-range setters inherited from the visual
 * base by throwing, and it does nothing on output-size changes. Its parcel form is the base state
 * followed by the byte array held in native data slot 0.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 粒子特效对象. 用于播放粒子特效。
 */
public final class ParticleEffect extends VisualM {
    public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {
        public ParticleEffect createFromParcel(Parcel in) {
            return new ParticleEffect(in);
        }

        public ParticleEffect[] newArray(int size) {
            return new ParticleEffect[size];
        }
    };

    private Rect position = new Rect();

    /**
     * setMediaFilePath is applied by the String constructor after this constructor runs.
     */
    protected ParticleEffect() {
    }

    /**
     * 成员对象构造函数
     */
    private ParticleEffect(Parcel in) {
        super();
        readFromParcel(in);
    }

    /**
     * 拷贝构造函数
     */
    public ParticleEffect(ParticleEffect mediaObject) {
        super(mediaObject);
    }

    /**
     * 默认的需要构造函数
     *
     * @param pfvFile - 所绑定的粒子特效文件路径
     */
    public ParticleEffect(String pfvFile) {
        this();
        setMediaFilePath(pfvFile);
    }

    /**
     * Every filter overload below throws a RuntimeException, so callers must not apply filters to
     * this type.
     */
    @Override
    public void addFilterType(int type) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterType(int type, boolean relative) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterType(int type, FilterParams params) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterType(int type, FilterParams params, boolean relative) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addFilterTypeFinished() {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addShowQuad2AndTime(PointQuad relativePosition, int duration) {
        throw new RuntimeException("Not support!");
    }

    @Override
    public void addShowQuad2AndTime(PointQuad relativePosition, int duration, int endDelay) {
        throw new RuntimeException("Not support!");
    }

    /**
     * This override does nothing, so the base output sizing is never applied to a particle effect.
     */
    @Override
    public void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor editor) {
    }

    /**
     * 克隆对象
     */
    @Override
    public M clone() {
        return new ParticleEffect(this);
    }

    /**
     * 启用/禁用粒子发射功能。
     */
    public ParticleEffect enableEmit(boolean enable) {
        // Toggles flag bit 1 and returns this object so calls can be chained.
        if (enable)
            appendFlag(1L);
        else
            removeFlag(1L);
        return this;
    }

    @Override
    protected int getMediaObjectType() {
        // 使用hashCode作为对象的唯一标识.
        setId(hashCode());
        // Type code 9 identifies this object as a particle effect.
        return 9;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // The native byte data is restored after the base state, matching the order writeToParcel
        // uses.
        native_setData(0, source.createByteArray());
    }

    /**
     * 设置粒子发射位置, 在当前视频区间的相对坐标位置. 左上角。
     * 坐标范围：[0,1]. 取值说明：
     * (0,0)为左上角
     * (0.5,0.5)为中心点
     * (1,1)为右下角
     */
    public ParticleEffect setPostion(float x, float y) {
        // 0.0001 = 1/10000
        position.left = Math.round(x * 10000.0f);
        // The relative position is stored as an integer rectangle scaled by 10000, so x = 0.5 and
        // y = 0.25 give left 5000 and top 2500.
        position.top = Math.round(y * 10000.0f);
        // Right and bottom are set one unit past left and top, so the rectangle marks a single
        // point: 5000..5001 by 2500..2501 in the example above.
        position.right = position.left + 1;
        position.bottom = position.top + 1;
        // The same Rect instance is reused on every call, and no end rectangle is given.
        setShowRectangle(position, null);
        return this;
    }

    public ParticleEffect setPostion(PointF position) {
        return setPostion(position.x, position.y);
    }

    @Override
    public boolean setTimeRange(int startTime, int endTime) {
        throw new RuntimeException("Not support!");
    }

    /**
     * 设置最大粒子数，当前不做任何处理，直接返回自身。
     */
    public ParticleEffect setTotalParticles(int particles) {
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the native byte array from slot 0 after the base state; readFromParcel expects
        // exactly this order.
        dest.writeByteArray(native_getByteArray(0));
    }
}
