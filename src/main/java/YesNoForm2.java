/*
 * Asks a yes/no question and, for action 1, deletes one order header with all its lines, then
 * refreshes and shows the return screen. setParamZrusitObjednavku must be called first: it sets
 * orderId (the header's record id in DbObjednavky), the return screen and skipRefresh. deleteOrder
 * reads the order number from field 0 of the header and deletes matching line records through
 * deleteOrderRows. It then deletes the header and reopens the store. noCommand and
 * Alert.DISMISS_COMMAND only go back to returnForm, or to backList when returnForm is null.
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

public class YesNoForm2
extends Form implements CommandListener {

	private Display display;
	private List backList;
	private Command yesCommand = new Command("Ano", Command.OK, 1);
	private Command noCommand = new Command("Ne", Command.BACK, 1);
	private int action;

	/**
	 * Return screen; when null, backList is used instead.
	 */
	private Form returnForm = null;
	/**
	 * When true and backList is null, deleteOrder skips reloading the header list before showing
	 * returnForm.
	 */
	private boolean skipRefresh;
	/**
	 * Record id of the header to delete; it is -1 until setParamZrusitObjednavku runs.
	 */
	private int orderId = -1;

	public MIDlet md;
	public ObjednavkaNovyRadek ONR;
	private DataModul dataModul;
	
	public YesNoForm2(List backList, Display display, String question, int action, DataModul dataModul) {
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
		if (c == yesCommand) {
			switch (this.action) {
			case 0:
				break;
			case 1:
				deleteOrder();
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

	public void setParamZrusitObjednavku(Form cilForm, boolean pouzeSmazat, int recordId) {
	    returnForm = cilForm;
	    skipRefresh = pouzeSmazat;
	    orderId = recordId;
	}

	/**
	 * Clears returnForm, so deleteOrder takes its backList branch.
	 */
	public void setParamZrusitObjednavku(List backList, boolean pouzeSmazat, int recordId) {
	    returnForm = null;
	    this.backList = backList;
	    skipRefresh = pouzeSmazat;
	    orderId = recordId;
	}

	private void deleteOrder() {
	    ObjHlavickaListForm orderHlavForm = null;
            String objCislo = dataModul.DbObjednavky.getField(orderId, 0);
	    dataModul.AddToLog("Smazani jedne objednavky " + objCislo + "/ ID=" +
		    String.valueOf(orderId));
	    // Lines are matched by the order number read above, so they are removed while that number
	    // is still known.
	    deleteOrderRows(objCislo);
	    dataModul.DbObjednavky.deleteRecord(orderId);
	    // DbObjednavky is closed and reopened after the delete; the branches below then hand the
	    // reopened store and a fresh index to the list table.
	    dataModul.closeDB("DbObjednavky");
	    dataModul.openDB("DbObjednavky");
	    if (backList != null) {
		// A back list whose class name ends in ObjMenu is the main menu: its header list form is
		// reloaded and moved to the last record, then menu.Konec runs. Any other List is simply
		// shown.
		if (backList.getClass().getName().endsWith("ObjMenu")) {
		    // backForm is main menu
		    ObjMenu menu = (ObjMenu)backList;
		    ObjHlavickaListForm hlavForm = (ObjHlavickaListForm)menu.mainForm;
		    hlavForm.tableObjednavka.db = dataModul.DbObjednavky;
		    hlavForm.tableObjednavka.setIndexArr(dataModul.GetIndex(DataModul.IndexObjednavky), true);
		    hlavForm.tableObjednavka.refresh();
		    hlavForm.GotoLastRec();
		    menu.Konec();
		    return;
		}
		else {
		    display.setCurrent(backList);
		    return;
		}
	    }
	    else if (!skipRefresh) {
		if (returnForm.getClass().getName().endsWith("ObjHlavickaListForm")) {
		    orderHlavForm = (ObjHlavickaListForm)returnForm;
		    orderHlavForm.tableObjednavka.db = dataModul.DbObjednavky;
		    orderHlavForm.tableObjednavka.setIndexArr(dataModul.
			GetIndex(DataModul.IndexObjednavky), true);
		    orderHlavForm.tableObjednavka.refresh();
		    orderHlavForm.GotoLastRec();
		}
	    }
	    display.setCurrent(returnForm);
	}

	/**
	 * Scans every line record and deletes those whose field 0, trimmed, equals objCislo exactly,
	 * returning the count. For example, objCislo "12" matches a stored " 12 " but not "012".
	 */
	private int deleteOrderRows(String objCislo) {
	    int cntDeleted = 0;
	    String strRadekCislo, strCisloObjednavky;
	    DBTable DbRadkyObjednavek = dataModul.DbRadky;
	    dataModul.AddToLog("Smazani radku objednavky " + String.valueOf(orderId));
	    // Integer.valueOf runs before the try below, so a non-numeric number throws out of this
	    // method.
	    int cisloObjednavky = objCislo.length() <= 0 ? 0 : Integer.valueOf(objCislo).intValue();
	    // Orders with no number or numbered zero or below have no rows; the method returns 0.
	    if (objCislo.length() <= 0 || cisloObjednavky <= 0) {
		return 0;
	    }
	    try {
		// keepUpdated is false, so deleting the current record does not change the ids still to
		// come from the enumeration.
		RecordEnumeration renum = DbRadkyObjednavek.enumerateRecords(null, null, false);
		while (renum.hasNextElement()) {
		    // Mame zaznam
		    int recid = renum.nextRecordId();
		    // Precteme cislo objednavky
		    strRadekCislo = DbRadkyObjednavek.getField(recid, 0);
		    strCisloObjednavky = strRadekCislo.trim();
		    if (strCisloObjednavky.equals(objCislo)) {
			DbRadkyObjednavek.deleteRecord(recid);
			// Pridame do pocitadla smazanych radku
			cntDeleted++;
		    }
		}
	    }
	    catch (Exception e) {
		dataModul.AddToLog("Smazani radku objednavky - exception " + e.toString());
	    }
	    return cntDeleted;
	}
}
