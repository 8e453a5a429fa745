/*
 * Modal editor for one setting described by a SettingsInfo. It shows the help text, the current
 * value of the info's text field and an editable new value, plus a browse button that fills in the
 * new value. Each caret move re-runs info.validate and enables OK only for a valid value. OK
 * copies the new value into the info's field and closes the dialog.
 */
package com.melrelia.agnes.benchmark.gui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class ChangeSettingWindow extends BaseWindow implements CaretListener {
  private Frame parent;
  private SettingsWindow.SettingsInfo info;
  private final JTextField field;
  private JButton browse;
  private JButton ok;
  private JTextField newSetting;
  private JDialog frame;

  public ChangeSettingWindow(SettingsWindow.SettingsInfo info) {
    parent = info.getParent();
    this.info = info;
    field = info.getField();
  }

  public void actionPerformed(ActionEvent actionEvent) {
    if(actionEvent.getActionCommand().equals("ok")) {
      // Writing into the SettingsInfo's field is how the new value leaves this dialog; closing
      // without OK changes nothing.
      field.setText(newSetting.getText());
      frame.dispose();
    }

    if(actionEvent.getActionCommand().equals("browse")) {
      // In both SettingsInfo classes here, a cancelled browse returns the field's current value,
      // which replaces any text typed so far.
      newSetting.setText(info.browse());
    }
  }

  public void show() {
    frame = new JDialog(parent, "Headline Benchmark | Set " + info.getFieldName(), Dialog.ModalityType.APPLICATION_MODAL);
    frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    frame.setIconImage(MainWindow.HB_ICON.getImage());

    Container contentPane = frame.getContentPane();

    contentPane.setLayout(new SpringLayout());

    contentPane.add(new JLabel("Help:", JLabel.TRAILING));

    JTextArea textArea = new JTextArea(8, 60);
    JScrollPane jsp = new JScrollPane(textArea);
    textArea.setEditable(false);
    textArea.setText(info.getHelp());
    textArea.setCaretPosition(0);
    contentPane.add(jsp);

    contentPane.add(new JLabel("Current Value:", JLabel.TRAILING));
    contentPane.add(new JLabel(field.getText()));

    contentPane.add(new JLabel("New Value:", JLabel.TRAILING));
    newSetting = new JTextField(60);
    newSetting.setText(field.getText());
    // The listener is added after the initial setText, so no caret event reaches caretUpdate
    // before ok exists.
    newSetting.addCaretListener(this);
    contentPane.add(newSetting);

    // Empty labels fill the left column so the buttons line up under the values in the two-column,
    // five-row grid.
    contentPane.add(new JLabel());
    browse = new JButton(info.getBrowseButtonText());
    browse.setActionCommand("browse");
    browse.addActionListener(this);
    contentPane.add(browse);

    contentPane.add(new JLabel());
    ok = new JButton("OK");
    ok.setActionCommand("ok");
    ok.addActionListener(this);
    contentPane.add(ok);

    layoutPanel(contentPane, 2, 5);

    frame.pack();
    frame.setResizable(false);
    frame.setLocationRelativeTo(parent);
    frame.setVisible(true);
  }

  public void caretUpdate(CaretEvent caretEvent) {
    ok.setEnabled(info.validate(newSetting.getText()));
  }
}
