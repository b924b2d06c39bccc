/*
 * Filters records in one of two modes, chosen on each call from the owner's state. When the owner
 * has HledanyNazev and the constructor parsed search words, it runs the same UTF-8 word search as
 * the name filter. Otherwise it filters by goods group, keeping records whose text before the
 * first tab starts with owner.Skupina. Every accepted record in either mode clears
 * owner.HledaniUkoncenoNeuspesne, so the owner can detect a search that found nothing.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordFilter;

  public class FilterZboziSkupiny implements RecordFilter {
        	private final ZboziList owner;
        	public String[] searchWords = null;
        	
            public FilterZboziSkupiny(ZboziList owner, String Hledaci) {
            	this.owner = owner;
            	searchWords = DataModul.RozlozText(Hledaci);
    		}
            
            public boolean matches(byte[] zaznam) {
                String text, skupina;
                // Both the owner's name and the parsed words must be present for search mode; if
                // either is missing, the group mode below is used.
                if (this.owner.HledanyNazev != null && searchWords != null) {
                    //Vyhledavani zbozi
                    if (zaznam.length > 0) {
                    	text = "";
                    	try { text = new String(zaznam, "UTF-8"); } catch (UnsupportedEncodingException e) {}
                    	if (DataModul.TextTamJe(text, searchWords) ) {
                    		this.owner.HledaniUkoncenoNeuspesne = false;
                    		return true;
                    	} else return false;
                    } else return false;
                }
                else {
                    //Filtrace skupin
                    if (zaznam.length > 0) {
                        // With no group selected, every non-empty record passes.
                        if (this.owner.Skupina!=null) {
                            text = new String(zaznam);
                            // The group is the field before the first tab: "0102\tname…" yields
                            // "0102", which passes for Skupina "01" by prefix. A record with no
                            // tab makes indexOf return -1, and substring then throws
                            // StringIndexOutOfBoundsException.
                            skupina = text.substring(0, text.indexOf('\t'));
                            if (skupina.startsWith(this.owner.Skupina)) {
                            	this.owner.HledaniUkoncenoNeuspesne = false;
                            	return true;
                            }
                            else return false;
                        }
                        else return true;
                    }
                    else return false;
                }
            }
        }
