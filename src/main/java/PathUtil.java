import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class PathUtil {
  public static String basePath(String classCnp){
        String point="/";
        String clName=classCnp;
         if(!clName.startsWith(point)){
			 clName=point+clName;
			 }
        String jarPoint=new String();
        jarPoint=clName+".jar!";
         String separ=clName.replace('.','/');
		 String str=separ+".class";
        URL url = new PathUtil().getClass().getResource(str);    
        String dir=new String();
            if(url!=null){
             dir=url.getFile().replaceAll(str ,"").replaceAll(jarPoint,"");
             if(dir.startsWith("file:")){
            	 dir=dir.substring(5);
            	 }
             try{
            	 dir=new URI(dir).getPath();
             }catch(URISyntaxException e){
             }
             return(dir);
            }else{
            dir=System.getProperty("java.class.path").replaceAll(str, "");
            return (dir);
             }
             
  }
 
}
