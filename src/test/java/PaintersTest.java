import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import org.junit.Test;

/** The input painters of the main view show, edit and write their values. */
public class PaintersTest extends ExampleViewerTest
{
   MPainter painter(int index)
   {
      return LiveValuesTest.painter(applet, index);
   }

   @Test
   public void theTextFieldEditsInlineAndWritesTheValue() throws Exception
   {
      TextFieldP field = (TextFieldP)painter(1);
      // The repaint gets the painter to take up its current value; the test then polls until the
      // field's text matches.
      applet.repaint();
      assertTrue(Viewer.waitFor(() -> "21.5".equals(field.text), 3000));
      // The point (30, 50) lies inside text field painter 1.
      viewer.click(30, 50);
      assertTrue(field.textField.isVisible());
      assertEquals("21.5 C", field.textField.getText());
      // setText followed by ACTION_PERFORMED acts like pressing Enter, which writes the value and
      // closes the editor.
      Viewer.input(() -> {
         field.textField.setText("25");
         field.textField.dispatchEvent(new ActionEvent(field.textField, ActionEvent.ACTION_PERFORMED, "25"));
      });
      assertEquals("25", viewer.plc.memory.get("MW10"));
      assertFalse(field.textField.isVisible());
      viewer.click(30, 50);
      Viewer.input(() -> {
         field.textField.setText("99");
         // Releasing ESC closes the editor without writing, so MW10 keeps "25" even though "99"
         // was typed.
         field.textField.dispatchEvent(new KeyEvent(field.textField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
      });
      assertFalse(field.textField.isVisible());
      assertEquals("25", viewer.plc.memory.get("MW10"));
      // the touch dialog action edits inline as well
      field.actions.get(0).actionType = ActionRunner.POP_UP_TOUCH_DIALOG;
      viewer.click(30, 50);
      assertTrue(field.textField.isEditable());
   }

   static NumericEditDialog dialog()
   {
      // Returns the first visible NumericEditDialog among all windows, or null when none is
      // showing.
      for (Window w : Window.getWindows()) if ((w instanceof NumericEditDialog) && w.isVisible()) return (NumericEditDialog)w;
      return null;
   }

   @Test
   public void theNumericDialogWritesANumberAndNothingElse() throws Exception
   {
      // The click runs on a separate thread, so the test thread stays free to wait for the dialog
      // and drive it.
      new Thread(() -> viewer.click(170, 50)).start();
      assertTrue(Viewer.waitFor(() -> dialog() != null, 3000));
      NumericEditDialog d = dialog();
      assertEquals("40", d.input.getText());
      Viewer.input(() -> {
         d.input.setText("abc");
         // "abc" is refused: the dialog stays open and MW12 keeps "40".
         d.actionPerformed(new ActionEvent(d.ok, ActionEvent.ACTION_PERFORMED, "OK"));
      });
      assertTrue(d.isVisible());
      assertEquals("40", viewer.plc.memory.get("MW12"));
      Viewer.input(() -> {
         d.input.setText("42.5");
         d.actionPerformed(new ActionEvent(d.ok, ActionEvent.ACTION_PERFORMED, "OK"));
      });
      assertFalse(d.isVisible());
      assertEquals("42.5", viewer.plc.memory.get("MW12"));
   }

   @Test
   public void aPasswordFieldShowsStars() throws Exception
   {
      AppRuntime.propertyStore.setValue("Password", "secret");
      TextFieldP field = (TextFieldP)painter(3);
      applet.repaint();
      // The six-character "secret" is shown as eight stars, so the mask's length does not follow
      // the value's length.
      assertTrue(Viewer.waitFor(() -> field.masked && "********".equals(field.text), 3000));
   }

   @Test
   public void theDropDownListWritesTheChosenIndexAndItem() throws Exception
   {
      DropDownListP list = (DropDownListP)painter(4);
      applet.repaint();
      // The list starts at index 1, the value the example project supplies.
      assertTrue(Viewer.waitFor(() -> list.selectedIndex == 1, 3000));
      viewer.click(30, 90);
      assertTrue(list.popupList.isVisible());
      assertEquals(3, list.popupList.getItemCount());
      assertEquals(1, list.popupList.getSelectedIndex());
      Viewer.input(() -> {
         // Item 2 is selected and the change event is fired with its text: the index is written to
         // MW16 as "2", and the item text to MS20.
         list.popupList.select(2);
         list.popupList.dispatchEvent(new ItemEvent(list.popupList, ItemEvent.ITEM_STATE_CHANGED, "Automatic", ItemEvent.SELECTED));
      });
      assertEquals("2", viewer.plc.memory.get("MW16"));
      assertEquals("Automatic", viewer.plc.memory.get("MS20"));
      assertFalse(list.popupList.isVisible());
   }
}
