import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;

/**
 * Test helper: runs MainCl in MicroEmulator headless, in this JVM, and drives its screens as a
 * user does (pick a list item, press a command).
 */
public class Emulator {
	public static MainCl midlet;
	public static Display display;

	/** Starts the program once per JVM (surefire forks one per test class). */
	public static synchronized MainCl start() throws Exception {
		// synchronized with this check: later calls return the MIDlet already running.
		if (midlet != null) return midlet;
		// Headless.main returns once startApp has run. Asking for the MIDlet's Display while it
		// starts would race with its own Display.getDisplay, so nothing here runs in parallel.
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--usesystemclassloader", "MainCl" });
		long end = System.currentTimeMillis() + 30000;
		// Waits up to 30 s for the first screen before giving up.
		while (Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("MIDlet did not start");
			Thread.sleep(20);
		}
		midlet = (MainCl) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		return midlet;
	}

	/** Starts the program and answers the start-up question with "Standartní". */
	public static MainCl startToMainMenu() throws Exception {
		start();
		// The question is answered only when it is showing.
		if (current() instanceof YesNoForm4) press("Standartní");
		return midlet;
	}

	/** The program's data module (MainCl keeps it private). */
	public static DataModul dataModul() throws Exception {
		return (DataModul) field(MainCl.class, midlet, "dataModul");
	}

	public static Displayable current() {
		return display.getCurrent();
	}

	/** Waits until the current screen is of the given class and returns it. */
	public static Displayable waitFor(Class type) throws Exception {
		// Gives up after 30 s and names both the expected and the showing screen.
		long end = System.currentTimeMillis() + 30000;
		while (!type.isInstance(current())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("expected " + type.getName() + " but showing " + describe(current()));
			Thread.sleep(20);
		}
		return current();
	}

	/** Waits until this screen is the current one. */
	public static void waitFor(Displayable screen) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (current() != screen) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("expected " + describe(screen) + " but showing " + describe(current()));
			Thread.sleep(20);
		}
	}

	/** Presses the command with this label on the current screen. */
	public static void press(String label) throws Exception {
		Displayable d = current();
		Command c = command(d, label);
		if (c == null) throw new AssertionError("no command " + label + " on " + describe(d));
		// Calls the listener on the calling thread, as a key press on that command would.
		listener(d).commandAction(c, d);
	}

	/** Selects the list item with this text on the current IMPLICIT list. */
	public static void select(String text) throws Exception {
		List l = (List) current();
		int i = indexOf(l, text);
		if (i < 0) throw new AssertionError("no item " + text + " in " + describe(l));
		// IMPLICIT list listeners read the selected index, so it is set before SELECT_COMMAND is
		// sent.
		l.setSelectedIndex(i, true);
		listener(l).commandAction(List.SELECT_COMMAND, l);
	}

	public static int indexOf(Choice l, String text) {
		for (int i = 0; i < l.size(); i++)
			if (l.getString(i).equals(text)) return i;
		return -1;
	}

	/** The text of all StringItems on a form. */
	public static String text(Form f) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < f.size(); i++) {
			Item it = f.get(i);
			// Only StringItems count, each followed by "\n", which the tests match between lines.
			if (it instanceof StringItem) sb.append(((StringItem) it).getText()).append('\n');
		}
		return sb.toString();
	}

	public static Command command(Displayable d, String label) throws Exception {
		// getCommands is not public on Displayable, so it is called by reflection. Labels must
		// match exactly.
		java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		java.util.Vector v = (java.util.Vector) m.invoke(d);
		for (int i = 0; i < v.size(); i++) {
			Command c = (Command) v.elementAt(i);
			if (c.getLabel().equals(label)) return c;
		}
		return null;
	}

	public static CommandListener listener(Displayable d) throws Exception {
		return (CommandListener) field(Displayable.class, d, "listener");
	}

	/**
	 * getDeclaredField looks only at cls itself, so cls must be the class that declares the field,
	 * such as Displayable for listener.
	 */
	public static Object field(Class cls, Object o, String name) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static String describe(Displayable d) {
		// null is shown as "nothing" so the error messages never fail.
		return d == null ? "nothing" : d.getClass().getName() + " \"" + d.getTitle() + "\"";
	}
}
