/*
 * Checks that XmlReader reads forward like a cursor. Each getAttribute or getElement call starts
 * searching where the last match ended, so repeated calls step through repeated entries and an
 * item that was already passed can't be found again.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class XmlReaderTest {
    @Test
    public void repeatedEntriesAndWholeNames() throws Exception {
        XmlReader reader = new XmlReader(Data.read("good.xml"));
        assertEquals("2", reader.getAttribute("num"));
        assertEquals("1", reader.getAttribute("id"));
        assertEquals("金创药", reader.getAttribute("n"));
        assertEquals("2", reader.getAttribute("id"));
        assertEquals("还魂丹", reader.getAttribute("n"));
        // After both goods, the next "num" found is the one for the cards section.
        assertEquals("the next num is the cards'", "7", reader.getAttribute("num"));
        assertEquals("-6", reader.getAttribute("f"));
        // Attribute names must match whole, so "b" does not match inside "bb".
        assertNull(new XmlReader("<a bb=\"1\"/>").getAttribute("b"));
    }

    @Test
    public void nestedAndEmptyElements() throws Exception {
        String level = Data.read("battle_1.xml");
        XmlReader reader = new XmlReader(level);
        // getElement returns the element's inner text, which is wrapped in a new reader to read
        // nested content.
        XmlReader map = new XmlReader(reader.getElement("map"));
        assertEquals("1", map.getAttribute("num"));
        assertEquals("2", map.getAttribute("t"));
        assertEquals("32", map.getAttribute("tileW"));
        assertEquals(64, TextUtil.split(map.getElement("array"), ";").size());
        // The outer reader's position is now past the map element, so this "num" comes from later
        // in the level.
        assertEquals("the position is past the map", "2", reader.getAttribute("num"));
        // A fresh reader is needed because the outer one may already be past fightContent.
        XmlReader fight = new XmlReader(new XmlReader(level).getElement("fightContent"));
        assertEquals("4,0;0,7", fight.getElement("unreachcells"));
        assertEquals("1,1,4", fight.getElement("playerpos"));
        XmlReader player = new XmlReader("<p><events></events><goods/><weapons>3,0;</weapons></p>");
        // Both an open and close pair with nothing inside and a self-closed tag give an empty
        // string.
        assertEquals("", player.getElement("events"));
        assertEquals("", player.getElement("goods"));
        assertEquals("3,0;", player.getElement("weapons"));
        // The cursor is already past events, so a second lookup returns null.
        assertNull(player.getElement("events"));
    }
}
