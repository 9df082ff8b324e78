/*
 * Keeps the program's settings and stores them as a fixed-order binary record in
 * baseDir/option.dat. The constructor sets default directories under baseDir. load reads the
 * record back, creating it first with save if it is missing. save writes the same fields in the
 * same order, so the two methods must change together. Strings are stored as an int length
 * followed by that many chars, and a stored directory that no longer exists is replaced by its
 * default under baseDir.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Options {
  private String baseDir;

/**
 * Field initializers, including the empty imgDirs vector, run before this body, so these defaults
 * replace the empty strings declared below and imgDirs already exists for the add; baseDir /app
 * gives workDir /app/work/.
 */
public Options(String baseDir)
{
	super();
	this.baseDir=baseDir;
	templDir=baseDir+"/templ/";
	workDir=baseDir+"/work/";
    importDir= baseDir+"/import/";
    sendDir = baseDir+"/tasks/send/";
    receiveDir= baseDir+"/tasks/receive/";
    tmpDir=baseDir+"/tmp/";
    String imgDir = baseDir+"/img/";
    imgDirs.add(imgDir);
    
}

/**
 * Returns true only when every field was read; on a read error the fields read so far keep their
 * new values, the rest keep their old ones, and a dialog is shown.
 */
public boolean load(){
	 boolean done=false;
	 try{

           File OptionFile = new File(baseDir+"/option.dat");
           // A first run writes the current defaults and reads them straight back; if that save
           // fails, the open below fails too and the outer handler reports it.
           if(!(OptionFile.exists())){ 
        	   save();
           }
              FileInputStream file1=new FileInputStream(baseDir+"/option.dat");
              DataInputStream in=new DataInputStream(file1);
              
              	 try{
                	              
                     // Read order must match save exactly; a file shorter than expected ends in an
                     // EOFException, handled as a read error.
                     flag1=in.readBoolean();
                     flag2=in.readBoolean();
                     flag3=in.readBoolean();
                     flag4=in.readBoolean();
                     language=in.readByte();
                     option=in.readByte();
                    
                     // For version 0.0.1 the file holds the int 5 followed by five two-byte chars;
                     // a length of 0 gives an empty string.
                     int il=in.readInt();
                     version="";
                     for(int i=0;i<il;i++){
                      char buf=in.readChar();
    				  version=version+buf;
                      }
                     
                     il=in.readInt();
                     workDir  = "";
                     for(int i=0;i<il;i++){
                       char buf=in.readChar();
       				   workDir=workDir+buf;
                       }
                     // getPath drops a trailing separator and uses the platform one, so appending
                     // File.separator leaves exactly one; a stored path that no longer exists
                     // falls back to baseDir/work instead of failing the load.
                     File dir=new File(workDir);
                     if(dir.exists()==true){
		       			 workDir=dir.getPath()+File.separator;
		       		 }else{
		       			 dir=new File(baseDir+"/work/");
		       			 workDir=dir.getPath()+File.separator;
		       		 }
                    
                     il=in.readInt();
                     templDir  = "";
                     for(int i=0;i<il;i++){
                       char buf=in.readChar();
       				  templDir=templDir+buf;
                       }
                     dir=new File(templDir);
                      if(dir.exists()==true){
		       			 templDir=dir.getPath()+File.separator;
		       		 }else{
		       			 dir=new File(baseDir+"/templ/");
		       			 templDir=dir.getPath()+File.separator;
		       		 }

 
                 
                     il=in.readInt();
                     importDir = "";
                     for(int i=0;i<il;i++){
                       char buf=in.readChar();
       				  importDir=importDir+buf;
                       }
                     dir=new File(importDir);
                     if(dir.exists()==true){
		       			 importDir=dir.getPath()+File.separator;
		       		 }else{
		       			 dir=new File(baseDir+"/import/");
		       			 importDir=dir.getPath()+File.separator;
		       		 }
                     
                                                
                     il=in.readInt();
                     sendDir="";
                     for(int i=0;i<il;i++){
                       char buf=in.readChar();
       				   sendDir=sendDir+buf;
                       }
                                          
                     dir=new File(sendDir);
                     if(dir.exists()==true){
		       			 sendDir=dir.getPath()+File.separator;
		       		 }else{
		                 dir=new File(baseDir+"/tasks/send/");
		       			 sendDir=dir.getPath()+File.separator;
		       		 }
           
                     il=in.readInt();
                     receiveDir="";
                     for(int i=0;i<il;i++){
                         char buf=in.readChar();
       				     receiveDir=receiveDir+buf;
                        }
                     dir=new File(receiveDir);
                     if(dir.exists()==true){
		       			receiveDir=dir.getPath()+File.separator;
		       		 }else{
		                 dir=new File(baseDir+"/tasks/receive/");
		       			receiveDir=dir.getPath()+File.separator;
		       		 }
                      
                     il=in.readInt();
                      
                     tmpDir ="";
                     for(int i=0;i<il;i++){
                        char buf=in.readChar();
       				    tmpDir=tmpDir+buf;
                        }
                     

                     dir=new File(tmpDir);
                      if(dir.exists()==true){
		       			 tmpDir=dir.getPath()+File.separator;
		       		 }else{
		       			  dir=new File(baseDir+"/tmp/");
		       			  tmpDir=dir.getPath()+File.separator;
		       		 }
                      
                     String dirImg;
                     il=in.readInt();
                     // Clearing removes the constructor's default entry, so the list holds exactly
                     // the stored entries and a stored count of 0 leaves it empty.
                     imgDirs.clear();
                     for(int i=0;i<il;i++){
                         // Each image directory has its own length prefix, and each missing one
                         // becomes baseDir/img, so several entries can end up equal.
                         int jl=in.readInt();
                         dirImg="";
                         for(int j=0;j<jl;j++){
                         char buf=in.readChar();
        				     dirImg=dirImg+buf;
                         }
                         dir=new File(dirImg);
                         if(dir.exists()==true){
                        	 dirImg=dir.getPath()+File.separator;
		       		     }else{
		       			     dir=new File(baseDir+"/img/");
		       			     dirImg=dir.getPath()+File.separator;
		       		     }
                         imgDirs.add(dirImg);
                         }
                    
                    // Closing the DataInputStream also closes file1; done is set only after the
                    // last field is read.
                    in.close();
                    file1.close();
                    done=true;
                  
           }catch (IOException ex2)
              { 
                try{ in.close(); }catch(IOException ex3){ }
                JOptionPane.showMessageDialog(null, "Cannot read option!", "Error", JOptionPane.ERROR_MESSAGE);
               }
            }catch (FileNotFoundException ex1)
              { 
                JOptionPane.showMessageDialog(null, "Cannot open option!", "Error", JOptionPane.ERROR_MESSAGE);
              }
return(done);        
}


/**
 * Rewrites option.dat from the current fields and returns true only if every write and close
 * succeeds; otherwise it shows a dialog and returns false.
 */
public boolean save(){
	 boolean done=false;
	 try{
                      
              FileOutputStream file=new FileOutputStream(baseDir+"/option.dat");
              DataOutputStream out=new DataOutputStream(file);
              
              	 try{
                     
                     // This order defines the layout load expects: four booleans, two bytes, seven
                     // length-prefixed strings, then the counted image directory list.
                     out.writeBoolean(flag1);
                     out.writeBoolean(flag2);
                     out.writeBoolean(flag3);
                     out.writeBoolean(flag4);
                     out.writeByte(language);
                     out.writeByte(option);

                     // The prefix counts chars, not bytes; writeChars uses two bytes per char, so
                     // a 10-char path takes 4 plus 20 bytes.
                     out.writeInt(version.length());
                     out.writeChars(version); 
                     out.writeInt(workDir.length());
                     out.writeChars(workDir);
                                        
                     out.writeInt(templDir.length());
                     out.writeChars(templDir);
                                         
                     out.writeInt(importDir.length());
                     out.writeChars(importDir);

                     out.writeInt(sendDir.length());
                     out.writeChars(sendDir);
                                        
                                          
                     out.writeInt(receiveDir.length());
                     out.writeChars(receiveDir);

                      out.writeInt(tmpDir.length());
                      out.writeChars(tmpDir);
                    
                      // Each element is cast to String, so imgDirs must hold only strings; a
                      // ClassCastException would not be caught here.
                      int il=imgDirs.size();
                      out.writeInt(il);
                      String dirImg;
                      for(int i=0;i<il;i++){
                    	  dirImg=(String)imgDirs.elementAt(i);
                    	  out.writeInt(dirImg.length());
                    	  out.writeChars(dirImg);
                      }
                     
                     out.close();
                     file.close();
                    done=true;
           }catch (IOException ex2)
              { 
            	done=false;
                try{ out.close(); }catch(IOException ex3){ }
                JOptionPane.showMessageDialog(null, "Cannot write option!", "Error", JOptionPane.ERROR_MESSAGE);
               }
            }catch (FileNotFoundException ex1)
              { 
               done=false;
                JOptionPane.showMessageDialog(null, "Cannot save option!", "Error", JOptionPane.ERROR_MESSAGE);
              }
return(done);        
}
  
 /**
  * Persisted in order flag1 to flag4; these initial values are what a newly created option.dat
  * holds.
  */
 public boolean flag1=false;
 public boolean flag2=true;
 public boolean flag3=true;
 public boolean flag4=true;
 public byte language=0;// Язык локализации 0-англ, иначе русс.
 public byte option=0;

 public String version="0.0.1"; 
 /**
  * These static markers are not written to or read from option.dat.
  */
 public static String markWd="/+WD+/";
 public static String markTd="/+TD+/";
 public static String markId="/+ID+/";
 
 public String workDir =  new String();
 public String templDir=  new String();
 public String importDir=  new String();
 public String sendDir=  new String();
 public String receiveDir=  new String();
 public String tmpDir=  new String();
 /**
  * Raw Vector of image directory strings; starts with one default entry and load replaces its
  * contents.
  */
 public Vector imgDirs= new Vector();
 
 }
