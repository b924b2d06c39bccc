/*
 * Downloads firm, branch and dealer settings through Přenosy dat → Načtení nastavení from the
 * company server that StandIn starts on a local port. Known ids must take effect everywhere:
 * stored ids and password, price calculation, task categories and the order server address. An
 * unknown firm must leave earlier values in place and raise the refused-settings alert. The server
 * and the main menu are set up once per class. The server comes first because StandIn.start has to
 * run before the MIDlet starts.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Přenosy dat → Načtení nastavení: firm, branch and dealer settings from the stand-in. */
public class SettingsDownloadTest {
	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		Emulator.startToMainMenu();
	}

	/**
	 * Fills the three id fields and presses OK. It returns the form text once a "Nastavení "
	 * result shows and the ticker is gone. Alerts do not fail it, because refused settings are
	 * expected to raise one.
	 */
	static String load(String firma, String pobocka, String dealer) throws Exception {
		IniParamsForm f = (IniParamsForm) StandIn.open("Načtení nastavení");
		f.tfIDFirma.setString(firma);
		f.tfIDPobocka.setString(pobocka);
		f.tfIDDealer.setString(dealer);
		Emulator.press("OK");
		return StandIn.waitText(f, "Nastavení ", false);
	}

	/** The alert of refused settings; the failed download's own alert may show just before it. */
	static Alert settingsError() throws Exception {
		// Polls every 20 ms for up to 30 s until the current screen is an Alert whose text starts
		// with the refused-settings message. Any other alert shown meanwhile is waited past.
		long end = System.currentTimeMillis() + 30000;
		while (!(Emulator.current() instanceof Alert)
				|| !((Alert) Emulator.current()).getString().startsWith("V načtených parametrech byla chyba. Nebyly provedeny žádné změny.")) {
			if (System.currentTimeMillis() > end) throw new AssertionError("showing " + Emulator.describe(Emulator.current()));
			Thread.sleep(20);
		}
		return (Alert) Emulator.current();
	}

	@Test
	public void settingsAreDownloadedAndUsed() throws Exception {
		// DEMO, 01, OZ7 are ids the server's data accepts.
		assertTrue(load("DEMO", "01", "OZ7").indexOf("Nastavení bylo načteno.") >= 0);
		assertEquals("DEMO", IniParamsForm.getParam("IDFirma", ""));
		assertEquals("OZ7", IniParamsForm.getParam("IDDealer", ""));
		// The password is not typed in the form; it can only come from the download.
		assertEquals("tajne7", IniParamsForm.getParam("Pass", ""));
		// VAT rate 12 % for VAT code 2
		assertEquals("16.69", Table.VypocitanePole("01001\tVoda\t01\tA\t\t\t14.90\t14.45\t14.00\t13.50\t13.00\t12.50\t12.00\t2".getBytes("UTF-8"), 1002));
		// the task categories
		StandIn.menu("Jednání, úkoly");
		List ukoly = (List) Emulator.waitFor(MenuUkoly.class);
		assertEquals("Jednání", ukoly.getString(0));
		assertEquals("Úkoly", ukoly.getString(1));
		// the order server's address
		PrenosForm odeslani = (PrenosForm) StandIn.open("Odeslání objednávek");
		// The first item of the sending form is a ChoiceGroup whose first entry must be the
		// downloaded address, 127.0.0.1.
		assertTrue(Emulator.text(odeslani), ((javax.microedition.lcdui.ChoiceGroup) odeslani.get(0)).getString(0).equals("127.0.0.1"));
	}

	@Test
	public void unknownFirmKeepsTheOldSettings() throws Exception {
		// Known values are stored first so the test can show that a refused download keeps them.
		TestData.setting("IDFirma", "DEMO");
		TestData.setting("DPH1", "21");
		String text = load("NEZNAMA", "01", "OZ7");
		assertTrue(text, text.indexOf("Nastavení nebylo změněno.") >= 0);
		assertEquals("DEMO", IniParamsForm.getParam("IDFirma", ""));
		// DPH1 is read back as the number 21, so it was neither overwritten nor lost.
		assertEquals(21, IniParamsForm.getParam("DPH1", 0));
		// Fails after 30 s if the refused-settings alert never appears.
		settingsError();
	}

	@Test
	public void changeIdentificationFromServisKeepsTheOldIdsAndReturnsToItsForm() throws Exception {
		// The firm is taken from whatever earlier tests left, as the class shares one running
		// program.
		String firma = IniParamsForm.getParam("IDFirma", "");
		StandIn.menu("Servis");
		Emulator.waitFor(MenuServis.class);
		Emulator.select("Změna identifikačních údajů");
		IniParamsForm f = (IniParamsForm) Emulator.waitFor(IniParamsForm.class);
		f.tfIDFirma.setString("NEZNAMA");
		Emulator.press("OK");
		String text = StandIn.waitText(f, "Nastavení ", false);
		assertTrue(text, text.indexOf("Nastavení nebylo změněno.") >= 0);
		// getParamDB checks the stored value, not just the copy in memory.
		assertEquals(firma, IniParamsForm.getParamDB("IDFirma", ""));
		Alert a = settingsError();
		Emulator.listener(a).commandAction(Alert.DISMISS_COMMAND, a);
		// After the alert is dismissed, the identification form opened from Servis must show
		// again.
		Emulator.waitFor(f);
	}
}
