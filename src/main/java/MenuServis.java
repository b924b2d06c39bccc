/*
 * Service menu for orders and the log: delete all orders or only sent ones, mark sent orders as
 * unsent, edit identification settings, show the licence, show the log and clear the log. None of
 * the destructive entries act directly. Each opens a YesNoForm or YesNoForm3, passing the prompt,
 * a numeric action code and this list as the screen to return to. The log appears in an Alert
 * whose dismissal comes back through commandAction and shows this list again. Back goes to
 * parentList when present, otherwise to mainForm.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class MenuServis extends List implements CommandListener {
   private Command backCommand = new Command("Zpět", Command.BACK, 1);
   private List menuList;
   private List parentList;
   private Display display;
   private Form mainForm;
   private DataModul dataModul;

   public MenuServis(Display disp, Form mainf, List parentl, DataModul dtm) {

      super("Servis objednávek",Choice.IMPLICIT);

      display = disp;
      mainForm = mainf;
      parentList = parentl;
      dataModul = dtm;

      append("Smazat VŠECHNY objednávky", null);
      append("Smazat ODESLANÉ objednávky", null);
      append("Označit obj. jako NEodeslané", null);
      append("Změna identifikačních údajů", null);
      append("Licence", null);
      append("Zobrazení logu", null);
      append("Vymazání logu", null);
      append("Zpět", null);


      menuList = this;

      addCommand(backCommand);
      setCommandListener(this);
   }


   public void commandAction(Command command, Displayable disp) {
      if(command == backCommand) {
         if(parentList != null)
            display.setCurrent(parentList);
         else
            display.setCurrent(mainForm);
         return;
      }

      if(command == List.SELECT_COMMAND && disp.equals(menuList)){

         switch (((List)disp).getSelectedIndex()){

            case 0: // Smazat VŠECHNY objednávky
               // The last number is the action code handed to the confirmation form: 0 here, then
               // 2, 3 and 7 for the other confirmed entries. Keep each code paired with its
               // prompt.
               YesNoForm yesNoForm = new YesNoForm(menuList,display,"Opravdu mám smazat všechny objednávky?",0, dataModul);
               display.setCurrent(yesNoForm);
               break;

            case 1: // Smazat ODESLANÉ objednávky
               // Deleting only the sent orders uses YesNoForm3 rather than YesNoForm.
               YesNoForm3 yesNoForm3 = new YesNoForm3(menuList,display,"Opravdu mám smazat odeslané objednávky?",2, dataModul);
               display.setCurrent(yesNoForm3);
               break;
            case 2: // Označit obj. jako NEodeslané
               yesNoForm = new YesNoForm(menuList,display,"Opravdu mám VŠECHNY odeslané objednávky označit jako NEodeslané?",3, dataModul);
               display.setCurrent(yesNoForm);
               break;

            case 3: // Změna identifikačních údajů
               // Here the settings form gets parentList as its return screen and no MainCl, unlike
               // the transfer menu, which passes itself and its MainCl.
               IniParamsForm iniParamsForm = new IniParamsForm(parentList, display, true, null, dataModul);
               String val = iniParamsForm.getParam("idfirma","");
               iniParamsForm.tfIDFirma.setString(val);
               val = iniParamsForm.getParam("idPobocka","");
               iniParamsForm.tfIDPobocka.setString(val);
               val = iniParamsForm.getParam("idDealer","");
               iniParamsForm.NastavTypPrenosu();
               iniParamsForm.tfIDDealer.setString(val);
               display.setCurrent(iniParamsForm);

               break;
            case 4: // Licence
               showLicence();
               break;
            case 5: // Zobrazení logu
               showLog();
               break;
            case 6: // Vymazání logu
               yesNoForm = new YesNoForm(menuList,display,"Opravdu mám smazat obsah logu?",7, dataModul);
               display.setCurrent(yesNoForm);
               break;
            case 7: // Zpet
               // The Zpět entry reuses the back-command branch.
               commandAction(backCommand,disp);
               break;
         }

      }


      else if (command == Alert.DISMISS_COMMAND) {
         // The log Alert registers this class as its listener, so its dismiss command arrives here
         // and this list is shown again.
         display.setCurrent(this);
      }


   }


   private void showLicence(){

      // The licence form receives parentList and mainForm, not this menu.
      LicenceForm licence = new LicenceForm(display,parentList,mainForm);
      display.setCurrent(licence);

   }

   /**
    * Collects the newest 20 records of DbLog, each as a formatted time, the message and a blank
    * line, into one string and shows it in an Alert that stays until it is dismissed.
    */
   private void showLog(){

      DBTable db = dataModul.DbLog;
      int poslZaznamu = 20;
      int zaznamu = db.getNumRecords();

      // Records are numbered from 1; with 25 records od is 6, so records 6 through 25 are shown;
      // 20 or fewer records start at 1.
      int od = zaznamu - poslZaznamu + 1;
      if(od < 1)od = 1;

      String obsah = "";

      String casLog = "";
      long time = 0;
      String dataLog = "";
      // The upper bound is read again from getNumRecords on every pass.
      for(int i=od; i <= db.getNumRecords();i++) {

         casLog = db.getField(i,0);
         try{

            // When field 0 does not parse as a number, the error is logged and time keeps the
            // previous record's value, or 0 for the first record, so that entry shows a stale
            // time.
            time = Long.parseLong(casLog);

         }catch (Exception e){
            dataModul.AddToLog("MenuServis: ZobrazitLog " + e.toString());
         }
         dataLog = db.getField(i,1);
         Date d = new Date(time);
         // casLog is reused here to hold the formatted date text instead of the raw field.
         casLog = DataModul.DateTimeToString(d);

         obsah = obsah + casLog + "\n" + dataLog + "\n\n";

      }

      // The empty-content case still shows an Alert, just with an empty body, when the log has no
      // records.
      Alert alert = new Alert("Přehled",obsah,null,AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      alert.setCommandListener(this);
      display.setCurrent(alert);

   }

}
