import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

/**
 * The goods list (skeleton; its behaviour belongs to the goods-list issue).
 */
public class ZboziList extends MyForm {
	public static int Vse = 0;
	public static int Skupiny = 1;
	public static int Oblibene = 2;
	public static int Akce = 3;
	public static int Special = 4;
	public static int Vyprodej = 5;
	public static int Nedodane = 6;

	public Command Prikaz5 = new Command("Hledej", Command.ITEM, 1);
	public Command Prikaz6 = new Command("Hledej text", Command.ITEM, 2);
	public FormZbozi fmZbozi;
	public StringItem siCenaCelkem = new StringItem("", "");
	public ObjednavkaDBTable ObjTab = null;
	public String ICO = null;
	public boolean jeNovaObjednavka = false;
	public boolean UkazDetail = false;
	public Form headerForm = null;
	public Object orderRef = null;
	public List mainListObj = null;
	public List ownerList = null;
	public List parentList = null;
	public List sourceList = null;
	public Table activeTable = null;
	public IndivCeny indivCena = null;
	public Thread openCards = null;
	public Thread pendingCards = null;
	public String HledanyNazev = null;
	public String PosledniFull = "";
	public boolean FullPokracuj = false;
	public String Skupina = null;
	public boolean HledaniUkoncenoNeuspesne = false;
	public long CasZpet = 0;

	private Display display;
	private DataModul dataModul;

	public ZboziList(Display display, List parentList, DataModul dataModul) {
		super("Výběr zboží");
		this.display = display;
		this.parentList = parentList;
		this.dataModul = dataModul;
		fmZbozi = new FormZbozi(dataModul, "", 0, display, 0);
		fmZbozi.zboziList = this;
	}

	public void setMainList(int orderId) {
	}

	public void setTypFiltru(int typ) {
	}

	public void ZobrazeniLimitu(boolean over) {
	}

	public void zobrazTicker1(Command cmd) {
	}

	public void setTextField(String text) {
	}

	public void setTextPosledniZadane(String name) {
	}

	public void commandAction(Command c, Item item) {
	}
}
