import java.awt.Color;
import java.util.Vector;

/**
 * The content of a view: its painter infos in drawing order, its background views and its background colour.
 */
public class TeqContent extends Vector
{
   /** the drawing mode handed to the painters: 1 at runtime */
   public static int mode = 1;

   protected Vector backgroundTeqs = new Vector();
   protected Color backgroundColor = Color.white;

   public TeqContent getPainterInfos()
   {
      return this;
   }

   public PainterInfo getPainterInfo(int index)
   {
      return (PainterInfo)elementAt(index);
   }

   public Vector getBackgroundTeqs()
   {
      return backgroundTeqs;
   }

   public Color getBackgroundColor()
   {
      return backgroundColor;
   }
}
