/*
 * Checks the Utility helpers for text, file names, time formatting, Swing component trees, button
 * widths, image saving and waiting, and licence checks. The expected strings below record the
 * exact mappings that each helper produces.
 */
package com.dormelio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.File;
import java.lang.ref.WeakReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class UtilityTest {
  @Test
  public void textAndFileNameRules() {
    // "/" becomes "_" and ":" becomes "-". The second line shows how each of the ten special
    // characters is mapped.
    assertEquals("a_b-c", Utility.canoncializePathName("a/b:c"));
    assertEquals("_-------__", Utility.canoncializePathName("/\\:*?\"<>|+"));
    // Every illegal character is returned in the order it appears, with repeats kept, and null is
    // returned when there are none.
    assertArrayEquals(new Character[] {':', '/', ':'}, Utility.getIllegalFileNameCharacters("a:b/c:"));
    assertNull(Utility.getIllegalFileNameCharacters("clean name.txt"));

    assertEquals("a \\par b \\tab c\\\\d\\u200 ", Utility.escapeRTF("a\nb\r\tc\\d\u00c8"));
    assertEquals("\\{bold\\}", Utility.escapeRTF("{bold}"));
    // A backspace deletes the character before it. Backspaces with nothing before them are
    // dropped.
    assertEquals("ac", Utility.editCaptionText("ab\bc"));
    assertEquals("x", Utility.editCaptionText("\b\bx"));
    assertEquals("&quot;&amp;&apos;&lt;&gt;&#233;", Utility.stringToXML("\"&'<>\u00e9"));

    // 3723004 ms is 1 h 2 min 3 s 4 ms, shown as "1:02:03" with the milliseconds dropped. 65000 ms
    // has no hours, so it is shown as "01:05".
    assertEquals("1:02:03", Utility.timeFormat(3723004L));
    assertEquals("01:05", Utility.timeFormat(65000));
    // A null string is not 8-bit, an empty one is, and the limit lies between U+00FF and U+0100.
    assertFalse(Utility.is8Bit(null));
    assertTrue(Utility.is8Bit(""));
    assertTrue(Utility.is8Bit("\u00ff"));
    assertFalse(Utility.is8Bit("a\u0100"));
    assertTrue(Utility.decodeTime(5L).endsWith(".005"));
  }

  @Test
  public void swingAndFileHelpers() throws Exception {
    JLabel label = new JLabel("nested");
    JPanel inner = new JPanel();
    inner.add(label);
    JPanel outer = new JPanel();
    outer.add(inner);
    JFrame frame = new JFrame();
    frame.getContentPane().add(outer);
    // The lookups walk up through two nested panels to reach the frame. Adding outer to the
    // dialog's content pane moves it there, so findJDialog then finds the dialog.
    assertSame(frame, Utility.findFrame(label));
    assertSame(frame, Utility.findJFrame(label));
    assertNull(Utility.findJDialog(label));
    JDialog dialog = new JDialog(frame);
    dialog.getContentPane().add(outer);
    assertSame(dialog, Utility.findJDialog(label));
    dialog.dispose();
    frame.dispose();

    // The widest preferred width is read before the call. Afterwards every button must have that
    // width both as its preferred width and as its actual width.
    JComponent[] buttons = {new JButton("a"), new JButton("a much wider button"), new JButton("mid button")};
    int widest = buttons[1].getPreferredSize().width;
    Utility.normalizeWidths(buttons);
    for (JComponent button : buttons) {
      assertEquals(widest, button.getPreferredSize().width);
      assertEquals(widest, button.getWidth());
    }

    // The tag is made unique with nanoTime, so the search below finds this run's PNG even among
    // PV2ImageTemp folders left by earlier runs.
    String tag = "utility-test-" + System.nanoTime();
    Utility.saveImage(2, 1, new int[] {0x123456, 0xabcdef}, tag);
    File saved = null;
    for (File folder : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
      if (folder.getName().startsWith("PV2ImageTemp") && new File(folder, tag + ".png").isFile()) {
        saved = new File(folder, tag + ".png");
      }
    }
    assertNotNull("saveImage wrote the PNG into its temporary folder", saved);
    // The image is 2 by 1, so pixel (1, 0) is the second int. The mask drops the alpha byte before
    // comparing.
    assertEquals(0xabcdef, ImageIO.read(saved).getRGB(1, 0) & 0xffffff);
    Image image = Toolkit.getDefaultToolkit().createImage(saved.getPath());
    assertTrue(Utility.waitForImage(image));
    // Drops the only strong reference and collects garbage up to 20 times, 50 ms apart. A cleared
    // weak reference shows that waitForImage kept no hold on the image.
    WeakReference<Image> waitedFor = new WeakReference<Image>(image);
    image = null;
    for (int i = 0; i < 20 && waitedFor.get() != null; i++) {
      System.gc();
      Thread.sleep(50);
    }
    assertNull("the tracker lets go of an image waited for", waitedFor.get());
    // This producer never sends any data to its consumers, so the image never finishes loading and
    // waitForImage has to give up.
    ImageProducer neverDone = new ImageProducer() {
      public void addConsumer(ImageConsumer consumer) {
      }
      public boolean isConsumer(ImageConsumer consumer) {
        return false;
      }
      public void removeConsumer(ImageConsumer consumer) {
      }
      public void startProduction(ImageConsumer consumer) {
      }
      public void requestTopDownLeftRightResend(ImageConsumer consumer) {
      }
    };
    assertFalse("an image still loading after two seconds", Utility.waitForImage(Toolkit.getDefaultToolkit().createImage(neverDone)));
    // An image made from a file that does not exist also makes waitForImage return false.
    assertFalse(Utility.waitForImage(Toolkit.getDefaultToolkit().createImage(new File(saved.getParentFile(), "absent.png").getPath())));
  }

  @Test
  public void licenceChecksRefuseThroughTheStandIn() {
    JFrame frame = new JFrame();
    // With these keys and names, every licence and registration check and both dialogs return
    // false.
    assertFalse(Utility.checkLicense(frame, "KEY", "App", "1.0", true));
    assertFalse(Utility.checkRegistration(frame, "KEY", "App", "1.0", true, new JButton("Register")));
    assertFalse(Utility.checkRegistration(frame, "KEY", "App", "1.0", false, null));
    assertFalse(Utility.revalidate(frame, "KEY", "App", "1.0"));
    assertFalse(Utility.showLicenseDialog(frame, "KEY", "App", "1.0"));
    assertFalse(Utility.showRegisterDialog(frame, "KEY", "App", "1.0"));
    assertFalse(Utility.isTrialLicense("TRIAL-KEY"));
    frame.dispose();
  }
}
