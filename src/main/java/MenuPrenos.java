/*
 * An implicit list screen that offers four data-transfer choices: load data, send orders, load
 * settings, and go back. Each transfer entry builds a fresh PrenosForm in the matching mode and
 * hands it the shared Display, MainCl and goods list zl. The settings entry builds an
 * IniParamsForm prefilled from stored parameters. Back returns to the MainCl main list, or to the
 * main form when no MainCl was given. The public zl field is only passed on, so whatever the
 * caller stored there, including null, reaches the transfer form.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class MenuPrenos extends List implements CommandListener {
  private Command backCommand = new Command("Zpět", Command.BACK, 1);
  private MainCl mainCl = null;
  private Display display = null;
  public Form mainForm = null;
   private DataModul dataModul = null;
  private PrenosForm prenosForm = null;
   public ZboziList zl = null;
   private List menuList = null;

  public MenuPrenos(Display disp, Form mainf, MainCl m, DataModul dtm) {

    super("Výběr přenosu",Choice.IMPLICIT);

    ChoiceGroup cgTyp = new ChoiceGroup("",Choice.EXCLUSIVE);

     display = disp;
     mainForm = mainf;
     mainCl = m;
     dataModul = dtm;


     append("Načtení dat", null);
    append("Odeslání objednávek", null);
    append("Načtení nastavení", null);
     append("Zpět", null);


     // commandAction compares the event source against this reference, so only picks made on this
     // list are handled.
     menuList = this;

     addCommand(backCommand);
     setCommandListener(this);

  }


  public void commandAction(Command command, Displayable disp) {
    if(command == backCommand) {
       try{
          // Without a MainCl the screen falls back to mainForm; any exception while switching
          // screens is written to the log through dataModul and not rethrown.
          if(mainCl != null){
               display.setCurrent(mainCl.mainList);
             }
             else{
               display.setCurrent(mainForm);
             }
      }catch (Exception e){
          dataModul.AddToLog("MenuPrenos: CommandAction - Zpet " + e.toString());
      }

      return;
    }

     // An IMPLICIT list reports a pick as List.SELECT_COMMAND, and its index follows the order of
     // the four entries appended in the constructor.
     if(command == List.SELECT_COMMAND && disp.equals(menuList)){
        switch (((List)disp).getSelectedIndex()){
            case 0: // Načtení dat
               // Each pick builds its own PrenosForm in the mode of that pick.
               prenosForm = new PrenosForm("Přenosy dat",PrenosForm.ZPUSOB_PRENOSU_NACTENI, dataModul);
               prenosForm.display = display;
               prenosForm.mainCl = mainCl;
                prenosForm.zl = zl;
               prenosForm.mainForm = null;
               display.setCurrent(prenosForm);
               break;
           case 1: // Odeslání objednávek
             prenosForm = new PrenosForm("Odeslání objdenávek",PrenosForm.ZPUSOB_PRENOSU_ODESLANI_OBJ, dataModul);
             prenosForm.display = display;
             prenosForm.mainCl = mainCl;
             prenosForm.zl = zl;
             prenosForm.mainForm = null;
             display.setCurrent(prenosForm);
             break;
           case 2:
                   // The settings form gets this menu as its return screen. Its three text fields
                   // are filled from stored parameters, with an empty string as the default when a
                   // key is absent.
                   IniParamsForm iniParamsForm = new IniParamsForm(menuList, display, true, mainCl, dataModul);
                   String val = iniParamsForm.getParam("idfirma","");
                   iniParamsForm.tfIDFirma.setString(val);
                   val = iniParamsForm.getParam("idPobocka","");
                   iniParamsForm.tfIDPobocka.setString(val);
                   val = iniParamsForm.getParam("idDealer","");
                   // NastavTypPrenosu runs after idDealer is read but before it is written to
                   // tfIDDealer; val holds the value across the call.
                   iniParamsForm.NastavTypPrenosu();
                   iniParamsForm.tfIDDealer.setString(val);
                   display.setCurrent(iniParamsForm);
                   break;
           case 3:
                   // The Zpět entry reuses the back-command branch, so both paths end on the same
                   // screen.
                   commandAction(backCommand,disp);
                   break;
        }

     }


  }


}
