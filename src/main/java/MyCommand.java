/*
 * A Command that also carries a count, pocet, and a baleni flag for its handler.
 */
import javax.microedition.lcdui.Command;

public class MyCommand  extends Command{

   public int pocet = 0;
   public boolean baleni = false;


   public MyCommand(String label, int cmdType, int priority) {
      super(label, cmdType, priority);
   }


}
