/*
 * A bullet drawn as a short streak. Each move shifts currentPoint by the speed and keeps the
 * previous position in lastPoint, and drawObject draws the segment between the two, shifted by
 * travel_distance.
 */
package lanvenor.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import lanvenor.com.AsteroidRaceActivity;

public class ARBullet extends SpaceObject
{
	 private PointF currentPoint;
     private PointF lastPoint;
     public Paint p;
	
	public ARBullet(float x, float y, float xspeed, float yspeed,AsteroidRaceActivity a) 
	{
		super(x, y, xspeed, yspeed,a);
		this.xspeed = xspeed;
        this.yspeed = yspeed;
        
        lastPoint = new PointF(x,y);
        currentPoint = new PointF(x,y);
        
        p = new Paint();
        p.setColor(Color.CYAN);
        p.setStrokeWidth(3f);
        p.setAntiAlias(true);
        
        // The collision radius is fixed at 2 for every bullet.
        radius=2;
	}
	
	public void move()
	{
		// The copy must come before the offset so that lastPoint holds the previous step; the
		// streak is then exactly one speed step long.
		lastPoint.set(currentPoint);
        currentPoint.offset(xspeed, yspeed);
        
        // The inherited x and y mirror currentPoint so they follow the bullet.
        x=currentPoint.x;
		y=currentPoint.y;
	}
	
	public void drawObject(Canvas c,float travel_distance)
	{
		//Draw the line from the current point back to the last point.
        c.drawLine(currentPoint.x, currentPoint.y+travel_distance, 
                lastPoint.x, lastPoint.y+travel_distance, p);
	}
}
