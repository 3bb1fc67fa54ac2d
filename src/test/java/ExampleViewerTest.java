import org.junit.After;
import org.junit.Before;

/** Base of the tests that run on the example project as it starts. */
public abstract class ExampleViewerTest
{
   Viewer viewer;
   IMaster applet;

   @Before
   public void setUp() throws Exception
   {
      viewer = new Viewer();
      applet = viewer.launch();
   }

   @After
   public void tearDown()
   {
      viewer.stop();
   }
}
