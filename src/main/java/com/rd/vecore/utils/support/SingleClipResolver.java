/*
 * Decides whether a project is just one unedited media clip that can be used as it is. It returns
 * that clip's MediaObject only if several conditions all hold. No custom drawing, magic-edit
 * option, orientation flag, music, watermark or trailer may be set. The single scene must hold
 * exactly one unedited media, whose width and aspect ratio match the output. Any total duration
 * given must match the clip. Every overlay list must be null or empty. Otherwise it returns null,
 * so callers treat null as "needs full composition".
 */
package com.rd.vecore.utils.support;

import com.rd.vecore.Music;
import com.rd.vecore.models.BlendEffectObject;
import com.rd.vecore.models.CustomDrawObject;
import com.rd.vecore.models.DewatermarkObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Trailer;
import com.rd.vecore.models.WatermarkBuilder;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.internal.FragTimeLineInfo;
import com.rd.vecore.models.internal.LayerMedia;
import com.rd.vecore.utils.MiscUtils;
import com.rd.xpk.editor.modal.AnimationEffects;

import java.util.List;

public class SingleClipResolver {
	public static MediaObject resolve(float ratio, int videoWidth,
			int magicEditOption, boolean oriention,
			List<Music> mMusicList, WatermarkBuilder builder, Trailer trailer,
			List<Scene> mSceneList, int totalUsedTime,
			List<CaptionLiteObject> mLiteList,
			List<CaptionLiteObject> mLiteExternalList,
			List<CaptionObject> mCaptionList,
			List<DewatermarkObject> dewatermarkObjects,
			List<BlendEffectObject> blendImageObjects,
			List<AnimationEffects> animationEffectsList, List<LayerMedia> layerMedias, 
			List<FragTimeLineInfo> fragTimeLines, List<CustomDrawObject> drawObjects) {
		if(drawObjects!=null&&drawObjects.size()>0){
			return null;
		}
		if (magicEditOption != 0) {
			return null;
		}
		if (oriention) {
			return null;
		}
		if (mMusicList != null && mMusicList.size() > 0) {
			return null;
		}
		if (builder != null) {
			return null;
		}
		if (trailer != null) {
			return null;
		}
		MediaObject videoObject = null;
		// The do/while(false) lets each failed scene check break out with videoObject still null.
		// mSceneList is dereferenced without a null check, so it must be non-null.
		do {
			List<MediaObject> list;
			if (mSceneList.size() != 1
					|| (list = mSceneList.get(0).getAllMedia()) == null
					|| list.size() != 1)
				break;
			videoObject = list.get(0);
			if (!videoObject.getInternalObj().isUnedited()) {
				videoObject = null;
			}
		} while (false);

		if (videoObject != null) {// 不做处理
			// The ratio uses exact float equality. A 1920x1080 clip gives 1.7777778 and matches
			// only a ratio that evaluates to the same float.
			if (videoObject.getWidth() != videoWidth
					|| videoObject.getWidth() / (float) videoObject.getHeight() != ratio) {
				return null;
			}
			// Zero means no total duration was given; any other value (ms) must equal the clip's
			// intrinsic duration.
			if (totalUsedTime != 0
					&& totalUsedTime != MiscUtils.s2ms(videoObject.getIntrinsicDuration())) {
				return null;
			}

			// These list checks run only once a qualifying clip is found. Any non-empty list
			// forces null.
			if (mLiteList != null && mLiteList.size() > 0) {
				return null;
			}
			if (mLiteExternalList != null && mLiteExternalList.size() > 0) {
				return null;
			}

			if (mCaptionList != null && mCaptionList.size() > 0) {
				return null;
			}

			if (dewatermarkObjects != null && dewatermarkObjects.size() > 0) {
				return null;
			}
			if (blendImageObjects != null && blendImageObjects.size() > 0) {
				return null;
			}
			if (animationEffectsList != null && animationEffectsList.size() > 0) {
				return null;
			}
			if (layerMedias != null && layerMedias.size() > 0) {
				return null;
			}
			if (fragTimeLines != null && fragTimeLines.size() > 0) {
				return null;
			}
		}
		return videoObject;
	}
}
