/*
 * Shows the action menu for one order and sends each choice to the screen or store operation that
 * handles it. The constructor fills a fixed list of items, and commandAction maps the chosen
 * position to a switch case. Most cases load the order header by its record id through
 * ObjednavkaDBTable, then either open a new screen or set up the shared goods list zl before
 * showing it. The sent flag is read and toggled in the order store, and the matching item text is
 * kept in step with it. Customer screens find the customer by ICO through findAddressRecord and
 * its FilterICO record filter.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;

/**
 * The menu is the list itself and listens to its own commands, so every selection and the back
 * command arrive in commandAction below.
 */
public class ObjMenu extends List implements javax.microedition.lcdui.CommandListener{
//fields:
    private Command endCommand = new Command("Ukončit práci s objednávkou", Command.BACK, 1); 
    /**
     * Always the same object as this; commandAction compares the source displayable with it and
     * passes it to child screens as the list to return to.
     */
    private List menuList;
    /**
     * When non-null, leaving the menu returns here; when null, it returns to mainForm, after
     * refreshing that form if it is an order list.
     */
    private List parentList;
    private Display display;
    /**
     * Holds an HlavickaNoveObjForm while jeNovaObjednavka is true, because several branches cast
     * it to that type to read the unsaved header.
     */
    public Form mainForm;
    /**
     * Record id of the order in dataModul.DbObjednavky; every header load, the sent-flag write and
     * the child screens use it.
     */
    private int orderId;
    /**
     * Refreshed from the stored header on every selection, so ObjObsah gets the current number.
     */
    private int orderNumber;
    /**
     * While true, the header, ICO and order id are taken from mainForm instead of the store; it is
     * reset to false after the first selection is handled.
     */
    public boolean jeNovaObjednavka = false;
    /**
     * Shared goods list that the item-adding cases set up and show; it is used at the top of
     * commandAction, so it must be assigned before any command arrives.
     */
    public ZboziList zl = null;
    
    private DataModul dataModul;

//constructor:
    public ObjMenu( Display display, Form mForm, List parentList, int orderId, DataModul dataM){
        super("Práce s objednávkou", Choice.IMPLICIT);
        this.display = display;
        this.mainForm = mForm;
        this.parentList = parentList;
        this.orderId = orderId;
        dataModul = dataM;
        // getOrderNumber already needs dataModul, so the field must be assigned first.
        dataModul.AddToLog("Zahajena prace s objednavkou c.: "+getOrderNumber(orderId));
        this.append("Hlavička objednávky", null);
        this.append("Detail objednávky", null);
        this.append("Saldokonto", null);
        this.append("Info o adrese", null);
        this.append("Přidat pol. - kompletní sezn. karet", null);
        this.append("   - podle skupin zboží", null);
        this.append("   - oblíbené", null);
        this.append("   - akční nabídka", null);
        this.append("   - spec. karty ", null);
        this.append("   - výprodej", null);
        this.append("   - nedodané zboží", null);
        this.append("Jednání, úkoly, ...", null);
        this.append("Odeslat zákazníkovi", null);
        this.append("Neodesláno", null);
        this.append("Smazat objednávku", null);
        this.append("Zpět", null);
        // The alias lets later code pass the menu as a plain List to child screens and compare
        // against it in commandAction.
        menuList = this;
        this.addCommand(endCommand);
        this.setCommandListener(this);
        // This needs the order header to be readable by orderId, because it labels the sent-state
        // item from the stored sent flag.
        updateSentLabel();
    }

//methods:
    private int getOrderNumber(int recordId){
        // This reads field 0 (the order number) of record recordId. If that comes back empty, the
        // record is loaded explicitly and the field is read from currentRecord. A field still
        // empty gives 0; a non-numeric value makes Integer.valueOf throw NumberFormatException.
        String numStr = "";
        numStr = dataModul.DbObjednavky.getField(recordId, 0);
        if (numStr.length() == 0) {
            dataModul.DbObjednavky.getRecord(recordId);
            numStr = Table.getField(dataModul.DbObjednavky.recordBytes, 0);
        }
        return numStr.length() == 0 ? 0 : Integer.valueOf(numStr).intValue();
    } // getOrderNumber

    /**
     * Handles both the back command and list selections; child screens come back to this menu, and
     * the Konec method and case 15 re-enter it with endCommand.
     */
    public void commandAction(Command com, Displayable dis){
        // Rewinds the goods table to its first record before every command, but only when it holds
        // records, so an empty table is never positioned.
        if (zl.fmZbozi.tableZbozi.getNumRecords() > 0) zl.fmZbozi.tableZbozi.setRecordNum(0);
        
        if (com == endCommand){
            try{
                // Returning to a parent list needs no refresh; only the mainForm path reopens the
                // order store.
                if (parentList != null) display.setCurrent(parentList);
                else { 
                    // The order list form is recognised by its class name suffix, and a new order
                    // skips the refresh because its form is a header form rather than that list.
                    if ((!jeNovaObjednavka) && (mainForm.getClass().getName().endsWith("ObjHlavickaListForm"))) {
                        ObjHlavickaListForm objHLForm = (ObjHlavickaListForm)mainForm;
                        //znovu otevre tabulku objednavek a nastavi se na posledni zaznam
                        dataModul.closeDB("DbObjednavky");
                        // After a close and reopen, dataModul.DbObjednavky may be a new handle, so
                        // the form's table is pointed at it again and gets its index before the
                        // cursor moves to the last record.
                        dataModul.openDB("DbObjednavky");
                        objHLForm.tableObjednavka.db = dataModul.DbObjednavky;
                        objHLForm.tableObjednavka.setIndexArr(dataModul.GetIndex(dataModul.IndexObjednavky), true);
                        objHLForm.GotoLastRec();
                    }
                    display.setCurrent(mainForm);
                }
            }catch (Exception ex) {
                // A failure is shown as an extra item in this list and written to the log, and the
                // current screen is left unchanged.
                this.append(ex.toString(), null);
                dataModul.AddToLog("ObjMenu: CommandAction - Zpet "+ex.toString());
            }
            }
        else if ((com == List.SELECT_COMMAND) && (dis.equals(menuList))){
            // Read again on every selection so that screens opened below see the stored number
            // even after the header has been edited.
            orderNumber = getOrderNumber(orderId);
            int i = ((List)dis).getSelectedIndex();
            String firstStr = "";
            firstStr = ((List)dis).getString(0);
            // A leading "Pokračuj" item shifts all positions by one. For example, choosing "Detail
            // objednávky" at index 2 gives 1, which is case 1, and choosing "Pokračuj" itself at
            // index 0 becomes 5, then 4, which opens the complete card list.
            if (firstStr.equalsIgnoreCase("Pokračuj")){
                if (i == 0) i = 5;
                i--;
            }
            // The case numbers are positions in the menu built in the constructor. Reordering or
            // inserting items there shifts every case. Index 13 (the sent state) has no case, so
            // selecting it only runs the cleanup after the switch.
            switch (i) {
                case 0:{//hlavicka objednavky:
                    
                    // For a new order, the header form already on screen is reused, and the order
                    // id is taken from its header, so later cases address the record that form
                    // created.
                    if (jeNovaObjednavka){
                        HlavickaNoveObjForm novaObjForm = (HlavickaNoveObjForm)mainForm;
                        // Pointing the form at this menu lets it return here rather than to its
                        // original owner.
                        novaObjForm.mainList = this;
                        novaObjForm.PokracujObjednavkou = false;
                        display.setCurrent(novaObjForm);
                        orderId = novaObjForm.HlavObj.ID;//zápis idčka objednávky
                    } else {//vyextrahovat hlavičku pomocí idčka objednávky
                        HlavickaNoveObjForm p_FormNovaObj;
                        ObjednavkaDBTable objTable;
                        p_FormNovaObj = new HlavickaNoveObjForm(dataModul);
                        p_FormNovaObj.mainForm = null;
                        p_FormNovaObj.mainList = this;
                        p_FormNovaObj.display = display;
                        objTable = new ObjednavkaDBTable(null, null, dataModul);
                        objTable.LoadHlavByID(orderId);
                        // The id is set after loading, so the form edits this exact record even if
                        // LoadHlavByID leaves the header's ID unset.
                        objTable.Hlavicka.ID = orderId;
                        p_FormNovaObj.ObjInit(objTable.Hlavicka);
                        p_FormNovaObj.PokracujObjednavkou = false;
                        display.setCurrent(p_FormNovaObj);
                    }
                    break;
                }//hlavicka objednavky
                    
                case 1:{//radky objednavky:
                    // Reopening the order-line store before building ObjObsah makes it read the
                    // current lines, and the line index is applied right after creation.
                    dataModul.closeDB("DbRadky");
                    dataModul.openDB("DbRadky");
                    ObjObsah objRadky = new ObjObsah(display, menuList, orderId, orderNumber, dataModul);
                    objRadky.zl = zl;
                    objRadky.tableRadkyObj.setIndexArr(dataModul.GetIndex(dataModul.IndexRadky), true);
                    display.setCurrent(objRadky);
                    break;
                }//radky objednavky

                case 2:{//saldokonto
                    String cisloICO = "";
                    // The customer ICO comes from the unsaved header for a new order, otherwise
                    // from the stored header; an empty ICO is passed on unchanged.
                    if (jeNovaObjednavka){
                        HlavickaNoveObjForm novaObjForm = (HlavickaNoveObjForm) mainForm;
                        cisloICO = novaObjForm.HlavObj.ICO;
                    } else {
                        ObjednavkaDBTable objTable;
                        objTable = new ObjednavkaDBTable(null, null, dataModul);
                        objTable.LoadHlavByID(orderId);
                        cisloICO= objTable.Hlavicka.ICO;
                    }
                    SaldoForm saldForm = new SaldoForm(display, menuList, null, cisloICO, null, null, false, dataModul);
                    display.setCurrent(saldForm);
                    break;
                }//saldokonto
                    
                case 3:{//info o adrese dle ICO
                    String cisloICO = "";
                    if (jeNovaObjednavka){
                        HlavickaNoveObjForm novaObjForm = (HlavickaNoveObjForm) mainForm;
                        cisloICO = novaObjForm.HlavObj.ICO;
                    } else {
                        ObjednavkaDBTable objTable;
                        objTable = new ObjednavkaDBTable(null, null, dataModul);
                        objTable.LoadHlavByID(orderId);
                        cisloICO= objTable.Hlavicka.ICO;
                    }
                    AdresaForm adForm = new AdresaForm(display, menuList, null, cisloICO, dataModul);
                    display.setCurrent(adForm);
                    break;
                }//info o adrese 
                case 4:{//kompletní sezn. karet
                    // The ticker is visible while the goods list is being prepared, and the
                    // finally block removes it even when preparation fails.
                    this.setTicker(new Ticker("Připravují se data ke zpracování."));
                    try{
                        dataModul.AddToLog("Pridavani radku - kompletni seznam zbozi.");
                        // Clearing activeTable and pointing both owner fields at this menu makes
                        // the goods list return here; each adding case repeats this set-up before
                        // choosing its filter.
                        zl.activeTable = null;
                        zl.mainListObj = menuList;
                        zl.ownerList = menuList;
                        zl.jeNovaObjednavka = jeNovaObjednavka;
                        ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(display, zl, dataModul);
                        // The header loaded here supplies the customer, price settings and order
                        // totals shown at the bottom of the goods list.
                        aktObjednavka.LoadHlavByID(orderId);//naplnění aktuální objednávky daty z tabulky
                        zl.ObjTab = aktObjednavka;
                        zl.ICO = aktObjednavka.Hlavicka.ICO;
                        zl.setMainList(orderId);
                        // Vse selects the unfiltered card list; the remaining cases differ mainly
                        // in this filter constant.
                        zl.setTypFiltru(zl.Vse);
                        zl.ObjTab.Hlavicka.CenPasmo = aktObjednavka.Hlavicka.CenPasmo;
                        zl.ObjTab.Hlavicka.CenSkupina = aktObjednavka.Hlavicka.CenSkupina;
                        // Columns are set before the table is filled, so the rows are built with
                        // the chosen layout.
                        zl.fmZbozi.NastavSloupce();
                        zl.fmZbozi.tableZbozi.NaplnitTabulku();
                        // isOverLimit loads the header and customer again on its own and compares
                        // the debt with the credit limit.
                        zl.ZobrazeniLimitu(isOverLimit());
                        // The margin line is added only when the PovoleniKProhlizeniMarze
                        // parameter is on, with false used when it is not set. For example, net
                        // 100, gross 121 and packaging 10 show 90 and 111 in the bracket.
                        if (IniParamsForm.getParam("PovoleniKProhlizeniMarze", false)) {
                            zl.siCenaCelkem.setLabel("Objednáno: " + Table.DoubleToString(aktObjednavka.Hlavicka.Hodnota,2,false) + " / " +
                                    Table.DoubleToString(aktObjednavka.Hlavicka.HodnotaSDPH,2,false) +
                                    " s DPH\n(bez obalu: " +
                                    Table.DoubleToString(aktObjednavka.Hlavicka.Hodnota - aktObjednavka.Hlavicka.Obaly,2,false) + " / " +
                                    Table.DoubleToString(aktObjednavka.Hlavicka.HodnotaSDPH - aktObjednavka.Hlavicka.Obaly,2,false) + ")\n" +
                                    "Marže: " + Table.DoubleToString(aktObjednavka.Hlavicka.Marze,2,false));

                        } else {
                            zl.siCenaCelkem.setLabel("Objednáno: " + Table.DoubleToString(aktObjednavka.Hlavicka.Hodnota,2,false) + " / " +
                                    Table.DoubleToString(aktObjednavka.Hlavicka.HodnotaSDPH,2,false) +
                                    " s DPH\n(bez obalu: " +
                                    Table.DoubleToString(aktObjednavka.Hlavicka.Hodnota - aktObjednavka.Hlavicka.Obaly,2,false) + " / " +
                                    Table.DoubleToString(aktObjednavka.Hlavicka.HodnotaSDPH - aktObjednavka.Hlavicka.Obaly,2,false) + ")"); 
                        }
                        display.setCurrent(zl);
                    }catch (Exception ex) {
                        this.append(ex.toString(), null);
                        dataModul.AddToLog("ObjMenu: CommandAction - case 4 "+ex.toString());
                    } finally{
                        this.setTicker(null);
                    }
                    break;
                    } //kompletní sezn. karet
                    
                case 5:{//podle skupin zboží
                    this.setTicker(new Ticker("Připravují se data ke zpracování."));
                    dataModul.AddToLog("Pridavani radku - skupiny zbozi.");
                    zl.activeTable = null;
                    zl.mainListObj = menuList;
                    zl.ownerList = menuList;
                    zl.jeNovaObjednavka = jeNovaObjednavka;
                    ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(display, zl, dataModul);
                    aktObjednavka.LoadHlavByID(orderId);//naplnění aktuální objednávky daty z tabulky
                    zl.ObjTab = aktObjednavka;
                    zl.ICO = aktObjednavka.Hlavicka.ICO;
                    zl.setMainList(orderId);
                    // The goods table is ordered by the goods-code index before the group filter
                    // is applied.
                    zl.fmZbozi.tableZbozi.setIndexArr(dataModul.GetIndex(dataModul.IndexKodZb), true); //nastavení indexu
                    zl.setTypFiltru(zl.Skupiny);
                    zl.ZobrazeniLimitu(isOverLimit());
                    if (IniParamsForm.getParam("PovoleniKProhlizeniMarze", false)) {
                        zl.siCenaCelkem.setLabel("Objednáno: " + Table.DoubleToString(aktObjednavka.Hlavicka.Hodnota,2,false) + " / " +
                                Table.DoubleToString(aktObjednavka.Hlavicka.HodnotaSDPH,2,false) +
                                " s DPH\n(bez obalu: " +
                                Table.DoubleToString(aktObjednavka.Hlavicka.Hodnota - aktObjednavka.Hlavicka.Obaly,2,false) + " / " +
                                Table.DoubleToString(aktObjednavka.Hlavicka.HodnotaSDPH - aktObjednavka.Hlavicka.Obaly,2,false) + ")\n" +
                                "Marže: " + Table.DoubleToString(aktObjednavka.Hlavicka.Marze,2,false));
                        
                    } else {
                        zl.siCenaCelkem.setLabel("Objednáno: " + Table.DoubleToString(aktObjednavka.Hlavicka.Hodnota,2,false) + " / " +
                                Table.DoubleToString(aktObjednavka.Hlavicka.HodnotaSDPH,2,false) +
                                " s DPH\n(bez obalu: " +
                                Table.DoubleToString(aktObjednavka.Hlavicka.Hodnota - aktObjednavka.Hlavicka.Obaly,2,false) + " / " +
                                Table.DoubleToString(aktObjednavka.Hlavicka.HodnotaSDPH - aktObjednavka.Hlavicka.Obaly,2,false) + ")"); 
                    }
                    display.setCurrent(zl);
                    this.setTicker(null);
                    break;
                } //podle skupin zbozi
                    
                case 6:{//oblíbené
                    this.setTicker(new Ticker("Připravují se data ke zpracování."));
                    dataModul.AddToLog("Pridavani radku - oblibene.");
                    zl.activeTable = null;
                    zl.mainListObj = menuList;
                    zl.ownerList = menuList;
                    zl.jeNovaObjednavka = jeNovaObjednavka;
                    ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(display, zl, dataModul);
                    aktObjednavka.LoadHlavByID(orderId);//naplnění aktuální objednávky daty z tabulky
                    zl.ObjTab = aktObjednavka;
                    zl.ICO = aktObjednavka.Hlavicka.ICO;
                    zl.setMainList(orderId);
                    zl.setTypFiltru(zl.Oblibene);
                    zl.ZobrazeniLimitu(isOverLimit());
                    // From here on, these cases record this menu as owner of the goods form and
                    // leave showing the list to zl.zobrazTicker1 instead of calling setCurrent
                    // here.
                    zl.fmZbozi.ownerMenu = this;
                    zl.zobrazTicker1(zl.showCommand);
                    this.setTicker(null);
                    break;
                } //oblíbené
                    
                case 7:{//akční nabídka
                    this.setTicker(new Ticker("Připravují se data ke zpracování."));
                    dataModul.AddToLog("Pridavani radku - akce.");
                    zl.activeTable = null;
                    zl.mainListObj = menuList;
                    zl.ownerList = menuList;
                    zl.jeNovaObjednavka = jeNovaObjednavka;
                    ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(display, zl, dataModul);
                    aktObjednavka.LoadHlavByID(orderId);//naplnění aktuální objednávky daty z tabulky
                    zl.ObjTab = aktObjednavka;
                    zl.ICO = aktObjednavka.Hlavicka.ICO;
                    zl.setMainList(orderId);
                    zl.setTypFiltru(zl.Akce);
                    zl.ZobrazeniLimitu(isOverLimit());
                    zl.fmZbozi.ownerMenu = this;
                    zl.zobrazTicker1(zl.showCommand);
                    this.setTicker(null);
                    break;
                } //akční nabídka
                    
                case 8:{//spec. karty
                    this.setTicker(new Ticker("Připravují se data ke zpracování."));
                    dataModul.AddToLog("Pridavani radku - spec. karty.");
                    zl.activeTable = null;
                    zl.mainListObj = menuList;
                    zl.ownerList = menuList;
                    zl.jeNovaObjednavka = jeNovaObjednavka;
                    ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(display, zl, dataModul);
                    aktObjednavka.LoadHlavByID(orderId);//naplnění aktuální objednávky daty z tabulky
                    zl.ObjTab = aktObjednavka;
                    zl.ICO = aktObjednavka.Hlavicka.ICO;
                    zl.setMainList(orderId);
                    zl.setTypFiltru(zl.Special);
                    zl.ZobrazeniLimitu(isOverLimit());
                    zl.fmZbozi.ownerMenu = this;
                    zl.zobrazTicker1(zl.showCommand);
                    this.setTicker(null);
                    break;
                } //spec. karty

                case 9:{//výprodej
                    this.setTicker(new Ticker("Připravují se data ke zpracování."));
                    dataModul.AddToLog("Pridavani radku - vyprodej.");
                    zl.activeTable = null;
                    zl.mainListObj = menuList;
                    zl.ownerList = menuList;
                    zl.jeNovaObjednavka = jeNovaObjednavka;
                    ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(display, zl, dataModul);
                    aktObjednavka.LoadHlavByID(orderId);//naplnění aktuální objednávky daty z tabulky
                    zl.ObjTab = aktObjednavka;
                    zl.ICO = aktObjednavka.Hlavicka.ICO;
                    zl.setMainList(orderId);
                    zl.setTypFiltru(zl.Vyprodej);
                    zl.ZobrazeniLimitu(isOverLimit());
                    zl.fmZbozi.ownerMenu = this;
                    zl.zobrazTicker1(zl.showCommand);
                    this.setTicker(null);
                    break;
                } //výprodej

                case 10:{//nedodané
                    //ceka, dokud se nenactou karty z databaze
                    while(zl.pendingCards != null) {
                        this.setTitle("Čekám na načtení karet z databáze");
                    }
                    this.setTitle("Výběr zboží");
                    this.setTicker(new Ticker("Připravují se data ke zpracování."));
                    dataModul.AddToLog("Pridavani radku - nedodane.");
                    zl.activeTable = null;
                    zl.mainListObj = menuList;
                    zl.ownerList = menuList;
                    zl.jeNovaObjednavka = jeNovaObjednavka;
                    ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(display, zl, dataModul);
                    aktObjednavka.LoadHlavByID(orderId);//naplnění aktuální objednávky daty z tabulky
                    zl.ObjTab = aktObjednavka;
                    zl.ICO = aktObjednavka.Hlavicka.ICO;
                    zl.setMainList(orderId);
                    // Nedodane limits the list to undelivered goods, after the same set-up as the
                    // other filters.
                    zl.setTypFiltru(zl.Nedodane);
                    zl.ZobrazeniLimitu(isOverLimit());
                    zl.fmZbozi.ownerMenu = this;
                    zl.zobrazTicker1(zl.showCommand);
                    this.setTicker(null);
                    break;

                } //nedodané
                    
                case 11:{//jednání, úkoly, ...        
                    openTasks();
                    break;    
                }//jednání, úkoly, ...

                case 12:{//odeslat zákazníkovi
                    toggleSentStatus();
                    break;
                }//odeslat zákazníkovi

                case 14:{//zrušit objednávku
                    // Deleting is only requested here; YesNoForm2 gets the order id and the screen
                    // to return to, and it asks for confirmation before anything is removed.
                    YesNoForm2 yesNoForm = new YesNoForm2(this, display, "Opravdu mám smazat vybranou objednávku?", 1, dataModul);
                    try{
                        if (parentList != null) {
                            // With a parent list, the confirmation returns there, and the order
                            // store is reopened so the parent sees fresh records.
                            yesNoForm.setParamZrusitObjednavku(parentList, jeNovaObjednavka, orderId);
                            dataModul.closeDB("DbObjednavky");
                            dataModul.openDB("DbObjednavky");
                                                        
                         
                        } else { 
                            // Without a parent list, an order-list mainForm is refreshed the same
                            // way as for the back command before it is passed as the return
                            // target.
                            if ((!jeNovaObjednavka) && (mainForm.getClass().getName().endsWith("ObjHlavickaListForm"))) {
                                ObjHlavickaListForm objHLForm = (ObjHlavickaListForm)mainForm;
                                //znovu otevre tabulku objednavek a nastavi se na posledni zaznam
                                dataModul.closeDB("DbObjednavky");
                                dataModul.openDB("DbObjednavky");
                                objHLForm.tableObjednavka.db = dataModul.DbObjednavky;
                                objHLForm.tableObjednavka.setIndexArr(dataModul.GetIndex(dataModul.IndexObjednavky), true);
                                objHLForm.GotoLastRec();
                            }
                            yesNoForm.setParamZrusitObjednavku(mainForm, jeNovaObjednavka, orderId);
                        }                            
                    }catch (Exception ex){
                        this.append(ex.toString(), null);
                        dataModul.AddToLog("ObjMenu: CommandAction - case 12 "+ex.toString());
                    }
                    // The confirmation is shown even if preparing it failed, with the error
                    // already added to the menu.
                    display.setCurrent(yesNoForm);
                    break;
                }//zrušit objednávku
                    
                case 15:{//návrat do menu výběru objednávek
                    // The last item runs the same code as the back command.
                    commandAction(endCommand, dis);
                    break;
                }//návrat do menu výběru objednávek
                        
            } // end of switch statement

                // Any handled selection removes a leading "Pokračuj" item, so later positions
                // match the switch cases without the shift.
                firstStr = ((List)dis).getString(0);
                if (firstStr.equalsIgnoreCase("Pokračuj")) ((List)dis).delete(0);
                // After the first selection, the order is treated as stored, and headers are read
                // by orderId from then on.
                jeNovaObjednavka = false;

            }//end of if - command actions
    }//commandAction
    
    /**
     * Lets other screens close the menu through the same path as the back command; the current
     * displayable is only passed along, because the end branch does not use it.
     */
    public void Konec(){
        commandAction(endCommand, display.getCurrent());
    } //Konec
    
    /**
     * Opens the meetings and tasks screen for the order's customer, with the customer's address
     * record looked up by ICO, or null when none matches.
     */
    private void openTasks() {
        String ICO = "";
        if (jeNovaObjednavka) {
            HlavickaNoveObjForm novaObjForm = (HlavickaNoveObjForm) mainForm;
            ICO = novaObjForm.HlavObj.ICO;
        } else {
            ObjednavkaDBTable objTable;
            objTable = new ObjednavkaDBTable(null, null, dataModul);
            objTable.LoadHlavByID(orderId);
            ICO= objTable.Hlavicka.ICO;
        }
        //nalezeni spravneho zaznamu z tabulky se zakazniky dle ICO
        byte[] addressRecord = findAddressRecord(ICO);
        MenuUkoly menuUkoly = new MenuUkoly(display, menuList, null, ICO, addressRecord, dataModul);
        // The task store is opened just before the screen is shown.
        dataModul.openDB("DbUkoly");
        display.setCurrent(menuUkoly);
    }

    /**
     * Flips the stored sent flag and writes the whole header back under the same record id, then
     * reloads it so the label reflects what was stored rather than the value in memory.
     */
    private void toggleSentStatus() {
        dataModul.AddToLog("Hlavicka - zmena \"odeslano\" - \"neodeslano\".");
        ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(null, null, dataModul);
        aktObjednavka.LoadHlavByID(orderId);
        aktObjednavka.Hlavicka.Odeslano = !aktObjednavka.Hlavicka.Odeslano;
        dataModul.DbObjednavky.setRecord(orderId, aktObjednavka.Hlavicka.getBytes());
        aktObjednavka.LoadHlavByID(orderId);
        if (aktObjednavka.Hlavicka.Odeslano) {
            // The third item from the end is the "Neodesláno" item created in the constructor
            // (its index moves while "Pokračuj" is inserted at 0), and its text reflects the sent
            // state.
            this.set(size() - 3, "ODESLÁNO", null);
        } else {
            this.set(size() - 3, "Neodesláno", null);
        }
    }
    
    /**
     * Sets the sent-state item text from the stored header. With the 16 constructor items, size()
     * - 3 is 13, the "Neodesláno" position.
     */
    private void updateSentLabel() {
        ObjednavkaDBTable aktObjednavka = new ObjednavkaDBTable(null, null, dataModul);
        aktObjednavka.LoadHlavByID(orderId);
        if (aktObjednavka.Hlavicka.Odeslano) {
            this.set(size() - 3, "ODESLÁNO", null);
        } else {
            this.set(size() - 3, "Neodesláno", null);
        }
    }
    
    /**
     * Returns true only when the customer has a non-zero limit and the ordered amount plus the
     * debt reach it. For example, limit 5000, ordered 3000 and debt 2500 give 5500, so the result
     * is true; a limit of 0 always gives false.
     */
    private boolean isOverLimit() {
        String ICO = "";
        if (jeNovaObjednavka) {
            HlavickaNoveObjForm novaObjForm = (HlavickaNoveObjForm) mainForm;
            ICO = novaObjForm.HlavObj.ICO;
        } else {
            ObjednavkaDBTable objTable;
            objTable = new ObjednavkaDBTable(null, null, dataModul);
            objTable.LoadHlavByID(orderId);
            ICO= objTable.Hlavicka.ICO;
        }
        // The address store is opened before the lookup, and SaldoForm is built only to read the
        // computed Limit, Objednano and Dluzi values.
        dataModul.openDB("DbAdresy");
        SaldoForm saldForm = new SaldoForm(display, menuList, null, ICO, findAddressRecord(ICO), null, false, dataModul);
        if (saldForm.Limit !=0 && (saldForm.Objednano + saldForm.Dluzi >= saldForm.Limit)) return true;
        else return false;
    }
    
    /**
     * Najde v tabulce se zakazniky zaznam dle ICO.
     * @param ico hledane ICO
     * @return nalezeny zaznam, nebo null
     */
    private byte[] findAddressRecord(String ico) {
        // A null or empty ICO returns null without touching the address store.
        if (ico == null || ico == "" || ico.length() == 0) return null;
            
        DBTable tableAdresy = dataModul.DbAdresy;
        byte[] record = null;
        
        //hledat pouze zaznamy s obsahem daneho ICO
        FilterICO icoFilter = new FilterICO(); 
        icoFilter.ico = ico; //nastaveni ICO k nalezeni zaznamu
        RecordEnumeration addresses = null;
        // The filter keeps only records whose first tab-delimited field equals ico; a failure here
        // leaves addresses null, and the next block then fails too and is logged.
        try { addresses = tableAdresy.enumerateRecords(icoFilter, null, false); }
        catch (Exception ex) { 
            dataModul.AddToLog("ObjMenu: GetZakaznik - 1 "+ex.toString());
            this.append(ex.toString(), null); 
        }

        // Only the first matching record is taken, so duplicate ICOs resolve to whichever match
        // the enumeration returns first, and the enumeration is destroyed afterwards.
        try { if (addresses.hasNextElement()) record = addresses.nextRecord(); addresses.destroy(); }
        catch (Exception ex) {
            dataModul.AddToLog("ObjMenu: GetZakaznik - 2 "+ex.toString());
            this.append(ex.toString(), null); 
        }


        //uzavreni enumeratoru
        try { addresses = tableAdresy.enumerateRecords(null, null, false); }
        catch (Exception ex) { 
            dataModul.AddToLog("ObjMenu: GEtZakaznik - 3 "+ex.toString());
            this.append(ex.toString(), null); 
        }
        
        addresses.destroy();
        
        return record;
                
    }
    
    /**
     * Vyfiltruje cisla ICO obsazeny v konkretnich zaznamech tak, aby vyhovovala
     * podmince stringu ICO, ktery musi predchazet hodnotu ICO v techto zaznamech
     */
     private class FilterICO implements RecordFilter {
        /**
         * Set by the caller before enumerating; comparison is exact and case-sensitive.
         */
        public String ico = "";

        /**
         * Decodes the record as UTF-8 and compares the text before the first tab with ico. For
         * example, "12345678\t..." matches "12345678", but "123456789\t..." does not. Empty
         * records never match.
         */
        public boolean matches(byte[] parCandidate) {
            if (parCandidate.length > 0) {
                String buffString = "";
                try { buffString = new String(parCandidate, "UTF-8"); }
                catch (UnsupportedEncodingException e) { }
                // Records are expected to start with the ICO followed by a tab; a record without a
                // tab makes substring throw.
                buffString = buffString.substring(0, buffString.indexOf('\t'));
                if (buffString.equals(ico)) return true;
            } 
            return false;
        }
    } // FilterICO
    
}
