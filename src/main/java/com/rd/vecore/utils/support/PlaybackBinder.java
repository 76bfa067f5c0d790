/*
 * Attaches a media group to, or detaches it from, the playback view of a video view. The view and
 * the custom-draw object come from the setters, so those must be called before bind. bind does
 * nothing while the view, the draw object or the group is null, while unbind needs only the view
 * and the group. The VirtualVideo given to the constructor is stored but not read here.
 */
package com.rd.vecore.utils.support;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.MGroup;

// 绑定播放
public class PlaybackBinder {
    private VirtualVideoView videoView;
    private VirtualVideo virtualVideo;
    private CustomDrawM customDraw;

    public PlaybackBinder(VirtualVideo virtual) {
        this.virtualVideo = virtual;
    }

    public void setVideoView(VirtualVideoView videoView) {
        this.videoView = videoView;
    }

    public void setCustomDraw(CustomDrawM customDraw) {
        this.customDraw = customDraw;
    }

    public void bind(MGroup mGroup) {
        if (videoView == null || customDraw == null || mGroup == null)
            return;
        mGroup.enableNoneDefaultOutput(true);
        mGroup.enableDelayedLoad(true);
        videoView.getPlaybackView().addOrUpdateSource(mGroup, customDraw, false, true);

    }

    public void unbind(MGroup mGroup) {
        if (videoView == null || mGroup == null)
            return;
        videoView.getPlaybackView().removePreparedSource(mGroup, true);
      
    }
}
