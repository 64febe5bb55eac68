/*
 * Keeps one shared context holding the current scene, the save data, the midlet and two tables of
 * definitions keyed by id. loadDefs fills both tables from a single XML reader, and the getters
 * look up entries from those tables. getInstance creates the context the first time it is asked
 * for, and other classes reach the scene and save data through it.
 */
package unnamed;

import com.telbelio.client.MainMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class GameContext {

    private static GameContext instance;	
    public GameScreen scene;
    public Hashtable itemDefs;
    public Player saveData;
	public MainMidlet midlet;
	public Hashtable cardDefs;

	public GameContext() {
        this.itemDefs = new Hashtable();
        this.cardDefs = new Hashtable();
    }
    
    public final void loadDefs(String path) {
        XmlReader data = new XmlReader(path);
        // The same attribute names are read once per entry, so the values come in document order.
        // The item block with its "num" count must come before the card block. A malformed number
        // throws NumberFormatException, and a duplicate id replaces the earlier entry.
        int num = Integer.parseInt(data.getAttribute("num"));
        for (int i = 0; i < num; i++) {
            String id = data.getAttribute("id");
            this.itemDefs.put(id, new ItemData(data.getAttribute("n"), id,
                    Integer.parseInt(data.getAttribute("sp")), Integer
                            .parseInt(data.getAttribute("bp")), Byte.parseByte(data
                            .getAttribute("f"))));
        }
        num = Integer.parseInt(data.getAttribute("num"));
        for (int i = 0; i < num; i++) {
            String id = data.getAttribute("id");
            this.cardDefs.put(id, new CardDef(data.getAttribute("n"), id,
                    Integer.parseInt(data.getAttribute("sp")), Integer
                            .parseInt(data.getAttribute("bp")), Short
                            .parseShort(data.getAttribute("f")), Byte.parseByte(data
                            .getAttribute("u")),
                            Integer.parseInt(data.getAttribute("seq")), Integer
                                    .parseInt(data.getAttribute("wt")), Short
                                    .parseShort(data.getAttribute("hit"))));
        }
    }

    /**
     * get itemData
     */
    public final ItemData getItemDef(String id) {
        // Hashtable.get returns null for an id that is not loaded, and callers get that null back.
        return (ItemData) this.itemDefs.get(id);
    }
    
    /**
     * get cardDef
     */
    public final CardDef getCardDef(String id) {
        return (CardDef) this.cardDefs.get(id);
    }

    public final Graphics getGraphics() {
        // scene must be assigned before this is called, or it throws NullPointerException.
        return this.scene.getBufferGraphics();
    }

    public static GameContext getInstance() {
    	// The context is created lazily with no synchronization, so the first call should come
    	// from one thread.
    	if (instance == null) {
    		instance = new GameContext();
    	}
    	return instance;
    }
}
