/*
 * Shows a question on a centred form with yesCommand and noCommand. When yesCommand is chosen, it
 * runs the job picked by the action number given to the constructor: emptying the order header and
 * line stores, starting a Client upload of orders, clearing the Odeslano flag on every order
 * header, ending the MIDlet, saving a purchase through ONR, emptying the log, or preparing a line
 * repair. The caller sets the public fields a job needs (mainForm, md, ONR, mcl, URL, radek) and
 * calls setParamZrusitObjednavku to pick the return screen. Most outcomes then show mainForm if it
 * is set, else backList.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class YesNoForm
extends Form implements CommandListener {

	private Display display;
	private List backList;
	private Command yesCommand = new Command("Ano", Command.OK, 1);
	private Command noCommand = new Command("Ne", Command.BACK, 1);
	private boolean yesPressed = false;
	/**
	 * Selects the yesCommand job: 0 empties stores, 2 uploads, 3 marks orders unsent, 4 exits, 5
	 * saves a purchase, 7 clears the log, 8 prepares a repair; 1 and 6 do nothing.
	 */
	private int action;

	/**
	 * Return screen when non-null. Action 2 casts it to PrenosForm, and actions 8 and the
	 * noCommand path of 8 cast it to FormZbozi, so it must hold that type for those actions.
	 */
	public Form mainForm = null;
	public MIDlet md;
	public ObjednavkaNovyRadek ONR;
	private DataModul dataModul;
        // URL mainclass
	public MainCl mcl = null;
	public String URL = "";
	public RadekObj radek = null;
	
	public YesNoForm(List backList, Display display, String question, int action, DataModul dataModul) {
        super("Ano - Ne");
        this.display = display;
        this.backList = backList;
        this.action = action;
        this.dataModul = dataModul;

        addCommand(this.yesCommand);
        addCommand(this.noCommand);
        setCommandListener(this);
        // The question is the only item appended, so get(0) below reaches it.
        append("\n" + question);
        Item formSet;
        // Ridime vzhled formulare
        formSet = this.get(0);
        formSet.setLayout(Item.LAYOUT_CENTER);
	}

	public void commandAction(Command c, Displayable d) {
		yesPressed = c == yesCommand;
        // Reset first on every command; only yesCommand with action 2 sets it to 2, so every other
        // outcome leaves it 0.
        dataModul.OdeslatUkoly = 0;
		if (c == yesCommand) {
			switch (this.action) {
			case 0:
                boolean ok = true;
                if (yesPressed) {
                    try {
                        dataModul.AddToLog("Mazani vsech objednavek");
                        // Each store is closed, its table emptied through a fresh DBTable, then
                        // reopened: DbObjednavky with Data_ObjHlav first, then DbRadky with
                        // Data_ObjRadky.
                        dataModul.closeDB("DbObjednavky");

                        DBTable idxHlavObjednavky = new DBTable("Data_ObjHlav");
                        idxHlavObjednavky.emptyDB();

                        dataModul.openDB("DbObjednavky");

                        dataModul.closeDB("DbRadky");

                        DBTable idxRadkyObjednavky = new DBTable("Data_ObjRadky");
                        idxRadkyObjednavky.emptyDB();

                        dataModul.openDB("DbRadky");
                    }
                    catch (Exception e) {
                        dataModul.AddToLog("YesNoForm: CommandAction - case 0 " + e.toString());
                        append("Při mazání objednání objednávek došlo k chybě.\n" + e.toString() + "\nUkončete program a po jeho opětovném spuštění opakujte mazání objednávek.");
                        // ok stays false on failure, so the form is not replaced and the appended
                        // message stays visible.
                        ok = false;
                    }
                }
                if (ok) {
                    if (mainForm != null) {
				        display.setCurrent(mainForm);
                    }
                    else {
				        display.setCurrent(backList);
                    }
                }
				break;
			case 1:
				break;
			case 2:
                dataModul.OdeslatUkoly = 2;
				PrenosForm pf = (PrenosForm)mainForm;
		        // The same PrenosForm is passed in two argument positions, and host is set before
		        // start is called; the screen changes right after start in this method.
		        Client client = new Client(mcl, pf, dataModul, pf, Client.ODESLI_OBJEDNAVKY);
		        client.host = URL;
		        client.start();

				if (mainForm != null) {
			        display.setCurrent(mainForm);
                }
                else {
			        display.setCurrent(backList);
                }
				break;
            case 3:
                dataModul.AddToLog("Zmena vsech odeslanych objednavek na neodeslane");
                // The Alert shown by markOrdersUnsent has this form as its listener, so closing it
                // comes back here as Alert.DISMISS_COMMAND.
                markOrdersUnsent();
				if (mainForm != null) {
			        display.setCurrent(mainForm);
                }
                else {
			        display.setCurrent(backList);
                }
                break;
            case 4:
				try {
                    dataModul.AddToLog("Ukonceni aplikace");
					md.notifyDestroyed();
					if (mainForm != null) {
				        display.setCurrent(mainForm);
                    }
                    else {
				        display.setCurrent(backList);
                    }
				}
				catch (Exception e) {
					append(e.toString());
				}
				break;
			case 5:
				// Ulozit a zavrit nakup po vyzve operatora
				ONR.UlozitNakupTlacitkem();
				break;
			case 6:
                break;
            case 7:
                // Vymazani logu
				clearLog();
				if (mainForm != null) {
			        display.setCurrent(mainForm);
                }
                else {
			        display.setCurrent(backList);
                }
                break;
            case 8:
                // Priprava opravy radku
				prepareRepair();
                break;
	    }
        }
	    else if (c == Alert.DISMISS_COMMAND) {
		if (mainForm != null) {
			    display.setCurrent(mainForm);
        }
        else {
			    display.setCurrent(backList);
        }
	    }
	    else {
                // noCommand path. For action 2 the upload still starts, but with OdeslatUkoly left
                // at 0 instead of 2.
                if (this.action == 2) {
                    dataModul.OdeslatUkoly = 0;
		    PrenosForm pf = (PrenosForm)mainForm;
		    Client client = new Client(mcl, pf, dataModul, pf, Client.ODESLI_OBJEDNAVKY);
		    client.host = URL;
		    client.start();
                }
                // Ne to a quick order (action 5) leaves the line form as its Zpět does, so the
                // line's edit mode ends there too.
                if (this.action == 5) {
                    ONR.oldRadek = null;
                }
                // For action 8, noCommand hands over to the FormZbozi add-line screen instead of
                // switching displays here.
                if (this.action == 8) {
		    FormZbozi fZbozi = (FormZbozi)mainForm;
		    fZbozi.ZobrazPridaniRadku();
                }
		else if (mainForm != null) {
				display.setCurrent(mainForm);
                }
		else {
				display.setCurrent(backList);
                }
	    }

	}

	/**
	 * Makes cilForm the return screen; backList keeps the value from the constructor.
	 */
	public void setParamZrusitObjednavku(Form cilForm, boolean pouzeSmazat, int cisloRadku) {
		mainForm = cilForm;
	}

	/**
	 * Clearing mainForm makes the given List the return screen.
	 */
	public void setParamZrusitObjednavku(List cilForm, boolean pouzeSmazat, int cisloRadku) {
		mainForm = null;
		backList = cilForm;
	}

    /**
     * Rewrites every order header in the index with Odeslano false. The new bytes are stored both
     * in the index key and in the DbObjednavky record at the same position. A header that fails
     * to parse is logged and left as it is stored.
     */
    private void markOrdersUnsent() {
        try {
            IndexRec indexArr[] = dataModul.GetIndex(DataModul.IndexObjednavky);
            for (int i = 0; i < indexArr.length; i++) {
                HlavickaObj hlavicka = new HlavickaObj();
                // Null entries and entries without a key are skipped; the key text is turned into
                // UTF-8 bytes for HlavickaObj to parse.
                if (indexArr[i] != null && indexArr[i].key != null) {
                    try {
                        // CHYSTAME SE NA UPRAVU POLOZKY ZAZNAMU
                        hlavicka.setValues(indexArr[i].key.getBytes("UTF-8"));
                    } catch (Exception e) {
                        dataModul.AddToLog("YesNoForm: ZmenaOdeslane 1 " + e.toString());
                        append(e.toString());
                        continue;
                    }
                    hlavicka.Odeslano = false;
                    try {
                        // ULOZIME UPRAVENY ZAZNAM
                        indexArr[i].key = new String(hlavicka.getBytes(), "UTF-8");
                        // TED JE TEN ZAZNAM UPRAVENY
                        dataModul.DbObjednavky.setRecord(indexArr[i].position, hlavicka.getBytes());
                    } catch (Exception e) {
                        dataModul.AddToLog("YesNoForm: ZmenaOdeslane 2 " + e.toString());
                        append(e.toString());
                    }
                }
            }
            // Alert.FOREVER keeps the Alert up until the user closes it, and the listener routes
            // that close back to commandAction.
            Alert alert = new Alert("Servis objednávek", "\nZměny objednávek byly provedeny.", null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            alert.setCommandListener(this);
            display.setCurrent(alert);
        } catch (Exception e) {
            // An error outside the per-header blocks, for example from GetIndex, is only logged
            // and no Alert appears.
            dataModul.AddToLog("YesNoForm: ZmenaOdeslane 3 " + e.toString());
        }
    }

    public void ShowURL() {

    }

    /**
     * Closes, empties and reopens DbLog, in that order.
     */
    private void clearLog() {
        dataModul.DbLog.closeDB();
        dataModul.DbLog.emptyDB();
        dataModul.DbLog.openDB();
    }

    /**
     * Passes radek, set by the caller, to the FormZbozi held in mainForm. Nothing happens when
     * mainForm is null, and the screen is not changed here.
     */
    private void prepareRepair() {
		if (mainForm != null) {
		    FormZbozi formZbozi = (FormZbozi)mainForm;
		    formZbozi.PripravOpravu(this.radek);
        }
    }
}
