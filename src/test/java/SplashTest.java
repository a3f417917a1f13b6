/*
 * Checks the splash form on the first launch: a version label, a status line with TM and FM
 * figures, a logo image and a started player. It then moves to the input screen no sooner than
 * about five seconds after it appears.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.Test;

public class SplashTest {
	@Test
	public void showsFiguresAndLogoPlaysTheTuneAndMovesOnAfterFiveSeconds() throws Exception {
		SplashForm splash = (SplashForm) Phone.launch();
		long shown = System.currentTimeMillis();
		assertEquals("ChEnDictionary v1.1\n", ((StringItem) splash.get(0)).getLabel());
		assertTrue(((StringItem) splash.get(1)).getText()
			.matches(ImageCache.loadStatus + " TM:\\d+ FM:\\d+\n"));
		assertNotNull(((ImageItem) splash.get(2)).getImage());
		assertEquals(Player.STARTED, ((Player) Phone.field(SplashForm.class, "player")).getState());

		assertTrue(Phone.waitFor(InputCanvas.class, 8000) instanceof InputCanvas);
		// The 4.5 s lower bound leaves some margin below the five seconds.
		assertTrue(System.currentTimeMillis() - shown >= 4500);
	}
}
