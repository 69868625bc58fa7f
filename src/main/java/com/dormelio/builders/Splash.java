package com.dormelio.builders;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Splash is a small and simple frame displayed while a complex application is
 * preparing itself for initial use. The intent of this component is to avoid
 * the "blank screen scenario", and present an image of your choosing during
 * startup.
 */
public class Splash extends JFrame
{
   private JLabel actionLabel = new JLabel();
   private JProgressBar progress = new JProgressBar();
   private JLabel splashImage = new JLabel();
   private JPanel splashPanel = new JPanel(new BorderLayout());

   /**
    * Splash constructor.
    *
    * @param title      A title for this window.  Included to help operating
    *                   system features that use the window title. 
    * @param imageText  A string message to display just over this window's
    *                   graphic.  Included to help accessibility tools and other
    *                   features. 
    * @param labelText  Text intended for display just below this window's
    *                   graphic, indicating ongoing activity. 
    * @param suppliedIcon an{@link ImageIcon} reference.  If non-null, this
    *                   icon is used to provide the graphic for this window.  If
    *                   <code>null</code>, this class attempts to use an
    *                   application local splash image, and if that fails, no
    *                   graphic is shown.
    */
   public Splash(String title, String imageText, String labelText, ImageIcon suppliedIcon)
   {
      // This must come before pack(), since a frame cannot change decoration once it is
      // displayable.
      setUndecorated(true);
      setTitle(title);
      splashPanel.setBorder(new LineBorder(Color.black, 2));
      setContentPane(splashPanel);
      splashPanel.setOpaque(true);
      splashPanel.setBackground(Color.white);

      ImageIcon icon = suppliedIcon;
      // If the image resource is missing, the icon constructor fails, the trace is printed and
      // only the label text is shown.
      try
      {
         if(icon == null)
         {
            URL url = getClass().getResource("images/Splash.png");
            icon = new ImageIcon(url);
         }
         splashImage.setIcon(icon);
         splashImage.setOpaque(false);
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }

      JPanel actionPanel = new JPanel(new BorderLayout());
      actionPanel.add(actionLabel, BorderLayout.NORTH);
      actionPanel.add(progress, BorderLayout.SOUTH);

      splashPanel.add(splashImage, BorderLayout.NORTH);
      splashPanel.add(actionPanel, BorderLayout.SOUTH);

      actionLabel.setHorizontalAlignment(SwingConstants.CENTER);

      splashImage.setText(imageText);
      actionLabel.setText(labelText);
      actionLabel.setPreferredSize(new Dimension(300, 23));

      // The bar stays hidden until the first setProgress call.
      progress.setVisible(false);

      // The frame must be packed before centring; until then getSize() has no real size.
      pack();

      // Center the frame on the screen.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = getSize();
      // Clamping keeps the computed location from going negative when the frame is larger than the
      // screen.
      if(frameSize.height > screenSize.height)
         frameSize.height = screenSize.height;
      if(frameSize.width > screenSize.width)
         frameSize.width = screenSize.width;
      setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

      setVisible(true);
   }


   /**
    * Update the progress indicator.
    *
    * @param max   the maximum length of the progress
    * @param min   the minimum length of the progress
    * @param value the current progress length
    * @param text  text to display in the indicator
    */
   public void setProgress(final int max, final int min, final int value, final String text)
   {
      // Updates run on the event dispatch thread, so startup code on other threads may call this.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            // An empty range hides the bar, or keeps it hidden, and skips every other update in this
            // call.
            if(max == min)
            {
               progress.setVisible(false);
               return;
            }

            if(progress.getMaximum() != max)
            {
               progress.setMaximum(max);
            }

            if(progress.getMinimum() != min)
            {
               progress.setMinimum(min);
            }

            if(progress.getValue() != value)
            {
               progress.setValue(value);
            }

            // A null text never equals the current string, so it always reaches this block, keeps
            // the old string and turns string painting off.
            if(!progress.getString().equals(text))
            {
               if(text != null)
               {
                  progress.setString(text);
               }

               if((text == null || text.length() == 0) && progress.isStringPainted())
               {
                  progress.setStringPainted(false);
               }
               else if(!progress.isStringPainted())
               {
                  progress.setStringPainted(true);
               }
            }

            if(!progress.isVisible())
            {
               progress.setVisible(true);
               // Repack because showing the bar adds height; the frame keeps its current location
               // and is not re-centred.
               pack();
            }
         }
      });
   }

   /**
    * Update the main status label.
    *
    * @param text  text to display in the status label
    */
   public void setText(final String text)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            actionLabel.setText(text);
         }
      });
   }
}
