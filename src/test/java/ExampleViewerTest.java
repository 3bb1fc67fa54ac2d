import org.junit.Before;

/** Base of the tests that run on the example project as it starts, once its first values are read. */
public abstract class ExampleViewerTest extends ViewerTest
{
   IMaster applet;

   @Before
   public void setUp() throws Exception
   {
      applet = launch();
      // Mode reads "1" only after the first values have come from the PLC.
      org.junit.Assert.assertTrue(Viewer.waitFor(() -> "1".equals(AppRuntime.dataServer.getValue("Mode")), 3000));
   }
}
