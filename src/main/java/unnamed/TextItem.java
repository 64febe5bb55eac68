package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text box: a tiled border around paged text, with an optional icon and page arrows.
 * Text comes either from one string split into fixed-width lines or from an array of lines.
 */
public final class TextItem extends ViewLayer {

    /** Font used for text rendering */
    private Font font;
    /** Horizontal offset for box position */
    public int offsetX;
    /** Vertical offset for box position */
    public int offsetY;
    /** Optional icon sprite displayed at the left of the text box */
    private PlainSprite icon;
    /** Arrow sprite for page navigation indicators */
    private PlainSprite arrow;
    /** Pixel width of the widest line */
    private int textWidth;
    /** Pixel height of the text area */
    private int textHeight;
    /** Number of text lines displayed per page */
    private int linesPerPage;
    /** Pixel height of the box */
    public int boxHeight;
    /** Characters per line */
    private int maxLength;
    /** Box vertical alignment: 0 = absolute position, 1 = bottom-aligned */
    public int alignMode = 0;

    /** The table that holds every page and every line in each page */
    private String[][] pages;
    /** Index of the currently displayed page */
    private int pageIndex;

    private TileGrid box;

    /**
     * Starts with a small monospace font; setText and setTextLines replace it with a system font
     * before any layout.
     */
    public TextItem() {
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		this.offsetX = 0;
		this.offsetY = 0;
    }

    /**
     * Splits a single string into fixed-width lines, groups the lines into pages
     * and builds the tiled border around them.
     *
     * @param text raw text passed to this method
     * @param maxChars requested characters per line, 0 for as many as fit
     * @param tileImage image holding the border tiles
     * @param cellWidth rendering width of one cell for the UI grid
     * @param cellHeight rendering height of one cell for the UI grid
     */
    private void layoutText(String text, int maxChars, Image tileImage,
			int cellWidth, int cellHeight) {
		// Layout needs the scene's screen width. With no scene it returns at once, leaving pages
		// and box as they were.
		GameScreen canvas = GameContext.getInstance().scene;
		if (canvas == null) {
			ResourceUtil.log("TextItem's Canvas == null , need to initial>>>");
			return;
		}
		int screenWidth = canvas.getWidth();
		maxLength = maxChars;
		int totalChars = text.length();
        int charsPerLine;
        /*
        * Use the requested line length if it fits between the border cells, otherwise as
        * many characters as fit. With an icon, shrink the line until it fits beside the icon.
        */
        if (this.icon != null) {
            // The width of "方" is taken as one character cell. Example: screen 176, cellWidth 8,
            // glyph width 12 gives (176 - 16) / 12 = 13 characters.
            if (maxChars == 0 || this.font.stringWidth("方") * maxChars > screenWidth - cellWidth * 2) {
                charsPerLine = (screenWidth - cellWidth * 2) / this.font.stringWidth("方");
            } else {
                charsPerLine = maxChars;
            }
            // With an icon, drop characters until text plus icon is narrower than the screen, then
            // drop one more.
            while (this.font.stringWidth("方") * charsPerLine + this.icon.getWidth() >= screenWidth) {
				charsPerLine--;
			}
            charsPerLine--;
            // A text shorter than a non-zero maxChars becomes a single line of its own length (at
            // least one character) where that fits.
            if (text.length() < maxChars) {
                charsPerLine = Math.max(Math.min(text.length(), charsPerLine), 1);
            }
        } else {
            if (maxChars == 0 || this.font.stringWidth("方") * maxChars > screenWidth - cellWidth * 2) {
                charsPerLine = (screenWidth - cellWidth * 2) / this.font.stringWidth("方");
            } else {
                charsPerLine = maxChars;
            }
            if (text.length() < maxChars) {
                charsPerLine = Math.max(Math.min(text.length(), charsPerLine), 1);
            }
        }
        /*
        * totalLines: lines needed for the whole text, at least 1.
        * pageCount: pages needed when each page holds linesPerPage lines, at least 1.
        */
		int totalLines = (totalChars % charsPerLine == 0) ? totalChars
				/ charsPerLine : (totalChars / charsPerLine) + 1;
		// Empty text still yields one line, so at least one page exists.
		totalLines = totalLines == 0 ? 1 : totalLines;
        // A one-line text forces one line per page, so the box is only one text row high.
        if (totalLines == 1) {
			this.linesPerPage = 1;
		}
		// Ceiling division. Example: 7 lines at 3 lines per page gives 3 pages. Unused slots on
		// the last page stay null, and paint skips them.
		int pageCount = (totalLines % linesPerPage == 0) ? totalLines / linesPerPage
				: (totalLines / linesPerPage) + 1;
		pageCount = (pageCount == 0) ? 1 : pageCount;
		pages = new String[pageCount][linesPerPage];
		pageIndex = 0;
		textWidth = 0;
		for (int i = 0; i < pageCount; i++) {
			int j = 0;
            // Fill the lines of each page until the text runs out.
			while (j < linesPerPage && totalLines > 0) {
                int start;
                int end;
                start = i * (linesPerPage * charsPerLine) + (j * charsPerLine);
                end = start + charsPerLine < text.length() ?
                    start + charsPerLine : text.length();
                pages[i][j] = text.substring(start, end);
                // The widest line sets textWidth, which paint uses to centre the text.
                textWidth = Math.max(this.font.stringWidth(pages[i][j]), textWidth);
				totalLines--;
                j++;
			}
		}
        // Size the border grid in cells so that it holds the text (and the icon).
		textHeight = this.font.getHeight() * linesPerPage;
		// Ceiling of text width plus 5 pixels of padding, in cells. Example: 13 * 12 + 5 = 161 at
		// cellWidth 8 gives 21 columns.
		int columns = (((charsPerLine * this.font.stringWidth("方")) + 5) % cellWidth == 0) ? ((charsPerLine
				* this.font.stringWidth("方")) + 5)
				/ cellWidth
				: ((charsPerLine * this.font.stringWidth("方")) + 5)
						/ cellWidth + 1;
		while (columns * cellWidth > GameContext.getInstance().scene.getWidth()) {
			columns--;
		}
		// With an icon the width is recomputed including the icon and always rounded up by one
		// cell, then clamped to the screen again.
		if (this.icon != null) {
			columns = ((charsPerLine * this.font.stringWidth("方")) + 5 + this.icon
					.getWidth()) / cellWidth + 1;
			while (columns * cellWidth > screenWidth) {
				columns--;
			}
		}
		// Ceiling of text height in cells. Example: 3 lines of 16 px at cellHeight 8 gives 6 rows.
		int rows = (((linesPerPage * this.font.getHeight()) % cellHeight == 0) ? (linesPerPage * this.font
				.getHeight())
				/ cellHeight
				: ((linesPerPage * this.font.getHeight()) / cellHeight) + 1);
		// With an icon, the taller of icon and text decides, plus one row.
		if (this.icon != null) {
			rows = Math.max(this.icon.getHeight(), linesPerPage
					* this.font.getHeight())
					/ cellHeight + 1;
		}
		// setText and setTextLines read boxHeight from this layout to choose the default line
		// count next time.
		this.boxHeight = rows * cellHeight;
		this.box = new TileGrid(columns, rows, tileImage, cellWidth, cellHeight);
        this.box.setPosition(this.offsetX, this.offsetY);

        // Tiles 1-9: corners, edges and centre of the border.
        for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				if (i == 0 && j == 0) {
					this.box.setCell(j, i, 1);
				} else if (i == 0 && j == columns - 1) {
					this.box.setCell(j, i, 3);
				} else if (i == rows - 1 && j == columns - 1) {
					this.box.setCell(j, i, 9);
				} else if (i == rows - 1 && j == 0) {
					this.box.setCell(j, i, 7);
				} else if (i == 0) {
					this.box.setCell(j, i, 2);
				} else if (j == 0) {
					this.box.setCell(j, i, 4);
				} else if (i == rows - 1) {
					this.box.setCell(j, i, 8);
				} else if (j == columns - 1) {
					this.box.setCell(j, i, 6);
				} else {
					this.box.setCell(j, i, 5);
				}
			}
		}
	}

	/**
     * Lays out the box around a pre-split array of lines instead of a single text
     * string.
     *
     * @param lines pre-split array of text lines
     * @param imgCell image holding the border tiles
     * @param cellWidth rendering width of one cell for the UI grid
     * @param cellHeight rendering height of one cell for the UI grid
     */
	private void layoutLines(String[] lines, Image imgCell, int cellWidth,
			int cellHeight) {
		GameScreen canvas = GameContext.getInstance().scene;
		if (canvas == null) {
			ResourceUtil.log("TextItem's Canvas == null , need to initial>>>");
			return;
		}
		// Ceiling division. An empty array still gives one page of nulls.
		int pageCount = (lines.length % linesPerPage == 0) ? lines.length
				/ linesPerPage : (lines.length / linesPerPage) + 1;
		pageCount = (pageCount == 0) ? 1 : pageCount;
		pages = new String[pageCount][linesPerPage];
		pageIndex = 0;
		// Here maxLength becomes the length of the longest given line rather than a requested
		// limit.
		this.maxLength = 0;
		this.textWidth = 0;
		for (int i = 0; i < lines.length; i++) {
			this.maxLength = Math.max(this.maxLength, lines[i].length());
			this.textWidth = Math.max(this.font.stringWidth(lines[i]),
					this.textWidth);
			pages[i / linesPerPage][i % linesPerPage] = lines[i];
		}
		this.textHeight = this.font.getHeight() * linesPerPage;
		// 6 pixels of padding here, against 5 in layoutText.
		int columns = (((this.textWidth + 6) % cellWidth) == 0) ? (this.textWidth + 6)
				/ cellWidth
				: ((this.textWidth + 6) / cellWidth) + 1;
		while (columns * cellWidth > GameContext.getInstance().scene.getWidth()) {
			columns--;
		}
		int rows = ((((linesPerPage * this.font.getHeight()) + 6) % cellHeight == 0) ? ((linesPerPage * this.font
				.getHeight()) + 6)
				/ cellHeight
				: (((linesPerPage * this.font.getHeight()) + 6) / cellHeight) + 1);
		this.boxHeight = rows * cellHeight;
		this.box = new TileGrid(columns, rows, imgCell, cellWidth, cellHeight);
        this.box.setPosition(offsetX, offsetY);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				if (i == 0 && j == 0) {
					box.setCell(j, i, 1);
				} else if (i == 0 && j == columns - 1) {
					box.setCell(j, i, 3);
				} else if (i == rows - 1 && j == columns - 1) {
					box.setCell(j, i, 9);
				} else if (i == rows - 1 && j == 0) {
					box.setCell(j, i, 7);
				} else if (i == 0) {
					box.setCell(j, i, 2);
				} else if (j == 0) {
					box.setCell(j, i, 4);
				} else if (i == rows - 1) {
					box.setCell(j, i, 8);
				} else if (j == columns - 1) {
					box.setCell(j, i, 6);
				} else {
					box.setCell(j, i, 5);
				}
			}
		}
	}

    /**
     * Draws the box, icon, current page and page arrows, then flushes the canvas.
     */
    public final void paint(Graphics g) {
		GameScreen canvas = GameContext.getInstance().scene;
		// Bottom alignment pins the box to the left edge and the screen bottom, ignoring offsetX
		// and offsetY for the box.
		if (this.alignMode == 1) {
			this.box.setPosition(0, GameContext.getInstance().scene.getHeight()
					- this.box.getHeight());
		} else {
			this.box.setPosition(this.offsetX, this.offsetY);
		}
		this.box.paint(g);
		// Text is centred on the widest line. With an icon it starts right after the icon instead.
		int xOffset = this.box.getX()
				+ ((this.box.getWidth() - this.textWidth) / 2);
		if (this.icon != null) {
			this.icon.setPosition(this.box.getX() + 5, this.box.getY()
					+ ((this.box.getHeight() - this.icon.getHeight()) / 2));
			this.icon.paint(g);
			xOffset = this.icon.getWidth() + this.icon.getX();
		}
		int y = this.box.getY()
				+ ((this.box.getHeight() - this.textHeight) / 2);
		// Text and arrows are drawn through the canvas's getBufferGraphics(), not through the g
		// argument.
		g = canvas.getBufferGraphics();
        // 0xFFFFFF, white.
        g.setColor(16777215);
		g.setFont(this.font);
		for (int i = 0; i < pages[this.pageIndex].length; i++) {
			if (pages[this.pageIndex][i] != null) {
				// 20 is Graphics.TOP | Graphics.LEFT.
				g.drawString(pages[this.pageIndex][i], xOffset, y + (i * this.font.getHeight()), 20);
			}
		}
		g = canvas.getBufferGraphics();
		// The next arrow (frame 1) shows on every page but the last; the previous arrow (frame 0)
		// shows on every page but the first.
		if (this.pageIndex != pages.length - 1) {
			PlainSprite nextArrow = new PlainSprite(this.arrow);
			nextArrow.setFrame(1);
			// One cell in from the box's right edge and 2 px above its bottom. The previous arrow
			// sits one arrow width further left.
			nextArrow.setPosition((this.box.getWidth() + this.offsetX)
					- this.box.getCellWidth() - this.arrow.getWidth(),
					(this.box.getY() + this.box.getHeight())
							- this.arrow.getHeight() - 2);
			nextArrow.paint(g);
		}
		if (this.pageIndex != 0) {
			PlainSprite prevArrow = new PlainSprite(this.arrow);
			prevArrow.setFrame(0);
			prevArrow.setPosition((this.box.getWidth() + this.offsetX)
					- this.box.getCellWidth() - (this.arrow.getWidth() * 2),
					(this.box.getY() + this.box.getHeight())
							- this.arrow.getHeight() - 2);
			prevArrow.paint(g);
		}
		canvas.flushGraphics();
	}

	public final void nextPage() {
		GameScreen canvas = GameContext.getInstance().scene;
		// Stays on the last page instead of wrapping, then repaints.
		this.pageIndex = (this.pageIndex >= this.pages.length - 1) ? this.pages.length - 1
				: this.pageIndex + 1;
		paint(canvas.getBufferGraphics());
	}

	public final void prevPage() {
		GameScreen canvas = GameContext.getInstance().scene;
		// Stays on page 0 instead of wrapping.
		this.pageIndex = (this.pageIndex < 1) ? 0 : this.pageIndex - 1;
		paint(canvas.getBufferGraphics());
	}

	public final void setText(String text, Image icon, Image arrow, int cols,
			int maxLen, int posY, Image bg, int cellWidth, int cellHeight) {
		// Medium font only when both screen dimensions exceed 128 px; otherwise small.
		this.font = GameContext.getInstance().scene.getWidth() > 128
				&& GameContext.getInstance().scene.getHeight() > 128 ? Font
				.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)
				: Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL);
		// With cols 0 the line count depends on boxHeight from the previous layout: 3 if at least
		// 150, else 2. On a first call boxHeight is 0, giving 2.
		this.linesPerPage = cols == 0 ? (this.boxHeight >= 150 ? 3 : 2) : cols;
		this.offsetY = posY;
		// A null icon leaves any icon from an earlier call in place.
		if (icon != null) {
			this.icon = new PlainSprite(icon, icon.getWidth(), icon.getHeight());
		}
		// The arrow image holds two frames side by side: frame 0 is previous, frame 1 is next.
		this.arrow = new PlainSprite(arrow, arrow.getWidth() / 2, arrow
				.getHeight());
		layoutText(text, maxLen, bg, cellWidth, cellHeight);
	}

	public final void redraw() {
		paint(GameContext.getInstance().scene.getBufferGraphics());
	}

	public final void setTextLines(String[] texts, Image icon, Image arrow,
			int cols, int maxLen, int posY, Image bg, int cellWidth,
			int cellHeight) {
		this.font = GameContext.getInstance().scene.getWidth() > 128 && GameContext.getInstance().scene.getHeight() > 128 ? Font
				.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)
				: Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL);
		this.linesPerPage = cols == 0 ? (this.boxHeight >= 150 ? 3 : 2) : cols;
		this.offsetY = posY;
		if (icon != null) {
			this.icon = new PlainSprite(icon, icon.getWidth(), icon.getHeight());
		}
		this.arrow = new PlainSprite(arrow, arrow.getWidth() / 2, arrow
				.getHeight());
		layoutLines(texts, bg, cellWidth, cellHeight);
	}

	/**
	 * At least 1 once a layout has run.
	 */
	public final int getPageCount() {
		return this.pages.length;
	}

	/**
	 * After this, paint, getBoxWidth and getBoxHeight need a new setText or setTextLines call.
	 */
	public final void update() {
		this.arrow = null;
		this.box = null;
		super.update();
	}

	public final int getBoxWidth() {
		return this.box.getWidth();
	}

	public final int getBoxHeight() {
		return this.box.getHeight();
	}
}
