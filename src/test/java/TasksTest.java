/*
 * Tests tasks. Once per class it stores three customers and the settings of two task categories,
 * reloads the categories into DataModul and loads five tasks. Before each test the rights and
 * read-only settings are reset and the main menu is shown, because some tests change them. The
 * helpers open a category's list for one customer through the customer menu and read the stored
 * UkolStru behind a list row. They also find form items by label, set choices and save a detail.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Task categories, a category's list for one customer and for all, add, edit, delete, rights, receiving. */
public class TasksTest {
	/** An ADRINFO.TXT line: UkolStru fields 2-29 (dates in ms; evidence id, customer, priority, subject, change date). */
	static String task(int random, int evidence, String ico, int priority, String subject, long changed) {
		// Builds one tab-separated line of 28 fields. Lines that share the random value describe
		// the same task, as the re-receiving tests rely on.
		return "1700000000000\t1\t" + random + "\t" + evidence + "\tADR" + ico + "\t1\t0\t1700000000000\t1700003600000\t" + priority
				+ "\tOZ1\t0\t" + subject + "\t\t\t\tOZ1\t" + changed + "\tOZ1\t0\t0\t0\t0\t0\t0\t\t\t0";
	}

	@BeforeClass
	public static void data() throws Exception {
		Emulator.startToMainMenu();
		TestData.load("SKLADADR.TXT", new String[] { CustomersTest.customer("11111111", "Adámek Karel", "Třebíč", ""),
				CustomersTest.customer("12345678", "Čáp Jan", "Brno", ""), CustomersTest.customer("22222222", "Cibulka Petr", "Brno", "") });
		// Category ids 1 and 2 name the two entries of the task menu.
		TestData.setting("UkolySeznam", "1 - Jednání,2 - Úkoly");
		for (int id = 1; id <= 2; id++) {
			TestData.setting("UkolyListPopisy" + id, "Předmět,Termín");
			TestData.setting("UkolyListSirky" + id, "0,140,100");
			TestData.setting("UkolyListSloupce" + id, "14,1008");
			TestData.setting("UkolyListStav" + id, "0 - Nový,1 - Hotovo");
		}
		TestData.setting("UkolyListPriorita1", "1 - Nízká,2 - Vysoká");
		TestData.setting("UkolyListPriorita2", "1 - Běžná");
		TestData.setting("UkolyDetailDatum1", "Termín,Termín");
		TestData.setting("UkolyDetailDatum2", "Konec,Konec");
		TestData.setting("UkolyDetailPopis1", "Předmět,Úkol");
		TestData.setting("UkolyDetailKomentar", "Poznámka,");
		TestData.setting("UkolyDetailPriorita", "Priorita,Priorita");
		TestData.setting("UkolyDetailStav", "Stav,Stav");
		// addTask expects TypZpracovani 4 for a task in category 2, Úkoly.
		TestData.setting("UkolyTypZpracovani", "3,4");
		// DataModul reads the categories when it is built, at start-up
		java.lang.reflect.Method captions = DataModul.class.getDeclaredMethod("loadUkolyCaptions");
		captions.setAccessible(true);
		captions.invoke(Emulator.dataModul());
		// Customers 11111111 and 12345678 get one task in each category and 22222222 one in
		// category 1, so the all-customer Jednání list shows three rows.
		TestData.load("ADRINFO.TXT", new String[] { task(11, 1, "11111111", 2, "Schůzka v Třebíči", 1700000000000L),
				task(12, 2, "11111111", 1, "Poslat ceník", 1700000000000L), task(13, 1, "12345678", 1, "Jednání Čáp", 1700000000000L),
				task(14, 2, "12345678", 1, "Vrátit přepravky", 1700000000000L), task(15, 1, "22222222", 1, "Ochutnávka", 1700000000000L) });
	}

	@Before
	public void mainMenu() throws Exception {
		// Right 3 shows every button. rightsToReadAddDelete lowers it, so each test restores it
		// first.
		TestData.setting("UkolyListPravoZaznamy", "3");
		TestData.setting("UkolDetailPrioritaReadOnly", "0");
		TestData.setting("UkolDetailStavReadOnly", "0");
		CustomersTest.home();
	}

	/** The labels of a form's buttons (items), then a soft "Ulož" when present. */
	static String buttons(Form f) throws Exception {
		// Each MyStringItem's command label is followed by a comma, and a soft Ulož command is
		// appended last with none. A detail with both gives "Zpět,Ulož".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < f.size(); i++)
			if (f.get(i) instanceof MyStringItem) sb.append(((MyStringItem) f.get(i)).cmd.getLabel()).append(',');
		return sb.append(Emulator.command(f, "Ulož") != null ? "Ulož" : "").toString();
	}

	/** A category's list for the customer a full-text search finds, from the customer menu. */
	static UkolyList listOf(String customer, String category) throws Exception {
		CustomersTest.menuOf(customer);
		Emulator.select(category);
		return (UkolyList) Emulator.waitFor(UkolyList.class);
	}

	/** The task on the list's row (1 = first) as stored. */
	static UkolStru stored(UkolyList l, int row) throws Exception {
		// The row is 1-based. Moving currentY then gives that row's record id, and getRecord
		// leaves the bytes in recordBytes.
		l.tableUkolyAll.currentY = row;
		DBTable db = Emulator.dataModul().DbUkoly;
		db.getRecord(l.tableUkolyAll.currentRowId());
		UkolStru u = new UkolStru();
		u.setValues(db.recordBytes);
		return u;
	}

	/** Presses Vyber (or Přidat záznam) with the cursor on the row. */
	static UkolDetail open(UkolyList l, Command c, int row) throws Exception {
		l.tableUkolyAll.currentY = row;
		// The command is sent straight to the list with the table as item, as a press on it would.
		l.commandAction(c, l.tableUkolyAll);
		return (UkolDetail) Emulator.waitFor(UkolDetail.class);
	}

	static Item item(Form f, String label) {
		for (int i = 0; i < f.size(); i++)
			if (label.equals(f.get(i).getLabel())) return f.get(i);
		// addTask relies on this null for Poznámka, whose category 2 caption is empty in the
		// settings.
		return null;
	}

	static void choose(Form f, String label, String option) {
		ChoiceGroup c = (ChoiceGroup) item(f, label);
		c.setSelectedIndex(Emulator.indexOf(c, option), true);
	}

	static void save(UkolDetail d) throws Exception {
		// Saving returns to the list, which the tests then read again.
		d.commandAction(d.saveCommand, d);
		Emulator.waitFor(UkolyList.class);
	}

	@Test
	public void categoriesAndListOfAllCustomers() throws Exception {
		Emulator.select("Jednání, úkoly");
		List m = (List) Emulator.waitFor(MenuUkoly.class);
		assertEquals("Jednání,Úkoly,Zpět", m.getString(0) + "," + m.getString(1) + "," + m.getString(2));
		Emulator.select("Jednání");
		UkolyList l = (UkolyList) Emulator.waitFor(UkolyList.class);
		String rows = CustomersTest.rows(l.tableUkolyAll);
		assertTrue(rows, rows.indexOf("Jednání Čáp 14.11.2023 23:13:20.0\n") >= 0 && rows.indexOf("Ochutnávka") >= 0);
		// All three Jednání tasks are shown, one per customer.
		assertEquals(3, l.tableUkolyAll.getIndexArr().length);
		// Unlike a one-customer list, the all-customer list offers no Přidat záznam.
		assertEquals("Zpět,Vyber,Smaž záznam,", buttons(l));
	}

	@Test
	public void listOfOneCustomer() throws Exception {
		UkolyList l = listOf("Čáp", "Jednání");
		assertEquals("Čáp Jan", ((StringItem) l.get(0)).getText());
		assertTrue(CustomersTest.rows(l.tableUkolyAll).startsWith("Jednání Čáp 14.11.2023"));
		assertEquals(1, l.tableUkolyAll.getIndexArr().length);
		l = listOf("Třebíč", "Úkoly");
		assertTrue(CustomersTest.rows(l.tableUkolyAll).startsWith("Poslat ceník"));
		assertEquals("Zpět,Vyber,Přidat záznam,Smaž záznam,", buttons(l));
	}

	@Test
	public void addTask() throws Exception {
		UkolyList l = listOf("Třebíč", "Úkoly");
		UkolDetail d = open(l, l.addCommand, 1);
		assertEquals("Zpět,Ulož", buttons(d));
		assertNull(item(d, "Poznámka"));
		((TextField) item(d, "Úkol")).setString("Zavolat zpět");
		choose(d, "Stav", "1 - Hotovo");
		save(d);
		// The new task follows the existing one, and the list is refreshed at once.
		assertTrue(CustomersTest.rows(l.tableUkolyAll).matches("Poslat ceník .*\nZavolat zpět .*\n"));
		UkolStru u = stored(l, 2);
		// The new task takes the customer, category 2, processing type 4, the only priority, the
		// chosen state Hotovo, and stays unsent.
		assertEquals("ADR11111111 2 4 1 1 false", u.IDObjektu + " " + u.IDEEvidence + " " + u.TypZpracovani + " " + u.Priorita + " " + u.Stav + " " + u.Odeslano);
	}

	@Test
	public void editTask() throws Exception {
		UkolyList l = listOf("Třebíč", "Jednání");
		UkolDetail d = open(l, l.selectCommand, 1);
		TextField subject = (TextField) item(d, "Předmět");
		assertEquals("Schůzka v Třebíči", subject.getString());
		ChoiceGroup priority = (ChoiceGroup) item(d, "Priorita");
		assertEquals("2 - Vysoká", priority.getString(priority.getSelectedIndex()));
		subject.setString("Schůzka přesunuta");
		choose(d, "Priorita", "1 - Nízká");
		save(d);
		assertTrue(CustomersTest.rows(l.tableUkolyAll).matches("Schůzka přesunuta .*\n"));
		UkolStru u = stored(l, 1);
		// After the edit: priority Nízká (1), state Nový (0), unsent, and PocetOprav 1.
		assertEquals("1 0 false 1", u.Priorita + " " + u.Stav + " " + u.Odeslano + " " + u.PocetOprav);
	}

	@Test
	public void editWithReadOnlyPriorityAndState() throws Exception {
		TestData.setting("UkolDetailPrioritaReadOnly", "1");
		TestData.setting("UkolDetailStavReadOnly", "1");
		UkolyList l = listOf("Čáp", "Jednání");
		UkolDetail d = open(l, l.selectCommand, 1);
		// A read-only priority or state shows as a StringItem instead of a ChoiceGroup, and saving
		// must keep the values.
		assertEquals("1 - Nízká", ((StringItem) item(d, "Priorita")).getText());
		assertEquals("0 - Nový", ((StringItem) item(d, "Stav")).getText());
		((TextField) item(d, "Poznámka")).setString("Zavolat předem");
		save(d);
		UkolStru u = stored(l, 1);
		assertEquals("Zavolat předem 1 0", u.Komentar + " " + u.Priorita + " " + u.Stav);
	}

	@Test
	public void deleteTask() throws Exception {
		UkolyList l = listOf("Čáp", "Úkoly");
		assertTrue(CustomersTest.rows(l.tableUkolyAll).startsWith("Vrátit přepravky"));
		l.commandAction(l.deleteCommand, l.tableUkolyAll);
		// The row disappears at once and stays gone when the list is opened again.
		assertEquals("", CustomersTest.rows(l.tableUkolyAll));
		assertEquals("", CustomersTest.rows(listOf("Čáp", "Úkoly").tableUkolyAll));
	}

	@Test
	public void rightsToReadAddDelete() throws Exception {
		// Rights 0, 1 and 2 add one list button each. A detail offers Ulož only from right 2.
		String[] lists = { "Zpět,", "Zpět,Vyber,", "Zpět,Vyber,Přidat záznam," };
		for (int right = 0; right < 3; right++) {
			TestData.setting("UkolyListPravoZaznamy", String.valueOf(right));
			UkolyList l = listOf("Třebíč", "Úkoly");
			assertEquals(lists[right], buttons(l));
			if (right > 0) assertEquals(right == 1 ? "Zpět," : "Zpět,Ulož", buttons(open(l, l.selectCommand, 1)));
		}
	}

	@Test
	public void taskReceivedAgainReplacesTheStoredOne() throws Exception {
		// Both lines carry random 15. The newer change date wins even though the older line comes
		// second.
		TestData.load("ADRINFO.TXT", new String[] { task(15, 1, "22222222", 1, "Ochutnávka přesunuta", 1700000500000L),
				task(15, 1, "22222222", 1, "Ochutnávka stará", 1600000000000L) });
		UkolyList l = listOf("Cibulka", "Jednání");
		assertTrue(CustomersTest.rows(l.tableUkolyAll).matches("Ochutnávka přesunuta .*\n"));
	}

	@Test
	public void tabInTaskTextKeepsTheFields() throws Exception {
		UkolyList l = listOf("Cibulka", "Úkoly");
		UkolDetail d = open(l, l.addCommand, 1);
		((TextField) item(d, "Úkol")).setString("Vzorky\tzdarma");
		save(d);
		UkolStru u = stored(l, 1);
		// Rows are searched for the new task, as its place among the customer's tasks is not
		// fixed.
		for (int row = 2; !u.Popis1.startsWith("Vzorky"); row++) u = stored(l, row);
		assertEquals("Vzorky zdarma ADR22222222", u.Popis1 + " " + u.IDObjektu);
		u.Komentar = "Zavolat\tpředem";
		// Tabs typed in the texts must not split fields: the record still splits into 30 pieces.
		assertEquals(30, new String(u.getBytesRevo(), "UTF-8").split("\t").length);
	}

	@Test
	public void taskReceivedWithSeveralChangesInOneDownloadIsStoredOnce() throws Exception {
		// Three changes of one task in one load leave a single row holding the last change.
		TestData.load("ADRINFO.TXT", new String[] { task(16, 2, "22222222", 1, "Degustace", 1700000000000L),
				task(16, 2, "22222222", 1, "Degustace přesunuta", 1700000500000L), task(16, 2, "22222222", 1, "Degustace zrušena", 1700000600000L) });
		UkolyList l = listOf("Cibulka", "Úkoly");
		assertTrue(CustomersTest.rows(l.tableUkolyAll), CustomersTest.rows(l.tableUkolyAll).matches("Degustace zrušena .*\n"));
	}
}
