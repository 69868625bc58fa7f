package com.dormelio.common;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

//................................................................................................ Class Declaration
public class LinuxJDialog extends JDialog
{
  //.............................................................................................. JVM Wait
  private boolean anyJVMWait      = true;
  /**
   * Minimum time in milliseconds a dialog stays on screen before a hide request is honored.
   * Shorter hides are deferred, not dropped.
   */
  private static final long MINIMUM_VISIBLE_TIME = 100L; // 0.100 seconds
  private boolean neverWait       = false;
  private long    visibleTime     = 0L;
  private Timer   visibleTimer    = null;

  //.............................................................. Copy of JDialog Constructors
  public LinuxJDialog(Dialog dialog)
  {
    super(dialog);
  }

  public LinuxJDialog(Dialog dialog, String title)
  {
    super(dialog, title);
  }

  public LinuxJDialog(Dialog dialog, String title, boolean modal)
  {
    super(dialog, title, modal);
  }

  public LinuxJDialog(Dialog dialog, String title, boolean modal, GraphicsConfiguration gc)
  {
    super(dialog, title, modal, gc);
  }

  public LinuxJDialog(Frame frame)
  {
    super(frame);
  }

  public LinuxJDialog(Frame frame, String title)
  {
    super(frame, title);
  }

  public LinuxJDialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
  }

  public LinuxJDialog(Frame frame, String title, boolean modal, GraphicsConfiguration gc)
  {
    super(frame, title, modal, gc);
  }

  //............................................................................... setAnyJVMWait
  /**
   * Sets whether to use the wait on any JVM or only on the 1.5.0 version JVMs.
   * @param   value               The new boolean value to use.
   * @see                         #setNeverWait(boolean)
   */
  public void setAnyJVMWait(boolean value)
  {
    anyJVMWait = value;
  }

  //.............................................................................. setNeverWait
  /**
   * Sets whether to never use the wait mechanism and always honor the close immediately.
   * @param   value               The new boolean value to use.
   * @see                         #setAnyJVMWait(boolean)
   */
  public void setNeverWait(boolean value)
  {
    neverWait = value;
  }

  //.................................................................................... setVisible
  /**
   * Delays hiding the dialog until it has been visible for at least MINIMUM_VISIBLE_TIME,
   * and disposes it once hidden.
   * @param   visible             True to make the dialog visible, otherwise false.
   */
  @Override
  public void setVisible(boolean visible)
  {
    boolean wait = false;

    // Each call decides anew, so a pending deferred hide is cancelled: a second hide does not leave
    // it running, and a show does not let it hide the dialog again.
    if (visibleTimer != null) {
      visibleTimer.stop();
    }

    // If shutting down, make sure we waited at least MINIMUM_VISIBLE_TIME
    //
    if (visible || neverWait) {
      visibleTime = System.currentTimeMillis();
    }

    else {

      String jvm = System.getProperty("java.version", null);

      // anyJVMWait defaults to true, so the deferral applies on every JVM. Clearing it limits the
      // deferral to version strings starting with "1.5.0".
      if (anyJVMWait || (jvm != null && jvm.startsWith("1.5.0"))) {

        // A dialog that was never shown has visibleTime 0, so this difference is huge and no wait
        // happens.
        long timeVisible = System.currentTimeMillis() - visibleTime;

        if (timeVisible < MINIMUM_VISIBLE_TIME) {
          // Example: a dialog shown 30 ms ago waits 70 ms. One shown 95 ms ago would wait 5 ms,
          // but that is raised to the 16 ms floor.
          long waitTime = Math.max(MINIMUM_VISIBLE_TIME - timeVisible, 16L);
          // Swing timers repeat by default, so the callback stops this one. The super calls bypass
          // this override, so the deferred hide cannot start another wait.
          visibleTimer = new Timer((int)waitTime, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  visibleTimer.stop();
                  LinuxJDialog.super.setVisible(false);
                  LinuxJDialog.super.dispose();
                }
              });
            }
          });
          visibleTimer.start();
          wait = true;
        }
      }
    }

    // Hiding through either path also disposes the dialog.
    if (!wait) {
      super.setVisible(visible);
      if (!visible) {
        dispose();
      }
    }
  }
}
