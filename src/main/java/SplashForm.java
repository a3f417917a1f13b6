import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Start screen showing memory figures and a logo, playing a tune, and moving on to InputCanvas
 * after 5 seconds or on OK.
 */
public final class SplashForm
	extends Form
	implements CommandListener
{
	private long totalKb;
	private long freeKb;
	private Image logoImage = null;
	private Timer timer = null;
	private ChEnDictionary app;
	private GlyphGridCanvas helpScreen = null;
	private static Player player = null;

	private Command helpEnCommand = new Command("Help En", Command.BACK, 1);
	private Command helpChCommand = new Command("Help Ch", Command.BACK, 2);
	private Command exitCommand = new Command("Exit", Command.BACK, 3);
	private Command okCommand = new Command("OK", Command.BACK, 4);

	public SplashForm(ChEnDictionary app)
	{
		super("www.dictionary.example");
		this.app = app;
		// The timer is set first, so a failure in logo or sound setup, which skips the rest of this
		// block, still lets the form move on.
		try {
			timer = new Timer();
			// Fires stopSplash(true) once after 5 seconds, opening the input screen.
			timer.schedule(new RefreshTask(this), 5000);
			logoImage = Image.createImage("/images/logo.png");
			InputStream inputStream = this.getClass().getResourceAsStream("/images/loading.mid");
			player = Manager.createPlayer(inputStream, "audio/midi");
			player.realize();
			player.start();
		}
		catch (Exception e) {
			// Logo or sound not available.
		}
		// Figures shown in kilobytes, e.g. 2097152 bytes gives 2048.
		totalKb = Runtime.getRuntime().totalMemory() / 1024;
		freeKb = Runtime.getRuntime().freeMemory() / 1024;

		StringItem nameItem = new StringItem("ChEnDictionary v1.1\n", null);
		nameItem.setLayout(StringItem.LAYOUT_CENTER);
		append(nameItem);
		StringItem statusItem =
			new StringItem(null, ImageCache.loadStatus + " TM:" + totalKb + " FM:" + freeKb + "\n");
		statusItem.setLayout(StringItem.LAYOUT_CENTER);
		append(statusItem);
		ImageItem imageItem =
			new ImageItem(null, logoImage, ImageItem.LAYOUT_CENTER, null);
		append(imageItem);
		addCommand(helpEnCommand);
		addCommand(helpChCommand);
		setCommandListener(this);

		ChEnDictionary.display.setCurrent(this);

	}

	private void showHelp(boolean isEnglish)
	{
		try {
			String helpText;
			if (isEnglish) {
				//Read an English help message
				InputStream is = getClass().getResourceAsStream("/2/helpEn.txt");
				// The English help is read with the platform default encoding; the Chinese text
				// needs UTF-8.
				InputStreamReader reader = new InputStreamReader(is);
				StringBuffer buffer = new StringBuffer();
				int ch;
				while ((ch = reader.read()) >= 0) {
					buffer.append((char) ch);
				}
				reader.close();
				helpText = buffer.toString();
				Form helpForm = new Form("HELP");
				helpForm.append(helpText);
				helpForm.addCommand(okCommand);
				helpForm.setCommandListener(this);
				ChEnDictionary.display.setCurrent(helpForm);
			}
			else {
				//Read a UTF-8 Chinese help message
				InputStream is = getClass().getResourceAsStream("/2/helpCh.txt");
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				StringBuffer buffer = new StringBuffer();
				int ch;
				while ((ch = reader.read()) >= 0) {
					buffer.append((char) ch);
				}
				reader.close();
				helpText = buffer.toString();
				char[] helpCh = helpText.toCharArray();
				// Chinese text is drawn as a glyph grid, as the default font may lack Hanzi.
				helpScreen = new GlyphGridCanvas(app, helpCh, "HELP", 0, 0);
				ChEnDictionary.display.setCurrent(helpScreen);
			}
		}
		catch (Exception e) {
			Alert alert =
				new Alert("Error", "In showHelpScreen: " + e.toString(), null, AlertType.ERROR);
			alert.setTimeout(3000);
			ChEnDictionary.display.setCurrent(alert);
		}
	}

	void stopSplash(boolean isGoing)
	{
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			// Player may be null when sound setup failed, or closed already; the empty catch absorbs
			// that.
			player.stop();
			player.close();
		}
		catch (Exception e) {
		}
		// Help passes false so the timer is cancelled without leaving for the input screen.
		if (isGoing) {
			new InputCanvas(app, 0, 0);
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == helpEnCommand) {
			stopSplash(false);
			showHelp(true);
		}
		else if (command == helpChCommand) {
			stopSplash(false);
			showHelp(false);
		}
		else if (command == exitCommand) {
			app.destroyApp(true);
			app.notifyDestroyed();
		}
		else if (command == okCommand) {
			// OK on the English help form proceeds to the input screen.
			stopSplash(true);
		}

	}

}
