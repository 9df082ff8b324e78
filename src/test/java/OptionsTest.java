/*
 * Checks that Options keeps its settings in option.dat under the base folder given to its
 * constructor. One test saves every field and reads them back into a new instance. Another loads
 * with no file present and expects defaults plus a newly written file. A third loads a damaged
 * file, which should block on a modal error dialog and then make load return false.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private String folder(String name) throws Exception {
    // Creates the folder on disk, because load is expected to swap a folder that no longer exists
    // for its default; the returned path ends in a separator.
    return tmp.newFolder(name).getPath() + File.separator;
  }

  @Test public void saveThenLoadGivesBackEveryField() throws Exception {
    String base = tmp.getRoot().getPath();
    Options op = new Options(base);
    op.flag1 = true; op.flag2 = false; op.flag3 = false; op.flag4 = false;
    op.language = 1; op.option = 2; op.version = "2.5.1";
    op.workDir = folder("w"); op.templDir = folder("t"); op.importDir = folder("i");
    op.sendDir = folder("s"); op.receiveDir = folder("r");
    op.tmpDir = base + "/gone/";
    op.imgDirs.clear(); op.imgDirs.add(folder("img1")); op.imgDirs.add(folder("img2"));
    assertTrue(op.save());

    Options back = new Options(base);
    assertTrue(back.load());
    assertEquals(true, back.flag1);
    assertEquals(false, back.flag2 || back.flag3 || back.flag4);
    assertEquals(1, back.language);
    assertEquals(2, back.option);
    assertEquals("2.5.1", back.version);
    assertEquals(op.workDir, back.workDir);
    assertEquals(op.templDir, back.templDir);
    assertEquals(op.importDir, back.importDir);
    assertEquals(op.sendDir, back.sendDir);
    assertEquals(op.receiveDir, back.receiveDir);
    assertEquals(op.imgDirs, back.imgDirs);
    // a folder that no longer exists falls back to its default under the base folder
    assertEquals(base + "/tmp/", back.tmpDir);
  }

  @Test public void loadWithoutFileWritesDefaults() throws Exception {
    String base = tmp.getRoot().getPath();
    Options op = new Options(base);
    assertTrue(op.load());
    assertTrue(new File(base, "option.dat").exists());
    assertEquals(0, op.language);
    assertEquals("0.0.1", op.version);
    assertEquals(base + "/work/", op.workDir);
    assertEquals(base + "/img/", op.imgDirs.get(0));
  }

  @Test public void brokenFileShowsCannotRead() throws Exception {
    FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "option.dat"));
    // Three bytes, which load is expected to be unable to read as an option file.
    out.write(new byte[] {1, 0, 1});
    out.close();
    final Options op = new Options(tmp.getRoot().getPath());
    // Starts true, so the final assertion passes only if load itself returns false.
    final boolean[] done = {true};
    // Load runs on its own thread because the dialog is modal and holds load until the test
    // answers it.
    Thread load = new Thread(() -> done[0] = op.load());
    load.start();
    assertEquals("Cannot read option!", Dialogs.answer(JOptionPane.OK_OPTION));
    load.join();
    assertFalse(done[0]);
  }
}
