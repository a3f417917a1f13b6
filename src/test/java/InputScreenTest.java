/*
 * Drives the English input screen over dictionary 0 with multi-tap keys. It checks the typed text,
 * the listed rows, the selected row and the wrapped entry lines. One input screen is shared by
 * every test, so each test first deletes all text and waits out the repeat window. The helpers
 * read the screen's private fields by reflection; inputText is a static field.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The input screen on dictionary 0: typing, the entry, browsing, paging and Delete. */
public class InputScreenTest {
	/**
	 * Shared by all tests, so state carries over between them until clear() resets the text.
	 */
	private static InputCanvas input;

	@BeforeClass
	public static void start() throws Exception {
		input = Phone.inputScreen();
	}

	@Before
	public void clear() throws Exception {
		// Delete removes one letter and searches again, so it is repeated until the text is empty.
		while (text().length() > 0) {
			Phone.command("Delete");
		}
		Thread.sleep(2100); // a key pressed again within 2 s would change the last letter
	}

	private static String text() throws Exception {
		return (String) Phone.field(InputCanvas.class, "inputText");
	}

	private static Vector lines() throws Exception {
		return (Vector) Phone.field(input, "lines");
	}

	private static String selected() throws Exception {
		return (String) lines().elementAt((Integer) Phone.field(input, "selectedIndex"));
	}

	private static String[] shown() throws Exception {
		return (String[]) Phone.field(input, "wrappedLines");
	}

	@Test
	public void typingLooksTheWordUpAndShowsItsEntry() throws Exception {
		// Multi-tap: 2 twice gives b, 6 three times gives o, and 9 three times gives y.
		Phone.keys(KEY_NUM2, KEY_NUM2, KEY_NUM6, KEY_NUM6, KEY_NUM6, KEY_NUM9, KEY_NUM9, KEY_NUM9);
		assertEquals("boy", text());
		// The list starts at the matched word and continues with the words after it.
		assertEquals(Arrays.asList("boy", "bread", "bus"), lines().subList(0, 3));
		assertEquals("boy", selected());
		assertArrayEquals(new String[] { "n.", "1 男孩", "2 少年" }, shown());
		// The engine also keeps extraText from the decoded entry, here "boi".
		assertEquals("boi", ((Dictionary) Phone.field(InputCanvas.class, "engine")).extraText);
		Phone.key(KEY_POUND); // the Pinyin screen, left with nothing picked
		Phone.command("Done");
		// Leaving Pinyin with nothing picked keeps the English selection and its entry.
		assertEquals("boy", selected());
		assertArrayEquals(new String[] { "n.", "1 男孩", "2 少年" }, shown());

		clear();
		Phone.keys(KEY_NUM5, KEY_NUM5, KEY_NUM9, KEY_NUM9, KEY_NUM9, KEY_NUM9); // "kz" is no word
		assertEquals("kz", text());
		// With no exact match and no word starting "kz", the nearest word before it is selected.
		assertEquals("kite", selected());
		assertArrayEquals(new String[] { "n.", "风筝" }, shown());
	}

	@Test
	public void aRepeatAfterTwoSecondsOrAnotherKeyStartsANewLetter() throws Exception {
		// The same key pressed after more than two seconds adds a new letter; pressing a different
		// key also starts one.
		Phone.key(KEY_NUM2);
		Thread.sleep(2100);
		Phone.key(KEY_NUM2);
		assertEquals("aa", text());
		Phone.keys(KEY_NUM3, KEY_NUM2);
		assertEquals("aada", text());
	}

	@Test
	public void upAndDownBrowseAndScrollAcrossBlocksAndFiles() throws Exception {
		// 5 three times gives l and 2 gives a, so the text "la" selects lake.
		Phone.keys(KEY_NUM5, KEY_NUM5, KEY_NUM5, KEY_NUM2); // "la": "lake" starts W1 and block 3
		assertEquals("lake", selected());
		Phone.key(-1); // UP past the first row scrolls back into W0
		assertEquals("kite", text());
		assertEquals(Arrays.asList("kite", "lake", "land"), lines().subList(0, 3));
		assertArrayEquals(new String[] { "n.", "风筝" }, shown());

		// Pressing DOWN once per row moves past the last row, so the list scrolls and the
		// selection becomes the last row.
		int rows = lines().size();
		for (int i = 0; i < rows; i++) {
			Phone.key(-2);
		}
		assertEquals("milk", text()); // DOWN past the last of 12 rows scrolls on
		assertEquals("lake", lines().elementAt(0));
		assertEquals("milk", lines().elementAt(rows - 1));
		assertArrayEquals(new String[] { "n.", "牛奶" }, shown());
	}

	@Test
	public void browsingStopsAtTheFirstAndLastWord() throws Exception {
		// One 2 gives a, which selects able, the first word; UP there changes nothing.
		Phone.key(KEY_NUM2);
		assertEquals("able", selected());
		Phone.key(-1);
		assertEquals("able", selected());
		assertEquals("able", lines().elementAt(0));

		clear();
		// 9 four times gives z. DOWN cannot pass zoo, and browsing puts the selected word into the
		// text.
		Phone.keys(KEY_NUM9, KEY_NUM9, KEY_NUM9, KEY_NUM9);
		Phone.keys(-2, -2, -2);
		assertEquals("zoo", selected());
		assertEquals("zoo", text());
	}

	@Test
	public void leftAndRightPageALongEntry() throws Exception {
		// 6, 2, 5 5, 3 3 spell make, whose entry spans several pages.
		Phone.keys(KEY_NUM6, KEY_NUM2, KEY_NUM5, KEY_NUM5, KEY_NUM3, KEY_NUM3);
		assertEquals("make", selected());
		int pages = (Integer) Phone.field(input, "pageCount");
		assertTrue(pages > 1);
		// One press more than the page count in each direction shows that paging stops at the last
		// page and at page 1.
		for (int i = 0; i <= pages; i++) {
			Phone.key(-4);
		}
		assertEquals(pages, Phone.field(input, "pageNo"));
		for (int i = 0; i <= pages; i++) {
			Phone.key(-3);
		}
		assertEquals(1, Phone.field(input, "pageNo"));
	}

	@Test
	public void deleteRemovesTheLastLetterAndSearchesAgain() throws Exception {
		Phone.keys(KEY_NUM2, KEY_NUM2, KEY_NUM6, KEY_NUM6, KEY_NUM6, KEY_NUM9, KEY_NUM9, KEY_NUM9);
		Phone.command("Delete");
		assertEquals("bo", text());
		assertEquals("boat", selected());
		Phone.command("Delete");
		Phone.command("Delete");
		// A copy of the rows shows that a Delete on empty text leaves the list unchanged.
		Vector before = new Vector(lines());
		Phone.command("Delete"); // nothing left to delete
		assertEquals("", text());
		assertEquals(before, lines());
	}
}
