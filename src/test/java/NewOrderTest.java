import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** New orders: from the customer menu and through the balance screen, header, credit limit, prices. */
public class NewOrderTest {
	@BeforeClass
	public static void data() throws Exception {
		GoodsData.start();
		// Quick orders of 5 pieces for the edit tests below.
		TestData.setting("ObjednatKusu", "5");
	}

	@Test
	public void newOrderFromCustomerMenuPricesLineByBandAndDiscount() throws Exception {
		GoodsData.customer("Zákazníci", GoodsData.ALFA);
		Emulator.select("Nová objednávka");
		HlavickaNoveObjForm h = (HlavickaNoveObjForm) Emulator.waitFor(HlavickaNoveObjForm.class);
		ChoiceGroup typ = (ChoiceGroup) Emulator.field(HlavickaNoveObjForm.class, h, "docTypeGroup");
		ChoiceGroup platba = (ChoiceGroup) Emulator.field(HlavickaNoveObjForm.class, h, "paymentGroup");
		assertEquals("1 - Dodací list", typ.getString(1));
		typ.setSelectedIndex(1, true);
		// Choosing document type 1 swaps the payment list to ZpUhrady1.
		h.itemStateChanged(typ);
		assertEquals("5 - Dobírkou", platba.getString(1));
		platba.setSelectedIndex(1, true);
		((javax.microedition.lcdui.TextField) Emulator.field(HlavickaNoveObjForm.class, h, "noteField")).setString("ráno");
		Emulator.press("OK");
		ObjMenu menu = (ObjMenu) Emulator.waitFor(ObjMenu.class);
		assertEquals("Pokračuj", menu.getString(0));
		Emulator.select("Pokračuj");
		GoodsData.show("čaj");
		GoodsData.order("Čaj zelený", "3");
		GoodsData.show("syr");
		GoodsData.order("Sýr eidam", "1");
		// band 1: tea 18 less the 10 % of price group VO, cheese 75 (no discount)
		String lines = GoodsData.lines();
		assertTrue(lines, lines.contains("0101 3.0 0.0 16.2;"));
		assertTrue(lines, lines.contains("0202 1.0 0.0 75.0;"));
		HlavickaObj hl = GoodsData.header();
		assertEquals(2, hl.Radku);
		// 3 × 16.2 + 1 × 75 = 123.6.
		assertEquals(123.6, hl.Hodnota, 0.001);
		assertEquals("1 - Dodací list", hl.typDokl);
		assertEquals("5 - Dobírkou", hl.zpUhrady);
		assertEquals("ráno", hl.Poznamka);
		assertTrue(Emulator.midlet.zl.siCenaCelkem.getLabel().startsWith("Objednáno: 123.60 / "));
		// the tea again, edited with nothing changed: its stored price is not discounted again
		GoodsData.show("čaj");
		Emulator.press("Vybrat");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ano");
		Emulator.waitFor(ObjednavkaNovyRadek.class);
		Emulator.press("OK");
		Emulator.waitFor(ZboziList.class);
		lines = GoodsData.lines();
		assertTrue(lines, lines.contains("0101 3.0 0.0 16.2;"));
		assertEquals(123.6, GoodsData.header().Hodnota, 0.001);
	}

	@Test
	public void overLimitOnlyCashUnlessRight() throws Exception {
		// Through the balance screen: OK there leads to the header form.
		GoodsData.customer("Nová objednávka", GoodsData.BETA);
		Emulator.press("OK");
		HlavickaNoveObjForm h = (HlavickaNoveObjForm) Emulator.waitFor(HlavickaNoveObjForm.class);
		ChoiceGroup platba = (ChoiceGroup) Emulator.field(HlavickaNoveObjForm.class, h, "paymentGroup");
		// Over the limit (1500 > 1000), cash is preselected.
		assertEquals("1 - Hotově", platba.getString(platba.getSelectedIndex()));
		// Index 0 is "0 - Příkazem", which is not cash.
		platba.setSelectedIndex(0, true);
		Emulator.press("OK");
		Alert a = (Alert) Emulator.waitFor(Alert.class);
		assertTrue(a.getString().contains("pouze za platbu v hotovosti"));
		Emulator.display.setCurrent(h);
		Emulator.waitFor(HlavickaNoveObjForm.class);
		// The right is granted only for this OK. The goods list still shows the warning after it
		// is taken back.
		TestData.setting("PravoPrekrocitLimit", "true");
		Emulator.press("OK");
		ObjMenu menu = (ObjMenu) Emulator.waitFor(ObjMenu.class);
		TestData.setting("PravoPrekrocitLimit", "false");
		Emulator.select("Pokračuj");
		Emulator.waitFor(ZboziList.class);
		assertTrue(Emulator.text(Emulator.midlet.zl).contains("Překročen finanční limit"));
		assertEquals("0 - Příkazem", GoodsData.header().zpUhrady);
	}

	@Test
	public void editedLineTakesPackagesEndsEditModeAndQuickOrderReplacesIt() throws Exception {
		GoodsData.newOrder(GoodsData.ALFA);
		Emulator.select("Pokračuj");
		GoodsData.show("čaj");
		GoodsData.order("Čaj zelený", "3");
		// after an item of one piece per package, the edited tea (ten per package) takes packages
		GoodsData.show("dzus");
		GoodsData.order("Džus pomeranč", "1");
		Form radek = editTea();
		((TableText) Emulator.field(ObjednavkaNovyRadek.class, radek, "baleniTable")).keyPressed('2');
		Emulator.press("OK");
		Emulator.waitFor(ZboziList.class);
		// The tea keeps its 3 pieces and its discounted price, and gains 2 packages.
		assertTrue(GoodsData.lines(), GoodsData.lines().contains("0101 3.0 2.0 16.2;"));
		// both amounts cleared: nothing saved, and the next new line neither starts from the tea nor removes it
		radek = editTea();
		GoodsData.quantity(radek, "mnozstviTable", "0");
		GoodsData.quantity(radek, "baleniTable", "0");
		Emulator.press("OK");
		Emulator.waitFor(ZboziList.class);
		GoodsData.show("mleko");
		GoodsData.order("Mléko polotučné", "4");
		String lines = GoodsData.lines();
		// The milk is 14 in band 1. The tea line is unchanged and still stored.
		assertTrue(lines, lines.contains("0101 3.0 2.0 16.2;") && lines.contains("0201 4.0 0.0 14.0;"));
		// a quick order while editing replaces the edited line
		editTea();
		Emulator.press("Objednej kusů 5");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ano");
		Emulator.waitFor(FormZbozi.class);
		lines = GoodsData.lines();
		// 5 pieces replace the 3; the packages and the price stay.
		assertTrue(lines, lines.contains("0101 5.0 2.0 16.2;") && !lines.contains("0101 3.0"));
		// Tea, juice and milk: the replacement added no line.
		assertEquals(3, GoodsData.header().Radku);
		// Ne to a quick order while editing ends edit mode too: the next new line is a line of its own
		Emulator.press("Zpět");
		editTea();
		Emulator.press("Objednej kusů 5");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ne");
		Emulator.waitFor(FormZbozi.class);
		Emulator.press("Zpět");
		GoodsData.show("syr");
		GoodsData.order("Sýr eidam", "1");
		lines = GoodsData.lines();
		assertTrue(lines, lines.contains("0101 5.0 2.0 16.2;") && lines.contains("0202 1.0 0.0"));
	}

	/** Picks the tea already in the order and answers that it is to be edited. */
	private static Form editTea() throws Exception {
		GoodsData.show("čaj");
		Emulator.press("Vybrat");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ano");
		return (Form) Emulator.waitFor(ObjednavkaNovyRadek.class);
	}

	@Test
	public void theCustomerMenusHeaderFormStoresEachNewOrderApart() throws Exception {
		MenuZakaznik menu = (MenuZakaznik) GoodsData.customer("Zákazníci", GoodsData.ALFA);
		// Each of the two passes must store a header of its own.
		int headers = StandIn.count("Data_ObjHlav");
		for (int i = 0; i < 2; i++) {
			Emulator.display.setCurrent(menu);
			Emulator.waitFor(menu);
			Emulator.select("Nová objednávka");
			Emulator.waitFor(HlavickaNoveObjForm.class);
			Emulator.press("OK");
			Emulator.waitFor(ObjMenu.class);
		}
		assertEquals(headers + 2, StandIn.count("Data_ObjHlav"));
	}

	@Test
	public void discountsOfGroupsSortedByCodeReachTheLastRecordAndPrefixKeys() throws Exception {
		// Replaces the discounts; the finally block loads the original data again.
		TestData.load("SKLADSSL.TXT", new String[] {
			"VO\t0\t0101\t1.1.2020\t31.12.2099\t1\t10\t0\t0\t0\t0",
			"VO\t0\t0102\t1.1.2020\t31.12.2099\t1\t20\t0\t0\t0\t0",
			"VS\t0\t0*\t1.1.2020\t31.12.2099\t1\t10\t0\t0\t0\t0",
			"VS\t0\t0101\t1.1.2020\t31.12.2099\t1\t20\t0\t0\t0\t0" });
		try {
			IndivCeny ic = new IndivCeny(Emulator.dataModul(), null);
			KartaClass dzus = new KartaClass(), syr = new KartaClass();
			dzus.setKarta(GoodsData.card("0102", "Džus pomeranč", "30", "27", "1", "1", "20", "", "").getBytes("UTF-8"));
			syr.setKarta(GoodsData.card("0202", "Sýr eidam", "80", "75", "2", "1", "60", "", "").getBytes("UTF-8"));
			// the last of two records, and a prefix key that the exact codes around it would hide
			assertEquals(21.6, ic.vypocitejIndCenu(dzus, "VO", "", 0, 0, 27, null), 0.001);
			// VS key "0*" covers 0202 and gives 10 % off: 75 × 0.9 = 67.5.
			assertEquals(67.5, ic.vypocitejIndCenu(syr, "VS", "", 0, 0, 75, null), 0.001);
		} finally {
			GoodsData.load();
		}
	}
}
