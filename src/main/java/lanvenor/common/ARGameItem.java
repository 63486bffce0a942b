/*
 * A serializable reference to a game item, pairing an ItemType with an id.
 */
package lanvenor.common;

import java.io.Serializable;

public class ARGameItem implements Serializable
{
	public ARCommon.ItemType type;
	public int item_id;
	
	public ARGameItem(ARCommon.ItemType in_type,int id)
	{
		type=in_type;
		item_id=id;
	}
	
	public ARGameItem(int in_type,int id)
	{
		// in_type is an ordinal, so 0 is Ship and 1 is Weapon. Any other value throws
		// ArrayIndexOutOfBoundsException.
		type=ARCommon.ItemType.values()[in_type];
		item_id=id;
	}
}
