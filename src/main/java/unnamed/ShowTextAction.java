/*
 * Step that shows a space-padded message notice for two seconds, blocking the calling thread, then
 * removes it and finishes.
 */
package unnamed;

public final class ShowTextAction extends Step {
    private String message;
    private TextItem dialog;

    public ShowTextAction(String message) {
        this.message = message;
        type = 'd';
    }

    public final void execute() throws GameException {
        dialog = new TextItem();
        dialog.setText(" " + message + " ", null, ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
        dialog.redraw();
        Screen.pushPage(dialog);
        Screen.redraw();
        try {
            Thread.sleep(2000L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        Screen.removePage(dialog);
        finished = true;
    }

    /**
     * Keys are ignored because execute finishes the step by itself.
     */
    public final void execute(int keyCode) {
    }
}
