import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Live values and mirror browsing: the refresh loop reads the PPOs from the PLC stand-in, the painters show them. */
public class LiveValuesTest extends ViewerTest
{
   /**
    * Callers cast the result again, to the concrete painter type they expect at that index.
    */
   static MPainter painter(IMaster applet, int index)
   {
      return (MPainter)applet.getCurrentPicture().getPageInfo().getPainterInfo(index).getPainter();
   }

   @Test
   public void aValueChangedInThePlcShowsInItsTextField() throws Exception
   {
      // Assigning the inherited viewer field lets tearDown stop this viewer after the test.
      viewer = new Viewer();
      IMaster applet = viewer.launch();
      TextFieldP field = (TextFieldP)painter(applet, 1);
      // format turns the field's raw text into its shown form, with the unit " C" appended.
      assertTrue(Viewer.waitFor(() -> "21.5 C".equals(field.variable.format(field.text)), 3000));
      viewer.plc.memory.put("MW10", "33.25");
      // 33.25 is expected to show with one decimal, as 33.2.
      assertTrue(Viewer.waitFor(() -> "33.2 C".equals(field.variable.format(field.text)), 3000));
   }

   @Test
   public void aPpoMissingInThePlcKeepsTheLoopRunning() throws Exception
   {
      viewer = new Viewer();
      IMaster applet = viewer.launch();
      viewer.plc.memory.remove("MW10");
      // runCount is taken after the address is removed, so more than two further runs prove that
      // the loop kept going despite the failing read.
      int runs = IMaster.runCount;
      assertTrue(Viewer.waitFor(() -> IMaster.runCount > runs + 2, 3000));
      // The values read before the removal stay in the data server.
      assertEquals("21.5", AppRuntime.dataServer.getValue("Temperature"));
      assertEquals("40", AppRuntime.dataServer.getValue("Setpoint"));
   }

   @Test
   public void blinkAutoIncrementAndInactivityEntriesChange() throws Exception
   {
      viewer = new Viewer();
      IMaster applet = viewer.launch();
      String blink = AppRuntime.propertyStore.getValue(AppRuntime.blinkKey);
      assertTrue(Viewer.waitFor(() -> !blink.equals(AppRuntime.propertyStore.getValue(AppRuntime.blinkKey)), 2000));
      assertTrue(Viewer.waitFor(() -> Integer.parseInt(AppRuntime.propertyStore.getValue(AppRuntime.autoIncKey)) >= 2, 3000));
      assertTrue(Viewer.waitFor(() -> !"0".equals(AppRuntime.propertyStore.getValue(AppRuntime.inactivityKeyA)), 3000));
      TextFieldP field = (TextFieldP)painter(applet, 1);
      // A single typed key counts as activity, and both inactivity entries drop back to "0".
      field.keyTyped(new KeyEvent(applet, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'));
      assertEquals("0", AppRuntime.propertyStore.getValue(AppRuntime.inactivityKeyA));
      assertEquals("0", AppRuntime.propertyStore.getValue(AppRuntime.inactivityMinutesKey));
   }

   @Test
   public void tagFilesOverrideThePageParameters() throws Exception
   {
      viewer = new Viewer();
      // The tag file is written before launch so that the launcher reads it. Period 200 replaces
      // the page's 500, the value that StartTest asserts.
      Files.write(new File(viewer.dir, "tags.csv").toPath(), "Period;200\nMessageBox;Second.teq\n".getBytes());
      viewer.param("IMASTERHTMLTAGSFILENAME", "tags.csv");
      IMaster applet = viewer.launch();
      assertEquals(200, applet.period);
      assertEquals("Second.teq", applet.messageBoxTeq);
   }

   @Test
   public void mirrorModeShowsTheViewNamedByTheMirrorPpo() throws Exception
   {
      viewer = new Viewer();
      // ShownView must hold a view name before launch. Chart.teq is view 3 and Second.teq is view
      // 1.
      viewer.plc.memory.put("ShownView", "Chart.teq");
      viewer.param("BrowsingMode", "MIRROR");
      viewer.param("MirrorPPOName", "ShownView");
      IMaster applet = viewer.launch();
      assertTrue(Viewer.waitFor(() -> AppRuntime.getCurrentPictureNr() == 3, 3000));
      viewer.plc.memory.put("ShownView", "Second.teq");
      assertTrue(Viewer.waitFor(() -> AppRuntime.getCurrentPictureNr() == 1, 3000));
   }
}
