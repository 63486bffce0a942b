/*
 * Draws and animates an asteroid that can kill the player. It cycles through 24 frames laid side
 * by side in one shared bitmap. While canKillPlayer is false, it counts draw calls up to safetime
 * and then becomes deadly again, and it can flicker during that time. Hit points start equal to
 * its radius, and a red bar and label appear once it is damaged.
 */
package lanvenor.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;

import lanvenor.com.ARSettings;
import lanvenor.com.AsteroidRaceActivity;
import lanvenor.com.AsteroidRaceView;

public class ARAsteroid extends SpaceObject
{
	public boolean enableFlickering=false;
	
	/**
	 * Field initializers run before the constructor body, so the shared asteroid bitmap must
	 * already be loaded when an asteroid is created.
	 */
	private float spriteWidth=AsteroidRaceView.asteroidSprites.getWidth() / 24f;
	private float spriteHeight=AsteroidRaceView.asteroidSprites.getHeight();
	
	private boolean dodraw;
	private int flickerCnt;
	public int safetime;
	private int safecnt;
	
	public int hp;
	public int max_hp;
	
	private Paint mp;
	
	public ARAsteroid(float new_x, float travel_distance, float xspeed, float yspeed,AsteroidRaceActivity a,int animationDelay) 
	{
		super(new_x,travel_distance,xspeed,yspeed,a);
		
		width=(int)(100f*ARSettings.phoneScaleFactor);
		height=(int)(100f*ARSettings.phoneScaleFactor);
		
		dodraw=true;
		this.animationDelay=animationDelay;
		
		canKillPlayer=true;
		flickerCnt=0;
		safetime=0;
		safecnt=0;
		
		// A larger radius means more hit points, and setRadius keeps radius, hp and max_hp equal.
		hp=this.radius;
		max_hp=this.radius;
		
		mp=new Paint();
		mp.setColor(Color.RED);
		mp.setTextSize(30f*ARSettings.phoneScaleFactor);
		mp.setStrokeWidth(1f);
		mp.setTextAlign(Align.CENTER);
	}
	
	public void setRadius(int r)
	{
		radius=r;
		hp=radius;
		max_hp=radius;
	}
	
	public void drawObject(Canvas c,float travel_distance) 
	{
		// The safety timer and flicker are advanced here, once per draw call. With TargetFPS 30,
		// visibility toggles whenever flickerCnt passes 3, so every fourth frame.
		if(!canKillPlayer)
		{
			safecnt++;
			
			if(safecnt>=safetime)
			{
				canKillPlayer=true;
				safecnt=0;
			}
			flickerCnt++;
			
			if(flickerCnt>ARSettings.TargetFPS/10)
			{
				dodraw=!dodraw;
				flickerCnt=0;
			}
		}
		else
		{
			dodraw=true;
		}
		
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
		
		// With flickering disabled, the asteroid is always drawn, but the safety timer above still
		// runs.
		if(!enableFlickering)
		{
			dodraw=true;
		}
		
		if(dodraw)
		{
			
			// Frame i spans columns round(w*i) to round(w*(i+1)-1). For example, a 2400-pixel
			// sheet gives w=100, so frame 3 covers 300 to 399.
			Rect src=new Rect(Math.round(spriteWidth*Math.abs(spriteIndex)),0,Math.round((spriteWidth)*(Math.abs(spriteIndex)+1)-1),Math.round(spriteHeight));
			RectF dest=new RectF(this.x-width/2,this.y+travel_distance-height/2,this.x+width/2,this.y+travel_distance+height/2);
			c.drawBitmap(AsteroidRaceView.asteroidSprites,src,dest,p);
					
			if(activity.view.level.showDebug)
			{
				c.drawCircle(x, y+travel_distance, radius, p);
				c.drawText("("+ Float.toString(x) + ", " + Float.toString(y) + ")", x,y+travel_distance,p);
			}
			if(hp<max_hp)
			{			
				c.drawText("HP: "+Integer.toString(hp)+"/ "+Integer.toString(max_hp),x,y+travel_distance,mp);
				// The float cast avoids integer division. With hp 30 of 60, the bar is half the
				// sprite's width.
				c.drawLine(dest.left,dest.bottom,dest.left + dest.width()*((float)hp/max_hp),dest.bottom,mp);
			}
		}
	}
}
