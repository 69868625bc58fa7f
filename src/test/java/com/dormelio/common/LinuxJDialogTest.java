/*
 * Exercises LinuxJDialog's deferred hide in four cases. A hide soon after showing leaves the
 * dialog visible and later hides and disposes it. A new show cancels a pending hide. Hiding twice
 * leaves no extra pending hide. setNeverWait(true) makes the hide happen at once.
 */
package com.dormelio.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

public class LinuxJDialogTest {
  @Test
  public void deferredHideThenDisposeAndNeverWait() throws Exception {
    LinuxJDialog dialog = new LinuxJDialog((JFrame) null, "Soon hidden", false);
    dialog.setVisible(true);
    dialog.setVisible(false);
    assertTrue("a hide within 100 ms of showing is deferred", dialog.isVisible());
    // Polls every 20 ms for up to 2 seconds until the dialog is no longer displayable, instead of
    // assuming a fixed delay.
    long end = System.currentTimeMillis() + 2000;
    while (dialog.isDisplayable() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertFalse(dialog.isVisible());
    assertFalse("the deferred hide disposes the dialog", dialog.isDisplayable());

    LinuxJDialog shownAgain = new LinuxJDialog((JFrame) null, "Shown again", false);
    shownAgain.setVisible(true);
    shownAgain.setVisible(false);
    shownAgain.setVisible(true);
    // 300 ms is well past the 100 ms window named above, so a pending hide would already have
    // fired if the show had not cancelled it.
    Thread.sleep(300);
    assertTrue("a show cancels the pending deferred hide", shownAgain.isVisible());
    shownAgain.dispose();

    LinuxJDialog hiddenTwice = new LinuxJDialog((JFrame) null, "Hidden twice", false);
    hiddenTwice.setVisible(true);
    hiddenTwice.setVisible(false);
    hiddenTwice.setVisible(false);
    // After the double hide has settled, the dialog is shown again. If the second hide had started
    // its own deferred hide, that hide would fire during the next sleep and the assertion would
    // fail.
    Thread.sleep(300);
    hiddenTwice.setVisible(true);
    Thread.sleep(300);
    assertTrue("a second hide leaves no deferred hide running", hiddenTwice.isVisible());
    hiddenTwice.dispose();

    LinuxJDialog immediate = new LinuxJDialog((JFrame) null, "Hidden at once", false);
    immediate.setNeverWait(true);
    immediate.setVisible(true);
    immediate.setVisible(false);
    assertFalse(immediate.isVisible());
    assertFalse(immediate.isDisplayable());
  }
}
