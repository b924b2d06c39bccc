import static org.junit.Assert.*;

import org.junit.Test;

/** The start-up choice "Načtení": a download straight away, then the main menu on the new data. */
public class StartupDownloadTest {
	@Test
	public void loadAtStartThenMainMenuShowsTheNewData() throws Exception {
		// Started before the emulator, so the proxy settings are in place when the MIDlet starts.
		StandIn.start();
		Emulator.start();
		Emulator.waitFor(YesNoForm4.class);
		Emulator.press("Načtení");
		PrenosForm f = (PrenosForm) Emulator.waitFor(PrenosForm.class);
		StandIn.start(f, "Načti kompletní data");
		// the instructions come with the data; dismissing them leads to the main menu
		javax.microedition.lcdui.Alert pokyny = (javax.microedition.lcdui.Alert) Emulator.waitFor(javax.microedition.lcdui.Alert.class);
		Emulator.listener(pokyny).commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, pokyny);
		while (Emulator.current() != Emulator.midlet.mainList) Thread.sleep(20);
		assertNotNull(Emulator.midlet.zl);
		Emulator.select("Zákazníci");
		ZakaznikListForm z = (ZakaznikListForm) Emulator.waitFor(ZakaznikListForm.class);
		// The customers are read from the grid's cells, which shows they came with the download.
		String cells = StandIn.cells((Table) Emulator.field(ZakaznikListForm.class, z, "tableZakaznik"));
		assertTrue(cells, cells.indexOf("Čáp Jiří – Potraviny") >= 0 && cells.indexOf("Šťastná Marie") >= 0);
	}
}
