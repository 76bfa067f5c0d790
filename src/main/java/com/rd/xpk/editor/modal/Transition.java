/*
 * Abstract base for a transition between an outgoing and an incoming visual object. The transition
 * works on copies of those objects, called overlapIn and overlapOut, which subclasses create with
 * createOverlapObjects or setOverlapObjects. On applyOutputRectangle the overlap is prepared once,
 * and again after the size changes: the copies' time ranges are trimmed to fit the transition time
 * and the neighbouring transitions, and then the subclass's onApply runs. The copies' native
 * handles are then placed in native array slot 2 at indices 0 and 1. Once the overlap is ready,
 * the duration reported is the trimmed length of overlapIn.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 转场特技
 */
public abstract class Transition extends M implements OutputRectangleApplier {
    /**
     * Minimum duration; a third of it (15 / 3 = 5) is the smallest overlap length kept and the
     * margin left on each source object.
     */
    protected static final int MIN_DURATION = 15;
    protected M.Interpolation interpolation = M.Interpolation.ACCELERATE_DECELERATE;
    protected int m_nTransitionTime = 0;
    private VisualM overlapIn;
    private VisualM overlapOut;
    /**
     * The objects given to the constructor, which are preferred by the resolve helpers when before
     * is true. They are not written to the parcel, so after unparcelling the resolve helpers fall
     * back to an editor lookup.
     */
    private VisualM overlapInInit;
    private VisualM overlapOutInit;
    /**
     * Set once prepareOverlap has succeeded, and cleared when the output size changes from a
     * non-zero value.
     */
    private boolean overlapReady;

    /**
     * 构造函数
     */
    protected Transition() {
        super();
    }

    /**
     * 拷贝构造函数
     */
    protected Transition(Transition transition) {
        super(transition);
    }

    /**
     * 构造函数
     *
     * @param overlapIn  - 转场前的素材
     * @param overlapOut - 转场后的素材
     */
    protected Transition(VisualM overlapIn, VisualM overlapOut) {
        super();
        overlapInInit = overlapIn;
        overlapOutInit = overlapOut;
    }

    /**
     * With before set, returns the constructor's object, or else the editor's object with the
     * copy's id, or else the copy. With before false, or when every lookup fails, returns the
     * copy. getOverlapIn(boolean) passes no editor, so the lookup step is skipped there.
     */
    private VisualM resolveOverlapIn(boolean before, EnhanceVideoEditor editor) {
        if (before) {
            if (overlapInInit != null)
                return overlapInInit;
            else if (overlapIn != null && editor != null) {
                VisualM res = (VisualM) editor.getMediaObjectById(overlapIn.getId());
                if (res != null)
                    return res;
            }
        }
        return overlapIn;
    }

    /**
     * Trims the copies' times before onApply so that the subclass sees their final ranges.
     */
    private boolean prepareOverlap(EnhanceVideoEditor editor) {
        applyOverlapObjectsTime(editor);
        return onApply(editor);
    }

    private VisualM resolveOverlapOut(boolean before, EnhanceVideoEditor editor) {
        if (before) {
            if (overlapOutInit != null)
                return overlapOutInit;
            else if (overlapOut != null && editor != null) {
                VisualM res = (VisualM) editor.getMediaObjectById(overlapOut.getId());
                if (res != null)
                    return res;
            }
        }
        return overlapOut;
    }

    @Override
    public synchronized void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor editor) {
        synchronized (this) {
            // A first call with width and height still 0 does not invalidate the overlap; only a
            // change from a non-zero size does.
            if ((outputWidth != getWidth() && getWidth() != 0) || (outputHeight != getHeight() && getHeight() != 0))
                overlapReady = false;
            this.setWidth(outputWidth);
            this.setHeight(outputHeight);
            if (!overlapReady)
                overlapReady = prepareOverlap(editor);
            // A missing copy is passed to native code as handle 0.
            native_setArrayData(2, 0, overlapIn == null ? 0 : overlapIn.m_lNativeHandle);
            native_setArrayData(2, 1, overlapOut == null ? 0 : overlapOut.m_lNativeHandle);
        }
    }

    /**
     * The editor must be non-null whenever a copy exists, because its getMediaObjectById is called
     * directly. Example for overlapIn: with a source duration of 3000, an incoming transition of
     * 500 and a transition time of 1000, min(3000 - 505, 1000) = 1000, so start = end - 1000; with
     * a source duration of 800, min(295, 1000) = 295.
     */
    protected void applyOverlapObjectsTime(EnhanceVideoEditor editor) {
        if (overlapIn != null) {
            final VisualM in = resolveOverlapIn(true, editor);
            Transition transition = (Transition) editor.getMediaObjectById(in.getTransitionInId());
            int tInDuration = transition == null ? 0 : transition.getDuration();
            int end = overlapIn.getTimeEnd();
            // 确保不低于最小时长
            int start = end - Math.max(MIN_DURATION / 3, Math.min(in.getDuration(true) - (MIN_DURATION / 3 + tInDuration),
                    m_nTransitionTime));
            overlapIn.setTimeRange(start, end);
        }
        if (overlapOut != null) {
            VisualM out = resolveOverlapOut(true, editor);
            Transition transition = (Transition) editor.getMediaObjectById(out.getTransitionOutId());
            int tOutDuration = transition == null ? 0 : transition.getDuration();
            // When the neighbouring transition plus 5 plus the transition time exceeds the
            // source's duration, half the source's duration is used instead. Example: source 1200,
            // neighbour 400, time 1000 gives 1405 > 1200, so 600 is used, and the length is
            // min(1200 - 605, 1000) = 595.
            tOutDuration = transition != null && tOutDuration + MIN_DURATION / 3 + m_nTransitionTime > out.getDuration() ?
                    (out.getDuration(true) / 2) : tOutDuration;
            int start = overlapOut.getTimeStart();
            // 确保不低于最小时长
            int end = start + Math.max(MIN_DURATION / 3, Math.min(out.getDuration(true) - (MIN_DURATION / 3 + tOutDuration),
                    m_nTransitionTime));
            overlapOut.setTimeRange(start, end);
        }

        // Both copies are cut to the shorter length, from the end for overlapIn and from the start
        // for overlapOut. For a video object the time span is that length scaled by its speed, so
        // with a length of 595 and speed 2 the span is 1190.
        if (overlapIn != null && overlapOut != null && overlapIn.getDuration() != overlapOut.getDuration()) {
            int duration = Math.min(overlapIn.getDuration(), overlapOut.getDuration());

            if (overlapIn.getDuration() != duration) {
                int end = overlapIn.getTimeEnd();
                int start = overlapIn instanceof VideoObject ?
                        end - ((int) (duration * ((VideoObject) overlapIn).getSpeed())) : end - duration;
                overlapIn.setTimeRange(start, end);
            }
            if (overlapOut.getDuration() != duration) {
                int start = overlapOut.getTimeStart();
                int end = overlapOut instanceof VideoObject ? start + ((int) (duration * ((VideoObject) overlapOut).getSpeed())) : start + duration;
                overlapOut.setTimeRange(start, end);
            }
        }
    }

    @Override
    public M clone() {
        throw new RuntimeException("Not support!");
    }

    /**
     * 克隆当前转场, 并设置转场的输入/输出.
     */
    public abstract Transition clone(VisualM in, VisualM out);

    protected void createOverlapObjects(VisualM in, VisualM out) {
        createOverlapObjects(in, out, false);
    }

    protected void createOverlapObjects(VisualM in, VisualM out, boolean notClone) {
        // With notClone set, blank ImageObjects are used; otherwise videos are copied with the
        // VideoObject copy constructor and other objects are cloned.
        overlapIn = notClone ? new ImageObject()
                : (in instanceof VideoObject ? new VideoObject((VideoObject) in) : (VisualM) in.clone());
        // Each copy takes the source's id so that the editor lookups in the resolve helpers find
        // the original objects.
        overlapIn.setId(in.getId());
        overlapOut = notClone ? new ImageObject()
                : (out instanceof VideoObject ? new VideoObject((VideoObject) out) : (VisualM) out.clone());
        overlapOut.setId(out.getId());
        if (!notClone) {
            // Cloned copies are set to the move animation type.
            overlapIn.setAnimationType(AnimationType.MO_ANIMATION_TYPE_MOVE);
            overlapOut.setAnimationType(AnimationType.MO_ANIMATION_TYPE_MOVE);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (overlapIn != null) {
            overlapIn.finalize();
            overlapIn = null;
        }
        if (overlapOut != null) {
            overlapOut.finalize();
            overlapOut = null;
        }
    }

    @Override
    public int getDuration() {
        // Until the overlap is ready, the transition time set by the subclass is reported.
        return (overlapIn != null && overlapReady) ? overlapIn.getDuration() : m_nTransitionTime;
    }

    @Override
    public int getIntrinsicDuration() {
        return overlapIn != null && overlapReady ? overlapIn.getDuration() : m_nTransitionTime;
    }

    @Override
    protected int getMediaObjectType() {
        // 使用hashCode作为对象的唯一标识.
        setId(hashCode());
        return 0;
    }

    protected VisualM getOverlapIn() {
        return getOverlapIn(false);
    }

    protected VisualM getOverlapIn(boolean before) {
        return resolveOverlapIn(before, null);
    }

    protected VisualM getOverlapOut() {
        return getOverlapOut(false);
    }

    protected VisualM getOverlapOut(boolean before) {
        return resolveOverlapOut(before, null);
    }

    protected boolean isOverlapObjectsSameId() {
        return overlapIn != null && overlapOut != null && overlapIn.getId() == overlapOut.getId();
    }

    /**
     * 转场应用时进行参数赋值的回调。
     */
    protected abstract boolean onApply(EnhanceVideoEditor editor);

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        overlapReady = source.readByte() == 1;
        m_nTransitionTime = source.readInt();
        if (source.readByte() == 1)
            overlapIn = source.readParcelable(ImageObject.class.getClassLoader());
        if (source.readByte() == 1)
            overlapOut = source.readParcelable(ImageObject.class.getClassLoader());
    }

    @Override
    public void recycle() {
        super.recycle();
        if (overlapIn != null) {
            overlapIn.recycle();
            overlapIn = null;
        }
        if (overlapOut != null) {
            overlapOut.recycle();
            overlapOut = null;
        }
    }

    public void setAnimationInterpolation(M.Interpolation interpolation) {
        this.interpolation = interpolation;
    }

    protected void setOverlapObjects(VisualM overlapIn, VisualM overlapOut) {
        this.overlapIn = overlapIn;
        this.overlapOut = overlapOut;
    }

    /**
     * Both copies get overlapIn's hash code, so isOverlapObjectsSameId returns true afterwards.
     */
    protected void setOverlapObjectsSameId() {
        if (overlapIn != null)
            overlapIn.setId(overlapIn.hashCode());
        if (overlapOut != null)
            overlapOut.setId(overlapIn.hashCode());
    }

    /**
     * This transition becomes in's outgoing and out's incoming transition; applyOverlapObjectsTime
     * later reads these links through getTransitionInId and getTransitionOutId.
     */
    protected void setTransitionInputObjectsStatus(VisualM in, VisualM out) {
        in.setTransitionOut(this);
        out.setTransitionIn(this);
    }

    /**
     * 设置转场时间
     *
     * @param transitionTime - 转场时间
     */
    public abstract void setTransitionTime(int transitionTime);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order is the ready flag, the transition time, then a presence byte and the
        // parcelable for each copy; readFromParcel reads them back in the same order.
        dest.writeByte((byte) (overlapReady ? 1 : 0));
        dest.writeInt(m_nTransitionTime);
        if (overlapIn != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(overlapIn, flags);
        } else
            dest.writeByte((byte) 0);
        if (overlapOut != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(overlapOut, flags);
        } else
            dest.writeByte((byte) 0);
    }
}
