/**
 * Texts of lists and files: their lines are kept separated by the two characters "\n".
 */
public class FileViewerP
{
   /** turns the "\n" separators of a stored text into line breaks */
   public static String normalizeLines(String text)
   {
      return (text == null) ? "" : text.replace("\\n", "\n");
   }
}
