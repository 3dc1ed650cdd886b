// Stand-in for AndroidX appcompat's SwitchCompat (an AAR): the platform Switch, whose track is at least mSwitchWidth wide.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {

	/**
	 * Never assigned in this stub, so it stays 0 and onMeasure never sets a minimum; AppCompat
	 * computes it while measuring.
	 */
	private int mSwitchWidth;

	public SwitchCompat(Context context) {
		super(context);
	}

	public SwitchCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mSwitchWidth > 0) {
			setSwitchMinWidth(mSwitchWidth);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
