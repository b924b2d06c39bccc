/*
 * Orders goods records by the text before their first tab, using String.compareTo. It maps the
 * sign of the result onto the RMS PRECEDES, EQUIVALENT and FOLLOWS constants, so an enumeration
 * lists records by that leading field.
 */
import javax.microedition.rms.RecordComparator;

    public class TrideniZboziPodleNazvu implements RecordComparator {
            public int compare(byte[] a1, byte[] a2) {
                String s1, s2;
                int i1, i2, i;
                s1 = new String(a1);
                i1 = s1.indexOf('\t');
                // When there is no tab, or the tab is at index 0, the whole record text is
                // compared.
                if (i1 > 0) s1 = s1.substring(0,i1);
                s2 = new String(a2);
                i2 = s2.indexOf('\t');
                if (i2 > 0) s2 = s2.substring(0,i2);
                i = s1.compareTo(s2);
                if (i < 0) return RecordComparator.PRECEDES;
                else if (i == 0) return RecordComparator.EQUIVALENT;
                else return RecordComparator.FOLLOWS;
            }
        }
