import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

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
		int[] counts = { 4, 4, 4, 3, 8, 8, 8, 3, 2, 2, 1, 1, 2, 1, 3 };
		for (int i = 0; i < stores.length; i++)
			if (i < 4 || goods && (favourites || i < 14)) assertEquals(stores[i], counts[i], StandIn.count(stores[i]));
		if (goods) {
			// both name indexes of the goods, and the customers' index, point at the record ids
			assertEquals("caj cerny 20 sacku\t1", record("IDX_Karty_Jmeno", 1));
			assertEquals("01003\tcaj cerny 20 sacku\t1", record("IDX_Karty_Kod", 1));
			assertTrue(record("DataSkl", 1).startsWith("01003\tČaj černý 20 sáčků\t01\t"));
		}
		assertEquals("cap jiri – potraviny\t1", record("IDX_Adresy_Jmeno", 1));
	}

	static String record(String store, int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		String s = new String(rs.getRecord(id), "UTF-8");
		rs.closeRecordStore();
		return s;
	}

	/** GUIDRandom of every stored task. */
	static String tasks() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Data_Ukoly", true);
		StringBuffer sb = new StringBuffer();
		for (int id = 1; id < rs.getNextRecordID(); id++) {
			try {
				UkolStru u = new UkolStru();
				u.setValues(rs.getRecord(id));
				sb.append(u.GUIDRandom).append(' ');
			} catch (javax.microedition.rms.InvalidRecordIDException e) {
			}
		}
		rs.closeRecordStore();
		return sb.toString();
	}

	@Test
	public void plxArchiveFillsEveryStoreAndMergesTasks() throws Exception {
		UkolStru own = new UkolStru();
		own.GUIDRandom = 99;
		DataModul dm = Emulator.dataModul();
		dm.openDB("DbUkoly");
		own.ID = dm.DbUkoly.newRecID();
		dm.DbUkoly.addRecord(own.getBytes());
		dm.closeDB("DbUkoly");
		for (int pass = 0; pass < 2; pass++) {
			String text = StandIn.start((PrenosForm) StandIn.open("Načtení dat"), "Načti v kompr. formátu PLX");
			assertTrue(text, text.indexOf("SKLADKAR.TXT: ") >= 0 && text.indexOf("Chybí") < 0);
			assertStores(true, true);
			String t = tasks();
			assertTrue(t, t.indexOf("99 ") >= 0);
			assertEquals(t, t.indexOf("4711 "), t.lastIndexOf("4711 "));
			assertEquals(t, t.indexOf("4712 "), t.lastIndexOf("4712 "));
		}
	}

	@Test
	public void completeData() throws Exception {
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
		assertEquals(0, StandIn.count("DataOblib"));
	}

	@Test
	public void addressesAndBalancesOnly() throws Exception {
		TestData.load("SKLADKAR.TXT", new String[] { "77\tJediná karta" });
		TestData.load("SKLADADR.TXT", new String[] { "1\tStarý zákazník" });
		StandIn.start((PrenosForm) StandIn.open("Načtení dat"), "Načti adresy a salda");
		assertStores(false, false);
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
		assertTrue(text, text.indexOf("Celkem načteno: " + standin.PlxArchive.build(new java.io.File("stubs/data/20261201")).length) >= 0);
		assertStores(true, true);
	}
}
