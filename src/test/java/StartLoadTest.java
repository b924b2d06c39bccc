/*
 * Starts the program on data left by an earlier run. Choosing Načtení at the start-up question
 * must empty the address store, its name index and the in-memory address index before the download
 * form opens.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartLoadTest {
	@Test
	public void nacteniWipesTheDataStoresAndOpensTheDownload() throws Exception {
		Emulator.start();
		// Data of an earlier run, stored while the start-up question is shown.
		TestData.load("SKLADADR.TXT", new String[] { "12345678\tČáp a syn\t\tHlavní 1\tPraha\t11000" });
		DataModul dataModul = Emulator.dataModul();
		// One address is indexed before the choice, so the zero counts below come from the wipe.
		assertEquals(1, dataModul.GetIndex(DataModul.IndexAdresy).length);
		Emulator.waitFor(YesNoForm4.class);
		Emulator.press("Načtení");
		Emulator.waitFor(PrenosForm.class);
		// Both the record store and its name index are checked, and then the index DataModul holds
		// in memory.
		assertEquals(0, new DBTable("DataAdr").getNumRecords());
		assertEquals(0, new DBTable("IDX_Adresy_Jmeno").getNumRecords());
		assertEquals(0, dataModul.GetIndex(DataModul.IndexAdresy).length);
	}
}
