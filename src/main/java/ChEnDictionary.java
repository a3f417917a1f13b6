/*
 * MIDlet entry point that limits launches until the product is activated, then opens the main
 * screen through SplashForm. On each start, readActivation reads a single record from the record
 * store. The record holds a generated product id, an auth code and a launch count. While launches
 * remain, it returns "OK" and the app proceeds. Once the limit is reached, it returns the product
 * id, and startApp shows a form that takes an 8-digit code. commandAction checks that code against
 * computeRegCode, and on a match saveRecord rewrites the record so that later launches pass. The
 * static display and imageCache are shared with the canvases.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class ChEnDictionary extends MIDlet implements CommandListener{

    /**
     * Shared so that other screens can switch the current Displayable without holding a reference
     * to this MIDlet.
     */
    public static Display display;

    /**
     * Static and created at most once per class load, so every canvas shares one glyph index table
     * and one preloaded PNG blob.
     */
    public static ImageCache imageCache = null;

    private Form form;
    private TextField codeField;
    private Command activateCommand = new Command("Activate", Command.BACK, 1);
    private Command exitCommand = new Command("Exit", Command.BACK, 1);

    // Number of launches allowed before activation is required
    private int maxActivations = 2;
    /**
     * Reused by saveRecord and readActivation. Each of them opens and closes it within a single
     * call.
     */
    private RecordStore recordStore = null;
    /**
     * Holds the product id whenever startApp shows the activation form, because readActivation
     * returns that id instead of "OK".
     */
    private String pid;
    private Random random = new Random();

    public ChEnDictionary() {
        display = Display.getDisplay(this);
        // Built only if no earlier instance created it, which avoids reloading the large PNG blob.
        if (imageCache == null)
            imageCache = new ImageCache();
    }

    protected void startApp() {
        String activation = readActivation();
	// When activation is needed, the value returned by readActivation is the product id, so it is
	// reused as pid.
	pid = activation;
        if (activation != "OK") {
            computeRegCode(pid);
            form = new Form("Activation");
            // NUMERIC with a maximum of 8 characters matches the 8 digits that computeRegCode
            // produces for a 10-character id.
            codeField = new TextField("Activation Code: ", "", 8, TextField.NUMERIC);
            form.append(codeField);
            StringBuffer test = new StringBuffer();
            test.append(pid).append("\n");
            form.append(new StringItem("PID: ", test.toString()));
            form.append("Like this product? Buy the activation code as low as $2.99 from http://www.vendor.example/buy/ced.php");
            form.append("Please type the exact (case sensitive) ProductId when you purchase the activation code.");
            form.addCommand(activateCommand);
            form.addCommand(exitCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        } else
            new SplashForm(this);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if (d == form)
            if (c == activateCommand) {
                // Rejects codes shorter than 8 digits before comparing, showing a 3-second error
                // alert instead.
                if (codeField.size() != 8) {
                    Alert alert = new Alert("Activation Code", "Activation Code should be 8 digits", null, AlertType.ERROR);
                    alert.setTimeout(3000);
                    display.setCurrent(alert);
                } else {
                    String code = codeField.getString();
                    boolean codeCorrect = false;
                    String codeCorrect2 = computeRegCode(pid);
                    if (code.equals(codeCorrect2)) {
                        // Storing the entered code as the auth code makes it differ from the
                        // initial code, so readActivation returns "OK" on every later launch.
                        saveRecord(pid, codeCorrect2, 3);
                        codeCorrect = true;
                    }
                    if (codeCorrect) {
                        new SplashForm(this);
                    } else {
                        Alert alert = new Alert("Activation Code", "Invalid activation code", null, AlertType.ERROR);
                        alert.setTimeout(2000);
                        display.setCurrent(alert);
                    }
                }
            } 
            else if (c == exitCommand)
                exitApp();
    }

    public final void exitApp() {
        imageCache = null;
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Replaces the whole store with one record of the form "param:param2-value", for example
     * "CEABCDEFGH:<code>-1". readActivation depends on there being exactly one record. Any failure
     * is swallowed, so the caller cannot tell whether the write happened.
     */
    private void saveRecord(String param, String param2, int value) {
        try {
            String ACTIVATION_TYPE = "ChEnDicEPhone";
            String[] names = RecordStore.listRecordStores();
            if (names != null) {
                // Deleting first keeps the store at a single record. If no store exists yet, the
                // exception is caught and ignored.
                try {
                    RecordStore.deleteRecordStore(ACTIVATION_TYPE);
                } catch (Exception e) {
                    e.toString();
                }
            }
            recordStore = RecordStore.openRecordStore(ACTIVATION_TYPE, true);
            StringBuffer buffer = new StringBuffer();
            buffer.append(param).append(":");
            buffer.append(param2).append("-");
            buffer.append(value);
            String record = buffer.toString();
            byte[] recordBytes = record.getBytes();
            recordStore.addRecord(recordBytes, 0, recordBytes.length);
            new StringBuffer().append(record).append(" size: ").append(recordBytes.length).toString();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Returns "OK" when the app may run, or the product id when activation is required. Any
     * exception also yields "OK".
     */
    private String readActivation() {
        String OK = "OK";
        try {
            String ACTIVATION_TYPE = "ChEnDicEPhone";
            String AUTHCODE = "########";
            int COUNT = 0;
            String record;
            byte[] buf = new byte[100];
            // Passing true creates an empty store on first launch, which then falls into the
            // branch below.
            recordStore = RecordStore.openRecordStore(ACTIVATION_TYPE, true);
            int count = recordStore.getNumRecords();
            new StringBuffer().append("ACTIVATION_TYPE has: ").append(count).append(" record").toString();
            // Any count other than exactly one record is treated as a first run. A fresh id is
            // saved with count 1. The store is closed first because saveRecord deletes it.
            if (recordStore.getNumRecords() != 1) {
                record = generateCode();
                AUTHCODE = "########";
                COUNT = 1;
                recordStore.closeRecordStore();
                saveRecord(record, AUTHCODE, COUNT);
                computeRegCode(record);
                return OK;
            }

            // Record id 1 is the only record saveRecord writes. The 100-byte buffer comfortably
            // holds the "pid:code-count" text.
            int len = recordStore.getRecord(1, buf, 0);
            String record1 = new String(buf, 0, len);
            new StringBuffer().append("Record: ").append(record1).toString();
            // Splits at the first ':' and the first '-'. This relies on neither character
            // appearing in the id or the code.
            int index1 = record1.indexOf(":");
            int index2 = record1.indexOf("-");
            record = record1.substring(0, index1);
            String authCode = record1.substring(index1 + 1, index2);
            String countStr = record1.substring(index2 + 1);
            int count1 = Integer.parseInt(countStr);
            new StringBuffer().append(record).append("^").append(authCode).append("^").append(count1).toString();
            recordStore.closeRecordStore();
            // Any auth code other than the initial one means a code was accepted earlier.
            if (!authCode.equals(AUTHCODE))
                return OK;
            // Launch trace with maxActivations 2: first run saves count 1. The second run sees 1 <
            // 2, saves 2 and returns "OK". The third run sees 2 >= 2 and returns the id.
            if (count1 >= maxActivations) {
                authCode = record;
                return authCode;
            }
            count1++;
            saveRecord(record, authCode, count1);
            return OK;
        } catch (Exception e) {
            e.toString();
        }
        return OK;
    }
    /**
     * Builds a 10-character id: "CE" followed by 8 random uppercase letters.
     */
    private String generateCode() {
        char values[] = new char[26];
        char val[] = new char[8];
        for (int i = 0; i < values.length; i++)
            values[i] = (char) (i + 65);

        for (int i = 0; i < val.length; i++) {
            int ran = random.nextInt();
            // Java's % keeps the sign of the dividend, so negative values are negated before
            // taking the remainder mod 26.
            if (ran < 0)
                ran = -ran;
            ran = ran % 26;
            val[i] = values[ran];
        }

        String uuid = new String(val);
        String pid = new StringBuffer().append("CE").append(uuid).toString();
        return pid;
    }

    /**
     * Drops the 2-character prefix and maps each remaining character c to the digit (c/10 + c%8)
     * mod 10. For example, 'A' (65) gives 6+1=7, and 'Z' (90) gives 9+2=11, which becomes 1.
     */
    private String computeRegCode(String pid) {
        String product = pid.substring(2);
        char values[] = product.toCharArray();
        int zero[] = new int[values.length];
        String regCode = "";
        for (int i = 0; i < values.length; i++) {
            zero[i] = values[i] / 10 + values[i] % 8;
            // Subtracting the tens keeps only the last decimal digit, the same as taking the value
            // mod 10.
            zero[i] = zero[i] - zero[i] / 10 * 10;
            regCode = new StringBuffer().append(regCode).append(String.valueOf(zero[i])).toString();
        }

        new StringBuffer().append("regCode: ").append(regCode).toString();
        return regCode;
    }
}
