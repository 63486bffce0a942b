/*
 * A tree of store entries: GenerateMenuLayout builds a root with Weapons and Ships branches. Each
 * leaf carries a price, a description and an item holding the matching ARShip.GunType or
 * ARShip.ShipType. Nodes link upward through parent and downward through children, in insertion
 * order.
 */
package lanvenor.common;

// Represents a node in the hierarchy of nodes
// that represents our ship stuff.  It all basically
// has the same properties, almost.
public class ARStoreNode {
    /**
     * Null only for the root.
     */
    public ARStoreNode parent;
    public String name;
    public java.util.Vector<ARStoreNode> children;
    public String description;
    /**
     * Price of the item; branch nodes get 0.
     */
    public int cost;

    // Object reference to what this item represents
    // to the actual program.  Could be anything.
    public Object item;

    /**
     * Sets parent but does not add the node to parent.children, so the caller must do that
     * separately, as GenerateMenuLayout does.
     */
    public ARStoreNode(ARStoreNode in_parent, String in_name, String in_descripion, int in_cost, Object in_item) {
        parent = in_parent;
        children = new java.util.Vector<ARStoreNode>();
        name = in_name;
        description = in_descripion;
        cost = in_cost;

        item = in_item;
    }

    /**
     * Used for branch nodes. item is left null, so code reading item must handle branches.
     */
    public ARStoreNode(ARStoreNode in_parent, String in_name) {
        parent = in_parent;
        name = in_name;
        children = new java.util.Vector<ARStoreNode>();
        description = "";
        cost = 0;
    }

    /**
     * Leaves are added in rising price order, and children keep that order because Vector
     * preserves insertion order.
     */
    public static ARStoreNode GenerateMenuLayout() {
        ARStoreNode menu = new ARStoreNode(null, "Main Menu");

        ARStoreNode weapons = new ARStoreNode(menu, "Weapons");
        ARStoreNode blaster = new ARStoreNode(weapons, "Blaster",
                "A slow shooting pulse cannon that causes low amounts of damage.",
                30, ARShip.GunType.Blaster);
        weapons.children.add(blaster);
        ARStoreNode xblaster = new ARStoreNode(weapons, "XBlaster",
                "A faster shooting pulse cannon that causes low amounts of damage.",
                60, ARShip.GunType.XBlaster);
        weapons.children.add(xblaster);
        ARStoreNode xlrBlaster = new ARStoreNode(weapons, "XLRBlaster",
                "A medium speed dual pulse cannon that does medium damage.",
                100, ARShip.GunType.XLRBlaster);
        weapons.children.add(xlrBlaster);
        ARStoreNode xlrBlaster2000 = new ARStoreNode(weapons, "XLRBlaster2000",
                "A faster dual pulse cannon that does high damage.",
                200, ARShip.GunType.XLRBlaster2000);
        weapons.children.add(xlrBlaster2000);
        ARStoreNode xlrBlaster4000 = new ARStoreNode(weapons, "XLRBlaster4000",
                "A fast tri-pulse cannon that causes extreme damage.",
                400, ARShip.GunType.XLRBlaster4000);
        weapons.children.add(xlrBlaster4000);
        ARStoreNode crossShotX2 = new ARStoreNode(weapons, "CrossShotX2",
                "A fast speed gun with side shooters to protect against side shooting asteroids.",
                1200, ARShip.GunType.CrossShotX2);
        weapons.children.add(crossShotX2);
        menu.children.add(weapons);

        ARStoreNode ships = new ARStoreNode(menu, "Ships");
        ARStoreNode shreaker = new ARStoreNode(ships, "Shreaker",
                "A standard transport class ship.",
                50, ARShip.ShipType.Shreaker);
        ships.children.add(shreaker);
        ARStoreNode dragonfly = new ARStoreNode(ships, "Dragonfly",
                "A smaller lower profile ship than the Shreaker.",
                600, ARShip.ShipType.Dragonfly);
        ships.children.add(dragonfly);
        menu.children.add(ships);

        return menu;
    }
}
