/*
 * Per-user flight record: growing lists of x, y and overall speed samples, plus ship type and
 * level. It starts with empty lists, a Shreaker ship and level 1.
 */
package lanvenor.common;

import java.util.Vector;

public class ARFlightInfo
{
	public int user_id;
	public Vector<Float> xspeed;
	public Vector<Float> yspeed;
	public Vector<Float> speed;
	public ARShip.ShipType ship_type;
	public int level;
	public ARFlightInfo(int in_user_id)
	{
		user_id=in_user_id;
		xspeed=new Vector<Float>();
		yspeed=new Vector<Float>();
		speed=new Vector<Float>();
		ship_type=ARShip.ShipType.Shreaker;
		level=1;
	}
}
