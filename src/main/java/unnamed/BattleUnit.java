/*
 * Holds one battle unit's grid cell, screen position, combat stats and sprite frame. placeAt and
 * walk turn grid cells into screen coordinates through the battle map reached via GameContext, and
 * they record the unit as the occupant of its cell. paint draws the sprite at that screen position
 * minus the scene's view origin. computeDamage produces harm values that are zero or below, and
 * isDead compares the harm built up in damage against maxHp.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class BattleUnit {
	
	public int col;
	public int row;
    private int screenX;
    private int screenY;
	public String label;
	public String cardId;
	public byte subState;
	public char kind;
	public char type;
	public char job = '1';
	public short level;
	public short maxHp = 20;
    public short moveRange = 4;
	public short damage;
	public short agility;

	public short defence;
	public short magic;
	public short hitChance;
    public short speed;
    public short strength;
	public byte status;
	
	public byte frame = 4;
	public PlainSprite sprite;
	public int cost;

	public final void paint(Graphics g) {
		
        // The sprite frame is built from type and frame. Type '2' starts at 0 and other types at
        // 4; frames 2 to 5 add 2, and odd frames add 1. For example, type '1' with frame 5 gives
        // 4+2+1=7, drawn mirrored because frame is at least 4.
        int bodyOffset = 0;
        if (type == '2') {
            bodyOffset = 0;
        }
        else {
            bodyOffset = 4;
        }

        if (frame >= 4) {
            this.sprite.setTransform(Sprite.TRANS_MIRROR);
        }
        else {
            this.sprite.setTransform(Sprite.TRANS_NONE);
        }

        if (frame == 2 || frame == 3
				|| frame == 4 || frame == 5) {
            bodyOffset += 2;
        }
		bodyOffset += frame % 2;
		this.sprite.setFrame(bodyOffset);
		GameScreen scene = GameContext.getInstance().scene;
		// screenX/screenY are world pixels, so subtracting the view origin places the sprite
		// relative to the camera.
		this.sprite.setPosition(this.screenX - scene.viewX, this.screenY - scene.viewY);
		this.sprite.paint(g);
	}

	/**
	 * Units of kind '5' deal their card power flat. Otherwise power is scaled by the element bonus
	 * percent, then the attacker's strength and the target's defence are applied. A negative
	 * result is harm, which the caller subtracts from damage, so a result above 0 is returned as 0
	 * and an attack never heals. For example, power -10, bonus 20, strength 3 and defence 2 gives
	 * -10*120/100-3+2=-13.
	 */
	public final short computeDamage(BattleUnit other) {	
		if (other.kind == '5')
			return other.getCard().power;
		
		short result = (short) (other.getCard().power * (100 + CombatRules
				.elementBonus(other, this)) / 100 - other.strength + this.defence);
		// Any unit of type '1' must be a Unit, or the cast throws. Its level in the card's skill
		// picks a threshold row, and that row's first value is taken off the result.
		if (other.type == '1') { 
			Unit alliedUnit = (Unit)other;
			result -= CombatRules.levelExpThresholds[alliedUnit.skillLevels[other
			        .getCard().skillIndex]][0];
		}
		if (result > 0)
			return 0;
		else
			return result;
	}

	public final boolean rollHit() {
		// The millisecond clock mod 100 gives 0..99, so hitChance works as a percent. At 100 or
		// more the roll always hits, and at 0 or below it never does.
		if (System.currentTimeMillis() % 100L < this.hitChance)
			return true;
		return false;
	}
	
	/** 
	 * 是否已经死亡 
	 * */
	public final boolean isDead() {
		// The unit dies once the built-up harm reaches its maximum, e.g. maxHp 20 with damage 20.
		if (this.maxHp - this.damage <= 0) {
			return true;
		}
		return false;
	}

    public static int getBaseRange() {
        return 1;
    }

	public final int getAttackRange() {
		// Kinds '2' and '5' reach two tiles, and every other kind reaches one.
		if (this.kind == '2')
			return 2;
		if (this.kind == '1')
			return 1;
		if (this.kind == '5')
			return 2;

		return 1;
	}
	
	public final void placeAt(int col, int row) {
		this.col = col;
		this.row = row;
		BattleState battleState = (BattleState)GameContext.getInstance().scene.scene;
		int[] coord = battleState.level.map.getTilePosition(col, row);
		this.screenX = coord[0];
        // The sprite is drawn 20 pixels above the tile position. walk uses the same offset, so the
        // two must stay equal.
        this.screenY = coord[1] - 20;
		battleState.level.map.tiles[col][row].occupant = this;
	}
	
	public final void moveTo(int screenX, int screenY) {
		GameScreen scene = GameContext.getInstance().scene;
		this.screenX = screenX;
		this.screenY = screenY;
		// When a scene exists, the camera follows the unit and the scene is redrawn after each
		// move.
		if (scene != null) {
			scene.setCamera(this.screenX, this.screenY);
			scene.render();
		}
	}
	
	public final void walk(byte direction) {
		GameScreen scene = GameContext.getInstance().scene;
		BattleState battleState = (BattleState)scene.scene;
		int oldCol = this.col;
		int oldRow = this.row;
		// Direction 0 moves up, 4 down and 2 left; any other value moves right. The direction also
		// becomes the frame, so in paint 4 and above are mirrored.
		if (direction == 0)
			this.row--;
		else if (direction == 4)
			this.row++;
		else if (direction == 2)
			this.col--;
		else
			this.col++;
		
		int[] coord = battleState.level.map.getTilePosition(this.col, this.row);
		this.frame = direction;
        // Half the distance to the target tile, e.g. a tile 40 pixels to the right gives a
        // 20-pixel first step.
        int stepX = (coord[0] - screenX) / 2;
        int stepY = (coord[1] - 20 - screenY) / 2;
		// The mid-step is drawn with the next frame and then restored, which gives a two-pose
		// walk. It blocks the calling thread for about 200 ms per tile.
		this.frame += 1;
		this.moveTo(this.screenX + stepX, this.screenY + stepY);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.frame -= 1;
		this.moveTo(coord[0], coord[1] - 20);
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.frame = direction;
		
		// Occupancy changes only after the animation, so the old cell still holds the unit while
		// it moves.
		battleState.level.getCells()[this.col][this.row].occupant = this;
		battleState.level.getCells()[oldCol][oldRow].occupant = null;
	}

	/** 
	 * 升级 
	 * */
	public final void setLevel(int level) {
		// Stats are reset before the points are handed out, so calling this again does not stack.
		// Level 1 hands out zero points.
		CombatRules.resetStats(this);
		this.level = (short) level;
		CombatRules.distributeStatPoints(this, level - 1);
    }

	/** 
	 * 获取所有数据
	 * */
	public final CardDef getCard() {
		return GameContext.getInstance().getCardDef(this.cardId);
    }
    
    public final short getMoveRange() {
        // The result is kept between 3 and 5: the default 4 is returned as is, 7 gives 5 and 1
        // gives 3.
        if (moveRange > 5) {
            return 5;
        }
        if (moveRange < 3) {
            return 3;
        }
        return moveRange;
    }

}
