/*
 * Drives the updater end to end and follows its status and progress through its window's public
 * fields, read by reflection. The cases are a full download and unpack, a refused connection, and
 * Cancel, which runs in a child JVM.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the updater from a copy of its classes in a temporary app folder, so that it
 * unpacks there and not into the build's own output.
 */
public class UpdaterTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File app;
  private Class<?> updaterClass;

  @Before public void copyProgram() throws Exception {
    app = tmp.newFolder("app");
    for (File f : new File("target/classes").listFiles()) {
      Files.copy(f.toPath(), new File(app, f.getName()).toPath());
    }
    // A null parent makes the copy the source of updater, and each test gets a fresh class with
    // its own static state.
    updaterClass = new URLClassLoader(new URL[] {app.toURI().toURL()}, null).loadClass("updater");
  }

  private void startProgram(int proxyPort) throws Exception {
    // These settings apply to the whole JVM, so every plain HTTP request the updater makes goes to
    // this local port, whatever host its URL names.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(proxyPort));
    // The cast passes the empty array as the one argument of main instead of spreading it as
    // varargs.
    updaterClass.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
  }

  private Object field(String name) throws Exception {
    for (Frame f : Frame.getFrames()) {
      if (f.isShowing() && f.getClass() == updaterClass) {
        return updaterClass.getField(name).get(f);
      }
    }
    throw new AssertionError("no updater window");
  }

  private void awaitStatus(String status) throws Exception {
    // Polls every 100 ms for up to 30 seconds, then asserts once more so that a timeout reports
    // the last text.
    for (int i = 0; i < 300 && !status.equals(((JLabel) field("statusLabel")).getText()); i++) {
      Thread.sleep(100);
    }
    assertEquals(status, ((JLabel) field("statusLabel")).getText());
  }

  private Thread downloadThread() throws Exception {
    for (int i = 0; i < 300; i++) {
      for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
        // The download runs in the run method of updater$2, so that stack frame identifies its
        // thread.
        if (Arrays.toString(t.getValue()).contains("updater$2.run")) {
          return t.getKey();
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no download thread");
  }

  private static void zip(File zip, String[][] entries) throws Exception {
    zip.getParentFile().mkdirs();
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    for (String[] e : entries) {
      out.putNextEntry(new ZipEntry(e[0]));
      if (e[1] != null) {
        out.write(e[1].getBytes("UTF-8"));
      }
    }
    out.close();
  }

  @Test public void okDownloadsAndUnpacksIntoAppFolder() throws Exception {
    File zip = new File(tmp.getRoot(), "server/download/update.zip");
    // The entry ../outside.txt would land in the temporary root beside app; the test expects it
    // not to be written.
    zip(zip, new String[][] {{"a.txt", "one"}, {"b.txt", "two"}, {"sub/", null}, {"sub/c.txt", "three"},
        {"../outside.txt", "out"}, {"new/deep/d.txt", "four"}, {"empty/dir/", null}});
    // The server root is the folder above download, so the zip is served at /download/update.zip;
    // port 0 takes a free port.
    com.sun.net.httpserver.HttpServer server = UpdateServer.start(zip.getParentFile().getParentFile(), 0);
    try {
      startProgram(server.getAddress().getPort());
      assertEquals("Close the program AM and press the Ok button", Dialogs.answer(JOptionPane.OK_OPTION));
      awaitStatus("Updated");
    } finally {
      server.stop(0);
    }
    assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(app, "update/newam.zip").toPath()));
    assertEquals("one", new String(Files.readAllBytes(new File(app, "a.txt").toPath()), "UTF-8"));
    assertEquals("two", new String(Files.readAllBytes(new File(app, "b.txt").toPath()), "UTF-8"));
    assertEquals("three", new String(Files.readAllBytes(new File(app, "sub/c.txt").toPath()), "UTF-8"));
    assertEquals("four", new String(Files.readAllBytes(new File(app, "new/deep/d.txt").toPath()), "UTF-8"));
    assertTrue(new File(app, "empty/dir").isDirectory());
    assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    assertEquals(1.0, ((JProgressBar) field("progressBar")).getPercentComplete(), 0.0);
  }

  @Test public void russianPromptThenServerUnreachable() throws Exception {
    // Writes option.dat into the app folder with language 1, which should make the prompt Russian.
    Options op = new Options(app.getPath());
    op.language = 1;
    op.save();
    zip(new File(app, "update/newam.zip"), new String[][] {{"stale.txt", "old"}});
    // Binding and then closing a socket yields a port that nothing listens on, so the connection
    // is refused.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    startProgram(closed.getLocalPort());
    assertEquals("Закройте программу AM и нажмите кнопку Ок", Dialogs.answer(JOptionPane.OK_OPTION));
    Thread download = downloadThread();
    assertTrue(Dialogs.answer(JOptionPane.OK_OPTION).startsWith("up2 java.net.ConnectException"));
    // the failed download ends the update: the zip left from an earlier run is not unpacked
    download.join(30000);
    assertEquals("Close updater", ((JLabel) field("statusLabel")).getText());
    assertFalse(new File(app, "stale.txt").exists());
  }

  @Test public void cancelExitsWithoutDownloading() throws Exception {
    // Cancel is expected to end the JVM, so it runs in a child process, with the app folder first
    // on the class path.
    Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        app + File.pathSeparator + System.getProperty("java.class.path"), "UpdaterTest$Cancel")
        .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "cancel.log")).start();
    assertEquals(0, child.waitFor());
    assertFalse(new File(app, "update").exists());
  }

  /** The child JVM of the cancel test: starts the updater and answers its prompt with Cancel. */
  public static class Cancel {
    public static void main(String[] args) throws Exception {
      updater.main(args);
      Dialogs.answer(JOptionPane.CANCEL_OPTION);
      // If the updater does not exit after Cancel, this ends the child with status 1 and fails the
      // test.
      Thread.sleep(30000);
      System.exit(1);
    }
  }
}
