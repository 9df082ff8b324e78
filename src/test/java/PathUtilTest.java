/*
 * Checks that basePath gives the folder the program's classes come from: the build output folder
 * when run from there, and the jar's folder when the classes are loaded from a jar.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathUtilTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void basePathFromClassFolder() {
    assertEquals(new File("target/classes").getAbsolutePath(), PathUtil.basePath("updater"));
  }

  @Test public void basePathFromUpdaterJar() throws Exception {
    // The space and the ü in the folder name check that the path comes back as a plain file path.
    File jar = new File(tmp.newFolder("my app \u00fc"), "updater.jar");
    JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
    for (String name : new String[] {"updater.class", "PathUtil.class"}) {
      out.putNextEntry(new ZipEntry(name));
      out.write(Files.readAllBytes(new File("target/classes", name).toPath()));
    }
    out.close();
    // A null parent keeps the test class path from supplying PathUtil, so the copy inside the jar
    // is the one called.
    ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null);
    Object dir = loader.loadClass("PathUtil").getMethod("basePath", String.class).invoke(null, "updater");
    assertEquals(jar.getParent(), dir);
  }
}
