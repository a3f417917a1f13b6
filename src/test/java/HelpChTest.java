/*
 * Checks the Chinese help screen, a paged glyph grid. A down arrow shows while pages follow and an
 * up arrow on the last page. No page draws below the screen height, and paging stops at both ends.
 * Back or FIRE returns to the input screen, and a grid given a character without a glyph draws a
 * framed placeholder there.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HelpChTest {
	@Test
	public void chineseHelpPagesWithArrowsAndLeaves() throws Exception {
		Phone.launch();
		Phone.command("Help Ch");
		GlyphGridCanvas grid = (GlyphGridCanvas) Phone.current();
		assertEquals("HELP", grid.getTitle());
		int pages = (Integer) Phone.field(grid, "pageCount");
		assertTrue(pages > 1);
		int w = grid.getWidth(), h = grid.getHeight();
		Image shot = Phone.screenshot(grid, h);
		assertTrue(dark(shot, w - 8, h - 8)); // down arrow
		// The up arrow's spot, five pixels higher, stays light on the first page.
		assertFalse(dark(shot, w - 8, h - 13));

		for (int page = 1; page <= pages; page++) { // line breaks put no row below the screen
			// Painting into an image twice the screen height shows anything drawn past the bottom
			// edge.
			Image tall = Phone.screenshot(grid, 2 * h);
			for (int y = h; y < 2 * h; y++) {
				for (int x = 0; x < w; x++) {
					assertFalse("page " + page, dark(tall, x, y));
				}
			}
			Phone.key(-2);
		}

		// The loop already ended on the last page, so these extra DOWN and RIGHT presses must
		// leave it there; the UP and LEFT presses below must stop at page 1.
		Phone.keys(-2, -4, -2, -4);
		assertEquals(pages, Phone.field(grid, "currentPage"));
		shot = Phone.screenshot(grid, h);
		assertTrue(dark(shot, w - 8, h - 13)); // up arrow
		Phone.keys(-1, -3, -1, -3);
		assertEquals(1, Phone.field(grid, "currentPage"));

		Phone.command("Back");
		assertTrue(Phone.current() instanceof InputCanvas);

		ChEnDictionary app = (ChEnDictionary) MIDletBridge.getCurrentMIDlet();
		grid = new GlyphGridCanvas(app, "丁中".toCharArray(), "HELP", 0, 0); // 丁 has no glyph
		shot = Phone.screenshot(grid, h);
		assertTrue(dark(shot, 0, 0)); // the placeholder's frame
	}

	@Test
	public void fireLeavesTheChineseHelp() throws Exception {
		Phone.launch();
		Phone.command("Help Ch");
		Phone.key(-5);
		assertTrue(Phone.current() instanceof InputCanvas);
	}

	private static boolean dark(Image shot, int x, int y) {
		int[] rgb = new int[1];
		shot.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Reads one pixel and tests its blue byte: below 0xC0 counts as dark, so the light
		// background does not.
		return (rgb[0] & 0xFF) < 0xC0;
	}
}
