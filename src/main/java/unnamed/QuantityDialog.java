/*
 * Builds and draws a framed dialog with wrapped text and confirm and cancel buttons; in mode 0 it
 * also has add and subtract buttons that change count. setup must run before paint. It sizes the
 * frame from the button widths and the text width, wraps the text into lines, places the buttons
 * in a row under the frame and fills a tile grid with border and centre tiles. increase and
 * decrease change count and call flash, which pauses the screen while it shows the pressed
 * button's next frame. update drops the wrapped lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuantityDialog extends ViewLayer {

   private TileGrid grid;
   private PlainSprite confirmButton;
   private PlainSprite cancelButton;
   private PlainSprite addButton;
   private PlainSprite subtractButton;
   private int mode;
   /**
    * Starts at 1; increase and decrease keep it between 1 and maxCount, and in mode 0 paint shows
    * it on the last line.
    */
   public int count = 1;
   private int maxCount = 1;
   private String[] lines;
   /**
    * textX and textY first hold the margins passed to setup, then setup overwrites them with
    * offsets that centre the text in the frame.
    */
   private int textX;
   private int textY;
   private int originX;
   private int originY;
   public int frameWidth;
   public int frameHeight;
   /**
    * Milliseconds that flash waits between the two frame changes.
    */
   private int flashDelay = 300;
   private Font font;
   
   public QuantityDialog() {
      this.font = Font.getFont(32, 0, 8);
   }

   public final void setup(String text, int marginX, int marginY, Image frameImage, int tileWidth, int tileHeight, Image buttonImage, int buttonWidth, int buttonHeight, Image stepImage, int stepWidth, int stepHeight, int mode, int maxCount, int x, int y) {
      // Screens wider and taller than 128 pixels get the medium-size monospace font; smaller
      // screens get the small size.
      if(GameContext.getInstance().scene.getWidth() > 128 && GameContext.getInstance().scene.getHeight() > 128) {
         this.font = Font.getFont(32, 0, 0);
      } else {
         this.font = Font.getFont(32, 0, 8);
      }

      GameScreen screen = GameContext.getInstance().scene;
      this.textX = marginX;
      this.textY = marginY;
      this.mode = mode;
      this.maxCount = maxCount;
      this.originX = x;
      this.originY = y;
      this.confirmButton = new PlainSprite(buttonImage, buttonWidth, buttonHeight);
      this.cancelButton = new PlainSprite(buttonImage, buttonWidth, buttonHeight);
      if(this.mode == 0) {
         this.addButton = new PlainSprite(stepImage, stepWidth, stepHeight);
         this.subtractButton = new PlainSprite(stepImage, stepWidth, stepHeight);
      }

      int columns = 0;
      int rows = 0;
      int tmp;
      if(this.mode == 0) {
         // Mode 0 reserves two button widths plus two step widths, and other modes reserve four
         // button widths, rounded up to whole tiles. For example, buttons of 30 and steps of 20
         // with 16-pixel tiles give 100 pixels, and 100/16 leaves a remainder of 4, so 7 columns.
         tmp = buttonWidth + stepWidth;
         if(tmp * 2 % tileWidth == 0) {
            columns = (buttonWidth + stepWidth) * 2 / tileWidth;
         } else {
            columns = (buttonWidth + stepWidth) * 2 / tileWidth + 1;
         }
      } else if(buttonWidth * 4 % tileWidth == 0) {
         columns = buttonWidth * 4 / tileWidth;
      } else {
         columns = buttonWidth * 4 / tileWidth + 1;
      }

      this.frameWidth = columns * tileWidth;
      tmp = this.font.stringWidth(text);
      // Rough line count, the text width divided by the frame width inside the side margins and
      // rounded up.
      int lineCount = tmp % (this.frameWidth - this.textX * 2) == 0?this.font.stringWidth(text) / (this.frameWidth - this.textX * 2):this.font.stringWidth(text) / (this.frameWidth - this.textX * 2) + 1;
      // Height is both margins plus one font height per line, rounded up to tiles; for example,
      // margins of 4 and two 12-pixel lines give 32, which is 2 rows of 16-pixel tiles. The extra
      // count line of mode 0 is not included.
      tmp = this.textY * 2 + lineCount * this.font.getHeight();
      if(tmp % tileHeight == 0) {
         rows = tmp / tileHeight;
      } else {
         rows = tmp / tileHeight + 1;
      }

      this.frameHeight = rows * tileHeight;
      // Mode 0 reserves one extra line, which paint replaces with the count.
      this.lines = this.mode == 0?new String[lineCount + 1]:new String[lineCount];
      tmp = 0;

      // wrap the text into lines that fit inside the frame
      for(int line = 0; line < this.lines.length; ++line) {
         // Every slot gets a string so paint never draws null, even after the text runs out.
         if(this.lines[line] == null) {
            this.lines[line] = "";
         }

         // Grows the line one character at a time from tmp until its width reaches the inner width
         // or the text ends. The character that reaches the width is kept, so a line can run one
         // character past the inner width.
         int length = 1;

         while(tmp + length < text.length() && this.font.substringWidth(text, tmp, length) < this.frameWidth - this.textX * 2) {
            ++length;
         }

         // Once the text is used up, tmp+1 is past its end and the slot keeps its empty string.
         // Text left over after the last slot is not shown.
         if(tmp + length <= text.length()) {
            this.lines[line] = text.substring(tmp, tmp + length);
            tmp += length;
         }
      }

      // Confirm, cancel and, in mode 0, add and subtract sit side by side along the frame's bottom
      // edge.
      this.confirmButton.setPosition(this.originX, this.originY + this.frameHeight);
      this.cancelButton.setPosition(this.originX + buttonWidth, this.originY + this.frameHeight);
      if(this.mode == 0) {
         this.addButton.setPosition(this.originX + buttonWidth * 2, this.originY + this.frameHeight);
         this.subtractButton.setPosition(this.originX + buttonWidth * 2 + stepWidth, this.originY + this.frameHeight);
      }

      this.grid = new TileGrid(columns, rows, frameImage, tileWidth, tileHeight);
      this.grid.setPosition(this.originX, this.originY);

      // corner, edge and centre tiles of the frame
      for(int row = 0; row < rows; ++row) {
         for(tmp = 0; tmp < columns; ++tmp) {
            // Tile numbers form a 3x3 layout read left to right: 1-3 top, 4-6 middle, 7-9 bottom.
            // In one-row or one-column frames the first corner test that matches wins.
            if(row == 0 && tmp == 0) {
               this.grid.setCell(tmp, row, 1);
            } else if(row == 0 && tmp == columns - 1) {
               this.grid.setCell(tmp, row, 3);
            } else if(row == rows - 1 && tmp == columns - 1) {
               this.grid.setCell(tmp, row, 9);
            } else if(row == rows - 1 && tmp == 0) {
               this.grid.setCell(tmp, row, 7);
            } else if(row == 0) {
               this.grid.setCell(tmp, row, 2);
            } else if(tmp == 0) {
               this.grid.setCell(tmp, row, 4);
            } else if(row == rows - 1) {
               this.grid.setCell(tmp, row, 8);
            } else if(tmp == columns - 1) {
               this.grid.setCell(tmp, row, 6);
            } else {
               this.grid.setCell(tmp, row, 5);
            }
         }
      }

      // Every line uses the first line's width for its x offset, and the height uses all slots.
      // For example, a 96-wide grid and an 80-wide first line give textX 8.
      this.textX = (this.grid.getWidth() - this.font.stringWidth(this.lines[0])) / 2;
      this.textY = (this.grid.getHeight() - this.font.getHeight() * this.lines.length) / 2;
      screen.render();
   }

   /**
    * The frame goes to the given graphics, but text and buttons are drawn on the screen's buffer
    * graphics.
    */
   public final void paint(Graphics graphics) throws GameException {
      GameScreen screen = GameContext.getInstance().scene;
      this.grid.paint(graphics);
      Graphics g = screen.getBufferGraphics();
      // White text, 0xFFFFFF.
      g.setColor(16777215);
      g.setFont(this.font);

      for(int i = 0; i < this.lines.length; ++i) {
         // In mode 0 the last slot is drawn as a label followed by the current count instead of
         // its stored text.
         String line = this.mode == 0 && i == this.lines.length - 1?"数量：" + String.valueOf(this.count):this.lines[i];
         // Anchor 20 is Graphics.TOP | Graphics.LEFT.
         g.drawString(line, this.originX + this.textX, this.originY + this.textY + i * this.font.getHeight(), 20);
      }

      this.confirmButton.paint(g);
      g.setColor(0);
      // Button captions always use the small font in black, centred on each button.
      Font buttonFont = Font.getFont(32, 0, 8);
      g.setFont(buttonFont);
      g.drawString("确认", this.confirmButton.getX() + (this.confirmButton.getWidth() - buttonFont.stringWidth("确认")) / 2, this.confirmButton.getY() + (this.confirmButton.getHeight() - buttonFont.getHeight()) / 2, 20);
      this.cancelButton.paint(g);
      g.drawString("取消", this.cancelButton.getX() + (this.cancelButton.getWidth() - buttonFont.stringWidth("取消")) / 2, this.cancelButton.getY() + (this.cancelButton.getHeight() - buttonFont.getHeight()) / 2, 20);
      if(this.mode == 0) {
         this.addButton.paint(g);
         g.drawString("＋", this.addButton.getX() + (this.addButton.getWidth() - buttonFont.stringWidth("＋")) / 2, this.addButton.getY() + (this.addButton.getHeight() - this.font.getHeight()) / 2, 20);
         this.subtractButton.paint(g);
         g.drawString("－", this.subtractButton.getX() + (this.subtractButton.getWidth() - buttonFont.stringWidth("—")) / 2, this.subtractButton.getY() + (this.subtractButton.getHeight() - this.font.getHeight()) / 2, 20);
      }
   }

   public final void increase() {
      if(this.mode == 0) {
         // Caps count at maxCount. If maxCount is 0 the cap gives 0, and the next check raises it
         // back to 1.
         this.count = this.count < this.maxCount?this.count + 1:this.maxCount;
         if(this.count == 0) {
            this.count = 1;
         }

         this.flash(2);
      }
   }

   public final void decrease() {
      if(this.mode == 0) {
         // count never goes below 1.
         this.count = this.count > 1?this.count - 1:1;
         this.flash(3);
      }
   }

   public final void flash(int buttonIndex) {
      GameScreen screen = GameContext.getInstance().scene;
      // paused stays set while flash draws and sleeps, and is cleared on both the normal path and
      // the error path.
      screen.paused = true;

      try {
         PlainSprite sprite = new PlainSprite(this.cancelButton);
         switch(buttonIndex) {
            case 0:
               sprite = this.confirmButton;
               break;
            case 1:
               sprite = this.cancelButton;
               break;
            case 2:
               sprite = this.addButton;
               break;
            case 3:
               sprite = this.subtractButton;
         }

         // Advances the sprite one frame, repaints and flushes, waits flashDelay, then advances
         // one more frame and repaints.
         sprite.nextFrame();
         this.paint(screen.getBufferGraphics());
         screen.flushGraphics();
         Thread.sleep(this.flashDelay);
         sprite.nextFrame();
         this.paint(screen.getBufferGraphics());
         screen.flushGraphics();
         screen.paused = false;
      } catch (Exception e) {
         e.printStackTrace();
         screen.paused = false;
      }

   }

   public final void update() {
      // paint reads lines.length, so setup must run again before the next paint.
      this.lines = null;
      super.update();
   }
}
