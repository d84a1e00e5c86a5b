/*
 * Keeps an in-memory list of devices reached by IP, each with a description, IP and port, and lets
 * the user edit it through a form, a one-column table with a delete icon per row, and CSV import
 * and export. The list starts from a preference string of CRLF-separated rows. Add, clear and
 * import rebuild the table model from the list, while delete removes the same index from both.
 * Edits only set an internal flag; Apply writes the list back to the preference and sets the flag
 * that hasChanged reports, while Cancel closes without storing. Both buttons close the enclosing
 * window by sending it a closing event.
 */
package com.selletra.ZenPakUpdt.Frontend.Preferencias;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Frontend.Alert;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Panel para editar la lista de dispositivos accesibles por IP (descripción, IP y puerto),
 * con importación y exportación en CSV.
 */
public class DevicesByIP extends javax.swing.JPanel {

  /**
   * Set by every edit to lines (clear, import, add, replace or delete); loading from preferences
   * does not set it.
   */
  private boolean changedInternal = false;
  /**
   * Set only by Apply when changedInternal was true; read by hasChanged.
   */
  private boolean changedExternal = false;

  /**
   * The data the panel edits; the table model is either rebuilt from it or changed at the same
   * index as it.
   */
  private final ArrayList<CustomDeviceCSV> lines;
  /**
   * Replaced by fillTableModel on each rebuild, so a reference to an earlier model goes stale.
   */
  private DefaultTableModel tableModel;

  /**
   * Used for both reading and writing CSV files.
   */
  private final String CHARSET_ENCODING = "UTF-8";
  /**
   * Only stripped on import; export writes no byte-order mark.
   */
  private final String UTF8_BOM = "\uFEFF";
  /**
   * Row separator for both the stored preference and exported files, so the two formats match.
   */
  private final String LINE_BREAK = "\r\n";

  public DevicesByIP() {
    lines = new ArrayList<>();
    // Must exist before initComponents, which passes it to JTable.setModel; Swing rejects a null
    // model there.
    tableModel = new DefaultTableModel();

    // Fills lines before any component exists; the table shows these rows only once
    // initMyComponents rebuilds the model.
    loadPrefs();

    initComponents();

    initMyComponents();
  }

  /**
   * An alert for a bad stored row is raised from here with this panel not yet built.
   */
  private void loadPrefs() {
    String pref = Prefs.getPreferencia(Prefs.KEY_DEVICES_BY_IP);

    // "default" marks an unset preference; both it and an empty string leave the list empty.
    if (!pref.isEmpty() && !"default".equals(pref)) {
      fillLinesArray(pref);
    }
  }

  /**
   * Serialises the whole list, so an empty list stores an empty string, which loadPrefs then reads
   * as no devices.
   */
  private void storePrefs() {
    Prefs.setPreferencia(Prefs.KEY_DEVICES_BY_IP, linesToCSVString());
  }

  /**
   * Returns the live list, not a copy, so callers see every later edit, including those made
   * before Cancel closed the window.
   */
  public ArrayList<CustomDeviceCSV> getCSVInfo() {
    return lines;
  }

  /**
   * setModel makes the JTable recreate its columns from the new model, which drops the renderer
   * and editor on the icon column, so setTableBtnColModel has to run again after it.
   */
  private void reSetJTableView() {
    fillTableModel();
    jTable.setModel(tableModel);
    setTableBtnColModel();
    // Export is enabled only while there is something to write.
    jBtnExport.setEnabled(!lines.isEmpty());
  }

  /**
   * True only once Apply has stored a changed list; edits followed by Cancel leave it false.
   */
  public boolean hasChanged() {
    return changedExternal;
  }

  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jPanel1 = new javax.swing.JPanel();
    jBtnClear = new javax.swing.JButton();
    jPanelForm = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    jtfDescription = new javax.swing.JTextField();
    jLabel2 = new javax.swing.JLabel();
    jtfIP = new javax.swing.JTextField();
    jLabel3 = new javax.swing.JLabel();
    jtfPort = new javax.swing.JTextField();
    jBtnAdd = new javax.swing.JButton();
    jPanelCSV = new javax.swing.JPanel();
    jBtnImport = new javax.swing.JButton();
    jBtnExport = new javax.swing.JButton();
    jBtnApply = new javax.swing.JButton();
    jButtonCancel = new javax.swing.JButton();
    jScrollPane2 = new javax.swing.JScrollPane();
    jTable = new javax.swing.JTable();

    setMinimumSize(new java.awt.Dimension(447, 215));

    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("gui"); // NOI18N
    jBtnClear.setText(bundle.getString("parameter_dip_btn_clear")); // NOI18N
    jBtnClear.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jBtnClearActionPerformed(evt);
      }
    });

    jPanelForm.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("parameter_dip_form_title"))); // NOI18N

    jLabel1.setText(bundle.getString("parameter_dip_form_desc") + ":"); // NOI18N

    jtfDescription.setDocument(new JTextFileldDelimiter(Constant.DBIP_DESCRIPTION_MAX_LENGTH));

    jLabel2.setText("IP:");

    jtfIP.setDocument(new JTextFileldDelimiter(Constant.DBIP_IP_MAX_LENGTH));
    jtfIP.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        jtfIPFocusGained(evt);
      }
      public void focusLost(java.awt.event.FocusEvent evt) {
        jtfIPFocusLost(evt);
      }
    });

    jLabel3.setText(bundle.getString("parameter_puerto") + ":"); // NOI18N

    jtfPort.setDocument(new JTextFileldDelimiter(Constant.PARAMS_PORT_MAX_LENGTH));
    jtfPort.addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        jtfPortFocusGained(evt);
      }
      public void focusLost(java.awt.event.FocusEvent evt) {
        jtfPortFocusLost(evt);
      }
    });

    jBtnAdd.setToolTipText(bundle.getString("btn_add")); // NOI18N
    // Starts disabled; the IP and port document listeners enable it only when both fields
    // validate.
    jBtnAdd.setEnabled(false);
    jBtnAdd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jBtnAddActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout jPanelFormLayout = new javax.swing.GroupLayout(jPanelForm);
    jPanelForm.setLayout(jPanelFormLayout);
    jPanelFormLayout.setHorizontalGroup(
      jPanelFormLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelFormLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanelFormLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(jPanelFormLayout.createSequentialGroup()
            .addComponent(jLabel1)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jtfDescription))
          .addGroup(jPanelFormLayout.createSequentialGroup()
            .addComponent(jLabel2)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jtfIP, javax.swing.GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jLabel3)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jtfPort, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jBtnAdd, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)))
        .addContainerGap())
    );
    jPanelFormLayout.setVerticalGroup(
      jPanelFormLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelFormLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanelFormLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel1)
          .addComponent(jtfDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(jPanelFormLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jtfPort, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addGroup(jPanelFormLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(jLabel2)
            .addComponent(jtfIP, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel3)
            .addComponent(jBtnAdd, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    jPanelCSV.setBorder(javax.swing.BorderFactory.createTitledBorder("CSV"));

    jBtnImport.setText(bundle.getString("parameter_dip_btn_import")); // NOI18N
    jBtnImport.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jBtnImportActionPerformed(evt);
      }
    });

    jBtnExport.setText(bundle.getString("parameter_dip_btn_export")); // NOI18N
    // Starts disabled; reSetJTableView and the delete action keep it enabled only while the list
    // has rows.
    jBtnExport.setEnabled(false);
    jBtnExport.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jBtnExportActionPerformed(evt);
      }
    });

    javax.swing.GroupLayout jPanelCSVLayout = new javax.swing.GroupLayout(jPanelCSV);
    jPanelCSV.setLayout(jPanelCSVLayout);
    jPanelCSVLayout.setHorizontalGroup(
      jPanelCSVLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelCSVLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanelCSVLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jBtnExport, javax.swing.GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
          .addComponent(jBtnImport, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    jPanelCSVLayout.setVerticalGroup(
      jPanelCSVLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanelCSVLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jBtnImport)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(jBtnExport)
        .addContainerGap())
    );

    jBtnApply.setText(bundle.getString("parameter_applybtn")); // NOI18N
    jBtnApply.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jBtnApplyActionPerformed(evt);
      }
    });

    jButtonCancel.setText(bundle.getString("parameter_cancelbtn")); // NOI18N
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonCancelActionPerformed(evt);
      }
    });

    // This is the empty model built in the constructor; initMyComponents replaces it with one
    // filled from lines.
    jTable.setModel(tableModel);
    jTable.setPreferredSize(null);
    jTable.setRowHeight(25);
    jTable.setRowSelectionAllowed(false);
    jTable.setShowHorizontalLines(true);
    jScrollPane2.setViewportView(jTable);

    javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(jScrollPane2)
          .addGroup(jPanel1Layout.createSequentialGroup()
            .addComponent(jBtnClear)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jButtonCancel)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jBtnApply))
          .addGroup(jPanel1Layout.createSequentialGroup()
            .addComponent(jPanelForm, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jPanelCSV, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        .addContainerGap())
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
          .addComponent(jPanelForm, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jPanelCSV, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(jBtnClear)
          .addComponent(jBtnApply)
          .addComponent(jButtonCancel))
        .addContainerGap())
    );

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Clearing a non-empty list counts as a change; clearing an empty one does not, so Apply then
   * stores nothing. The form is reset in both cases.
   */
  private void jBtnClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnClearActionPerformed
    if (!lines.isEmpty()) {
      lines.clear();
      changedInternal = true;
      reSetJTableView();
    }
    cleanForm();
  }//GEN-LAST:event_jBtnClearActionPerformed

  /**
   * Accepts only names ending in .csv in any letter case, remembers the path, then replaces the
   * list with the file's rows and rebuilds the table.
   */
  private void jBtnImportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnImportActionPerformed
    String pathImport = Prefs.getPreferencia(Prefs.KEY_LAST_PATH_IMPORT);
    // "default" means no import path has been stored yet; an empty path is passed to the chooser
    // instead.
    if (pathImport.equals("default")) {
      pathImport = "";
    }

    JFileChooser jfc = new JFileChooser(pathImport);
    jfc.setFileFilter(new FileFilterCSV());

    jfc.setVisible(true);

    int userSelection = jfc.showOpenDialog(this);
    if (userSelection == JFileChooser.APPROVE_OPTION) {
      try {
        pathImport = jfc.getSelectedFile().getAbsolutePath();
        // The path is stored only for a .csv file, so a rejected choice does not change where the
        // next import opens.
        if (pathImport.toLowerCase().endsWith(".csv")) {
          Prefs.setPreferencia(Prefs.KEY_LAST_PATH_IMPORT, pathImport);
          readCSV(pathImport);
          reSetJTableView();
        } else {
          Alert.error(null, ResourceBundle.getBundle("gui").getString("principal_select_update_file"));
        }
      } catch (IOException ex) {
        // A file that can't be opened leaves the list as it was; a read error keeps the rows read
        // so far. Either way the table shows the list.
        reSetJTableView();
        Alert.error(this, ResourceBundle.getBundle("gui").getString("principal_io_exception"));
      }
    }
  }//GEN-LAST:event_jBtnImportActionPerformed

  /**
   * Replaces the list with the distinct valid rows of a UTF-8 file, counts rejected rows by the
   * kind of error the parser reports, and shows at most one alert at the end.
   */
  private void readCSV(String pathImport) throws FileNotFoundException, IOException {
    BufferedReader csvReader = new BufferedReader(new InputStreamReader(new FileInputStream(pathImport), CHARSET_ENCODING));
    lines.clear();
    // The clear alone marks a change, so even a file with no valid rows replaces the stored list
    // when Apply is pressed.
    changedInternal = true;

    String row;
    // bucle principal recogida de info
    int badIPCount = 0, badPortCount = 0, generalCount = 0;
    while ((row = csvReader.readLine()) != null) {
      // le quitamos el primer carácter si es BOM
      if (row.startsWith(UTF8_BOM)) {
        // Without this, a byte-order mark at the start of the file would stay at the start of the
        // first row's text.
        row = row.substring(UTF8_BOM.length());
      }
      if (!"".equals(row)) { // por si hay algún salto de linea al final
        // Every double quote is removed, not just enclosing ones, so a quoted field such as "Lab"
        // reaches the parser as Lab.
        row = row.replace("\"", "");
        try {
          CustomDeviceCSV line = new CustomDeviceCSV(row);
          // Duplicates are found with the equals of CustomDeviceCSV, so the first occurrence in
          // the file is the one kept.
          if (!lines.contains(line)) { // para evitar dejar los repetidos del CSV
            lines.add(line);
            changedInternal = true;
          }
        } catch (CSVParserException ex) {
          // Each bad row counts once, under the kind the exception reports; any kind other than IP
          // or PORT counts as general.
          switch (ex.getType()) {
            case IP:
              badIPCount++;
              break;
            case PORT:
              badPortCount++;
              break;
            default:
              generalCount++;
          }
        }
      }
    }

    // IP and port counts share one alert, and the general alert appears only when neither was
    // found. Example: 3 bad IPs, 0 bad ports and 2 other errors show only the IP message ending in
    // (3).
    if (badIPCount > 0) {
      String msg = ResourceBundle.getBundle("gui").getString("vrebootcomm_ip_bad_format") + " (" + badIPCount + ")";
      if (badPortCount > 0) {
        msg += "\n\r" + ResourceBundle.getBundle("gui").getString("vrebootcomm_port_bad_format") + " (" + badPortCount + ")";
      }
      Alert.error(this, msg);
    } else if (badPortCount > 0) {
      Alert.error(this, ResourceBundle.getBundle("gui").getString("vrebootcomm_port_bad_format") + " (" + badPortCount + ")");
    } else if (generalCount > 0) {
      Alert.error(this, ResourceBundle.getBundle("gui").getString("vrebootcomm_error_parsing"));
    }

    csvReader.close();
  }

  private void jBtnExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnExportActionPerformed

    // With an empty list only an info alert appears and no chooser opens.
    if (lines.isEmpty()) {
      Alert.info(this, ResourceBundle.getBundle("gui").getString("parameter_dip_export_noinfo"));
    } else {
      String path = Prefs.getPreferencia(Prefs.KEY_LAST_PATH_EXPORT);
      // "default" means no export path has been stored yet; an empty path is passed to the chooser
      // instead.
      if (path.equals("default")) {
        path = "";
      }

      JFileChooser jfc = new JFileChooser(path);
      jfc.setFileFilter(new FileFilterCSV());

      jfc.setVisible(true);

      int userSelection = jfc.showSaveDialog(this);
      if (userSelection == JFileChooser.APPROVE_OPTION) {
        path = jfc.getSelectedFile().getAbsolutePath();
        // The check is case-sensitive, so a chosen name such as devices.CSV becomes
        // devices.CSV.csv.
        if (!path.endsWith(".csv")) {
          path += ".csv";
        }
        // The path is remembered before writing, so it is kept even if the write then fails.
        Prefs.setPreferencia(Prefs.KEY_LAST_PATH_EXPORT, path);

        try {
          writeCSV(path);
        } catch (IOException ex) {
          Logger.getLogger(DevicesByIP.class.getName()).log(Level.SEVERE, null, ex);
          Alert.error(this, ResourceBundle.getBundle("gui").getString("ERROR_CANT_WRITE"));
        }
      }
    }

  }//GEN-LAST:event_jBtnExportActionPerformed

  /**
   * Writes the list as UTF-8 with no byte-order mark, rows separated by CRLF and no break after
   * the last; FileOutputStream truncates an existing file, and try-with-resources closes the
   * stream even when append throws.
   */
  public void writeCSV(String path) throws IOException {
    // escribir en el fichero, conversión en csv
    try (OutputStreamWriter csvWriter = new OutputStreamWriter(new FileOutputStream(path), CHARSET_ENCODING)) {
      csvWriter.append(linesToCSVString());
      csvWriter.flush();
    }
  }

  /**
   * Builds a device from the three fields; a CSVParserException is shown as an alert and leaves
   * the list as it was. An entry equal to one already listed replaces it in place after the user
   * confirms; otherwise it is appended.
   */
  private void jBtnAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnAddActionPerformed
    try {
      CustomDeviceCSV cd = new CustomDeviceCSV(jtfIP.getText(), jtfPort.getText(), jtfDescription.getText());

      // indexOf uses the equals of CustomDeviceCSV, so it decides what counts as the same device.
      int foundIndex = lines.indexOf(cd);
      if (foundIndex > -1) {
        // Overwrite? 
        String msg = ResourceBundle.getBundle("gui").getString("parameter_dip_form_overwrite_msg_1")
            + " " + cd.toStringAddress() + " " + ResourceBundle.getBundle("gui").getString("parameter_dip_form_overwrite_msg_2");
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, msg,
            ResourceBundle.getBundle("gui").getString("parameter_dip_form_overwrite_title"), JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE)) {
          lines.set(foundIndex, cd); // se borra el anterior y pone el nuevo
          changedInternal = true;
          reSetJTableView();
          cleanForm();
          // cleanForm runs later on the EDT, after the selection change made here has let the
          // table listener copy this row into the form, so the form still ends empty.
          autoScrollToRow(foundIndex);
        }
      } else { // anadir item
        lines.add(cd);
        changedInternal = true;
        reSetJTableView();
        cleanForm();
        // The selection listener fills the form from the new row here too; the deferred cleanForm
        // empties it again afterwards.
        autoScrollToRow(lines.size() - 1); // el último
      }
    } catch (CSVParserException ex) {
      Alert.error(this, ex.getMessage());
    }
    // Focus returns to the description whether the add succeeded, was declined or failed.
    jtfDescription.requestFocus();
  }//GEN-LAST:event_jBtnAddActionPerformed

  private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
    closeWindow(evt);
  }//GEN-LAST:event_jButtonCancelActionPerformed

  /**
   * Stores only when something changed, so an unchanged session leaves both the preference and
   * hasChanged as they were; the window closes either way.
   */
  private void jBtnApplyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnApplyActionPerformed
    if (changedInternal) {
      storePrefs();
      changedExternal = true;
    }
    closeWindow(evt);
  }//GEN-LAST:event_jBtnApplyActionPerformed

  /**
   * Appends to the current list rather than replacing it. Unlike readCSV, it neither removes
   * quotes nor skips duplicates, and each bad row gets its own alert and is left out.
   */
  public void fillLinesArray(String allText) {
    // Splitting on CRLF matches the separator linesToCSVString writes, so stored text comes back
    // row for row. split drops trailing empty pieces, and blank rows in the middle are skipped
    // below.
    for (String row : allText.split(LINE_BREAK)) {
      try {
        if (!"".equals(row)) {
          CustomDeviceCSV line = new CustomDeviceCSV(row);
          lines.add(line);
        }
      } catch (CSVParserException ex) {
        Alert.error(this, ex.getMessage());
      }
    }
  }

  /**
   * Builds a fresh two-column model from lines in list order, so row i of the table is lines[i];
   * the delete action depends on that.
   */
  public void fillTableModel() {
    Object[][] obj = new Object[lines.size()][2];

    for (int i = 0; i < lines.size(); i++) {
      // The leading space keeps the device text off the cell's left edge.
      obj[i][0] = " " + lines.get(i).toStringJTable();
      // Each row gets its own ImageIcon, loaded from the classpath on every rebuild.
      obj[i][1] = new ImageIcon(getClass().getResource("/res/borrar.png"));
    }
    // Column 1 has to be editable so that the cell editor installed there can receive clicks; the
    // empty column names suit a table whose header is removed.
    tableModel = new DefaultTableModel(obj, new String[]{"", ""}) {
      @Override
      public boolean isCellEditable(int row, int column) {
        // solo es editable la columna del icono borrar
        return column != 0;
      }
    };
  }

  /**
   * Puts the break only between rows. Two devices give row1 + "\r\n" + row2, one device gives row1
   * alone, and an empty list gives an empty string.
   */
  public String linesToCSVString() {
    String text = "";
    boolean flag = false;
    for (CustomDeviceCSV line : lines) {
      if (flag) {
        text += LINE_BREAK;
      } else {
        flag = true;
      }

      text += line.toStringCSV();
    }
    return text;
  }

  private void jtfPortFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfPortFocusGained
    jtfPort.selectAll();
  }//GEN-LAST:event_jtfPortFocusGained

  /**
   * Leaving the field with an invalid IP tints it; the IP document listener turns it white again
   * once the text validates.
   */
  private void jtfIPFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfIPFocusLost
    if (!CustomDeviceCSV.validateIP(jtfIP.getText())) {
      setErrorBackground(jtfIP);
    }
  }//GEN-LAST:event_jtfIPFocusLost

  private void jtfIPFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfIPFocusGained
    jtfIP.selectAll();
  }//GEN-LAST:event_jtfIPFocusGained

  /**
   * Same as for the IP field: an invalid port is tinted on leaving, and the port document listener
   * restores white.
   */
  private void jtfPortFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfPortFocusLost
    if (!CustomDeviceCSV.validatePort(jtfPort.getText())) {
      setErrorBackground(jtfPort);
    }
  }//GEN-LAST:event_jtfPortFocusLost

  /**
   * Only sets the error tint; the document listeners are what restore white.
   */
  public void setErrorBackground(JTextField jtf) {
    // rojillo
    jtf.setBackground(new java.awt.Color(255, 207, 207));
  }

  /**
   * Runs after initComponents because it configures and refills the generated table and buttons.
   */
  private void initMyComponents() {
    // The selection listener reads lines, not the model, and JTable keeps its selection model
    // across setModel, so it is installed once and survives every rebuild.
    finishJTableConfig();
    reSetJTableView();

    jBtnImport.setIcon(new ImageIcon(getClass().getResource("/res/import.png")));
    jBtnExport.setIcon(new ImageIcon(getClass().getResource("/res/export.png")));
    jBtnClear.setIcon(new ImageIcon(getClass().getResource("/res/limpiar.png")));
    jBtnAdd.setIcon(new ImageIcon(getClass().getResource("/res/anadir.png")));

    finishTextFieldsConfig();
  }

  private void finishJTableConfig() {
    // Without a header, the two unnamed columns show only the device text and the delete icon.
    jTable.setTableHeader(null);
    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    /*
     Listener que monitoriza cambios en la selección de la tabla.
     Si hay una fila seleccionada rellena el formulario con la descripción, IP y puerto de dicha fila.
     */
    jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent evt) {
        // Skips the intermediate events of a selection in progress, so the form is filled once per
        // final selection.
        if (evt.getValueIsAdjusting()) {
          return;
        }

        int selectedIdx = jTable.getSelectedRow();
        // The index is checked against lines because the form is filled from the list; a cleared
        // selection gives -1 and leaves the form untouched.
        if (selectedIdx > -1 && selectedIdx < lines.size()) {
          CustomDeviceCSV cdcsv = lines.get(selectedIdx);
          jtfDescription.setText(cdcsv.getDescription());
          jtfIP.setText(cdcsv.getIP());
          // Selecting a row enables Add even though the document listeners may already have done
          // so, so the row can be resubmitted as a replacement.
          jtfPort.setText(cdcsv.getPort() + "");
          jBtnAdd.setEnabled(true);
        }
      }
    });
  }

  private void finishTextFieldsConfig() {
    // The port field starts at the default port constant, the same value cleanForm restores.
    jtfPort.setText(Constant.PORT + "");

    // Listeners
    jtfDescription.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent de) {
        // para evitar el disparo del mismo listener al hacer el cambio
        String txt = jtfDescription.getText();
        // Removes semicolons and double quotes as they are typed or pasted, so entering a;b leaves
        // ab. The deferred setText fires this listener again, but the new text holds neither
        // character, so it stops there.
        if (!txt.isEmpty() && (txt.contains(";") || txt.contains("\""))) {
          // al cambiarlo hay que ir al EDT para evitar java.lang.IllegalStateException
          SwingUtilities.invokeLater(() -> {
            jtfDescription.setText(txt.replace(";", "").replace("\"", ""));
          });
        }
      }

      @Override
      public void removeUpdate(DocumentEvent de) {
      }

      @Override
      public void changedUpdate(DocumentEvent de) {
        insertUpdate(de);
      }
    });

    // para validar el botón Añadir
    jtfIP.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent de) {
        doCheck();
      }

      @Override
      public void removeUpdate(DocumentEvent de) {
        doCheck();
      }

      @Override
      public void changedUpdate(DocumentEvent de) {
        insertUpdate(de);
      }

      // Add is enabled only when both fields validate. When the IP is valid but the port is not,
      // this leaves the button as it was, and the port listener is the one that disables it in
      // that case.
      private void doCheck() {
        if (CustomDeviceCSV.validateIP(jtfIP.getText())) {
          jtfIP.setBackground(java.awt.Color.WHITE);
          if (CustomDeviceCSV.validatePort(jtfPort.getText())) {
            jBtnAdd.setEnabled(true);
          }
        } else {
          jBtnAdd.setEnabled(false);
        }
      }
    });
    jtfPort.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent de) {
        doCheck();
      }

      @Override
      public void removeUpdate(DocumentEvent de) {
        doCheck();
      }

      @Override
      public void changedUpdate(DocumentEvent de) {
        insertUpdate(de);
      }

      // Mirrors the IP check: when the port is valid but the IP is not, the button is left for the
      // IP listener to disable.
      private void doCheck() {
        if (CustomDeviceCSV.validatePort(jtfPort.getText())) {
          jtfPort.setBackground(java.awt.Color.WHITE);
          if (CustomDeviceCSV.validateIP(jtfIP.getText())) {
            jBtnAdd.setEnabled(true);
          }
        } else {
          jBtnAdd.setEnabled(false);
        }
      }
    });
  }

  /**
   * Builds the delete action and installs it, with the icon renderer and editor, on model column
   * 1; reSetJTableView calls this after every setModel.
   */
  private void setTableBtnColModel() {
    // Borrado fila
    ActionListener deleteAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent evt) {

        JTable table = (JTable) evt.getSource();

        // The action command is parsed as the row index. Because modelRow is an int, lines.remove
        // below resolves to remove(int) and deletes by position, the same position just removed
        // from the table model, which keeps the two aligned.
        int modelRow = Integer.valueOf(evt.getActionCommand());
        ((DefaultTableModel) table.getModel()).removeRow(modelRow);
        lines.remove(modelRow);
        // Only the affected row is removed from the model; there is no full rebuild here.
        changedInternal = true;

        // Export is disabled when the last row is deleted, matching the rule in reSetJTableView.
        if (lines.isEmpty()) {
          jBtnExport.setEnabled(false);
        }
      }
    };
    // Emplazado en la columna 1 del modelo: la columna del icono borrar
    new DBIPBtnColumRendererEditor(jTable, deleteAction, 1);
  }

  /**
   * changeSelection scrolls the row into view, since JTable autoscrolls by default. The selection
   * is cleared at once so no row stays highlighted, although the listener has already filled the
   * form from that row.
   */
  private void autoScrollToRow(int idx) {
    jTable.changeSelection(idx, 0, false, false);
    jTable.clearSelection();
  }

  private void cleanForm() {
    // en un InvokeLater para garantizar que quede el formulario vacío
    SwingUtilities.invokeLater(() -> {
      // Each setText here also fires the document listeners; the explicit disable that follows
      // settles Add whatever they decided.
      jtfDescription.setText("");
      jtfIP.setText("");
      jtfPort.setText(Constant.PORT + "");
      jBtnAdd.setEnabled(false);
    });
  }

  /**
   * Sends WINDOW_CLOSING instead of disposing, so the window's own close handling and listeners
   * decide what happens next; the event source has to be a component inside that window.
   */
  private void closeWindow(java.awt.event.ActionEvent evt) {
    Window win = SwingUtilities.getWindowAncestor((JComponent) evt.getSource());
    win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING));
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton jBtnAdd;
  private javax.swing.JButton jBtnApply;
  private javax.swing.JButton jBtnClear;
  private javax.swing.JButton jBtnExport;
  private javax.swing.JButton jBtnImport;
  private javax.swing.JButton jButtonCancel;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanelCSV;
  private javax.swing.JPanel jPanelForm;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JTable jTable;
  private javax.swing.JTextField jtfDescription;
  private javax.swing.JTextField jtfIP;
  private javax.swing.JTextField jtfPort;
  // End of variables declaration//GEN-END:variables
}
