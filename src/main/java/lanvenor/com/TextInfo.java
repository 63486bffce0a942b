/*
 * Floating text that moves by a fixed speed on each draw and expires after a set number of draws.
 */
package lanvenor.com;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextInfo {
	private float x, y, xspeed, yspeed;
	private int life, cnt = 0;
	private String text;
	private Paint p;

	public TextInfo(String text, float x, float y, float xspeed, float yspeed, int life, Paint p) {
		this.x = x;
		this.y = y;
		this.life = life;
		this.text = text;
		this.p = p;
		this.xspeed = xspeed;
		this.yspeed = yspeed;
	}

	public boolean isDone() {
		// True once Draw has run life+1 times.
		return cnt > life;
	}

	public void Draw(Canvas c) {
		cnt++;
		x += xspeed;
		y += yspeed;
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(text, x, y, p);
		// Sets the alignment back to left, so the given Paint is left aligned after each draw.
		p.setTextAlign(Paint.Align.LEFT);
	}

}
