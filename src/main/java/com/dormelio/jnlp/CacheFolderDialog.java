/*
 * Modal dialog that asks for a folder path, prefilled with the given one, beneath a read-only
 * message. OK clears the cancelled flag and hides the dialog; Cancel or closing the window only
 * hides it, so the flag stays set. Because the dialog is modal, setVisible(true) returns after any
 * of these, and isCancelled and getPath can then be read.
 */
package com.dormelio.jnlp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for the folder of the version archives.
 */
public class CacheFolderDialog extends JDialog {
   private JTextField pathField = new JTextField(30);
   /**
    * Starts true, so every way of leaving the dialog other than OK counts as cancelled.
    */
   private boolean cancelled = true;

   public CacheFolderDialog(JFrame frame, String path, String message) {
      super(frame, "Version Archive Folder", true);
      JTextArea messageArea = new JTextArea(message);
      messageArea.setEditable(false);
      messageArea.setOpaque(false);
      // Kept out of focus so keyboard input goes to the path field.
      messageArea.setFocusable(false);
      pathField.setText(path);
      JButton okButton = new JButton("OK");
      JButton cancelButton = new JButton("Cancel");
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelled = false;
            setVisible(false);
         }
      });
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setVisible(false);
         }
      });
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(okButton);
      buttons.add(cancelButton);
      JPanel panel = new JPanel(new BorderLayout(0, 8));
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.add(messageArea, BorderLayout.NORTH);
      panel.add(pathField, BorderLayout.CENTER);
      panel.add(buttons, BorderLayout.SOUTH);
      setContentPane(panel);
      // Pressing Enter in the path field triggers OK.
      getRootPane().setDefaultButton(okButton);
      pack();
      setLocationRelativeTo(frame);
   }

   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * Gives the text as typed, even after Cancel; only isCancelled tells whether it was confirmed.
    */
   public String getPath() {
      return pathField.getText();
   }
}
