/*
 * Tests the Pinyin screen opened by # from the English input screen. Keys type Pinyin letters,
 * with a pending letter kept until FIRE or a timeout. # toggles between typing and picking Hanzi
 * from paged candidates, Delete steps back, and Done hands the picks to the input screen. One
 * Pinyin screen is shared, so each test first returns to it in typing mode with nothing typed or
 * picked.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Pinyin screen, opened by # on the English input screen. */
public class PinyinTest {
	private static InputCanvas input;
	private static PinyinCanvas pinyin;

	@BeforeClass
	public static void start() throws Exception {
		input = Phone.inputScreen();
		Phone.key(KEY_POUND);
		pinyin = (PinyinCanvas) Phone.current();
	}

	@Before
	public void clear() throws Exception {
		// A previous test may have ended on the input screen.
		if (Phone.current() != pinyin) {
			Phone.key(KEY_NUM5); // in Chinese mode a digit opens the Pinyin screen again
		}
		// A false inputMode means the candidate view, and # goes back to typing.
		if (!(Boolean) Phone.field(pinyin, "inputMode")) {
			Phone.key(KEY_POUND);
		}
		// "Enter PinYin: " is 14 characters, so a longer title still holds Pinyin to delete.
		while ((Integer) Phone.field(pinyin, "selectedCount") > 0 || pinyin.getTitle().length() > 14) {
			Phone.command("Delete");
		}
	}


	@Test
	public void typedPinyinShowsCandidatesToPickAndDoneHandsThemOn() throws Exception {
		assertEquals("Enter PinYin: ", pinyin.getTitle());
		Phone.pinyinLetter(KEY_NUM7, 's');
		Phone.pinyinLetter(KEY_NUM4, 'h');
		Phone.pinyinLetter(KEY_NUM4, 'i');
		assertEquals("Enter PinYin: shi", pinyin.getTitle());
		Phone.key(KEY_POUND);
		assertEquals("Select Hanzi: shi", pinyin.getTitle());
		// The number of candidates per page depends on the screen, so only that many are compared.
		int perPage = ((char[]) Phone.field(pinyin, "pageChars")).length;
		assertEquals("是十时事市实识世式使".substring(0, perPage), new String((char[]) Phone.field(pinyin, "pageChars")));
		// >>> shows the next page, which starts with the candidate after this page's last.
		Phone.command(">>>");
		assertEquals("是十时事市实识世式使室石师试视示".charAt(perPage), ((char[]) Phone.field(pinyin, "pageChars"))[0]);
		Phone.command("<<<");
		// 1 picks the second candidate, 十, and returns to typing with the Pinyin cleared.
		Phone.key(KEY_NUM1);
		assertEquals("Enter PinYin: ", pinyin.getTitle());

		Phone.command("Done");
		assertSame(input, Phone.current());
		assertEquals("十", Phone.field(InputCanvas.class, "inputText"));
	}

	@Test
	public void theTimerCommitsHashStaysWithoutCandidatesAndDeleteGoesBackStepByStep() throws Exception {
		Phone.key(KEY_NUM2);
		Thread.sleep(3300); // the 3-second timer keeps the letter shown
		assertEquals("", Phone.field(pinyin, "currentLetter"));
		Phone.keys(KEY_NUM2, -5); // a new letter starts at the key's first
		assertEquals("Enter PinYin: aa", pinyin.getTitle());
		Phone.key(KEY_POUND); // no /pinyin/aa
		assertEquals("Enter PinYin: aa", pinyin.getTitle());

		// Delete removes the second a, and then i is typed to make "ai", which has candidates.
		Phone.command("Delete");
		Phone.pinyinLetter(KEY_NUM4, 'i');
		Phone.key(KEY_POUND);
		assertEquals("Select Hanzi: ai", pinyin.getTitle());
		Phone.key(KEY_POUND); // back to typing
		assertEquals("Enter PinYin: ai", pinyin.getTitle());
		Phone.key(KEY_POUND);
		// 0 picks the first candidate, so one Hanzi is held.
		Phone.key(KEY_NUM0);
		assertEquals(1, Phone.field(pinyin, "selectedCount"));

		Phone.pinyinLetter(KEY_NUM2, 'a');
		Phone.key(KEY_NUM4); // a letter still pending
		// The first Delete drops only the pending letter, the next removes the a, and a Delete
		// with empty Pinyin removes the picked Hanzi.
		Phone.command("Delete");
		assertEquals("Enter PinYin: a", pinyin.getTitle());
		Phone.command("Delete");
		assertEquals("Enter PinYin: ", pinyin.getTitle());
		assertEquals(1, Phone.field(pinyin, "selectedCount"));
		Phone.command("Delete");
		assertEquals(0, Phone.field(pinyin, "selectedCount"));
	}

	@Test
	public void theFiftyFirstPickHandsTheFullFiftyOnAndStartsAgain() throws Exception {
		// Each round types a, then i (4 three times), switches to picking with # and takes the
		// first candidate.
		for (int i = 0; i < 51; i++) {
			Phone.keys(KEY_NUM2, -5, KEY_NUM4, KEY_NUM4, KEY_NUM4, -5, KEY_POUND, KEY_NUM0); // ai: 爱
		}
		// The 51st pick sends the 50 held picks to the input screen and keeps only the new one.
		assertSame(input, Phone.current());
		assertTrue(((String) Phone.field(InputCanvas.class, "inputText")).startsWith("爱爱"));
		assertEquals(1, Phone.field(pinyin, "selectedCount"));
	}
}
