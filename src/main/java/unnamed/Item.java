package unnamed;

/**
 * What the shops and the item lists share: goods (ItemData, kind '5') and equipment cards
 * (CardDef, kind '7'). id is the key in GameContext's tables and in the player's lists.
 */
public abstract class Item {
    public String name;
    public String id;
    public int sellPrice;
    public int buyPrice;
    public char kind;
}
