/*
 * Builds one trend curve from the key of its action, registers it in a shared AppRuntime table,
 * and draws the curves it built, each scaled to fill the chart. init splits the key on semicolons
 * and checks three prefixes in turn; every named field becomes a PPO value through ppo. onPress
 * writes STARTLOADINGDATAS into each curve that has a value action. paintMacro records each chart
 * painter it draws for, which contains and remove then query. setAction has to be called before
 * init.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * The trending macro of a chart's TRENDING link. Its key says what it registers:
 * "MON;VALUEPPO" a live curve of the PPO (AppRuntime.curvesByName),
 * "MOFT;CONFIGPPO;STATUSPPO" a curve loaded from the trend database on STARTLOADINGDATAS (AppRuntime.moftCurves),
 * "ROFT;CONFIGPPO;STATUSPPO;XMAXPPO;MODE" a ROFT load of that curve (AppRuntime.loadDescriptors).
 * init() registers them each time the chart is loaded. It paints the registered curves over the chart.
 */
public class TrendingMacroExtSaiaXX7 implements TrendingMacroExt
{
   /**
    * init reads action.value straight away, so it fails if this is still null.
    */
   protected ActionValue action = null;
   protected Vector curves = new Vector();
   protected Vector painters = new Vector();
   protected boolean started = false;

   protected static ActionValue ppo(String name)
   {
      AppRuntime.registerPpo(name);
      return new ActionValue(ActionValue.TYPE_PPO, name);
   }

   public void setAction(ActionValue action)
   {
      this.action = action;
   }

   public void init()
   {
      // Cleared so that each chart adds itself again the next time it paints.
      painters.removeAllElements();
      curves = new Vector();
      String key = action.value;
      // For a key whose fields are CFG, STAT, XMAX and 2, parts[1] to parts[4] are those four, and
      // the ROFT branch sets the mode to 2.
      String[] parts = key.split(";");
      try
      {
         // The prefixes are tested in this order, so if one prefix begins with another, the
         // earlier test wins.
         if (key.startsWith(AppRuntime.saiaPrefix))
         {
            TrendCurve curve = new TrendCurve(new ActionValue(), null);
            // The live curve has no configuration and no value action; its window is set here,
            // replacing the value the constructor gave it.
            curve.points.windowSeconds = 100L;
            Vector refs = new Vector();
            refs.addElement(new CurveRef(curve, ppo(parts[1])));
            AppRuntime.curvesByName.put(key, refs);
            curves.addElement(curve);
         }
         else if (key.startsWith(AppRuntime.saiaXPrefix))
         {
            TrendCurve curve = new TrendCurve(ppo(parts[1]), ppo(parts[2]));
            Vector refs = new Vector();
            refs.addElement(new CurveRef(curve, curve.valueAction));
            AppRuntime.moftCurves.put(key, refs);
            curves.addElement(curve);
         }
         else if (key.startsWith(AppRuntime.roftPrefix))
         {
            LoadingDescriptor descriptor = new LoadingDescriptor();
            TrendCurve curve = new TrendCurve(ppo(parts[1]), ppo(parts[2]));
            descriptor.hasStatus = true;
            descriptor.statusValue = curve.valueAction;
            descriptor.xMaxValue = ppo(parts[3]);
            // A missing field or a mode that is not a number throws here and lands in the catch
            // below. PPOs registered by earlier ppo calls stay registered, but the descriptor is
            // not stored.
            descriptor.mode = Integer.parseInt(parts[4].trim());
            descriptor.curves.addElement(curve);
            AppRuntime.loadDescriptors.put(key, descriptor);
            curves.addElement(curve);
         }
      }
      catch (Exception e)
      {
         System.out.println("! Exception in TrendingMacroExtSaiaXX7.init(" + key + "), " + e.toString());
      }
   }

   public void reset()
   {
      // Only the points are cleared; the registrations made by init remain.
      for (int i = 0; i < curves.size(); i++) ((TrendCurve)curves.elementAt(i)).points.removeAllElements();
   }

   public void start()
   {
      started = true;
   }

   public void stop()
   {
      started = false;
   }

   /** a press on the chart asks for a load of the database curves */
   public void onPress(int x, int y, IGraphicP trendP)
   {
      for (int i = 0; i < curves.size(); i++)
      {
         TrendCurve curve = (TrendCurve)curves.elementAt(i);
         // Live curves have a null value action and are skipped.
         if (curve.valueAction != null) curve.valueAction.setValue("STARTLOADINGDATAS");
      }
   }

   public boolean contains(IGraphicP trendP)
   {
      return painters.contains(trendP);
   }

   public void remove(IGraphicP trendP)
   {
      painters.removeElement(trendP);
   }

   /** draws each curve over the chart, in its own time and value range */
   public boolean paintMacro(Graphics g, int x, int y, int w, int h, int style, int borderWidth, IGraphicP trendP)
   {
      if (!painters.contains(trendP)) painters.addElement(trendP);
      if (trendP.hasBackground)
      {
         g.setColor(trendP.backgroundColor);
         g.fillRect(0, 0, w, h);
      }
      g.setColor(trendP.foreground);
      g.drawRect(0, 0, w - 1, h - 1);
      for (int i = 0; i < curves.size(); i++)
      {
         Vector points = ((TrendCurve)curves.elementAt(i)).points;
         if (points.size() == 0) continue;
         long t0 = ((DataPoint)points.firstElement()).getTimestamp();
         long t1 = Math.max(t0 + 1, ((DataPoint)points.lastElement()).getTimestamp());
         double v0 = Double.MAX_VALUE, v1 = -Double.MAX_VALUE;
         for (int j = 0; j < points.size(); j++)
         {
            v0 = Math.min(v0, ((DataPoint)points.elementAt(j)).y);
            v1 = Math.max(v1, ((DataPoint)points.elementAt(j)).y);
         }
         if (v1 <= v0) v1 = v0 + 1;
         g.setColor((trendP.foreground != null) ? trendP.foreground : Color.black);
         int lastX = 0, lastY = 0;
         for (int j = 0; j < points.size(); j++)
         {
            DataPoint p = (DataPoint)points.elementAt(j);
            // With w = h = 104, times 0 to 100 and values 0 to 10, a point at time 50 and value 5
            // maps to px = 2 + 100 * 50 / 100 = 52 and py = 104 - 2 - 50 = 52. Higher values are
            // drawn higher.
            int px = 2 + (int)((w - 4) * (p.getTimestamp() - t0) / (double)(t1 - t0));
            int py = h - 2 - (int)((h - 4) * (p.y - v0) / (v1 - v0));
            // A line joins each point to the one before it, so a curve with one point draws
            // nothing.
            if (j > 0) g.drawLine(lastX, lastY, px, py);
            lastX = px;
            lastY = py;
         }
      }
      return true;
   }
}
