/*
 * Settings entry for an extra baselines file. validate accepts any existing path whose name ends
 * in .rf, and browse lets the user pick such a file.
 */
package com.melrelia.agnes.benchmark.gui;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class BaselineSettingsInfo implements SettingsWindow.SettingsInfo {
  private Frame parent;
  private JTextField field;

  public BaselineSettingsInfo(Frame parent, JTextField field) {
    this.parent = parent;
    this.field = field;
  }

  public String getFieldName() {
    return "Baseline location";
  }

  public String getBrowseButtonText() {
    return "Select baseline file";
  }

  public boolean validate(String path) {
    return new File(path).exists() && new File(path).getName().endsWith(".rf");
  }

  public String browse() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // The filter lists only names ending in .rf, matching what validate accepts, and is labelled
    // *.rf in the chooser.
    fileChooser.setFileFilter(new FileFilter() {
        @Override
        public boolean accept(File file) {
          return file.getName().endsWith(".rf");
        }

        @Override
        public String getDescription() {
          return "*.rf";
        }
      });

    if(fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      return fileChooser.getSelectedFile().getAbsolutePath();
    }

    // Cancelling the chooser returns the field's current text, so the setting is left unchanged.
    return field.getText();
  }

  public String getHelp() {
    return "Location of additional downloaded baselines.\n" +
      "Download a baselines file and enter the path to the file\n" +
      "here. The results are then available for comparison\n" +
      "in the Detailed Results section.";
  }

  public JTextField getField() {
    return field;
  }

  public Frame getParent() {
    return parent;
  }
}
