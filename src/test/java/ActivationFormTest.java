/*
 * Checks the third launch, which shows the activation form: a four-digit code and a wrong
 * eight-digit code each raise an alert that times out back to the same form, and Exit then ends
 * the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ActivationFormTest {
	@Test
	public void refusesShortAndWrongCodesAndExits() throws Exception {
		// The first two launches show the splash form, and Help En on each stops its timer so it
		// cannot switch screens later.
		Phone.launch();
		Phone.command("Help En");
		Phone.launch();
		Phone.command("Help En");
		Form form = (Form) Phone.launch();
		TextField code = (TextField) form.get(0);

		code.setString("1234");
		Phone.command("Activate");
		assertEquals("Activation Code should be 8 digits", ((Alert) Phone.current()).getString());

		assertSame(form, Phone.waitFor(Form.class, 4000)); // the alert times out
		code.setString("12345678");
		Phone.command("Activate");
		assertEquals("Invalid activation code", ((Alert) Phone.current()).getString());

		assertSame(form, Phone.waitFor(Form.class, 4000)); // the alert times out
		Phone.command("Exit");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ChEnDictionary);
		// Exit also leaves the static glyph image cache null.
		assertNull(ChEnDictionary.imageCache);
	}
}
