/*
 * Tests the runtime actions by writing a view with one painter through TeqWriter, loading it into
 * a TeqPicture and pressing it. Results are checked in AppRuntime.propertyStore or in the
 * simulated PLC memory of viewer. Some tests click the example viewer directly instead. The
 * file-name test answers the modal file dialogs from a background thread.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;

/** The actions of a view's painters, loaded by the view and run on a press. */
public class ActionsTest extends ExampleViewerTest
{
   static final String VAR = ActionValue.VARIABLE, TEXT = ActionValue.TEXT;

   /** a view of one painter a given action, pressed: returns what the press ran */
   int press(TeqWriter.Action action) throws Exception
   {
      TeqWriter writer = new TeqWriter(Color.white);
      writer.painter("XRectangleP", 0, 0, 50, 50).action(action);
      writer.save(new File(viewer.dir, "Actions.teq"));
      TeqPicture view = new TeqPicture(applet, "Actions.teq");
      assertEquals(1, view.mouseDown(10, 10));
      return ((MPainter)view.getPageInfo().getPainterInfo(0).getPainter()).mouseUp(10, 10);
   }

   static TeqWriter.Action action(int code)
   {
      return new TeqWriter.Action(TeqWriter.MOUSE_UP, code);
   }

   String store(String key)
   {
      // A key that was never set reads as an empty string.
      return AppRuntime.propertyStore.getValue(key);
   }

   @Test
   public void jumpsBetweenViewsByName() throws Exception
   {
      viewer.click(30, 140);
      assertEquals(1, AppRuntime.getCurrentPictureNr());
      // Waits up to 3000 ms for the new view to be painted before clicking back, so the second
      // click reaches the view that was switched to.
      assertTrue(Viewer.waitFor(() -> Viewer.painted(applet.getCurrentPicture()), 3000));
      viewer.click(30, 50);
      assertEquals(0, AppRuntime.getCurrentPictureNr());
   }

   @Test
   public void valueActionsReachTheirDestinations() throws Exception
   {
      press(action(TeqWriter.WRITE).to(VAR, "Setpoint").from(TEXT, "12"));
      assertEquals("12", viewer.plc.memory.get("MW12"));
      AppRuntime.propertyStore.setValue("Text", "ab");
      press(action(TeqWriter.ADD).to(VAR, "Text").from(TEXT, "cb"));
      assertEquals("abcb", store("Text"));
      // Every occurrence of "b" is removed: "abcb" becomes "ac".
      press(action(TeqWriter.REMOVE).to(VAR, "Text").from(TEXT, "b"));
      assertEquals("ac", store("Text"));
      AppRuntime.propertyStore.setValue("Lines", "one\\ntwo\\nthree");
      // The lines are separated by a literal backslash followed by n. Index 1 removes "two", and
      // the result ends with a separator.
      press(action(TeqWriter.REMOVE_LINE).to(VAR, "Lines").from(TEXT, "1"));
      assertEquals("one\\nthree\\n", store("Lines"));
      AppRuntime.propertyStore.setValue("Lamp", "OFF");
      press(action(TeqWriter.TOGGLE).from(VAR, "Lamp").args(TEXT, "OFF", TEXT, "ON"));
      assertEquals("ON", store("Lamp"));
      press(action(TeqWriter.TOGGLE).from(VAR, "Lamp").args(TEXT, "OFF", TEXT, "ON"));
      assertEquals("OFF", store("Lamp"));
      AppRuntime.propertyStore.setValue("Count", "5");
      press(action(TeqWriter.INCREMENT).to(VAR, "Count").from(TEXT, "3"));
      assertEquals("8", store("Count"));
      // 5 + 3 is written as "8" without a decimal part, while adding 0.5 keeps the decimal: "8.5".
      press(action(TeqWriter.INCREMENT).to(VAR, "Count").from(TEXT, "0.5"));
      assertEquals("8.5", store("Count"));
   }

   @Test
   public void aFalseConditionKeepsTheActionFromRunning() throws Exception
   {
      AppRuntime.propertyStore.setValue("Enabled", "0");
      press(action(TeqWriter.WRITE).to(VAR, "Target").from(TEXT, "x").when(2, VAR, "Enabled", TEXT, "1"));
      // With Enabled at "0" the condition fails, so Target is still unset and reads as "".
      assertEquals("", store("Target"));
      AppRuntime.propertyStore.setValue("Enabled", "1");
      press(action(TeqWriter.WRITE).to(VAR, "Target").from(TEXT, "x").when(2, VAR, "Enabled", TEXT, "1"));
      assertEquals("x", store("Target"));
   }

   @Test
   public void operationsWriteTheirResultAndADivisionByZeroWritesNothing() throws Exception
   {
      viewer.click(310, 140);
      assertEquals("61.5", viewer.plc.memory.get("MW14"));
      press(action(TeqWriter.OPERATION).to(VAR, "R").from(TEXT, "/").args(TEXT, "10", TEXT, "4"));
      // "/" writes ten decimals, "DIV" the integer quotient, and "%" the remainder: 11 % 4 = 3.
      assertEquals("2.5000000000", store("R"));
      press(action(TeqWriter.OPERATION).to(VAR, "R").from(TEXT, "DIV").args(TEXT, "10", TEXT, "4"));
      assertEquals("2", store("R"));
      press(action(TeqWriter.OPERATION).to(VAR, "R").from(TEXT, "%").args(TEXT, "11", TEXT, "4"));
      assertEquals("3", store("R"));
      press(action(TeqWriter.OPERATION).to(VAR, "R").from(TEXT, "/").args(TEXT, "10", TEXT, "0"));
      press(action(TeqWriter.OPERATION).to(VAR, "R").from(TEXT, "DIV").args(TEXT, "10", TEXT, "0"));
      // Both divisions by zero leave R at the "3" written by the previous press.
      assertEquals("3", store("R"));
   }

   @Test
   public void localFilesAreWrittenAndAppendedWithTheirStatus() throws Exception
   {
      File file = new File(viewer.dir, "local.txt");
      press(action(TeqWriter.WRITE_FILE).to(TEXT, file.getPath()).from(TEXT, "hello"));
      assertEquals("1", viewer.plc.memory.get(AppRuntime.writeStatusName));
      press(action(TeqWriter.APPEND_FILE).to(TEXT, file.getPath()).from(TEXT, " world"));
      assertEquals("1", viewer.plc.memory.get(AppRuntime.appendStatusName));
      assertEquals("hello world", new String(Files.readAllBytes(file.toPath())));
      press(action(TeqWriter.WRITE_FILE).to(TEXT, "").from(TEXT, "hello"));
      // An empty file name makes the write status -1.
      assertEquals("-1", viewer.plc.memory.get(AppRuntime.writeStatusName));
   }

   /** answers the file dialogs that the actions open with the file, until the test ends */
   void answerFileDialogs(File file)
   {
      // Every 200 ms, for as long as viewer.applet is set, any visible file dialog is filled with
      // the file and hidden, which releases the modal dialog. As a daemon thread it does not keep
      // the JVM running.
      Thread answer = new Thread(() -> {
         while (viewer.applet != null)
         {
            FileDialog d = dialog();
            if (d != null)
            {
               d.setDirectory(file.getParent());
               d.setFile(file.getName());
               d.setVisible(false);
            }
            try
            {
               Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
               return;
            }
         }
      });
      answer.setDaemon(true);
      answer.start();
   }

   static FileDialog dialog()
   {
      for (Window w : Window.getWindows()) if ((w instanceof FileDialog) && w.isVisible()) return (FileDialog)w;
      return null;
   }

   @Test
   public void aLocalFileNameIsChosenAndAFileIsUploadedToThePlc() throws Exception
   {
      File file = new File(viewer.dir, "recipe.txt");
      Files.write(file.toPath(), "speed=5".getBytes());
      answerFileDialogs(file);
      press(action(TeqWriter.GET_FILE_NAME).to(VAR, "Chosen"));
      assertEquals(file.getPath(), store("Chosen"));
      // The press returns 1 because one action ran; the upload is stored under the file's name.
      assertEquals(1, press(action(TeqWriter.FIELD_DOWNLOAD)));
      assertEquals("speed=5", new String((byte[])viewer.plc.uploads.get("recipe.txt")));
      // receiveMessage(null) gives an empty array, not null.
      assertEquals("no answer gives an empty message", 0, new PostURLConnection().receiveMessage(null).length);
   }

   public static class Extern implements RuntimeMouseActionExt
   {
      public void execute(ActionValue destination, ArgumentList arguments)
      {
         destination.setValue(arguments.get(0).getString() + arguments.get(1).getString());
      }
   }

   @Test
   public void otherActionsCallTheCgiTheDocumentAndTheExternClass() throws Exception
   {
      press(action(TeqWriter.WRITE).to(ActionValue.CGI, "").from(TEXT, "cgi-bin/set?Pump=1"));
      assertEquals("1", viewer.plc.memory.get("Pump"));
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // System.out is captured because the document action only prints its request here. The
      // finally block restores the stream even if the press throws.
      System.setOut(new PrintStream(printed, true));
      try
      {
         press(action(TeqWriter.WRITE).to(ActionValue.URL, "_blank").from(TEXT, "help.html"));
      }
      finally
      {
         System.setOut(out);
      }
      // The document is resolved against the PLC's local address and port and is opened in the
      // _blank target.
      assertTrue(printed.toString().contains("showDocument http://127.0.0.1:" + viewer.plc.getPort() + "/help.html _blank"));
      press(action(TeqWriter.EXTERN_CLASS).to(VAR, "Ext").from(TEXT, "ActionsTest$Extern").args(TEXT, "a", TEXT, "b"));
      assertEquals("ab", store("Ext"));
   }
}
