/*
 * A scripted step of type 't' that shows a unit's portrait with "label:message" text in a paged
 * TextItem pushed onto the screen, then handles keys until it is closed. Key codes 50, 53, 55, 56
 * and 57 are the ASCII digits 2, 5, 7, 8 and 9 used by the Canvas number keys: 2 and 8 page back
 * and forward, and 5, 7 or 9 removes the dialog and marks the step finished.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RoleDialog extends Step {

    private int roleIndex;

    private String message;

    private TextItem dialog;

    public RoleDialog(int roleIndex, String text) {
        this.message = text;
        this.roleIndex = roleIndex;
        this.type = 't';
    }

    public final void execute() throws GameException {
        int frameRow;
        this.dialog = new TextItem();
        // roleIndex indexes the battle level's units; index 0 always uses portrait row 0, whatever
        // its kind.
        BattleUnit battleUnit = (BattleUnit) ((BattleState) GameContext.getInstance().scene.scene).level.units.elementAt(this.roleIndex);
        Image image = ImageCache.getImage("role.png");
        // Portrait row in role.png depends on the speaker's kind
        if (this.roleIndex != 0) {
            if (battleUnit.kind == '1') {
                frameRow = 2;
            } else if (battleUnit.kind == '2') {
                frameRow = 1;
            } else if (battleUnit.kind == '5') {
                frameRow = 3;
            } else {
                frameRow = 0;
            }
        } else {
            frameRow = 0;
        }
        // Crops one 35x35 portrait from column 0 of role.png; for example, row 2 starts at y = 70.
        this.dialog.setText(new StringBuffer().append(battleUnit.label).append(":").append(this.message).toString(), Image.createImage(image, 0, frameRow * 35, 35, 35, 0), ResourceUtil.loadImage("/txt_ud.png"), 2, 10, 0, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
        this.dialog.redraw();
        Screen.pushPage(this.dialog);
    }

    public final void execute(int keyCode) {
        GameScreen gameScreen = GameContext.getInstance().scene;
        switch (keyCode) {
            case 50:
                this.dialog.prevPage();
                gameScreen.render();
                return;
            case 53:
            case 55:
            case 57:
                gameScreen.removeEffect(this.dialog);
                this.finished = true;
                gameScreen.render();
                return;
            case 56:
                this.dialog.nextPage();
                gameScreen.render();
                return;
            default:
                return;
        }
    }
}
