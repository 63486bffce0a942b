/*
 * Tracks an explosion's location, size and current animation frame, which starts at 2 and advances
 * at a rate set by the size.
 */
package lanvenor.com;

import android.graphics.PointF;

class ExplosionInfo {
	public int getAnimationStep() {
		return cnt;
	}

	/**
	 * A frame lasts delay+1 ticks. With size 100, delay is 2, so frames advance on ticks 1, 4, 7
	 * and so on.
	 */
	public void tick() {
		if (delayCnt < delay) {
			delayCnt++;
		} else {
			cnt++;
			delayCnt = 0;
		}
	}

	PointF location;
	public int size;
	private int cnt, delay, delayCnt;

	public ExplosionInfo(PointF location, int size) {
		this.location = location;
		this.cnt = 2;
		this.size = size;
		this.delay = size / 50;
		this.delayCnt = 2;
	}

}
