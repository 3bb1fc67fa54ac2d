import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

/** Charts, gradients and background views, drawn as the views load them. */
public class ChartsTest extends ExampleViewerTest
{

   /**
    * The image has the applet's 640x480 size, so the whole view fits, and pixels can be checked
    * without a screen. The view is drawn with whatever values it holds at the moment of the call.
    */
   static BufferedImage draw(TeqPicture view)
   {
      BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
      view.draw(image.getGraphics());
      return image;
   }

   /**
    * getRGB returns a packed ARGB int, and Color(int) ignores the alpha byte, so results compare
    * equal to opaque colours such as Color.blue.
    */
   static Color pixel(BufferedImage image, int x, int y)
   {
      return new Color(image.getRGB(x, y));
   }

   @Test
   public void theLiveChartFollowsItsPpo() throws Exception
   {
      // The chart's "Temperature" entry only exists once the refresh loop has fed the chart, so
      // the test waits for it before reading its series.
      IGraphicP chart = (IGraphicP)LiveValuesTest.painter(applet, 9);
      assertTrue(Viewer.waitFor(() -> chart.sourceStates.get("Temperature") != null, 3000));
      LineSeries series = ((IGraphicP.SeriesEntry)chart.sourceStates.get("Temperature")).series;
      // MW10 is the PLC address behind Temperature, so 80 written there should become the y of the
      // series' newest point.
      viewer.plc.memory.put("MW10", "80");
      assertTrue(Viewer.waitFor(() -> ((DataPoint)series.getBuffer().lastElement()).y == 80.0, 3000));
   }

   @Test
   public void curveDescriptionsAreParsedAndABadLineIsLeftOut() throws Exception
   {
      // The true flag appends to curve.txt, so these lines come after anything already in the
      // file. The four raw bytes that follow end the file just after the last text field.
      FileOutputStream out = new FileOutputStream(new File(viewer.dir, "curve.txt"), true);
      out.write("#c;0,10;x,40\n#S;color;f;255;0;255\n#x\n0;0;2;".getBytes());
      out.write(new byte[] { 0, 0, 100, 100 });
      out.close();
      // The CURVE painter takes its description from this PPO, so the test waits until the data
      // server holds the value before it draws.
      viewer.plc.memory.put("CurvePpo", "#!crv#c;0,0;50,50#u;y;bar;0;10");
      TeqWriter writer = new TeqWriter(Color.white);
      writer.painter("IGraphicP", 0, 0, 300, 200).value(ActionValue.MULTI_FILE, "curve.txt");
      writer.painter("IGraphicP", 300, 0, 300, 200).value(ActionValue.CURVE, "CurvePpo");
      writer.save(new File(viewer.dir, "Curves.teq"));
      TeqPicture view = new TeqPicture(applet, "Curves.teq");
      assertTrue(Viewer.waitFor(() -> AppRuntime.dataServer.getValue("CurvePpo").startsWith("#!crv"), 3000));
      BufferedImage image = draw(view);
      IGraphicP file = (IGraphicP)view.getPageInfo().getPainterInfo(0).getPainter();
      String kinds = "";
      // getName gives bare class names here only because these classes sit in the default package.
      for (Object o : file.drawables) kinds += o.getClass().getName() + " ";
      assertEquals("LineSeries DotSeries GHistogram TextItem BinCurve ", kinds);
      assertEquals(1, file.xAxisLabels.size());
      assertEquals("C", ((GUnit)file.yAxisLabels.elementAt(0)).symbol);
      assertTrue(file.verticalGridFlag && file.horizontalGridFlag);
      assertEquals(10.0, file.xStep, 0.0);
      assertEquals(new Color(255, 0, 0), ((BasePoint)file.drawables.elementAt(1)).getColor());
      IGraphicP value = (IGraphicP)view.getPageInfo().getPainterInfo(1).getPainter();
      assertEquals(1, value.drawables.size());
      assertEquals("bar", ((GUnit)value.yAxisLabels.elementAt(0)).symbol);
      // The sample lies one pixel right of the plot's left edge and one pixel above the y = 10
      // level. For example, plotBottom 180 and yScale 2 give 180 - 20 - 1 = 159.
      assertEquals(new Color(0, 0, 255), pixel(image, file.plotLeft + 1, file.plotBottom - (int)Math.round(10 * file.yScale) - 1));
      boolean magenta = false;
      // Scans the file painter's 300x200 area; once a magenta pixel is found, |= keeps the flag
      // true.
      for (int x = 0; x < 300; x++) for (int y = 0; y < 200; y++) magenta |= pixel(image, x, y).equals(Color.magenta);
      assertTrue("the binary curve is drawn in its own colour", magenta);
   }

   @Test
   public void theGradientAndTheBackgroundViewAreDrawn() throws Exception
   {
      BufferedImage image = draw(applet.getCurrentPicture());
      // Two samples near the bottom edge, at the far left and far right: both have blue above 240,
      // while red falls from above 240 to below 20, so a gradient runs across the width.
      Color left = pixel(image, 1, 460), right = pixel(image, 638, 460);
      assertTrue(left.getRed() > 240 && left.getBlue() > 240);
      assertTrue(right.getRed() < 20 && right.getBlue() > 240);
      assertEquals(new Color(200, 210, 230), pixel(image, 5, 5));
      assertEquals(Color.blue, pixel(image, 100, 24));
   }

   @Test
   public void aChartRunsItsDownActionsOnPressAndItsUpActionsOnRelease() throws Exception
   {
      // The counters are reset so that each increment can be checked as an exact step from "0" to
      // "1".
      AppRuntime.propertyStore.setValue("Downs", "0");
      AppRuntime.propertyStore.setValue("Ups", "0");
      TeqWriter writer = new TeqWriter(Color.white);
      // One 100x100 painter carries two INCREMENT actions, each adding the text "1": MOUSE_DOWN
      // targets Downs and MOUSE_UP targets Ups.
      writer.painter("IGraphicP", 0, 0, 100, 100)
         .action(new TeqWriter.Action(TeqWriter.MOUSE_DOWN, TeqWriter.INCREMENT).to(ActionValue.VARIABLE, "Downs").from(ActionValue.TEXT, "1"))
         .action(new TeqWriter.Action(TeqWriter.MOUSE_UP, TeqWriter.INCREMENT).to(ActionValue.VARIABLE, "Ups").from(ActionValue.TEXT, "1"));
      writer.save(new File(viewer.dir, "Press.teq"));
      TeqPicture view = new TeqPicture(applet, "Press.teq");
      // The press is sent straight to this view, not through the applet, at a point inside the
      // painter.
      view.mouseDown(10, 10);
      view.mouseUp(10, 10);
      assertEquals("1", AppRuntime.propertyStore.getValue("Downs"));
      assertEquals("1", AppRuntime.propertyStore.getValue("Ups"));
   }
}
