/*
 * Party member with eight skill slots, each with a level and an experience counter, plus overall
 * experience. load fills every field from a semicolon-separated list of 37 values. serialize
 * writes the same fields in the same order as a unit element's attribute value, so that value can
 * be read back by load. gainExp adds experience and calls levelUp at 100 points; levelUp raises
 * stats through CombatRules and shows the gains.
 */
package unnamed;

import java.util.Vector;

public class Unit extends BattleUnit {
    public boolean selected = false;
    /**
     * Indexed by a card's skillIndex. Both arrays must keep eight entries to match the 16 values
     * that load and serialize handle.
     */
    public int[] skillLevels = new int[8];
    public int[] skillExp = new int[8];
    public int exp;
    public Unit() {
        // The default constructor tags the unit as type 1; load overwrites type from field 17.
        type = '1';
    }
    public Unit(final String str) {
        load(str);
    }
    public final void load(String str) {
        // Requires at least 37 fields, indices 0 to 36. Fewer fields throw from elementAt, and a
        // non-numeric field throws NumberFormatException.
        Vector items = TextUtil.split(str, ";");
        label = (String) items.elementAt(0);
        subState = Byte.parseByte((String) items.elementAt(1));
        col = Integer.parseInt((String) items.elementAt(2));
        row = Integer.parseInt((String) items.elementAt(3));
        level = Short.parseShort((String) items.elementAt(4));
        maxHp = Short.parseShort((String) items.elementAt(5));
        damage = Short.parseShort((String) items.elementAt(6));
        strength = Short.parseShort((String) items.elementAt(7));
        agility = Short.parseShort((String) items.elementAt(8));
        hitChance = Short.parseShort((String) items.elementAt(9));
        defence = Short.parseShort((String) items.elementAt(10));
        magic = Short.parseShort((String) items.elementAt(11));
        speed = Short.parseShort((String) items.elementAt(12));
        moveRange = Short.parseShort((String) items.elementAt(13));
        kind = ((String) items.elementAt((int) 14)).charAt(0);
        job = ((String) items.elementAt(15)).charAt(0);
        cost = Integer.parseInt((String) items.elementAt(16));
        type = ((String) items.elementAt(17)).charAt(0);
        cardId = (String) items.elementAt(18);
        frame = Byte.parseByte((String) items.elementAt(19));
        skillLevels[0] = Integer.parseInt((String) items.elementAt(20));
        skillLevels[1] = Integer.parseInt((String) items.elementAt(21));
        skillLevels[2] = Integer.parseInt((String) items.elementAt(22));
        skillLevels[3] = Integer.parseInt((String) items.elementAt(23));
        skillLevels[4] = Integer.parseInt((String) items.elementAt(24));
        skillLevels[5] = Integer.parseInt((String) items.elementAt(25));
        skillLevels[6] = Integer.parseInt((String) items.elementAt(26));
        skillLevels[7] = Integer.parseInt((String) items.elementAt(27));
        skillExp[0] = Integer.parseInt((String) items.elementAt(28));
        skillExp[1] = Integer.parseInt((String) items.elementAt(29));
        skillExp[2] = Integer.parseInt((String) items.elementAt(30));
        skillExp[3] = Integer.parseInt((String) items.elementAt(31));
        skillExp[4] = Integer.parseInt((String) items.elementAt(32));
        skillExp[5] = Integer.parseInt((String) items.elementAt(33));
        skillExp[6] = Integer.parseInt((String) items.elementAt(34));
        skillExp[7] = Integer.parseInt((String) items.elementAt(35));
        exp = Integer.parseInt((String) items.elementAt(36));
    }
    /**
     * Field order matches load, with a semicolon after every value including exp, and the whole
     * list quoted as the attribute value.
     */
    public final String serialize() {
        StringBuffer out = new StringBuffer();
        out.append("<unit attribute=\"" + label + ";");
        out.append(String.valueOf(subState) + ";");
        out.append(String.valueOf(col) + ";");
        out.append(String.valueOf(row) + ";");
        out.append(String.valueOf(level) + ";");
        out.append(String.valueOf(maxHp) + ";" + damage + ";" + strength + ";" + agility + ";" + hitChance + ";" + defence + ";" + magic + ";" + speed + ";" + moveRange + ";");
        out.append(String.valueOf(kind) + ";");
        out.append(String.valueOf(job) + ";");
        out.append(String.valueOf(cost) + ";");
        out.append(String.valueOf(type) + ";");
        out.append(String.valueOf(cardId) + ";");
        out.append(String.valueOf(frame) + ";");
        for (int i = 0; i < skillLevels.length; i++) {
            out.append(String.valueOf(skillLevels[i]) + ";");
        }
        for (int i = 0; i < skillExp.length; i++) {
            out.append(String.valueOf(skillExp[i]) + ";");
        }
        out.append(String.valueOf(exp) + ";\"");
        out.append("/>");
        return out.toString();
    }
    public final void levelUp() {
        level++;
        short oldMaxHp = maxHp;
        short oldStrength = strength;
        short oldAgility = agility;
        short oldHitChance = hitChance;
        short oldDefence = defence;
        short oldMagic = magic;
        short oldSpeed = speed;
        short oldMoveRange = moveRange;
        // The old values are kept so that only the stats this call raised are listed, each with
        // its gain. For example, strength going from 10 to 12 adds a +2 line.
        CombatRules.distributeStatPoints(this, 1);
        Vector lines = new Vector();
        lines.addElement("升级了");
        if(maxHp > oldMaxHp) {
            lines.addElement("生命+"+(maxHp-oldMaxHp));
        }
        if(strength > oldStrength) {
            lines.addElement("力量+"+(strength-oldStrength));
        }
        if(agility > oldAgility) {
            lines.addElement("敏捷+"+(agility-oldAgility));
        }
        if(hitChance > oldHitChance) {
            lines.addElement("幸运+"+(hitChance-oldHitChance));
        }
        if(defence > oldDefence) {
            lines.addElement("防御+"+(defence-oldDefence));
        }
        if(magic > oldMagic) {
            lines.addElement("魔力+"+(magic-oldMagic));
        }
        if(speed > oldSpeed) {
            lines.addElement("速度+"+(speed-oldSpeed));
        }
        if(moveRange > oldMoveRange) {
            lines.addElement("移动+"+(moveRange-oldMoveRange));
        }
        String[] info = new String[lines.size()];
        for (int i = 0; i < info.length; i++) {
            info[i] = (String)lines.elementAt(i);
        }
        GameScreen screen = GameContext.getInstance().scene;
        TextItem span = new TextItem();
        span.alignMode = 1;
        span.setTextLines(info, null,
                ResourceUtil.loadImage("/txt_ud.png"),
                info.length, 12, 0,
                ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
        span.redraw();
        // Blocks the calling thread for three seconds before the span is removed and the frame
        // redrawn.
        try {
            Thread.sleep(3000);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        screen.removeEffect(span);
        screen.render();
    }

    public final void gainExp(final int n) {
        System.out.println("获得经验值"+n);
        this.exp += n;
        // At most one level per call. With exp 90, gaining 130 gives 220, which triggers one
        // levelUp and carries 120 over.
        if (this.exp >= 100) {
            System.out.println("level up");
            this.exp -= 100;
            levelUp();
            GameScreen scene = GameContext.getInstance().scene;
            // The cast requires the current scene to be a BattleState whenever a level is gained.
            BattleState battle = (BattleState) scene.scene;
            battle.level.isWalkable(col - scene.viewX, row - scene.viewY);
        }
        int idx = getCard().skillIndex;
        // Skill experience shrinks with skill level by integer division. 30 points at level 2 add
        // 10, and fewer than 1+level points add nothing.
        this.skillExp[idx] += n / (1 + this.skillLevels[idx]);
        // The threshold is 100 × (1 + (1+level)/2) in integer math: level 0 needs more than 100,
        // levels 1 and 2 more than 200, and level 3 more than 300. Passing it resets the counter
        // to 0, dropping any excess.
        if (this.skillExp[idx] > 100 * (1 + (1 + this.skillLevels[idx]) / 2)) {
            this.skillExp[idx] = 0;
            this.skillLevels[idx]++;
        }
    }
}
