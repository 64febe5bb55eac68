/*
 * Abstract screen base: subclasses supply update and handleKey, while each static helper fetches
 * the shared GameContext instance and forwards to its current scene, except getGraphics, which
 * asks the context itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public int sceneState;

    public static void pushPage(ViewLayer v) {
        GameContext.getInstance().scene.addEffect(v);
    }

    public static void removePage(ViewLayer v) {
        GameContext.getInstance().scene.removeEffect(v);
    }

    public static void addSprite(PlainSprite s) {
        GameContext.getInstance().scene.addSprite(s);
    }

    public static void removeSprite(PlainSprite s) {
        GameContext.getInstance().scene.removeSprite(s);
    }

    /**
     * Moves the scene camera; the NPC turn passes a tile's map position from getTilePosition here.
     */
    public static void setOffset(int x, int y) {
        GameContext.getInstance().scene.setCamera(x, y);
    }

    /**
     * The NPC turn calls this right after setOffset so the moved camera view is drawn at once.
     */
    public static void redraw() {
        GameContext.getInstance().scene.render();
    }

    public static int getScreenWidth() {
        return GameContext.getInstance().scene.getWidth();
    }

    public static int getScreenHeight() {
        return GameContext.getInstance().scene.getHeight();
    }

    public abstract void update() throws GameException;

    public abstract void handleKey(int keycode) throws GameException;

    public static Graphics getGraphics() {
        return GameContext.getInstance().getGraphics();
    }

    public static void flush() {
        GameContext.getInstance().scene.flushGraphics();
    }
}
