/*
 * Reads and writes single string records in the record store named fengshen_save, converting the
 * bytes with UTF-8. Each public method sets recordIndex, and value too when writing, then a
 * private helper opens the store, moves that one record and closes the store. After a read, value
 * holds the text. loadValue and saveValue use record 1, and loadValue hands the text to the
 * context's loadDefs. Failures come back as GameException "5".
 */
package unnamed;

public final class SaveStore extends RecordStoreWrapper {

   private int recordIndex;
   public String value;
   private String encoding = "UTF-8";

   public SaveStore() {
      super("fengshen_save");
   }

   /**
    * An empty store is first filled with placeholder records. Any failure surfaces as
    * GameException "5"; the store is closed either way.
    */
   private void readRecord() throws GameException {
      try {
         this.open();
         if(this.store.getNumRecords() == 0) {
            this.initRecords();
         }

         byte[] data = this.store.getRecord(this.recordIndex);
         this.value = new String(data, this.encoding);
      } catch (Exception e) {
         e.printStackTrace();
         throw new GameException("5");
      } finally {
         try {
            this.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

   }

   public final void initRecords() throws GameException {
      try {
         this.open();
         // Every existing record is overwritten with the text "null", then records are added until
         // there are six; a store that already has six or more gets none added.
         String empty = "null";
         int count = this.store.getNumRecords();
         int length = empty.getBytes().length;

         int i;
         for(i = 0; i < count; ++i) {
            this.store.setRecord(i + 1, empty.getBytes(), 0, length);
         }

         for(i = 0; i < 6 - count; ++i) {
            this.store.addRecord(empty.getBytes(), 0, length);
         }
         
      } catch (Exception e) {
         e.printStackTrace();
         throw new GameException("5");
      } finally {
         try {
            this.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

   }

   private void writeRecord() throws GameException {
      try {
         this.open();
         byte[] data = this.value.getBytes(this.encoding);
         this.store.setRecord(this.recordIndex, data, 0, data.length);
      } catch (Exception e) {
         e.printStackTrace();
         throw new GameException("5");
      } finally {
         // value is cleared whether the write succeeds or fails.
         this.value = null;

         try {
            this.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public final void loadValue() throws GameException {
      this.recordIndex = 1;

      try {
         this.readRecord();
      } catch (Exception e) {
         e.printStackTrace();
         throw new GameException("5");
      }
      GameContext.getInstance().loadDefs(this.value);
       
   }

   public final void saveValue(String value) throws GameException {
      this.recordIndex = 1;
      this.value = value;
      this.writeRecord();
   }

   public final void loadSlot(int slot) throws GameException {
      this.recordIndex = slot;
      this.readRecord();
      // Slot 5 also reads the next record, so value ends up holding record 6's text rather than
      // record 5's.
      if(slot == 5) {
         ++this.recordIndex;
         this.readRecord();
      }

   }

   public final void saveSlot(int slot, String value) throws GameException {
      this.recordIndex = slot;
      this.value = value;
      this.writeRecord();
   }
}
