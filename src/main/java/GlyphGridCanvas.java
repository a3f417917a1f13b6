/*
 * Shows a sequence of characters as a paged grid of 14-pixel glyph images. Each glyph comes from
 * the shared ImageCache using the character's hex code. The constructor converts line breaks into
 * padded rows, computes the page count and makes itself the current screen. paint draws only the
 * cells of currentPage, adding up or down arrows when there are several pages. keyPressed moves
 * between pages or returns to a new InputCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphGridCanvas extends Canvas implements CommandListener {

    /**
     * Cell size in pixels. It sets both the grid dimensions and each glyph's draw position.
     */
    private static final int CHARSIZE = 14;
    private ChEnDictionary owner;
    private char[] chars;
    private final int width;
    private final int height;
    /**
     * Kept only so goBack can hand listId and itemIndex back to InputCanvas.
     */
    private final int listId;
    private final int itemIndex;
    private int columns;
    private int rows;
    private int cellsPerPage;
    private int charCount;
    private Image buttonDownImage = null;
    private Image buttonUpImage = null;
    private Image notFindImage = null;
    private int currentPage = 1;
    private int pageCount = 1;
    private Command backCommand = new Command("Back", Command.BACK, 1);

    public GlyphGridCanvas(ChEnDictionary owner, char[] chars, String name, int listId, int itemIndex) {
        this.setTitle(name);
        this.chars = chars;
        this.owner = owner;
        this.listId = listId;
        this.itemIndex = itemIndex;

        this.width = getWidth();
        this.height = getHeight();

        // Integer division drops partial cells. For example, a 176x208 screen gives 12 columns and
        // 14 rows.
        columns = this.width / CHARSIZE;
        rows = this.height / CHARSIZE;
        // A line break fills the rest of its row with empty cells, so that a page of cellsPerPage
        // cells holds at most rows rows.
        StringBuffer cells = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            cells.append(chars[i]);
            // Pads after each '\n' up to the next multiple of columns. With 10 columns, "ab\n" has
            // length 3 and gets 7 '\0' cells. A newline already landing on a boundary gets no
            // padding.
            while (chars[i] == '\n' && cells.length() % columns != 0)
                cells.append('\0');
        }
        this.chars = cells.toString().toCharArray();
        charCount = this.chars.length;
        cellsPerPage = columns * rows;
        // Ceiling division: 250 cells at 100 per page give 249/100+1 = 3 pages. Zero cells give 1
        // page, since -1/100 truncates to 0.
        pageCount = (charCount - 1) / cellsPerPage + 1;
        currentPage = 1;

        try {
            buttonDownImage = Image.createImage("/images/buttondown.png");
            buttonUpImage = Image.createImage("/images/buttonup.png");
            // Drawn in place of any character whose glyph lookup returns null. Image load failures
            // are ignored, leaving the field null.
            notFindImage = Image.createImage("/2/notfind.png");
        } catch (Exception exception) {
        }
        this.addCommand(backCommand);
        this.setCommandListener(this);
        ChEnDictionary.display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand)
            this.goBack();
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0x0);

        int columnX = -1; 	//current column
        int rowY = 0;   		//current row
        int column = 0;
        String hexString = "";
        // Visits only the cellsPerPage cells of the current page. Indices past the end of chars
        // just advance column.
        for (int i = cellsPerPage * (currentPage - 1); i < cellsPerPage * currentPage; ++i) {
            // Traverse through the character arrays
            if (i < chars.length) {
                // If there are chars, get this character
                char curChar = chars[i];
                if (curChar == '\0') {
                    // Padding cells skip the column++ below, so they take no screen position.
                    continue;		// skip empty cells
                }
                // Wraps to a new row once a full row of columns has been placed.
                if (column == columns) {
                    // If col limit begin reached, restart col
                    columnX = 0;
                    rowY++;
                    column = 0;
                } else {
                    columnX++;
                }
                if ((curChar == '\n') || (curChar == '\r')) {
                    // Check for carriage return or end
                    if (curChar == '\r') {
                        continue;	// carriage returns are ignored
                    }
                    columnX = -1;
                    rowY++;
                    // Set to -1 so the column++ at the end of the loop resets it to 0 for the next
                    // row.
                    column = -1;
                } else {
                    // Process regular characters
                    hexString = Integer.toHexString(curChar);
                    // The key is the lowercase hex of the char code without padding, for example
                    // "4e00" for U+4E00.
                    Image glyph = ChEnDictionary.imageCache.loadImage(hexString);
                    g.drawImage(glyph != null ? glyph : notFindImage, columnX * CHARSIZE, rowY * CHARSIZE, Graphics.TOP | Graphics.LEFT);
                }
            }
            column++;
        }
        // A down arrow is shown on the first page and an up arrow on the last. Both are shown on
        // middle pages, and none on a single page.
        if (currentPage == 1 && pageCount > 1) {
            g.drawImage(buttonDownImage, this.width - 4, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (currentPage == pageCount && pageCount > 1) {
            g.drawImage(buttonUpImage, this.width - 4, this.height - 11, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (pageCount > 1) {
            g.drawImage(buttonDownImage, this.width - 4, this.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(buttonUpImage, this.width - 4, this.height - 11, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void goBack() {
        new InputCanvas(owner, listId, itemIndex);
    }

    /**
     * Named keys are checked first. Only unnamed keys fall through to raw key codes. Any
     * unrecognized key, like FIRE, goes back.
     */
    protected final void keyPressed(int keyCode) {
        String key = this.getKeyName(keyCode);
        if (key.equals("DOWN") || key.equals("RIGHT")) {
            currentPage++;
            // Clamps the page to the range 1 to pageCount, so paging past either end has no
            // effect.
            if (currentPage > pageCount) {
                currentPage = pageCount;
            }
        } else if (key.equals("UP") || key.equals("LEFT")) {
            currentPage--;
            if (currentPage < 1) {
                currentPage = 1;
            }
        } else if (key.equals("FIRE")) {
            this.goBack();
        } else {
            switch (keyCode) {
                case -4:
                case -2:// 	RIGHT / DOWN
                    currentPage++;
                    if (currentPage > pageCount) {
                        currentPage = pageCount;
                    }
                    break;
                case -3:
                case -1: //  LEFT / UP
                    currentPage--;
                    if (currentPage < 1) {
                        currentPage = 1;
                    }
                    break;
                case -5:
                    this.goBack();
                    break;
                default:
                    this.goBack();
                    break;
            }
        }
        // Repaints after every key, including those that leave the page unchanged.
        this.repaint();
    }

}
