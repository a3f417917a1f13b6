/*
 * Checks that Exit on the input screen ends the MIDlet and leaves the static glyph image cache
 * null.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InputExitTest {
	@Test
	public void exitOnTheInputScreenEndsTheMidlet() throws Exception {
		Phone.inputScreen();
		Phone.command("Exit");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ChEnDictionary);
		assertNull(ChEnDictionary.imageCache);
	}
}
