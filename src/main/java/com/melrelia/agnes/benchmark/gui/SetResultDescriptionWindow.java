/*
 * Shows a modal dialog where the user sets a name, a short description and info tags for a
 * benchmark result before saving or submitting it. The constructor reads the stored user name and
 * strips a leading "@name " tag from the result's description. show() builds the fields, keeps the
 * remaining-character labels and the Save button in step with URL-encoded lengths, and keeps the
 * tag checkboxes in step with a ResultFlags working copy. Saving writes the name to the
 * preferences, writes the tagged description and the flags back to the TestList, and clears the
 * TestList's show-again flag so that later show() calls do nothing.
 */
package com.melrelia.agnes.benchmark.gui;

import com.melrelia.agnes.benchmark.io.ResultsToUrl;
import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.tests.ResultFlags;
import com.melrelia.agnes.benchmark.tests.TestList;
import com.melrelia.agnes.benchmark.util.AlreadyHandledException;
import com.melrelia.agnes.benchmark.util.PreferencesReader;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class SetResultDescriptionWindow extends BaseWindow {

    private TestList testList;
    private String button;

    private JDialog frame;

    private final String description;
    private final String userNameString;

    private JTextField userName;
    private JTextArea textArea;

    /**
     * Working copy of the result's flags. The checkboxes change it, and it is written to testList
     * only on save.
     */
    ResultFlags flags = new ResultFlags();
    private JCheckBox powerSavingMode;
    private JCheckBox cpuOverclocked;
    private JCheckBox cpuUnderclocked;
    private JCheckBox gpuOverclocked;
    private JCheckBox gpuUnderclocked;

    private JButton save;

    public static final String SAVE_TITLE = "Headline Benchmark | Save Result";
    public static final String SUBMIT_TITLE = "Headline Benchmark | Submit Result";
    public static final String SAVE_BUTTON = "Save";
    public static final String SUBMIT_BUTTON = "Submit";

    /**
     * Becomes true only on Save; Cancel and the close box leave it false.
     */
    private boolean clickedOk = false;

    private JLabel nameRemaining;
    private JLabel charsRemaining;

    public SetResultDescriptionWindow(Frame parent, TestList testList, String title, String button) {
        this.testList = testList;
        this.button = button;
        frame = new JDialog(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
        userNameString = PreferencesReader.INSTANCE.getUserName();
        // Removes the "@name " prefix that save adds. For example, with user name "bob", the
        // description "@bob fast PC" shows as "fast PC", because substring skips the name plus the
        // @ and the space.
        description = testList.getDescription().startsWith('@' + userNameString + ' ') ?
                testList.getDescription().substring(userNameString.length() + 2) : testList.getDescription();
        // Copies the result's stored flags into the working set before any checkbox is built.
        flags.setFlags(testList.getFlags());
    }

    @Override
    public void show() {
        // When the result's show-again flag is false, as it is after a save here, show() returns
        // at once and getClickedOk keeps its last value.
        if (!testList.isShowDescriptionSettingUiAgain()) {
            return;
        }
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        frame.setIconImage(MainWindow.HB_ICON.getImage());
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new SpringLayout());

        // save and both labels must exist before the first length checks below, because those
        // checks update them.
        save = new JButton(button);
        JButton cancel = new JButton("Cancel");

        userName = new JTextField(60);
        nameRemaining = new JLabel("User name (16 characters remaining):");
        textArea = new JTextArea(3, 60);
        charsRemaining = new JLabel("Description (140 characters remaining):");
        JScrollPane scrollPane = new JScrollPane(textArea);
        textArea.setEditable(true);
        userName.setText(userNameString);
        textArea.setText(description);
        // Caret events fire on typing and on caret moves, so the limits are rechecked after every
        // edit.
        userName.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                checkDescriptionLengthUName();
            }
        });
        textArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                checkDescriptionLengthDesc();
            }
        });
        // Runs once so the remaining-characters labels match the initial description and name.
        checkDescriptionLengthDesc();
        checkDescriptionLengthUName();
        textArea.setCaretPosition(0);

        powerSavingMode = new JCheckBox("Power saving mode / Laptop on battery", flags.isFlagSet("powerSavingMode"));
        cpuOverclocked = new JCheckBox("CPU overclocked", flags.isFlagSet("cpuOverclocked"));
        cpuUnderclocked = new JCheckBox("CPU underclocked", flags.isFlagSet("cpuUnderclocked"));
        gpuOverclocked = new JCheckBox("Graphics overclocked", flags.isFlagSet("gpuOverclocked"));
        gpuUnderclocked = new JCheckBox("Graphics underclocked", flags.isFlagSet("gpuUnderclocked"));
        JCheckBox[] infoCheckBoxes = new JCheckBox[] {powerSavingMode, cpuOverclocked, cpuUnderclocked, gpuOverclocked, gpuUnderclocked};
        String[] infoCheckBoxNames = new String[] {"powerSavingMode", "cpuOverclocked", "cpuUnderclocked", "gpuOverclocked", "gpuUnderclocked"};
        // counter walks infoCheckBoxNames in step with infoCheckBoxes, so the two arrays must keep
        // the same order.
        int counter = 0;
        for (final JCheckBox cb : infoCheckBoxes) {
            final String cbName = infoCheckBoxNames[counter++];
            cb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (cb.isSelected()) {
                        flags.setFlag(cbName);
                    } else {
                        flags.removeFlag(cbName);
                        // Matches only the two underclock names, so unticking either of them also
                        // clears power saving mode.
                        if ("cpuUnderclocked|gpuUnderclocked".contains(cbName)) {
                            flags.removeFlag("powerSavingMode");
                        }
                    }
                    // Resyncs all five boxes from flags rather than relying on the clicked box
                    // alone, so a cleared power-saving flag shows as unticked.
                    updateCheckBoxes();
                }
            });
        }

        save.setActionCommand("save");
        cancel.setActionCommand("cancel");
        save.addActionListener(this);
        cancel.addActionListener(this);

        contentPane.add(nameRemaining);
        contentPane.add(userName);
        contentPane.add(charsRemaining);
        contentPane.add(scrollPane);
        contentPane.add(new JLabel("Info Tags:"));
        contentPane.add(powerSavingMode);
        contentPane.add(cpuOverclocked);
        contentPane.add(cpuUnderclocked);
        contentPane.add(gpuOverclocked);
        contentPane.add(gpuUnderclocked);
        contentPane.add(save);
        contentPane.add(cancel);
        // The 12 matches the twelve components added.
        super.layoutPanel(contentPane, 1, 12);
        frame.pack();
        frame.setResizable(false);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * The limits count URL-encoded characters, not typed ones. A space encodes to a single
     * character, but "é" becomes "%C3%A9", which is six. So the remaining count can drop by more
     * than one per key and can go negative.
     */
    private void checkDescriptionLengthDesc() {
        try {
            int length = URLEncoder.encode(textArea.getText(), "UTF-8").length();
            charsRemaining.setText("Description (" + (140 - length) + " characters remaining):");
            // This and the user-name check both enable save only when both fields are within limits.
            save.setEnabled(length <= 140 && URLEncoder.encode(userName.getText(), "UTF-8").length() <= 16);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the labels and the Save state keep their previous values.
            Benchmark.handleError(ErrorHandler.ErrorLevel.major,
                    "An encoding error occurred while checking description length.",
                    SetResultDescriptionWindow.class, e);
        }
    }

    private void checkDescriptionLengthUName() {
        try {
            int length = URLEncoder.encode(userName.getText(), "UTF-8").length();
            // Shows 16 minus the encoded length; for example, "a b" encodes to "a+b" and leaves
            // 13.
            nameRemaining.setText("User name (" + (16 - length) + " characters remaining):");
            save.setEnabled(length <= 16 && URLEncoder.encode(textArea.getText(), "UTF-8").length() <= 140);
        } catch (UnsupportedEncodingException e) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major,
                    "An encoding error occurred while checking description length.",
                    SetResultDescriptionWindow.class, e);
        }
    }

    private void updateCheckBoxes() {
        powerSavingMode.setSelected(flags.isFlagSet("powerSavingMode"));
        cpuOverclocked.setSelected(flags.isFlagSet("cpuOverclocked"));
        cpuUnderclocked.setSelected(flags.isFlagSet("cpuUnderclocked"));
        gpuOverclocked.setSelected(flags.isFlagSet("gpuOverclocked"));
        gpuUnderclocked.setSelected(flags.isFlagSet("gpuUnderclocked"));
    }

    /**
     * Lets the caller tell, after show() returns, whether the result was saved.
     */
    public boolean getClickedOk() {
        return clickedOk;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("save")) {
            String userNameLocal = userName.getText();
            String descriptionLocal = textArea.getText();
            PreferencesReader.INSTANCE.setUserName(userNameLocal);
            // Stores the name as an @-prefixed tag, which the constructor strips again the next
            // time.
            testList.setDescription('@' + userNameLocal + ' ' + descriptionLocal);
            testList.setFlags(flags.getFlagsAsLong());
            // Keeps the dialog from showing again for this result.
            testList.setShowDescriptionSettingUiAgain(false);
            clickedOk = true;
            frame.dispose();
        } else if (e.getActionCommand().equals("cancel")) {
            // Cancel discards the edits. Flags changed on screen stay only in this window's
            // working copy.
            clickedOk = false;
            frame.dispose();
        }
    }

    /**
     * Demo entry point that deserializes a sample result, tags its description with the stored
     * user name and opens the save dialog.
     */
    public static void main(String[] args) throws TestList.DeserializationException, AlreadyHandledException {
        TestList testListA = TestList.deserialize(ResultsToUrl.resultsFromString("NCl_*i6O+*Ed*DeWRwL*G.P+bnn%22uMG9M%2919u_0Pt2oeU6.4a*2r+Gpk97+*v+-*ie7344poxC90b0%22t09+%22IM%22Dio+Mu18Rrntl*w6ltioe*u-T%2Ce*leis+lchdP3aHs0m%284ek*0a*ozn0enHt++Tg+o%220%40+9e3nsH+Rii**C5PnTxa1oP%221.83%28ybWQItLAst+8e.**eez4I++C*AGia1%22-0d-073iDc552i+So2C09*0l.8eT60294l4aa2t+Ip71f237doai68bt45m9822%22ilt-%22a6rX8*_3+XiwX4x*ddZ-*a8Vo5XYi2at41d.Jq42tiJl583*_c-Z-FX6T507yP7w3TKK*559941*F0*Y4H0fKM_Xq-J__btb7VRot_*T7*7lJ*8_bPJ_VkhlZ6_f3RM6zG4KXlO-_dNV7t_1J6_tK8HN*k*k0Y_E8_Vn*fv_FY_tTO8_Ntp2qbF46l_j9tyF_I5tknu_Mu_bL_9*_zY7Gu_jr_GfpuTL4NOMNQ_p__rY11ENYr*VykVBuRC863G_1__1G+SEN%22*I5a7LD7qu0XDG_%29__3L7+Bue24Qzb"));
        String userName = PreferencesReader.INSTANCE.getUserName();
        testListA.setDescription('@' + userName + " this is my description :-)");
        SetResultDescriptionWindow rsdw = new SetResultDescriptionWindow(null, testListA, SetResultDescriptionWindow.SAVE_TITLE, SetResultDescriptionWindow.SAVE_BUTTON);
        rsdw.show();
    }
}
