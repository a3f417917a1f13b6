import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The English-Chinese engine (dictionary 0) on its own: the rules the input screen rests on. */
public class DictionaryTest {
	private final Dictionary engine = new Dictionary();

	@Before
	public void load() throws Exception {
		assertTrue(engine.loadDictionary(0));
	}

	private String entry() throws Exception {
		return engine.decodeEntry(engine.findSectionStart(), 1);
	}

	@Test
	public void lookupFindsExactWordsPrefixesAndNearestNeighbours() throws Exception {
		assertTrue(engine.lookup("boy"));
		assertEquals("boy", engine.readWordAt(0));
		assertTrue(engine.lookup("XMAS")); // case is ignored
		assertEquals("Xmas", engine.readWordAt(0));
		assertFalse(engine.lookup("bo")); // first word the prefix starts
		assertEquals("boat", engine.readWordAt(0));
		assertFalse(engine.lookup("bz")); // not a prefix: the word before
		assertEquals("buy", engine.readWordAt(0));
		assertFalse(engine.lookup(" ")); // before the first word
		assertEquals("able", engine.readWordAt(0));
		assertFalse(engine.lookup("zzz")); // past the last word
		assertEquals("zoo", engine.readWordAt(0));
		assertEquals("", engine.readWordAt(1));
	}

	@Test
	public void nearestNeighbourAcrossAFileBoundaryShowsItsOwnEntry() throws Exception {
		assertFalse(engine.lookup("kz")); // after "kite", the last word of W0; "lake" starts W1
		assertEquals("kite", engine.readWordAt(0));
		assertEquals("lake", engine.readWordAt(1));
		assertEquals("n.\n风筝", entry());
	}

	@Test
	public void moveByCrossesBlocksAndFilesAndStopsAtBothEnds() throws Exception {
		engine.lookup("bus"); // last word of block 0
		assertEquals("buy", engine.readWordAt(1));
		assertEquals(1, engine.moveBy(1));
		assertEquals("buy", engine.readWordAt(0));
		assertEquals("bus", engine.readWordAt(-1));
		assertEquals("vt.\n买", entry());
		engine.lookup("kite");
		assertEquals(1, engine.moveBy(1));
		assertEquals("lake", engine.readWordAt(0));
		assertEquals("n.\n湖", entry());
		assertEquals(-1, engine.moveBy(-1));
		assertEquals("kite", engine.readWordAt(0));
		assertEquals("n.\n风筝", entry());

		engine.lookup("able");
		assertEquals(-1000, engine.moveBy(-1));
		engine.lookup("about");
		assertEquals(-1000, engine.moveBy(-2));
		assertEquals("about", engine.readWordAt(0));
		engine.lookup("zoo");
		assertEquals(-1000, engine.moveBy(1));
		assertEquals("zoo", engine.readWordAt(0));
	}

	@Test
	public void decodeEntryNumbersSensesAndGathersSections() throws Exception {
		engine.lookup("boy");
		assertEquals("n.\n1 男孩\n2 少年", entry());
		assertEquals("boi", engine.extraText);
		engine.lookup("apple"); // a lone sense has no number
		assertEquals("n.\n苹果", entry());
		engine.lookup("make");
		assertEquals("vt.\n1 做\n2 制造\n3 使，使得\n4 挣得，赚钱\n5 准备，整理\n6 成为，是\n7 到达，赶上\n8 作出，进行\n"
			+ "*\nmake up\nmake sure\nmake out\nmake for\n#\nmake a cake\nmake money\nmake friends\n"
			+ "$\nmade\nmade\nmaking", entry());
		assertEquals("meik", engine.extraText);
	}
}
