/*
 * English resource bundle mapping the update prompt and About keys to their English text.
 */
import java.util.ListResourceBundle;

public class Desc_en extends ListResourceBundle {
   public Object[][] getContents()
   {
     return contents;
   }
   static final Object[][] contents =
   {    
     { "CloseProgUpdate","Close the program AM and press the Ok button"},
     { "About", "About"
     }
  };
}
