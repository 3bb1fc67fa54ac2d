import java.awt.Cursor;

/**
 * Helpers of the actions run from the views.
 */
public class ActionUtil
{
   /** forgets the applet context kept by the URL actions of a previous start */
   public static void initialize()
   {
      ActionRunner.appletContext = null;
      ActionRunner.documentBase = null;
   }

   /** the page is left for a document: the wait cursor of the running action is taken back */
   public static void prepare()
   {
      if (AppRuntime.mainFrame != null) AppRuntime.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }
}
