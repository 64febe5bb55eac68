/*
 * A scrolling list menu drawn into the screen's buffer graphics. setup builds the item list, with
 * a placeholder for missing entries and the exit label always last, sizes a frame of 10-pixel
 * tiles to the text, and then blocks while it unfolds the frame one row at a time with render and
 * sleep calls before setting state to 1. In state 1, scrollPrevious and scrollNext move focus with
 * wraparound and call render twice; paint flips halfStep between those renders, so the first
 * render shows a two-line in-between view and the second shows three lines with the focused item
 * in the middle. Optional button sprites show only the one whose index equals focus, inside a
 * bordered frame at the right screen edge. getFocus reports -1 when the exit entry is focused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu extends ViewLayer {
    /**
     * When 1, setup ignores its left and top arguments and centres the frame on the screen.
     */
    public int style = 0;

    private PlainSprite leftCap;

    private PlainSprite middleCap;

    private PlainSprite rightCap;

    private Vector middleSprites;
    public int top = 50;
    public int left = 50;
    /**
     * Milliseconds slept between the frames of the unfold in setup and between the two renders of
     * a scroll.
     */
    public int delay = 20;
    /**
     * Index into items; the last index is the exit entry.
     */
    public int focus;
    /**
     * Scroll steps queued by scrollPrevious or scrollNext; paint consumes one on the first of a
     * step's two renders.
     */
    public int animSteps;

    // Toggled each frame while scroll steps are pending; true on the transition frame
    private boolean halfStep;
    public String[] items;
    public String exitLabel = "退 出";
    public PlainSprite[] buttons;

    private boolean movingBack;
    /**
     * 0 while setup unfolds the frame, 1 once the menu is ready; item text is drawn only in state
     * 1.
     */
    public int state;

    private TileGrid frame;

    private TileGrid buttonFrame;
    public int cellWidth;
    public int cellHeight;
    /**
     * Half of this (3) is both the number of text lines the frame is sized for and the minimum
     * length of items.
     */
    public int visibleRows = 6;

    private Font font = Font.getFont(0, 0, 8);

    public final void paint(Graphics graphics) throws GameException {
        GameScreen gameScreen = GameContext.getInstance().scene;
        Graphics graphics2 = gameScreen.getBufferGraphics();
        switch (this.state) {
            case 1:
                // First render of a step: halfStep is false, so animSteps drops and halfStep
                // becomes true. Second render: halfStep is true, so it flips back to false and the
                // button for the new focus is shown.
                if (this.animSteps > 0 || this.halfStep) {
                    if (!this.halfStep) {
                        this.animSteps--;
                    }
                    this.halfStep = !this.halfStep;
                    if (!this.halfStep) {
                        showFocusedButton();
                        break;
                    }
                }
                break;
            default:
                break;
        }
        if (this.frame != null) {
            this.frame.paint(graphics2);
        }
        if (this.middleSprites != null) {
            for (int i = 0; i < this.middleSprites.size(); i++) {
                ((PlainSprite) this.middleSprites.elementAt(i)).paint(graphics2);
                ((PlainSprite) this.middleSprites.elementAt(i)).nextFrame();
            }
        }
        if (this.leftCap != null) {
            this.leftCap.paint(graphics2);
            this.leftCap.nextFrame();
        }
        if (this.rightCap != null) {
            this.rightCap.paint(graphics2);
            this.rightCap.nextFrame();
        }
        if (this.buttons != null) {
            // The frame stays hidden unless some button is visible; showFocusedButton leaves at
            // most one visible.
            this.buttonFrame.setVisible(false);
            for (int i2 = 0; i2 < this.buttons.length; i2++) {
                if (this.buttons[i2].isVisible()) {
                    this.buttonFrame.setVisible(true);
                    // Right-aligns the frame: x is the screen width minus 4 columns of 11 pixels,
                    // that is 44 pixels.
                    this.buttonFrame.setPosition(((Displayable) GameContext.getInstance().scene).getWidth() - (this.buttonFrame.getColumns() * this.buttonFrame.getCellWidth()), this.top);
                    this.buttonFrame.paint(graphics2);
                    // Every button is centred using the size of buttons[0], so all button sprites
                    // are expected to share that size.
                    this.buttons[i2].setPosition(this.buttonFrame.getX() + ((this.buttonFrame.getWidth() - this.buttons[0].getWidth()) / 2), this.buttonFrame.getY() + ((this.buttonFrame.getHeight() - this.buttons[0].getHeight()) / 2));
                    this.buttons[i2].paint(graphics2);
                }
            }
        }
        Graphics graphics3 = gameScreen.getBufferGraphics();
        graphics3.setFont(this.font);
        switch (this.state) {
            case 1:
                if (this.halfStep) {
                    graphics3.setColor(0, 0, 0);
                    if (this.movingBack) {
                        drawItem(this.focus, 1, graphics3);
                        drawItem((this.focus + 1) % this.items.length, 3, graphics3);
                    } else {
                        // Wraps to the last index when focus is 0; for example, with 4 items and
                        // focus 0 this draws index 3.
                        drawItem((this.focus - 1 < 0 ? this.items.length : this.focus) - 1, 1, graphics3);
                        drawItem(this.focus, 3, graphics3);
                    }
                } else {
                    graphics3.setColor(0, 0, 0);
                    drawItem((this.focus - 1 < 0 ? this.items.length : this.focus) - 1, 0, graphics3);
                    drawItem((this.focus + 1) % this.items.length, 4, graphics3);
                    graphics3.setColor(255);
                    drawItem(this.focus, 2, graphics3);
                }
        }
    }

    /**
     * Hides every button, then shows the one at index focus; when focus is past the last button,
     * for example on the exit entry, none is shown.
     */
    private void showFocusedButton() {
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                this.buttons[i].setVisible(false);
            }
            if (this.focus < this.buttons.length) {
                this.buttons[this.focus].setVisible(true);
            }
        }
    }

    public final void scrollPrevious() {
        GameScreen gameScreen = GameContext.getInstance().scene;
        this.animSteps++;
        // Moving back from 0 wraps to the last index, which is the exit entry.
        this.focus = (this.focus < 1 ? this.items.length : this.focus) - 1;
        this.movingBack = true;
        // Two renders: paint draws the in-between view on the first and the settled view on the
        // second, with delay milliseconds between them.
        gameScreen.render();
        try {
            Thread.sleep(this.delay);
        } catch (Exception e) {
        }
        gameScreen.render();
    }

    public final void scrollNext() {
        GameScreen gameScreen = GameContext.getInstance().scene;
        this.animSteps++;
        this.focus = (this.focus + 1) % this.items.length;
        this.movingBack = false;
        gameScreen.render();
        try {
            Thread.sleep(this.delay);
        } catch (Exception e) {
        }
        gameScreen.render();
    }

    public final void setup(String[] listItems, Image image, int originX, int originY, int left, int top, int rows, int styleParam, String capsLabel) {
        // Screens larger than 128 pixels in both directions get a bold font of default size;
        // smaller screens get the small plain font.
        if (GameContext.getInstance().scene.getWidth() > 128 && GameContext.getInstance().scene.getHeight() > 128) {
            this.font = Font.getFont(0, 1, 0);
        } else {
            this.font = Font.getFont(0, 0, 8);
        }
        this.left = left;
        this.top = top;
        if (capsLabel != null) {
            this.exitLabel = capsLabel;
        }
        // The list has at least visibleRows / 2 slots, otherwise one more than the input. For
        // example, null gives two placeholders and the exit entry, 1 item gives the item, a
        // placeholder and the exit entry, and 5 items give 6 slots with the exit entry last.
        this.items = (listItems == null || listItems.length < this.visibleRows / 2) ? new String[this.visibleRows / 2] : new String[listItems.length + 1];
        for (int i = 0; i < this.items.length; i++) {
            if (listItems == null || i >= listItems.length) {
                this.items[i] = " 无 ";
            } else {
                this.items[i] = listItems[i];
            }
        }
        // The exit label overwrites the last slot, which is either a placeholder or the extra slot
        // added above.
        this.items[this.items.length - 1] = this.exitLabel;
        int maxTextWidth = 0;
        for (int i = 0; i < this.items.length; i++) {
            maxTextWidth = Math.max(this.font.stringWidth(this.items[i]), maxTextWidth);
        }
        // Adds two pixels of padding to the widest item.
        maxTextWidth += 2;
        // Smallest number of 10-pixel cells that is wider than the text
        int cols;
        // For example, text 45 pixels wide gives 5 columns, since 4 * 10 = 40 is not wider but 5 *
        // 10 = 50 is.
        for (cols = 1; cols * 10 <= maxTextWidth; cols++) {
        }
        int gridRows;
        // Same rule for height: the frame must be taller than three font lines; with a 12-pixel
        // font, 36 pixels gives 4 rows.
        for (gridRows = 1; gridRows * 10 <= this.font.getHeight() * this.visibleRows / 2; gridRows++) {
        }
        this.cellWidth = 10;
        this.cellHeight = 10;
        this.frame = new TileGrid(cols, gridRows, image, this.cellWidth, this.cellHeight);
        this.frame.setPosition(this.left, this.top);
        // Every cell is set to 0, the empty tile, so the frame starts invisible and appears only
        // as the unfold fills it.
        for (int i5 = 0; i5 < this.frame.getRows(); i5++) {
            for (int i6 = 0; i6 < this.frame.getColumns(); i6++) {
                if (i6 == 0 || i6 == this.frame.getColumns() - 1) {
                    this.frame.setCell(i6, i5, 0);
                } else {
                    this.frame.setCell(i6, i5, 0);
                }
            }
        }
        if (this.style == 1) {
            this.left = (GameContext.getInstance().scene.getWidth() - this.frame.getWidth()) / 2;
            this.top = (GameContext.getInstance().scene.getHeight() - this.frame.getHeight()) / 2;
            this.frame.setPosition(this.left, this.top);
        }
        this.leftCap = new PlainSprite(ResourceUtil.loadImage("/menu_bottom0.png"), 10, 10);
        this.middleCap = new PlainSprite(ResourceUtil.loadImage("/menu_bottom1.png"), 10, 10);
        this.rightCap = new PlainSprite(ResourceUtil.loadImage("/menu_bottom2.png"), 10, 10);
        this.middleSprites = null;
        // One middle bottom sprite per inner column, each copied from middleCap; a 2-column frame
        // gets none and leaves middleSprites null.
        for (int i7 = 0; i7 < this.frame.getColumns() - 2; i7++) {
            if (this.middleSprites == null) {
                this.middleSprites = new Vector();
            }
            this.middleSprites.addElement(new PlainSprite(this.middleCap));
        }
        this.focus = 0;
        this.state = 0;
        // The scene stays paused for the whole unfold and is resumed at the end of this method.
        GameContext.getInstance().scene.paused = true;
        // Unfold the frame one row at a time, moving the bottom edge down with it
        int row = 0;
        while (row < this.frame.getRows()) {
            for (int column = 0; column < this.frame.getColumns(); column++) {
                if (column == 0) {
                    this.frame.setCell(column, row, 1);
                } else if (column == this.frame.getColumns() - 1) {
                    this.frame.setCell(column, row, 3);
                } else {
                    this.frame.setCell(column, row, 2);
                }
            }
            int x = this.frame.getX();
            // The bottom caps sit just below the row filled so far; for example, after row 0 they
            // are one cell height below the frame's top.
            int y = this.frame.getY() + (this.cellHeight * (row + 1));
            for (int i11 = 0; this.middleSprites != null && i11 < this.middleSprites.size(); i11++) {
                ((PlainSprite) this.middleSprites.elementAt(i11)).setPosition(x + this.leftCap.getWidth() + (this.middleCap.getWidth() * i11), y);
            }
            this.leftCap.setPosition(x, y);
            this.rightCap.setPosition(x + this.leftCap.getWidth() + (this.middleCap.getWidth() * (this.middleSprites == null ? 0 : this.middleSprites.size())), y);
            GameContext.getInstance().scene.render();
            // An interruption prints the stack trace and ends the unfold early; the rows not yet
            // reached stay empty.
            try {
                Thread.sleep(this.delay);
                row++;
                continue;
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        // Focus was reset to 0, so this shows the first button, if there is one.
        showFocusedButton();
        this.state = 1;
        GameContext.getInstance().scene.render();
        GameContext.getInstance().scene.paused = false;
    }

    private void drawItem(int index, int line, Graphics graphics) {
        if (index < this.items.length) {
            int str_w = this.font.stringWidth(this.items[index]);
            int str_h = this.font.getHeight() * 3;
            int textX = this.frame.getX() + ((this.frame.getColumns() * this.cellWidth) - str_w) / 2;
            int textY = this.top + ((this.frame.getRows() * this.cellHeight) - str_h) / 2 + line * this.font.getHeight() / 2;
            graphics.drawString(this.items[index], textX, textY, 20);
        }
    }

    /**
     * Returns -1 for the exit entry and the item index otherwise.
     */
    public final int getFocus() {
        if (this.focus == this.items.length - 1) {
            return -1;
        }
        return this.focus;
    }

    /**
     * Height in pixels of the list frame built by setup.
     */
    public final int getGridHeight() {
        return this.frame.getRows() * this.frame.getCellHeight();
    }

    /**
     * Builds a 4x5 frame of 11-pixel tiles that uses tile 1, 3, 7 and 9 for the corners, 2, 4, 6
     * and 8 for the edges and 5 for the inside. paint reads this frame whenever buttons is
     * non-null, so buttons should be assigned through this method.
     */
    public final void setButtons(PlainSprite[] buttonSprites) {
        this.buttons = buttonSprites;
        this.buttonFrame = new TileGrid(4, 5, ResourceUtil.loadImage("/confirm_bg.png"), 11, 11);
        for (int i = 0; i < this.buttonFrame.getColumns(); i++) {
            for (int i2 = 0; i2 < this.buttonFrame.getRows(); i2++) {
                if (i == 0 && i2 == 0) {
                    this.buttonFrame.setCell(i, i2, 1);
                } else if (i == 0 && i2 == this.buttonFrame.getRows() - 1) {
                    this.buttonFrame.setCell(i, i2, 7);
                } else if (i == this.buttonFrame.getColumns() - 1 && i2 == 0) {
                    this.buttonFrame.setCell(i, i2, 3);
                } else if (i == this.buttonFrame.getColumns() - 1 && i2 == this.buttonFrame.getRows() - 1) {
                    this.buttonFrame.setCell(i, i2, 9);
                } else if (i == 0) {
                    this.buttonFrame.setCell(i, i2, 4);
                } else if (i2 == 0) {
                    this.buttonFrame.setCell(i, i2, 2);
                } else if (i == this.buttonFrame.getColumns() - 1) {
                    this.buttonFrame.setCell(i, i2, 6);
                } else if (i2 == this.buttonFrame.getRows() - 1) {
                    this.buttonFrame.setCell(i, i2, 8);
                } else {
                    this.buttonFrame.setCell(i, i2, 5);
                }
            }
        }
    }

    /**
     * Includes the exit entry and any placeholders.
     */
    public final int getItemCount() {
        return this.items.length;
    }

    /**
     * After this, setup has to run again before paint in state 1 or either scroll method, since
     * they all read items.
     */
    public final void update() {
        this.items = null;
        this.frame = null;
        super.update();
    }
}
