/*
 * Keeps key bindings in the order they were added; add appends to the public entries vector and
 * does not check for duplicates or nulls.
 */
import java.util.Vector;

/**
 * The function keys registered by a painter.
 */
public class ActionRegistry
{
   public static final int KEY_F1 = java.awt.event.KeyEvent.VK_F1;
   public static final int KEY_F2 = java.awt.event.KeyEvent.VK_F2;
   public static final int KEY_F3 = java.awt.event.KeyEvent.VK_F3;

   public Vector entries = new Vector();

   public void add(Binding binding)
   {
      entries.addElement(binding);
   }
}
