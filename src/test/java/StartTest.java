/*
 * Start-up checks run in name order. A standard start shows the nine-item main menu. Each main
 * menu item opens its screen and Zpět returns. Konec asks first and quits only on Ano.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Name order makes test3, which ends the MIDlet, run after the other two.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void test1StandardStartShowsMainMenu() throws Exception {
		Emulator.start();
		assertTrue(Emulator.current() instanceof YesNoForm4);
		Emulator.press("Standartní");
		List menu = (List) Emulator.waitFor(List.class);
		assertSame(Emulator.midlet.mainList, menu);
		// Nine items: the eight checked in test2 plus Konec.
		assertEquals(9, menu.size());
		assertNotNull(Emulator.midlet.zl);
	}

	@Test
	public void test2EachMainMenuItemOpensItsScreenAndBackReturns() throws Exception {
		Emulator.startToMainMenu();
		Object[][] items = {
			{ "Nová objednávka", ZakaznikListForm.class },
			{ "Zákazníci", ZakaznikListForm.class },
			{ "Objednávky", ObjHlavickaListForm.class },
			{ "Zboží", ZboziList.class },
			{ "Saldo", SaldoAllForm.class },
			{ "Jednání, úkoly", MenuUkoly.class },
			{ "Přenosy dat", MenuPrenos.class },
			{ "Servis", MenuServis.class } };
		// Each screen must come back to the same mainList object, or the next select would act on
		// the wrong list.
		for (int i = 0; i < items.length; i++) {
			Emulator.select((String) items[i][0]);
			Emulator.waitFor((Class) items[i][1]);
			Emulator.press("Zpět");
			Emulator.waitFor(Emulator.midlet.mainList);
		}
		Emulator.select("Nová objednávka");
		// Nová objednávka and Zákazníci open the same form class; only Nová objednávka sets
		// PokracujObjednavkou.
		assertTrue(((ZakaznikListForm) Emulator.waitFor(ZakaznikListForm.class)).PokracujObjednavkou);
		Emulator.press("Zpět");
		Emulator.waitFor(Emulator.midlet.mainList);
	}

	@Test
	public void test3KonecAsksAndQuits() throws Exception {
		Emulator.startToMainMenu();
		Emulator.select("Konec");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ne");
		// Ne keeps the MIDlet running on the main menu.
		Emulator.waitFor(Emulator.midlet.mainList);
		Emulator.select("Konec");
		Emulator.waitFor(YesNoForm.class);
		Emulator.press("Ano");
		// Polls every 20 ms for up to 10 s until MIDletBridge no longer reports this MIDlet as
		// current.
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() == Emulator.midlet && System.currentTimeMillis() < end) Thread.sleep(20);
		assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
