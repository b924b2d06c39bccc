/*
 * Sends unsent orders and tasks from the Přenosy dat menu to the StandIn server, then checks what
 * the server received and how the stored records are now flagged. The order helper stores a header
 * and its lines through ObjednavkaDBTable. The revo helper turns every record of a RecordStore
 * into its sent flag, key and getBytesRevo text, and find selects one of these by prefix. The
 * received helper reads the server's file as CRLF lines. The send helper walks the menus to Start
 * and waits until the connection ends. Received lines are compared with revo text, so sent lines
 * must match getBytesRevo output exactly.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Přenosy dat → Odeslání objednávek: unsent orders (and tasks) to the stand-in order server. */
public class SendOrdersTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		Emulator.startToMainMenu();
	}

	/** An unsent order with a line per code, stored as the order screens store it. */
	static int order(String... codes) throws Exception {
		ObjednavkaDBTable ot = new ObjednavkaDBTable(Emulator.display, null, Emulator.dataModul());
		HlavickaObj h = ot.Hlavicka = new HlavickaObj();
		// The new number links the lines to the header and is what the method returns.
		h.CisloObjednavky = ot.getNewNumObj();
		h.ICO = "12345678";
		h.OdbMisto = "Prodejna U Čápa;Kounicova 5;Brno";
		h.DatumObjedn = new Date(1796000000000L);
		h.DatumDodani = new Date(1796200000000L);
		h.typDokl = "0 - Faktura";
		h.zpUhrady = "1 - Hotově";
		h.Poznamka = "Volat předem";
		// The header is saved before the lines, which carry its number.
		ot.SaveHeadObj();
		for (String code : codes) {
			RadekObj r = new RadekObj();
			r.CisloObjednavky = h.CisloObjednavky;
			r.Kod = code;
			r.Nazev = "Máslo 250 g";
			r.objJedn = 2;
			r.prodCenaKs = 54.9;
			r.sazbaDPH = 12;
			r.MJ = "ks";
			ot.SaveRowObj(r);
		}
		return h.CisloObjednavky;
	}

	/** The stored records of a store, each as its getBytesRevo text (kind 1 header, 2 line, 5 task). */
	static String[] revo(String store, int kind) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// Indexed by record ID: slot 0 and IDs of deleted records stay null, and callers skip null
		// slots.
		String[] r = new String[rs.getNextRecordID()];
		for (int id = 1; id < r.length; id++) {
			try {
				byte[] b = rs.getRecord(id);
				if (kind == 1) {
					HlavickaObj h = new HlavickaObj();
					h.setValues(b);
					// The flag and key prefix lets find select one record by both its sent state
					// and its order number.
					r[id] = h.Odeslano + " " + h.CisloObjednavky + " " + new String(h.getBytesRevo(), "UTF-8");
				} else if (kind == 2) {
					RadekObj l = new RadekObj();
					l.setValues(b);
					r[id] = l.CisloObjednavky + " " + new String(l.getBytesRevo(), "UTF-8");
				} else {
					UkolStru u = new UkolStru();
					u.setValues(b);
					r[id] = u.Odeslano + " " + u.GUIDRandom + " " + new String(u.getBytesRevo(), "UTF-8");
				}
			} catch (javax.microedition.rms.InvalidRecordIDException e) {
			}
		}
		rs.closeRecordStore();
		return r;
	}

	/** The stored record text whose prefix (e.g. "false 3 ") matches, without that prefix. */
	static String find(String[] records, String prefix) {
		for (String s : records)
			if (s != null && s.startsWith(prefix)) return s.substring(prefix.length());
		return null;
	}

	static List<String> received() throws Exception {
		return Arrays.asList(new String(Files.readAllBytes(StandIn.received.toPath()), "UTF-8").split("\r\n"));
	}

	/** Přenosy dat → Načtení dat, then from the same menu Odeslání objednávek → Start. */
	static Form send(String answer) throws Exception {
		StandIn.menu("Přenosy dat");
		MenuPrenos menu = (MenuPrenos) Emulator.waitFor(MenuPrenos.class);
		// Loading data first, then returning to the menu, and polling until that menu is current,
		// so the next select acts on it.
		Emulator.select("Načtení dat");
		Emulator.display.setCurrent(menu);
		while (Emulator.current() != menu) Thread.sleep(20);
		Emulator.select("Odeslání objednávek");
		PrenosForm f = (PrenosForm) Emulator.waitFor(PrenosForm.class);
		assertEquals("Adresa pro odeslání dat:", f.get(0).getLabel());
		// Selection changes made by code do not notify the listener in MIDP, so the address pick
		// is signalled by hand.
		f.itemStateChanged(f.get(0)); // picking the address
		f.commandAction((Command) Emulator.field(PrenosForm.class, f, "startCommand"), (Item) Emulator.field(PrenosForm.class, f, "startItem"));
		// Pass null when Start is not expected to ask a question first.
		if (answer != null) {
			Emulator.waitFor(YesNoForm.class);
			Emulator.press(answer);
		}
		// without the question the status is a new form, shown a moment after Start
		while (!(Emulator.current() instanceof Form) || Emulator.current() instanceof YesNoForm || answer == null && Emulator.current() == f) Thread.sleep(20);
		Form status = (Form) Emulator.current();
		// The status form is ready only once it reports that the connection has ended.
		StandIn.waitText(status, "Spojení ukončeno", true);
		return status;
	}

	@Test
	public void ordersAndTasksReachTheServerAndAreMarkedSent() throws Exception {
		StandIn.mosSettings();
		// A value of "1" includes tasks in the send.
		TestData.setting("OdeslatUkoly", "1");
		int a = order("02002", "01001"), b = order("03001");
		DataModul dm = Emulator.dataModul();
		dm.openDB("DbUkoly");
		UkolStru task = new UkolStru();
		task.GUIDRandom = 31337;
		task.IDObjektu = "12345678";
		task.Popis1 = "Návštěva\nprodejny";
		task.ID = dm.DbUkoly.newRecID();
		dm.DbUkoly.addRecord(task.getBytes());
		// Read before sending, while the flags are still false, so each record's text can be
		// looked up among the received lines.
		String[] headers = revo("Data_ObjHlav", 1), lines = revo("Data_ObjRadky", 2), tasks = revo("Data_Ukoly", 5);

		// 30 Nov and 2 Dec 2026, 00:53:20 and 08:26:40 GMT, go one hour later: Prague winter time
		assertTrue(find(headers, "false " + a + " ").indexOf("\t1796003600000\t1796203600000\t") > 0);
		send("Ano");
		List<String> got = received();
		for (int n : new int[] { a, b }) {
			// The header must arrive, and each of its lines must come after it.
			int at = got.indexOf(find(headers, "false " + n + " "));
			assertTrue(got.toString(), at >= 0);
			for (String l : lines)
				if (l != null && l.startsWith(n + " ")) assertTrue(got.indexOf(l.substring((n + " ").length())) > at);
			// The store is re-read after sending to see the header flagged as sent.
			assertNotNull("sent", find(revo("Data_ObjHlav", 1), "true " + n + " "));
		}
		assertTrue(got.contains(find(tasks, "false 31337 ")));
		assertNotNull(find(revo("Data_Ukoly", 5), "true 31337 "));
	}

	@Test
	public void wrongPasswordIsReportedAndNothingIsSent() throws Exception {
		StandIn.mosSettings();
		TestData.setting("OdeslatUkoly", "0");
		TestData.setting("Pass", "spatne");
		int n = order("02001");
		String header = find(revo("Data_ObjHlav", 1), "false " + n + " ");
		// The main list's size before sending; an unchanged size shows no error entry was added.
		int menuItems = Emulator.midlet.mainList.size();
		String text = Emulator.text(send(null));
		assertTrue(text, text.indexOf("Chybne jmeno nebo heslo.") >= 0);
		assertTrue(text, text.indexOf("Ověřena identita") < 0);
		assertEquals("no error item", menuItems, Emulator.midlet.mainList.size());
		assertFalse(received().contains(header));
		// The header stays unsent and unchanged.
		assertEquals(header, find(revo("Data_ObjHlav", 1), "false " + n + " "));
	}

	@Test
	public void refusedOrderAndTaskStayUnsent() throws Exception {
		StandIn.mosSettings();
		TestData.setting("OdeslatUkoly", "1");
		int n = order("02003");
		DataModul dm = Emulator.dataModul();
		dm.openDB("DbUkoly");
		UkolStru task = new UkolStru();
		task.GUIDRandom = 4242;
		task.IDObjektu = "12345678";
		task.ID = dm.DbUkoly.newRecID();
		dm.DbUkoly.addRecord(task.getBytes());
		// the stand-in refuses the customer's header and task, and takes the order's line
		StandIn.server.refuse = "12345678";
		try {
			String text = Emulator.text(send("Ano"));
			assertTrue(text, text.indexOf("Chyba přenosu.") >= 0);
		} finally {
			StandIn.server.refuse = null;
		}
		assertNotNull(find(revo("Data_ObjHlav", 1), "false " + n + " "));
		assertNotNull(find(revo("Data_Ukoly", 5), "false 4242 "));
	}

	@Test
	public void sendingWaitsWhilePausedAndGoesOnWhenResumed() throws Exception {
		StandIn.mosSettings();
		TestData.setting("OdeslatUkoly", "0");
		int n = order("02004");
		// The app is paused before sending and resumed a second later by another thread; send
		// returns only after the connection ends, so sending must wait for the pause and then go
		// on.
		Emulator.midlet.pauseApp();
		new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			Emulator.midlet.startApp();
		}).start();
		send(null);
		assertNotNull(find(revo("Data_ObjHlav", 1), "true " + n + " "));
	}
}
