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
    long end = System.currentTimeMillis() + 2000;
    while (dialog.isDisplayable() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    assertFalse(dialog.isVisible());
    assertFalse("the deferred hide disposes the dialog", dialog.isDisplayable());

    LinuxJDialog immediate = new LinuxJDialog((JFrame) null, "Hidden at once", false);
    immediate.setNeverWait(true);
    immediate.setVisible(true);
    immediate.setVisible(false);
    assertFalse(immediate.isVisible());
    assertFalse(immediate.isDisplayable());
  }
}
