package com.telbelio.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameContext;
import unnamed.GameScreen;
import unnamed.ResourceUtil;

/**
 * Creates the game screen on the first start, makes it current and runs its loop; a later start
 * shows the same screen again. destroyApp stops the loop and clears effects.
 */
public class MainMidlet extends MIDlet {

    public final void startApp() throws MIDletStateChangeException {
    	GameContext gc=GameContext.getInstance();
    	// On resume the loop started by the first call is still running, so the screen is only
    	// made current again.
    	if (gc.scene != null) {
    		Display.getDisplay(this).setCurrent(gc.scene);
    		return;
    	}
    	gc.midlet=this;
        GameScreen mainScreen=new GameScreen(false);
        gc.scene=mainScreen;
        Display display = Display.getDisplay(this);
        display.setCurrent(gc.scene);
        try {
			gc.scene.startLoop();
		} catch (Exception e) {
			ResourceUtil.logException(e);
		}
    }

    public final void destroyApp(boolean unconditional)
      throws MIDletStateChangeException {
		// The running flag is cleared and effects dropped before notifyDestroyed, which ends the
		// MIDlet.
		GameContext.getInstance().scene.running=false;
    	GameContext.getInstance().scene.clearEffects();
    	notifyDestroyed();
    }

	public final void pauseApp() {
    }

    /**
     * Quits through destroyApp, so the scene is stopped the same way as a system destroy.
     */
    public final void quit(){
    	try {
			destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
    }
}
