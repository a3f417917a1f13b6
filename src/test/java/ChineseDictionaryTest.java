/*
 * Checks the Chinese-English engine's lookups. An exact hit returns true and positions on the
 * word. A miss returns false and positions on the next word, or on the last word when past the
 * end. Moving forward crosses from one block into the next.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The Chinese-English engine (dictionary 1) on its own. */
public class ChineseDictionaryTest {
	private final Dictionary engine = new Dictionary();

	@Before
	public void load() throws Exception {
		assertTrue(engine.loadDictionary(1));
	}

	@Test
	public void lookupChineseFindsExactWordsAndTheNextOne() throws Exception {
		assertTrue(engine.lookupChinese("是"));
		assertEquals("是", engine.readChineseAt(0));
		assertEquals("be;yes", engine.readText());
		assertFalse(engine.lookupChinese("丁")); // between 一 and 三
		assertEquals("三", engine.readChineseAt(0));
		assertEquals("three", engine.readText());
		assertFalse(engine.lookupChinese("齐")); // past the last word
		assertEquals("黑", engine.readChineseAt(0));
		// No row follows the last word, so offset 1 reads as empty.
		assertEquals("", engine.readChineseAt(1));
	}

	@Test
	public void readingCrossesABlock() throws Exception {
		assertTrue(engine.lookupChinese("回家")); // last word of block 0
		assertEquals("在", engine.readChineseAt(1));
		// moveBy returns the number of rows actually moved, here one, into the first word of the
		// next block.
		assertEquals(1, engine.moveBy(1));
		assertEquals("在", engine.readChineseAt(0));
		assertEquals("回家", engine.readChineseAt(-1));
		assertEquals("at;in;be located", engine.readText());
	}
}
