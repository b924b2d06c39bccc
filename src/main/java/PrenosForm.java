/*
 * Runs the data-transfer screen. The user picks a load variant and a server address, and the form
 * downloads single data files or one compressed archive. Each file is stored in chunks in the
 * DekompDB table, and its CR-terminated lines become records of the matching local table and its
 * index tables. Most loads run on a Timer thread that one of the start methods schedules; that
 * method sets a ticker for the run, and commandAction ignores commands while the ticker is set.
 * Most failures go through showError, which shows an alert and sets aborted, and the multi-file
 * loops stop on that flag. The form also refreshes the Parametry settings table with a rollback,
 * and in sending mode it hands the upload to a Client.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;


/**
 * Listens to its own commands, to the Start button's item command and to selection changes of the
 * variant list. The public fields display, mainCl and mainForm are never assigned in this class,
 * so whoever creates the form must set them before any command or transfer runs.
 */
public class PrenosForm extends MyForm implements CommandListener, ItemCommandListener, ItemStateListener
{
    public Command backCommand = new Command("Zpět", Command.BACK, 1);
    /**
     * Item-type back command that addButton places on the form; both commandAction methods treat
     * it like backCommand.
     */
    private Command returnCommand = new Command("Zpět", Command.ITEM, 4);
    public Display display;
    public MainCl mainCl;


    /**
     * Mode values for the constructor and startPrenosu: 0 builds the load-variant list, 1 builds a
     * sending screen, and 2 gets only the address list and Start button, for which startPrenosu
     * runs neither branch.
     */
    public static int ZPUSOB_PRENOSU_NACTENI = 0;
    public static int ZPUSOB_PRENOSU_ODESLANI_OBJ = 1;
    public static int ZPUSOB_PRENOSU_NACTENI_PARAMETRU = 2;

    /**
     * Table that receives the lines of the file being processed; buildLine reads its record count,
     * so it must point at the table that has just received the line.
     */
    private DBTable currentTable;

    /**
     * Exists only in load mode; it stays null otherwise, and itemStateChanged returns at once in
     * that case.
     */
    private ChoiceGroup transferChoice;
    private Command startCommand = new Command("Start", Command.ITEM, 1);
    private StringItem startItem;
    /**
     * Filled from srcUrls; every network method reads the selected string as the base address, so
     * its contents must be rebuilt whenever srcUrls is swapped.
     */
    private ChoiceGroup addressChoice;

    /**
     * While true, itemStateChanged puts back savedIndex and the item command handler does nothing.
     */
    private boolean busy = false;
    /**
     * Subdirectory taken from GENDIR.TXT by loadGenDir. When it is not empty, it goes between the
     * base address and each file name. The multi-file loads stop when it is still empty after
     * loadGenDir.
     */
    private String genDirPath = "";
    public ZboziList zl = null;
    /**
     * processFile sets this to true after showing POKYNY.TXT and to false after any other file;
     * case 4 of startPrenosu reads it to report that no instructions arrived.
     */
    public boolean PrislyPokyny = false;
    private DataModul dataModul;
    /**
     * A ticker is set exactly while a timer load runs; commandAction returns early while
     * getTicker() is not null, and each task clears it at its end.
     */
    private Ticker ticker;
    private Timer timer;
    private TimerTask timerTask;
    public PrenosForm selfRef;
    public MyForm mainForm;
    /**
     * Last selection of transferChoice, restored while busy is true.
     */
    private int savedIndex = 0;
    private int transferMode = ZPUSOB_PRENOSU_NACTENI;
    /**
     * Read from ZobrazitHTTPPrenosy. When it is false, only the last load variant is listed, and
     * index 0 is shifted by 5 so it reaches the same switch case as the full list.
     */
    private boolean showHttp = true;                 

    /**
     * DekompDB holds the current file split into records of recordSize bytes; readDecompByte walks
     * it with recordIndex as the ID of the record currently loaded.
     */
    private DBTable decompTable = null;
    private int recordIndex = 0;
    private int recordSize = 0;

    /**
     * One row per data file: the file name, the local table name, and the label shown in progress
     * titles. Optional pairs follow: an index table name and a comma list of the field numbers
     * copied into it. The row order matters because callers use fixed positions: 1 and 6 in
     * startReadAddressSaldo, 4 in startReadWithoutOblibene, and 12 in case 4 of startPrenosu.
     */
    public static String[][] LoadFileNames =
    {
        {"SKLADKAR.TXT", "DataSkl", "Karty", "IDX_Karty_Jmeno", "1", "IDX_Karty_Kod", "0,1"},
        {"SKLADADR.TXT", "DataAdr", "Adresy", "IDX_Adresy_Jmeno", "1", "IDX_Adresy_ICO", "0"},
        {"SKLADOKR.TXT", "DataSkupiny", "Skupiny"},
        {"NEDODANE.TXT", "DataNedod", "Nedodáno"},
        {"OBLIBENE.TXT", "DataOblib", "Oblíbené"},
        {"PROMO.TXT", "DataAkce", "Akce"},
        {"SALDO.TXT", "DataSaldo", "Saldo"},
        {"SKLADSSL.TXT", "DataSlevy", "Slevy"},
        {"SLEVYBAL.TXT", "DataSlBal", "Slev./bal."},
        {"SPECKAR.TXT", "DataSpecKar", "Spec. kar."},
        {"VYPRODEJ.TXT", "DataVyprodej", "Výprodej"},
        {"ADRINFO.TXT", "Data_Ukoly", "Jednání, úkoly..."},
        {"POKYNY.TXT", "Pokyny", "Pokyny"}
    };

    public static int[] CenovaPasma = {6, 7, 8, 9, 10, 11, 12, 31, 30, 34, 35, 36, 37, 38, 39, 40, 41, 42};
    /**
     * Settings table name, base address and file suffix; loadBranchSettings and loadDealerSettings
     * combine the last two with the profile, branch and dealer ids to build the settings
     * addresses.
     */
    public static String[] IniParams =
    {
        "Parametry", "http://data.server.example/", ".cfg"
    };
    /**
     * Fallback address list; the SrcHttp or DestIP parameter replaces it before it fills
     * addressChoice.
     */
    private String[] srcUrls =
    {
        "http://data.server.example/"
    };

    /**
     * Builds the screen for the given mode. Load mode adds the variant list, sending mode only
     * relabels the address list, and every mode gets the address list and a Start button.
     * Listeners are registered last, and itemStateChanged then fills the address list for the
     * initial selection.
     */
    public PrenosForm(String title, int transferMode, DataModul dataModul)
    {
        super(title);
        selfRef = this;
        this.dataModul = dataModul;
        addCommand(backCommand);


        // The stored parameter decides how many variants are listed, and so how the selected index
        // maps to a switch case later.
        showHttp = IniParamsForm.getParam("ZobrazitHTTPPrenosy", true);

        this.transferMode = transferMode;
        srcUrls = IniParamsForm.getParam("SrcHttp", srcUrls);
        this.addressChoice = new ChoiceGroup("Adresa pro stahování dat:", Choice.POPUP);
        // The list is filled only after the mode has chosen between SrcHttp and DestIP, at the
        // loop below.
        addressChoice.deleteAll();

        if (this.transferMode == PrenosForm.ZPUSOB_PRENOSU_NACTENI)
        {
            transferChoice = new ChoiceGroup("Přenést data:", Choice.EXCLUSIVE);
            // The order of these five appends fixes the case numbers 0 to 4 in itemStateChanged
            // and startPrenosu.
            if (showHttp)
            {
                transferChoice.append("Načti v kompr. formátu PLX", null);
                transferChoice.append("Načti kompletní data", null);
                transferChoice.append("Načti vše, kromě oblíbených", null);
                transferChoice.append("Načti adresy a salda", null);
                transferChoice.append("Načti pokyny", null);
            }
            else
            {
                // With only the server variant shown, the addresses come from DestIP, as case 5 of
                // itemStateChanged expects.
                srcUrls = IniParamsForm.getParam("DestIP", srcUrls);
            }
            // This entry is always present; its index is 5 in the full list and 0 in the short
            // one, and both map to case 5.
            transferChoice.append("Načti kompletně z MaximObjServeru", null);
            this.append(transferChoice);
        }
        else if (this.transferMode == PrenosForm.ZPUSOB_PRENOSU_ODESLANI_OBJ)
        {
            // Orders are sent to the DestIP addresses, so the list holds targets instead of
            // download sources.
            srcUrls = IniParamsForm.getParam("DestIP", srcUrls);
            this.addressChoice.setLabel("Adresa pro odeslání dat:");
        }

        for (int i = 0; i < srcUrls.length; i++)
        {
            this.addressChoice.append(srcUrls[i], null);
        }
        this.append(addressChoice);
        // A button-style item whose default command is startCommand, so pressing it reaches
        // commandAction(Command, Item).
        this.startItem = new StringItem("", "Start", StringItem.BUTTON);
        startItem.setLayout(Item.LAYOUT_RIGHT);
        startItem.setDefaultCommand(startCommand);
        startItem.setItemCommandListener(this);
        this.append(startItem);

        
        // The second argument comes from the PrenosBtnZpet2 parameter, default 2, and is passed on
        // to MyForm.addButton.
        this.addButton(returnCommand, IniParamsForm.getParam("PrenosBtnZpet2",2));
        

        this.setItemStateListener(this);
        this.setCommandListener(this);

        // Calling the listener by hand replaces the address list with the one for the initially
        // selected variant, because append does not fire itemStateChanged.
        if (transferChoice != null)
        {
            itemStateChanged(transferChoice);
        }

    }

    /**
     * Deletes the items from the last index down, so each index is still valid when it is deleted;
     * afterwards only the status lines that the transfer appends stay visible.
     */
    private void clearForm()
    {
        for (int i = this.size() - 1; i >= 0; i--)
        {
            this.delete(i);
        }
    }

    /**
     * Rebuilds the address list whenever the selected variant changes: the HTTP variants list the
     * SrcHttp addresses and the server variant lists the DestIP addresses. Other items, such as
     * the address list itself, only update savedIndex. While busy is true, the previous selection
     * is forced back instead.
     */
    public void itemStateChanged(Item item)
    {
        // the sending form has no transfer choice (picking its address lands here)
        if (transferChoice == null) return;
        if (!busy)
        {
            savedIndex = transferChoice.getSelectedIndex();
            if (item == transferChoice)
            {
                this.addressChoice.deleteAll();
                int addrIndex = transferChoice.getSelectedIndex();
                // Example: with showHttp false the list has one entry, so selection 0 becomes 5
                // and picks the DestIP addresses.
                if(!showHttp) addrIndex += 5;
                // Cases 0 to 4 fill the list the same way; only case 5 uses different addresses
                // and a different label.
                switch (addrIndex)
                {
                    case 0:
                        srcUrls = IniParamsForm.getParam("SrcHttp", srcUrls);
                        for (int i = 0; i < srcUrls.length; i++)
                        {
                            this.addressChoice.append(srcUrls[i], null);
                        }
                        this.addressChoice.setLabel("Adresa pro stahování dat:");


                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        srcUrls = IniParamsForm.getParam("SrcHttp", srcUrls);
                        for (int i = 0; i < srcUrls.length; i++)
                        {
                            this.addressChoice.append(srcUrls[i], null);
                        }
                        this.addressChoice.setLabel("Adresa pro stahování dat:");


                        break;
                    // The server variant lists the DestIP addresses, re-read from parameters each
                    // time it is selected.
                    case 5:
                        srcUrls = IniParamsForm.getParam("DestIP", srcUrls);
                        for (int i = 0; i < srcUrls.length; i++)
                        {
                            this.addressChoice.append(srcUrls[i], null);
                        }

                        this.addressChoice.setLabel("Adresa pro načtení z MOS:");


                        break;


                }


            }
        }
        else
        {
            // While busy, any attempt to change the variant is undone with the index stored on the
            // last accepted change.
            transferChoice.setSelectedIndex(savedIndex, true);
        }
        
    }

    /**
     * Handles form commands and the dismissal of alerts created by this form, since showError and
     * the instructions alert register the form as their listener. Back, return and dismiss leave
     * the screen; any other accepted command empties the form and shows it again.
     */
    public void commandAction(Command c, Displayable d)
    {
        // A set ticker means a timer load is still running, so every command, including dismissing
        // an alert, is ignored until the task clears the ticker.
        if (this.getTicker() != null)
        {
            return;
        }
        // The operators are non-short-circuit ORs; with busy false the block is always entered.
        if (c == Alert.DISMISS_COMMAND | busy == false | c == returnCommand)
        {
            if (c == Alert.DISMISS_COMMAND | c == backCommand | c == returnCommand)
            {
                // Without a MainCl (settings from Servis) the form that started the transfer
                // is shown again.
                if (mainCl != null) display.setCurrent(mainCl.mainList);
                else display.setCurrent(mainForm);
            }
            else
            {
                // Commands other than back and dismiss only reset the form's content.
                clearForm();
                display.setCurrent(this);
            }
        }
    }

    /**
     * Handles the Start button. The form is cleared first, so the transfer's status lines start on
     * an empty screen, and then the selected transfer starts.
     */
    public void commandAction(Command c, Item item)
    {
        if (!busy)
        {
            clearForm();
            if (c == startCommand)
            {
                // The call returns at once for the timer-based variants; the title set next shows
                // while they run.
                startPrenosu();
                this.setTitle("Přenosy dat");
            }
            else if (c == backCommand | c == returnCommand)
            {
                display.setCurrent(mainCl.mainList);
            }
            
        }
    }

    /**
     * Starts the transfer chosen by mode and selection. Cases 0, 1, 2, 3 and 5 schedule a
     * TimerTask and return while it runs. Case 4 downloads the instructions on the calling thread.
     * Sending mode either asks first through YesNoForm or starts a Client right away.
     */
    public void startPrenosu()
    {

        if (transferMode == PrenosForm.ZPUSOB_PRENOSU_NACTENI)
        {
            
            int addrIndex = transferChoice.getSelectedIndex();
            // Same mapping as in itemStateChanged, so the short list's only entry runs case 5.
            if(!showHttp) addrIndex += 5;
            switch (addrIndex)
            {
                // Loads the compressed archive. All databases are closed first, and the log table
                // is reopened so that AddToLog keeps working during the load.
                case 0:
                    {
                        this.append("Načítám data z internetu.\n");




                        // Cleared so that only a POKYNY.TXT found in this archive sets it again.
                        PrislyPokyny = false;
                        
                        // Reset before each load, because showError sets it and the loops stop on
                        // it.
                        aborted = false;
                        dataModul.closeAllDB();
                        dataModul.openDB("DbLog");
                        dataModul.AddToLog("Nacitani dat volba 1");
                        if (display.getCurrent() != this)
                        {
                            display.setCurrent(this);
                        }

                        // Sets the ticker and schedules the archive load; from here on commands
                        // are ignored until the task finishes.
                        startLzhTask();
                        try
                        {
                            wait(10);
                        }
                        catch (Exception ex)
                        {
                        }
                        if (aborted)
                        {
                        }
                        break;
                    }
                // Full load of every file. Setting zl to null afterwards makes the task build a
                // new goods list instead of rebinding the old one.
                case 1:
                    {
                        this.append("Načítám data z internetu.\n");

                        if (zl != null && zl.openCards != null)
                        {
                            this.setTitle("Zavírám karty");
                            while (zl.openCards != null && ticker != null)
                            {
                                transferChoice.setSelectedIndex(0, true);
                            }
                            this.setTitle("Načítám data");
                        }
                        zl = null;


                        aborted = false;
                        dataModul.closeAllDB();
                        dataModul.openDB("DbLog");
                        dataModul.AddToLog("Nacitani dat volba 2");
                        startReadAllFiles();
                        break;
                    }
                // Like case 1, but zl is kept, so after the load the existing goods list is
                // rebound to the reopened card table.
                case 2:
                    {

                        this.append("Načítám data z internetu.\n");
                        if (zl != null && zl.openCards != null)
                        {
                            this.setTitle("Zavírám karty");
                            while (zl.openCards != null && ticker != null)
                            {
                                transferChoice.setSelectedIndex(0, true);
                            }
                            this.setTitle("Načítám data");
                        }



                        aborted = false;
                        dataModul.closeAllDB();
                        dataModul.openDB("DbLog");
                        dataModul.AddToLog("Nacitani dat volba 3");
                        startReadWithoutOblibene();

                        break;
                    }
                // Only the address and balance tables are closed, since only SKLADADR.TXT and
                // SALDO.TXT are downloaded.
                case 3:
                    {

                        this.append("Načítám data z internetu.\n");
                        aborted = false;
                        dataModul.closeDB("DbAdresy");
                        dataModul.closeDB("DbSaldo");
                        dataModul.openDB("DbLog");
                        dataModul.AddToLog("Nacitani dat volba 4");
                        startReadAddressSaldo();

                        break;
                    }
                // Runs on the calling thread without a ticker: the directory is read first, then
                // the instructions file, and the results are appended at once.
                case 4:
                    {
                        this.append("Načítám data z internetu.\n");

                        PrislyPokyny = false;
                        aborted = false;
                        dataModul.openDB("DbLog");
                        dataModul.AddToLog("Nacitani dat volba 5");
                        loadGenDir();
                        try
                        {
                            if (display.getCurrent() != this)
                            {
                                display.setCurrent(this);
                            }
                            // Index 12 is POKYNY.TXT; processFile shows its text in an alert and
                            // sets PrislyPokyny.
                            ReadFileConnector(12);
                            if (PrislyPokyny == false)
                            {
                                this.append("Nebyly doručeny žádné pokyny.\n");
                            }
                            if (aborted)
                            {
                                break;
                            }


                        }
                        catch (IOException e)
                        {
                            this.setTitle(e.toString());
                            this.showError("4", e.toString());
                            dataModul.AddToLog("PrenosForm: StartPrenosu - case 4 " + e.toString());
                        }
                        // Appended after a caught IOException as well; only the aborted check
                        // above skips it.
                        this.append("Hotovo.\n");
                        break;
                    }
                // Loads the archive through a Client connection to the selected DestIP address,
                // inside startMosLoad's timer task.
                case 5:
                    {
                        dataModul.AddToLog("Nacteni PLX z MOS");
                        try
                        {
                            if (display.getCurrent() != this)
                            {
                                display.setCurrent(this);
                            }
                            startMosLoad();
                        }
                        catch (Exception e)
                        {
                            this.setTitle("6" + e.toString());
                            this.showError("6", e.toString());
                            dataModul.AddToLog("PrenosForm: StartPrenosu - case 6 " + e.toString());
                        }
                        break;
                    }
            }

        }
        else if (transferMode == PrenosForm.ZPUSOB_PRENOSU_ODESLANI_OBJ)
        {
            dataModul.AddToLog("Odeslani objednavek");
            // The stored OdeslatUkoly parameter overrides the module's current value; 1 means the
            // user is asked first whether the tasks should be sent too.
            dataModul.OdeslatUkoly = IniParamsForm.getParam("OdeslatUkoly", dataModul.OdeslatUkoly);
	    if (dataModul.OdeslatUkoly == 1)
	    {
		try
        	{
			// The question form gets this form, the main controller and the selected address, so
			// that it can start the sending itself.
			YesNoForm testAlert = new YesNoForm(null,display,"Odeslat úkoly, jednání atd...?", 2,dataModul);
        	    	testAlert.mainForm = this.selfRef;
        	        testAlert.mcl = mainCl;
			testAlert.URL = addressChoice.getString(addressChoice.getSelectedIndex());
                	display.setCurrent(testAlert);
        	}
	        catch (Exception ex)
        	{
        	}

	    }
            else {

            // Without the question, the orders go straight to the selected address in a Client
            // thread started here.
            Client client = new Client(mainCl, this,dataModul,null,Client.ODESLI_OBJEDNAVKY);
            client.host = addressChoice.getString(addressChoice.getSelectedIndex());
            client.start();
	    }

        }
        
        // Logged when this method returns; the timer-based loads and the Client thread may still
        // be running then.
        dataModul.AddToLog("Nacitani ukonceno");
    
    }

    /**
     * Shows a modal error alert only when msg has text. That allows DB calls that return a status
     * text to be passed straight in, with an empty status producing no alert. The alert also ends
     * the current ticker, which lets commandAction accept the dismissal.
     */
    private void showError(String err, String msg)
    {

           if ((msg!="") && (msg!=null) && (msg.length()>0))
            {
                if (this.getTicker()!=null)
                {
                    this.setTicker(null);
                }
                // The text joins the message and the error code, for example "timeout" plus code
                // "2" gives "timeout\nChyba: 2".
                Alert alert = new Alert("Načítání", msg + "\nChyba: " + err, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                alert.setCommandListener(this);
                // Set before the alert is shown; load loops and NactiParametry read it to stop or
                // roll back.
                aborted = true;

                display.setCurrent(alert);
            }
    }
    
    /**
     * Set only by showError and reset by startPrenosu before each load variant; NactiParametry
     * does not reset it.
     */
    public boolean aborted;

    /**
     * Downloads one file named in LoadFileNames row i into memory and cuts it into DekompDB
     * records of MaxOutputSize bytes. processFile then converts it into its table and index
     * tables. A missing connection or a short read stops with an alert. Zero length, and a body
     * that starts like an HTML page, return without changing the stored data.
     */
    public void ReadFileConnector(int i) throws IOException
    {
        String connUrl = addressChoice.getString(addressChoice.getSelectedIndex());
        // Example: with genDirPath "D1" and i = 6, the address gets "D1/SALDO.TXT" appended.
        if ((genDirPath.length() > 0) && (i != LoadFileNames.length))
        {
            connUrl += genDirPath + "/" + LoadFileNames[i][0];
        }
        else
        {
            connUrl += LoadFileNames[i][0];
        }
        String recordLabel = LoadFileNames[i][2];
        String DBName = LoadFileNames[i][1];
        // Opening and closing the target table once makes sure its record store exists before
        // processFile empties it.
        currentTable = new DBTable(DBName);
        currentTable.openDB();
        currentTable.closeDB();
        int len = 0;
        InputStream in = null;
        MultiConnect connector;
        try
        {
            // The connection type comes from the TypPrenosu parameter, with
            // MultiConnect.CONTENT_CONN as the default.
            connector = new MultiConnect(IniParamsForm.getParam("TypPrenosu", MultiConnect.CONTENT_CONN), connUrl);
        }
        catch (Exception ex)
        {
            showError("1  ", ex.toString());
            return;
        }
        if ((connector.getType() == null) || (connector.getLength() < 0))
        {
            showError("", "Spojení nebylo navázáno");
            return;
        }
        // An empty response is not an error; the local table keeps its old content.
        if (connector.getLength() == 0)
        {
            return;
        }
        byte[] receivedBuff = null;
        int readLen = 0;
        try
        {
            in = connector.openInputStream();
        }
        catch (Exception ex1)
        {
            dataModul.AddToLog("PrenosForm: ReadFileConnector 1 " + ex1.toString());
            showError("2  ", ex1.toString());
            return;
        }
        try
        {
            // The whole file is buffered, so the announced length decides the buffer size.
            len = (int) connector.getLength();
            int curPos = 0;
            receivedBuff = new byte[len];
            // Reads repeat until a read returns no more bytes or a single read delivers the whole
            // length. The title shows the progress from before each read, for example "Saldo:
            // 2/10" for 2048 of 10240 bytes.
            do
            {
                readLen = in.read(receivedBuff, curPos, len - curPos);
                this.setTitle(recordLabel + ": " + curPos / 1024 + "/" + len / 1024 + " KB");
                curPos += readLen;
            }
            while (readLen > 0 && readLen != len);
            // the connection ended before the announced size: nothing is processed
            if (curPos < len)
            {
                showError(LoadFileNames[i][0], "Soubor nebyl přijat celý.");
                return;
            }
            // DekompDB is emptied before use, so it holds only this file.
            decompTable = new DBTable("DekompDB");
            decompTable.emptyDB();
            decompTable.openDB();
            // At most the first 100 bytes are turned into text for the HTML check.
            int headerLen = 100;
            if (receivedBuff.length < 100)
            {
                headerLen = receivedBuff.length;
            }
            byte[] header = new byte[headerLen];
            System.arraycopy(receivedBuff, 0, header, 0, headerLen);
            String headerString = new String(header);
            // an HTML page instead of the data file means the file was not found on the server
            if ((headerString.indexOf("<!DOCTYPE HTML ") < 0) && (receivedBuff.length > 0))
            {

                // This chunk size must equal recordSize in processFile, which reads the same
                // parameter; otherwise readDecompByte would cross record boundaries in the wrong
                // places.
                int compPartSize = IniParamsForm.getParam("MaxOutputSize", DecodeLZH.MaxOutputSize);
                if (receivedBuff.length > 0)
                {
                    // Example with a 10000-byte chunk: 25000 bytes give chunks of 10000, 10000 and
                    // 5000. 20000 bytes give 10000, 10000 and a final empty record, and
                    // getDecompSize still counts 2 * 10000 + 0 = 20000.
                    for (int j = 0; j < receivedBuff.length / compPartSize + 1; j++)
                    {
                        byte[] sub;
                        int subLen;
                        if (j * compPartSize >= receivedBuff.length - compPartSize)
                        {
                            subLen = receivedBuff.length - j * compPartSize;
                        }
                        else
                        {
                            subLen = compPartSize;
                        }
                        sub = new byte[subLen];
                        System.arraycopy(receivedBuff, j * compPartSize, sub, 0, subLen);
                        decompTable.addRecord(sub);
                    }
                }


                // DekompDB is closed here and reopened by processFile, which reads the file back
                // from it.
                decompTable.closeAll();
                decompTable = null;
                
                processFile(LoadFileNames[i][0], true);
            }
        }
        catch (Exception e)
        {
            dataModul.AddToLog("PrenosForm: ReadFileConnector 2:  - " + e.toString());
            showError("4b  ", e.toString());
            return;
        }
        in.close();
    }

    /**
     * Builds one index record from a stored line. Entry 2 * indexNo + 4 of row j lists the field
     * numbers; the fields are taken from recBytes, stripped of diacritics, joined by tabs and
     * followed by the record count of currentTable. Example: "0,1" with fields "A1" and "Nut"
     * gives "A1\tNut\t5" when the table holds 5 records.
     */
    private byte[] buildLine(int indexNo, int j, byte[] recBytes)
    {
        String newLine = "";
        int numCol = 1;
        // The count scans only between the first and last characters, so "0,1" gives 2 columns,
        // and "1" gives 1 without looping.
        for (int ii = 1; ii < LoadFileNames[j][2 * indexNo + 4].length() - 1; ii++)
        {
            if (LoadFileNames[j][2 * indexNo + 4].charAt(ii) == ',')
            {
                numCol++;
            }
        }
        int[] numInField = new int[numCol];
        String numText = "";
        int col = 0;
        // Splits the list at commas into numbers; the last number has no comma after it and is
        // stored after the loop.
        for (int k = 0; k < LoadFileNames[j][2 * indexNo + 4].length(); k++)
        {
            if (LoadFileNames[j][2 * indexNo + 4].charAt(k) == ',')
            {
                numInField[col] = Integer.valueOf(numText).intValue();
                numText = "";
                col++;
            }
            else
            {
                numText += LoadFileNames[j][2 * indexNo + 4].charAt(k);
            }
        }
        numInField[col] = Integer.valueOf(numText).intValue();
        for (int k = 0; k < numCol; k++)
        {
            if (newLine != "")
            {
                newLine += '\t' + DBTable.zrusDiakritiku(Table.getField(recBytes, numInField[k]));
            }
            else
            {
                newLine += DBTable.zrusDiakritiku(Table.getField(recBytes, numInField[k]));
            }
        }
        // processFile calls this right after adding the line, so the number is currentTable's
        // count at that moment, which ties the index entry to its record.
        newLine += '\t' + String.valueOf(currentTable.getNumRecords());
        return newLine.getBytes();
    }

    /**
     * Rewrites the Parametry table for one branch. It is emptied, the four identity records go in
     * first, and the branch settings file is then downloaded and stored as one tab-separated
     * record per line. loadDealerSettings must run after it, because checkParameters expects those
     * four records at the start.
     */
    private void loadBranchSettings(String pProfil, String pPobocka, String pMID, int types)
    {
        DBTable saveDB = new DBTable(IniParams[0]);
        InputStream in;
        int len = 0;
        MultiConnect connector;
        String profil = pProfil;
        String pobocka = pPobocka;
        String mid = pMID;
        String typePrenosu = String.valueOf(types);
        // The table is closed before emptying, so any open copy does not keep the old records.
        saveDB.closeAll();
        saveDB.emptyDB();
        saveDB.openDB();
        // Key and value are separated by a tab, the same layout the downloaded lines get after '='
        // is replaced.
        saveDB.addRecord(("IDFirma" + '\t' + profil).getBytes());
        saveDB.addRecord(("IDPobocka" + '\t' + pobocka).getBytes());
        saveDB.addRecord(("IDDealer" + '\t' + mid).getBytes());
        saveDB.addRecord(("TypPrenosu" + '\t' + typePrenosu).getBytes());
        byte[] result = null;
        try
        {
            // Address example: profile "P1" and branch "B2" give IniParams[1] + "P1/P1_B2" +
            // IniParams[2].
            connector = new MultiConnect(types, IniParams[1] + profil + "/" + profil + "_" + pobocka + IniParams[2]);
        }
        catch (Exception ex)
        {
            dataModul.AddToLog("PrenosForm: NactiNastaveniPobocky 1 " + ex.toString());
            saveDB.closeAll();
            showError("1  ", ex.toString());
            return;
        }
        try
        {
            in = connector.openInputStream();
        }
        catch (Exception ex1)
        {
            dataModul.AddToLog("PrenosForm: NactiNastaveniPobocky 2 " + ex1.toString());
            saveDB.closeAll();
            showError("2  ", ex1.toString());
            return;
        }
        try
        {
            int readLen = 0;
            // The announced length sizes the buffer. Reading stops when a read returns nothing,
            // when one read brings the whole file, or after 120000 ms, checked after each read.
            len = (int) connector.getLength();

            int curPos = 0;
            result = new byte[len];
            long time0 = System.currentTimeMillis();
            boolean timeOut = false;
            while ((!timeOut) && (readLen = in.read(result, curPos, len - curPos)) > 0)
            {

                curPos += readLen;
                if (System.currentTimeMillis() - time0 > 120000)
                {
                    timeOut = true;
                }

                if (readLen == len)
                {
                    break;
                }
            }
            byte[] bytes = result;
            // skip the UTF-8 byte order mark
            if ((bytes.length > 3) && (bytes[0] == (byte) 0xef) && (bytes[1] == (byte) 0xbb) && (bytes[2] == (byte) 0xbf))
            {
                result = new byte[bytes.length - 3];
                System.arraycopy(bytes, 3, result, 0, result.length);
            }
            // The lines are decoded as UTF-8 after the optional byte order mark is dropped.
            String fromwhere = new String(result, "UTF-8");
            String parsed = "";

            // Every '=' becomes a tab, including any inside values, so "Key=Value" is stored as
            // "Key\tValue".
            parsed = fromwhere.replace('=', '\t');

            String tempToParse;
            // Splits at CRLF: leading CRLFs are skipped, each following line becomes one record,
            // and text after the last CRLF is added below. Example: "A=1\r\nB=2" gives "A\t1" and
            // then "B\t2".
            while (parsed.indexOf("\r\n") > -1)
            {
                while (parsed.indexOf("\r\n") == 0)
                {
                    parsed = parsed.substring(parsed.indexOf("\r\n") + 2);
                }
                if (parsed.length() == 0)
                {
                    break;
                }
                tempToParse = parsed;
                tempToParse = tempToParse.substring(0, tempToParse.indexOf("\r\n"));
                if (tempToParse.length() > 0)
                {
                    saveDB.addRecord(tempToParse);
                }
                else if (parsed.length() > 0)
                {
                    saveDB.addRecord(parsed);
                }
                parsed = parsed.substring(parsed.indexOf("\r\n") + 2);                   
            }
            if (parsed.length()>0)
            {
                saveDB.addRecord(parsed);
            }
        }
        catch (Exception e)
        {
            dataModul.AddToLog("PrenosForm: NactiNastaveniPobocky 3 " + e.toString());
            saveDB.closeAll();
            showError("4b  ", e.toString());
            return;
        }
        saveDB.closeAll();
    }

    /**
     * Appends the dealer's settings to the Parametry table that loadBranchSettings has just
     * filled. The table is not emptied, and the lines are parsed the same way, as tab-separated
     * records split at CRLF.
     */
    private void loadDealerSettings(String pProfil, String pMID, int types)
    {
        int len = 0;
        DBTable saveDB;
        saveDB = new DBTable(IniParams[0]);
        saveDB.openDB();
        MultiConnect connector;
        InputStream in;
        String mid = pMID;
        String profil = pProfil;
        byte[] result;
        result = null;
        try
        {
            // The dealer folder comes from the URLDealer parameter, defaulting to IniParams[1]
            // plus the profile and '/', followed by the dealer id and IniParams[2].
            connector = new MultiConnect(types, IniParamsForm.getParamDB("URLDealer", IniParams[1] + profil + "/") + mid + IniParams[2]);
        }
        catch (Exception ex)
        {
            dataModul.AddToLog("PrenosForm: NactiNastaveniDealera 1 " + ex.toString());
            saveDB.closeAll();
            showError("1  ", ex.toString());
            return;
        }
        try
        {
            in = connector.openInputStream();
        }
        catch (Exception ex1)
        {
            dataModul.AddToLog("PrenosForm: NactiNastaveniDealera 2 " + ex1.toString());
            saveDB.closeAll();
            showError("2  ", ex1.toString());
            return;
        }
        try
        {
            int readLen = 0;
            len = (int) connector.getLength();

            int curPos = 0;
            result = new byte[len];
            long time0 = System.currentTimeMillis();
            boolean timeOut = false;
            while ((!timeOut) && (readLen = in.read(result, curPos, len - curPos)) > 0)
            {

                curPos += readLen;
                if (System.currentTimeMillis() - time0 > 120000)
                {
                    timeOut = true;
                }

                if (readLen == len)
                {
                    break;
                }
            }
            byte[] bytes = result;
            // skip the UTF-8 byte order mark
            if ((bytes.length > 3) && (bytes[0] == (byte) 0xef) && (bytes[1] == (byte) 0xbb) && (bytes[2] == (byte) 0xbf))
            {
                result = new byte[bytes.length - 3];
                System.arraycopy(bytes, 3, result, 0, result.length);
            }
            String fromwhere = new String(result, "UTF-8");
            String parsed = "";
            parsed = fromwhere.replace('=', '\t');
            String tempToParse;
            while (parsed.indexOf("\r\n") > -1)
            {
                while (parsed.indexOf("\r\n") == 0)
                {
                    parsed = parsed.substring(parsed.indexOf("\r\n") + 2);
                }
                if (parsed.length() == 0)
                {
                    break;
                }
                tempToParse = parsed;
                tempToParse = tempToParse.substring(0, tempToParse.indexOf("\r\n"));
                if (tempToParse.length() > 0)
                {
                    saveDB.addRecord(tempToParse);
                }
                else if (parsed.length() > 0)
                {
                    saveDB.addRecord(parsed);
                }
                parsed = parsed.substring(parsed.indexOf("\r\n") + 2);                   
            }
            if (parsed.length()>0)
            {
                saveDB.addRecord(parsed);
            }
        }
        catch (Exception e)
        {
            dataModul.AddToLog("PrenosForm: NactiNastaveniDealera 3 " + e.toString());
            saveDB.closeAll();
            showError("4c  ", e.toString());
            return;
        }
        saveDB.closeAll();
    }

    /**
     * Replaces the settings with freshly downloaded branch and dealer settings and keeps the new
     * ones only when the download did not raise an error and checkParameters accepts them.
     * Otherwise every earlier record is written back and false is returned.
     */
    public boolean NactiParametry(String pProfil, String pPobocka, String pMID, int types)
    {
        DBTable ParametryDB;
        ParametryDB = new DBTable("Parametry");
        ParametryDB.openDB();
        byte[][] oldParams = null;
        int numElem = 0;

        try
        {
            // Copies every current record into memory before the downloads overwrite the table;
            // this copy is the only source for the rollback.
            RecordEnumeration elemRecs = ParametryDB.enumerateRecords(null, null, false);
            numElem = elemRecs.numRecords();
            oldParams = new byte[numElem][];
            int i = 0;
            while (elemRecs.hasNextElement())
            {
                oldParams[i] = elemRecs.nextRecord();
                i++;
            }
        }
        catch (Exception ex)
        {
            dataModul.AddToLog("PrenosForm: NactiParametry 1 " + ex.toString());
            showError("Načítání a ukládání původních parametrů.\n", ex.toString());
        }
        // The table is closed before loadBranchSettings opens and empties the same store through
        // its own DBTable.
        ParametryDB.closeAll();

        loadBranchSettings(pProfil,pPobocka,pMID,types);
        loadDealerSettings(pProfil,pMID,types);
        // The log table is reopened here, before anything more is logged.
        dataModul.openDB("DbLog");
        // a settings download that failed (showError set aborted) keeps the old settings too
        if (aborted || checkParameters() == false)
        {
            // restore the original parameters
            ParametryDB.emptyDB();
            // The table is emptied and the saved records are added back in enumeration order, so
            // the settings match what was read before the download.
            ParametryDB.openDB();
            for (int i = 0; i < numElem; i++)
            {
                ParametryDB.addRecord(oldParams[i]);
            }
            ParametryDB.closeAll();
            showError("", "V načtených parametrech byla chyba. Nebyly provedeny žádné změny.");



            return false;
        }
        return true;
    }

    /**
     * Accepts the Parametry table only when it holds more than the four identity records and no
     * record's first field contains '<' or '>', such as an HTML error page stored line by line.
     */
    private boolean checkParameters()
    {
        DBTable test = new DBTable("Parametry");
        test.openDB();

        boolean result = true;
            try
            {
                RecordEnumeration elements = test.enumerateRecords(null, null, false);
                // the four identification records always come first; nothing after them means that
                // nothing was downloaded
                if (elements.numRecords() <= 4)
                {
                    test.closeAll();
                    return false;
                }
                byte[] record = null;
                String parsed = "";
                // Stops at the first record with an angle bracket in its first field.
                while (elements.hasNextElement() && (result == true))
                {
                    record = elements.nextRecord();
                    parsed = Table.getField(record, 0);
                    if ((((parsed.indexOf("<") > -1) || (parsed.indexOf(">") > -1)) == true))
                    {
                        result = false;
                    }
                }
                elements.destroy();
            }
            catch (Exception ex)
            {
                // An enumeration error is only logged; the result keeps the value it had when the
                // error occurred.
                dataModul.AddToLog("PrenosForm: KontrolaParametru " + ex.toString());
            }
        test.closeAll();
        return result;
    }

    /**
     * Fetches GENDIR.TXT from the selected address and stores the subdirectory that ZjistiGendir
     * extracts in genDirPath. Errors raise an alert. If the connection fails before the stream is
     * open, genDirPath keeps its previous value.
     */
    private void loadGenDir()
    {
        InputStream in;
        MultiConnect connector;
        try
        {
            connector = new MultiConnect(IniParamsForm.getParam("TypPrenosu", MultiConnect.CONTENT_CONN), addressChoice.getString(addressChoice.getSelectedIndex()) + "GENDIR.TXT");
        }
        catch (Exception ex)
        {
            dataModul.AddToLog("PrenosForm: NactiGenDir 1 " + ex.toString());
            showError("1d  ", ex.toString());
            return;
        }
        try
        {
            in = connector.openInputStream();

        }
        catch (Exception ex1)
        {
            dataModul.AddToLog("PrenosForm: NactiGenDir 2 " + ex1.toString());
            showError("2d  ", ex1.toString());
            return;
        }
        StringBuffer genDir = new StringBuffer();
        try
        {
            // Cleared only once the stream is open, so a failed read later in this block leaves it
            // empty.
            genDirPath = "";
            int c;



            // Each byte becomes one char, so only single-byte text is read correctly.
            while ((c = in.read()) != -1)
            {
                genDir.append((char) c);


            }

            if (genDirPath != null)
            {
                genDirPath = ZjistiGendir(genDir.toString(), this.selfRef);
            }
            in.close();
            dataModul.AddToLog("PrenosForm: konec");
        }
        catch (Exception e)
        {
            dataModul.AddToLog("PrenosForm: NactiGenDir 3 " + e.toString());
            showError("4d  ", e.toString());
            return;

        }

    }

    /**
     * Returns the first line of the directory file without its last character, which drops the CR
     * of a CRLF ending. Text longer than four characters that starts with "A" must first pass
     * IniParamsForm.OvereniKodu on its first line. Example: "Axyz\r\nDIR\r\n" checks "Axyz" and,
     * if accepted, returns "DIR".
     */
    public static String ZjistiGendir(String plnyGenDir, Form form)
    {
        String returnRadek = plnyGenDir;
        String word;
        if (returnRadek.length() > 4)
        {
            if (returnRadek.startsWith("A") == true)
            {
                // The first line, without the character before the newline, is the code checked.
                word = returnRadek.substring(0, returnRadek.indexOf("\n") - 1);
                if (IniParamsForm.OvereniKodu(word, form) == true)
                {
                    returnRadek = plnyGenDir.substring(plnyGenDir.indexOf("\n") + 1);
                }
                else
                {
                    // A failed check adds 1 to CountErrPass and returns "", so the loads that need
                    // a directory stop with an alert.
                    IniParamsForm.setParam("CountErrPass", String.valueOf(IniParamsForm.getParam("CountErrPass", 0) + 1));
                    returnRadek = "";
                }
            }
        }

        // Text without any newline is returned whole.
        if (returnRadek.indexOf("\n") > -1)
        {
            returnRadek = returnRadek.substring(0, returnRadek.indexOf("\n") - 1);
        }
        return returnRadek;
    }

    /**
     * Schedules the archive load on a new Timer thread after 1 ms and sets the ticker first, so
     * the screen shows it and commands stay blocked until run clears it at the end, even when run
     * fails.
     */
    private void startLzhTask()
    {
        timerTask = new TimerTask()
        {

            private PrenosForm parent;

            // Called right after construction to hand the form to the task; the task then reaches
            // the form through parent.
            public TimerTask init(PrenosForm ref)
            {
                parent = ref;
                return this;
            }

            public void run()
            {
                try
                {
                    // The directory is read first, because ReadLZHFile puts genDirPath into the
                    // archive address.
                    loadGenDir();
                    parent.ReadLZHFile();
                    // Without a goods list, a new one is built and tied to the main list.
                    // Otherwise its goods table is pointed at the reopened card table and its name
                    // index is set again.
                    if (parent.zl == null)
                    {
                        parent.mainCl.newZboziList();
                        parent.zl = parent.mainCl.zl;
                        parent.zl.sourceList = null;
                        parent.zl.jeNovaObjednavka = false;
                        parent.zl.mainListObj = parent.mainCl.mainList;
                        parent.zl.ObjTab = null;
                        parent.zl.parentList = parent.mainCl.mainList;
                    }
                    else
                    {
                        dataModul.openDB("DbKarty");
                        dataModul.openDB("DbOblibene");
                        dataModul.openDB("DxKarJmeno");
                        dataModul.openDB("DbSlevy");

                        if (dataModul.DbKarty.isOpened() == false)
                        {
                            dataModul.DbKarty.openDB();
                        }
                        parent.zl.fmZbozi.tableZbozi.db = dataModul.DbKarty;
                        parent.zl.fmZbozi.tableZbozi.setIndexArr(dataModul.GetIndex(DataModul.IndexNazevZb), true);
                    }
                    // The time of the last update is saved in milliseconds only after processing
                    // has returned without an exception.
                    IniParamsForm.setParam("CasPosledniAktualizaceDat", String.valueOf(System.currentTimeMillis()));
                    parent.append("Hotovo.\n");
                }
                catch (Exception e)
                {
                    parent.setTitle(e.toString());
                    parent.showError("0", e.toString());
                    dataModul.AddToLog("PrenosForm: zobrazTickerReadLZH 0 " + e.toString());
                }

                // Clearing the ticker ends the blocked state of commandAction.
                parent.ticker = null;

                parent.setTicker(parent.ticker);
            }
        }.init(this);


        this.ticker = new Ticker("Prosím čekejte. Načítám a zpracovávám data z internetu.");
        this.setTicker(this.ticker);




        timer = new Timer();
        timer.schedule(timerTask, 1);
    }

    /**
     * Downloads the archive named by LZHArchiv (default "PDA.PLX") from the selected address and
     * genDirPath. It is read byte by byte into a short array of the announced length. Only a
     * complete download is passed to ZpracujLZH.
     */
    public void ReadLZHFile() throws IOException
    {

        // Names the current stage; the final catch puts it into the error code shown to the user.
        String step = "";
        try
        {
            step = "Připojování ke zvolené adrese.";
            String connUrl = addressChoice.getString(addressChoice.getSelectedIndex());
            if (genDirPath.length() > 0)
            {
                connUrl += genDirPath + "/" + IniParamsForm.getParam("LZHArchiv", "PDA.PLX");
            }
            else
            {
                connUrl += IniParamsForm.getParam("LZHArchiv", "PDA.PLX");
            }
            step += "/" + connUrl;

            InputStream in = null;
            MultiConnect connector;

            try
            {
                connector = new MultiConnect(IniParamsForm.getParam("TypPrenosu", MultiConnect.CONTENT_CONN), connUrl);
            }
            catch (Exception ex)
            {
                dataModul.AddToLog("PrenosForm: ReadLZH new connect. " + ex.toString());
                showError("1  ", ex.toString());
                return;
            }
            // A missing content type or a negative length means no usable connection.
            if ((connector.getType() == null) || (connector.getLength() < 0))
            {
                showError("", "Spojení nebylo navázáno");
                return;
            }
            if (connector.getLength() == 0)
            {
                return;
            }

            int len = 0;
            int readLen = 0;
            int curPos = 0;
            step = "otvirani streamu";
            in = connector.openInputStream();
            len = (int) connector.getLength();
            if (len <= 0)
            {
                in.close();
                connector.close();
                return;
            }
            int totalLength = len;
            // Each byte is stored as a non-negative short from 0 to 255, the form that DecodeLZH
            // takes.
            short[] receivedBuff = new short[len];
            step = "zacatek cyklu";

            while ((readLen = in.read()) != -1)
            {
                try
                {
                    receivedBuff[curPos] = (short) readLen;
                    curPos++;
                    // The title is updated once per KB, for example "Stáhnuto: 3kB/ 10 kB" after
                    // 3072 of 10240 bytes.
                    if (curPos % 1024 == 0)
                    {
                        this.setTitle("Stáhnuto: " + String.valueOf(curPos / 1024) + "kB/ " + String.valueOf(totalLength / 1024) + " kB");
                    }
                }
                catch (Exception e)
                {
                    dataModul.AddToLog("PrenosForm: REadLZHFile 1 " + e.toString());
                    showError("Načítání tabulky 2", e.toString());
                    break;
                }
            }
            this.setTitle("Stáhnuto: " + String.valueOf(curPos / 1024) + "kB/ " + String.valueOf(totalLength / 1024) + " kB");
            step = "zavirani streamu";
            in.close();
            step = "zavirani streamu 2";
            connector.close();

            this.append("Stáhnuto: " + String.valueOf(receivedBuff.length) + "bytů.\n");
            String testPrujezduDat = "OK";
            // Example: 4000 bytes received of 5000 announced appends "Chybí 1000 bajtů!" and skips
            // processing.
            if (curPos != totalLength)
            {
                testPrujezduDat = "Chybí " + String.valueOf(totalLength - curPos) + " bajtů!";
            }
            this.append(testPrujezduDat + "\n");

            step = "Zpracovani LZH";
            if (curPos == totalLength)
            {
                ZpracujLZH(receivedBuff);
            }
        }
        catch (ConnectionNotFoundException ex)
        {
            dataModul.AddToLog("PrenosForm: ReadLZHFile 2 " + ex.toString());

            showError("11", ex.toString());
        }
        catch (Exception e)
        {
            dataModul.AddToLog("PrenosForm: ReadLZHFile 3 " + e.toString());
            showError("12 " + step, e.toString());
        }
    }

    /**
     * Empties every listed table except Data_Ukoly, then walks the archive entries with DecodeLZH.
     * Each non-empty entry is unpacked and converted by processFile. Tables whose files are
     * missing from the archive therefore stay empty. The first failing entry stops the loop with
     * an alert.
     */
    public void ZpracujLZH(short[] readBuff)
    {
        int i;
        for (i = 0; i < LoadFileNames.length; i++)
        {
            currentTable = new DBTable(LoadFileNames[i][1]);
            if (!LoadFileNames[i][1].equalsIgnoreCase("Data_Ukoly"))
            {
                currentTable.emptyDB();
            }
        }
        // The decompressor gets this form as well; processFile then reads the unpacked bytes from
        // DekompDB.
        DecodeLZH decompressor = new DecodeLZH(readBuff, this);
        HeaderRec header = decompressor.getNextHeader();
        while (header != null)
        {
            try
            {
                // Entries with an original size of 0 are skipped and get no status line.
                if (header.OrigSize > 0)
                {
                    this.append(decompressor.fileName + ": ");
                    decompressor.getBytes();
                    processFile(decompressor.fileName, false);
                }

            }
            catch (Exception e)
            {
                dataModul.AddToLog("PrenosForm: ZpracujLZH " + e.toString());
                showError(e.toString(), decompressor.fileName);
                break;
            }
            header = decompressor.getNextHeader();
        }

        this.setTitle("Načítání ukončeno");
    }

    // reads one byte of the decompressed file stored in DekompDB in records of recordSize bytes
    private byte readDecompByte(int pos)
    {
        // recordIndex starts at 0, so position 0 loads record 1. With recordSize 10000, position
        // 10000 loads record 2, and position 10005 reads byte 5 of it. Positions must be read in
        // ascending order, one at a time, and offsets past a shorter record read as 0.
        int offset = pos % recordSize;
        if (offset == 0)
        {
            recordIndex++;
            decompTable.getRecord(recordIndex);
        }
        if (offset < decompTable.recordBytes.length)
        {
            return decompTable.recordBytes[offset];
        }
        return 0;
    }

    /**
     * Computes the stored file's length, assuming records 1 to numRecords in order and every
     * record except the last holding exactly recordSize bytes. Example: three records with the
     * last of 5000 bytes and recordSize 10000 give 2 * 10000 + 5000 = 25000. If the size lookup
     * fails, the last record counts as 0.
     */
    private int getDecompSize()
    {
        int numRecords = decompTable.getNumRecords();
        int lastSize = 0;
        try
        {
            lastSize = decompTable.db.getRecordSize(numRecords);
        }
        catch (Exception e)
        {
            showError("Vypocet velikosti dekomprimovaneho souboru.", e.toString());
        }
        return (numRecords - 1) * recordSize + lastSize;
    }

    /**
     * Converts the file held in DekompDB into records of the table named in its LoadFileNames row.
     * Each CR ends a record, LF bytes are dropped and byte 31 becomes LF inside a record. Each
     * record also yields one line per index table. POKYNY.TXT is kept whole and shown in an alert
     * instead. Names not found in LoadFileNames are ignored, and withLabel prefixes the summary
     * line with the table label.
     */
    private void processFile(String fileName, boolean withLabel)
    {
        String step = "";
        recordIndex = 0;
        // Must equal the chunk size used when DekompDB was filled, because readDecompByte uses it
        // to find record boundaries.
        recordSize = IniParamsForm.getParam("MaxOutputSize", DecodeLZH.MaxOutputSize);
        int fileIdx = -1;
        for (int k = 0; k < LoadFileNames.length; k++)
        {
            if (LoadFileNames[k][0].equalsIgnoreCase(fileName))
            {
                fileIdx = k;
                break;
            }
        }
        if (fileIdx < 0)
        {
            return;
        }
        try
        {
            String DBName = LoadFileNames[fileIdx][1];
            String recordLabel = LoadFileNames[fileIdx][2];
            // Task records are added to the open DbUkoly through dataModul, keeping what is
            // already there; every other table is emptied first. The DB calls return a text that
            // showError turns into an alert when it is not empty.
            if (!DBName.equalsIgnoreCase("Data_Ukoly"))
            {
                currentTable = new DBTable(DBName);
                currentTable.openDB();
                currentTable.closeDB();
                showError("0 " + DBName, currentTable.emptyDB());
                currentTable.openDB();
            }
            else
            {
                dataModul.openDB("DbUkoly");
            }
            int lineLen = 0;
            step = "otvirani databaze";
            DBTable[] saveToTab = null;
            // index tables are listed after the label as name/columns pairs
            int indexCount = (LoadFileNames[fileIdx].length - 3) / 2;
            // Example: the Karty row has 7 entries, so (7 - 3) / 2 = 2 index tables; three-entry
            // rows give 0, and saveToTab stays null.
            if (indexCount > 0)
            {
                saveToTab = new DBTable[indexCount];
                for (int indexNo = 0; indexNo <= indexCount - 1; indexNo++)
                {
                    if (saveToTab[indexNo] == null)
                    {
                        saveToTab[indexNo] = new DBTable(LoadFileNames[fileIdx][indexNo * 2 + 3]);
                    }
                    // Each index table is closed, opened, emptied, closed and reopened, so it
                    // starts empty and open for the direct db.addRecord calls below.
                    saveToTab[indexNo].closeAll();
                    showError("1 " + LoadFileNames[fileIdx][indexNo * 2 + 3], saveToTab[indexNo].openDB());
                    showError("1-2 " + LoadFileNames[fileIdx][indexNo * 2 + 3], saveToTab[indexNo].emptyDB());
                    showError("2 " + LoadFileNames[fileIdx][indexNo * 2 + 3], saveToTab[indexNo].closeAll());
                    showError("2a " + LoadFileNames[fileIdx][indexNo * 2 + 3], saveToTab[indexNo].openDB());
                }
            }
            step = "otvirani streamu";
            decompTable = new DBTable("DekompDB");
            decompTable.openDB();
            int dekompSize = getDecompSize();
            // An empty DekompDB ends the method without a summary line.
            if (dekompSize <= 0)
            {
                return;
            }
            int byteCount = 0;
            byte[] lineBuff = new byte[300];
            // Task lines get a prefix of the next record number and "true". For example, newRecNo
            // 17 puts "17\ttrue\t" in front of the first line.
            if (DBName.equalsIgnoreCase("Data_Ukoly"))
            {
                int newRecNo = dataModul.DbUkoly.newRecNo;
                String prefix = String.valueOf(newRecNo) + '\t' + "true" + '\t';
                System.arraycopy(prefix.getBytes(), 0, lineBuff, 0, prefix.getBytes().length);
                lineLen = prefix.getBytes().length;
            }
            this.setTitle(recordLabel + ": " + String.valueOf(0));
            int numRecords;
            // Counts the records of this run for the progress title and the summary line.
            if (DBName.equalsIgnoreCase("Data_Ukoly"))
            {
                numRecords = 0;
            }
            else
            {
                numRecords = currentTable.getNumRecords();
            }
            step = "zacatek cyklu";
            boolean isPokyny = DBName.equalsIgnoreCase("Pokyny");
            // PROMO.TXT and OBLIBENE.TXT get 1: their lines are decoded as UTF-8, stripped of
            // diacritics and stored as text. All other files are stored as raw bytes.
            int convertText = LoadFileNames[fileIdx][0].toLowerCase().indexOf("promo.txt") < 0
                    && LoadFileNames[fileIdx][0].toLowerCase().indexOf("oblibene.txt") < 0 ? 0 : 1;
            // Records the last step reached, so a failure in the loop can be located from the log
            // line alone.
            String errId = "a";
            int pos = 0;
            while (pos < dekompSize)
            {
                try
                {
                    errId = "b";
                    byte ch = readDecompByte(pos);
                    errId = "c";
                    if (!isPokyny)
                    {
                        errId = "d";
                        byteCount++;
                        errId = "e";
                        // Bytes other than CR and LF are appended; with CRLF endings the LF after
                        // each CR is dropped, so each line is stored once.
                        if (ch != 10 && ch != 13)
                        {
                            errId = "f";
                            // 31 stands for a line break inside a record
                            if (ch == 31)
                            {
                                ch = 10;
                            }
                            errId = "g";
                            lineBuff[lineLen] = ch;
                            errId = "h";
                            lineLen++;
                            errId = "i";
                            // Growth example: with 300 bytes, storing the byte that makes lineLen
                            // 295 triggers 295 + 5 >= 300, and the buffer grows to 350. This keeps
                            // room for the two zero bytes written when a line ends.
                            if (lineLen + 5 >= lineBuff.length)
                            {
                                lineBuff = growBuffer(lineBuff);
                            }
                            errId = "j";
                        }
                        else
                        {
                            errId = "k";
                            // The two zeros follow the line in the buffer that buildLine and
                            // PridejNactenyUkol receive whole; the stored record uses lineLen, so
                            // they are not part of it.
                            lineBuff[lineLen] = 0;
                            errId = "l";
                            lineBuff[lineLen + 1] = 0;
                            errId = "m";
                            if (ch == 13)
                            {
                                if (convertText != 0)
                                {
                                    errId = "n";
                                    String line = new String(lineBuff, 0, lineLen, "UTF-8");
                                    errId = "o";
                                    showError("3", currentTable.addRecord(DBTable.zrusDiakritiku(line).getBytes()));
                                    errId = "p";
                                }
                                else
                                {
                                    errId = "q";
                                    if (DBName.equalsIgnoreCase("Data_Ukoly"))
                                    {
                                        errId = "r";
                                        dataModul.PridejNactenyUkol(lineBuff, lineLen);
                                        errId = "s";
                                    }
                                    else
                                    {
                                        errId = "t";
                                        currentTable.db.addRecord(lineBuff, 0, lineLen);
                                        errId = "u";
                                    }
                                }
                                errId = "v";
                                // One index line per index table for each stored record, built
                                // from the same buffer before it is reset.
                                for (int indexNo = 0; indexNo <= indexCount - 1; indexNo++)
                                {
                                    errId = "w";
                                    byte[] idxLine = buildLine(indexNo, fileIdx, lineBuff);
                                    errId = "x";
                                    saveToTab[indexNo].db.addRecord(idxLine, 0, idxLine.length);
                                    errId = "y";
                                }
                                errId = "z";
                                numRecords++;
                                errId = "1";
                                // The title is refreshed only every 10 records, for example at 10,
                                // 20 and 30.
                                if (numRecords % 10 == 0)
                                {
                                    errId = "2";
                                    this.setTitle(recordLabel + ": " + String.valueOf(numRecords));
                                }
                                errId = "3";
                                lineLen = 0;
                                errId = "4";
                                if (DBName.equalsIgnoreCase("Data_Ukoly"))
                                {
                                    errId = "5";
                                    // The record number is read again for every task line, so each
                                    // line gets the value current at that point.
                                    int newRecNo = dataModul.DbUkoly.newRecNo;
                                    errId = "6";
                                    String prefix = String.valueOf(newRecNo) + '\t' + "true" + '\t';
                                    errId = "7";
                                    System.arraycopy(prefix.getBytes(), 0, lineBuff, 0, prefix.getBytes().length);
                                    errId = "8";
                                    lineLen = prefix.getBytes().length;
                                    errId = "9";
                                }
                                errId = "a1";
                            }
                            errId = "a2";
                        }
                        errId = "a3";
                    }
                    else
                    {
                        errId = "a4";
                        // Instructions keep every byte, CR and LF included, so the whole text is
                        // collected in one buffer.
                        if (lineLen + 5 >= lineBuff.length)
                        {
                            lineBuff = growBuffer(lineBuff);
                        }
                        errId = "a5";
                        lineBuff[lineLen] = ch;
                        errId = "a6";
                        lineLen++;
                        errId = "a7";
                    }
                    errId = "a8";
                    pos++;
                }
                catch (Exception e)
                {
                    // The failing byte position, the record count and errId are logged. The loop
                    // ends, but the summary and the closing of the tables below still run.
                    dataModul.AddToLog("PrenosForm: UlozitPole 1 " + e.toString() + " Byte/Radek=" + String.valueOf(pos) + "/" + String.valueOf(numRecords) + "\nID chyby: " + errId);
                    mainForm.append("Při ukládání dat došlo k chybě:\n" + e.toString());
                    break;
                }
            }
            step = "konec cyklu";
            if (DBName.equalsIgnoreCase("Pokyny"))
            {
                try
                {
                    // The alert is registered with this form as listener, and the ticker is
                    // removed before it is shown, so commandAction accepts its dismissal.
                    PrislyPokyny = true;
                    // skip the UTF-8 byte order mark
                    if ((lineBuff.length > 3) && (lineBuff[0] == (byte) 0xef) && (lineBuff[1] == (byte) 0xbb) && (lineBuff[2] == (byte) 0xbf))
                    {
                        // The text is shifted left by three bytes to drop the byte order mark
                        // before decoding.
                        System.arraycopy(lineBuff, 3, lineBuff, 0, lineBuff.length - 3);
                    }
                    String pokyny = new String(lineBuff, "UTF-8");
                    Alert alert = new Alert("Pokyny pro OZ", pokyny, null, AlertType.INFO);
                    alert.setTimeout(Alert.FOREVER);
                    alert.setCommandListener(this);
                    if (this.getTicker() != null)
                    {
                        this.setTicker(null);
                    }

                    display.setCurrent(alert);
                }
                catch (Exception z)
                {
                    showError("8a", "  Chyba při zobrazování pokynů.\n" + z.toString());
                    dataModul.AddToLog("PrenosForm: UlozitPole 2 " + z.toString());
                }
            }
            else
            {
                PrislyPokyny = false;
            }
            this.setTitle(recordLabel + ": " + String.valueOf(numRecords));
            step = "ukladani indexu";
            for (int indexNo = 0; indexNo <= indexCount - 1; indexNo++)
            {
                showError("9  " + saveToTab[indexNo].DBName, saveToTab[indexNo].closeDB());
            }
            String test = "OK";
            // Only bytes read outside the instructions branch are counted, so a shortfall shows
            // only when the loop stopped early. For example, stopping at 24000 of 25000 reports
            // 1000 missing bytes.
            if (byteCount != dekompSize)
            {
                test = "Chybí " + (dekompSize - byteCount) + " bajtů!";
            }

            if (!DBName.equalsIgnoreCase("Pokyny"))
            {

                this.append((withLabel ? recordLabel + ": " : "") + numRecords + " záznamů" + " " + test + "\n");

            }
            if (!DBName.equalsIgnoreCase("Data_Ukoly"))
            {
                showError("10   " + currentTable.DBName, currentTable.closeDB());
            }
            else
            {
                dataModul.closeDB("DbUkoly");
            }
            // DekompDB is released and recordIndex reset, so the next file starts reading at
            // record 1.
            decompTable.closeAll();
            decompTable = null;
            recordIndex = 0;
        }
        catch (Exception e)
        {
            dataModul.AddToLog("PrenosForm: UlozitPole 3 - " + step + "\n" + e.toString());
            showError("12 " + step, e.toString());
        }
    }

    /**
     * Returns a copy 50 bytes longer with the old content at the start; the caller must use the
     * returned array.
     */
    private static byte[] growBuffer(byte[] buff)
    {
        byte[] bigger = new byte[buff.length + 50];
        System.arraycopy(buff, 0, bigger, 0, buff.length);
        return bigger;
    }

    /**
     * Processes an archive that has already been downloaded: the form is shown, all databases are
     * closed so the tables can be emptied, and the archive goes through the same path as a
     * download.
     */
    public void ZpracujPLX(short[] plxFile)
    {
        display.setCurrent(this);
        dataModul.closeAllDB();
        ZpracujLZH(plxFile);
        this.append("Hotovo");
        
        
        
    }

    /**
     * Schedules the full load: after the directory is read, each LoadFileNames file is downloaded
     * and converted in array order until one of them aborts. The update time is then saved, and
     * the goods list is created or rebound.
     */
    private void startReadAllFiles()
    {
        timerTask = new TimerTask()
        {

            private PrenosForm parent;

            public TimerTask init(PrenosForm ref)
            {
                parent = ref;
                return this;
            }

            public void run()
            {
                try
                {
                    loadGenDir();
                    // Without a directory the load stops with an alert before any table is
                    // touched.
                    if (genDirPath.length() == 0)
                    {
                        showError("Soubor 'GenDir' nenalezen.", "Načítání přerušeno.");
                        parent.ticker = null;
                        parent.setTicker(parent.ticker);           
                        return;
                    }
                    
                    // The aborted check after each file stops the loop at the first file that
                    // raised an alert; files already converted keep their new data.
                    for (int i = 0; i < LoadFileNames.length; i++)
                    {
                        try
                        {
                            ReadFileConnector(i);
                            if (aborted)
                            {
                                break;
                            }
                        }
                        catch (Exception ex)
                        {
                            parent.setTitle(ex.toString());
                            this.parent.dataModul.AddToLog("PrenosForm: StartPrenosu - case 1" + ex.toString());
                            showError("0", ex.toString());
                            return;                           
                        }
                    }
                    // Saved even when the loop stopped early because of aborted.
                    IniParamsForm.setParam("CasPosledniAktualizaceDat", String.valueOf(System.currentTimeMillis()));
                    
                    if (zl == null)
                    {
                        parent.mainCl.newZboziList();
                        parent.zl = parent.mainCl.zl;
                        parent.zl.sourceList = null;
                        parent.zl.jeNovaObjednavka = false;
                        parent.zl.mainListObj = parent.mainCl.mainList;
                        parent.zl.ObjTab = null;
                        parent.zl.parentList = parent.mainCl.mainList;
                    }
                    else
                    {
                        dataModul.openDB("DbKarty");
                        dataModul.openDB("DbOblibene");
                        dataModul.openDB("DxKarJmeno");
                        dataModul.openDB("DbSlevy");
                        
                        if (dataModul.DbKarty.isOpened() == false)
                        {
                            dataModul.DbKarty.openDB();
                        }
                        parent.zl.fmZbozi.tableZbozi.db = dataModul.DbKarty;
                        parent.zl.fmZbozi.tableZbozi.setIndexArr(dataModul.GetIndex(DataModul.IndexNazevZb), true);
                    }
                    parent.append("Hotovo.\n");
                    
                }
                catch (Exception e)
                {
                    this.parent.setTitle(e.toString());
                    showError("0", e.toString());
                    this.parent.dataModul.AddToLog("PrenosForm: zobrazTickerReadAllFiles 0 " + e.toString());

                }
                parent.ticker = null;
                parent.setTicker(parent.ticker);

            }
        }.init(this);
        this.ticker = new Ticker("Prosím čekejte. Načítám a zpracovávám data z internetu.");
        this.setTicker(ticker);




        timer = new Timer();
        timer.schedule(timerTask, 1);
    }

    /**
     * Same sequence as startReadAllFiles, except that the favourites file at index 4 is not
     * downloaded and its table is only emptied.
     */
    private void startReadWithoutOblibene()
    {
        timerTask = new TimerTask()
        {

            private PrenosForm parent;

            public TimerTask init(PrenosForm ref)
            {
                parent = ref;
                return this;
            }

            public void run()
            {
                try
                {
                    loadGenDir();
                    if (genDirPath.length() == 0)
                    {
                        showError("Soubor 'GenDir' nenalezen.", "Načítání přerušeno.");
                        parent.ticker = null;
                        parent.setTicker(parent.ticker);           
                        return;
                    }
                    
                    for (int i = 0; i < LoadFileNames.length; i++)
                    {
                        // Index 4 is OBLIBENE.TXT.
                        if (i != 4)
                        {
                            try
                            {
                                ReadFileConnector(i);
                                if (aborted)
                                {
                                    break;
                                }
                            }
                            catch (IOException ex)
                            {
                                parent.setTitle(ex.toString());

                                this.parent.dataModul.AddToLog("PrenosForm: StartPrenosu - case 2" + ex.toString());
                                showError("0", ex.toString());
                                return;
                            }
                        }
                        else
                        {
                            // favourites are only emptied
                            String DBName = LoadFileNames[i][1];
                            parent.currentTable = new DBTable(DBName);
                            parent.currentTable.emptyDB();
                        }
                    }

                    IniParamsForm.setParam("CasPosledniAktualizaceDat", String.valueOf(System.currentTimeMillis()));

                    if (zl == null)
                    {
                        parent.mainCl.newZboziList();
                        parent.zl = parent.mainCl.zl;
                        parent.zl.sourceList = null;
                        parent.zl.jeNovaObjednavka = false;
                        parent.zl.mainListObj = parent.mainCl.mainList;
                        parent.zl.ObjTab = null;
                        parent.zl.parentList = parent.mainCl.mainList;
                    }
                    else
                    {
                        dataModul.openDB("DbKarty");
                        dataModul.openDB("DbOblibene");
                        dataModul.openDB("DxKarJmeno");
                        dataModul.openDB("DbSlevy");
                        
                        if (dataModul.DbKarty.isOpened() == false)
                        {
                            dataModul.DbKarty.openDB();
                        }
                        parent.zl.fmZbozi.tableZbozi.db = dataModul.DbKarty;
                        parent.zl.fmZbozi.tableZbozi.setIndexArr(dataModul.GetIndex(DataModul.IndexNazevZb), true);
                    }
                    parent.append("Hotovo.\n");


                }
                catch (Exception e)
                {
                    this.parent.setTitle(e.toString());
                    showError("0", e.toString());
                    this.parent.dataModul.AddToLog("PrenosForm: zobrazTickerReadBezOblibenych 0" + e.toString());


                }
                parent.ticker = null;
                parent.setTicker(parent.ticker);

            }
        }.init(this);


        this.ticker = new Ticker("Prosím čekejte. Načítám a zpracovávám data z internetu.");
        this.setTicker(this.ticker);




        timer = new Timer();
        timer.schedule(timerTask, 1);
    }

    /**
     * Schedules a load of only the addresses (index 1) and the balances (index 6), followed by the
     * same goods-list step as the other loads.
     */
    private void startReadAddressSaldo()
    {
        timerTask = new TimerTask()
        {

            private PrenosForm parent;

            public TimerTask init(PrenosForm ref)
            {
                parent = ref;
                return this;
            }

            public void run()
            {
                try
                {
                    try
                    {
                        loadGenDir();
                        if (genDirPath.length() == 0)
                        {
                            showError("Soubor 'GenDir' nenalezen.", "Načítání přerušeno.");
                            parent.ticker = null;
                            parent.setTicker(parent.ticker);           
                        
                            return;
                        }
                        // An IOException here is reported, but the balances are still downloaded
                        // below.
                        ReadFileConnector(1);
                    }
                    catch (IOException ex)
                    {
                        parent.setTitle(ex.toString());
                        showError("0", ex.toString());
                        this.parent.dataModul.AddToLog("PrenosForm: StartPrenosu - case 3.1 " + ex.toString());
                    }
                    try
                    {
                        // Index 6 is SALDO.TXT; an IOException here ends the task before the
                        // update time is saved, and the ticker stays set.
                        ReadFileConnector(6);
                    }
                    catch (IOException ex)
                    {
                        parent.setTitle(ex.toString());
                        showError("0", ex.toString());
                        this.parent.dataModul.AddToLog("PrenosForm: StartPrenosu - case 3.2 " + ex.toString());
                        return;
                    }
                    IniParamsForm.setParam("CasPosledniAktualizaceDat", String.valueOf(System.currentTimeMillis()));
                        if (zl == null)
                        {
                            parent.mainCl.newZboziList();
                            parent.zl = parent.mainCl.zl;
                            parent.zl.sourceList = null;
                            parent.zl.jeNovaObjednavka = false;
                            parent.zl.mainListObj = parent.mainCl.mainList;
                            parent.zl.ObjTab = null;
                            parent.zl.parentList = parent.mainCl.mainList;
                        }
                        else
                        {
                            dataModul.openDB("DbKarty");
                            dataModul.openDB("DbOblibene");
                            dataModul.openDB("DxKarJmeno");
                            dataModul.openDB("DbSlevy");
                        
                            if (dataModul.DbKarty.isOpened() == false)
                            {
                                dataModul.DbKarty.openDB();
                            }
                            parent.zl.fmZbozi.tableZbozi.db = dataModul.DbKarty;
                            parent.zl.fmZbozi.tableZbozi.setIndexArr(dataModul.GetIndex(DataModul.IndexNazevZb), true);
                        }
                    
                    parent.append("Hotovo.\n");

                }
                catch (Exception e)
                {
                    this.parent.setTitle(e.toString());
                    showError("0", e.toString());
                    this.parent.dataModul.AddToLog("PrenosForm: zobrazTickerReadAdresyASalda 0" + e.toString());
                }
                parent.ticker = null;
                parent.setTicker(parent.ticker);

            }
        }.init(this);


        this.ticker = new Ticker("Prosím čekejte. Načítám a zpracovávám data z internetu.");
        this.setTicker(this.ticker);




        timer = new Timer();
        timer.schedule(timerTask, 1);

    }

    /**
     * Schedules the archive download through a Client from the selected DestIP address. The data
     * tables are closed so they can be emptied and refilled. The received archive is then
     * processed and the goods list is rebuilt or rebound.
     */
    private void startMosLoad()
    {
        timerTask = new TimerTask()
        {

            private PrenosForm parent;


            public TimerTask init(PrenosForm ref)
            {
                parent = ref;
                return this;
            }

            public void run()
            {
                try
                {
                    // The Client gets this form and the data module, the selected host, and the
                    // transfer kind that makes NactiPLXzMOS fetch the archive.
                    Client client = new Client(selfRef, dataModul);

                    client.host = addressChoice.getString(addressChoice.getSelectedIndex());

                    client.DruhPrenosu = Client.NACTI_PLX_Z_MOS;

                    // The tables are closed before the download, so ZpracujLZH can empty them
                    // afterwards.
                    dataModul.closeDB("DbKarty");
                    dataModul.closeDB("DbOblibene");
                    dataModul.closeDB("DxKarJmeno");             
                    dataModul.closeDB("DbAdresy");            
                    dataModul.closeDB("DxAdrJmeno");            
                    dataModul.closeDB("DxAdrIco");            
                    dataModul.closeDB("DbSkupiny");            
                    dataModul.closeDB("DbNedodano");            
                    dataModul.closeDB("DbOblibene");            
                    dataModul.closeDB("DbAkce");            
                    dataModul.closeDB("DbSaldo");            
                    dataModul.closeDB("DbSlevy");            
                    dataModul.closeDB("DbSlBal");            
                    dataModul.closeDB("DbSpecKar");            
                    dataModul.closeDB("DbVyprodej");
                    // The collector is asked to run before the download and after processing,
                    // since the whole archive is kept in memory as a short array.
                    System.gc();
                    client.NactiPLXzMOS();
                    // No data or no received bytes ends the task with a short note; the tables
                    // stay closed and unchanged.
                    if ((client.plxData == null) || (client.bytesReceived <= 0))
                    {
                        this.parent.append("Ukončeno s chybou.\n");
                        parent.ticker = null;
                        parent.setTicker(parent.ticker);
                        return;
                        
                    }
                    ZpracujLZH(client.plxData);
                    // The archive array is dropped right after processing so the collector can
                    // reclaim it before the goods list is built.
                    client.plxData = null;
                    System.gc();
                    
                    IniParamsForm.setParam("CasPosledniAktualizaceDat", String.valueOf(System.currentTimeMillis()));
                        // The ticker text changes for the database phase; this requires the ticker
                        // to be set, which startMosLoad does before scheduling.
                        parent.ticker.setString("Prosím čekejte. Načítají se data z databáze.");

                        if (zl == null)
                        {
                            parent.mainCl.newZboziList();
                            parent.zl = parent.mainCl.zl;
                            parent.zl.sourceList = null;
                            parent.zl.jeNovaObjednavka = false;
                            parent.zl.mainListObj = parent.mainCl.mainList;
                            parent.zl.ObjTab = null;
                            parent.zl.parentList = parent.mainCl.mainList;
                        }
                        else
                        {
                            dataModul.openDB("DbKarty");
                            dataModul.openDB("DbOblibene");
                            dataModul.openDB("DxKarJmeno");
                            dataModul.openDB("DbSlevy");
                        
                            if (dataModul.DbKarty.isOpened() == false)
                            {
                                dataModul.DbKarty.openDB();
                            }
                            parent.zl.fmZbozi.tableZbozi.db = dataModul.DbKarty;
                            parent.zl.fmZbozi.tableZbozi.setIndexArr(dataModul.GetIndex(DataModul.IndexNazevZb), true);
                        }
                    parent.append("Hotovo.\n");
                }
                catch (Exception e)
                {
                    this.parent.setTitle(e.toString());
                    showError("0", e.toString());
                    this.parent.dataModul.AddToLog("PrenosForm: StartPrenosu - case 6" + e.toString());

                }
                parent.ticker = null;
                parent.setTicker(parent.ticker);
            }
        }.init(this);


        this.ticker = new Ticker("Prosím čekejte. Načítám a zpracovávám data z internetu.");
        this.setTicker(this.ticker);




        timer = new Timer();
        timer.schedule(timerTask, 1);
    }
}
