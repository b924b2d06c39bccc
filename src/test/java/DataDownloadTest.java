/*
 * Runs each option of the "Načtení dat" form against StandIn and checks the record stores the
 * program fills. The class setup starts StandIn and the program once. Most tests open the form
 * with StandIn.open, run an option with StandIn.start, then count or read records. assertStores
 * holds the expected record count for each store. startUntil presses the form's start command
 * itself, so a run that ends in an error can be awaited by its text. Failures are injected by
 * setting StandIn.server.cut or by pointing SrcHttp at a local HttpServer, and both are restored
 * in finally.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.PlxArchive;

/** Přenosy dat → Načtení dat: every download option against the stand-in company server. */
public class DataDownloadTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		Emulator.startToMainMenu();
	}

	static void assertStores(boolean goods, boolean favourites) throws Exception {
		String[] stores = { "DataAdr", "IDX_Adresy_Jmeno", "IDX_Adresy_ICO", "DataSaldo", "DataSkl", "IDX_Karty_Jmeno", "IDX_Karty_Kod",
				"DataSkupiny", "DataNedod", "DataAkce", "DataSlevy", "DataSlBal", "DataSpecKar", "DataVyprodej", "DataOblib" };
		// Each count belongs to the store at the same index; DataSkl, for example, expects 8.
		int[] counts = { 4, 4, 4, 3, 8, 8, 8, 3, 2, 2, 1, 1, 2, 1, 3 };
		for (int i = 0; i < stores.length; i++)
			if (i < 4 || goods && (favourites || i < 14)) assertEquals(stores[i], counts[i], StandIn.count(stores[i]));
		if (goods) {
			// both name indexes of the goods, and the customers' index, point at the record ids
			assertEquals("caj cerny 20 sacku\t1", record("IDX_Karty_Jmeno", 1));
			assertEquals("01003\tcaj cerny 20 sacku\t1", record("IDX_Karty_Kod", 1));
			assertTrue(record("DataSkl", 1).startsWith("01003\tČaj černý 20 sáčků\t01\t"));
		}
		// The customer name index is checked whatever was downloaded.
		assertEquals("cap jiri – potraviny\t1", record("IDX_Adresy_Jmeno", 1));
	}

	static String record(String store, int id) throws Exception {
		// The false argument makes the open fail rather than create a missing store.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		String s = new String(rs.getRecord(id), "UTF-8");
		rs.closeRecordStore();
		return s;
	}

	/** GUIDRandom and GUIDDatum of every stored task. */
	static String tasks() throws Exception {
		// Opened with true, so a store that does not exist yet is created empty.
		RecordStore rs = RecordStore.openRecordStore("Data_Ukoly", true);
		StringBuffer sb = new StringBuffer();
		// Ids run from 1 to the next free id. Ids of deleted records throw
		// InvalidRecordIDException and are skipped.
		for (int id = 1; id < rs.getNextRecordID(); id++) {
			try {
				UkolStru u = new UkolStru();
				u.setValues(rs.getRecord(id));
				// Each task appends "GUIDRandom millis;", the format the tests search with
				// indexOf.
				sb.append(u.GUIDRandom).append(' ').append(u.GUIDDatum.getTime()).append(';');
			} catch (javax.microedition.rms.InvalidRecordIDException e) {
			}
		}
		rs.closeRecordStore();
		return sb.toString();
	}

	@Test
	public void plxArchiveFillsEveryStoreAndMergesTasks() throws Exception {
		// A locally created task with GUIDRandom 99, stored before any download, must survive both
		// passes.
		UkolStru own = new UkolStru();
		own.GUIDRandom = 99;
		DataModul dm = Emulator.dataModul();
		dm.openDB("DbUkoly");
		own.ID = dm.DbUkoly.newRecID();
		dm.DbUkoly.addRecord(own.getBytes());
		dm.closeDB("DbUkoly");
		// Two passes show that downloading the same archive again does not duplicate anything.
		for (int pass = 0; pass < 2; pass++) {
			String text = StandIn.start((PrenosForm) StandIn.open("Načtení dat"), "Načti v kompr. formátu PLX");
			assertTrue(text, text.indexOf("SKLADKAR.TXT: ") >= 0 && text.indexOf("Chybí") < 0);
			assertStores(true, true);
			String t = tasks();
			assertTrue(t, t.indexOf("99 ") >= 0);
			// Tasks 4711 and 4712 each appear exactly once, because their first and last positions
			// are the same.
			assertEquals(t, t.indexOf("4711 "), t.lastIndexOf("4711 "));
			assertEquals(t, t.indexOf("4712 "), t.lastIndexOf("4712 "));
		}
	}

	@Test
	public void completeData() throws Exception {
		// The old group stored first must be replaced: assertStores expects 3 groups, not 4.
		TestData.load("SKLADOKR.TXT", new String[] { "09\tStará skupina" });
		String text = StandIn.start((PrenosForm) StandIn.open("Načtení dat"), "Načti kompletní data");
		assertTrue(text, text.indexOf("Karty: 8 záznamů OK") >= 0);
		assertStores(true, true);
	}

	@Test
	public void allButFavouritesEmptiesTheFavourites() throws Exception {
		TestData.load("OBLIBENE.TXT", new String[] { "12345678\t1\t10.00" });
		StandIn.start((PrenosForm) StandIn.open("Načtení dat"), "Načti vše, kromě oblíbených");
		assertStores(true, false);
		// Downloading everything but favourites empties the favourites store rather than leaving
		// the old line there.
		assertEquals(0, StandIn.count("DataOblib"));
	}

	@Test
	public void addressesAndBalancesOnly() throws Exception {
		TestData.load("SKLADKAR.TXT", new String[] { "77\tJediná karta" });
		TestData.load("SKLADADR.TXT", new String[] { "1\tStarý zákazník" });
		StandIn.start((PrenosForm) StandIn.open("Načtení dat"), "Načti adresy a salda");
		assertStores(false, false);
		// This option leaves the goods alone, so the single card loaded beforehand is still the
		// only record in DataSkl.
		assertEquals(1, StandIn.count("DataSkl"));
	}

	@Test
	public void instructionsAreShown() throws Exception {
		StandIn.start((PrenosForm) StandIn.open("Načtení dat"), "Načti pokyny");
		Alert a = (Alert) Emulator.waitFor(Alert.class);
		assertEquals("Pokyny pro OZ", a.getTitle());
		assertTrue(a.getString(), a.getString().startsWith("Pokyny pro obchodní zástupce\r\nOd 1. 12. platí nové ceny nápojů."));
	}

	@Test
	public void completeDataFromTheOrderServer() throws Exception {
		StandIn.mosSettings();
		String text = StandIn.start((PrenosForm) StandIn.open("Načtení dat"), "Načti kompletně z MaximObjServeru");
		// The reported total is the byte length of the archive built from the same directory.
		assertTrue(text, text.indexOf("Celkem načteno: " + standin.PlxArchive.build(new java.io.File("stubs/data/20261201")).length) >= 0);
		assertStores(true, true);
	}

	/** Picks the option, presses Start and waits for the text (no "Hotovo" when a download stops). */
	static String startUntil(String option, String text) throws Exception {
		PrenosForm f = (PrenosForm) StandIn.open("Načtení dat");
		ChoiceGroup cg = (ChoiceGroup) f.get(0);
		// A selection made in code does not notify the listener, so itemStateChanged is called by
		// hand.
		cg.setSelectedIndex(Emulator.indexOf(cg, option), true);
		f.itemStateChanged(cg);
		// The start command and item are private fields, read by reflection.
		f.commandAction((Command) Emulator.field(PrenosForm.class, f, "startCommand"), (Item) Emulator.field(PrenosForm.class, f, "startItem"));
		return StandIn.waitText(f, text, false);
	}

	@Test
	public void truncatedDownloadFromTheOrderServerIsReportedAndNotProcessed() throws Exception {
		StandIn.mosSettings();
		TestData.load("SKLADOKR.TXT", new String[] { "09\tStará skupina" });
		// Cuts the server's answer short by 100 bytes, and the report names that missing count.
		StandIn.server.cut = 100;
		try {
			String text = startUntil("Načti kompletně z MaximObjServeru", "Ukončeno s chybou.");
			assertTrue(text, text.indexOf("Chybí 100 bajtů!") >= 0);
		} finally {
			StandIn.server.cut = 0;
		}
		// The old group is still there, so a truncated download changes no store.
		assertEquals(1, StandIn.count("DataSkupiny"));
	}

	@Test
	public void plxArchiveWithoutLengthIsReported() throws Exception {
		// a server that gives no Content-Length (chunked answers)
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			// A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write("20261201\r\n".getBytes());
			x.close();
		});
		http.start();
		// Points the program's data source at the local server's free port.
		TestData.setting("SrcHttp", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
		try {
			startUntil("Načti v kompr. formátu PLX", "Hotovo");
			Alert a = (Alert) Emulator.waitFor(Alert.class);
			assertTrue(a.getString(), a.getString().startsWith("Spojení nebylo navázáno"));
		} finally {
			TestData.setting("SrcHttp", "http://data.server.example/");
			http.stop(0);
		}
	}

	@Test
	public void truncatedFileIsReportedAndNotProcessed() throws Exception {
		TestData.load("SKLADOKR.TXT", new String[] { "09\tStará skupina" });
		// Cuts each file by 20 bytes. The error comes as an alert once the form shows "Hotovo".
		StandIn.server.cut = 20;
		try {
			startUntil("Načti kompletní data", "Hotovo");
			Alert a = (Alert) Emulator.waitFor(Alert.class);
			assertTrue(a.getString(), a.getString().startsWith("Soubor nebyl přijat celý."));
		} finally {
			StandIn.server.cut = 0;
		}
		assertEquals(1, StandIn.count("DataSkupiny"));
	}

	@Test
	public void promotionsAreStoredWithoutDiacritics() throws Exception {
		TestData.load("PROMO.TXT", new String[] { "7\tŠampon za akční cenu", "5\tDžus" });
		// Loading PROMO.TXT lowers the case and strips diacritics: "Šampon za akční cenu" is
		// stored as "sampon za akcni cenu".
		assertEquals("7\tsampon za akcni cenu", record("DataAkce", 1));
		assertEquals("5\tdzus", record("DataAkce", 2));
	}

	@Test
	public void tasksAfterPromotionsInTheArchiveKeepTheirFields() throws Exception {
		byte[] promo = "5\tDžus 1+1 zdarma\r\n7\tŠampon\r\n".getBytes("UTF-8");
		byte[] tasks = (TasksTest.task(5101, 1, "11111111", 1, "První", 1700000000000L) + "\r\n"
				+ TasksTest.task(5102, 1, "11111111", 1, "Druhý", 1700000000000L) + "\r\n").getBytes("UTF-8");
		// The form is built without the menu, so its display and mainForm are set by hand before
		// it is used.
		PrenosForm form = new PrenosForm("Přenosy dat", PrenosForm.ZPUSOB_PRENOSU_NACTENI, Emulator.dataModul());
		form.display = Emulator.display;
		form.mainForm = form;
		Emulator.dataModul().closeAllDB();
		// Decodes an archive with PROMO.TXT followed by ADRINFO.TXT without any network. The
		// tables were closed just before, as a download leaves them.
		form.ZpracujLZH(DecodeLZHTest.shorts(DecodeLZHTest.concat(PlxArchive.entry("PROMO.TXT", promo, 1), PlxArchive.entry("ADRINFO.TXT", tasks, 1))));
		String t = tasks();
		// Both tasks keep their GUIDRandom and date, even though they come after the promotions in
		// the archive.
		assertTrue(t, t.indexOf("5101 1700000000000;") >= 0 && t.indexOf("5102 1700000000000;") >= 0);
	}
}
