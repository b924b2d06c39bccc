/*
 * Per-customer menu titled with field 1 of the customer record. Its entries are: new order,
 * balance, order overview, address info, phone call, one entry per task caption, and a final Zpět.
 * The customer record and filter string given to the constructor are passed to each screen it
 * opens. The shared goods list is prepared either for a new order or for browsing before it is
 * handed on. The new-order header form is built once and kept, while the order list form is
 * rebuilt on every pick.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class MenuZakaznik extends List implements CommandListener {
  private Command backCommand = new Command("Zpět", Command.BACK, 1);
  private List menuList;
  private List parentList;
  private Display display;
  private Form mainForm;
  private DataModul dataModul;
  /**
   * Not set by the constructor. The call entry dials through it, so it must be assigned before
   * that entry is chosen.
   */
  public MainCl mcl = null;

  private String customerFilter = null;
  private byte[] recordData;
  private ZboziList goodsList;
  private HlavickaNoveObjForm newOrderForm = null;
  private ObjHlavickaListForm orderListForm = null;
  private SaldoForm saldoForm = null;
  private UkolyList tasksList = null;

  public MenuZakaznik(Display disp, List parentl, Form mainf, String custFilter, byte[] record, ZboziList goodsList, DataModul dtm) {

    super(Table.getField(record,1),Choice.IMPLICIT);

    display = disp;
    mainForm = mainf;
    parentList = parentl;
    dataModul = dtm;
    customerFilter = custFilter;
    recordData = record;
    this.goodsList = goodsList;

    append("Nová objednávka", null);
    append("Saldo zákazníka", null);
    append("Přehled objednávek", null);
    append("Info o adrese", null);
    append("Zavolat zákazníkovi", null);

    if(dataModul.ukolyCaptions != null){
      for(int i=0; i < dataModul.ukolyCaptions.length; i++){
        append(dataModul.ukolyCaptions[i].title, null);
      }
    }

    append("Zpět", null);

    menuList = this;

    addCommand(backCommand);
    setCommandListener(this);
  }


  public void commandAction(Command command, Displayable disp) {
    if(command == backCommand) {
      if(mainForm != null)
        display.setCurrent(mainForm);
      else
        display.setCurrent(parentList);
      return;
    }

    if(command == List.SELECT_COMMAND && disp.equals(menuList)){
      switch (((List)disp).getSelectedIndex()){

        case 0: // Nová objednávka
          // This SaldoForm is never shown; it is built only so its limit and totals can be read
          // below.
          saldoForm = new SaldoForm(display, this, null, customerFilter, recordData, goodsList, true, dataModul);

          // Created on the first pick and reused afterwards; ObjInit below reloads it with the
          // current customer each time.
          if(newOrderForm == null){
            newOrderForm = new HlavickaNoveObjForm(dataModul);
            newOrderForm.mainForm = mainForm;
            newOrderForm.mainList = parentList;
            newOrderForm.display = display;
            newOrderForm.jeNovaObjednavka = true;
          }

          newOrderForm.ObjInit(recordData);

          newOrderForm.PokracujObjednavkou = true;
          newOrderForm.PresvihnutyLimit = false;

          // A limit of 0 skips the check. Otherwise ordered plus owed is compared to the limit:
          // with limit 10000, ordered 3000 and owed 7000 the sum is 10000, so PresvihnutyLimit
          // becomes true.
          if(saldoForm.Limit != 0){
            double ds = saldoForm.Objednano + saldoForm.Dluzi;
            if(ds >= saldoForm.Limit) newOrderForm.PresvihnutyLimit = true;
          }

          // The goods list is flagged for a new order, detail view is turned off, and it is told
          // the limit state before being attached to the header form.
          goodsList.jeNovaObjednavka = true;
          goodsList.UkazDetail = false;
          goodsList.ZobrazeniLimitu(newOrderForm.PresvihnutyLimit);

          newOrderForm.zl = goodsList;

          display.setCurrent(newOrderForm);

          break;

        case 1: // Saldo
          saldoForm = new SaldoForm(display, this, null, customerFilter, recordData, goodsList, false, dataModul);
          display.setCurrent(saldoForm);
          break;

        case 2: // Možnost prohlížet objednávky pro 1 zákazníka
          // DbObjednavky is closed and reopened before the order list is built on it.
          dataModul.closeDB("DbObjednavky");
          dataModul.openDB("DbObjednavky");
          dataModul.AddToLog("Prohlizeni seznamu objednavek pro zvoleneho zakaznika");

          if(orderListForm == null){
            orderListForm = new ObjHlavickaListForm(display,menuList, dataModul);
          }
          orderListForm.VytvorFilter(customerFilter);
          orderListForm.PokracujObjednavkou = false;
          goodsList.UkazDetail = false;
          orderListForm.zl = goodsList;
          display.setCurrent(orderListForm);
          // The reference is dropped after display, so the null check above builds a new form on
          // every pick.
          orderListForm = null;
          break;

        case 3: // Info o adrese
          AdresaForm aForm = new AdresaForm(display, menuList, null, customerFilter, dataModul);
          display.setCurrent(aForm);
          break;

        case 4: // zavolat zakazníkovi
                  // Field 24 of the customer record is the phone number. TelefonJeOK is read after
                  // KontrolaTelefonu to decide whether to dial the number it returned.
                  String tel = Table.getField(recordData,24); // Telefon
                  String cislo = dataModul.KontrolaTelefonu(tel);
                  if(dataModul.TelefonJeOK == true){
                     mcl.callNumber(cislo);
                  }
                  else{
                     // The Alert shows the raw field value; dismissing it comes back through the
                     // DISMISS_COMMAND branch.
                     Alert alert = new Alert("Vytáčení tel. čísla.", "Telefonní číslo: \"" + Table.getField(recordData, 24) + "\" není správně zadáno.", null, AlertType.ALARM);
                          alert.setTimeout(Alert.FOREVER);
                          alert.setCommandListener(this);
                          display.setCurrent(alert);
                  }
                  break;
       default:{

          // Indexes from 5 up are the task captions followed by Zpět. The last index goes back;
          // otherwise 5 is subtracted to get the caption index. With 3 captions, entry 6 becomes
          // caption 1 and entry 8 is Zpět.
          if(((List)disp).size() - 1 == ((List)disp).getSelectedIndex()){
            commandAction(backCommand, disp);
            return;
          }
          int index = ((List)disp).getSelectedIndex();
          index -= 5;

          // With no selection the index is -1, which becomes -6 here, so nothing opens.
          if(index >= 0){
            tasksList = new UkolyList(display, this, null, customerFilter, recordData, index, dataModul);
            display.setCurrent(tasksList);
          }
          break;
       }

      }

    }

    else if (command == Alert.DISMISS_COMMAND) {
      // Dismissing the bad-number Alert returns to this menu.
      display.setCurrent(this);
    }

  }

}
