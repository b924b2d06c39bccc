/*
 * A list of task categories for one customer, titled with field 1 of the customer record, or with
 * a fixed caption when the record is null. Its entries are the titles in dataModul.ukolyCaptions
 * followed by a final Zpět. Picking a category opens an UkolyList for that category index, passing
 * the customer filter and record and this menu as the parent. Back goes to mainForm when set,
 * otherwise to parentList.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class MenuUkoly extends List implements CommandListener {
   private Command backCommand = new Command("Zpět", Command.BACK, 1);
   private List menuList;
   private List parentList;
   private Display display;
   private Form mainForm;
   private DataModul dataModul;

   private String customerFilter = null;
   private byte[] recordData;
   private UkolyList tasksList = null;

   public MenuUkoly(Display disp, List parentl, Form mainf, String custFilter, byte[] record, DataModul dtm) {

      // With a null record this title is replaced right after the superclass call.
      super(Table.getField(record,1),Choice.IMPLICIT);

      if(record == null) setTitle("Jednání, úkoly...");

      display = disp;
      mainForm = mainf;
      parentList = parentl;
      dataModul = dtm;
      customerFilter = custFilter;
      recordData = record;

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
         }

         // Zpět is always the last entry, so its index is size() - 1. For example, with 3 captions
         // the list has 4 entries and index 3 goes back.
         if(((List)disp).size() - 1 == ((List)disp).getSelectedIndex()){
            commandAction(backCommand, disp);
            return;
         }

         // The captions come first, so the list index is the caption index unchanged.
         int index = ((List)disp).getSelectedIndex();

         // getSelectedIndex gives -1 when nothing is selected, and then nothing opens.
         if(index >= 0){
            tasksList = new UkolyList(display, this, null, customerFilter, recordData, index, dataModul);
            display.setCurrent(tasksList);
         }

      }

      else if (command == Alert.DISMISS_COMMAND) {
         // Dismissing an Alert shown with this listener returns to this list.
         display.setCurrent(this);
      }

   }

}
