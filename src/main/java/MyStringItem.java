/*
 * A StringItem that keeps the given command in cmd and sets it as its default command, so
 * selecting the item fires that command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class MyStringItem extends StringItem {
  public Command cmd;
 
  public MyStringItem(String label, String text, int mode, Command cmd) {
      super(label, text, mode);
      this.cmd = cmd;
      this.setDefaultCommand(this.cmd);
    }
}
