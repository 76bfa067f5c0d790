/*
 * Draws text into a transparent ARGB bitmap sized by a TextLayout. renderBitmap first splits the
 * text into lines. Vertical layouts get one character per line; text with newlines, or with no
 * font size set, is split at the newlines; otherwise it is wrapped by width at the layout's font
 * size. drawLines then settles a font size, either the layout's or one fitted to the widest line,
 * and draws each line into an equal-height band. Each line is left, right or centre aligned, with
 * the stroke paint drawn after the fill. render turns the result into a BitmapEx and recycles the
 * intermediate bitmap.
 */
package com.rd.vecore.utils.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.rd.lib.utils.PaintUtils;
import com.rd.vecore.graphics.BitmapEx;
import com.rd.vecore.models.TextLayout;

import java.util.ArrayList;

public class TextRenderer {
	private static TextRenderer instance = null;

	public static TextRenderer getInstance() {
		if (instance == null) {
			instance = new TextRenderer();
		}
		return instance;
	}

	private TextRenderer() {
	}

	public BitmapEx render(TextLayout layout, String text, Paint painText, Paint painStroke) {
		Bitmap bmp = renderBitmap(layout, text, null, painText, painStroke);
		BitmapEx bitmapEx = BitmapEx.createBitmap(bmp);
		// The intermediate bitmap is recycled here, so callers of render receive only the
		// BitmapEx.
		bmp.recycle();
		return bitmapEx;
	}

	public Bitmap renderBitmap(TextLayout layout, String text, String ssp, Paint painText, Paint painStroke) {

		int textWidth = layout.getWidth();
		int textHeight = layout.getHeight();
		boolean isVertical = layout.isVertical();
		ArrayList<String> metaLines = new ArrayList<String>();
		if (isVertical) {
			int length = text.length();
			// Each char becomes its own line and gets its own band in drawLines, stacking the text
			// top to bottom.
			for (int i = 0; i < length; i++) {
				metaLines.add(text.substring(i, i + 1));
			}

		} else {
			// 如果有回车,不做拆分
			if (!text.contains("\n") && layout.getFontSize() != 0) {
				// Wrapping uses the inner area. A width of 400 with 20 px padding on each side
				// leaves 360.
				int textWidthPadding = textWidth - layout.getPadding().left - layout.getPadding().right;
				int textHeightPadding = textHeight - layout.getPadding().top - layout.getPadding().bottom;

				// 统一使用相同字号
				painText.setTextSize(layout.getFontSize());

				// 检测换行
				ArrayList<String> lines = wrapLines(painText, text, textWidthPadding, textHeightPadding);
				metaLines.addAll(lines);
			} else {
				// Empty pieces are dropped, so "a\n\nb" yields two lines and blank lines collapse.
				String[] temp = text.split("\n");
				int leng = temp.length;
				for (int i = 0; i < leng; i++) {
					if (!TextUtils.isEmpty(temp[i])) {

						metaLines.add(temp[i]);
					}
				}
			}
		}
		// The layout width and height must be positive, since Bitmap.createBitmap rejects zero
		// sizes.
		Bitmap bmp = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.TRANSPARENT);

		// 绘制
		if (metaLines.size() > 0)
			drawLines(canvas, layout, metaLines, ssp, painText, painStroke);
		return bmp;
	}

	private void drawLines(Canvas canvas, TextLayout layout, ArrayList<String> metaLines, String ssp, Paint painText,
			Paint painStroke) {
		// prepareFontSize sets the size on painText itself and returns it. painTextEx is therefore
		// the same object, and the metrics read below reflect the chosen size.
		Paint painTextEx = prepareFontSize(layout, metaLines, ssp, painText);
		if (painStroke != null)
			painStroke.setTextSize(painTextEx.getTextSize());
		Rect rectPadding = layout.getPadding();
		int textWidth = layout.getWidth();
		int textHeight = layout.getHeight();

		Paint.FontMetrics fm = painText.getFontMetrics();
		int[] h = PaintUtils.getHeight(painText);

		int linesCount = metaLines.size();
		// Each line gets an equal share of the inner height. An inner height of 300 with 3 lines
		// gives 100 px bands. The caller skips empty line lists, which keeps this division
		// nonzero.
		int perLineHeight = (textHeight - rectPadding.top - rectPadding.bottom) / linesCount;
		for (int i = 0; i < linesCount; i++) {

			Rect bounds = new Rect();
			String curText = metaLines.get(i);
			painText.getTextBounds(curText, 0, curText.length(), bounds);
			int curWidth = PaintUtils.getWidth(painText, curText);

			// The baseline goes to the middle of line i's band, shifted by half of h[0] minus the
			// font's bottom extent.
			float baseline = rectPadding.top + (perLineHeight * i) + (h[0] / 2 - fm.bottom + perLineHeight / 2);
			// 对齐方式 3种状态
			if (layout.getAlignment() == TextLayout.Alignment.left) {
				canvas.drawText(curText, rectPadding.left, baseline, painTextEx);
				if (painStroke != null)
					canvas.drawText(curText, rectPadding.left, baseline, painStroke);
			} else if (layout.getAlignment() == TextLayout.Alignment.right) {
				canvas.drawText(curText, (textWidth - rectPadding.right) - curWidth, baseline, painTextEx);
				if (painStroke != null)
					canvas.drawText(curText, (textWidth - rectPadding.right) - curWidth, baseline, painStroke);
			} else {
				// Centring starts at the left padding plus half the free inner width. An inner
				// width of 360 and a line of 200 put x at left + 80.
				int paddingWidth = textWidth - rectPadding.left - rectPadding.right;
				canvas.drawText(curText, rectPadding.left + (paddingWidth - curWidth) / 2, baseline, painTextEx);
				if (painStroke != null)
					canvas.drawText(curText, rectPadding.left + (paddingWidth - curWidth) / 2, baseline, painStroke);
			}

		}
	}

	private String longestLine(ArrayList<String> aryLines) {
		int linesCount = aryLines.size();
		String maxLine = null;
		int maxLength = 0;
		for (int i = 0; i < linesCount; i++) {
			String line = aryLines.get(i);
			int displayWidth = displayWidth(line);
			// Ties go to the later line, because the comparison is >=. The measure counts chars up
			// to 255 as 1 and all others as 2, not pixel widths.
			if (displayWidth >= maxLength) {
				maxLine = aryLines.get(i);
				maxLength = displayWidth;
			}
		}
		return maxLine;
	}

	private int displayWidth(String cs) {
		int count = 0;
		for (int i = 0; i < cs.length(); i++) {
			int codePoint = Character.codePointAt(cs, i);
			if (codePoint >= 0 && codePoint <= 255) { // 单字节字符
				count++;
			} else { // 双字节字符,汉字
				count += 2;
			}
		}
		return count;
	}

	private Paint prepareFontSize(TextLayout layout, ArrayList<String> aryLines, String ssp, Paint painText) {
		// A positive layout size wins. Otherwise the size is fitted, and in that case renderBitmap
		// did not wrap, so the lines come from newlines only.
		if (layout.getFontSize() > 0)
			painText.setTextSize(layout.getFontSize());
		else {
			String longestLine = longestLine(aryLines);// 文本最长行
			Rect container = new Rect(0, 0, layout.getWidth(), layout.getHeight());// 容器
			fitTextSize(longestLine, container, layout.getPadding(), painText, aryLines.size());// 适应
		}
		return painText;
	}

	private void fitTextSize(String longestLine, Rect rect, Rect rectPadding, Paint p, int maxLineCount) {

		int width = rect.width() - (rectPadding.left + rectPadding.right);
		int height = rect.height() - (rectPadding.bottom + rectPadding.top);
		int dMax = Math.min(width, height);
		// The search starts at the smaller inner side, capped at 200, and steps down by 3 until
		// the widest line fits the width and its height fits a 1/maxLineCount share. For example,
		// 360x300 inner with 3 lines starts at 200 and must reach a bounds height under 100. It
		// stops once the size falls below 3.
		float suitableTextSize = Math.min(dMax, 200);// 最大文字
		p.setTextSize(suitableTextSize);

		Rect bounds = new Rect();
		p.getTextBounds(longestLine, 0, longestLine.length(), bounds);
		while (PaintUtils.getWidth(p, longestLine) >= width || bounds.height() >= (height / maxLineCount)) {
			p.getTextBounds(longestLine, 0, longestLine.length(), bounds);
			if (suitableTextSize < 3)
				break;
			p.setTextSize(suitableTextSize -= 3);

		}

	}

	private ArrayList<String> wrapLines(Paint paint, String text, int maxWidth, int maxHeight) {

		// All spaces are removed before measuring, so wrapped lines never contain spaces.
		text = text.replace(" ", "").trim();// 空格对最终显示区域影响，取消
		ArrayList<String> lines = new ArrayList<String>();
		int length = text.length();
		if (length > 0) {
			int istart = 0, upper = length - 1, limit = length;
			while (istart < limit) {
				for (int i = istart; i < limit; i++) {
					int lineWidth = PaintUtils.getWidth(paint, text.substring(istart, i + 1));
					// When the prefix through char i overflows, the line breaks before that char and
					// the next line starts at it; a char wider than the box takes a line of its own.
					if (lineWidth > maxWidth) {
						// With maxWidth 100 and 30 px chars, the prefix "abcd" at i=3 measures
						// 120. That gives the line "abc", and the next line starts at "d". When i
						// equals istart, end becomes istart+1, so the loop always advances.
						int end = Math.max(i, istart + 1);
						lines.add(text.substring(istart, end));
						istart = end;
						break;
					} else if (i == upper) {
						lines.add(text.substring(istart, limit));
						istart = limit;
						break;
					}
				}
			}
		}
		return lines;
	}
}
