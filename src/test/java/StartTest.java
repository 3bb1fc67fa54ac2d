/*
 * Covers start-up and view loading. Each test builds a Viewer, may change a page parameter or a
 * view file before launch, and then inspects the applet's views and warning list. The view helper
 * reads the loaded TeqPicture of a view number out of teqViews, where null means that view is not
 * loaded. The tests cover errors from a missing applet name or view, a truncated view file, and
 * the lazy keep-nothing loading mode.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** Start and the loading modes: the launcher starts the applet against the PLC stand-in. */
public class StartTest extends ViewerTest
{
   /**
    * Each teqViews entry is a Vector whose first element is the view's TeqPicture, or null while
    * that view is not held.
    */
   static TeqPicture view(IMaster applet, int nr)
   {
      return (TeqPicture)((Vector)applet.teqViews.elementAt(nr)).elementAt(0);
   }

   @Test
   public void startShowsTheMainViewAndLoadsAllViews() throws Exception
   {
      viewer = new Viewer();
      IMaster applet = viewer.launch();
      assertEquals(640, applet.getWidth());
      assertEquals(480, applet.getHeight());
      assertEquals(500, applet.period);
      // Five views are configured. View 4 is the init container, which is drawn and then dropped.
      assertEquals(5, applet.teqViews.size());
      assertEquals(0, AppRuntime.getCurrentPictureNr());
      assertEquals("Main.teq", applet.getCurrentPicture().getSource().getName());
      assertEquals(10, applet.getCurrentPicture().getPageInfo().size());
      assertNotNull(view(applet, 1));
      assertNull("the init container is drawn once and not kept", view(applet, 4));
      assertEquals("guest", AppRuntime.propertyStore.getValue("Operator"));
      assertEquals("MW10", ClonedField.findByName("Temperature").ppoKey);
      assertTrue(applet.warningMessages.isEmpty());
   }

   @Test
   public void missingAppletNameShowsTheErrorAndDoesNotCrash() throws Exception
   {
      viewer = new Viewer();
      // A null value removes the parameter from the page entirely.
      viewer.param("AppletName", null);
      IMaster applet = viewer.launch();
      // The expected message is errorPrefix followed by the parameter name and " ]".
      assertTrue(applet.warningMessages.contains(AppRuntime.errorPrefix + "AppletName ]"));
      assertEquals(0, applet.teqViews.size());
      assertFalse(applet.appReady);
   }

   @Test
   public void missingViewShowsTheErrorAndTheViewerStaysOnAValidView() throws Exception
   {
      viewer = new Viewer();
      viewer.param("TEQ1Name", "Missing.teq");
      // a view cut short in its last painter is not loaded half
      Path chart = new File(viewer.dir, "Chart.teq").toPath();
      // Chart.teq is cut by its final byte, so its last painter is incomplete and the view must
      // fail as a whole.
      Files.write(chart, Arrays.copyOf(Files.readAllBytes(chart), (int)Files.size(chart) - 1));
      IMaster applet = viewer.launch();
      // Both failed files are listed under errorHeader, each indented by two spaces.
      assertTrue(applet.warningMessages.contains(AppRuntime.errorHeader));
      assertTrue(applet.warningMessages.contains("  Missing.teq"));
      assertTrue(applet.warningMessages.contains("  Chart.teq"));
      // Asking for the failed view 1 adds viewErrorHeader, and the viewer stays on view 0.
      AppRuntime.setCurrentPicture(1);
      assertTrue(Viewer.waitFor(() -> applet.warningMessages.contains(AppRuntime.viewErrorHeader), 3000));
      assertEquals(0, AppRuntime.getCurrentPictureNr());
   }

   @Test
   public void aMissingMainViewWarnsOncePerPeriodAndDoesNotAskForMorePaints() throws Exception
   {
      viewer = new Viewer();
      viewer.param("MainTEQName", "Gone.teq");
      // The main view and view 0 both name a file that does not exist, so no valid view is left to
      // fall back on.
      viewer.param("TEQ0Name", "Gone.teq");
      IMaster applet = viewer.launch();
      assertTrue(Viewer.waitFor(() -> applet.warningMessages.contains(AppRuntime.viewErrorHeader), 3000));
      int before = applet.warningMessages.size();
      Thread.sleep(4 * applet.period);
      // Four periods of sleep at one paint per period and two warnings per paint give 8 new
      // warnings; the bound of 16 allows twice that.
      assertTrue("two warnings a paint, one paint a period", applet.warningMessages.size() - before <= 16);
   }

   @Test
   public void keepNothingLoadsAViewWhenShownAndReleasesTheOthers() throws Exception
   {
      viewer = new Viewer();
      // the mode as a page writes it, with its character entities
      viewer.param("LoadingMode", "Load When Needed &amp; Keep &#78;othing");
      IMaster applet = viewer.launch();
      assertTrue("loaded when first shown", Viewer.waitFor(() -> view(applet, 0) != null, 3000));
      assertNull("not loaded before it is shown", view(applet, 1));
      assertNotNull("the message box view is loaded at init", view(applet, 2));
      // The click at (30, 140) jumps to view 1, which loads it and releases view 0.
      viewer.click(30, 140);
      assertTrue(Viewer.waitFor(() -> view(applet, 1) != null, 3000));
      assertEquals(1, AppRuntime.getCurrentPictureNr());
      assertNull("released on the jump", view(applet, 0));
      assertNotNull("the message box view is kept", view(applet, 2));
   }
}
