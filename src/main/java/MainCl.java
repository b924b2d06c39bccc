/*
 * startApp builds the main menu and the DataModul once, then shows the start-up question. Later,
 * commandAction reacts to menu selections by creating a fresh screen for the chosen item, passing
 * mainList as the place to return to. The goods list zl is created lazily and then shared by the
 * order, customer and transfer screens. destroyApp closes the databases.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the main menu and the data module, asks how to start (YesNoForm4) and opens
 * the screen of each main menu item.
 */
public class MainCl extends MIDlet implements CommandListener {
	public List mainList = null;
	public ZboziList zl = null;
	private Display display = null;
	private DataModul dataModul = null;
	private boolean paused = false;

	public MainCl() {
	}

	protected void startApp() {
		paused = false;
		// startApp runs again after a pause; returning early keeps the existing menu and data
		// module instead of building them anew.
		if (mainList != null) return;
		display = Display.getDisplay(this);
		mainList = new List("Hlavní menu", Choice.IMPLICIT);
		// Item order matters: commandAction switches on these indices.
		mainList.append("Nová objednávka", null);
		mainList.append("Zákazníci", null);
		mainList.append("Objednávky", null);
		mainList.append("Zboží", null);
		mainList.append("Saldo", null);
		mainList.append("Jednání, úkoly", null);
		mainList.append("Přenosy dat", null);
		mainList.append("Servis", null);
		mainList.append("Konec", null);
		mainList.setCommandListener(this);
		// The menu must already hold its items and its listener before DataModul receives it.
		dataModul = new DataModul(mainList, this);
		display.setCurrent(new YesNoForm4(this, display, dataModul));
	}

	protected void pauseApp() {
		paused = true;
	}

	protected void destroyApp(boolean unconditional) {
		// dataModul is still null if the MIDlet is destroyed before startApp ran.
		if (dataModul != null) dataModul.closeAllDB();
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Replaces the shared goods list; only screens opened after this call receive the new one.
	 */
	public void newZboziList() {
		zl = new ZboziList(display, mainList, dataModul);
	}

	/**
	 * Failure to place the call is logged and not passed on.
	 */
	public void callNumber(String number) {
		try {
			platformRequest("tel:" + number);
		} catch (Exception e) {
			dataModul.AddToLog("MainCl: callNumber " + e.toString());
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Only the implicit selection of a menu item is handled; any other command is ignored.
		if (c != List.SELECT_COMMAND) return;
		// After the start-up download ("Načtení") the goods list exists only once data came in.
		if (zl == null) newZboziList();
		switch (mainList.getSelectedIndex()) {
		case 0: // Nová objednávka
		case 1: // Zákazníci
			ZakaznikListForm zakaznici = new ZakaznikListForm(display, mainList, dataModul);
			// Items 0 and 1 open the same customer list; it continues into an order only for item
			// 0.
			zakaznici.PokracujObjednavkou = mainList.getSelectedIndex() == 0;
			zakaznici.zl = zl;
			zakaznici.mcl = this;
			display.setCurrent(zakaznici);
			break;
		case 2: // Objednávky
			ObjHlavickaListForm objednavky = new ObjHlavickaListForm(display, mainList, dataModul);
			objednavky.zl = zl;
			display.setCurrent(objednavky);
			break;
		case 3: // Zboží
			// Clearing ObjTab and ICO before setMainList(-1) unbinds the list from any order left
			// by earlier ordering, so it only browses; setTypFiltru(Vse) then fills the grid with
			// all goods.
			zl.ObjTab = null;
			zl.UkazDetail = true;
			zl.ICO = null;
			zl.mainListObj = mainList;
			zl.ownerList = mainList;
			zl.setMainList(-1);
			zl.setTypFiltru(zl.Vse);
			display.setCurrent(zl);
			break;
		case 4: // Saldo
			display.setCurrent(new SaldoAllForm(display, mainList, null, dataModul));
			break;
		case 5: // Jednání, úkoly
			display.setCurrent(new MenuUkoly(display, mainList, null, null, null, dataModul));
			break;
		case 6: // Přenosy dat
			MenuPrenos prenosy = new MenuPrenos(display, null, this, dataModul);
			prenosy.zl = zl;
			display.setCurrent(prenosy);
			break;
		case 7: // Servis
			display.setCurrent(new MenuServis(display, null, mainList, dataModul));
			break;
		case 8: // Konec
			YesNoForm konec = new YesNoForm(mainList, display, "Opravdu chcete ukončit program?", 4, dataModul);
			konec.md = this;
			display.setCurrent(konec);
			break;
		}
	}
}
