/*
 * Opens a named MIDP record store, creating it if absent, and closes it, prefixing any close
 * failure with the store name.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public abstract class RecordStoreWrapper {
    public RecordStore store;
    private String storeName;

    public RecordStoreWrapper(String storeName) {
        this.storeName = storeName;
    }

	public final void open() throws Exception {
		// Flags: create if missing, authmode 1 (any MIDlet suite may access it), writable.
		this.store = RecordStore.openRecordStore(this.storeName, true, 1, true);
		System.out.println(new StringBuffer("recordStore.getNumRecords()")
				.append(this.store.getNumRecords()).toString());
	}

	public final void close() throws Exception {
		if (this.store != null) {
			try {
				this.store.closeRecordStore();
			} catch (Exception e) {
				throw new Exception(new StringBuffer(String.valueOf(this.storeName))
						.append(":Close :").append(e).toString());
			}
		}
	}
}
