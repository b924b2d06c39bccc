/*
 * Shows a question with an accept and a cancel command, and ask() blocks the calling thread until
 * one is chosen, returning that command's label. commandAction stores the label, wakes the waiting
 * thread and switches the display back to returnForm. Because ask() waits on this object, it
 * returns only when commandAction runs on another thread.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Formulář s dotazem a dvěma odpověďmi; ask() čeká na volbu uživatele.
 */
public class QuestionForm extends Form implements CommandListener
{
    /**
     * Label of the chosen command; null means no choice has been made yet.
     */
    private String answer = null;
    private String confirmLabel = null;
    private Display display = null;
    private Form returnForm = null;
        
    public QuestionForm(String question, String accept, String cancel, Display display, Form returnForm)
    {
        super("");
                
        confirmLabel = accept;
        this.returnForm = returnForm;
        
        //  Set question
        StringItem item = new StringItem(question, "");
        this.append(item);
        
        //  Add commands
        Command ok = new Command(accept, Command.BACK, 1);
        this.addCommand(ok);
        Command back = new Command(cancel, Command.BACK, 2);
        this.addCommand(back);
        this.display = display;
        this.setCommandListener(this);
    } //konec constructor
        
    public String ask()
    {
        answer = null;
        // Without a display the form cannot be shown, so an empty string is returned at once.
        if (display == null) {
            return "";
        }
        display.setCurrent(this);
                
        synchronized (this)
        {
            try
            {
                // The loop keeps waiting through any wakeup that arrives before a command has set
                // the answer.
                while (answer == null)
                {
                    wait();
                }
            }
            catch (Exception err)
            {
                // If the wait is interrupted, the answer falls back to the accept label, as if
                // confirmed.
                answer = confirmLabel;
            }
        } //ENDsynchronized
        return answer;
    } //ENDask

    public void commandAction (Command c, Displayable d)
    {
        answer = c.getLabel();
        synchronized (this)
        {
                    notifyAll();
            display.setCurrent(returnForm);
        } //ENDsynchronized
    } //ConfirmDialog-commandAction

} //endclass
