/*
 * An immutable step in a queue of bar animations: the constructor fixes the bar index and both
 * weights, and the getters only read them.
 */
package com.alsania.show.bean.landlord;

/**
 * One queued progress-bar weight change: which bar, and the weights it goes from and to.
 */
public class WeightAnimation {
	private int index;
	private float start;
	private float end;

	public WeightAnimation(int index, float start, float end) {
		this.index = index;
		this.start = start;
		this.end = end;
	}

	public int getIndex() {
		return index;
	}

	public float getStart() {
		return start;
	}

	public float getEnd() {
		return end;
	}
}
