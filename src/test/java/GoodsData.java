import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Test data of the goods and order tests: five cards in three groups, two customers (Alfa: price
 * band 1, price group VO with a 10 % discount on tea, favourites and undelivered goods; Beta:
 * credit limit 1000 and an unpaid invoice of 1500), promotions, special cards, clearance.
 */
public class GoodsData {
	/** Customer ICOs and names, in name order (the customer list's order). */
	public static final String ALFA = "11111111", BETA = "22222222";

	/**
	 * Loads the files and settings. It can be called again to restore a file that a test replaced.
	 */
	public static void load() throws Exception {
		TestData.load("SKLADKAR.TXT", new String[] {
			card("0101", "Čaj zelený", "20", "18", "1", "10", "12", "", ""),
			card("0102", "Džus pomeranč", "30", "27", "1", "1", "20", "", ""),
			card("0201", "Mléko polotučné", "15", "14", "2", "12", "10", "", ""),
			card("0202", "Sýr eidam", "80", "75", "2", "1", "60", "1.12.2026", "5"),
			card("0301", "Šunka výběrová", "120", "110", "2", "1", "90", "", "") });
		// Group codes are the first two characters of the card codes.
		TestData.load("SKLADOKR.TXT", new String[] { "01\tNápoje", "02\tMléčné výrobky", "03\tMaso" });
		TestData.load("SKLADADR.TXT", new String[] {
			customer(ALFA, "Alfa s.r.o.", "0", "1", "VO", "0 - Příkazem", "0"),
			customer(BETA, "Beta a.s.", "1", "0", "", "1 - Hotově", "1000") });
		// Beta's unpaid 1500 is over its limit of 1000.
		TestData.load("SALDO.TXT", new String[] { BETA + "\tBeta a.s.\tF001\t1.1.2026\t15.1.2026\t1500\t0" });
		// The number is a card's record number in load order: 3 is the milk, 2 the juice, 4 the
		// cheese, 5 the ham.
		TestData.load("OBLIBENE.TXT", new String[] { ALFA + "\t3\t15" });
		TestData.load("PROMO.TXT", new String[] { "2\tAkce džus" });
		TestData.load("SPECKAR.TXT", new String[] { "4" });
		TestData.load("VYPRODEJ.TXT", new String[] { "5" });
		TestData.load("NEDODANE.TXT", new String[] { ALFA + "\t4\t80\t1.11.2026\t17" });
		// Price group VO gets 10 % off card 0101, so the tea at 18 in band 1 costs 16.2.
		TestData.load("SKLADSSL.TXT", new String[] { "VO\t0\t0101\t1.1.2020\t31.12.2099\t1\t10\t0\t0\t0\t0" });
		TestData.setting("DruhyDokladu", "0 - Faktura,1 - Dodací list");
		TestData.setting("ZpUhrady0", "0 - Příkazem,1 - Hotově");
		// Payment choices offered for document type 1, e.g. "5 - Dobírkou" for a "Dodací list".
		TestData.setting("ZpUhrady1", "1 - Hotově,5 - Dobírkou");
		TestData.setting("DPH1", "21");
		TestData.setting("DPH2", "12");
	}

	/** Starts the program with this data; returns the goods list. */
	public static ZboziList start() throws Exception {
		Emulator.startToMainMenu();
		load();
		return Emulator.midlet.zl;
	}

	/** Main menu item, then the customer with this ICO in the customer list, "Vybrat". */
	public static Displayable customer(String mainItem, String ico) throws Exception {
		mainMenu(mainItem);
		ZakaznikListForm f = (ZakaznikListForm) Emulator.waitFor(ZakaznikListForm.class);
		pick(f.tableZakaznik, 0, ico);
		Emulator.press("Vybrat");
		// Only the customers item leads to the customer menu; otherwise the choice ends on the
		// balance screen.
		return Emulator.waitFor(mainItem.equals("Zákazníci") ? MenuZakaznik.class : SaldoForm.class);
	}

	/** Picks the main menu item. */
	public static void mainMenu(String item) throws Exception {
		Emulator.display.setCurrent(Emulator.midlet.mainList);
		while (Emulator.current() != Emulator.midlet.mainList) Thread.sleep(20);
		Emulator.select(item);
	}

	/** A new order from the customer menu with the header as offered; returns its order menu. */
	public static ObjMenu newOrder(String ico) throws Exception {
		customer("Zákazníci", ico);
		Emulator.select("Nová objednávka");
		Emulator.waitFor(HlavickaNoveObjForm.class);
		Emulator.press("OK");
		return (ObjMenu) Emulator.waitFor(ObjMenu.class);
	}

	/** Picks the item of the order menu and waits for the goods grid. */
	public static FormZbozi goods(ObjMenu menu, String item) throws Exception {
		pick(menu, item);
		return grid();
	}

	/** Picks the item of the order menu. */
	public static void pick(ObjMenu menu, String item) throws Exception {
		Emulator.display.setCurrent(menu);
		Emulator.waitFor(ObjMenu.class);
		Emulator.select(item);
	}

	/** Types the text into the goods list and shows the goods ("Zobrazit"). */
	public static FormZbozi show(String text) throws Exception {
		Emulator.waitFor(ZboziList.class);
		Emulator.midlet.zl.setTextField(text);
		Emulator.press("Zobrazit");
		return grid();
	}

	static FormZbozi grid() throws Exception {
		FormZbozi f = (FormZbozi) Emulator.waitFor(FormZbozi.class);
		while (Emulator.midlet.zl.pendingCards != null) Thread.sleep(20);
		return f;
	}

	/**
	 * A field of the card (record) on the grid's current row, read from the store itself: the
	 * table's own record buffer is shared with the screen's painting.
	 */
	public static String cell(Table t, int column) throws Exception {
		// A row ID of 0 or less means no record on that row, which gives "".
		return t.currentRowId() > 0 ? Table.getField(t.db.db.getRecord(t.currentRowId()), column) : "";
	}

	/** Moves the grid's cursor to the row whose column holds the value. */
	public static void pick(Table t, int column, String value) throws Exception {
		// Looks at rows 1 to 19 only, since row 0 is the header. Throws if the value isn't there.
		for (t.currentY = 1; t.currentY < 20; t.currentY++)
			if (value.equals(cell(t, column))) return;
		throw new AssertionError("no row " + value);
	}

	/** The names in the grid, in its order. */
	public static String names(Table t) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Stops at the first row without a record, then puts the cursor back on row 1.
		for (int y = t.currentY = 1; t.currentRowId() > 0; t.currentY = ++y) sb.append(cell(t, 1)).append(';');
		t.currentY = 1;
		return sb.toString();
	}

	/** Picks the card in the grid, "Vybrat", enters the pieces and confirms the new line. */
	public static void order(String nazev, String kusu) throws Exception {
		FormZbozi f = grid();
		pick(f.tableZbozi, 1, nazev);
		Emulator.press("Vybrat");
		quantity((Form) Emulator.waitFor(ObjednavkaNovyRadek.class), "mnozstviTable", kusu);
		Emulator.press("OK");
		// A confirmed line returns to the goods list, not to the grid.
		Emulator.waitFor(ZboziList.class);
	}

	public static void quantity(Form f, String field, String value) throws Exception {
		((TableText) Emulator.field(f.getClass(), f, field)).setString(value);
	}

	/** The stored header of the order bound to the goods list. */
	public static HlavickaObj header() throws Exception {
		HlavickaObj h = new HlavickaObj();
		h.setValues(Emulator.dataModul().DbObjednavky.db.getRecord(Emulator.midlet.zl.ObjTab.Hlavicka.ID));
		return h;
	}

	/** The stored lines of that order, "code pieces packages price;" each. */
	public static String lines() throws Exception {
		DataModul dm = Emulator.dataModul();
		StringBuffer sb = new StringBuffer();
		dm.openDB("DbRadky");
		javax.microedition.rms.RecordEnumeration e = dm.DbRadky.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			RadekObj r = new RadekObj();
			r.setValues(e.nextRecord());
			// Keeps only the lines of the order bound to the goods list; the header is read anew
			// for each line.
			if (r.CisloObjednavky == header().CisloObjednavky)
				sb.append(r.Kod + " " + r.objJedn + " " + r.objBaleni + " " + r.prodCenaKs + ";");
		}
		return sb.toString();
	}

	/** A SKLADKAR.TXT line (43 columns): price bands 0 and 1, purchase price = band 1 - 6. */
	static String card(String kod, String nazev, String cena1, String cena2, String dph, String baleni,
			String zasoba, String datumDodani, String objednano) {
		String[] c = new String[43];
		// Every column not set below is "0".
		for (int i = 0; i < c.length; i++) c[i] = "0";
		c[0] = kod; c[1] = nazev; c[2] = kod.substring(0, 2); c[3] = ""; c[4] = ""; c[5] = "";
		c[6] = cena1; c[7] = cena2; c[13] = dph; c[14] = baleni; c[15] = zasoba; c[16] = "ks";
		// The purchase price is band 1 less 6, e.g. tea 18 - 6 = 12.
		c[18] = ""; c[21] = ""; c[22] = String.valueOf(Integer.parseInt(cena2) - 6);
		c[32] = datumDodani; c[33] = objednano;
		return join(c);
	}

	/** A SKLADADR.TXT line (28 columns). */
	static String customer(String ico, String name, String payCode, String band, String group, String payText, String limit) {
		String[] c = new String[28];
		for (int i = 0; i < c.length; i++) c[i] = "";
		c[0] = ico; c[1] = name; c[3] = "Hlavní 1"; c[4] = "Praha"; c[5] = "11000"; c[6] = name; c[9] = "Praha";
		c[11] = "0"; c[12] = "14"; c[13] = payCode; c[14] = band; c[15] = group; c[16] = payText; c[17] = limit;
		c[24] = "603123456";
		return join(c);
	}

	/**
	 * Joins with tabs and no trailing tab; c needs at least one element.
	 */
	static String join(String[] c) {
		StringBuffer sb = new StringBuffer(c[0]);
		for (int i = 1; i < c.length; i++) sb.append('\t').append(c[i]);
		return sb.toString();
	}
}
