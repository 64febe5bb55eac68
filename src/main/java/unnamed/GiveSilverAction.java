/*
 * Step that adds a fixed amount of silver to the shared save data and shows a notice until a
 * closing key arrives.
 */
package unnamed;

public final class GiveSilverAction extends Step {
    private int amount;
    private TextItem dialog;

    public GiveSilverAction(int amount) {
        this.amount = amount;
    }

    public final void execute() throws GameException {
        Player saveData = GameContext.getInstance().saveData;
        // Money grows once per execute call, so calling it twice pays twice.
        saveData.money += this.amount;
        this.dialog = new TextItem();
        this.dialog.setText("得到" + this.amount + "银子", null, ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
        this.dialog.redraw();
        Screen.pushPage(this.dialog);
    }

    public final void execute(int keyCode) {
        GameScreen gameScreen = GameContext.getInstance().scene;
        // Key codes 53, 55 and 57 close the notice, finish the step and redraw; other keys are
        // ignored.
        switch (keyCode) {
            case 53:
            case 55:
            case 57:
                gameScreen.removeEffect(this.dialog);
                this.finished = true;
                gameScreen.render();
                return;
        }
    }
}
