import java.awt.Component;
import java.awt.Graphics;
import java.io.File;
import java.net.URL;

/**
 * A loaded view: its painters drawn in order over its background views; it runs the painters' view events
 * and hands the mouse presses to the painter under the point.
 */
public class TeqPicture
{
   protected IMaster master;
   protected File source;
   protected TeqContent content;
   protected boolean initDone = false;

   public TeqPicture(IMaster master, String fileName) throws Exception
   {
      this.master = master;
      this.source = new File(fileName);
      // Views come from the same server as the PPO reads when it has one, else from the page's
      // folder.
      URL base = ((AppRuntime.dataServer != null) && (AppRuntime.dataServer.base != null)) ? AppRuntime.dataServer.base : master.getDocumentBase();
      content = new TeqFileParser(new URL(base, fileName)).getContent();
      // The background views load their painters once, here.
      for (int i = 0; i < content.getBackgroundTeqs().size(); i++)
      {
         ((BackgroundTeq)content.getBackgroundTeqs().elementAt(i)).loadBackPainters();
      }
   }

   public File getSource()
   {
      return source;
   }

   public TeqContent getPageInfo()
   {
      return content;
   }

   public Component getArea()
   {
      return master;
   }

   protected int runActions(String eventType)
   {
      int count = 0;
      for (int i = 0; i < content.size(); i++)
      {
         Painter painter = content.getPainterInfo(i).getPainter();
         if (painter instanceof MPainter) count += ((MPainter)painter).runActions(eventType);
      }
      return count;
   }

   /** the view is shown: runs its init actions the first time, then its gained focus actions */
   public void activate()
   {
      // The flag is set before the init actions run, so a reentrant activate does not run them
      // again.
      if (!initDone)
      {
         initDone = true;
         runActions(ActionRunner.APPLET_INIT);
      }
      runActions(ActionRunner.VIEW_GAINED_FOCUS);
   }

   /** the view is left: closes the open editors and runs its lost focus actions */
   public void deactivate()
   {
      for (int i = 0; i < content.size(); i++)
      {
         Painter painter = content.getPainterInfo(i).getPainter();
         // Open editors and popups are closed before the lost focus actions run.
         if (painter instanceof TextFieldP) ((TextFieldP)painter).hideEditor();
         if (painter instanceof DropDownListP) ((DropDownListP)painter).hidePopup();
      }
      runActions(ActionRunner.VIEW_LOST_FOCUS);
   }

   public void draw(Graphics g)
   {
      // Backgrounds are drawn first, then the painters in index order, so later painters lie on
      // top.
      for (int i = 0; i < content.getBackgroundTeqs().size(); i++)
      {
         ((BackgroundTeq)content.getBackgroundTeqs().elementAt(i)).drawPainters(g, master);
      }
      for (int i = 0; i < content.size(); i++)
      {
         PainterInfo pi = content.getPainterInfo(i);
         FontStyle fs = pi.getGeometry();
         g.setFont(fs.getFont());
         pi.getPainter().paint(g, fs.getX(), fs.getY(), fs.getWidth(), fs.getHeight(),
                               fs.getForeground(), fs.getBackground(), fs.isBordered(), fs.isRaised(),
                               master, TeqContent.mode, fs.getBorderStyle(), fs.getBorderWidth());
      }
      // The repaint actions run after every draw.
      runActions(ActionRunner.APPLET_REPAINT_EVENT);
   }

   /** the 1-based number of the topmost painter under the point, 0 if none */
   protected int painterAt(int x, int y)
   {
      // The search runs from the last painter to the first, matching the draw order. Hidden
      // painters and those that are not MPainter are skipped.
      for (int i = content.size() - 1; i >= 0; i--)
      {
         PainterInfo pi = content.getPainterInfo(i);
         Painter painter = pi.getPainter();
         // The result is one-based, so 0 can mean none.
         if ((painter instanceof MPainter) && !((MPainter)painter).hidden && pi.containsCoordinates(x, y)) return i + 1;
      }
      return 0;
   }

   public int mouseDown(int x, int y)
   {
      int nr = painterAt(x, y);
      if (nr > 0) ((MPainter)content.getPainterInfo(nr - 1).getPainter()).mouseDown(x, y);
      return nr;
   }

   public int mouseUp(int x, int y)
   {
      int nr = painterAt(x, y);
      if (nr > 0) ((MPainter)content.getPainterInfo(nr - 1).getPainter()).mouseUp(x, y);
      return nr;
   }
}
