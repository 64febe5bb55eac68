/*
 * Holds the steps tied to a battle condition and tests the condition against the level of the
 * current BattleState. Type 107 compares two units picked by index. Type 101 is met when no living
 * unit of type 50 remains, and then moves type-52 units into the player's unit list. Type 102 is
 * met when no living unit of type 49, 51 or 52 remains, and then rebuilds the player from save
 * record 2.
 */
package unnamed;

import java.util.Vector;

public final class StepCondition {

   public Step[] steps;
   private char type;
   private int indexA;
   private int indexB;
   /**
    * Only the 107 branch sets this; once it is set, check returns false for every type.
    */
   private boolean done = false;

   public StepCondition(char type, byte kind, short count) {
      this.steps = new Step[count];
      this.type = type;
   }

   public StepCondition(byte kind, short count, int indexA, int indexB) {
      this.indexA = indexA;
      this.indexB = indexB;
      this.steps = new Step[count];
      this.type = 107;
   }

   public final boolean check() throws GameException {
      int i;
      if(this.done) {
         return false;
      } else {
         BattleState battle = (BattleState)GameContext.getInstance().scene.scene;
         LevelData level = battle.level;
         // True once, when the unit at indexB is dead and the unit at indexA is the entry in turnOrder
         // just before battle.unitIndex.
         if(this.type == 107) {
            BattleUnit first = (BattleUnit)level.units.elementAt(this.indexA);
            BattleUnit second = (BattleUnit)level.units.elementAt(this.indexB);
            if(second.isDead() && first == level.turnOrder.elementAt(battle.unitIndex - 1)) {
               return this.done = true;
            }
         } else {
            BattleUnit unit;
            if(this.type == 101) {
               for(i = 0; i < level.units.size(); ++i) {
                  unit = (BattleUnit)level.units.elementAt(i);
                  if(!unit.isDead() && unit.type == 50) {
                     return false;
                  }
               }

               Vector units = level.units;
               Player player = GameContext.getInstance().saveData;

               for(i = 0; i < units.size(); ++i) {
                  unit = (BattleUnit)units.elementAt(i);
                  if(unit.type == 52) {
                     player.units.addElement(unit);
                     // Switching the type to 49 keeps the same unit from being added again on a
                     // later check.
                     unit.type = 49;
                  }
               }

               return true;
            }

            if(this.type == 102) {
               for(i = 0; i < level.units.size(); ++i) {
                  unit = (BattleUnit)level.units.elementAt(i);
                  if(!unit.isDead() && (unit.type == 49 || unit.type == 51 || unit.type == 52)) {
                     return false;
                  }
               }

               SaveStore store = new SaveStore();
               // The saved text builds a new Player that replaces saveData.
               store.loadSlot(2);
               Player player = new Player();
               player.load(store.value);
               GameContext.getInstance().saveData = player;
               return true;
            }
         }

         return false;
      }
   }
}
