import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStore;

import standin.CompanyServer;

/**
 * Test helper: the stand-in company server (stubs/) on free ports in this JVM, the program's HTTP
 * pointed at it through the JVM proxy settings, and the transfer screens driven as a user does.
 */
public class StandIn {
	public static CompanyServer server;
	public static File received;

	/** Starts the stand-in; call before the MIDlet starts. */
	public static void start() throws Exception {
		// The server writes everything it receives to this file, which SendOrdersTest reads.
		received = File.createTempFile("received", ".txt");
		received.deleteOnExit();
		server = new CompanyServer(new File("stubs/data"), received);
		// Port 0 lets the system pick free ports; httpPort and mosPort give back the ports it
		// chose.
		server.start(0, 0);
		// The program's HTTP goes through this proxy. It must be set before the MIDlet starts
		// connecting.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
	}

	/** The order-server settings a settings download leaves, with the stand-in's port. */
	public static void mosSettings() {
		TestData.setting("DestIP", "127.0.0.1");
		// The port is known only after start, so it is written into the settings here.
		TestData.setting("Port", String.valueOf(server.mosPort()));
		TestData.setting("User", "oz7");
		TestData.setting("Pass", "tajne7");
		TestData.setting("DealerKod", "OZ7");
	}

	/** Shows the main menu and picks the item there. */
	public static void menu(String item) throws Exception {
		Emulator.display.setCurrent(Emulator.midlet.mainList);
		while (Emulator.current() != Emulator.midlet.mainList) Thread.sleep(20);
		Emulator.select(item);
	}

	/** Main menu → Přenosy dat → the item (e.g. "Načtení dat"). */
	public static Form open(String item) throws Exception {
		menu("Přenosy dat");
		Emulator.waitFor(MenuPrenos.class);
		Emulator.select(item);
		// "Načtení nastavení" opens IniParamsForm; every other item opens PrenosForm.
		return (Form) Emulator.waitFor(item.equals("Načtení nastavení") ? IniParamsForm.class : PrenosForm.class);
	}

	/** Picks the download option (null: none to pick) and presses Start; waits for "Hotovo". */
	public static String start(PrenosForm f, String option) throws Exception {
		for (int i = 0; option != null && i < f.size(); i++) {
			Item it = f.get(i);
			if (it instanceof ChoiceGroup && "Přenést data:".equals(it.getLabel())) {
				ChoiceGroup cg = (ChoiceGroup) it;
				cg.setSelectedIndex(Emulator.indexOf(cg, option), true);
				// A programmatic setSelectedIndex does not notify the form's listener, so the
				// listener is called by hand.
				f.itemStateChanged(cg);
			}
		}
		f.commandAction((Command) Emulator.field(PrenosForm.class, f, "startCommand"), (Item) Emulator.field(PrenosForm.class, f, "startItem"));
		return waitText(f, "Hotovo", true);
	}

	/** Waits until the form shows the text; an error alert fails at once if alertFails. */
	public static String waitText(Form f, String text, boolean alertFails) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// A form that still has a ticker counts as not finished, even if the text is already
		// there.
		while (Emulator.text(f).indexOf(text) < 0 || f.getTicker() != null) {
			// Only ERROR alerts fail; other alerts are waited through.
			if (alertFails && Emulator.current() instanceof Alert && ((Alert) Emulator.current()).getType() == javax.microedition.lcdui.AlertType.ERROR)
				throw new AssertionError("alert: " + ((Alert) Emulator.current()).getString() + "\nform: " + Emulator.text(f));
			if (System.currentTimeMillis() > end) throw new AssertionError("no \"" + text + "\" in: " + Emulator.text(f));
			Thread.sleep(50);
		}
		return Emulator.text(f);
	}

	public static int count(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	/** The text of a grid's visible cells. */
	public static String cells(Table t) throws Exception {
		// The private cells field is read by reflection. Each row comes out tab-separated and
		// newline-ended.
		String[][] c = (String[][]) Emulator.field(Table.class, t, "cells");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.length; i++)
			for (int j = 0; j < c[i].length; j++) sb.append(c[i][j]).append(j + 1 < c[i].length ? "\t" : "\n");
		return sb.toString();
	}
}
