/*
 * Shows a modal About dialog. Its text is loaded once, in the constructor, from a classpath
 * resource. show builds a read-only text area with OK and View license buttons, and
 * actionPerformed either closes the dialog or opens the license window.
 */
package com.melrelia.agnes.benchmark.gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

/**
 * This class has a main method so it can be used in your develoment IDE to preview
 * the view. You do not need to run the application in order to test your changes.
 */
public class AboutWindow extends BaseWindow {
  private Frame parent;
  private JDialog frame;

  private final String aboutText;

  public AboutWindow(Frame parent) {
    this.parent = parent;
    frame = new JDialog(parent, "Headline Benchmark | About", Dialog.ModalityType.APPLICATION_MODAL);
    InputStream aboutInputStream = getClass().getResourceAsStream("/com/melrelia/agnes/benchmark/text/about.txt");
    StringBuilder builder = new StringBuilder();

    // Bytes are appended one at a time, each cast straight to a char. On an IOException the
    // fallback message is added after whatever was already read.
    try (aboutInputStream) {
      int read;
      while((read = aboutInputStream.read()) != -1) {
        builder.append((char)read);
      }
    } catch (IOException e) {
      builder.append("Product description could not load. " +
          "\r\nSee Headline Benchmark online for more information." );
    }

    aboutText = builder.toString();
  }

  public void show() {
    frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    frame.setIconImage(MainWindow.HB_ICON.getImage());

    Container contentPane = frame.getContentPane();


    contentPane.setLayout(new SpringLayout());

    JTextArea textArea = new JTextArea(16, 74);
    JScrollPane jsp = new JScrollPane(textArea);
    textArea.setEditable(false);
    textArea.setText(aboutText);
    // Caret at 0 keeps the scroll pane at the start of the text.
    textArea.setCaretPosition(0);

    JButton okBtn = new JButton("OK");
    JButton viewLicenseBtn = new JButton("View license");

    okBtn.setActionCommand("ok");
    viewLicenseBtn.setActionCommand("viewLicense");

    okBtn.addActionListener(this);
    viewLicenseBtn.addActionListener(this);

    contentPane.add(jsp);
    contentPane.add(okBtn);
    contentPane.add(viewLicenseBtn);

    // The three components were added in order for a grid of one column and three rows.
    layoutPanel(contentPane, 1, 3);

    frame.pack();
    frame.setResizable(false);
    frame.setLocationRelativeTo(null);
    // As the dialog is application-modal, this call blocks until it closes.
    frame.setVisible(true);
  }

  public void actionPerformed(ActionEvent actionEvent) {
    if(actionEvent.getActionCommand().equals("ok")) {
      frame.dispose();
    } else if(actionEvent.getActionCommand().equals("viewLicense")) {
      // The license window gets the main frame as its parent, not this dialog.
      new LicenseAcceptedWindow(parent, JDialog.DISPOSE_ON_CLOSE).show();
    }
  }

  public static void main(String[] args) {
    new AboutWindow(null).show();
  }
}
