/*
 * Asks a yes/no question and, for action 2, deletes every order header that has Odeslano set and
 * CisloObjednavky above zero, together with every line record carrying the same CisloObjednavky.
 * It closes dataModul's DbObjednavky and DbRadky and works on the tables Data_ObjHlav and
 * Data_ObjRadky through its own DBTable objects. Afterwards it reopens both stores and logs how
 * many line records remain. Afterwards, and for noCommand or a dismissed Alert, it shows
 * returnForm if set, otherwise backList.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;

public class YesNoForm3
extends Form implements CommandListener {

	private Display display;
	private List backList;
	private Command yesCommand = new Command("Ano", Command.OK, 1);
	private Command noCommand = new Command("Ne", Command.BACK, 1);
	/**
	 * Set at the start of commandAction; deleteSentOrders does nothing unless it is true.
	 */
	private boolean yesPressed = false;
	private int action;

    /**
     * Return screen; when null, backList is shown instead.
     */
    private Form returnForm = null;

	public MIDlet md;
	public ObjednavkaNovyRadek ONR;
	private DataModul dataModul;
	
	public YesNoForm3(List backList, Display display, String question, int action, DataModul dataModul) {
        super("Ano - Ne");
        this.display = display;
        this.backList = backList;
        this.action = action;
        this.dataModul = dataModul;

        addCommand(this.yesCommand);
        addCommand(this.noCommand);
        setCommandListener(this);
        append("\n" + question);
        Item formSet;
        // Ridime vzhled formulare
        formSet = this.get(0);
        formSet.setLayout(Item.LAYOUT_CENTER);
	}

	public void commandAction(Command c, Displayable d) {
		yesPressed = c == yesCommand;
		if (c == yesCommand) {
			switch (this.action) {
			case 0:
				break;
			case 1:
				break;
			case 2:
                dataModul.AddToLog("Mazani odeslanych objednavek");

				deleteSentOrders();

                if (returnForm != null) {
			display.setCurrent(returnForm);
                }
                else {
			display.setCurrent(backList);
                }
				break;
	    }
        }
	    else if (c == Alert.DISMISS_COMMAND) {
                if (returnForm != null) {
			        display.setCurrent(returnForm);
                }
                else {
			        display.setCurrent(backList);
                }
	    }
	    else {
                if (returnForm != null) {
			        display.setCurrent(returnForm);
                }
                else {
			        display.setCurrent(backList);
                }
	    }
	}

    /**
     * Works on separate DBTable objects while dataModul's handles are closed, then reopens
     * dataModul's stores so they reflect the deletions.
     */
    private void deleteSentOrders() {
        if (yesPressed) {
            int recid2;
            HlavickaObj hlavicka;
            // Bude se muset uzavrit, aby bylo mozne procistit DB
            dataModul.closeDB("DbObjednavky");
            dataModul.closeDB("DbRadky");

            DBTable objHlavDB = new DBTable("Data_ObjHlav");
            DBTable objRadkyDB = new DBTable("Data_ObjRadky");

            RecordEnumeration renumObjHlav;
            RecordEnumeration renumObjRadky;
            int recid;

            dataModul.AddToLog("YesNoForm3: SmazatOdeslane - Otvirani hlavicek ");
            // The header table is opened once for the whole scan. The line table is opened,
            // enumerated and closed again for each header.
            objHlavDB.openDB();
            try {
                // Vytahneme c. objednavky (hlavicku) a prejdeme ji!
                renumObjHlav = objHlavDB.enumerateRecords(null, null, false);
                dataModul.AddToLog("YesNoForm3: SmazatOdeslane - Zacatek prochazeni hlavicek ");
                while (renumObjHlav.hasNextElement()) {
                    recid = renumObjHlav.nextRecordId();
                    hlavicka = new HlavickaObj();
                    // Najdi zaznam
                    objHlavDB.getRecord(recid);
                    // Nastav zaznam hlavicky
                    hlavicka.setValues(objHlavDB.recordBytes);
                    // Neodeslane objednavky nechame stranou
                    try {
                        objRadkyDB.openDB();
                        renumObjRadky = objRadkyDB.enumerateRecords(null, null, false);
                        // Unsent headers and headers numbered zero or below are skipped, and their
                        // lines stay.
                        if (hlavicka.Odeslano && hlavicka.CisloObjednavky > 0) {
                            dataModul.AddToLog("YesNoForm3: SmazatOdeslane - Mazani objednavky c: " + String.valueOf(hlavicka.CisloObjednavky));
                            while (renumObjRadky.hasNextElement()) {
                                recid2 = renumObjRadky.nextRecordId();
                                RadekObj radek = new RadekObj();
                                objRadkyDB.getRecord(recid2);
                                radek.setValues(objRadkyDB.recordBytes);
                                // Lines are matched on the numeric CisloObjednavky parsed from
                                // each record. For example, header 12 deletes every line whose
                                // number is 12.
                                if (radek.CisloObjednavky == hlavicka.CisloObjednavky) {
                                    objRadkyDB.deleteRecord(recid2);
                                }
                            }
                            // Smazat hlavicku objednavky
                            objHlavDB.deleteRecord(recid);
                        }
                        // Uzavrit radkovou tabulku
                        objRadkyDB.closeAll();
                    }
                    catch (Exception e) {
                        dataModul.AddToLog("YesNoForm3: SmazatOdeslane 1: " + e.toString());
                        objRadkyDB.closeAll();
                    }
                }
                dataModul.AddToLog("YesNoForm3: SmazatOdeslane: Hotovo");
            }
            catch (Exception e) {
                dataModul.AddToLog("YesNoForm3: SmazatOdeslane 2: " + e.toString());
            }
            // Both stores are reopened whether or not the scan failed, and the count logged is
            // read from the reopened DbRadky.
            objHlavDB.closeAll();
            // Nactecko databaze
            dataModul.openDB("DbObjednavky");
            dataModul.openDB("DbRadky");
            dataModul.AddToLog("V DB je " + String.valueOf(dataModul.DbRadky.getNumRecords()) + " zaznamu.");
        }
    }
}
