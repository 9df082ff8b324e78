/*
 * Russian resource bundle with the same two keys, chosen when the locale is ru.
 */
import java.util.ListResourceBundle;

public class Desc_ru extends ListResourceBundle {
   public Object[][] getContents()
   {
     return contents;
   }
   static final Object[][] contents =
   {    
     { "CloseProgUpdate","Закройте программу AM и нажмите кнопку Ок"},
     { "About", "О программе"
     }
  };
}
