/*
 * Implements keypad pinyin entry with two modes. In input mode, keys 2 to 9 cycle through letters,
 * and a letter is committed to pinyinInput by a 3-second timer, by '#', or by key codes -5 and
 * -20. When '#' is pressed, the Hanzi candidates for the typed pinyin are loaded from a resource
 * file. In select mode they are shown a page at a time, and digit keys add one to a buffer of
 * selected characters. CommitTimerTask shares currentLetter, pinyinInput, autoCommit and
 * pendingCommit with this canvas. Done passes the selection to the InputCanvas listener, and every
 * glyph is drawn from the shared image cache.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PinyinCanvas extends Canvas implements CommandListener {
	private final int canvasWidth;
	private final int canvasHeight;
	private Font font;
	private final static char[] digitChars =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	//keypad digits 0~9
	private final String[] key2Letters = { "a", "b", "c" };
	private final String[] key3Letters = { "d", "e", "f" };
	private final String[] key4Letters = { "g", "h", "i" };
	private final String[] key5Letters = { "j", "k", "l" };
	private final String[] key6Letters = { "m", "n", "o" };
	private final String[] key7Letters = { "p", "q", "r", "s" };
	private final String[] key8Letters = { "t", "u", "v" };
	private final String[] key9Letters = { "w", "x", "y", "z" };
	//keypad letters
	private int key2Index = 0;
	private int key3Index = 0;
	private int key4Index = 0;
	private int key5Index = 0;
	private int key6Index = 0;
	private int key7Index = 0;
	private int key8Index = 0;
	private int key9Index = 0;
	//index of the next letter for each key,
	//so that we know which letter to fetch next when repeat pressing
	private InputCanvas listener;
	/**
	 * Letter shown but not yet appended to pinyinInput; package-visible so CommitTimerTask can
	 * move it across.
	 */
	String currentLetter = "";
	String pinyinInput = "";
	private String prompt = "Enter PinYin: ";
	/**
	 * Read by CommitTimerTask; cleared by Delete, by key codes -5 and -20, and on entering select
	 * mode, so that a timer task still scheduled adds nothing.
	 */
	boolean autoCommit = true;
	private boolean inputMode = true;
	/**
	 * True once the current letter is in pinyinInput, so that '#' does not append it a second
	 * time.
	 */
	boolean pendingCommit = false;
	private char[] pageChars;
	private char[] selectedChars;
	private char[] candidates;
	private int selectedCount;
	private Timer timer;
	private TimerTask commitTask;
	private int selectedIndex;
	private int charWidth;
	private int charHeight;
	private int cellWidth;
	private int pageCount;
	private int currentPage;
	private int pageSize;
	private int candidatesPerPage;
	private Image notFindImage;
	//for inputMode: commandbar
	private Command deleteCommand = new Command("Delete", Command.BACK, 1);
	private Command doneCommand = new Command("Done", Command.BACK, 2);
	//for selectMode: commandbar
	private Command nextPageCommand = new Command(">>>", Command.BACK, 2);
	private Command prevPageCommand = new Command("<<<", Command.BACK, 1);

	PinyinCanvas(InputCanvas inputScreen) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Register callback
		listener = inputScreen;
		setTitle(prompt);

		canvasWidth = getWidth();
		canvasHeight = getHeight();
		candidatesPerPage = canvasWidth / 13; //13 pixel a column
		if (candidatesPerPage > 10)
			candidatesPerPage = 10;

		charWidth = font.charWidth('8');
		charHeight = font.getHeight();
		cellWidth = 13 + charWidth; //13 pixel image + char width
		// Each cell is a 13-pixel glyph plus a digit label; for example, a width of 176 and a
		// digit width of 7 give 176 / 20 = 8 candidates. The cap of 10 keeps page positions within
		// digitChars and the digit keys 0 to 9.
		candidatesPerPage = canvasWidth / cellWidth;
		if (candidatesPerPage > 10)
			candidatesPerPage = 10;
		pageChars = new char[candidatesPerPage];
		// Fixed capacity of 50; selectInput hands a full buffer on and empties it.
		selectedChars = new char[50];
		selectedCount = 0;
		try {
			notFindImage = Image.createImage("/2/notfind.png");
		}
		catch (IOException e) {
		}
		resetInput();
		setCommandListener(this);
	}

	/**
	 * Reads the whole resource named by the pinyin as UTF-8 into candidates and sets pageCount.
	 * Returns false only when the resource is absent, which surfaces as a NullPointerException
	 * from the reader constructor.
	 */
	private boolean loadCandidates(String pinyin) {
		boolean ok = true;
		try {
			String fileName = "/pinyin/" + pinyin;
			InputStream is = this.getClass().getResourceAsStream(fileName);
			InputStreamReader reader = new InputStreamReader(is, "UTF8");
			StringBuffer buffer = new StringBuffer();
			int ch;
			while ((ch = reader.read()) >= 0) {
				buffer.append((char) ch);
			}
			String result = buffer.toString();
			candidates = result.toCharArray();
            // Ceiling division: 23 candidates at 8 per page give 2, and since 16 < 23 the count
            // becomes 3.
            pageCount = candidates.length / candidatesPerPage;
			if (pageCount * candidatesPerPage < candidates.length)
				pageCount++;
			reader.close();
			if (is != null) is.close();
		}
		catch (IOException e) {
			//ok
		}
		catch (NullPointerException e) {
			// no candidate file for this pinyin
			ok = false;
		}
		return ok;
	}

	/**
	 * Copies one page of candidates into pageChars and ignores out-of-range page numbers. The
	 * command checks read currentPage, so callers set it to pageNumber first.
	 */
	private void showPage(int pageNumber) {
		if (pageNumber >= 1 && pageNumber <= pageCount) {
			removeCommand(prevPageCommand);
			removeCommand(nextPageCommand);
			if (currentPage > 1)
				addCommand(prevPageCommand);
			if (currentPage < pageCount)
				addCommand(nextPageCommand);
			pageSize = candidatesPerPage;
			// Only a short last page is trimmed: with 23 candidates at 8 per page, page 3 holds 23
			// - 16 = 7.
			if (pageNumber == pageCount
				&& pageNumber * candidatesPerPage > candidates.length) {
				pageSize = candidates.length - (pageNumber - 1) * candidatesPerPage;
			}
			int i;
			for (i = 0; i < pageSize; i++) {
				pageChars[i] = candidates[i + (pageNumber - 1) * candidatesPerPage];
			}
			repaint();
		}
	}

	protected final void keyPressed(int keyCode) {
		// In input mode, commits any pending letter and switches to select mode if the lookup
		// succeeds; if no file exists, it stays in input mode. In select mode, '#' returns to
		// input mode and keeps the typed pinyin.
		if (keyCode == KEY_POUND) { //commit current input
			if (inputMode) {
				if (!pendingCommit) {
					pinyinInput += currentLetter;
					currentLetter = "";
					setTitle(prompt + pinyinInput);
					pendingCommit = true;
				}
				// Nothing typed means no lookup.
				if (pinyinInput.length() > 0) {
					if (loadCandidates(pinyinInput)) {
						inputMode = false;
						// Stops a timer task that is still scheduled from appending to pinyinInput
						// during selection.
						autoCommit = false;
						currentPage = 1;
						prompt = "Select Hanzi: ";
						setTitle(prompt + pinyinInput);
						removeCommand(deleteCommand);
						removeCommand(doneCommand);
						showPage(currentPage);
					}
				}
			}
			else {
				resetInput();
			}
		}
		else {
			if (inputMode) {
				keypadInput(keyCode);
			}
			else {
				selectInput(keyCode);
			}
		}
	}

	private void resetInput() {
		inputMode = true;
		prompt = "Enter PinYin: ";
		setTitle(prompt + pinyinInput);
		//remove page commands
		removeCommand(nextPageCommand);
		removeCommand(prevPageCommand);
		//add pinyin edit command
		addCommand(deleteCommand);
		addCommand(doneCommand);
		pageSize = 0;
	}

	/**
	 * Maps digit keys 0 to 9, and key code -5 as 0, to a position on the current page. Other keys
	 * are ignored, and so are positions beyond pageSize on a short page.
	 */
	private void selectInput(int keyCode) {
		switch (keyCode) {
			case KEY_NUM0:
			case (-5):
				selectedIndex = 0;
				break;

			case KEY_NUM1:
				selectedIndex = 1;
				break;

			case KEY_NUM2:
				selectedIndex = 2;
				break;

			case KEY_NUM3:
				selectedIndex = 3;
				break;

			case KEY_NUM4:
				selectedIndex = 4;
				break;

			case KEY_NUM5:
				selectedIndex = 5;
				break;

			case KEY_NUM6:
				selectedIndex = 6;
				break;

			case KEY_NUM7:
				selectedIndex = 7;
				break;

			case KEY_NUM8:
				selectedIndex = 8;
				break;

			case KEY_NUM9:
				selectedIndex = 9;
				break;

			default:
				return;
		}
		// A full buffer is handed to the listener and emptied before adding.
		if (selectedCount >= selectedChars.length) {
			commitSelection();
			selectedCount = 0;
		}
		if (selectedIndex < pageSize) {
			selectedChars[selectedCount] = pageChars[selectedIndex];
			selectedCount++;
			// A pick clears the pinyin and returns to input mode for the next syllable.
			pinyinInput = "";
			currentLetter = "";
			resetInput();
			repaint();
		}
	}

	/**
	 * Any key press turns auto-commit back on. Keys 2 to 9 set currentLetter; pressing a different
	 * key before the commit replaces the pending letter instead of appending it.
	 */
	private void keypadInput(int keyCode) {
		autoCommit = true;
		pendingCommit = false;
		// With no letter pending, each key starts again at its first letter.
		if (currentLetter.length() == 0) {
			key2Index = key3Index = key4Index = key5Index = key6Index = key7Index = key8Index = key9Index = 0;
		}
		switch (keyCode) {
			case KEY_NUM2: //a b c
				currentLetter = key2Letters[key2Index];
				// Cycles through the key's letters on repeated presses.
				if (++key2Index == key2Letters.length)
					key2Index = 0;
				break;

			case KEY_NUM3: //d e f
				currentLetter = key3Letters[key3Index];
				if (++key3Index == key3Letters.length)
					key3Index = 0;
				break;

			case KEY_NUM4: //g h i
				currentLetter = key4Letters[key4Index];
				if (++key4Index == key4Letters.length)
					key4Index = 0;
				break;

			case KEY_NUM5: //j k l
				currentLetter = key5Letters[key5Index];
				if (++key5Index == key5Letters.length)
					key5Index = 0;
				break;

			case KEY_NUM6: //m n o
				currentLetter = key6Letters[key6Index];
				if (++key6Index == key6Letters.length)
					key6Index = 0;
				break;

			case KEY_NUM7: //p q r s
				currentLetter = key7Letters[key7Index];
				if (++key7Index == key7Letters.length)
					key7Index = 0;
				break;

			case KEY_NUM8: //t u v
				currentLetter = key8Letters[key8Index];
				if (++key8Index == key8Letters.length)
					key8Index = 0;
				break;

			case KEY_NUM9: //w x y z
				currentLetter = key9Letters[key9Index];
				if (++key9Index == key9Letters.length)
					key9Index = 0;
				break;

			// Key codes -5 and -20 commit the letter at once and return before any timer is
			// scheduled.
			case (-5):
			case (-20):
				autoCommit = false;
				pendingCommit = true;
				pinyinInput += currentLetter;
				currentLetter = "";
				setTitle(prompt + pinyinInput);
				return;
		}
		setTitle(prompt + pinyinInput + currentLetter);
		// Keeps one commit pending at most: the previous timer and task are cancelled, and a fresh
		// timer fires CommitTimerTask 3 seconds after the latest press. Keys outside the switch
		// also reach this point and restart the timer.
		if (timer != null) {
			timer.cancel();
		}
		if (commitTask != null) {
			commitTask.cancel();
		}
		timer = new Timer();
		commitTask = new CommitTimerTask(this);
		timer.schedule(commitTask, 3000);
	}

	/**
	 * Passes the first selectedCount characters to the listener without clearing the buffer.
	 */
	private void commitSelection() {
		//copy the selected chars into an array of exact length
		char[] hanzi = new char[selectedCount];
		for (int i = 0; i < selectedCount; i++) {
			hanzi[i] = selectedChars[i];
		}
		if (listener != null) {
			listener.handleInput(hanzi);
		}
	}

	//commandAction triggered by SoftKey bar command clicked
	public final void commandAction(Command command, Displayable displayable) {
		// Delete removes, in order of priority, the pending letter, the last pinyin letter, then
		// the last selected Hanzi. autoCommit is cleared so that a scheduled timer task does not
		// add the letter back.
		if (command == deleteCommand) {
			autoCommit = false;
			if (currentLetter != "") {
				currentLetter = "";
			}
			else if (pinyinInput.length() > 0) {
				pinyinInput = pinyinInput.substring(0, pinyinInput.length() - 1);
			}
			else if (selectedCount > 0) // pinyinInput, currentletter all empty
			{// then remove previous character from buffer
				pinyinInput = "";
				selectedCount--;
				repaint();
			}
			setTitle(prompt + pinyinInput);
		}
		else if (command == doneCommand) {
			commitSelection();
		}
		else if (command == nextPageCommand) {
			if (currentPage < pageCount)
				currentPage++;
			showPage(currentPage);
		}
		else if (command == prevPageCommand) {
			if (currentPage > 1)
				currentPage--;
			showPage(currentPage);
		}
	}

	/**
	 * Draws the selected Hanzi across the top at 13 pixels each, a separator 15 pixels above the
	 * bottom, and the page's candidates in the bottom 13 pixels, each followed by its digit key.
	 */
	protected final void paint(Graphics g) {
		g.setColor(0xffffff); //paint canvas white
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setColor(0x000000); //draw in black
		//draw selected chars on the top line
		g.setFont(font);
		for (int i = 0; i < selectedCount; i++) {
			// The image cache is keyed by the code point in lowercase hex without leading zeros;
			// for example, char 0x4e00 gives "4e00". A missing glyph falls back to notFindImage.
			String hex = Integer.toHexString(selectedChars[i]);
			Image image = ChEnDictionary.imageCache.loadImage(hex);
			if (image == null)
				image = notFindImage;
			g.drawImage(image, i * (13), 0, Graphics.LEFT | Graphics.TOP);
		}
		g.drawLine(
			0,
			canvasHeight - 13 - 2,
			canvasWidth,
			canvasHeight - 13 - 2);
		int candidateRowOffset = 13;
		//draw the candidates with their digit keys on the bottom line
		for (int i = 0; i < pageSize; i++) {
			String hex = Integer.toHexString(pageChars[i]);
			Image img = ChEnDictionary.imageCache.loadImage(hex);
			if (img == null)
				img = notFindImage;
			g.drawImage(
				img,
				i * (cellWidth),
				(canvasHeight) - (candidateRowOffset),
				Graphics.LEFT | Graphics.TOP);
			// The label at position i is the digit that selectInput maps to position i.
			g.drawChar(
				digitChars[i],
				(i * (cellWidth)) + (13),
				(canvasHeight) - (charHeight),
				Graphics.LEFT | Graphics.TOP);

		}
	}
}
