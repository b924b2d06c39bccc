/*
 * Puts a ContentConnection or an HttpConnection behind one interface, chosen by the type passed to
 * the constructor, which opens the URL at once. Every other method switches on the same stored
 * type and delegates to the matching connection. Callers can read the stream, length and content
 * type, and close the connection, without knowing which kind was opened.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;

public class MultiConnect {

   public static final int CONTENT_CONN = 0;
   public static final int HTTP_CONN = 1;


   private int connType = 0;
   private String url = "";
   private ContentConnection contentConn = null;
   private HttpConnection httpConn      = null;

   /**
    * Connector.open may throw, and the cast fails if the URL yields another connection type. For a
    * type other than CONTENT_CONN or HTTP_CONN nothing is opened.
    */
   public MultiConnect(int conType, String connUrl) throws Exception{
      this.connType = conType;
      this.url = connUrl;
      switch (connType){
         case CONTENT_CONN:
            contentConn = (ContentConnection)Connector.open(url);
            break;
         case HTTP_CONN:
            httpConn = (HttpConnection)Connector.open(url);
            break;
      }
   }

   /**
    * Returns null when the stored type matches neither constant.
    */
   public InputStream openInputStream() throws Exception{
      InputStream in = null;
      switch (connType){
         case CONTENT_CONN:
            in = contentConn.openInputStream();
            break;
         case HTTP_CONN:
            in = httpConn.openInputStream();
            break;
      }
      return in;
   }

   /**
    * Returns 0 for an unmatched type; otherwise the connection's value, which is -1 when the
    * length is unknown.
    */
   public final long getLength() {
      long len = 0;
      switch (connType){
         case CONTENT_CONN:
            len = contentConn.getLength();
            break;
         case HTTP_CONN:
            len = httpConn.getLength();
            break;
      }
      return len;
   }

   /**
    * Returns null for an unmatched type.
    */
   public final String getType() {
      String type = null;
      switch (connType){
         case CONTENT_CONN:
            type = contentConn.getType();
            break;
         case HTTP_CONN:
            type = httpConn.getType();
            break;
      }
      return type;
   }

   /**
    * Closes only the connection that the constructor opened.
    */
   public void close() throws Exception {
      switch (connType){
         case CONTENT_CONN:
            contentConn.close();
            break;
         case HTTP_CONN:
            httpConn.close();
            break;
      }
   }

}
