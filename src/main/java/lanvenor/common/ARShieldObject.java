/*
 * Draws an animated shield object that cannot kill the player. It steps through 24 frames of the
 * shared shield bitmap, slowed by animationDelay, scaled into a 100-unit box adjusted by the phone
 * scale factor. When level debug is on, its collision circle and coordinates are also drawn.
 */
package lanvenor.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import lanvenor.com.ARSettings;
import lanvenor.com.AsteroidRaceActivity;
import lanvenor.com.AsteroidRaceView;

public class ARShieldObject extends SpaceObject
{
	private float spriteWidth;
	private float spriteHeight;
	
	public ARShieldObject(float new_x, float travel_distance, float xspeed, float yspeed,AsteroidRaceActivity a,int animationDelay) 
	{
		super(new_x,travel_distance,xspeed,yspeed,a);
		width=(int)(100f*ARSettings.phoneScaleFactor);
		height=(int)(100f*ARSettings.phoneScaleFactor);
		
		// Frame size is taken in the constructor, so the shield bitmap must be loaded before any
		// shield is created.
		spriteWidth=AsteroidRaceView.shieldSprite.getWidth() / 24f;
		spriteHeight=AsteroidRaceView.shieldSprite.getHeight();
		
		canKillPlayer=false;
		this.animationDelay=animationDelay;
	}
	
	public void drawObject(Canvas c,float travel_distance) 
	{
		// The frame advances every animationDelay+1 draw calls and wraps from 23 back to 0.
		if(animationDelayCnt<animationDelay)
		{
			animationDelayCnt++;
		}
		else
		{
			animationDelayCnt=0;
			spriteIndex++;
			if(spriteIndex>23)
			{
				spriteIndex=0;
			}
		}
		
		// The source rectangle picks frame i from columns round(w*i) to round(w*(i+1)-1). The
		// destination box is centred on the object, with y shifted by travel_distance.
		Rect src=new Rect(Math.round(spriteWidth*Math.abs(spriteIndex)),0,Math.round((spriteWidth)*(Math.abs(spriteIndex)+1)-1),Math.round(spriteHeight));
		RectF dest=new RectF(this.x-width/2,this.y+travel_distance-height/2,this.x+width/2,this.y+travel_distance+height/2);
		c.drawBitmap(AsteroidRaceView.shieldSprite,src,dest,p);
		
		if(activity.view.level.showDebug)
		{
			c.drawCircle(x, y+travel_distance, radius, p);
			c.drawText("("+ Float.toString(x) + ", " + Float.toString(y) + ")", x,y+travel_distance,p);
		}
	}
}
