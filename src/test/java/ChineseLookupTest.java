/*
 * Exercises Chinese mode on the input screen. Hanzi picked on the Pinyin screen are looked up in
 * dictionary 1, and their numbered senses are shown and browsed. Pressing # returns to English
 * with one of the sample words. It also checks the shared glyph image cache: a found glyph is
 * recorded in its entry table, and codes with no glyph give null.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Picked Hanzi looked up in dictionary 1, and the glyph images they are drawn with. */
public class ChineseLookupTest {

	@Test
	public void pickedHanziShowTheirEnglishSensesBrowseAndGoBackToEnglish() throws Exception {
		InputCanvas input = Phone.inputScreen();
		// # opens the Pinyin screen and s, h, i are typed there. The second # switches to picking,
		// where 0 takes the first candidate.
		Phone.key(KEY_POUND);
		Phone.pinyinLetter(KEY_NUM7, 's');
		Phone.pinyinLetter(KEY_NUM4, 'h');
		Phone.pinyinLetter(KEY_NUM4, 'i');
		Phone.key(KEY_POUND);
		Phone.key(KEY_NUM0); // 是
		Phone.command("Done");

		assertSame(input, Phone.current());
		assertEquals("是", Phone.field(InputCanvas.class, "inputText"));
		Vector lines = (Vector) Phone.field(input, "lines");
		assertEquals(Arrays.asList("是", "月", "有"), lines.subList(0, 3));
		// Each sense gets its own number and wrapped line.
		assertArrayEquals(new String[] { "1 be", "2 yes" }, (String[]) Phone.field(input, "wrappedLines"));

		// DOWN (-2) selects the next row and shows its senses; UP (-1) goes back.
		Phone.key(-2);
		assertEquals("月", Phone.field(InputCanvas.class, "inputText"));
		assertArrayEquals(new String[] { "1 moon", "2 month" }, (String[]) Phone.field(input, "wrappedLines"));
		Phone.key(-1);
		assertEquals("是", Phone.field(InputCanvas.class, "inputText"));

		// In Chinese mode a digit opens the Pinyin screen instead of typing a letter.
		Phone.key(KEY_NUM5);
		assertTrue(Phone.current() instanceof PinyinCanvas);
		Phone.command("Done");
		assertSame(input, Phone.current());

		// # leaves Chinese mode and puts one of the sample words into the input and at the top of
		// the list.
		Phone.key(KEY_POUND);
		String word = (String) Phone.field(InputCanvas.class, "inputText");
		assertTrue(Arrays.asList((String[]) Phone.field(input, "sampleWords")).contains(word));
		assertEquals(word, lines.elementAt(0));
		assertFalse((Boolean) Phone.field(InputCanvas.class, "chineseMode"));
	}

	@Test
	public void glyphImagesAreFoundCachedOrNull() throws Exception {
		// The cache is null when no MIDlet is running, as after another test's Exit, so start one
		// first.
		if (ChEnDictionary.imageCache == null) {
			Phone.inputScreen();
		}
		// Glyphs are keyed by the character's code point in lower-case hex.
		Image zhong = ChEnDictionary.imageCache.loadImage("4e2d"); // 中
		assertEquals(13, zhong.getWidth());
		// The first load records the code in the entry table.
		assertTrue(((Hashtable) Phone.field(ImageCache.class, "entryTable")).containsKey("4e2d"));
		assertNotNull(ChEnDictionary.imageCache.loadImage("4e2d"));
		assertNull(ChEnDictionary.imageCache.loadImage("4e01")); // 丁 has no glyph
		assertNull(ChEnDictionary.imageCache.loadImage("6867")); // nor 栧, though 桌's line holds 66867
	}
}
