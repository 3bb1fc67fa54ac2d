import org.junit.Before;

/** Base of the tests that run on the example project as it starts. */
public abstract class ExampleViewerTest extends ViewerTest
{
   IMaster applet;

   @Before
   public void setUp() throws Exception
   {
      applet = launch();
   }
}
