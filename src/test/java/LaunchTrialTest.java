/*
 * Checks the launch count: the first two launches show the splash form and the third the
 * activation form. Its second item is a PID of CE plus eight capital letters and a newline.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class LaunchTrialTest {
	@Test
	public void twoFreeLaunchesShowTheSplashAndTheThirdTheActivationForm() throws Exception {
		assertTrue(Phone.launch() instanceof SplashForm);
		Phone.command("Help En"); // stops this launch's splash timer
		assertTrue(Phone.launch() instanceof SplashForm);
		Phone.command("Help En");
		Form form = (Form) Phone.launch();
		assertEquals("Activation", form.getTitle());
		StringItem pid = (StringItem) form.get(1);
		assertEquals("PID: ", pid.getLabel());
		assertTrue(pid.getText(), pid.getText().matches("CE[A-Z]{8}\n"));
	}
}
