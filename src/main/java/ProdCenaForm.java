import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Formulář pro zadání vlastní prodejní ceny.
 */
public class ProdCenaForm extends Form implements CommandListener
{
    //Objekty a proměnné formuláře
    private Display display;

    private Command backCommand           = new Command("Zpět",Command.BACK,1);
    /**
     * OK uses the BACK type with a higher priority (0) than Zpět (1).
     */
    private Command okCommand             = new Command("OK",Command.BACK,0);

    /**
     * Must be an ObjednavkaNovyRadek or an OpravaRadku, because commandAction casts to one of
     * these.
     */
    private Form    parentForm       = null; //Reference na nadřízeny formulář - ObjednavkaNovyRadek nebo OpravaRadku
    public TextField tfProdCena = null;
    public TableText ttProdCena = null;
    public String CenSkupina = null;
    public StringItem siProdCena = new StringItem("","");
    public StringItem siNakupCena = new StringItem("","");
    public StringItem tfNazevKarty;

  public ProdCenaForm(Form parentForm, Display display, String cenaText, KartaClass karta)
  {
      super("Vlastní cena");
      final ProdCenaForm outer = this;

    this.display     = display;
    this.parentForm  = parentForm;

    // Exactly one of ttProdCena and tfProdCena is created. The other stays null, so every reader
    // must test the same parameter.
    if (IniParamsForm.getParam("ProdejniCenaEditMaly",false))
    {
        ttProdCena = new TableText("Prodejní cena:", cenaText, 7, true, 0, 67){
            public void DoEnter()
            {
                outer.StisknutoEnter();
            } //ENDstisknuto enter
            };
        append(ttProdCena);
        append("\n");
    }
    else
    {
        tfProdCena      = new TextField("Prodejní cena:","",7,TextField.DECIMAL);
        tfProdCena.setString(cenaText);
        this.append(tfProdCena);
    }
    // With no karta, the caller fills the name label and purchase price after construction.
    if (karta != null)
        tfNazevKarty = new StringItem("", karta.Nazev);
    else
        tfNazevKarty = new StringItem("", "");
    this.append(tfNazevKarty);

    this.append(siNakupCena);

    if (karta != null)
    {
        if (Table.StringToDouble(cenaText) != karta.Cena1 && CenSkupina != null)
            this.append("Byla uplatněna IC: " + CenSkupina + "\n");
    }
    //Po otevření okna hned zobraz nakupní cenu - pokud mám právo vidět ncenu
    if (karta != null)
        if (IniParamsForm.getParam("PravoVidetNC",false))
            siNakupCena.setText("Nákupní cena: " + Table.DoubleToString(karta.DejNakupniCenu(), 2, false));
        else
            siNakupCena.setText("");
    this.addCommand(okCommand);
    this.addCommand(backCommand);
    this.setCommandListener(this);
  } //ENDconstructor

  /**
   * Metoda pro řešení a zpracování akcí tlačítek na formuláři.
   * @param c Objekt command - akce tlačítka.
   * @param d
   */
  public void commandAction (Command c, Displayable d)
  {
     //Jestliže je stisknuto tlačítko OK, odešle hodnoy do nadřízeného formuláře (parentForm)
     //Předá zpět cenu
    if (c == okCommand)
    {
      // The parent is matched by the end of its class name. Any other parent is shown again
      // without receiving the price.
      if (parentForm.getClass().getName().endsWith("ObjednavkaNovyRadek"))
      {
          ObjednavkaNovyRadek novyRadek = (ObjednavkaNovyRadek) parentForm;
          if (IniParamsForm.getParam("ProdejniCenaEditMaly",false))
              novyRadek.ZmenProdejniCenu(ttProdCena.getString());
          else
              novyRadek.ZmenProdejniCenu(tfProdCena.getString());
      }
      else if (parentForm.getClass().getName().endsWith("OpravaRadku"))
      {
          OpravaRadku oprava = (OpravaRadku) parentForm;
          if (IniParamsForm.getParam("ProdejniCenaEditMaly",false))
              oprava.ZmenProdejniCenu(ttProdCena.getString());
          else
              oprava.ZmenProdejniCenu(tfProdCena.getString());
      }
    }

    //Zobraz nadřízený formulář
    display.setCurrent(parentForm);
  } //ENDcommand action

    public void StisknutoEnter()
    {
        // Enter goes through the same path as OK.
        this.commandAction(okCommand,display.getCurrent()); //Tam a zpet, aby se zabránilo duplikaci
    }  //konec stisknuto enter
} //ENDclass
