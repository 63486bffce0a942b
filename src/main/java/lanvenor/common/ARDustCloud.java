/*
 * A harmless dust-cloud obstacle. A single bitmap is centred on x and on y shifted by
 * travel_distance. When level debug is on, its collision circle and coordinates are drawn as well.
 */
package lanvenor.common;

import android.graphics.Canvas;

import lanvenor.com.AsteroidRaceActivity;
import lanvenor.com.AsteroidRaceView;

public class ARDustCloud extends SpaceObject
{	
	public ARDustCloud(float new_x, float travel_distance, float xspeed, float yspeed,AsteroidRaceActivity a) 
	{
		super(new_x,travel_distance,xspeed,yspeed,a);
		canKillPlayer=false;
		
		width=AsteroidRaceView.dustcloud.getWidth();
		height=AsteroidRaceView.dustcloud.getHeight();
		
		// The radius is half the bitmap's diagonal. For example, 100x100 gives
		// sqrt(5000+5000)=100, halved to 50.
		radius=(int)Math.sqrt((width*width)/2+(height*height)/2)/2;
	}
	
	public void drawObject(Canvas c,float travel_distance) 
	{
		c.drawBitmap(AsteroidRaceView.dustcloud, x-AsteroidRaceView.dustcloud.getWidth()/2, y+travel_distance-AsteroidRaceView.dustcloud.getHeight()/2, p);
		if(activity.view.level.showDebug)
		{
			c.drawCircle(x, y+travel_distance, radius, p);
			c.drawText("("+ Float.toString(x) + ", " + Float.toString(y) + ")", x,y+travel_distance,p);
		}
	}
}
