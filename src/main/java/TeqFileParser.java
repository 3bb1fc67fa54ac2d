/*
 * Decodes a binary view file into a TeqContent, reading either from a URL or from a local file
 * whose parent directory is kept. parse checks the header and stores the two versions and this
 * parser in AppRuntime fields. It then reads the background view names and creates each painter
 * from its class name. MPainter painters read their own record from the same stream, so the
 * records must be consumed strictly in file order.
 */
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a view file (.teq): the header "TEQ", the file version, the editor version, the background colour,
 * the names of the background views, then each painter: its class name, its geometry and its own record.
 */
public class TeqFileParser
{
   public int fileVersion = 2;
   protected File directory = null;
   protected TeqContent content = new TeqContent();

   public TeqFileParser(URL url) throws IOException
   {
      parse(url.openStream());
   }

   public TeqFileParser(File file) throws IOException
   {
      // Only file-based parsing sets a directory; for a URL, getDirectory returns null.
      directory = file.getAbsoluteFile().getParentFile();
      parse(new FileInputStream(file));
   }

   protected void parse(InputStream in) throws IOException
   {
      DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
      try
      {
         if (!dis.readUTF().equals("TEQ")) throw new IOException("not a teq file");
         fileVersion = dis.readInt();
         AppRuntime.version = dis.readInt();
         AppRuntime.teqParser = this;
         content.backgroundColor = new Color(dis.readInt());
         // A count of zero or less reads no entries.
         for (int i = dis.readInt(); i > 0; i--)
         {
            BackgroundTeq background = new BackgroundTeq();
            background.setFile(new File(dis.readUTF()));
            background.setEnabled(true);
            content.getBackgroundTeqs().addElement(background);
         }
         for (int i = dis.readInt(); i > 0; i--)
         {
            PainterLoader loader = new PainterLoader();
            loader.setClassName(dis.readUTF());
            FontStyle geometry = new FontStyle();
            // The geometry record comes before the painter's own record and is read even if the
            // class then fails to load.
            geometry.load(dis);
            try
            {
               loader.load();
            }
            catch (Exception e)
            {
               // Any reflection failure is rethrown as an IOException, which aborts the whole
               // parse.
               throw new IOException("painter class " + e.getMessage());
            }
            PainterInfo info = new PainterInfo(loader.getPainter(), geometry);
            // order is the painter's index in drawing order: the first painter gets 0, the next 1.
            info.order = content.size();
            if (info.getPainter() instanceof MPainter)
            {
               MPainter painter = (MPainter)info.getPainter();
               painter.document = content;
               painter.font = geometry.getFont();
               // Only MPainter painters have a record of their own; for any other painter the next
               // class name follows directly.
               painter.loadFrom(dis);
            }
            content.addElement(info);
         }
      }
      finally
      {
         // Runs on success and on failure, closing the underlying stream as well.
         dis.close();
      }
   }

   public TeqContent getContent()
   {
      return content;
   }

   public File getDirectory()
   {
      return directory;
   }
}
