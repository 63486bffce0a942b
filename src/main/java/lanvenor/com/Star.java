/*
 * A background star with a position, a size and a speed.
 */
package lanvenor.com;

import android.graphics.PointF;

class Star {
	public PointF pt;
	public float size, speed;

	public Star(PointF pt, float size, int speed) {
		this.pt = pt;
		this.size = size;
		this.speed = speed;
	}

}
