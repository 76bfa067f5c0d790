/*
 * Rewrites a single-video clip list into up to three segments for a repeat effect over [start,
 * end] seconds. The first is a lead-in before start at the clip's own speed. The second is a
 * muted, repeating segment over the span at triple speed. The last is a tail after end whose speed
 * is recomputed from its source and timeline lengths. Lists with more than one entry are returned
 * unchanged. Otherwise the list is cleared and refilled in place, and each segment is also bound
 * to the media object when one is given.
 */
package com.rd.vecore.utils.support;

import com.rd.vecore.models.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

class RepeatTimeEffectGenerator implements TimeEffects.Generator {
	String name = "RepeatTimeEffectGenerator";

	@Override
	public List<VisualM> generate(MediaObject mediaObject, float mediaObjectStart, List<VisualM> orignList, float start,
	                              float end, Object... args) {
		if (orignList.size() > 1) {
			return orignList;
		}
		final int START = (int) (start * 1000);
		final int END = (int) (end * 1000);
		final int DURATION = END - START;
		VideoObject resultObject = TimeEffects.getVideoObject(orignList);
		float resultSpeed = resultObject.getSpeed();
		final int resultDuration = resultObject.getDuration();
		final int intrinsicDuration = resultObject.getIntrinsicDuration();
		long previousTime = 0;

		orignList.clear();

		int previousTimeLineFrom = resultObject.getTimelineFrom();
		int previousTimeLineTo;
		// A timelineTo of 0 is treated as unset, and the clip's duration is used as the timeline
		// end.
		if (resultObject.getTimelineTo() == 0) {
			previousTimeLineTo = resultDuration;
		} else {
			previousTimeLineTo = resultObject.getTimelineTo();
		}
		int nextTimeLineFrom;
		int nextTimeLineTo;

		previousTimeLineFrom += previousTime;
		nextTimeLineFrom = previousTimeLineFrom;
		
		VideoObject previousObject = TimeEffects.copy(resultObject);
		final int PREVIOUS_MS = START;
		// With start at 0 no lead-in is made, and the repeat segment begins at the clip's own
		// source start.
		int previousTimeEnd = resultObject.getTimeStart();
		// 处理previousObject
		if (PREVIOUS_MS > 0) {
			// The lead-in's source range grows by START times the speed. For example, START 2000
			// at speed 1.5 maps source timeStart..timeStart+3000 onto timeline from..from+2000,
			// capped at the clip's timeline end.
			nextTimeLineTo = Math.min(nextTimeLineFrom + PREVIOUS_MS, previousTimeLineTo);
			int previousTimeStart = resultObject.getTimeStart();
			previousTimeEnd = (int) (previousTimeStart + PREVIOUS_MS * resultSpeed);

			previousObject.setTimeRange(previousTimeStart, previousTimeEnd);

			previousObject.setTimelineRange(nextTimeLineFrom, nextTimeLineTo);
			nextTimeLineFrom = nextTimeLineTo;
			if (mediaObject != null)
				mediaObject.addBindedImageObjectInternal(previousObject, mediaObjectStart);
			orignList.add(previousObject);
		}

		/* 中间循环--作为重复处理 */
		final VideoObject repeatVideoObject = TimeEffects.copy(resultObject);
		int nextTimeStart = previousTimeEnd;
		// The repeat covers DURATION of timeline at the original speed. A span of 1–3 s at speed 1
		// takes 2000 ms of source from where the lead-in stopped.
		int nextTimeEnd = (int) (nextTimeStart + DURATION * resultSpeed);

		repeatVideoObject.setTimeRange(nextTimeStart, nextTimeEnd);
		
		// The end is measured from the original timeline start plus END, not from the lead-in's
		// end, and is capped at the clip's timeline end.
		nextTimeLineTo = Math.min(previousTimeLineTo, previousTimeLineFrom + END);
		
		repeatVideoObject.setTimelineRange(nextTimeLineFrom, nextTimeLineTo);
		// The speed is tripled only after both ranges are set, so the ranges above use the
		// original speed.
		resultSpeed = resultSpeed*3.0f;
		repeatVideoObject.setSpeed(resultSpeed);
		repeatVideoObject.setAudioMute(true);
		
		repeatVideoObject.enableRepeat(true);
		if (mediaObject != null)
			mediaObject.addBindedImageObjectInternal(repeatVideoObject, mediaObjectStart);
		orignList.add(repeatVideoObject);
		/* 最后结束 */
		nextTimeStart = repeatVideoObject.getTimeEnd();
		// A tail exists only when the span ends before the clip's duration. It resumes where the
		// repeat's source range ended and runs to the original source end.
		if (END < resultDuration) {
			VideoObject endObject = TimeEffects.copy(resultObject);

			endObject.setTimeRange(nextTimeStart, resultObject.getTimeEnd());
			// 已经处理
			nextTimeLineFrom = nextTimeLineTo;
			nextTimeLineTo = previousTimeLineTo;
			endObject.setTimelineRange(nextTimeLineFrom, nextTimeLineTo);
			// The speed is source length over timeline length. For example, 4000 ms of source on a
			// 2000 ms timeline gives 2.0.
			endObject.setSpeed((endObject.getTimeEnd() - endObject.getTimeStart()+0f)
					/(endObject.getTimelineTo() -endObject.getTimelineFrom() ));

			if (mediaObject != null)
				mediaObject.addBindedImageObjectInternal(endObject, mediaObjectStart);
			orignList.add(endObject);
		}

		return orignList;
	}

}
