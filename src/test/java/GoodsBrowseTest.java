/*
 * Browses the goods that GoodsData loads, both from the main menu and from an order's menu. It
 * works through the goods grid, FormZbozi, and its Table. Each test navigates with
 * GoodsData.mainMenu and show, picks rows by cell value, then checks detail text, command labels,
 * scroll bar fields or grid cells. Tests that change a setting put it back, either in finally or
 * right after building the form, so later tests see the defaults.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Browsing the goods from the main menu, the card detail, and an order after browsing. */
public class GoodsBrowseTest {
	@BeforeClass
	public static void data() throws Exception {
		GoodsData.start();
	}

	@Test
	public void browseGoodsAndShowTheHighlightedCard() throws Exception {
		GoodsData.mainMenu("Zboží");
		// An empty search text shows all five cards.
		FormZbozi f = GoodsData.show("");
		assertEquals(5, GoodsData.names(f.tableZbozi).split(";").length);
		// Outside an order, the grid offers no "Objednej kusů" command.
		assertNull(Emulator.command(f, "Objednej kusů 5"));
		GoodsData.pick(f.tableZbozi, 1, "Mléko polotučné");
		Emulator.press("Vybrat");
		Form detail = (Form) Emulator.waitFor(ZboziDetail.class);
		String text = Emulator.text(detail);
		assertTrue(text, text.contains("Název: Mléko polotučné"));
		// 16.80 is 15.00 with the card's VAT group 2, which is 12 %.
		assertTrue(text, text.contains("Prod. cena 1: 15.00 / 16.80"));
		Emulator.press("Zpět");
		Emulator.waitFor(FormZbozi.class);
		Emulator.press("Zpět");
		// nothing found: "Vybrat" shows no detail and no error
		f = GoodsData.show("xyz");
		int menuItems = Emulator.midlet.mainList.size();
		// With no rows, "Vybrat" must leave the grid current and the main menu unchanged.
		Emulator.press("Vybrat");
		assertEquals(menuItems, Emulator.midlet.mainList.size());
		assertSame(f, Emulator.current());
		Emulator.press("Zpět");
		Emulator.waitFor(ZboziList.class);
		Emulator.press("Zpět");
		while (Emulator.current() != Emulator.midlet.mainList) Thread.sleep(20);
	}

	@Test
	public void orderFromTheOrderListAfterBrowsingAddsLines() throws Exception {
		// The setting's value appears in the command label checked later: "Objednej kusů 5".
		TestData.setting("ZboziListObjednatKusu", "5");
		GoodsData.newOrder(GoodsData.BETA);
		// Browsing from the main menu between creating the order and adding lines to it is the
		// case under test.
		GoodsData.mainMenu("Zboží");
		GoodsData.show("syr");
		Emulator.press("Vybrat");
		Emulator.waitFor(ZboziDetail.class);
		GoodsData.mainMenu("Objednávky");
		ObjHlavickaListForm list = (ObjHlavickaListForm) Emulator.waitFor(ObjHlavickaListForm.class);
		GoodsData.pick(list.tableObjednavka, 1, GoodsData.BETA);
		Emulator.press("Práce s objednávkou");
		GoodsData.pick((ObjMenu) Emulator.waitFor(ObjMenu.class), "Přidat pol. - kompletní sezn. karet");
		FormZbozi f = GoodsData.show("syr");
		assertNotNull(Emulator.command(f, "Objednej kusů 5"));
		GoodsData.order("Sýr eidam", "2");
		// Code 0202 with 2 pieces, 0 packages and price 80.0, band 0's price for Beta.
		assertEquals("0202 2.0 0.0 80.0;", GoodsData.lines());
	}

	@Test
	public void aSearchWithOneHitKeepsTheScrollBarThumbInTheBar() throws Exception {
		GoodsData.mainMenu("Zboží");
		Table t = GoodsData.show("syr").tableZbozi;
		t.setRecordNum(0);
		ScrollBar sb = (ScrollBar) Emulator.field(Table.class, t, "scrollBar");
		// With a single hit, the thumb must not be taller than the bar and must start at 0.
		assertTrue(sb.size + " of " + sb.height, sb.size <= sb.height);
		assertEquals(0, sb.top);
	}

	@Test
	public void moreColumnsInLaterSettingsShowInTheGoodsGrid() throws Exception {
		// Adds a fifth column (0) with a width and the caption "Kód".
		TestData.setting("ZboziListSloupce", "1,6,1002,15,0");
		TestData.setting("ZboziListSirky", "0,575,200,200,350,200");
		TestData.setting("ZboziListPopisy", "Název,Cena,s DPH,Na skladě,Kód");
		try {
			GoodsData.mainMenu("Zboží");
			Table t = GoodsData.show("syr").tableZbozi;
			String[][] cells = (String[][]) Emulator.field(Table.class, t, "cells");
			assertEquals("Kód", cells[0][4]);
			// Row 1 shows the code 0202 in the new column.
			assertEquals("0202", cells[1][4]);
		} finally {
			TestData.setting("ZboziListSloupce", "1,6,1002,15");
			TestData.setting("ZboziListSirky", "0,575,200,200,350");
			TestData.setting("ZboziListPopisy", "Název,Cena,s DPH,Na skladě");
		}
	}

	@Test
	public void theGridGivesTheRecordsItShows() throws Exception {
		GoodsData.mainMenu("Zboží");
		Table t = GoodsData.show("syr").tableZbozi;
		// off the screen, so that no painting reads records meanwhile
		Emulator.display.setCurrent(Emulator.midlet.mainList);
		Emulator.waitFor(Emulator.midlet.mainList);
		// Row 1 of the "syr" result is "Sýr eidam".
		t.currentY = 1;
		assertEquals("Sýr eidam", Table.getField(t.getCurrentDBRec(), 1));
		assertEquals(t.db.isOpened(), t.isOpened());
		// Enumerating with no filter and refreshing brings back all five cards.
		t.enumerateRecords(null, null, false);
		t.refresh();
		assertEquals(5, GoodsData.names(t).split(";").length);
		// an index table with no name leaves the rows to the goods themselves
		t.ChangeIdxTabName(new DBTable(""), 1, t.getIndexArr());
		t.setRecordNum(0);
		assertEquals(5, GoodsData.names(t).split(";").length);
	}

	@Test
	public void goodsGridWithoutSearchFieldTakesItsCommands() throws Exception {
		TestData.setting("ZboziListZobrazitPoleHledej", "false");
		FormZbozi f = new FormZbozi(Emulator.dataModul(), "", 0, Emulator.display, 0);
		// Cleared right after the constructor, so only building this form sees "false".
		TestData.setting("ZboziListZobrazitPoleHledej", "");
		// Lets "Zpět" return to the goods list.
		f.zboziList = Emulator.midlet.zl;
		Emulator.display.setCurrent(f);
		Emulator.waitFor(f);
		Emulator.press("Hledej");
		// Without a search field, "Hledej" keeps the grid current.
		assertSame(f, Emulator.current());
		Emulator.press("Zpět");
		Emulator.waitFor(ZboziList.class);
	}
}
