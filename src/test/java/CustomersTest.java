/*
 * Drives the customer screens end to end through the Emulator helper and asserts on what they
 * show. The class setup starts the program at its main menu and loads four customers and three
 * balance lines, and each test begins back on the main menu. The helpers move between screens by
 * selecting list items and pressing commands by their label, and they wait for the expected screen
 * class before checking anything. They read table cells by reflection or read a form's StringItem
 * text. menuOf chains the main menu, the customer list, a leading-space full-text search and
 * "Vybrat" to reach one customer's menu.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Customer list and search, customer menu, address, call, balance, balance overview. */
public class CustomersTest {
	/** A SKLADADR.TXT line. */
	static String customer(String ico, String name, String town, String phone) {
		// Only the ICO, name, town and phone change between lines. The fixed street, postcode,
		// warehouse address, limit 10000 and "Pondělí" are the values addressInfo expects on the
		// address form.
		return ico + "\t" + name + "\t\tHlavní 1\t" + town + "\t60200\tSklad " + name + "\t\tSkladová 5\t" + town
				+ "\t60200\t2\t14\t1\t0\tS1\t1 - Hotově\t10000\t\t\t\t\t\t\t" + phone + "\t\tPondělí\tÚterý";
	}

	/**
	 * addressFromTheOrderMenuAfterADownload calls this again, so it must be callable after the
	 * program is already running.
	 */
	@BeforeClass
	public static void data() throws Exception {
		Emulator.startToMainMenu();
		// sorted by name, as the company server sends it
		TestData.load("SKLADADR.TXT", new String[] { customer("11111111", "Adámek Karel", "Třebíč", "568 111 222"),
				customer("12345678", "Čáp Jan", "Brno", "+421 905 111 222"), customer("22222222", "Cibulka Petr", "Brno", "12"),
				customer("34567890", "Šťastná Eva", "Ostrava", "") });
		// Customer 11111111 owes 1000.50 + 500 = 1500.50 and has paid 200, which customerBalance
		// checks. The 12345678 invoice falls due on 15.6.2030, so the default overview leaves it
		// out.
		TestData.load("SALDO.TXT", new String[] { "11111111\tAdámek Karel\tF24001\t1.3.2024\t15.3.2024\t1000.50\t200",
				"11111111\tAdámek Karel\tF24002\t1.4.2024\t15.4.2024\t500\t0",
				"12345678\tČáp Jan\tF24003\t1.5.2030\t15.6.2030\t300\t0" });
	}

	@Before
	public void mainMenu() throws Exception {
		home();
	}

	static void home() throws Exception {
		// A setCurrent call may take effect later, so the caller polls until the main list is
		// actually shown.
		Emulator.display.setCurrent(Emulator.midlet.mainList);
		waitHome();
	}

	/**
	 * Polls with no time limit, so it blocks forever if the main list never comes back.
	 */
	static void waitHome() throws Exception {
		while (Emulator.current() != Emulator.midlet.mainList) Thread.sleep(20);
	}

	/** The texts of a table's rows (row 0 holds the captions). */
	static String rows(Table t) throws Exception {
		// "cells" is private to Table and is read by reflection. Row 0 holds the captions, so the
		// loop starts at 1.
		String[][] cells = (String[][]) Emulator.field(Table.class, t, "cells");
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < cells.length; i++)
			if (cells[i][0].length() > 0) sb.append(cells[i][0]).append(cells[i].length > 1 ? " " + cells[i][1] : "").append('\n');
		return sb.toString();
	}

	static ZakaznikListForm customers() throws Exception {
		Emulator.select("Zákazníci");
		return (ZakaznikListForm) Emulator.waitFor(ZakaznikListForm.class);
	}

	/**
	 * Assumes the search TextField is item 0 of the form.
	 */
	static void type(ZakaznikListForm f, String text) {
		((TextField) f.get(0)).setString(text);
	}

	/** Opens the customer menu of the customer a full-text search finds. */
	static MenuZakaznik menuOf(String word) throws Exception {
		home();
		ZakaznikListForm f = customers();
		// The leading space makes the search full-text, so it matches a town as well as a name.
		type(f, " " + word);
		Emulator.press("Hledat");
		// "Vybrat" opens the row the search moved to, which is the first hit.
		Emulator.press("Vybrat");
		return (MenuZakaznik) Emulator.waitFor(MenuZakaznik.class);
	}

	@Test
	public void searchByAccentedNameAndNext() throws Exception {
		ZakaznikListForm f = customers();
		// The rows keep the file's order, so Čáp comes before Cibulka.
		assertEquals("Adámek Karel Třebíč\nČáp Jan Brno\nCibulka Petr Brno\nŠťastná Eva Ostrava\n", rows(f.tableZakaznik));
		type(f, "Čáp");
		Emulator.press("Hledat");
		assertTrue(rows(f.tableZakaznik).startsWith("Čáp Jan"));
		// A successful search clears the search field.
		assertEquals("", ((TextField) f.get(0)).getString());
		// With the field now empty, "Další" moves to the next row, Cibulka.
		Emulator.press("Další");
		assertTrue(rows(f.tableZakaznik).startsWith("Cibulka Petr"));
		type(f, "Ž");
		Emulator.press("Hledat");
		// When nothing matches, the alert quotes the search text in lower case and without its
		// diacritic: "Ž" shows as ">z<".
		assertTrue(((Alert) Emulator.waitFor(Alert.class)).getString().indexOf(">z<") > 0);
	}

	@Test
	public void fullTextSearchWithLeadingSpace() throws Exception {
		ZakaznikListForm f = customers();
		type(f, " brno");
		Emulator.press("Hledat");
		// The lower-case " brno" matches "Brno" on two rows.
		assertEquals("Čáp Jan Brno\nCibulka Petr Brno\n", rows(f.tableZakaznik));
		type(f, " Třebíč");
		Emulator.press("Hledat");
		assertEquals("Adámek Karel Třebíč\n", rows(f.tableZakaznik));
		Emulator.press("Zpět");
		waitHome();
		// Reopening the list shows all four customers again, so the filter is not kept after
		// "Zpět".
		assertEquals(4, customers().tableZakaznik.getIndexArr().length);
	}

	@Test
	public void customerMenu() throws Exception {
		MenuZakaznik m = menuOf("Šťastná");
		assertEquals("Šťastná Eva", m.getTitle());
		assertEquals("Nová objednávka", m.getString(0));
		assertEquals("Zavolat zákazníkovi", m.getString(4));
		assertEquals("Zpět", m.getString(m.size() - 1));
		Emulator.select("Zpět");
		Emulator.waitFor(ZakaznikListForm.class);
	}

	@Test
	public void addressInfo() throws Exception {
		menuOf("Třebíč");
		Emulator.select("Info o adrese");
		String text = Emulator.text((AdresaForm) Emulator.waitFor(AdresaForm.class));
		assertTrue(text, text.startsWith("IČO: 11111111\nAdámek Karel\nHlavní 1\nTřebíč\n60200\nTel.:568 111 222\n"));
		assertTrue(text, text.indexOf("Sklad Adámek Karel\nSkladová 5\nTřebíč\n60200") >= 0);
		assertTrue(text, text.indexOf("Den návštěvy: Pondělí") >= 0 && text.indexOf("Limit salda: 10000") >= 0);
		Emulator.press("Zpět");
		Emulator.waitFor(MenuZakaznik.class);
	}

	@Test
	public void callTheCustomer() throws Exception {
		// Collects every URL the program passes to platformRequest.
		final Vector urls = new Vector();
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
					// The proxy records only platformRequest and forwards every call, this one
					// included, to the real emulator.
					if (method.getName().equals("platformRequest")) urls.addElement(args[0]);
					return method.invoke(host, args);
				}));
		try {
			menuOf("Třebíč");
			Emulator.select("Zavolat zákazníkovi");
			menuOf("Čáp");
			Emulator.select("Zavolat zákazníkovi");
			// Spaces are removed, and a number without a prefix gets +420: "568 111 222" becomes
			// tel:+420568111222.
			assertEquals("[tel:+420568111222, tel:+421905111222]", urls.toString());
			menuOf("Cibulka");
			Emulator.select("Zavolat zákazníkovi");
			assertTrue(((Alert) Emulator.waitFor(Alert.class)).getString().indexOf("\"12\" není správně zadáno") > 0);
			// "12" is refused with an alert, and no third URL is recorded.
			assertEquals(2, urls.size());
		} finally {
			// Restores the real emulator even when an assertion fails, so later tests are not
			// recorded.
			MIDletBridge.setMicroEmulator(host);
		}
	}

	@Test
	public void customerBalance() throws Exception {
		menuOf("Třebíč");
		Emulator.select("Saldo zákazníka");
		SaldoForm s = (SaldoForm) Emulator.waitFor(SaldoForm.class);
		// Only the two 11111111 invoices are listed, each followed by a number.
		assertTrue(rows(s.tableSaldo), rows(s.tableSaldo).matches("F24001 \\d+\nF24002 \\d+\n"));
		String text = Emulator.text(s);
		assertTrue(text, text.indexOf("Dluží: 1500.50") >= 0 && text.indexOf("Zaplaceno: 200.00") >= 0);
		assertTrue(text, text.indexOf("Objednáno: 0.00") >= 0);
		Emulator.press("Zpět");
		Emulator.waitFor(MenuZakaznik.class);
	}

	@Test
	public void balanceOverviewByDueDate() throws Exception {
		Emulator.select("Saldo");
		SaldoAllForm s = (SaldoAllForm) Emulator.waitFor(SaldoAllForm.class);
		assertEquals("Adámek Karel 15.3.2024\nAdámek Karel 15.4.2024\n", rows(s.tableSaldoAll));
		((DateField) s.get(0)).setDate(new Date(Table.DatumToLong("1.4.2024", 0)));
		s.commandAction(s.okCommand, s.get(1));
		assertEquals("Adámek Karel 15.3.2024\n", rows(s.tableSaldoAll));
		((DateField) s.get(0)).setDate(new Date(Table.DatumToLong("1.1.2031", 0)));
		s.commandAction(s.okCommand, s.get(1));
		// A date of 1.1.2031 takes in all three invoices, the 2030 one included.
		assertEquals(3, rows(s.tableSaldoAll).split("\n").length);
		Emulator.press("Zpět");
		waitHome();
	}

	@Test
	public void addressFromTheOrderMenuAfterADownload() throws Exception {
		menuOf("Třebíč");
		Emulator.select("Nová objednávka");
		Emulator.waitFor(HlavickaNoveObjForm.class);
		Emulator.press("OK");
		Emulator.waitFor(ObjMenu.class);
		// Reloading replaces both files while the order screen is still open.
		data(); // a download closes the tables
		GoodsData.mainMenu("Objednávky");
		// Selects the order whose column 1 holds customer 11111111, which is the order just
		// created.
		GoodsData.pick(((ObjHlavickaListForm) Emulator.waitFor(ObjHlavickaListForm.class)).tableObjednavka, 1, "11111111");
		Emulator.press("Práce s objednávkou");
		GoodsData.pick((ObjMenu) Emulator.waitFor(ObjMenu.class), "Info o adrese");
		String text = Emulator.text((AdresaForm) Emulator.waitFor(AdresaForm.class));
		// The address still resolves after the reload reopened the tables.
		assertTrue(text, text.startsWith("IČO: 11111111\nAdámek Karel\n"));
	}
}
