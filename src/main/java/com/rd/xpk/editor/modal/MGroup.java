/*
 * Groups several visual media objects into one composite object that plays their children on a
 * shared timeline. Children are held both in play order and by id, and every insert or removal
 * goes through insertChild or removeChild, which keep the two collections in step and set each
 * child's parent group. Children without an explicit timeline range are laid end to end by
 * updateTimeline, which also pushes the children's native handles into array slot 7. Children that
 * were dropped stay listed for native slot 8 until rebuild clears them. The group is parcelled as
 * base state, then a Bundle of children, then the fallback aspect ratio.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 组合素材对象
 */
public class MGroup extends VisualM {
    /**
     * Unparcelling goes through the private Parcel constructor, which rebuilds the child list by
     * way of readFromParcel.
     */
    public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {
        public MGroup createFromParcel(Parcel in) {  // 从parcel中读取数据
            return new MGroup(in);
        }

        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };
    /**
     * Play order of the children; updateTimeline walks this list to lay them out in time.
     */
    private ArrayList<VisualM> children = new ArrayList<VisualM>();
    /**
     * Id index over the same children, used to reject duplicate ids and to find members by id; it
     * must hold exactly what children holds.
     */
    private SparseArray<VisualM> childrenById = new SparseArray<VisualM>();
    /**
     * Objects detached by removeChild or clearChildren; updateTimeline hands them to native slot 8
     * and rebuild empties the list.
     */
    private ArrayList<VisualM> removedChildren = new ArrayList<VisualM>();
    /**
     * Ratio set through setDisAspectRatio; getDisAspectRatio uses it only when it is positive and
     * neither the base ratio nor a single child gives an answer.
     */
    private float fallbackAspectRatio = 0.0f;

    // 成员对象构造函数
    private MGroup(Parcel in) {
        super();
        readFromParcel(in);
    }

    // 拷贝构造函数
    public MGroup(MGroup group) {
        super(group);
        // Each child is cloned and appended without a timeline pass, and one updateTimeline runs
        // after the loop rather than once per child.
        for (int i = 0; i < group.children.size(); i++) {
            VisualM m = group.children.get(i);
            insertChild((VisualM) m.clone(), children.size(), false, false);
        }
        updateTimeline();
    }

    // 默认的需要构造函数
    public MGroup(List<VisualM> child) {
        addChildren(child);
    }

    public MGroup(VisualM... children) {
        // Wraps the varargs in a list so they follow the same path as the List constructor.
        ArrayList child = new ArrayList(children.length);
        Collections.addAll(child, children);
        addChildren(child);
        this.setLayoutMode(0);
    }

    /**
     * Appends in the given order and asks for a timeline pass only with the last child, so a list
     * of n children is laid out once. A null or empty list inserts nothing and runs no timeline
     * pass, but repeat is still switched on.
     */
    private void addChildren(List<VisualM> child) {
        if (child != null) {
            for (int i = 0; i < child.size(); i++) {
                insertChild(child.get(i), children.size(), i == child.size() - 1, false);
            }
        }
        enableRepeat(true);
    }

    /**
     * Every former child loses its parent group and is queued in removedChildren for native slot
     * 8. The native child array and the intrinsic duration are reset directly, without running
     * updateTimeline.
     */
    private synchronized void clearChildren(boolean rebuildOperation) {
        for (VisualM m : children) {
            m.setParentGroup(null);
        }
        for (int i = 0; i < childrenById.size(); i++) {
            VisualM m = childrenById.valueAt(i);
            removedChildren.add(m);
            m.setParentGroup(null);
        }
        // Only clear() records this op; recycle and readFromParcel clear silently.
        if (rebuildOperation)
            rebuildOpList.add(5L);
        children.clear();
        childrenById.clear();
        setIntrinsicDuration(0);
        native_removeArrayData(7);
    }

    /**
     * Central insert path used by every constructor and addChild overload. It returns false and
     * changes nothing when the child is null, its id is already present, or it already belongs to
     * a group.
     */
    private synchronized boolean insertChild(VisualM child, int index, boolean updateTimeline,
                                             boolean rebuildOperation) {
        if (child == null || childrenById.get(child.getId()) != null || child.getParentGroup() != null)
            return false;
        // Clamps the index into [0, size], so with four children an index of -3 inserts first and
        // an index of 10 appends at position 4.
        index = Math.min(Math.max(0, index), children.size());
        children.add(index, child);
        childrenById.put(child.getId(), child);
        // A nested group inherits delayed loading when this group has merge media load enabled.
        if (child instanceof MGroup) {
            if (mergeMediaLoadEnabled()) {
                ((MGroup) child).enableDelayedLoad(true);
            }
        }
        child.setParentGroup(this);
        // The child's own pending rebuild ops are dropped once it is owned by this group.
        child.rebuildOpList.clear();

        if (updateTimeline)
            updateTimeline();
        if (rebuildOperation) {
            // Records op 4 with the child's id; removeChild records op 5 with the id.
            rebuildOpList.add(4L, child.getId());
        }
        return true;
    }

    /**
     * Children that already have a timeline start or end keep their range and only push the end
     * time forward, while the others are placed one after another. Example: A has no range and a
     * duration of 3000, so it gets 0..3000; B has no range and a duration of 2000, so it gets
     * 3000..5000; C is fixed at 1000..4000, so the end stays max(5000, 4000) = 5000 and the
     * intrinsic duration becomes 5000.
     */
    private void updateTimeline() {
        native_removeArrayData(7);
        int endTime = 0;
        for (M m : children) {
            if (m.getTimelineFrom() > 0 || m.getTimelineTo() > 0) {
                endTime = Math.max(endTime, m.getTimelineTo());
            } else {
                m.setTimelineRange(endTime, m.getDuration() + endTime);
                endTime += m.getDuration();
            }
            // Appends each child's native handle to slot 7 in play order, which is why the slot is
            // emptied first.
            native_setArrayData(7, -1, m.m_lNativeHandle);
        }
        setIntrinsicDuration(endTime);

        // Slot 8 is rebuilt from scratch so it always matches removedChildren.
        native_removeArrayData(8);
        for (M m : removedChildren) {
            native_setArrayData(8, -1, m.m_lNativeHandle);
        }
    }

    public boolean addChild(VisualM child) {
        return addChild(child, true);
    }

    public boolean addChild(VisualM child, int index) {
        return insertChild(child, index, true, true);
    }

    public boolean addChild(VisualM child, VisualM placeAfter) {
        return addChild(child, placeAfter, true);
    }

    /**
     * placeAfter counts only if a member with its id is found; otherwise the child is appended.
     * With children [A, B, C] and placeAfter B, the child goes in at index 2.
     */
    public boolean addChild(VisualM child, VisualM placeAfter, boolean updateTimeline) {
        int index = children.size();
        VisualM after;
        if (placeAfter != null && (after = childrenById.get(placeAfter.getId())) != null) {
            int placeAfterIndex = children.indexOf(after);
            if (placeAfterIndex >= 0)
                index = placeAfterIndex + 1;
        }
        return insertChild(child, index, updateTimeline, true);
    }

    public boolean addChild(VisualM child, boolean updateTimeline) {
        return addChild(child, null, updateTimeline);
    }

    @Override
    public void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor editor) {
        // Children are sized before the group, and the group takes on the full output size when it
        // has no intrinsic width or height of its own.
        for (VisualM c : children) {
            c.applyOutputRectangle(outputWidth, outputHeight, editor);
        }
        if (getIntrinsicWidth() == 0 || getIntrinsicHeight() == 0) {
            setWidth(outputWidth);
            setHeight(outputHeight);
        }
        super.applyOutputRectangle(outputWidth, outputHeight, editor);
    }

    public void clear() {
        clearChildren(true);
    }

    // 添加克隆方法
    @Override
    public M clone() {
        return new MGroup(this);
    }

    public boolean delayedLoadEnabled() {
        return existsFlag(EP_FLAG_DELAYED_LOAD);
    }

    public void enableDelayedLoad(boolean enabled) {
        if (enabled)
            appendFlag(EP_FLAG_DELAYED_LOAD);
        else
            removeFlag(EP_FLAG_DELAYED_LOAD);
    }

    public void enableMergeMediaLoad(boolean mergeMediaLoadEnabled) {
        if (mergeMediaLoadEnabled)
            appendFlag(EP_FLAG_MERGE_MEDIA_LOAD);
        else
            removeFlag(EP_FLAG_MERGE_MEDIA_LOAD);
    }

    public void enableNoneDefaultOutput(boolean enableNoneDefaultOutput) {
        if (enableNoneDefaultOutput)
            appendFlag(EP_FLAG_NONE_DEFAULT_OUTPUT);
        else
            removeFlag(EP_FLAG_NONE_DEFAULT_OUTPUT);
    }

    public MGroup enableRepeat(boolean repeat) {
        if (repeat)
            appendFlag(EP_FLAG_REPEAT);
        else
            removeFlag(EP_FLAG_REPEAT);
        return this;
    }

    public VisualM getChildAt(int index) {
        if (index < 0 || index >= getChildCount()) {
            throw new IndexOutOfBoundsException("Invalid child index " + index + ", size is " + getChildCount());
        }
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    @Override
    public float getDisAspectRatio(float defaultValue) {
        // The fallbacks run in order: the base ratio if it is non-zero and not NaN, then the only
        // child's ratio, then a positive fallbackAspectRatio, and otherwise a size computed over
        // all the children.
        float ratio = super.getDisAspectRatio(defaultValue);
        if (ratio != 0f && Float.compare(ratio, Float.NaN) != 0)
            return ratio;
        if (children.size() == 1) {
            return children.get(0).getDisAspectRatio(defaultValue);
        }
        if (fallbackAspectRatio > 0.0f) {
            return fallbackAspectRatio;
        }
        return EnhanceVideoEditor.getMediaObjectOutSize(new ArrayList<M>(children), null, defaultValue,
                640, false, false);
    }

    @Override
    protected int getMediaObjectType() {
        // 使用hashCode作为对象的唯一标识.
        setId(hashCode());
        return 4;
    }

    public boolean mergeMediaLoadEnabled() {
        return existsFlag(EP_FLAG_MERGE_MEDIA_LOAD);
    }

    public boolean noneDefaultOutputEnabled() {
        return existsFlag(EP_FLAG_NONE_DEFAULT_OUTPUT);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // The group's class loader is passed so the Bundle can instantiate the parcelled child
        // objects.
        Bundle param = new Bundle(getClass().getClassLoader());
        param.readFromParcel(source);
        ArrayList<VisualM> child = param.getParcelableArrayList("child");

        // Reading order must mirror writeToParcel: base state, then the Bundle, then the float.
        clearChildren(false);
        if (child != null) {
            for (int i = 0; i < child.size(); i++) {
                VisualM c = child.get(i);
                // The timeline is updated only with the last child. addChild also records an
                // insert op for each child read back.
                addChild(c, i == child.size() - 1);
            }
        }
        param.clear();

        fallbackAspectRatio = source.readFloat();
    }

    @Override
    public synchronized MGroup rebuild(boolean recursive) {
        // Once the base rebuild has run, the detached objects are forgotten and native slot 8 is
        // emptied.
        super.rebuild(recursive);
        native_removeArrayData(8);
        removedChildren.clear();
        return this;
    }

    @Override
    public void recycle() {
        // Children are detached without recording a rebuild op before the base object is recycled.
        clearChildren(false);
        super.recycle();
    }

    // 删除一个子元素
    public synchronized boolean removeChild(VisualM child) {
        if (child != null) {
            VisualM found = childrenById.get(child.getId());
            if (found != null) {
                childrenById.remove(child.getId());
                children.remove(found);
                // The removed child is kept for native slot 8 until the next rebuild.
                removedChildren.add(found);
                found.rebuildOpList.clear();
                found.setParentGroup(null);
                // Recomputes the layout so that children without a fixed range close the gap left
                // by the removed one.
                updateTimeline();
                rebuildOpList.add(5L, child.getId());
                return true;
            }
        }
        return false;
    }

    public boolean repeatEnabled() {
        return existsFlag(EP_FLAG_REPEAT);
    }

    @Override
    public void setClipRectangle(Rect clipRect, Rect clipRect2) {
        super.setClipRectangle(clipRect, clipRect2);
    }

    public void setDisAspectRatio(float aspectRatio) {
        this.fallbackAspectRatio = aspectRatio;
    }

    @Override
    public void setFilterType(int filterType) {
        // Only a top-level group passes the filter down to its children; a nested group ignores
        // the call and never reaches the base implementation.
        if (getParentGroup() == null) {
            for (VisualM m : children) {
                m.setFilterType(filterType);
            }
        }
    }

    @Override
    public void setShowRectangle(Rect showRect, Rect showRect2) {
        super.setShowRectangle(showRect, showRect2);
    }

    @Override
    public boolean setTimelineRange(int start, int end) {
        return super.setTimelineRange(start, end);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,gray apng path:%s,childCount(%d)",
                super.toString(), getGrayOrAPNGMediaFilePath(), getChildCount());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle param = new Bundle();
        // The children list is written as a Bundle under the key "child", which readFromParcel
        // reads back.
        param.putParcelableArrayList("child", children);
        param.writeToParcel(dest, flags);
        param.clear();

        dest.writeFloat(fallbackAspectRatio);
    }
}
