import javax.microedition.lcdui.Command;

/**
 * Command carrying a count and a packaging flag for its handler.
 */
public class MyCommand  extends Command{

   public int pocet = 0;
   public boolean baleni = false;


   public MyCommand(String str, int cmdType, int priority) {
      super(str, cmdType, priority);
   }


}
