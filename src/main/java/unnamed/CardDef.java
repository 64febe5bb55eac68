package unnamed;

/**
 * An equipment card. power is negative for weapons and positive for heals; category is the class
 * (1 to 5) that may use it; a negative durability never wears out.
 */
public final class CardDef extends Item {

    public short power;
    public byte category;
    public int skillIndex;
    public char cardType;
    public short durability;

    public CardDef(String name, String id, int sellPrice, int buyPrice, short power, byte category, int skillIndex, int cardType, short durability) {
        this.name = name;
        this.id = id;
        this.sellPrice = sellPrice;
        this.buyPrice = buyPrice;
        this.power = power;
        this.category = category;
        this.skillIndex = skillIndex;
        this.cardType = (char) cardType;
        this.durability = durability;
        this.kind = '7';
    }
}
