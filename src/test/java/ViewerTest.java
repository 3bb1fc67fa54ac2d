import org.junit.After;

/** Base of the tests that run a viewer: it is stopped after each test. */
public abstract class ViewerTest
{
   Viewer viewer;

   @After
   public void tearDown()
   {
      // This is null when the test failed before it started a viewer.
      if (viewer != null) viewer.stop();
   }

   /** the example project started as it is */
   IMaster launch() throws Exception
   {
      viewer = new Viewer();
      return viewer.launch();
   }
}
