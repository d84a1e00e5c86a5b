package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Datagram.AckOrError;
import com.selletra.ZenPakUpdt.Backend.Datagram.Datagrama;
import com.selletra.ZenPakUpdt.Backend.Datagram.GetPasswd;
import com.selletra.ZenPakUpdt.Backend.Datagram.Utils;
import com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;
import com.selletra.ZenPakUpdt.Backend.UDP.CommanderUDP;
import com.selletra.ZenPakUpdt.Frontend.Preferencias.PasswordInputPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Panel with three buttons that reboot the local device in production, updater or "as is" mode
 * after asking for a four-digit password.
 */
public class RebootCommander extends JPanel {

    private final Device dev;
    private final CommanderUDP commanderUDP;
    private final JFrame parentJFrame;

    private final static Logger log = Logger.getLogger(RebootCommander.class);
    
    /**
     * <code>RebootCommander</code> Constructor, recibe un <code>dev</code> y un
     * <code>VRebootCommander</code> en el cual va alojado
     *
     * @param dev dispositivo a manipular (debería ser el dispositivo local)
     * @param fr VRebootCommander
     */
    public RebootCommander(Device dev, JFrame fr) {
        this.dev = dev;
        // One CommanderUDP instance carries both the reboot request and the password exchange, so
        // replies come back on the same channel.
        commanderUDP = new CommanderUDP();
        parentJFrame = fr;
        initComponents();
        initMyComponents();
    }

    /**
     * <code>initMyComponents</code> Añade a los botones de reinicio los
     * listeners que lanzan cada modo de reinicio
     *
     * @see #initComponents()
     */
    private void initMyComponents() {

        // Failures in a click handler are only logged, so the user sees no error dialog from them.
        prod.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                try {
                    rebootProd();
                } catch (SocketException ex) {
                    java.util.logging.Logger.getLogger(RebootCommander.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(RebootCommander.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        act.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                try {
                    rebootAct();
                } catch (SocketException ex) {
                    java.util.logging.Logger.getLogger(RebootCommander.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(RebootCommander.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        asis.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                try {
                    rebootAsis();
                } catch (SocketException ex) {
                    java.util.logging.Logger.getLogger(RebootCommander.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    java.util.logging.Logger.getLogger(RebootCommander.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

    }

    /**
     * Método de la GUI que solicita la contraseña y envía al dispositivo el
     * mensaje de reinicio en modo producción, reenviándolo mientras haya
     * fallos de timeout.
     *
     * @throws SocketException
     * @throws IOException
     * @throws IncorrectUnionException
     * @throws NoSuchAlgorithmException
     */
    public void rebootProd() throws SocketException, IOException, IncorrectUnionException, NoSuchAlgorithmException {

        Paquete pkg = new Paquete();
        pkg.setDevice(dev);

        String passwd = getPasswordInput("prod"); //GUI
        if (passwd != null) {
            Datagrama dg;
            int count = 0;
            // Up to Constant.UDP_SENDS attempts; a new attempt is made only while the last reply
            // counts as a timeout.
            do {
                commanderUDP.reboot(pkg, Constant.REBOOT_MODE_PRODUCTION); //se envia el datagrama inicial (reinicio en modo produccion)
                dg = checkPasswordAndRequest(passwd, pkg, "prod", count); //se procesa la respuesta
                count++;
            } while (count < Constant.UDP_SENDS && UpdateHandler.isTimeoutError(dg)); //y se lo seguira enviando si tiene fallos de timeout
        }
    }

    /**
     * Método de la GUI que solicita la contraseña y envía al dispositivo el
     * mensaje de reinicio en modo actualizador, reenviándolo mientras haya
     * fallos de timeout.
     *
     * @throws SocketException
     * @throws IOException
     * @throws IncorrectUnionException
     * @throws NoSuchAlgorithmException
     */
    public void rebootAct() throws SocketException, IOException, IncorrectUnionException, NoSuchAlgorithmException {

        Paquete pkg = new Paquete();
        pkg.setDevice(dev);

        String passwd = getPasswordInput("updt"); //GUI
        if (passwd != null) {
            Datagrama dg;
            int count = 0;
            do {
                commanderUDP.reboot(pkg, Constant.REBOOT_MODE_UPDATE); //se envia el datagrama (reinicio en modo actualizador)
                dg = checkPasswordAndRequest(passwd, pkg, "updt", count); //se procesa la respuesta
                count++;
            } while (count < Constant.UDP_SENDS && UpdateHandler.isTimeoutError(dg)); //y se lo seguira enviando si tiene fallos de timeout
        }

    }

    /**
     * Método de la GUI que solicita la contraseña y envía al dispositivo el
     * mensaje de reinicio en modo "as is", reenviándolo mientras haya fallos
     * de timeout.
     *
     * @throws SocketException
     * @throws IOException
     * @throws IncorrectUnionException
     * @throws NoSuchAlgorithmException
     */
    public void rebootAsis() throws SocketException, IOException, IncorrectUnionException, NoSuchAlgorithmException {

        Paquete pkg = new Paquete();
        pkg.setDevice(dev);

        String passwd = getPasswordInput("asis"); //GUI
        if (passwd != null) {
            Datagrama dg = null;
            int count = 0;
            do {
                commanderUDP.reboot(pkg, Constant.REBOOT_MODE_ASIS); //se envia el datagrama inicial (reinicio "as is")
                dg = checkPasswordAndRequest(passwd, pkg, "asis", count); //se procesa la respuesta
                count++;
            } while (count < Constant.UDP_SENDS && UpdateHandler.isTimeoutError(dg)); //y se lo seguira enviando si tiene fallos de timeout
        }
    }

    /**
     * Solicita a través de un panel (
     * <code>PasswordInputPanel</code>) la contraseña asociada al mensaje de
     * reinicio.
     *
     * @return String passwd
     * @see PasswordInputPanel
     */
    private String getPasswordInput(String rsrc) {
        // Any value that is neither null, empty nor four digits makes the loop run at least once.
        String passwd = "_"; //valor inicial que no tiene relevancia, debería evitar hacer consultas extras
        boolean flag = false;

        // Repeats until the input is exactly four digits, empty, or the dialog is cancelled
        // (null). An empty input is returned as "" and still goes on to the reboot.
        while (passwd != null && !passwd.matches("[0-9]{4}") && !passwd.equals("")) { //si se presional cancelar, sale del loop
            // The invalid-password message is shown only from the second pass on, that is, after a
            // rejected entry.
            if (flag) {
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("gui").getString("vrebootcomm_invalid_password"), ResourceBundle.getBundle("gui").getString("vrebootcomm_error_" + rsrc), JOptionPane.ERROR_MESSAGE);
            }
            PasswordInputPanel passwdInputPanel = new PasswordInputPanel();
            Object[] options = {"OK", ResourceBundle.getBundle("gui").getString("parameter_cancelbtn")};
            int option = JOptionPane.showOptionDialog(this, passwdInputPanel, ResourceBundle.getBundle("gui").getString("vrebootcomm_title_" + rsrc), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
            // OK_OPTION is 0, which matches the first custom option, "OK"; Cancel or closing the
            // dialog yields null.
            passwd = option == JOptionPane.OK_OPTION ? passwdInputPanel.getPassword() : null;
            flag = true;
        }

        return passwd;
    }

    /**
     * <code>checkPasswordAndRequest</code> Recibe la respuesta del
     * dispositivo. Si pide contraseña, se le envía el MD5 de la contraseña
     * junto con la semilla a través de <code>CommanderUDP</code>. Si la
     * respuesta final es un error, se muestra; en otro caso se informa al
     * usuario y se cierra la ventana.
     *
     * @param passwd String Contraseña de reinicio
     * @param pkg Paquete que contiene dispositivo con opciones de seteo
     * @param mode modo de reinicio
     * @param tryCounter numero de intento actual
     * @return Datagrama con la ultima respuesta recibida
     * @see Paquete
     * @throws SocketException
     * @throws IOException
     * @throws com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException
     * @throws java.security.NoSuchAlgorithmException
     */
    private Datagrama checkPasswordAndRequest(String passwd, Paquete pkg, String mode, int tryCounter) throws SocketException, IOException, IncorrectUnionException, NoSuchAlgorithmException {
        Datagrama dg = commanderUDP.getRequest();
        if (passwd != null) {
            if (dg.getUnion() instanceof GetPasswd) {
                GetPasswd gp = (GetPasswd) dg.getUnion();
                //Generación de hash semilla + passwd
                MessageDigest md = MessageDigest.getInstance("MD5"); //hash MD5
                // The buffer holds the 16-byte MD5 of the password followed by the seed, and the
                // whole buffer is hashed again. With a seed of 4 bytes the buffer is 20 bytes
                // long.
                byte[] passOnMD5_semilla = new byte[Constant.MD5_SIZE + gp.getSemilla().length]; //se sabe que el MD5 tiene siempre una longitud de 16 bytes!
                // digest() resets the MessageDigest, so the same instance can hash the buffer
                // again below.
                System.arraycopy(md.digest(Utils.NumberStringToBytes(passwd)), 0, passOnMD5_semilla, 0, Constant.MD5_SIZE);            //se mete mete el hash passwd en byte[]
                System.arraycopy(gp.getSemilla(), 0, passOnMD5_semilla, Constant.MD5_SIZE, gp.getSemilla().length);      //se mete la semilla en byte[]
                int count = 0;
                do {
                    // The hash is recomputed on every resend; the input is unchanged, so every
                    // attempt sends the same value.
                    commanderUDP.setPasswd(pkg, md.digest(passOnMD5_semilla)); //se envia el md5 de la semilla con la password
                    dg = commanderUDP.getRequest(); //recibir respuesta
                    count++;
                } while (count < Constant.UDP_SENDS && UpdateHandler.isTimeoutError(dg)); //y se lo seguira enviando si tiene fallos de timeout        
            }
            if (dg.getUnion() instanceof AckOrError) { //ACK o ERROR
                if (dg.getMsg_code() == Constant.ERROR_MSG_CODE) {
                    // The dialog is suppressed for a timeout error while further retries remain
                    // and shown on the final attempt, when tryCounter + 1 equals UDP_SENDS. Any
                    // other error code is always shown.
                    if (!(((AckOrError) dg.getUnion()).getError_code() == Constant.ERROR_TIMEOUT) || (tryCounter + 1) == Constant.UDP_SENDS) { //el código es solo necesario confirmarlo si va a salir mensaje, si es un reintento a la espera de respuesta, no se muestra
                        JOptionPane.showMessageDialog(null, dg.getUnion(), ResourceBundle.getBundle("gui").getString("vrebootcomm_error_" + mode), JOptionPane.ERROR_MESSAGE);
                    }
                } else { //ack correcto
                    notifyUserAndClose();
                }
            } else {
                // A reply that is neither a password request nor ACK/ERROR is also treated as
                // success.
                notifyUserAndClose();
            }
        } // fin if (passwd != null)
        // The caller uses this reply to decide whether to resend the reboot request.
        return dg;
    }

    /**
     * <code>RequestData</code> Enviar el CommanderUDP y obtener el ACK_Error
     * pertinente
     *
     * @throws SocketException
     * @throws IOException
     * @return true en caso de que se haya recibido el ACK, falso en otro caso
     */
    private boolean requestData() throws SocketException, IOException {
        // Any reply of type AckOrError counts as failure here and anything else as success,
        // regardless of the error code.
        Datagrama dg = commanderUDP.getRequest();
        if (dg.getUnion() instanceof AckOrError) { //ACK o ERROR
            log.debug("La respuesta a la petición de reinicio es un Datagrama de Tipo ERROR: " + dg.getUnion().getClass());
            return false;
        } else {
            log.debug("La respuesta a la petición de reinicio es un Datagrama de Tipo ACK: " + dg.getUnion().getClass());
            return true;
        }
    }

    /**
     * Informa al usuario que operación ha sido satisfactoria y cierra la ventana
     * actual
     */
    private void notifyUserAndClose() {
        Alert.info(this, ResourceBundle.getBundle("gui").getString("vrebootcomm_info_msg"));
        // Disposes the hosting frame, so no further reboot can be sent from this panel after a
        // success.
        parentJFrame.dispose();
    }

//Unmodifiable...............................................................
    private javax.swing.JButton act;
    private javax.swing.JButton asis;
    private javax.swing.JButton prod;

    /**
     * Builds the three buttons in one row with their labels from the "gui" bundle. The listeners
     * are attached afterwards in initMyComponents.
     */
    private void initComponents() {

        prod = new javax.swing.JButton();
        act = new javax.swing.JButton();
        asis = new javax.swing.JButton();
        ResourceBundle bundle = ResourceBundle.getBundle("gui");

        setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("vrebootcomm_gen_txt")));

        prod.setText(bundle.getString("vrebootcomm_btn_prod"));

        act.setText(bundle.getString("vrebootcomm_btn_updt"));

        asis.setText(bundle.getString("vrebootcomm_btn_asis"));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(prod)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(act)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(asis)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(prod)
                        .addComponent(act)
                        .addComponent(asis))
                        .addContainerGap())
        );
    }
}
