/*
 * Drives the service menu through the emulator and checks its effect on DataModul's record stores.
 * Each test starts at the main menu and opens Servis. The tests then delete all orders, delete
 * only sent orders, mark orders unsent, show and clear the log, and open the licence and
 * identification screens. storeOrders writes two orders straight into the order and line tables.
 * It first empties them through the menu, so the menu must be showing. sentStates reads the
 * headers back through the order index.
 */
import static org.junit.Assert.*;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class ServisTest {
	/**
	 * Taken from the running emulator before each test, so record counts are read from the tables
	 * the program itself uses.
	 */
	private DataModul dataModul;
	private MenuServis servis;

	@Before
	public void openServis() throws Exception {
		Emulator.startToMainMenu();
		dataModul = Emulator.dataModul();
		// Whatever screen an earlier test left showing, setting and waiting for the main list
		// makes the following select act on the main menu.
		Emulator.display.setCurrent(Emulator.midlet.mainList);
		Emulator.waitFor(Emulator.midlet.mainList);
		Emulator.select("Servis");
		// Kept so the helpers can wait for this exact menu instance to come back after a
		// confirmation.
		servis = (MenuServis) Emulator.waitFor(MenuServis.class);
	}

	/** Stores orders 1 (sent) and 2 (unsent), one line each, as taking them on the phone does. */
	private void storeOrders() throws Exception {
		// Emptying first means the counts and sentStates below see only the two orders written
		// here, not data left by other tests.
		new YesNoFormDeleteAll().run();
		for (int n = 1; n <= 2; n++) {
			HlavickaObj h = new HlavickaObj();
			h.CisloObjednavky = n;
			h.ICO = "1234567" + n;
			h.Radku = 1;
			// Order 1 is sent and order 2 is not, which gives the sent-order deletion one order to
			// drop and one to keep.
			h.Odeslano = n == 1;
			h.DatumObjedn = new Date();
			h.DatumDodani = new Date();
			// A header and its one line are added per order, so each table holds two records when
			// the loop ends.
			dataModul.DbObjednavky.addRecord(h.getBytes());
			RadekObj r = new RadekObj();
			r.CisloObjednavky = n;
			r.Kod = "A" + n;
			dataModul.DbRadky.addRecord(r.getBytes());
		}
		// Both tables are closed and reopened after the writes, so the screens work on the tables
		// as stored.
		dataModul.closeDB("DbObjednavky");
		dataModul.closeDB("DbRadky");
		dataModul.openDB("DbObjednavky");
		dataModul.openDB("DbRadky");
	}

	/** Deletes all orders with the service menu's first item. */
	private class YesNoFormDeleteAll {
		void run() throws Exception {
			// Confirmation goes through a YesNoForm and its Ano button. Waiting for servis
			// afterwards needs the field to hold the menu currently shown.
			Emulator.select("Smazat VŠECHNY objednávky");
			Emulator.waitFor(YesNoForm.class);
			Emulator.press("Ano");
			Emulator.waitFor(servis);
		}
	}

	/** The stored orders as "number:sent" in order-number order. */
	private String sentStates() {
		// Each index entry carries a header's bytes in its key, so every header is rebuilt from
		// the key and the output follows index order. Right after storeOrders the result is
		// "1:true 2:false ".
		IndexRec[] index = dataModul.GetIndex(DataModul.IndexObjednavky);
		String s = "";
		for (int i = 0; i < index.length; i++) {
			HlavickaObj h = new HlavickaObj();
			h.setValues(index[i].key.getBytes());
			// Each entry ends with a space, which is why the expected strings end with one.
			s += h.CisloObjednavky + ":" + h.Odeslano + " ";
		}
		return s;
	}

	@Test
	public void deleteAllOrders() throws Exception {
		storeOrders();
		// after an order was opened from the order list and left, and one deleted there
		GoodsData.mainMenu("Objednávky");
		// The first round only enters an order's menu and leaves it. The second round deletes one
		// order, so Delete all then runs after both actions.
		Emulator.waitFor(ObjHlavickaListForm.class);
		Emulator.press("Práce s objednávkou");
		Emulator.waitFor(ObjMenu.class);
		Emulator.press("Ukončit práci s objednávkou");
		Emulator.waitFor(ObjHlavickaListForm.class);
		Emulator.press("Práce s objednávkou");
		Emulator.waitFor(ObjMenu.class);
		Emulator.select("Smazat objednávku");
		Emulator.waitFor(YesNoForm2.class);
		Emulator.press("Ano");
		Emulator.waitFor(ObjHlavickaListForm.class);
		GoodsData.mainMenu("Servis");
		// The field is reassigned because this menu was reached through the main menu. The object
		// waited for in setUp may not be the one showing now.
		servis = (MenuServis) Emulator.waitFor(MenuServis.class);
		new YesNoFormDeleteAll().run();
		// Both headers and lines must be gone, not only the order list.
		assertEquals(0, dataModul.DbObjednavky.getNumRecords());
		assertEquals(0, dataModul.DbRadky.getNumRecords());
	}

	@Test
	public void deleteSentOrdersKeepsTheUnsentOnes() throws Exception {
		storeOrders();
		Emulator.select("Smazat ODESLANÉ objednávky");
		Emulator.waitFor(YesNoForm3.class);
		Emulator.press("Ano");
		Emulator.waitFor(servis);
		// Only unsent order 2 and its single line remain.
		assertEquals(1, dataModul.DbObjednavky.getNumRecords());
		assertEquals(1, dataModul.DbRadky.getNumRecords());
		assertEquals("2:false ", sentStates());
	}

	@Test
	public void markAllOrdersUnsent() throws Exception {
		storeOrders();
		Emulator.select("Označit obj. jako NEodeslané");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ano");
		Emulator.waitFor(servis);
		// Both orders now read unsent; order 1 was sent before.
		assertEquals("1:false 2:false ", sentStates());
		// Closing the table drops what is held in memory. Reading the same states again therefore
		// checks the record store itself.
		dataModul.closeDB("DbObjednavky");
		assertEquals("stored, not only in memory", "1:false 2:false ", sentStates());
	}

	@Test
	public void viewAndClearTheLog() throws Exception {
		dataModul.AddToLog("Zkouska logu");
		Emulator.select("Zobrazení logu");
		Alert log = (Alert) Emulator.waitFor(Alert.class);
		assertTrue(log.getString().indexOf("Zkouska logu") >= 0);
		// The alert is dismissed by calling its listener with DISMISS_COMMAND, as the Alert has no
		// labelled button for press.
		Emulator.listener(log).commandAction(Alert.DISMISS_COMMAND, log);
		Emulator.waitFor(servis);

		Emulator.select("Vymazání logu");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ano");
		Emulator.waitFor(servis);
		// Clearing the log leaves no records at all in DbLog.
		assertEquals(0, dataModul.DbLog.getNumRecords());
	}

	@Test
	public void licenceShowsTheIdentification() throws Exception {
		// The ids are stored before the menu item is chosen, so the licence screen shows these
		// values and not ones left by earlier tests.
		IniParamsForm.setParam("IDFirma", "F77");
		IniParamsForm.setParam("IDDealer", "D5");
		Emulator.select("Licence");
		LicenceForm licence = (LicenceForm) Emulator.waitFor(LicenceForm.class);
		String text = Emulator.text(licence);
		assertTrue(text, text.indexOf("F77") >= 0 && text.indexOf("D5") >= 0);
		Emulator.press("Zpět");
		// Zpět from the licence screen goes to the main list, not back to the service menu.
		Emulator.waitFor(Emulator.midlet.mainList);
	}

	@Test
	public void changeIdentificationOpensTheSettingsFilledWithTheStoredIds() throws Exception {
		IniParamsForm.setParam("IDFirma", "F77");
		IniParamsForm.setParam("IDPobocka", "P2");
		IniParamsForm.setParam("IDDealer", "D5");
		IniParamsForm.setParam("TypPrenosu", "1");
		Emulator.select("Změna identifikačních údajů");
		IniParamsForm form = (IniParamsForm) Emulator.waitFor(IniParamsForm.class);
		assertEquals("F77", form.tfIDFirma.getString());
		assertEquals("P2", form.tfIDPobocka.getString());
		assertEquals("D5", form.tfIDDealer.getString());
		// The stored TypPrenosu value "1" is expected as the selected index of the choice group.
		assertEquals(1, form.cgTypPrenosu.getSelectedIndex());
		Emulator.press("Zpět");
		Emulator.waitFor(Emulator.midlet.mainList);
	}
}
