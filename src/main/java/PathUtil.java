/*
 * Finds the directory holding a class's compiled file or jar by resolving the class as a resource
 * and stripping the class path and jar name from its location.
 */
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class PathUtil {
  public static String basePath(String className){
        String slash="/";
        String clName=className;
         if(!clName.startsWith(slash)){
			 clName=slash+clName;
			 }
        String jarSuffix=clName+".jar!";
         String resourcePath=clName.replace('.','/');
		 String classFile=resourcePath+".class";
        URL url = PathUtil.class.getResource(classFile);    
        String dir;
            if(url!=null){
             // For updater in /opt/app/updater.jar the file part is
             // file:/opt/app/updater.jar!/updater.class, which the regular-expression replacements
             // and prefix strip reduce to /opt/app.
             dir=url.getFile().replaceAll(classFile ,"").replaceAll(jarSuffix,"");
             if(dir.startsWith("file:")){
            	 dir=dir.substring(5);
            	 }
             try{
            	 dir=new URI(dir).getPath();
             }catch(URISyntaxException e){
             }
             return(dir);
            }else{
            dir=System.getProperty("java.class.path").replaceAll(classFile, "");
            return (dir);
             }
             
  }
 
}
