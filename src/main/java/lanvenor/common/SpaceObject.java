/*
 * Base for drifting level objects, holding position, velocity, a collision radius and animation
 * counters. y is a level coordinate, and adding travel_distance gives its screen position.
 */
package lanvenor.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import lanvenor.com.AsteroidRaceActivity;

public abstract class SpaceObject {
	public float x;
	public float y;
	public float xspeed;
	public float yspeed;
	public int width;
	public int height;
	protected int radius;
	protected AsteroidRaceActivity activity;
	public int orientation;
	protected int spriteIndex;
	protected int animationDelay;
	protected int animationDelayCnt;
	public boolean canKillPlayer;

	public int getRadius() { return radius; }
	public void setRadius(int r) { radius = r; }

	protected Paint p;

	public SpaceObject(float new_x, float travel_distance, float xspeed, float yspeed, AsteroidRaceActivity a) {
		x = new_x;
		y = travel_distance;
		width = 0;
		height = 0;
		this.xspeed = xspeed;
		this.yspeed = yspeed;
		activity = a;
		radius = 0;
		orientation = 0;
	
		p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.GRAY);
		p.setStrokeWidth(2);

		spriteIndex = 0;
		animationDelay = 0;
		animationDelayCnt = 0;
	}
	
	public void move() {
		
		// A step on either axis that would leave its band is skipped rather than clamped, so the
		// object stops on that axis. x may go 100 pixels past either side of the view.
		if (x + xspeed > -100 && x + xspeed < activity.view.getWidth() + 100)
			x += xspeed;
		
		if (y + yspeed + activity.view.level.travel_distance > 0 && y + yspeed + activity.view.level.travel_distance < activity.view.getHeight())
			y += yspeed;
	}
	
	public abstract void drawObject(Canvas c, float travel_distance);

	public boolean intersects(SpaceObject so)
	{
		// Tests circle overlap with the distance truncated to an int. Example: radii 10 and 5 with
		// centres 14.9 apart give 14, which is below 15, so the objects intersect.
		int dist = (int)Math.sqrt(Math.pow(so.x - this.x, 2) + Math.pow(so.y - this.y, 2));
		return dist < (so.radius + this.radius);
	}

	
}
