import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
	@Test
	public void standardStartShowsMainMenu() throws Exception {
		Emulator.start();
		assertTrue(Emulator.current() instanceof YesNoForm4);
		Emulator.press("Standartní");
		List menu = (List) Emulator.waitFor(List.class);
		assertSame(Emulator.midlet.mainList, menu);
		assertEquals(9, menu.size());
	}
}
