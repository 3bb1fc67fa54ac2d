/**
 * Creates a painter from its class name.
 */
public class PainterLoader
{
   protected String className = "";
   protected Painter painter = null;

   public void setClassName(String className)
   {
      this.className = className;
   }

   /**
    * Needs setClassName first; a reflection or cast failure propagates and leaves painter
    * unchanged.
    */
   public void load() throws Exception
   {
      painter = (Painter)Class.forName(className).getDeclaredConstructor().newInstance();
      // MPainter instances get a back-reference to this loader.
      if (painter instanceof MPainter) ((MPainter)painter).painterLoader = this;
   }

   public Painter getPainter()
   {
      return painter;
   }
}
