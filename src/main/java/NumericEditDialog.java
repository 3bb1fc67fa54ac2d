/*
 * Edits one value through a text field. setVariable loads the value's current text, and
 * actionPerformed handles Enter in the field, OK and Cancel along one path. Closing the window
 * hides the dialog without writing.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog that edits a variable's value: OK (or Enter) writes a number to the variable, Cancel writes nothing.
 */
public class NumericEditDialog extends Dialog implements ActionListener
{
   protected ActionValue variable;
   public TextField input = new TextField(12);
   public Button ok = new Button("OK");
   public Button cancel = new Button("Cancel");

   public NumericEditDialog(Frame owner, String title, boolean modal, ActionValue variable)
   {
      super(owner, title, modal);
      this.variable = variable;
      add(input, BorderLayout.CENTER);
      Panel buttons = new Panel();
      buttons.add(ok);
      buttons.add(cancel);
      add(buttons, BorderLayout.SOUTH);
      input.addActionListener(this);
      ok.addActionListener(this);
      cancel.addActionListener(this);
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            setVisible(false);
         }
      });
      pack();
   }

   public void setVariable(ActionValue variable)
   {
      this.variable = variable;
      // The constructor does not fill the field, so setVariable is what shows the current value
      // before the dialog opens.
      input.setText(variable.getString());
   }

   /** a numeric entry is accepted */
   protected boolean accepts(String text)
   {
      try
      {
         Double.parseDouble(text.trim());
         return true;
      }
      catch (Exception e)
      {
         System.out.println("! NumericEditDialog: '" + text + "' is not a number, nothing written");
         return false;
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      // Any source other than Cancel, meaning OK or Enter in the field, tries to write.
      if (e.getSource() != cancel)
      {
         String text = input.getText();
         // A rejected entry returns before hiding, so the dialog stays open for correction.
         if (!accepts(text)) return;
         // The trimmed text is written as typed, so " 42 " becomes "42" and "1e3" is kept in that
         // form.
         variable.setValue(text.trim());
      }
      setVisible(false);
   }
}
