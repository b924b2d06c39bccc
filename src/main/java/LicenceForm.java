/*
 * A read-only screen showing the firm, branch and dealer identifiers and the count stored under
 * CountErrPass, all read from the settings once, when the screen is built. Its single command
 * returns to the list it came from, or to the main form when there is no list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Read-only screen with the identification the program works under and the number of refused
 * access codes.
 */
public class LicenceForm extends Form implements CommandListener {
	private Command backCommand = new Command("Zpět", Command.BACK, 1);
	private Display display;
	private List parentList;
	private Form mainForm;

	public LicenceForm(Display display, List parentList, Form mainForm) {
		super("Licence");
		this.display = display;
		this.parentList = parentList;
		this.mainForm = mainForm;
		// Values are taken when the screen is built, so a screen kept alive does not show later
		// changes; a missing setting shows as empty, and the count shows as 0.
		append("Firma: " + IniParamsForm.getParam("IDFirma", "") + "\n");
		append("Pobočka: " + IniParamsForm.getParam("IDPobocka", "") + "\n");
		append("Dealer: " + IniParamsForm.getParam("IDDealer", "") + "\n");
		append("Odmítnuté kódy: " + IniParamsForm.getParam("CountErrPass", 0) + "\n");
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Back is the only command added, so any command reaching here means leaving the screen.
	 */
	public void commandAction(Command c, Displayable d) {
		if (parentList != null)
			display.setCurrent(parentList);
		else
			display.setCurrent(mainForm);
	}
}
