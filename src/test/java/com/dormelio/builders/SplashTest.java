/*
 * Checks that Splash shows, updates and hides its progress bar and changes its status text, by
 * finding the bar and labels anywhere inside its content pane. Each update is followed by settle
 * before anything is asserted, so work that Splash queued on the Swing event thread has already
 * run when the bar or labels are read.
 */
package com.dormelio.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SplashTest {
  /**
   * Walks the whole component tree depth-first and adds every descendant that is an instance of
   * type to found, including components inside nested containers. It returns the same list it was
   * given, so a caller can index the result directly.
   */
  private static <T extends Component> List<T> find(Container parent, Class<T> type, List<T> found) {
    for (Component child : parent.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        find((Container) child, type, found);
      }
    }
    return found;
  }

  private static void settle() throws Exception {
    // invokeAndWait returns only after this empty task has run, and by then every event queued
    // before it has also run.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
  }

  @Test
  public void showsProgressAndStatusText() throws Exception {
    Splash splash = new Splash("Splash", "image text", "Starting", null);
    JProgressBar bar = find(splash.getContentPane(), JProgressBar.class, new ArrayList<JProgressBar>()).get(0);
    assertFalse("the bar is hidden until the first setProgress", bar.isVisible());

    // The following assertions show that these arguments leave the bar visible with value 3 and
    // "Copying" as its text.
    splash.setProgress(4, 0, 3, "Copying");
    settle();
    assertTrue(bar.isVisible());
    assertEquals(3, bar.getValue());
    assertEquals("Copying", bar.getString());

    // Both range bounds are 2 here, so the range is empty, and the assertion expects the bar to be
    // hidden again.
    splash.setProgress(2, 2, 2, null);
    settle();
    assertFalse("an empty range hides a visible bar", bar.isVisible());

    splash.setText("Starting Player");
    settle();
    boolean found = false;
    for (JLabel label : find(splash.getContentPane(), JLabel.class, new ArrayList<JLabel>())) {
      found |= "Starting Player".equals(label.getText());
    }
    assertTrue(found);
    splash.dispose();
  }
}
