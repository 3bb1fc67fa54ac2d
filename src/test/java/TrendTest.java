import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;
import org.junit.Test;

/** Trending macros load curves from the PLC's trend database. */
public class TrendTest extends ViewerTest
{
   /**
    * The same number is used as both the point's time and its value, so timestamps and y values
    * coincide.
    */
   static DataPoint point(long time)
   {
      return new DataPoint(Constants.DEFAULT_STATUS, time, time);
   }

   @Test
   public void theDatabaseConfigurationIsReadAndANonNumberLeavesItUnread()
   {
      HdaTrendDbConfig config = new HdaTrendDbConfig(new ActionValue(ActionValue.TEXT, "2,1,100,101,56,2"));
      assertTrue(config.loadDbProps());
      assertEquals(256, config.totalElements);
      assertEquals(2, config.dbCount);
      assertEquals(200, config.dbSize);
      // The expected values fit absolute index 210 lying 10 past a database size of 200, inside
      // database number 101.
      assertEquals(101, config.getDbNbrForAbsoluteIndex(210));
      assertEquals(10, config.getRelativeIndexForAbsoluteIndex(210, 101));
      assertEquals(55, config.getRelativeMaxIndexInDb(101));
      // A non-number in the second field makes loadDbProps return false.
      config = new HdaTrendDbConfig(new ActionValue(ActionValue.TEXT, "2,one,100,101,56,2"));
      assertFalse(config.loadDbProps());
   }

   @Test
   public void theRingBufferKeepsItsWindowAndFindsTheLatestPointBefore()
   {
      TimeLimitedRingBuffer buffer = new TimeLimitedRingBuffer();
      // With a one-second window and times in milliseconds, 1500 - 0 exceeds 1000 while 1500 - 600
      // = 900 does not, so only the first point is trimmed.
      buffer.windowSeconds = 1;
      buffer.addAndTrim(point(0));
      buffer.addAndTrim(point(600));
      buffer.addAndTrim(point(1500));
      assertEquals(2, buffer.size());
      assertEquals(600, ((DataPoint)buffer.firstElement()).getTimestamp());

      buffer = new TimeLimitedRingBuffer();
      // Every shuffled time is accepted, and the buffer ends up holding 10 through 80 in ascending
      // order.
      for (long t : new long[] { 50, 10, 80, 30, 20, 70, 40, 60 }) assertTrue(buffer.addPointInTimeOrder(point(t)));
      for (int i = 0; i < 8; i++) assertEquals(10 * (i + 1), ((DataPoint)buffer.elementAt(i)).getTimestamp());
      // A time earlier than every held point is refused.
      assertFalse(buffer.addPointInTimeOrder(point(0)));
      // The method returns the latest point at or before the given time: 55 gives 50, 30 gives the
      // exact match, and 95 gives the last point, 80.
      assertEquals(50, buffer.getLatestPointNearTimestamp(55).getTimestamp());
      assertEquals(30, buffer.getLatestPointNearTimestamp(30).getTimestamp());
      assertEquals(80, buffer.getLatestPointNearTimestamp(95).getTimestamp());
      DataPoint state = new DataPoint(Constants.STATE_POINT, 1, 40);
      // The state point at time 40 is placed before the value point at 40, which shifts to index
      // 4.
      buffer.addPointInTimeOrder(state);
      assertSame(state, buffer.elementAt(3));
      assertEquals(40, ((DataPoint)buffer.elementAt(4)).getTimestamp());
      // a state point goes before the value of its time, the first one too, and beside a single point
      buffer.addPointInTimeOrder(state = new DataPoint(Constants.STATE_POINT, 1, 10));
      assertSame(state, buffer.firstElement());
      buffer = new TimeLimitedRingBuffer();
      buffer.addPointInTimeOrder(point(40));
      buffer.addPointInTimeOrder(state = new DataPoint(Constants.STATE_POINT, 1, 40));
      assertSame(state, buffer.firstElement());
      assertEquals(2, buffer.size());
   }

   static TrendCurve moftCurve()
   {
      // Takes the first curve registered in moftCurves under this key.
      return ((CurveRef)((Vector)AppRuntime.moftCurves.get("MOFT;TrendConfig;TrendStatus")).elementAt(0)).curve;
   }

   /** a click that jumps to another view, which is then drawn */
   static void jump(Viewer viewer, int x, int y, int nr) throws Exception
   {
      viewer.click(x, y);
      // The wait covers both the view number and the first paint, so the next click hits a drawn
      // view.
      assertTrue(Viewer.waitFor(() -> (AppRuntime.getCurrentPictureNr() == nr) && Viewer.painted(viewer.applet.getCurrentPicture()), 3000));
   }

   @Test
   public void aMoftLoadRunsAfterItsViewIsLoadedAgainAndItsPointsAreDrawn() throws Exception
   {
      viewer = new Viewer();
      // In keep-nothing mode, view 3 is released on the jump to view 0 and loaded again on the way
      // back, so the load must still work on a reloaded view.
      viewer.param("LoadingMode", IMaster.loadModeKeepNothing);
      IMaster applet = viewer.launch();
      jump(viewer, 500, 145, 3);
      jump(viewer, 80, 55, 0);
      jump(viewer, 500, 145, 3);
      TrendCurve curve = moftCurve();
      AppRuntime.dataServer.setValue("TrendStatus", "STARTLOADINGDATAS");
      assertTrue(Viewer.waitFor(() -> "0".equals(viewer.plc.memory.get("TrendStatus")) && (curve.state == 3), 3000));
      assertEquals(40, curve.points.size());
      BufferedImage image = ChartsTest.draw(applet.getCurrentPicture());
      int red = 0;
      // Counts pure red pixels in the plot area; more than 100 means the loaded points were drawn.
      for (int x = 25; x < 415; x++) for (int y = 85; y < 275; y++) if (image.getRGB(x, y) == Color.red.getRGB()) red++;
      assertTrue("the loaded points are drawn", red > 100);
   }

   @Test
   public void stopEndsAMoftLoad() throws Exception
   {
      IMaster applet = launch();
      applet.stop();
      // Two periods let the stopped loop finish, so the direct calls below are the only ones to
      // run updateSpecialMOFTParts.
      Thread.sleep(2 * applet.period);
      TrendCurve curve = moftCurve();
      AppRuntime.dataServer.setValue("TrendStatus", "STARTLOADINGDATAS");
      // While a load is active the method returns 1, with the curve in state 2. After
      // STOPLOADINGDATAS, the state becomes 5, the next call returns 0, the status is reset to "0"
      // and the points are cleared.
      assertEquals(1, applet.updateSpecialMOFTParts());
      assertEquals(2, curve.state);
      AppRuntime.dataServer.setValue("TrendStatus", "STOPLOADINGDATAS");
      applet.updateSpecialMOFTParts();
      assertEquals(5, curve.state);
      assertEquals(0, applet.updateSpecialMOFTParts());
      assertEquals("0", viewer.plc.memory.get("TrendStatus"));
      assertEquals(0, curve.points.size());
   }

   @Test
   public void aRoftLoadReadsTheDaysUpToItsXMaxAndAMonCurveFollowsItsPpo() throws Exception
   {
      IMaster applet = launch();
      viewer.plc.memory.put("RoftStatus", "0");
      // XMax lies ten minutes past a fixed millisecond time; the load should read up to it and
      // yield 11 points.
      viewer.plc.memory.put("XMax", "" + (1796000000000L + 10 * 60000));
      TeqWriter writer = new TeqWriter(Color.white);
      writer.painter("IGraphicP", 0, 0, 300, 200).link(Link.TRENDING_B, ActionValue.CURVE, "ROFT;TrendConfig;RoftStatus;XMax;1");
      writer.painter("IGraphicP", 0, 200, 300, 200).link(Link.TRENDING_A, ActionValue.CURVE, "MON;Temperature");
      writer.save(new File(viewer.dir, "Roft.teq"));
      // Building the view registers its load descriptor and its curves in AppRuntime; the view
      // object itself is not kept.
      new TeqPicture(applet, "Roft.teq");
      LoadingDescriptor descriptor = (LoadingDescriptor)AppRuntime.loadDescriptors.get("ROFT;TrendConfig;RoftStatus;XMax;1");
      AppRuntime.dataServer.setValue("RoftStatus", "STARTLOADINGDATAS");
      assertTrue(Viewer.waitFor(() -> descriptor.mode == 2, 3000));
      assertEquals("0", viewer.plc.memory.get("RoftStatus"));
      assertEquals(11, ((TrendCurve)descriptor.curves.elementAt(0)).points.size());
      TrendCurve mon = ((CurveRef)((Vector)AppRuntime.curvesByName.get("MON;Temperature")).elementAt(0)).curve;
      viewer.plc.memory.put("MW10", "77");
      assertTrue(Viewer.waitFor(() -> (mon.points.size() > 0) && (((DataPoint)mon.points.lastElement()).y == 77.0), 3000));
   }
}
