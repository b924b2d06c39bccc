/*
 * Drives the goods-picking screens through the Emulator and GoodsData helpers, checking which
 * cards each goods source lists, how empty and failed searches are labelled, how the full-text
 * search continues, and how quick orders and re-picks treat goods already in the order. One ALFA
 * order is made once before all tests and shared, so its lines build up across methods. Tests that
 * need an empty order open a BETA one. Each press follows a wait for the expected screen, because
 * a press acts on whatever screen is current.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Adding lines from every goods source, searches, quick orders, goods already in the order. */
public class GoodsSourcesTest {
	/**
	 * Shared by every test method; JUnit does not guarantee method order, so no assertion may
	 * depend on lines that another method adds.
	 */
	static ObjMenu alfa;

	@BeforeClass
	public static void data() throws Exception {
		GoodsData.start();
		alfa = GoodsData.newOrder(GoodsData.ALFA);
	}

	@Test
	public void eachSourceShowsItsGoods() throws Exception {
		// This call only opens the favourites; its grid is read back through GoodsData.grid()
		// rather than through the return value.
		GoodsData.goods(alfa, "   - oblíbené");
		assertEquals("Mléko polotučné;", GoodsData.names(GoodsData.grid().tableZbozi));
		assertEquals("Džus pomeranč;", GoodsData.names(GoodsData.goods(alfa, "   - akční nabídka").tableZbozi));
		assertEquals("Sýr eidam;", GoodsData.names(GoodsData.goods(alfa, "   - spec. karty ").tableZbozi));
		assertEquals("Šunka výběrová;", GoodsData.names(GoodsData.goods(alfa, "   - výprodej").tableZbozi));
		assertEquals("Sýr eidam;", GoodsData.names(GoodsData.goods(alfa, "   - nedodané zboží").tableZbozi));
		// a name search stays within the source
		GoodsData.goods(alfa, "   - oblíbené");
		// Favourites hold only the milk, so the search for "syr" finds nothing, and the label
		// names both the source and the query.
		Emulator.press("Zpět");
		FormZbozi f = GoodsData.show("syr");
		assertEquals("", GoodsData.names(f.tableZbozi));
		assertEquals("Oblíbené \"syr\": nic nenalezeno", f.tableZbozi.getLabel());
		// groups: offered on the goods list, the chosen one in the grid
		GoodsData.pick(alfa, "   - podle skupin zboží");
		ZboziList zl = (ZboziList) Emulator.waitFor(ZboziList.class);
		ChoiceGroup skupiny = (ChoiceGroup) zl.get(0);
		int i = 0;
		while (!skupiny.getString(i).equals("02 - Mléčné výrobky")) i++;
		skupiny.setSelectedIndex(i, true);
		String names = GoodsData.names(GoodsData.show("").tableZbozi);
		// Exactly two cards in the group; their order is not fixed, so membership is checked with
		// contains.
		assertEquals(2, names.split(";").length);
		assertTrue(names.contains("Mléko polotučné;") && names.contains("Sýr eidam;"));
	}

	@Test
	public void emptyFavouritesAndFailedSearchAreSaidAndLeaveItUsable() throws Exception {
		ObjMenu beta = GoodsData.newOrder(GoodsData.BETA);
		FormZbozi f = GoodsData.goods(beta, "   - oblíbené");
		assertEquals("Oblíbené: nic nenalezeno", f.tableZbozi.getLabel());
		// Pressing Vybrat on an empty grid must leave the screens working: two Zpět presses then
		// lead back to the order menu.
		Emulator.press("Vybrat");
		Emulator.press("Zpět");
		Emulator.waitFor(ZboziList.class);
		Emulator.press("Zpět");
		Emulator.waitFor(ObjMenu.class);
		GoodsData.pick(beta, "Přidat pol. - kompletní sezn. karet");
		f = GoodsData.show("xyz");
		assertEquals("Zboží \"xyz\": nic nenalezeno", f.tableZbozi.getLabel());
		assertEquals("", GoodsData.names(f.tableZbozi));
		Emulator.press("Zpět");
		// After a failed search the same flow still orders, which adds exactly one line.
		GoodsData.show("mleko");
		GoodsData.order("Mléko polotučné", "2");
		assertEquals(1, GoodsData.header().Radku);
	}

	@Test
	public void fullTextSearchAndItsContinuation() throws Exception {
		GoodsData.pick(alfa, "Přidat pol. - kompletní sezn. karet");
		FormZbozi f = GoodsData.show("");
		// Read by reflection because the search field is not exposed.
		TextField hledej = (TextField) Emulator.field(FormZbozi.class, f, "searchField");
		hledej.setString(" 0202");
		Emulator.press("Hledej");
		assertEquals("Sýr eidam", GoodsData.cell(f.tableZbozi, 1));
		// PosledniFull keeps the last full-text query, and the next Hledej continues from it.
		assertEquals(" 0202", Emulator.midlet.zl.PosledniFull);
		// " ks" is in every card: each continuation moves to the next one
		hledej.setString(" ks");
		Emulator.press("Hledej");
		String first = GoodsData.cell(f.tableZbozi, 1);
		Emulator.press("Hledej");
		String second = GoodsData.cell(f.tableZbozi, 1);
		assertFalse(first.equals(second));
		// After a continuation, the found card sits on the first grid row and first record slot.
		assertEquals(1, f.tableZbozi.currentY);
		assertEquals(1, f.tableZbozi.FirstDBRecNo);
		hledej.setString(" nikde");
		Emulator.press("Hledej");
		assertEquals("Nenalezeno: nikde", f.tableZbozi.getLabel());
		// A failed search only changes the label and leaves the previous hit shown.
		assertEquals(second, GoodsData.cell(f.tableZbozi, 1));
	}

	@Test
	public void quickOrderAndGoodsAlreadyInTheOrder() throws Exception {
		// The quick-order amount of 5 gives the command label "Objednej kusů 5".
		TestData.setting("ZboziListObjednatKusu", "5");
		GoodsData.pick(alfa, "Přidat pol. - kompletní sezn. karet");
		FormZbozi f = GoodsData.show("sunka");
		// "Ne" returns to the goods; after their "Zpět" and "Zobrazit" the quick orders are offered again
		Emulator.press("Objednej kusů 5");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ne");
		Emulator.waitFor(f);
		Emulator.press("Zpět");
		f = GoodsData.show("sunka");
		Emulator.press("Objednej kusů 5");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ano");
		Emulator.waitFor(FormZbozi.class);
		assertTrue(GoodsData.lines().contains("0301 5.0 0.0 110.0;"));
		// Kept so the edit below can be shown to replace the line rather than add one.
		int radku = GoodsData.header().Radku;
		// asked: edit it
		Emulator.press("Vybrat");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ano");
		GoodsData.quantity((ObjednavkaNovyRadek) Emulator.waitFor(ObjednavkaNovyRadek.class), "mnozstviTable", "7");
		Emulator.press("OK");
		f = GoodsData.show("sunka");
		assertTrue(GoodsData.lines().contains("0301 7.0 0.0 110.0;"));
		assertFalse(GoodsData.lines().contains("0301 5.0"));
		assertEquals(radku, GoodsData.header().Radku);
		// not asked, edits not allowed: a warning, then a second line
		TestData.setting("DotazOpravitPrepsatRadekObjednavky", "false");
		TestData.setting("PovolitOpravyRadkuObjednavky", "false");
		// With both settings off, Vybrat on goods already ordered only warns, and the new line is
		// opened directly by calling ZobrazPridaniRadku.
		Emulator.press("Vybrat");
		Emulator.waitFor(Alert.class);
		f.ZobrazPridaniRadku();
		GoodsData.quantity((ObjednavkaNovyRadek) Emulator.waitFor(ObjednavkaNovyRadek.class), "mnozstviTable", "1");
		Emulator.press("OK");
		Emulator.waitFor(ZboziList.class);
		assertEquals(radku + 1, GoodsData.header().Radku);
		// another order's goods, from any source, show that order's totals
		ObjMenu beta = GoodsData.newOrder(GoodsData.BETA);
		// BETA's new order has no lines yet, so its totals start at zero.
		String celkem = GoodsData.goods(beta, "   - oblíbené").siCenaCelkem.getLabel();
		assertTrue(celkem, celkem.startsWith("Objednáno: 0.00 / 0.00 s DPH"));
	}
}
