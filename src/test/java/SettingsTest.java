/*
 * Checks IniParamsForm's parameter store. Names are matched without regard to case. The getParam
 * overloads convert the stored string according to the type of the default, and fall back to the
 * default when a value is missing or cannot be converted. setParam overwrites the existing record
 * in "Parametry" instead of adding one, and the value survives once the cached settings are
 * dropped. A gendir reply starting with an access code is refused and counted in CountErrPass.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void getParamConvertsEachTypeAndFallsBackToTheDefault() throws Exception {
		Emulator.start();
		IniParamsForm.setParam("IDFirma", "FIRMA1");
		IniParamsForm.setParam("SrcHttp", "http://data.server.example/, http://127.0.0.1/");
		IniParamsForm.setParam("ZboziListSloupce", "1,6, 1002,15");
		IniParamsForm.setParam("UkolyTypZpracovani", "1,2");
		IniParamsForm.setParam("Prazdny", "");
		IniParamsForm.setParam("Seznam", "a,,b");
		IniParamsForm.setParam("Ano", "1");
		IniParamsForm.setParam("Ne", "false");
		IniParamsForm.setParam("Cas", "1234567890123");
		IniParamsForm.setParam("Spatne", "x1");

		// Stored as IDFirma and found as idfirma.
		assertEquals("FIRMA1", IniParamsForm.getParam("idfirma", ""));
		// The comma-separated value is split, and the space after the comma is dropped.
		assertArrayEquals(new String[] { "http://data.server.example/", "http://127.0.0.1/" }, IniParamsForm.getParam("SrcHttp", (String[]) null));
		// "1,6, 1002,15" becomes the four ints 1, 6, 1002 and 15, spaces ignored.
		assertArrayEquals(new int[] { 1, 6, 1002, 15 }, IniParamsForm.getParam("ZboziListSloupce", new int[0]));
		assertArrayEquals(new byte[] { 1, 2 }, IniParamsForm.getParam("UkolyTypZpracovani", (byte[]) null));
		// assertSame needs the very "" literal, showing an empty stored value wins over the
		// default "x".
		assertSame("", IniParamsForm.getParam("Prazdny", "x"));
		// The empty middle element of "a,,b" comes back as the "" literal too.
		assertSame("", IniParamsForm.getParam("Seznam", (String[]) null)[1]);
		assertTrue(IniParamsForm.getParam("Ano", false));
		assertFalse(IniParamsForm.getParam("Ne", true));
		assertEquals(1234567890123L, IniParamsForm.getParam("Cas", 0L));
		// "x1" is not a number, so the default 7 is returned; as a boolean it also keeps the
		// default true.
		assertEquals(7, IniParamsForm.getParam("Spatne", 7));
		assertTrue(IniParamsForm.getParam("Spatne", true));
		assertEquals(250, IniParamsForm.getParam("Chybi", 250));
		// A missing array parameter gives back the null default.
		assertNull(IniParamsForm.getParam("Chybi", (int[]) null));
	}

	@Test
	public void setParamChangesTheStoredValueWhichSurvivesARestart() throws Exception {
		Emulator.start();
		IniParamsForm.setParam("CountErrPass", "1");
		int records = new DBTable("Parametry").getNumRecords();
		// The name differs from the one above only in case, so the record count must not grow.
		IniParamsForm.setParam("countErrPass", "2");
		assertEquals(records, new DBTable("Parametry").getNumRecords());
		// A restart keeps only the record store: drop the settings held in memory.
		java.lang.reflect.Field f = IniParamsForm.class.getDeclaredField("params");
		// Nulling the static params field via reflection leaves only the record store, as a
		// restart would.
		f.setAccessible(true);
		f.set(null, null);
		assertEquals(2, IniParamsForm.getParam("CountErrPass", 0));
		assertEquals("2", IniParamsForm.getParamDB("COUNTERRPASS", ""));
	}

	@Test
	public void anAccessCodeInTheGendirReplyIsRefusedAndCounted() throws Exception {
		Emulator.start();
		int refused = IniParamsForm.getParam("CountErrPass", 0);
		// The first reply line here is refused, giving "" and raising the count by exactly one. A
		// reply holding only the digit line returns that line.
		assertEquals("", PrenosForm.ZjistiGendir("A1234\r\n20261201\r\n", null));
		assertEquals(refused + 1, IniParamsForm.getParam("CountErrPass", 0));
		assertEquals("20261201", PrenosForm.ZjistiGendir("20261201\r\n", null));
	}
}
