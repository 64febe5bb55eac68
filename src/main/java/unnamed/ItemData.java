package unnamed;

public final class ItemData extends Item {

   public char kind;
   public short amount;

   /**
    * amount arrives as a byte, so it starts in -128..127; category is always 53.
    */
   public ItemData(String name, String description, int price, int value, byte amount) {
      this.name = name;
      this.description = description;
      this.price = price;
      this.value = value;
      this.amount = (short)amount;
      this.category = 53;
   }
}
