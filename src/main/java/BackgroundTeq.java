import java.awt.Component;
import java.awt.Graphics;
import java.io.File;
import java.net.URL;
import java.util.Vector;

/**
 * cette classe permet de gerer les painters d'un fichier .teq de fond.
 */
public class BackgroundTeq
{
   protected File file = null; //Dateiname
   protected Vector painters = new Vector();
   protected boolean enabled = false; //is this part of the background ?
   protected TeqFileParser parsedTeq = null;

   /**
    * Retourne la liste des painters contenus dans ce calque
    * @return vector liste de painters
    */
   public Vector getPainters()
   {
      return painters;
   }

   /**
    * Specifie le file
    * @param file le fichier teq
    */
   public void setFile(File file)
   {
      this.file = file;
   }

   /**
    * Enables of disables this teq
    * @param enable if true, the teq will me drawn
    */
   public void setEnabled(boolean enable)
   {
      enabled = enable;
   }

   /**
    * Returns if the tech is active
    * @return boolean
    */
   public boolean isEnabled()
   {
      return enabled;
   }

   /**
    * charge les painters contenus dans le file ********.teq
    * les painters visibles seront dessines lorsqu'on fait alors drawPainters(...)
    */
   public void loadBackPainters()
   {
      try
      {
         TeqContent content = null;
         // Without an applet the teq is read from the local file. In an applet it is fetched by
         // URL using only the file name, not its directory.
         if (AppRuntime.applet == null)
         {
            try
            {
               parsedTeq = new TeqFileParser(file);
            }
            catch (Exception ex)
            {
               parsedTeq = null;
               System.out.println(" error while parsing TeqFile file in " + "BackgroundTeq.loadBackPainters() " + ex.getMessage());
            }
         }
         else if (content == null)
         {
            try
            {
               URL teqUrl = null;
               // a configured server takes precedence over the document base
               if ((AppRuntime.dataServer != null) && (AppRuntime.eclipseIp != null) && (AppRuntime.eclipseIp.length() > 0))
               {
                  String urlString = AppRuntime.dataServer.protocol + "//" + AppRuntime.eclipseIp + "/" + file.getName();
                  teqUrl = new URL(urlString);
               }
               if (teqUrl == null)
               {
                  // Used when no server is configured: the file name is resolved against the
                  // applet's document base.
                  teqUrl = new URL(AppRuntime.applet.getDocumentBase(), file.getName());

               }
               parsedTeq = new TeqFileParser(teqUrl);
            }
            catch (Exception ex)
            {
               parsedTeq = null;
               System.out.println(" error while parsing TeqFile url in " + "BackgroundTeq.loadBackPainters() " + ex.getMessage());
            }
         }
         if ((content == null) && (parsedTeq != null))
         {
            content = parsedTeq.getContent();
         }
         // Cleared even when parsing failed, so a failed load leaves no painters rather than the
         // previous ones.
         painters.removeAllElements();
         if (content != null)
         {
            for (int i = 0; i < content.getPainterInfos().size(); i++)
            {
               PainterInfo painterInfo = content.getPainterInfos().getPainterInfo(i);
               // The list holds PainterInfo entries, which drawPainters casts back.
               painters.addElement(painterInfo);               
            }

            // teqs contained in a background teq are not loaded, they could lead to infinite loops
            if (content.getBackgroundTeqs().size() > 0)
            {
               System.out.println("WARNING in BackgroundTeq.loadBackPainters() " + "the defined background teq " + file.getName()
                                  + " also contains background teqs , since this could bring to infinite loops" +
                                  " those new background teqs won't be loaded !");
            }
         }
      }
      catch (Exception ex)
      {
         System.out.println("Exception in BackgroundTeq.loadBackPainters() " + ex.getMessage());
      }
   }

   /**
    * dessine les painters preparees dans la methode loadBackPainters()
    * @param g
    * @param owner
    */
   public void drawPainters(Graphics g, Component owner)
   {
      // An exception from one painter skips the remaining ones for this draw.
      try
      {
         // In an applet every teq is drawn; the enabled flag only filters outside one.
         if (AppRuntime.applet == null && !enabled)
         {
            return; // dans la visu. synoptique, on dessine seulement les teq activees.
         }
         for (int i = 0; i < painters.size(); i++)
         {
            PainterInfo pi = (PainterInfo)painters.elementAt(i);

            Painter painter = pi.getPainter();
            FontStyle fontStyle = pi.getGeometry();

            // The font is set for each painter because each geometry carries its own.
            g.setFont(fontStyle.getFont());
            painter.paint(g, fontStyle.getX(), fontStyle.getY(), fontStyle.getWidth(), fontStyle.getHeight(),
                      fontStyle.getForeground(), fontStyle.getBackground(), fontStyle.isBordered(), fontStyle.isRaised(),
                      owner, TeqContent.mode, fontStyle.getBorderStyle(), fontStyle.getBorderWidth());

            // get the real w and h.
            if (painter instanceof XPolygoneP)
            {
               XPolygoneP poly = (XPolygoneP)painter;
               // Stores the point span as the size after painting. For example, min (10,5) and max
               // (40,25) give width 30 and height 20. Only later draws and hit tests see the new
               // size.
               int w = poly.getMaxPoint().x - poly.getMinPoint().x;
               int h = poly.getMaxPoint().y - poly.getMinPoint().y;
               fontStyle.setHeight(h);
               fontStyle.setWidth(w);
            }
            else if (painter instanceof XPolylineP)
            {
               XPolylineP poly = (XPolylineP)painter;
               int w = poly.getMaxPoint().x - poly.getMinPoint().x;
               int h = poly.getMaxPoint().y - poly.getMinPoint().y;
               fontStyle.setHeight(h);
               fontStyle.setWidth(w);
            }
         }
      }
      catch (Exception ex)
      {
         System.out.println("Exception in BackgroundTeq.drawPainters() " + ex.getMessage());
      }
   }
}
