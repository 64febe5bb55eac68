/*
 * Runs a scripted step that checks whether the player has every event and good named in its goal.
 * If any is missing, the step just ends. Otherwise it either opens a save confirmation and waits
 * for a key through execute(int), or goes straight to finishScene. finishScene shows closing
 * credits and quits when the next level is the end marker, and otherwise loads the next scene.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class SaveProgressStep extends Step {
    private Vector requiredEvents;
    private Vector requiredGoods;
    private String nextLevel;
    private boolean askSave;
    
    public SaveProgressStep(String goal, String nextLevel, boolean askSave) {
        this.requiredEvents = new Vector();
        this.requiredGoods = new Vector();
        
        this.nextLevel = nextLevel;
        this.askSave = askSave;
        
        // Goals look like "e:a;g:b", which gives events ["a"] and goods ["b"]. The two-character
        // prefix is expected at the start, and parts with neither prefix are ignored. A null goal
        // makes split return null, which then throws.
        Vector parts = TextUtil.split(goal, ";");
        for (int i = 0; i < parts.size(); i++) {
            String str = (String) parts.elementAt(i);
            if (str.indexOf("e:") != -1) {
                this.requiredEvents.addElement(str.substring(2));
                System.out.println("rule:" + str.substring(2));
            }
            else if (str.indexOf("g:") != -1) {
                this.requiredGoods.addElement(str.substring(2));
            }
        }
        // This type value is passed to the confirmation dialog in execute().
        this.type = 'e';
    }

    public final void execute() throws GameException {
        Player saveData = GameContext.getInstance().saveData;
        for (int i = 0; i < this.requiredEvents.size(); i++) {
            // The first missing requirement finishes the step with no save and no scene change.
            if (!saveData.hasEvent((String) this.requiredEvents.elementAt(i))) {
                this.finished = true;
                return;
            }
        }
        for (int i = 0; i < this.requiredGoods.size(); i++) {
            if (!saveData.hasGood((String) this.requiredGoods.elementAt(i))) {
                this.finished = true;
                return;
            }
        }
        
        // The dialog path returns without finishing; execute(int) completes the step once a key is
        // pressed.
        if (this.askSave) {
            System.out.println("保存进度");
            
            BattleState battle = (BattleState)GameContext.getInstance().scene.scene;
            battle.choiceBox = new QuantityDialog();
            Screen.pushPage(battle.choiceBox);
            Image bg = ResourceUtil.loadImage("/confirm_bg.png");
            Image button = ResourceUtil.loadImage("/confirm_button.png");
            battle.choiceBox.setup(
                    "请确认是否要保存进度", 10, 10, bg, 11, 11,
                    button, 32, 16,
                    button, 32, 16,
                    this.type, 0, 0,
                    20);
            return;
        }
        this.finishScene();
    }
    
    public final void execute(int keyCode) throws GameException {
        Player saveData = GameContext.getInstance().saveData;
        SaveStore store = new SaveStore();
        switch (keyCode) {
        // Key 4 means save. mapId is set to the next level before serializing, so loading slot 2
        // resumes there. Key 6 skips saving, and any other key returns with the dialog still open.
        case Canvas.KEY_NUM4:
            ((BattleState)GameContext.getInstance().scene.scene).choiceBox.flash(0);
            System.out.println("保存进度");
            saveData.mapId = this.nextLevel;
            store.saveSlot(2, saveData.toXml());
            System.out.println("jindu" + saveData.toXml());
            break;
        case Canvas.KEY_NUM6:
            ((BattleState)GameContext.getInstance().scene.scene).choiceBox.flash(1);
            System.out.println("不保存进度");
            break;
        default:
            return;
        }
        this.finishScene();
    }

    private void finishScene() throws GameException {
        // This literal marks the end of the story. The credits stay up for 10 seconds, blocking
        // the thread, and then the midlet quits.
        if (this.nextLevel.equals("to be continued")) {
            GameScreen scene = GameContext.getInstance().scene;
            TextItem scrollText = new TextItem();
            scrollText.alignMode = 1;
            String[] textLines = new String[] {
                "感谢使用示例工作室出品《纣王传》","请关注示例工作室近推出",
                "力作<<女娲传>>","Email : support@studio.example",
                "MSN: support@studio.example"
            };
            scrollText.setTextLines(
                textLines, null,
                ResourceUtil.loadImage("/txt_ud.png"), textLines.length, 12, 0, 
                ResourceUtil.loadImage("/confirm_bg.png"), 11, 11
            );
            scrollText.redraw();
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scene.removeEffect(scrollText);
            scene.render();
            GameContext.getInstance().midlet.quit();
        }
        else {
            // The loader is built with a fixed name, and the level it should open travels through
            // saveData.mapId, which is set before setScene.
            DataLoader loader = new DataLoader("city2_5");
            GameContext.getInstance().saveData.mapId = this.nextLevel;
            GameContext.getInstance().scene.setScene(loader);
        }
    }
}
