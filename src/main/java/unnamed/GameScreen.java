/*
 * Drives the game from a canvas. A loop on the caller's thread repeatedly passes the latest key
 * press to the current Screen, then sleeps frameDelay ms. render paints a banded background, the
 * LayerStack, the effect overlays, log messages and a corner cursor into the buffer, then flushes
 * it. keyPressed stores each key press and consumeKey takes it once. setScene swaps the scene
 * while holding the same lock as the update step, so a swap never happens mid-update. Soft keys
 * outside scene state 1 open a two-entry menu form whose commands reload a saved game or quit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseCanvas implements CommandListener {
    /**
     * Latest mapped key, written by keyPressed and cleared by consumeKey; 0 means no key is
     * waiting.
     */
    private int pendingKey = 0;
    public LayerStack layers;
    private Command okCommand;
    private Command backCommand;
    private Form menuForm;
    public boolean paused;
    public SpriteGroup sceneSprites;
    public int mapWidth;
    public int mapHeight;
    /**
     * Milliseconds the loop sleeps after each tick, whether or not it is paused.
     */
    public int frameDelay;
    /**
     * Frame 1 of this sprite is drawn at the bottom-left corner whenever sceneState is not 1.
     */
    private PlainSprite cursor;
    public boolean running;
    /**
     * Top-left corner of the visible window in map coordinates, as last set by setCamera.
     */
    public int viewX;
    public int viewY;
    public Screen scene;
    /**
     * Starts at 1. In state 1 an empty scene is filled with a new GameFlow, and soft keys reach
     * the scene instead of opening the menu. setScene copies the value from each new scene.
     */
    public int sceneState;
    /**
     * Guards scene and sceneState so that updateScene and setScene never run at once; render
     * synchronizes on the canvas instead.
     */
    public Object lock;
    /**
     * ViewLayer overlays painted after the layer stack, in insertion order.
     */
    private Vector effects;

    public GameScreen(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
        // Command types 4 and 2 are MIDP's OK and BACK; commandAction tells the two commands apart
        // by reference.
        this.okCommand = new Command("确定", 4, 1);
        this.backCommand = new Command("返回", 2, 1);
        this.paused = false;
        this.frameDelay = 100;
        this.cursor = new PlainSprite(ResourceUtil.loadImage("/txt_ud.png"), ResourceUtil.loadImage("/txt_ud.png").getWidth() / 2, ResourceUtil.loadImage("/txt_ud.png").getHeight());
        this.running = true;
        this.lock = new Object();
        this.effects = new Vector();

        if (this.menuForm == null)
            createMenu();
        setFullScreenMode(true);

        this.layers = new LayerStack();
        this.sceneState = 1;
    }

    private void updateScene() throws GameException {
        synchronized (this.lock) {
            // In every state the scene receives at most one key per tick. It receives 0 when no
            // key is pending or when a soft key opened the menu.
            switch (this.sceneState) {
                case 1:
                    // Only state 1 creates a scene on demand; the other states use whatever
                    // setScene installed.
                    if (this.scene == null)
                        this.scene = new GameFlow();
                    this.scene.handleKey(consumeKey());
                    break;
                case 2:
                    this.scene.handleKey(consumeKey());
                    break;
                case 3:
                    this.scene.handleKey(consumeKey());
                    break;
                case 4:
                    this.scene.handleKey(consumeKey());
                    break;
            }
        }
    }

    /**
     * The new state is taken from the scene's sceneState. update() runs under the lock, before the
     * loop can pass the new scene any key.
     */
    public final void setScene(Screen newScene) throws GameException {
        synchronized (this.lock) {
            this.sceneState = newScene.sceneState;
            this.scene = newScene;
            this.scene.update();
            System.gc();
        }
    }

    /**
     * Synchronized on the canvas, not on lock, so a frame can be drawn while the update step runs.
     */
    public final synchronized void render() {
        Graphics g = getBufferGraphics();
        //背景
        g.setColor(255);
        g.fillRect(0, 0, getWidth(), getHeight() / 8);
        g.setColor(8959);
        g.fillRect(0, 1 * getHeight() / 8, getWidth(), getHeight() / 8 + 10);
        g.setColor(17663);
        g.fillRect(0, 2 * getHeight() / 8, getWidth(), getHeight() / 8 + 10);
        g.setColor(26367);
        g.fillRect(0, 3 * getHeight() / 8, getWidth(), getHeight() / 8 + 10);
        g.setColor(35071);
        g.fillRect(0, 4 * getHeight() / 8, getWidth(), getHeight() / 8 + 10);
        g.setColor(43775);
        g.fillRect(0, 5 * getHeight() / 8, getWidth(), getHeight() / 8 + 10);
        g.setColor(48127);
        g.fillRect(0, 6 * getHeight() / 8, getWidth(), getHeight() / 8 + 10);
        g.setColor(52479);
        g.fillRect(0, 7 * getHeight() / 8, getWidth(), getHeight() - 7 * getHeight() / 8 + 10);

        // Tile grids and sprites go beneath the overlays and messages drawn below.
        layers.paint(g, 0, 0);
        try {
            // A GameException from one overlay stops the remaining overlays for this frame; its
            // text is added to the on-screen messages.
            for (int i = 0; i < this.effects.size(); i++) {
                ViewLayer layer = (ViewLayer)this.effects.elementAt(i);
                if (layer != null && layer.visible)
                    layer.paint(g);
            }
        } catch (GameException e) {
            ResourceUtil.addMessage(e.toString());
            e.printStackTrace();
        }

        Graphics g2 = getBufferGraphics();
        if (ResourceUtil.messages != null && ResourceUtil.messages.size() > 0) {
            g2.setColor(65280);
            // Each message gets its own row, one font height apart, starting at the top; anchor 20
            // is TOP|LEFT.
            for (int i = 0; i < ResourceUtil.messages.size(); i++) {
                g2.drawString((String)ResourceUtil.messages.elementAt(i), 0, i * g2.getFont().getHeight(), 20);
            }
            g2.setColor(0);
        }
        if (this.sceneState != 1) {
            this.cursor.setFrame(1);
            this.cursor.setPosition(2, getHeight() - this.cursor.getHeight());
            this.cursor.paint(g2);
        }
        flushGraphics();
    }

    public final void startLoop() {
        // Blocks the calling thread until running becomes false.
        gameLoop();
    }

    public final void addLayer(TileGrid tileGrid) {
        this.layers.append(tileGrid);
    }

    public final void addSprite(PlainSprite sprite) {
        this.layers.append(sprite);
    }

    public final void removeSprite(PlainSprite sprite) {
        this.layers.remove(sprite);
    }

    public final Graphics getBufferGraphics() {
        return getGraphics();
    }

    /**
     * Takes the pending key exactly once, so a key pressed between two ticks is seen by only one
     * update.
     */
    public final int consumeKey() {
        int k = 0;
        if (this.pendingKey != 0) {
            k = this.pendingKey;
            this.pendingKey = 0;
        }

        // negative key codes (soft keys) open the menu outside scene state 1
        if (k < 0 && this.sceneState != 1) {
            if (this.menuForm == null)
                createMenu();
            // Shows the menu form over the canvas and returns 0, so the scene gets no key for this
            // soft key press.
            Display.getDisplay(GameContext.getInstance().midlet).setCurrent(this.menuForm);
            this.menuForm.setCommandListener(this);
            return 0;
        }
        return k;
    }

    /**
     * Only the latest key is kept, because each press overwrites the pending one. The number keys
     * are taken by key code; otherwise UP, LEFT, RIGHT, DOWN and FIRE map to the keypad codes for
     * '2', '4', '6', '8' and '5'. Unmapped negative codes are kept so consumeKey can open the menu.
     */
    public final void keyPressed(int keyCode) {
        // Cleared first so that a key mapping to nothing does not leave the previous key pending.
        this.pendingKey = 0;
        System.out.println(keyCode);
        // Digit codes 48 to 57 are matched as they are; any other code is first turned into a game
        // action. For example, a press whose action is UP (1) stores 50.
        switch (keyCode >= 48 && keyCode <= 57 ? keyCode : getGameAction(keyCode)) {
            case 1:
            case 50:
                this.pendingKey = 50;
                return;
            case 2:
            case 52:
                this.pendingKey = 52;
                return;
            case 5:
            case 54:
                this.pendingKey = 54;
                return;
            case 6:
            case 56:
                this.pendingKey = 56;
                return;
            case 8:
            case 53:
                this.pendingKey = 53;
                return;
            case 48:
                this.pendingKey = 48;
                return;
            case 49:
                this.pendingKey = 49;
                return;
            case 51:
                this.pendingKey = 51;
                return;
            case 55:
                this.pendingKey = 55;
                return;
            case 57:
                this.pendingKey = 57;
                return;
        }
        // A negative code gets here only when its game action matched no case.
        if (this.pendingKey == 0 && keyCode < 0)
            this.pendingKey = keyCode;
    }

    private void gameLoop() {
        // The loop only updates; drawing happens only when render is called.
        while (this.running) {
            if (!this.paused) {
                try {
                    updateScene();
                } catch (GameException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(this.frameDelay);
            } catch (Exception exception) {}
        }
    }

    public final void setCamera(int cx, int cy) {
        // Clamps the requested center so the window stays inside the map. With a 240-pixel-wide
        // screen and mapWidth 600, cx 50 becomes 120 (viewX 0) and cx 550 becomes 480 (viewX 360).
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;
        if (cx - halfWidth < 0) {
            cx = halfWidth;
        } else if (this.mapWidth < halfWidth + cx) {
            cx = this.mapWidth - halfWidth;
        }
        if (cy - halfHeight < 0) {
            cy = halfHeight;
        } else if (cy + halfHeight > this.mapHeight) {
            cy = this.mapHeight - halfHeight;
        }
        // The LayerStack and viewX/viewY get the same top-left corner.
        this.layers.setViewWindow(cx - halfWidth, cy - halfHeight, getWidth(), getHeight());
        this.viewX = cx - halfWidth;
        this.viewY = cy - halfHeight;
    }

    public final void addEffect(ViewLayer layer) {
        this.effects.addElement(layer);
    }

    public final void removeEffect(ViewLayer layer) {
        this.effects.removeElement(layer);
    }

    public final void clearEffects() {
        // Also empties the layer stack. Layers are removed from the last index down, so each
        // removal leaves the indices still to visit unchanged.
        this.effects.removeAllElements();
        for (int i = this.layers.getSize() - 1; i >= 0; i--)
            this.layers.remove(this.layers.getLayerAt(i));
    }

    /**
     * Builds the menu: an exclusive (type 1) choice group with a load entry at index 0 and a quit
     * entry at index 1, plus the OK and Back commands.
     */
    private void createMenu() {
        this.menuForm = null;
        this.menuForm = new Form("主 菜 单");
        String[] choices = { "读取存档", "退出游戏" };
        ChoiceGroup cg = new ChoiceGroup("请您选择：", 1, choices, null);
        this.menuForm.append(cg);
        this.menuForm.addCommand(this.okCommand);
        this.menuForm.addCommand(this.backCommand);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // Back returns to this canvas without changing any game state.
        if (cmd == this.backCommand) {
            Display.getDisplay(GameContext.getInstance().midlet).setCurrent(this);
            return;
        }

        if (cmd == this.okCommand) {
            // The choice group is the form's only item, appended by createMenu.
            int i = ((ChoiceGroup)this.menuForm.get(0)).getSelectedIndex();
            switch (i) {
                case 0:
                    // The canvas is shown again before loading, so the notice or the new scene
                    // draws on it.
                    Display.getDisplay(GameContext.getInstance().midlet).setCurrent(this);
                    SaveStore saveStore = new SaveStore();
                    try {
                        // Slot 2 holds the saved progress. A stored value equal to the text null
                        // means nothing was saved, and a two-second notice is then shown on this
                        // thread instead.
                        saveStore.loadSlot(2);
                        if ("null".equals(saveStore.value)) {
                            TextItem dialog = new TextItem();
                            dialog.setText("没有有效进度", null, ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
                            dialog.redraw();
                            Screen.pushPage(dialog);
                            Screen.redraw();
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                            Screen.removePage(dialog);
                            Screen.redraw();
                            return;
                        }
                        Player saveData = new Player();
                        saveData.load(saveStore.value);
                        GameContext.getInstance().saveData = saveData;
                        // The loaded Player becomes the shared save data before the loader scene
                        // starts.
                        setScene(new DataLoader("city2_5"));
                    } catch (GameException gameException) {
                        return;
                    }
                    return;
                case 1:
                    GameContext.getInstance().midlet.quit();
                    return;
            }
        }
    }
}
