/**
 * A painter with its own bounds offsets, that can be copied and pressed.
 */
public interface EPainter extends Painter
{
   public Painter copyPainter();

   public void updateBounds();

   public int getPainterX();

   public int getPainterY();

   public int getPainterWidth();

   public int getPainterHeight();

   public int handleMousePress(int x, int y);
}
