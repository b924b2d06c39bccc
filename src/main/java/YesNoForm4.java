/*
 * Asks at startup how to run the program. loadCommand deletes a fixed set of data and index record
 * stores and opens a PrenosForm in loading mode. Any other command builds mainScreen's ZboziList
 * and shows mainScreen's main list. Store deletion goes through RecordStore directly after
 * dataModul.closeAllDB, appends progress text to this form, and reopens DbLog in a finally block.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class YesNoForm4
extends Form implements CommandListener {

	private Display display;
	private Command loadCommand = new Command("Načtení", Command.OK, 1);
	private Command standardCommand = new Command("Standartní", Command.BACK, 1);

	/**
	 * Source of the main list shown on a standard start, and the holder of the zl field that start
	 * fills.
	 */
	private MainCl mainScreen;

	public MIDlet md;
	public ObjednavkaNovyRadek ONR;
	private DataModul dataModul;
	
	public YesNoForm4(MainCl mainScreen, Display display, DataModul dataModul) {
        super("Ano - Ne");

        String standardStartupText = "Standartní - běžné spuštění programu.";
        standardStartupText += "\n" + "Načtení - vymazání starých dat a načtení aktuálních.";
        String question = "Způsob spuštění programu." + "\n\n" + standardStartupText;

        this.display = display;
        this.mainScreen = mainScreen;
        this.dataModul = dataModul;

        addCommand(this.loadCommand);
        addCommand(this.standardCommand);
        setCommandListener(this);

        append(question);
        // Ridime vzhled formulare
        Item formSet = this.get(0);
        formSet.setLayout(Item.LAYOUT_CENTER);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == loadCommand) {
            // Stores are deleted before the transfer form is built, so loading starts with those
            // stores removed.
            smazatDatabaze();
            PrenosForm stahniData = new PrenosForm("Přenosy dat", PrenosForm.ZPUSOB_PRENOSU_NACTENI, dataModul);
            stahniData.display = display;
            stahniData.mainCl = mainScreen;
            stahniData.zl = null;
            stahniData.mainForm = null;

            display.setCurrent(stahniData);
        }
		else {
            // Vytvorime seznam zbozi
            mainScreen.zl = new ZboziList(display, mainScreen.mainList, dataModul);
            // Zobrazime hlavni menu
            display.setCurrent(mainScreen.mainList);
		}
	}

    /**
     * Each store is deleted in its own try, so one failure does not stop the rest. A missing store
     * is ignored; any other error is appended to this form. A text line is appended before each
     * delete as progress.
     */
    public void smazatDatabaze() {
        append("mazani DB\n");
        try {
                // Predpokladam, ze otevrene databaze uzavrem
                dataModul.closeAllDB();
                RecordStore DBaaa;
                // A store named aaa is created or opened before the deletes, then closed and
                // deleted after them.
                DBaaa = RecordStore.openRecordStore("aaa", true, RecordStore.AUTHMODE_PRIVATE, false);
                append("DataSkl" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataSkl");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("IDX_Karty_Jmeno" + "\n");
                try {
                        RecordStore.deleteRecordStore("IDX_Karty_Jmeno");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("IDX_Karty_Kod" + "\n");
                try {
                        RecordStore.deleteRecordStore("IDX_Karty_Kod");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                // Vymazat data databaze adres
                append("DataAdr" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataAdr");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                // Index dat databaze adres
                append("IDX_Adresy_Jmeno" + "\n");
                try {
                        RecordStore.deleteRecordStore("IDX_Adresy_Jmeno");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("IDX_Adresy_ICO" + "\n");
                try {
                        RecordStore.deleteRecordStore("IDX_Adresy_ICO");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                // Index dat databaze adres /// KONEC
                append("IDX_Adresy_ICO" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataSkupiny");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("DataNedod" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataNedod");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("DataOblib" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataOblib");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("DataAkce" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataAkce");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("DataSaldo" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataSaldo");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("DataSlBal" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataSlBal");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("DataSpecKar" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataSpecKar");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("DataVyprodej" + "\n");
                try {
                        RecordStore.deleteRecordStore("DataVyprodej");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
                append("aaa" + "\n");
                // deleteRecordStore throws while the store is open in this MIDlet, so aaa is
                // closed first.
                DBaaa.closeRecordStore();
                try {
                        RecordStore.deleteRecordStore("aaa");
                }
                catch (RecordStoreNotFoundException e) {
                }
                catch (Exception e) {
                        append(e.toString() + "\n");
                }
            }
            catch (Exception ex) {
                dataModul.AddToLog("YesNoForm4: chyba při mazání databází. " + ex.toString());
            }
            finally {
                // Nabootujme dataModul
                dataModul.openDB("DbLog");
            }
    }
}
