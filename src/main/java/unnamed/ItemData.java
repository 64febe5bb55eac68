package unnamed;

public final class ItemData extends Item {

   public char effect;
   public short amount;

   /**
    * amount arrives as a byte, so it starts in -128..127; kind is always 53 ('5').
    */
   public ItemData(String name, String id, int sellPrice, int buyPrice, byte amount) {
      this.name = name;
      this.id = id;
      this.sellPrice = sellPrice;
      this.buyPrice = buyPrice;
      this.amount = (short)amount;
      this.kind = 53;
   }
}
