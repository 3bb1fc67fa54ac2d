import java.util.Vector;

/**
 * What a painter hands on of its loading: its actions, its loader, its key bindings, its view and its links.
 */
public class LoadContext
{
   public Vector<ActionRunner> actions = null;
   public PainterLoader painterLoader = null;
   public ActionRegistry bindings = null;
   public TeqContent document = null;
   public Vector<Link> links = null;
   public SoapConfig soapConfig = null;
}
