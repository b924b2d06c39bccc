/*
 * Exercises an order's lines and header through the screens and through its stored records. The
 * tests cover an own sale price with visible purchase price and margin, editing and deleting lines
 * in the order detail, re-editing the header, the sent flag, per-customer and overall order lists,
 * and deleting orders. They also cover headers with an emptied or altered stored field. Screens
 * are bypassed in two ways: storeHeaderField rewrites one tab-separated field of a stored header,
 * and ObjednavkaDBTable is built on the DataModul to load a header by record ID. All tests share
 * the data started once before them, so several delete the orders they make.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Line prices and rights, the lines list (edit, delete), header edit, sent state, order lists, deleting. */
public class OrderLinesTest {
	@BeforeClass
	public static void data() throws Exception {
		GoodsData.start();
	}

	@Test
	public void ownPricePurchasePriceMarginEditAndDeleteLines() throws Exception {
		// Both rights are needed: the first shows the purchase price, and the second shows the
		// margin in the totals label.
		TestData.setting("PravoVidetNC", "true");
		TestData.setting("PovoleniKProhlizeniMarze", "true");
		ObjMenu menu = GoodsData.newOrder(GoodsData.ALFA);
		Emulator.select("Pokračuj");
		GoodsData.show("caj");
		// Selects the grid row whose column 1 reads "Čaj zelený" before Vybrat acts on it.
		GoodsData.pick(GoodsData.grid().tableZbozi, 1, "Čaj zelený");
		Emulator.press("Vybrat");
		Form radek = (Form) Emulator.waitFor(ObjednavkaNovyRadek.class);
		Emulator.press("Zobrazit/Skrýt nákup. cenu");
		// The tea's purchase price, shown only after the toggle command.
		assertTrue(Emulator.text(radek).contains("12.00"));
		Emulator.press("Změna PC");
		ProdCenaForm cena = (ProdCenaForm) Emulator.waitFor(ProdCenaForm.class);
		cena.tfProdCena.setString("15.5");
		Emulator.press("OK");
		Emulator.waitFor(ObjednavkaNovyRadek.class);
		GoodsData.quantity(radek, "mnozstviTable", "2");
		Emulator.press("OK");
		Emulator.waitFor(ZboziList.class);
		// The own price of 15.5 replaces the card's price on the stored line.
		assertEquals("0101 2.0 0.0 15.5;", GoodsData.lines());
		// Margin is 2 × (15.50 − 12.00) = 7.00.
		assertTrue(Emulator.midlet.zl.siCenaCelkem.getLabel().endsWith("Marže: 7.00"));
		GoodsData.show("mleko");
		GoodsData.order("Mléko polotučné", "4");
		// the lines list: edit the milk, then delete both lines
		GoodsData.pick(menu, "Detail objednávky");
		ObjObsah obsah = (ObjObsah) Emulator.waitFor(ObjObsah.class);
		GoodsData.pick(obsah.tableRadkyObj, 1, "0201");
		Emulator.press("Opravit řádek");
		// In the detail the line is edited through OpratvaRadku's mnozstviText field rather than
		// through the new-line form.
		GoodsData.quantity((Form) Emulator.waitFor(OpravaRadku.class), "mnozstviText", "6");
		Emulator.press("OK");
		Emulator.waitFor(ObjObsah.class);
		String lines = GoodsData.lines();
		assertTrue(lines, lines.contains("0201 6.0 0.0 14.0;") && !lines.contains("0201 4.0"));
		assertEquals(2, GoodsData.header().Radku);
		// Value is 2 × 15.5 + 6 × 14.0 = 31 + 84 = 115; the line count stays 2 because the edit
		// replaced the milk line.
		assertEquals(115, GoodsData.header().Hodnota, 0.001);
		GoodsData.pick(obsah.tableRadkyObj, 1, "0201");
		Emulator.press("Smazat řádek");
		assertEquals(1, GoodsData.header().Radku);
		// Only the tea remains: 2 × 15.5 = 31.
		assertEquals(31, GoodsData.header().Hodnota, 0.001);
		GoodsData.pick(obsah.tableRadkyObj, 1, "0101");
		Emulator.press("Smazat řádek");
		assertEquals(0, GoodsData.header().Radku);
		assertEquals(0, GoodsData.header().Hodnota, 0.001);
		assertEquals("", GoodsData.lines());
		Emulator.press("Zpět");
		// the next order still recognises goods already in it
		GoodsData.newOrder(GoodsData.BETA);
		Emulator.select("Pokračuj");
		GoodsData.show("syr");
		GoodsData.order("Sýr eidam", "1");
		GoodsData.show("syr");
		Emulator.press("Vybrat");
		Emulator.waitFor(YesNoForm.class);
	}

	@Test
	public void headerEditKeepsPaymentOfItsDocumentType() throws Exception {
		GoodsData.customer("Zákazníci", GoodsData.ALFA);
		Emulator.select("Nová objednávka");
		HlavickaNoveObjForm h = (HlavickaNoveObjForm) Emulator.waitFor(HlavickaNoveObjForm.class);
		ChoiceGroup typ = (ChoiceGroup) Emulator.field(HlavickaNoveObjForm.class, h, "docTypeGroup");
		typ.setSelectedIndex(1, true);
		// setSelectedIndex does not notify the form's listener in MIDP, so itemStateChanged is
		// called by hand; this refills the payment choices for document type 1 before payment
		// index 1 is picked.
		h.itemStateChanged(typ);
		((ChoiceGroup) Emulator.field(HlavickaNoveObjForm.class, h, "paymentGroup")).setSelectedIndex(1, true);
		Emulator.press("OK");
		ObjMenu menu = (ObjMenu) Emulator.waitFor(ObjMenu.class);
		Emulator.select("Info o adrese");
		GoodsData.pick(menu, "Hlavička objednávky");
		h = (HlavickaNoveObjForm) Emulator.waitFor(HlavickaNoveObjForm.class);
		ChoiceGroup platba = (ChoiceGroup) Emulator.field(HlavickaNoveObjForm.class, h, "paymentGroup");
		// On reopening, the header keeps the payment chosen for its document type.
		assertEquals("5 - Dobírkou", platba.getString(platba.getSelectedIndex()));
		((TextField) Emulator.field(HlavickaNoveObjForm.class, h, "noteField")).setString("odpoledne");
		Emulator.press("OK");
		Emulator.waitFor(ObjMenu.class);
		int id = ((Integer) Emulator.field(ObjMenu.class, menu, "orderId")).intValue();
		// Reads the header back from storage by the menu's record ID, which proves it was saved
		// and not only shown.
		ObjednavkaDBTable t = new ObjednavkaDBTable(null, null, Emulator.dataModul());
		t.LoadHlavByID(id);
		assertEquals("5 - Dobírkou", t.Hlavicka.zpUhrady);
		assertEquals("odpoledne", t.Hlavicka.Poznamka);
	}

	@Test
	public void sentStateOrderListsAndDeletingAnOrder() throws Exception {
		// A BETA order with a line makes sure the overall list has BETA rows.
		GoodsData.newOrder(GoodsData.BETA);
		Emulator.select("Pokračuj");
		GoodsData.show("syr");
		GoodsData.order("Sýr eidam", "1");
		ObjMenu menu = GoodsData.newOrder(GoodsData.ALFA);
		Emulator.select("Odeslat zákazníkovi");
		// Near the end of the order menu, the entry three from the last shows the sent state and
		// the one above it is the toggle command.
		assertEquals("ODESLÁNO", menu.getString(menu.size() - 3));
		assertEquals("Odeslat zákazníkovi", menu.getString(menu.size() - 4));
		int id = ((Integer) Emulator.field(ObjMenu.class, menu, "orderId")).intValue();
		ObjednavkaDBTable t = new ObjednavkaDBTable(null, null, Emulator.dataModul());
		t.LoadHlavByID(id);
		assertTrue(t.Hlavicka.Odeslano);
		// A second press toggles the state back to unsent.
		Emulator.select("Odeslat zákazníkovi");
		assertEquals("Neodesláno", menu.getString(menu.size() - 3));
		// one customer's orders, then all of them
		GoodsData.customer("Zákazníci", GoodsData.ALFA);
		Emulator.select("Přehled objednávek");
		ObjHlavickaListForm list = (ObjHlavickaListForm) Emulator.waitFor(ObjHlavickaListForm.class);
		// an order's lines from there: the other customer's order lines keep their header
		int orders = Emulator.dataModul().DbObjednavky.getNumRecords();
		GoodsData.pick(list.tableObjednavka, 1, GoodsData.ALFA);
		Emulator.press("Práce s objednávkou");
		GoodsData.pick((ObjMenu) Emulator.waitFor(ObjMenu.class), "Detail objednávky");
		Emulator.waitFor(ObjObsah.class);
		// Opening an order's detail from the list must not add a header record.
		assertEquals("no header made up", orders, Emulator.dataModul().DbObjednavky.getNumRecords());
		Emulator.press("Zpět");
		Emulator.waitFor(ObjMenu.class);
		Emulator.press("Ukončit práci s objednávkou");
		Emulator.waitFor(list);
		Emulator.press("Zpět");
		// the customer's list as built there, before any repaint of the screen
		list = new ObjHlavickaListForm(Emulator.display, null, Emulator.dataModul());
		list.VytvorFilter(GoodsData.ALFA);
		Table grid = list.tableObjednavka;
		int alfa = 0;
		// Rows are walked while currentRowId() is positive, meaning a record stands behind the
		// row; every row must be ALFA's.
		for (grid.currentY = 1; grid.currentRowId() > 0; grid.currentY++, alfa++)
			assertEquals(GoodsData.ALFA, GoodsData.cell(grid, 1));
		assertTrue(alfa > 0);
		// Cancel closes the directly built list before the main menu is used.
		list.commandAction(list.cancelCommand, list);
		GoodsData.mainMenu("Objednávky");
		list = (ObjHlavickaListForm) Emulator.waitFor(ObjHlavickaListForm.class);
		grid = list.tableObjednavka;
		GoodsData.pick(grid, 1, GoodsData.BETA);
		// Column index 1 of the grid shows the customer's name.
		assertTrue(GoodsData.cell(grid, grid.columnIndexes[1]).startsWith("Beta a.s."));
		int all = 0;
		for (grid.currentY = 1; grid.currentRowId() > 0; grid.currentY++) all++;
		// The overall list holds at least ALFA's orders plus the BETA one, so it must be longer.
		assertTrue(all > alfa);
		// delete the Beta order from its order menu
		GoodsData.pick(grid, 1, GoodsData.BETA);
		// The deleted order's record ID, used to prove that no remaining row points at it.
		int smazana = grid.currentRowId();
		Emulator.press("Práce s objednávkou");
		Emulator.waitFor(ObjMenu.class);
		Emulator.select("Smazat objednávku");
		Emulator.waitFor(YesNoForm2.class);
		Emulator.press("Ano");
		Emulator.waitFor(ObjHlavickaListForm.class);
		int left = 0;
		for (grid.currentY = 1; grid.currentRowId() > 0; grid.currentY++, left++)
			assertTrue(grid.currentRowId() != smazana);
		assertEquals(all - 1, left);
	}

	/** Rewrites field i of the stored header of the order menu's order; returns its record ID. */
	private static int storeHeaderField(ObjMenu menu, int i, String value) throws Exception {
		int id = ((Integer) Emulator.field(ObjMenu.class, menu, "orderId")).intValue();
		DataModul dm = Emulator.dataModul();
		String[] f = new String(dm.DbObjednavky.db.getRecord(id), "UTF-8").split("\t", -1);
		f[i] = value;
		dm.DbObjednavky.setRecord(id, GoodsData.join(f).getBytes("UTF-8"));
		return id;
	}

	@Test
	public void anOrderWithNoStoredNumberIsDeleted() throws Exception {
		ObjMenu menu = GoodsData.newOrder(GoodsData.BETA);
		// With field 0 emptied, the order has no stored number, yet deleting it must still remove
		// its header record.
		storeHeaderField(menu, 0, "");
		int headers = StandIn.count("Data_ObjHlav");
		Emulator.select("Smazat objednávku");
		Emulator.waitFor(YesNoForm2.class);
		Emulator.press("Ano");
		assertEquals(headers - 1, StandIn.count("Data_ObjHlav"));
	}

	@Test
	public void markingAllUnsentLeavesAHeaderItCannotReadAsStored() throws Exception {
		int id = storeHeaderField(GoodsData.newOrder(GoodsData.BETA), 13, "x");
		DataModul dm = Emulator.dataModul();
		// Closing and reopening makes later reads see the rewritten record.
		dm.closeDB("DbObjednavky");
		dm.openDB("DbObjednavky");
		String stored = new String(dm.DbObjednavky.db.getRecord(id), "UTF-8");
		try {
			GoodsData.mainMenu("Servis");
			Emulator.waitFor(MenuServis.class);
			Emulator.select("Označit obj. jako NEodeslané");
			Emulator.waitFor(YesNoForm.class);
			Emulator.press("Ano");
			// The service action must leave the unreadable header byte-for-byte as stored.
			assertEquals(stored, new String(dm.DbObjednavky.db.getRecord(id), "UTF-8"));
		} finally {
			// The altered header is removed and the store reopened, so later tests never load it.
			dm.DbObjednavky.deleteRecord(id);
			dm.closeDB("DbObjednavky");
			dm.openDB("DbObjednavky");
		}
	}

	@Test
	public void anOrderWithNoStoredDocumentTypeTakesLines() throws Exception {
		ObjMenu menu = GoodsData.newOrder(GoodsData.BETA);
		// With field 10 (the document type) emptied, the order must still take lines; cheese is
		// stored at 80.0, its undiscounted price.
		storeHeaderField(menu, 10, "");
		GoodsData.pick(menu, "Přidat pol. - kompletní sezn. karet");
		GoodsData.show("syr");
		GoodsData.order("Sýr eidam", "1");
		assertEquals("0202 1.0 0.0 80.0;", GoodsData.lines());
		GoodsData.pick(menu, "Smazat objednávku");
		Emulator.waitFor(YesNoForm2.class);
		Emulator.press("Ano");
	}

	@Test
	public void quantityKeysKeepTheLengthAndOneDecimalPoint() throws Exception {
		ObjMenu menu = GoodsData.newOrder(GoodsData.BETA);
		Emulator.select("Pokračuj");
		GoodsData.show("caj");
		Emulator.press("Vybrat");
		Form radek = (Form) Emulator.waitFor(ObjednavkaNovyRadek.class);
		TableText t = (TableText) Emulator.field(ObjednavkaNovyRadek.class, radek, "mnozstviTable");
		t.setString("1234567");
		// Traversing into the field marks the seven-character preset as full, so the next key
		// replaces it: "1234567" becomes "5".
		t.traverse(0, 0, 0, new int[4]);
		t.keyPressed('5');
		assertEquals("a key replaces a full preset", "5", t.getString());
		// Nine more keys leave seven characters, so the text is capped at the preset's length:
		// "5111111".
		for (int i = 0; i < 9; i++) t.keyPressed('1');
		assertEquals("5111111", t.getString());
		t.setString("");
		t.keyPressed('1');
		t.keyPressed('.');
		// A second decimal point is ignored, so the keys 1 . . 5 give "1.5".
		t.keyPressed('.');
		t.keyPressed('5');
		assertEquals("1.5", t.getString());
		// the order stays empty: delete it, the other cases count the orders
		GoodsData.pick(menu, "Smazat objednávku");
		Emulator.waitFor(YesNoForm2.class);
		Emulator.press("Ano");
	}
}
