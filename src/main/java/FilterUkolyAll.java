/*
 * Record filter for the task store. When ICO is non-empty, a record passes only if its field 6
 * equals "ADR" plus ICO. When IDEEvidence is non-zero, field 5 must also equal IDEEvidence as
 * text. UkolyList sets both fields before handing the filter to DataModul.setFilter.
 */
import javax.microedition.rms.RecordFilter;

public class FilterUkolyAll
    implements RecordFilter {
  public String ICO = null;
  public int IDEEvidence = 0;

  public boolean matches(byte[] record) {
    if ((this.ICO!=null) && (this.ICO!="") && (this.ICO.length() != 0)) {
      // When ICO is set, an empty record fails before any field is read.
      if (0 < record.length) {

        if(      ("ADR"+ICO).equals(Table.getField(record, 6))
        )  {

          if (this.IDEEvidence  == 0) return true;
          if ( String.valueOf(this.IDEEvidence).equals(Table.getField(record, 5))) {
             return true;
          } else {
          return false;
          }

        } else {
          return false;
        }

      } else {
        return false;
      }
    } else {
          if (this.IDEEvidence  == 0) return true;
          if ( String.valueOf(this.IDEEvidence).equals(Table.getField(record, 5))) {
             return true;
          } else {
             return false;
          }
     }
  }



  private FilterUkolyAll(UkolyList list) {}

  public FilterUkolyAll(UkolyList list, FilterUkolyAllTag unused) {
    this(list);
  }
}
