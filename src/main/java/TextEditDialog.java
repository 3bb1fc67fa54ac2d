import java.awt.Frame;

/**
 * The touch dialog: a modal dialog that writes any text to the variable.
 */
public class TextEditDialog extends NumericEditDialog
{
   public TextEditDialog(Frame owner, String title, boolean modal, ActionValue variable)
   {
      super(owner, title, modal, variable);
   }

   protected boolean accepts(String text)
   {
      return true;
   }
}
