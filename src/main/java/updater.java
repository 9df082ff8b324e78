/*
 * Shows a small window that downloads an update archive into appDir/update/newam.zip and then
 * unpacks it over the application directory. The constructor builds the window, loads Options to
 * pick an English or Russian bundle, and asks for confirmation. OK starts a 100 ms timer that
 * copies bytesDone into the progress bar, plus a background thread running downloadTask; any other
 * answer exits. The bar's range is the download length plus a quarter of it reserved for
 * extraction.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class updater extends JFrame   {

  public  JLabel statusLabel = new JLabel("Download from server");
  public  JProgressBar progressBar = new JProgressBar();
  public  ProgressMonitor monitor;
  /**
   * Written by the download thread and read by the timer; set to the full download size when the
   * download ends, then raised by one step per extracted file.
   */
  public  int bytesDone=0;
  public String appDir;
  public ResourceBundle bundle;
  public boolean cancelled=false;
  public updater()  {
    super("update am");
    // Options, the icon, the download target and the extracted files are all placed relative to
    // this directory.
    appDir=PathUtil.basePath("updater");
    if(new File(appDir+"/Icon/logo.gif").exists()){
	   ImageIcon logo=new ImageIcon(appDir+"/Icon/logo.gif");
	   if(logo!=null){
	       this.setIconImage(logo.getImage());
	      }
	   }
   
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    JDesktopPane desktop = new JDesktopPane();    

     Container contentPane = getContentPane();
     getContentPane().setLayout(new BorderLayout());
      
     contentPane.add(desktop, BorderLayout.CENTER);
     desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE );
     desktop.setBackground(Color.LIGHT_GRAY);
     desktop.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    

    this.setSize(300,70);

    desktop.setLayout(new BorderLayout());
    progressBar.setStringPainted(true);
    desktop.add(progressBar, BorderLayout.CENTER);        
    desktop.add(statusLabel, BorderLayout.NORTH);
    // Progress bar refresh listener, run by a timer while the update works
    ActionListener timerListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt)  {
        // Once the bar value reaches 100 the timer leaves it alone; below that it mirrors
        // bytesDone.
        if (progressBar.getValue() >= 100) {
          return;
        }
        progressBar.setValue(bytesDone);
      }
    };
    
    this.setLocationRelativeTo(null);
    this.setVisible(true);
    // A missing option.dat is created here, and a load failure only shows a dialog, so language
    // stays 0 and English is used.
    Options op=new Options(appDir);
    op.load();
    Locale currentLocale;
    if(op.language==0){
          currentLocale=new Locale("en");
    setLocale(currentLocale);
      }else{
          currentLocale=new Locale("ru");
    setLocale(currentLocale);
      }
    // Base name Desc with this locale resolves to the Desc_en or Desc_ru class.
    bundle=ResourceBundle.getBundle("Desc", currentLocale); 
    int n = JOptionPane.showConfirmDialog(null,bundle.getString("CloseProgUpdate"),"Warning",
                 JOptionPane.OK_CANCEL_OPTION);
    // Closing the dialog returns a value other than OK, so it exits the same way as Cancel.
    if(n==JOptionPane.OK_OPTION){
    	new Timer(100,timerListener).start();
    	new Thread(downloadTask).start();
    }else{
    	statusLabel.setText("Close update form");
    	cancelled=true;
    	this.setVisible(false);
        dispose();
        System.exit(0);
    }
  }

  /**
   * Downloads, then extracts; a failed download returns before extraction, and any exception not
   * caught inside ends in a generic error dialog.
   */
  private final Runnable downloadTask = new Runnable()  {
    public void run() {
    	if(cancelled){
    		return;
    	}
        try {
            File targetFile = new File(appDir+"/update/newam.zip");
            targetFile.getParentFile().mkdirs();

            int extractRange=1;
            int msgSize = 1;
            try {
              // Connect to server    
              long start = System.currentTimeMillis();

              statusLabel.setText("Connecting to server");
              progressBar.setMinimum(0);
              progressBar.setMaximum(100);
              progressBar.setValue(3);
              URL update = new URL ("http://www.updates.example/download/update.zip");
              progressBar.setValue(5);
              URLConnection updateConnection = update.openConnection();
              progressBar.setValue(7); 
              msgSize=updateConnection.getContentLength(); 
              progressBar.setValue(10); 
              System.out.println(Integer.toString(msgSize)+"\n");
              statusLabel.setText("Download from server");

              // 1,000,000 bytes gives extractRange 250,000 and a bar maximum of 1,250,000; an
              // unknown length arrives as -1, making extractRange 0.
              extractRange=msgSize/4;
              progressBar.setMaximum(msgSize+extractRange);
              System.out.println(Integer.toString(msgSize+extractRange)+"\n");
              progressBar.setValue(0);           

              InputStream instream = update.openStream();              
              // Read from server into buffer.      
              FileOutputStream file=new FileOutputStream(targetFile);
              
              byte buffer[] = new byte[32000];
              int numread =0;
             
              int bytesRead=0;
              System.out.println("Reading ZIP file 150KB blocks at a time.\n");
              // Copies chunks of up to 32000 bytes until end of stream, writing only the bytes
              // actually read.
              while ((numread  = instream.read(buffer)) > 0) {      
            	  
                  file.write(buffer,0,numread);
                  progressBar.setValue(bytesRead);
                  bytesRead=bytesRead+numread ;
                  System.out.println(Integer.toString(bytesDone)+" "+Integer.toString(bytesRead)+"\n");
              }
              bytesDone=bytesRead;
              long requiredtime=System.currentTimeMillis() -start;
           
              System.out.println("Done. "+Integer.toString(bytesRead)+" bytes read ("+Long.toString(requiredtime)+" millseconds).\n");
              
              // close file/stream
              file.close();
              instream.close();
              } catch (MalformedURLException e) { 
            		  // Both download failures return here, so extraction never runs on an
            		  // incomplete archive.
            		  JOptionPane.showMessageDialog(null, "up1 "+e.toString());
            		  statusLabel.setText("Close updater"); 
            		  e.printStackTrace(); 
            		  return;
              } catch (IOException e) { 
            	     JOptionPane.showMessageDialog(null, "up2 "+e.toString());
            	statusLabel.setText("Close updater"); 
              e.printStackTrace(); 
              return;
              }
            statusLabel.setText("Extract to disk");
            try {
            	int size;
            	byte[] buffer = new byte[1024];
            	ZipFile zip=new ZipFile(targetFile);
            	Enumeration e = zip.entries();
            	int entryCount=0;
		        // Counts entries so extractRange can be split evenly: 10 entries and 250,000 give
		        // 25,000 per file; an empty archive makes the division throw ArithmeticException,
		        // caught at the outer handler.
		        while (e.hasMoreElements()){
		            e.nextElement();
		            entryCount++;
		            }
		        int entryStep=extractRange/entryCount;
		        // The trailing separator stops the prefix test from accepting a sibling directory
		        // whose name merely begins with appDir's name.
		        String baseCanonical=new File(appDir).getCanonicalPath()+File.separator;
		        Enumeration entries = zip.entries();
		        while (entries.hasMoreElements()) {
            		ZipEntry entry = (ZipEntry)entries.nextElement();
                    System.out.println("Extracting:"+entry.getName());
                    // Skip entries that would land outside the application directory
                    if(!new File(appDir+"/"+entry.getName()).getCanonicalPath().startsWith(baseCanonical)){
                    	continue;
                    }
		            // Directory entries add no progress; only file entries advance bytesDone.
		            if (entry.isDirectory()) {
		            	File targetFD = new File(appDir+"/"+entry.getName());
		                if(!targetFD.exists()){
		             	   targetFD.mkdirs();
		              	}
		            }else{
		                InputStream ins=zip.getInputStream(entry);
		                // A file entry may come without, or before, its directory entry, so its
		                // parents are created here.
		                new File(appDir+"/"+entry.getName()).getParentFile().mkdirs();
		            	FileOutputStream outStream = 
		            	new FileOutputStream(appDir+"/"+entry.getName());
		            	OutputStream bos = new BufferedOutputStream(outStream);
		            		
		    		    while( (size = ins.read( buffer )) >= 0 ) {
		    		        bos.write( buffer, 0, size);
		    		    }
		    		    ins.close();
		    		    bos.close();
		    		    bytesDone=bytesDone+entryStep;
		                progressBar.setValue(bytesDone);
		            }    
	            }
	            zip.close();

               // Integer division of entryStep and entries without a step leave bytesDone short,
               // so the bar is set to its maximum.
               progressBar.setValue(msgSize+extractRange);   
               statusLabel.setText("Updated"); 
            } catch (IOException e) { 
            	            	System.out.println("Exception:"); 
            	JOptionPane.showMessageDialog(null,"up3 "+e.toString());
            	statusLabel.setText("Close updater"); 
            	e.printStackTrace(); 
            }
           
            
            } catch (Exception ex) { 
           	    JOptionPane.showMessageDialog(null, "Export!","Error",JOptionPane.ERROR_MESSAGE);
           	    statusLabel.setText("Close updater");
           }
               
    }
  };

  public static void main(String args[]) {
      // The constructor shows the window and blocks on the confirm dialog on the event thread;
      // this setVisible repeats its own.
      EventQueue.invokeLater(new Runnable() {
          public void run() {
          new updater().setVisible(true);
         }});
  }
}
