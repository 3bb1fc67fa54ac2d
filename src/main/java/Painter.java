import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A painter of a view, drawn at the bounds of its geometry.
 */
public interface Painter
{
   public void paint(Graphics g, int x, int y, int w, int h, Color fg, Color bg,
                     boolean bordered, boolean raised, Component comp, int mode, int style, int borderWidth);
}
