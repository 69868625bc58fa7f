package com.dormelio.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that shows the progress of a piece of work. setVisible(true) runs the work on a
 * worker thread and returns once the work has ended, when the dialog hides itself.
 */
public class ProgressDialog extends LinuxJDialog {
  private JProgressBar progress = new JProgressBar();
  private JButton cancelButton = new JButton("Cancel");
  private volatile boolean cancelled = false;
  private Runnable runnable = null;

  /**
   * Constructs a modal progress dialog.
   *
   * @param frame   The frame to parent the dialog to, may be null
   * @param title   The dialog title
   * @param message The message shown above the bar, or null for none
   */
  public ProgressDialog(JFrame frame, String title, String message) {
    super(frame, title, true);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    if (message != null) {
      panel.add(new JLabel(message), BorderLayout.NORTH);
    }
    progress.setStringPainted(true);
    panel.add(progress, BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.add(cancelButton, BorderLayout.EAST);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    setContentPane(panel);

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelled = true;
        cancelButton.setEnabled(false);
      }
    });

    // The work starts once the dialog is on screen, so a short piece of work cannot end before
    // the modal dialog shows and leave it up for good.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        startWork();
      }
    });

    setSize(400, message == null ? 120 : 150);
    setLocationRelativeTo(frame);
  }

  /**
   * Set the work that setVisible(true) runs.
   *
   * @param runnable The work to run
   */
  public void setRunnable(Runnable runnable) {
    this.runnable = runnable;
  }

  /**
   * Update the progress indicator; safe from any thread.
   *
   * @param max   the maximum length of the progress
   * @param min   the minimum length of the progress
   * @param value the current progress length
   * @param text  text to display in the indicator, or null for none
   */
  public void showProgress(final int max, final int min, final int value, final String text) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        progress.setMaximum(max);
        progress.setMinimum(min);
        progress.setValue(value);
        progress.setString(text);
      }
    });
  }

  /**
   * @return true once the Cancel button was pressed
   */
  public boolean wasCancelled() {
    return (cancelled);
  }

  /**
   * Run the work on a worker thread and hide the dialog when it ends.
   */
  private void startWork() {
    new Thread("Progress Dialog Worker") {
      @Override
      public void run() {
        try {
          if (runnable != null) {
            runnable.run();
          }
        } finally {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              setVisible(false);
            }
          });
        }
      }
    }.start();
  }
}
