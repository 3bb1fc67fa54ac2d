import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the example project in a temporary folder, the PLC stand-in serving it, and the viewer
 * started by the launcher against the stand-in, as a user runs them.
 */
public class Viewer
{
   public File dir;
   public PlcStandIn plc;
   public IMasterLauncher launcher;
   public IMaster applet;

   /** a copy of the example project with its views written */
   public Viewer() throws Exception
   {
      // Each test works on its own copy, so views written or pages changed here never touch the
      // example folder.
      dir = Files.createTempDirectory("imaster").toFile();
      // Only the top-level files are copied, and the example folder must sit in the working
      // directory.
      for (File f : new File("example").listFiles()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
      TeqWriter.main(new String[] { dir.getPath() });
      // Port 0 lets the system pick a free port; launch reads it back through getPort.
      plc = new PlcStandIn(0, dir).start();
   }

   /** the example page with a parameter replaced (a null value removes it) */
   public void param(String name, String value) throws Exception
   {
      File page = new File(dir, "index.html");
      String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
      // The name goes into a regular expression as it stands, and every matching line is removed
      // together with its newline.
      html = html.replaceAll("<param name=\"" + name + "\" value=\"[^\"]*\">\n", "");
      // The parameter is added just before the closing applet tag, so a page without that tag
      // stays unchanged.
      if (value != null) html = html.replace("</applet>", "<param name=\"" + name + "\" value=\"" + value + "\">\n</applet>");
      Files.write(page.toPath(), html.getBytes("UTF-8"));
   }

   public IMaster launch() throws Exception
   {
      launcher = new IMasterLauncher(new java.net.URL("http://127.0.0.1:" + plc.getPort() + "/index.html"));
      applet = launcher.launch();
      // The results of both waits are not checked; after a timeout the applet is returned as it
      // is.
      waitFor(() -> AppRuntime.appletStarted && applet.drawDone, 5000);
      // The view is only waited for when the applet reports appReady.
      if (applet.appReady) waitFor(() -> painted(applet.getCurrentPicture()), 5000);
      return applet;
   }

   /** the view has been drawn */
   public static boolean painted(TeqPicture view)
   {
      // The view counts as drawn once its first painter has a width above zero.
      return (view != null) && (((MPainter)view.getPageInfo().getPainterInfo(0).getPainter()).getWidth() > 0);
   }

   public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException
   {
      long end = System.currentTimeMillis() + millis;
      // The condition is checked before the clock, so a condition that is already true returns at
      // once even with 0 ms; polling every 20 ms can overrun the limit by about one poll.
      while (!condition.getAsBoolean())
      {
         if (System.currentTimeMillis() > end) return false;
         Thread.sleep(20);
      }
      return true;
   }

   /** a user's input, run on the AWT event thread as AWT hands it on */
   public static void input(Runnable input)
   {
      try
      {
         java.awt.EventQueue.invokeAndWait(input);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }

   /** a press and a release of the mouse at the point */
   public void click(int x, int y)
   {
      long t = System.currentTimeMillis();
      input(() -> {
         applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
         applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
      });
   }

   /** stops the applet and waits for the end of its refresh loop, which works on the static AppRuntime */
   public void stop()
   {
      if (applet != null)
      {
         applet.stop();
         launcher.frame.dispose();
         try
         {
            // One refresh period plus 200 ms lets the loop finish its pass before the shared state
            // is reset below.
            Thread.sleep(applet.period + 200);
         }
         catch (InterruptedException e)
         {
         }
      }
      applet = null;
      plc.stop();
      // This is reset so that the next test's launch waits for its own start.
      AppRuntime.appletStarted = false;
   }
}
