/*
 * Filters goods records for a name search. The constructor splits the filter text into search
 * words with DataModul.RozlozText. matches decodes each record as UTF-8 and asks
 * DataModul.TextTamJe whether those words occur in it. Each hit clears the owner's
 * HledaniUkoncenoNeuspesne flag, so after enumerating the owner can tell whether anything matched.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordFilter;

/*
          * Filtr zbozi
          *
          */
        public class FilterNazevZbozi implements RecordFilter {
            private final ZboziList owner;
            public int Pole = 0;
            public String[] searchWords = null;
            public FilterNazevZbozi(ZboziList owner, String filter) {
				this.owner = owner;
				searchWords = DataModul.RozlozText(filter);
            }

            public boolean matches(byte[] zaznam) {
                String text;
                // With no searched name on the owner, or no words parsed from the filter, every
                // record passes, so the filter acts as a no-op.
                if (this.owner.HledanyNazev == null)
                    return true;
                if (searchWords == null)
                    return true;
                // Empty records never match, even when a search is active.
                if (zaznam.length <= 0)
                    return false;
                text = "";
                try { text = new String(zaznam, "UTF-8"); } catch (UnsupportedEncodingException e) { }
                if (DataModul.TextTamJe(text, searchWords) ) {
                	this.owner.HledaniUkoncenoNeuspesne = false;
                	return true;
                	}
                else return false;
            }
            
        }
