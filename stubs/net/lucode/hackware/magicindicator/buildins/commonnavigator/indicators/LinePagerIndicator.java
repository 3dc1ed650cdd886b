// Stand-in for MagicIndicator's LinePagerIndicator (not served): a rounded line under the current tab that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

	public static final int MODE_MATCH_EDGE = 0;
	public static final int MODE_WRAP_CONTENT = 1;
	public static final int MODE_EXACTLY = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF line = new RectF();
	private List<Rect> titles = new ArrayList<>();
	private int mode = MODE_MATCH_EDGE;
	private float roundRadius;
	private float lineWidth;
	private float lineHeight;

	public LinePagerIndicator(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		lineHeight = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setRoundRadius(float roundRadius) {
		this.roundRadius = roundRadius;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	@Override
	public void onPositionDataProvide(List<Rect> titleBounds) {
		titles = titleBounds;
	}

	private float left(Rect title) {
		// MODE_WRAP_CONTENT spans the whole title here, as MODE_MATCH_EDGE does, while the library
		// fits the line to the title's text bounds.
		return mode == MODE_EXACTLY ? title.centerX() - lineWidth / 2 : title.left;
	}

	private float right(Rect title) {
		return mode == MODE_EXACTLY ? title.centerX() + lineWidth / 2 : title.right;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (titles.isEmpty()) {
			return;
		}
		Rect current = titles.get(Math.min(Math.max(position, 0), titles.size() - 1));
		Rect next = titles.get(Math.min(Math.max(position + 1, 0), titles.size() - 1));
		// Moves linearly with the offset; the library lets start and end interpolators shape this
		// motion.
		line.left = left(current) + (left(next) - left(current)) * positionOffset;
		line.right = right(current) + (right(next) - right(current)) * positionOffset;
		line.bottom = getHeight();
		line.top = getHeight() - lineHeight;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
	}
}
