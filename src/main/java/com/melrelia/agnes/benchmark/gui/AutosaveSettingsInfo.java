/*
 * Settings entry for the autosave path. validate accepts only a path named
 * headline-benchmark-data.rf whose parent directory exists, and browse builds such a path from a
 * chosen folder.
 */
package com.melrelia.agnes.benchmark.gui;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class AutosaveSettingsInfo implements SettingsWindow.SettingsInfo {
  private Frame parent;
  private JTextField field;

  public AutosaveSettingsInfo(Frame parent, JTextField field) {
    this.parent = parent;
    this.field = field;
  }

  public String getFieldName() {
    return "Autosave location";
  }

  public String getBrowseButtonText() {
    return "Choose autosave folder";
  }

  public boolean validate(String path) {
    // Example: /data/headline-benchmark-data.rf passes when /data is a directory; a bare file name
    // fails because it has no parent.
    return new File(path).getParentFile() != null &&
            new File(path).getParentFile().exists() &&
            new File(path).getParentFile().isDirectory() &&
            new File(path).getName().equals("headline-benchmark-data.rf");
  }

  public String browse() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    if(fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      return fileChooser.getSelectedFile().getAbsolutePath() + File.separator + "headline-benchmark-data.rf";
    }

    // Cancelling the chooser returns the field's current text, so the value stays as it was.
    return field.getText();
  }

  public String getHelp() {
    return "The location where your runs are automatically saved.";
  }

  public JTextField getField() {
    return field;
  }

  public Frame getParent() {
    return parent;
  }
}
