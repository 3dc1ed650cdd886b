// Stand-in for MagicIndicator's IPagerIndicator (not served): the mark under the current tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * Lacks the library's onPageSelected and onPageScrollStateChanged; Rects replace PositionData.
 */
public interface IPagerIndicator {

	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onPositionDataProvide(List<Rect> titleBounds);
}
