/*
 * Holds a player's save data and converts it to and from XML text. load reads the header
 * attributes, the units and the events, goods and weapons elements through XmlReader; toXml writes
 * the same fields back, with goods and weapons as "id,number;" pairs. The first unit read becomes
 * leader and the rest go into units, which is why toXml writes num as units.size() + 1.
 * exchangeWeapon swaps a stored weapon with a battle unit's card when CombatRules accepts the
 * type, and removeGood lowers or drops a stack. toXml dereferences leader and units, so load or
 * direct assignment must set them first.
 */
package unnamed;

import java.util.Vector;

/**
 * Player state. goods/goodsCounts and weapons/weaponWear are parallel vectors; every add or
 * remove must touch both at the same index.
 */
public final class Player {

    public Unit leader;
    public String username;
    public String nick;
    public String mapId;
    public Vector units;
    public int money;

    public Vector goods = new Vector();

    public Vector goodsCounts = new Vector();

    public Vector weapons = new Vector();

    public Vector weaponWear = new Vector();

    public Vector events = new Vector();

    public Vector extras = new Vector();

    public Player() {
    }

    /**
     * Linear scan; event must be non-null, since equals is called on it.
     */
    public final boolean hasEvent(String event) {
        for (int i = 0; i < this.events.size(); i++) {
            if (event.equals(this.events.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of goods only; the count is not checked, so any entry still in goods counts as
     * owned.
     */
    public final boolean hasGood(String goodId) {
        for (int i = 0; i < this.goods.size(); i++) {
            if (goodId.equals(this.goods.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    public final void load(String xml) throws GameException {
        XmlReader xmlReader = new XmlReader(xml);
        this.username = xmlReader.getAttribute("username");
        this.nick = xmlReader.getAttribute("nick");
        this.mapId = xmlReader.getAttribute("mapid");
        // Integer.parseInt throws NumberFormatException if money or num is not a plain integer.
        this.money = Integer.parseInt(xmlReader.getAttribute("money"));
        int unitCount = Integer.parseInt(xmlReader.getAttribute("num"));
        this.units = new Vector();
        // The first unit is the leader, the others are kept in units
        for (int i = 0; i < unitCount; i++) {
            if (i == 0) {
                this.leader = new Unit(xmlReader.getAttribute("attribute"));
            } else {
                this.units.addElement(new Unit(xmlReader.getAttribute("attribute")));
            }
        }
        this.events = TextUtil.split(xmlReader.getElement("events"), ";");
        String goodsText = xmlReader.getElement("goods");
        Vector pairs = TextUtil.split(goodsText, ";");
        this.goods = new Vector();
        this.goodsCounts = new Vector();
        // Each pair is "id,count"; for example "potion,3" adds "potion" to goods and Integer 3 to
        // goodsCounts at the same index.
        for (int i = 0; i < pairs.size(); i++) {
            String pair = (String) pairs.elementAt(i);
            Vector split = TextUtil.split(pair, ",");
            this.goods.addElement(split.elementAt(0));
            this.goodsCounts.addElement(Integer.valueOf((String) split.elementAt(1)));
        }
        String weaponsText = xmlReader.getElement("weapons");
        Vector weaponPairs = TextUtil.split(weaponsText, ";");
        this.weapons = new Vector();
        this.weaponWear = new Vector();
        for (int i = 0; i < weaponPairs.size(); i++) {
            String pair = (String) weaponPairs.elementAt(i);
            Vector split = TextUtil.split(pair, ",");
            this.weapons.addElement(split.elementAt(0));
            this.weaponWear.addElement(Integer.valueOf((String) split.elementAt(1)));
        }
    }

    public final String toXml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<player ");
        xml.append(new StringBuffer().append("username=\"").append(this.username).append("\" ").toString());
        xml.append(new StringBuffer().append("nick=\"").append(this.nick).append("\" ").toString());
        xml.append(new StringBuffer().append("mapid=\"").append(this.mapId).append("\" ").toString());
        xml.append(new StringBuffer().append("money=\"").append(this.money).append("\" ").toString());
        xml.append(">\n");
        // The count includes the leader, matching how load treats the first unit.
        xml.append(new StringBuffer().append("<units num=\"").append(this.units.size() + 1).append("\">\n").toString());
        xml.append(this.leader.serialize());
        for (int i = 0; i < this.units.size(); i++) {
            xml.append(((Unit) this.units.elementAt(i)).serialize());
        }
        xml.append("</units>");
        xml.append("<events>");
        for (int i = 0; i < this.events.size(); i++) {
            // Every event is followed by ";"; for example, events a and b are written as "a;b;".
            xml.append(new StringBuffer().append((String) this.events.elementAt(i)).append(";").toString());
        }
        xml.append("</events>");
        xml.append("<goods>");
        for (int i = 0; i < this.goods.size(); i++) {
            xml.append(new StringBuffer().append((String) this.goods.elementAt(i)).append(",").append(((Integer) this.goodsCounts.elementAt(i)).intValue()).append(";").toString());
        }
        xml.append("</goods>");
        xml.append("<weapons>");
        for (int i = 0; i < this.weapons.size(); i++) {
            xml.append(new StringBuffer().append((String) this.weapons.elementAt(i)).append(",").append(((Integer) this.weaponWear.elementAt(i)).intValue()).append(";").toString());
        }
        xml.append("</weapons>");
        xml.append("</player>");
        return xml.toString();
    }

    /**
     * i is an index into weapons. If the stored card fits the unit, the two swap: the slot takes
     * the unit's card and status, and the unit takes the stored card and wear. Either way the same
     * unit object is returned.
     */
    public final BattleUnit exchangeWeapon(int i, BattleUnit battleUnit) {
        String cardId = (String) this.weapons.elementAt(i);
        if (CombatRules.matchesItemType(battleUnit, GameContext.getInstance().getCardDef(cardId))) {
            int wearLevel = ((Integer) this.weaponWear.elementAt(i)).intValue();
            this.weapons.setElementAt(battleUnit.cardId, i);
            this.weaponWear.setElementAt(new Integer(battleUnit.status), i);
            battleUnit.cardId = cardId;
            // The cast keeps only the low byte, so a stored wear above 127 wraps to a negative
            // status.
            battleUnit.status = (byte) wearLevel;
        }
        return battleUnit;
    }

    public final void removeGood(String goodId) {
        for (int i = 0; i < this.goods.size(); i++) {
            if (((String) this.goods.elementAt(i)).equals(goodId)) {
                Integer count = (Integer) this.goodsCounts.elementAt(i);
                // A count above 1 drops by one, for example 3 to 2; a count of 1 or less removes
                // both parallel entries.
                if (count.intValue() > 1) {
                    this.goodsCounts.setElementAt(new Integer(count.intValue() - 1), i);
                } else {
                    this.goods.removeElementAt(i);
                    this.goodsCounts.removeElementAt(i);
                }
            }
        }
    }
}
