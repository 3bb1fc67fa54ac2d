import java.util.Vector;

/**
 * A ROFT load of trend curves: its status value, its x max value, its mode and state, and its curves.
 */
public class LoadingDescriptor
{
   public boolean hasStatus = false;
   public ActionValue statusValue = new ActionValue();
   public ActionValue xMaxValue = new ActionValue();
   public int mode = 1;
   public int state = 0;
   public int stateCounter = 0;
   public int curveIndex = -1;
   public Vector curves = new Vector();
}
