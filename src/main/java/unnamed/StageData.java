/*
 * Fills a stage from an XML resource: its name, a TileMap read from the map element, and one
 * BattleUnit per unit described, appended to units.
 */
package unnamed;

import java.util.Vector;

public abstract class StageData {
    public TileMap map;
    public Vector units;
    public String name;

    public void load(String resource) throws GameException {
        XmlReader reader = new XmlReader(resource);
        reader.getAttribute("id");

        this.name = reader.getAttribute("name");
        this.map = new TileMap();
        this.map.load(reader.getElement("map"));

        int count = Integer.parseInt(reader.getAttribute("num"));
        // units is reused when already set, so loading twice appends the second stage's units
        // after the first stage's.
        if (this.units == null)
            this.units = new Vector();
        // num gives the number of groups, and each group repeats one unit description count times.
        // For example, type 2 with count 3 adds three EnemyUnits.
        for (int i = 0; i < count; i++) {
            char type = reader.getAttribute("type").charAt(0);
            int num = Integer.parseInt(reader.getAttribute("count"));
            for (int j = 0; j < num; j++) {
                BattleUnit unit;
                // Type '2' creates EnemyUnit, '4' creates Unit tagged '4', '3' creates AllyUnit,
                // and anything else creates Warrior. An empty type attribute throws.
                if (type == '2') {
                    unit = new EnemyUnit();
                } else {
                    if (type == '4') {
                        unit = new Unit();
                        unit.type = '4';
                    } else if (type == '3') {
                        unit = new AllyUnit();
                    } else {
                        unit = new Warrior();
                    }
                }
                // These attributes are read again for each unit in the group.
                unit.label = reader.getAttribute("name");
                unit.cost = Integer.parseInt(reader.getAttribute("seq"));
                unit.kind = reader.getAttribute("career").charAt(0);
                unit.setLevel(Short.parseShort(reader.getAttribute("level")));
                unit.cardId = reader.getAttribute("weapon");
                if (type == '2') {
                    ((EnemyUnit)unit).autoMove = reader.getAttribute("automove").equals("1");
                }
                this.units.addElement(unit);
            }
        }
    }
}
