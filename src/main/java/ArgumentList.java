/*
 * Reads an action's arguments from a stream: first an int count, then that many values, each of
 * which reads its own fields.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The arguments of an action.
 */
public class ArgumentList
{
   public Vector items = new Vector();

   public void load(DataInputStream dis) throws IOException
   {
      // Clearing first makes a second load replace the previous arguments instead of appending to
      // them.
      items.removeAllElements();
      int count = dis.readInt();
      for (int i = 0; i < count; i++)
      {
         ActionValue arg = new ActionValue();
         arg.load(dis);
         items.addElement(arg);
      }
   }

   public int size()
   {
      return items.size();
   }

   public ActionValue get(int index)
   {
      return (ActionValue)items.elementAt(index);
   }
}
