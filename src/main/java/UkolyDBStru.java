/*
 * Holds one UkolStru and loads or saves it through DataModul.DbUkoly, which the constructor opens.
 * Ukol must be set before SaveUkol is called. Each add or set result is appended to the form.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class UkolyDBStru {
  private Form form;
  public UkolStru Ukol ;
  private DataModul dataModul;

  public UkolyDBStru(Display display, Form form , DataModul dataModul1) {
     this.form = form;
      this.dataModul = dataModul1;
      dataModul.openDB("DbUkoly");
     }

  public void LoadUkolByID(int ID) {
     dataModul.DbUkoly.getRecord(ID);
     if (Ukol==null)Ukol  = new UkolStru();
     Ukol.setValues(dataModul.DbUkoly.recordBytes);
     // Replaces the ID parsed from field 0 with the store's record id.
     Ukol.ID = ID;
  }

  public void SaveUkol(){
      if (Ukol.ID == -1) {
          // The ID is assigned before getBytes, so field 0 of the stored record and of the index
          // entry both carry the new id.
          Ukol.ID = dataModul.DbUkoly.newRecID();
          form.append(dataModul.DbUkoly.addRecord(Ukol.getBytes()));
          dataModul.AddToIndex(DataModul.IndexUkol, Ukol.getBytes(), Ukol.ID);
      } else {
          form.append(dataModul.DbUkoly.setRecord(Ukol.ID, Ukol.getBytes()));
      }
  }

}
