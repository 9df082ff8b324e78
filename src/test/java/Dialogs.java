import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Finds the modal JOptionPane the program shows, answers it and gives back its message. */
public class Dialogs {
  public static String answer(int option) throws Exception {
    for (int i = 0; i < 300; i++) {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof JDialog) {
          Component c = ((JDialog) w).getContentPane().getComponent(0);
          if (c instanceof JOptionPane) {
            final JOptionPane pane = (JOptionPane) c;
            // show() posts COMPONENT_SHOWN, which resets the pane's value, before it lets go
            // of this lock; answering on the event queue after it keeps the answer
            synchronized (w.getTreeLock()) {
            }
            EventQueue.invokeAndWait(() -> pane.setValue(option));
            return String.valueOf(pane.getMessage());
          }
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog shown");
  }
}
