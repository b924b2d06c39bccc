/*
 * Base form that registers itself as its own command and item-state listener, with empty handlers
 * for subclasses to override. addButton places a command according to a placement code.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;

public abstract class MyForm  extends Form implements CommandListener, ItemStateListener, ItemCommandListener {
  public MyForm(String title, Item[] items) {
    super(title,items);
    
    this.setItemStateListener(this);    
    this.setCommandListener(this);
  }  
  
  public MyForm(String title) {
    super(title);
    this.setItemStateListener(this);    
    this.setCommandListener(this);
  }    
  
  public void commandAction(Command cmd ,Displayable displayable){
  }
  
  public void commandAction(Command command, Item item) {
  }

  public void itemStateChanged(Item item) {
  }
  
  
  public void addButton(Command cmd, int placement){
  // A null command is ignored.
  if(cmd == null)return;
  switch(placement) {
    // Code 0 adds nothing, 1 adds a soft command, 2 appends a button item, 3 does both; any other
    // code adds nothing.
    case 0: //Nenastavuji
      return;
    case 1:
      this.addCommand(cmd);
      return;
    case 2:
      // The button's default command is cmd and this form is its item listener, so pressing it
      // reaches commandAction(Command, Item).
      MyStringItem button = new MyStringItem("", cmd.getLabel(), Item.BUTTON, cmd);
      this.append(button);
      button.setItemCommandListener(this);
      return;
    case 3: // Tady se budou nastavovat 2 tlačítka              
      this.addCommand(cmd);
      MyStringItem button3 = new MyStringItem("", cmd.getLabel(), Item.BUTTON,cmd);
      this.append(button3); 
      button3.setItemCommandListener(this);
      break;
    }
    
  } 
}
