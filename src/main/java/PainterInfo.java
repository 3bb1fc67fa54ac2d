/**
 * <code>PainterInfo</code> associates a <code>Painter</code> with its geometry
 * and its drawing order.
 */
public class PainterInfo
{
   protected Painter painter;
   protected FontStyle geometry;
   public int order = 0; 

   /**
    * constructor with all parameters
    */
   public PainterInfo(Painter painter, FontStyle geometry)
   {
      this.painter = painter;
      this.geometry = geometry;
      // The geometry points back to its PainterInfo; a null geometry throws here.
      this.geometry.setOwner(this);
      order = 0;
   }

   /**
    * default constructor
    */
   public PainterInfo()
   {
      // Placeholder painter and geometry, so neither is null after default construction.
      painter = new XRectangleP();
      geometry = new FontStyle();
      geometry.setOwner(this);
      order = 0;
   }

   /**
    * Returns a deep clone of this object
    * 
    * @return the clone of this object
    */
   public PainterInfo copy()
   {
      PainterInfo ret = new PainterInfo();
      Painter archivePainter = null;
      Object internalParams = null;
      // EPainter is tested first. Other painters are rebuilt from their class name only. If
      // loading fails, or the painter is null, the copy gets a null painter.
      if( painter instanceof EPainter)
      {
         archivePainter = ((EPainter)painter).copyPainter();
      }
      else if( painter instanceof Painter)
      {
         try
         {
            PainterLoader loader = new PainterLoader();
            loader.setClassName(painter.getClass().getName());
            loader.load();
            archivePainter = loader.getPainter();
         }
         catch (Exception e)
         {
            System.out.println("! Exception in PainterInfo.copy(), " + e.getMessage());
         }
      }
      // The new geometry is owned by the copy, not by this object.
      FontStyle fontStyle = new FontStyle(geometry.getWidth(), geometry.getHeight(),
                                          geometry.getX(), geometry.getY(),
                                          geometry.getForeground(), geometry.getBackground(),
                                          geometry.isBordered(), geometry.isRaised(), 
                                          geometry.getFont(), geometry.getText(), 
                                          ret, geometry.getBorderStyle(), 
                                          geometry.getBorderWidth());
      ret.setPainter(archivePainter);
      ret.setGeometry(fontStyle);
      ret.order = order;
      return ret;
   }

   /**
    * Returns the painter
    *
    * @return the painter
    */
   public Painter getPainter()
   {
      return painter;
   }

   /**
    * sets a new painter
    *
    * @param painter
    */
   public void setPainter(Painter painter)
   {
      this.painter = painter;
   }

   /**
    * Returns the geometry
    *
    * @return the geometry
    */
   public FontStyle getGeometry()
   {
      return geometry;
   }

   /**
    * sets a new geometry
    *
    * @param geometry
    */
   public void setGeometry(FontStyle geometry)
   {
      this.geometry = geometry;
   }

   /**
    * verifie si cette painter contient les coordonnees indiquees.
    * @param xp la coordonnee x, en pixels
    * @param yp la coordonnee y, en pixels
    * @return boolean 
    */
   public boolean containsCoordinates(int xp, int yp)
   {
      boolean res = false;

      int painterX = 0;
      int painterY = 0;
      int painterW = 0;
      int painterH = 0;

      try
      {
         // Painter offsets and sizes apply only to an EPainter in an applet. Otherwise they stay 0
         // and only the geometry counts.
         if (painter != null && AppRuntime.applet != null)
         {
            if (painter instanceof EPainter)
            {
               EPainter ePainter = (EPainter)painter;
               ePainter.updateBounds();
               painterX = ePainter.getPainterX();
               painterY = ePainter.getPainterY();
               painterW = ePainter.getPainterWidth();
               painterH = ePainter.getPainterHeight();
            }
         }
         // Both edges are inclusive: x 10 and width 30 with zero painter offsets accept 10 to 40.
         res = xp >= painterX + geometry.x;
         res &= xp <= painterX + geometry.x + painterW + geometry.width;
         res &= yp >= painterY + geometry.y;
         res &= yp <= painterY + geometry.y + painterH + geometry.height;
      }
      catch (Exception ex)
      {
         System.out.println("! Excetion in PainterInfo.containsCoordinates() " + ex.getMessage());
      }
      return res;
   }
}
