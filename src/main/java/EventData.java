import java.io.DataInputStream;
import java.io.IOException;

/**
 * The data of the event an action reacts on.
 */
public class EventData
{
   public String data = "";

   public void load(DataInputStream dis) throws IOException
   {
      data = dis.readUTF();
   }
}
