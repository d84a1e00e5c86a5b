/*
 * Runs a firmware update over a list of table rows on its own thread, one device at a time, and
 * drives each row's VDevice panel and progress bars as it goes. For each row it refreshes the
 * device info over UDP and counts the packed partitions that differ. It reboots the device into
 * update mode when it is in production or first boot, then sends each differing partition as a UDP
 * update request followed by a TCP file transfer, and then reboots it into production. Z41 Pro
 * units that Utils.isProblematicZ41Pro flags first receive special PAKs bundled as resources. The
 * fields dev, paq, vi, lista, vdev, fichero and countGeneral carry the current row's state between
 * the helper methods, so the helpers rely on run having set them for that row.
 */
package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Datagram.AckOrError;
import com.selletra.ZenPakUpdt.Backend.Datagram.Datagrama;
import com.selletra.ZenPakUpdt.Backend.Datagram.GetPasswd;
import com.selletra.ZenPakUpdt.Backend.Datagram.Partitions;
import com.selletra.ZenPakUpdt.Backend.Datagram.UpdatePartition;
import com.selletra.ZenPakUpdt.Backend.Datagram.Utils;
import com.selletra.ZenPakUpdt.Backend.Datagram.VersionInfo;
import com.selletra.ZenPakUpdt.Backend.DeviceConstants.AllDeviceConstants;
import com.selletra.ZenPakUpdt.Backend.Exception.IncorrectUnionException;
import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Device;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;
import com.selletra.ZenPakUpdt.Backend.TCP.CommanderTCP;
import com.selletra.ZenPakUpdt.Backend.UDP.CommanderUDP;
import com.selletra.ZenPakUpdt.Backend.Update.FilePacked;
import com.selletra.ZenPakUpdt.Backend.Update.PartitionPacked;
import com.selletra.ZenPakUpdt.Backend.Update.ReadPacker;
import com.selletra.ZenPakUpdt.Backend.Update.ZPUOutOfMemoryException;
import com.selletra.ZenPakUpdt.Backend.Update.ZPUProRMAException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.JButton;

import org.apache.log4j.Logger;

/**
 * Meant to be started once per batch; run holds the whole flow, and the instance also listens to
 * its own CommanderTCP so TCP transfer progress reaches the partial bar through propertyChange.
 */
public class UpdateHandler extends Thread implements PropertyChangeListener {

    /**
     * Bytes of the partition file last loaded by crearPaqueteUpdate; enviarFichero sends exactly
     * this array, so a file must be built before each transfer, and the next build replaces it.
     */
    private byte[] fichero;
    /**
     * Carries the info, update, reboot and password requests and their replies; getRequest reads
     * the reply to the last request.
     */
    private final CommanderUDP cmd;
    /**
     * Carries only partition file bodies, reporting progress as property events that
     * propertyChange turns into partial bar steps.
     */
    private final CommanderTCP cmdtcp;
    /**
     * Device of the current row; requestInfo replaces it with the device returned by the latest
     * info reply, so later UDP and TCP calls address that object.
     */
    private Device dev;
    private static final Logger log = Logger.getLogger(UpdateHandler.class);
    /**
     * Partitions reported in the device's last VersionInfo; startUpdate and downloadSpecialPAK
     * match packed partitions against it by lowercased name.
     */
    private ArrayList<Partitions> lista;
    /**
     * Rows processed in order by run; its size seeds the pending count shown on the program
     * button.
     */
    private ArrayList<FilaTabla> list;
    protected Object porcentaje;
    public static final String PROP_PORCENTAJE = "porcentaje";
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private Paquete paq;
    private VDevice vdev;
    private VersionInfo vi;
    private final FilePacked fp;
    /**
     * General bar position for the current device, reset to 0 per device and advanced by
     * post-increment, so each setValueGeneral call shows the value before the step.
     */
    private int countGeneral = 0;
    private JButton programBtn;
    private JButton applyToSelectedBtn;
    /**
     * While false, TCP progress events are ignored so the partial bar keeps the per-partition
     * count that downloadSpecialPAK sets.
     */
    private boolean updateParcialPRByTCPCListener = true;

    public UpdateHandler(FilePacked fp, ArrayList<FilaTabla> list, JButton programBtn, JButton applyToSelectedBtn) {
        this.fp = fp;
        this.list = list;
        this.programBtn = programBtn;
        this.applyToSelectedBtn = applyToSelectedBtn;
        this.cmd = new CommanderUDP();
        this.cmdtcp = new CommanderTCP();
        // Without this registration the TCP transfer progress would never reach propertyChange.
        this.cmdtcp.addPropertyChangeListener(this);
    }

    /**
     * Callers pass a tag such as "Exception", "NoResetException" or "Finished" as the old value
     * and the text as the new one; PropertyChangeSupport skips the event when both are equal and
     * non-null.
     */
    public void setMessage(Object oldP, Object newP) {
        this.porcentaje = newP;
        propertyChangeSupport.firePropertyChange(PROP_PORCENTAJE, oldP, porcentaje);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    @SuppressWarnings("SleepWhileHoldingLock")
    public void run() {

        // Cell editing is locked and closing the window asks first for the whole batch; both flags
        // are restored after the loop.
        Constant.IS_CELL_EDITABLE = false;
        Constant.ASK_FOR_CLOSE_WINDOW = true;

        // Set only for a missing file or an out-of-memory error, which stop the processing of
        // every remaining row; other errors only mark the current row and the loop moves on.
        Boolean hayFallo = false;
        String idDeviceWithError = "";
        // Pending count for the program button, lowered when the first info request fails or when
        // a row ends with no selected file.
        int loops = list.size();

        for (FilaTabla ft: list)
        {
            if (!hayFallo)
            {
                vdev = ft.getDevice();

                vdev.setInfo(ResourceBundle.getBundle("gui").getString("uhandler_get_info"));
                vdev.updateTableDevices();
                vdev.repaint();
                paq = vdev.getPaquete();
                dev = paq.getDevice();
                // The union of the row's stored packet is read as VersionInfo to get its partition
                // list before any new request is made.
                vi = (VersionInfo) paq.getCdg().getUnion();
                lista = vi.getPartitions();
                idDeviceWithError = vdev.getIdDevice();

                // requestInfo returns true on failure; the continue below skips the check at the
                // end of the loop, so a failed row lowers the count only once.
                boolean failed = requestInfo(false);

                if (failed)
                {
                    loops--;
                    setProgramBtnTxt(loops);
                    log.error("[GetInfo before updating] IOException");
                    vdev.setError(ResourceBundle.getBundle("gui").getString("error_sin_comunicacion"));
                    vdev.updateTableDevices();
                    vdev.repaint();
                    continue;
                }
                else
                {
                    // Counted against the info just refreshed, so the decision uses the device's
                    // current versions.
                    int partitionsToUpdate = getPartitionsToUpdate(vdev, fp.getPartitions());

                    if (partitionsToUpdate > 0)
                    {
                        // Both conditions are needed: the device type must be Z41_PRO and Utils
                        // must flag its VersionInfo before the special PAKs are sent.
                        boolean isZ41ProRMAble = vi.getMachine_id().getDeviceConstants().getIndex() == AllDeviceConstants.DEVICE_TYPE.Z41_PRO &&
                                                 Utils.isProblematicZ41Pro(vi);

                        vdev.showProgressBars(true);

                        Boolean noErrorReset;

                        // Los Z41_Pro afectados suman tres pasos extra a la barra general
                        int reinicios = 2;
                        // Example: 3 partitions on an unflagged device give 3*2 + 2*2 = 10 steps;
                        // a flagged Z41 Pro adds 3 for 13, and a device that needs no update-mode
                        // reboot loses 2, giving 8.
                        int maxGeneral = (partitionsToUpdate * 2) + (reinicios * 2) + (isZ41ProRMAble ? 3 : 0);
                        countGeneral = 0;

                        // needReboot itself advances the general bar one step before any reboot
                        // request.
                        if (needReboot())
                        {
                            vdev.setMaxGeneral(maxGeneral);
                            // True only when the reboot was not refused, the wait finished and the
                            // GetInfo after it succeeded; the password is read only if the device
                            // answers with a seed.
                            noErrorReset = peticionReinicio(Constant.REBOOT_MODE_UPDATE, vdev.getPassword());
                        }
                        else
                        {
                            // Los dos primeros registros corresponden a los dos reinicios
                            maxGeneral -= 2;

                            vdev.setMaxGeneral(maxGeneral);
                            noErrorReset = true;
                        }

                        if (noErrorReset)
                        {
                            try
                            {
                                // The viability check runs before the special PAKs, and a
                                // ZPUProRMAException from either skips startUpdate and lands in
                                // its catch below.
                                if (isZ41ProRMAble)
                                {
                                    checkZ41ProUpdateViability();

                                    preventZ41ProFromRMA();
                                }

                                // startUpdate returns true when any send failed, so this branch
                                // runs when every matching partition went through: the info is
                                // requested again, the device is rebooted into production and the
                                // row is unticked.
                                Boolean isOK = startUpdate(fp);
                                if (!isOK)
                                {
                                    cmd.getInfo(dev);
                                    peticionReinicio(Constant.REBOOT_MODE_PRODUCTION, "");

                                    vdev.showPasswords(true);

                                    int count = 0;
                                    // Finds the row holding this same FilaTabla object, compared
                                    // by identity, and clears its column 0 checkbox so a later run
                                    // leaves it out.
                                    for (FilaTabla sft : ((PrincipalTableModel) vdev.getTable().getModel()).getAllItems())
                                    {
                                        if (sft == ft) vdev.getTable().setValueAt(false, count, 0);
                                        count++;
                                    }
                                }
                            }
                            catch(FileNotFoundException ex)
                            {
                                // A missing PAK file stops the update of all remaining rows.
                                hayFallo = true;
                                log.error("FileNotFoundException", ex.getCause());
                                vdev.setError(ResourceBundle.getBundle("gui").getString("principal_fichero_no_existe"));
                            }
                            catch(IOException ex)
                            {
                                // A communication failure only marks this row; hayFallo stays
                                // false, so the next row is still tried.
                                log.error("IOException", ex.getCause());
                                vdev.setError(ResourceBundle.getBundle("gui").getString("error_sin_comunicacion"));
                            }
                            catch(IncorrectUnionException ex)
                            {
                                java.util.logging.Logger.getLogger(UpdateHandler.class.getName()).log(Level.SEVERE, null, ex);
                                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                            }
                            catch(ZPUOutOfMemoryException ex)
                            {
                                hayFallo = true;
                                log.error("Controlled java.lang.OutOfMemoryError", ex.getCause());
                                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_JAVAOUTOFMEMORY"));
                            }
                            catch(ZPUProRMAException ex)
                            {
                                log.error("ZPUProRMAException: Actualizacion inviable", ex.getCause());

                                // The popup appears only when a single device is being updated, so
                                // a batch is not held up by a dialog.
                                if (list.size() == 1) Alert.info(null, ResourceBundle.getBundle("gui").getString("popup_no_feasible"));

                                // Jumps the general bar to its last two steps, kept for the info
                                // request and the production reboot below.
                                countGeneral = maxGeneral - 2;
                                vdev.setValueGeneral(countGeneral++);
                                vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("uhandler_get_info"));

                                // requestInfo(true) tries up to five times and waits a fifth of
                                // the update reboot time before each retry, e.g. 60 seconds gives
                                // 12-second waits; only when info comes back is the device
                                // rebooted into production.
                                if (!requestInfo(true)) peticionReinicio(Constant.REBOOT_MODE_PRODUCTION, "");

                                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_Z41PRO_RMA"));
                            }
                            finally
                            {
                                // Runs on success and on every caught failure, so the row always
                                // ends with its passwords shown and repainted.
                                vdev.showPasswords(true);
                                vdev.repaint();
                            }
                        }
                        else
                        {
                            vdev.showPasswords(true);
                            vdev.repaint();
                        }
                    }
                    else
                    {
                        if (!needReboot())
                        {
                            vdev.showProgressBars(true);
                            // Nothing needs sending, but a device outside production or first boot is
                            // still rebooted into production mode.
                            peticionReinicio(Constant.REBOOT_MODE_PRODUCTION, null);

                            vdev.showPasswords(true);
                            vdev.repaint();
                        }

                        // The row is unticked whether or not a production reboot was needed, since
                        // there is nothing left to send to it.
                        int count = 0;
                        for (FilaTabla sft : ((PrincipalTableModel) vdev.getTable().getModel()).getAllItems())
                        {
                            if (sft == ft) vdev.getTable().setValueAt(false, count, 0);
                            count++;
                        }
                    }
                }

                // Each processed row refreshes its panel from the packet left by the last info
                // request.
                vdev.dealPaqueteInfo();
                vdev.updateTableDevices();
                vdev.repaint();
            }

            // Runs for every row that did not take the continue above, so a row ending with no
            // selected file lowers the pending count.
            if (!vdev.getSelectedFile())
            {
                loops--;
                setProgramBtnTxt(loops);
            }
        }

        Constant.IS_CELL_EDITABLE = true;
        Constant.ASK_FOR_CLOSE_WINDOW = false;
        // The "Finished" tag with empty text tells listeners that the batch is over.
        setMessage("Finished", "");
    }

    /**
     * Returns true on failure and false on success; a reply counts only when exactly one packet
     * comes back, and a thrown IOException counts as a failed try that is retried.
     */
    private boolean requestInfo(boolean calledByRMA)
    {
        int tryCount = 0;
        boolean failed = false;

        do
        {
            try
            {
                // En los reintentos tras un RMA se espera una parte del tiempo de reinicio antes de preguntar de nuevo
                if (calledByRMA && tryCount > 0) timeoutEnvioPeriodicoPorcentaje(((VersionInfo)vdev.getPaquete().getCdg().getUnion()).getMachine_id().getDeviceConstants().getUpdateRebootTime() / 5);

                ArrayList<Paquete> pkg1list = cmd.getInfo(dev);
                if (pkg1list != null && pkg1list.size() == 1)
                {
                    vdev.setError("");

                    paq = pkg1list.get(0);
                    Device devTmp = paq.getDevice();
                    // The port and CSV description of the previous Device object are copied onto
                    // the returned one before it replaces dev.
                    devTmp.setPuerto(dev.getPuerto());
                    devTmp.setCSVDescription(dev.getCSVDescription());
                    paq.setDevice(devTmp);
                    dev = devTmp;
                    // vi, lista and the row panel are refreshed together so later partition
                    // matching and the panel use the device's new state.
                    vi = (VersionInfo) paq.getCdg().getUnion();
                    lista = vi.getPartitions();
                    vdev.setPaquete(paq);
                    vdev.setVersionInfo(vi);
                    vdev.setAutoImageStatus();
                    failed = false;
                }
                else failed = true;
            }
            catch (IOException ex)
            {
                failed = true;
            }

            tryCount++;
        }
        while (tryCount < (calledByRMA ? 5 : Constant.UDP_SENDS.intValue()) && failed);

        return failed;
    }

    /**
     * Example: 3 gives the button label plus " (3)" and keeps the apply button enabled; 0 drops
     * the suffix and disables it.
     */
    private void setProgramBtnTxt(int filasSeleccionadas)
    {
        String lastText = " (" + filasSeleccionadas + ")";
        if (filasSeleccionadas == 0)
        {
            lastText = "";
            applyToSelectedBtn.setEnabled(false);
        }
        else
        {
            applyToSelectedBtn.setEnabled(true);
        }

        programBtn.setText(ResourceBundle.getBundle("gui").getString("principal_boton_actualizar") + lastText);
    }

    /**
     * Sends each packed partition whose name matches a device partition and whose version needs
     * sending. Returns true if any request or transfer failed; after the first failure, later
     * matches are not sent and only post an error message.
     */
    @SuppressWarnings("SleepWhileInLoop")
    private Boolean startUpdate(FilePacked fp) throws FileNotFoundException, IOException, IncorrectUnionException, ZPUOutOfMemoryException, ZPUProRMAException
    {
        PartitionPacked[] pp = fp.getPartitions();
        
        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_actualizando_particiones"));
        vdev.setMaxParcial(100);
        vdev.setIndeterminateParcial(false);
        vdev.setValueParcial(0);

        int envio = 0;
        // Uses the same skip rule as below, so total equals the number of sends attempted when
        // nothing fails.
        int total = getPartitionsToUpdate(vdev, pp);

        Boolean hayFallo = false;
        for (PartitionPacked pk : pp)
        {
            for (int j = 0; j < lista.size(); j++)
            {
                // Iteramos por las particiones devueltas por el get_info
                Partitions p = lista.get(j);

                String a = p.getNameLC();
                String b = pk.getNameLikeStringLC();

                if (a.equals(b))
                {
                    a = p.getVersionLC();
                    b = pk.getVersionLikeStringLC();
                    
                    // Example: versions "1.2" and "1.2" are skipped only when BLOCKING_ENABLED;
                    // with it off only two empty versions are skipped, so an equal non-empty
                    // version is sent again.
                    if (a.equals(b) && (AllDeviceConstants.BLOCKING_ENABLED || "".equals(a) || "".equals(b))) break;

                    
                    if (!hayFallo)      // Si existe un fallo no se envian mas particiones
                    {
                        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_actualizando_particion"));
                        vdev.setIndeterminateParcial(true);
                        // ++envio numbers this attempt, giving labels such as [2 / 3].
                        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_cargando_particion") + " " + ResourceBundle.getBundle("gui").getString("pbar_parte_fichero") + " [" + (++envio) + " / " + total + "]");

                        // Also loads the file into fichero and advances the general bar one step.
                        Paquete pkg = crearPaqueteUpdate(fp, pk, true);

                        // Manda el datagrama y espera el ACK
                        try
                        {
                            // An exception here only sets hayFallo; the reply is still read and
                            // checked below.
                            cmd.update(pkg);
                        }
                        catch (Exception ex)
                        {
                            hayFallo = true;
                        }

                        Datagrama dg = cmd.getRequest();
                        if (dg.getUnion() instanceof AckOrError)
                        {
                            AckOrError a_e = (AckOrError) dg.getUnion();
                            // Only an ACK message code lets the file transfer start. Any other
                            // AckOrError stops further partitions from being sent.
                            if (dg.getMsg_code() == Constant.ACK_MSG_CODE)
                            {
                                log.debug("\n\n\nEnviamos la actualizacion " + p.getNameToDisplay() + " - " + b );

                                vdev.setValueGeneral(countGeneral++);
                                vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_envio_fichero_actualizacion") + " " + ResourceBundle.getBundle("gui").getString("pbar_parte_fichero") + " [" + (envio) + " / " + total + "]");
                                // Integer division gives the bar maximum in buffer-sized chunks,
                                // e.g. a 10,000-byte file with a 4,096-byte buffer gives 2.
                                vdev.setMaxParcial((int)(fichero.length/Constant.BUFFER_SIZE));
                                hayFallo = !enviarFichero(false);
                                j--;
                                // Leaving the inner loop means each packed partition is sent at
                                // most once, even if the device lists the same name twice.
                                break;
                            }
                            else
                            {
                                // A refused update marks the device and sets hayFallo, so every
                                // later match falls to the message-only branch.
                                hayFallo = true;
                                vdev.setError(a_e.toString());
                                setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_write_response_update") + a_e);
                                log.error(ResourceBundle.getBundle("gui").getString("error_write_response_update") + a_e);
                            }
                        }
                        else 
                        {
                            hayFallo = true;
                            vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                            setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_mensaje_no_ack"));
                            log.debug(ResourceBundle.getBundle("gui").getString("error_mensaje_no_ack"));
                        }
                    } else {
                        setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_envio_fichero_tcp"));
                        log.debug(ResourceBundle.getBundle("gui").getString("error_envio_fichero_tcp"));
                    }
                }
            }
        }
        
        return hayFallo;
    }

    /**
     * Sends a test PAK with RMA detection on: a message code 8 reply to its update request or an
     * I/O error during the transfer raises ZPUProRMAException, which run treats as an unfeasible
     * update. The partial bar, max 4, is moved per matched partition instead of by TCP progress.
     */
    @SuppressWarnings("SleepWhileInLoop")
    private void checkZ41ProUpdateViability() throws FileNotFoundException, IOException, IncorrectUnionException, ZPUOutOfMemoryException, ZPUProRMAException
    {
        // Envia un PAK de prueba para comprobar si el equipo puede actualizarse
        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("checking_feasibility") + "...");
        vdev.setMaxParcial(4);
        vdev.setIndeterminateParcial(false);
        vdev.setValueParcial(0);

        updateParcialPRByTCPCListener = false;

        try
        {
            downloadSpecialPAK("log_empty_1_secure.pak", true);
        }
        catch(ZPUProRMAException ex)
        {
            // A new exception is thrown so that the general bar still advances in finally, where
            // the TCP progress events are turned back on.
            throw new ZPUProRMAException();
        }
        finally
        {
            // Runs on success and on failure, so the general bar advances and TCP progress is
            // turned back on either way.
            vdev.setValueGeneral(countGeneral++);
            updateParcialPRByTCPCListener = true;
        }
    }
    
    /**
     * Sends two more special PAKs with RMA detection off, each moving one general step, then
     * reboots into production and requests info again. The results of that reboot and info request
     * are not checked, so startUpdate runs after it either way.
     */
    @SuppressWarnings("SleepWhileInLoop")
    private void preventZ41ProFromRMA() throws IOException, ZPUOutOfMemoryException, ZPUProRMAException
    {
        // Envia los PAK especiales y reinicia el equipo en modo produccion
        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("checking_feasibility") + " [2/3]");
        vdev.setMaxParcial(4);
        vdev.setIndeterminateParcial(false);
        vdev.setValueParcial(0);

        updateParcialPRByTCPCListener = false;

        downloadSpecialPAK("log_empty_2_secure.pak", false);

        vdev.setValueGeneral(countGeneral++);
        
        updateParcialPRByTCPCListener = true;

        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("checking_feasibility") + " [3/3]");
        // The firmware PAK gets a larger partial maximum of 7 steps, counted per matched
        // partition.
        vdev.setMaxParcial(7);
        vdev.setIndeterminateParcial(false);
        vdev.setValueParcial(0);

        updateParcialPRByTCPCListener = false;

        downloadSpecialPAK("Z41_Pro_fw_update_1.0.0a_secure.pak", false);

        vdev.setValueGeneral(countGeneral++);

        updateParcialPRByTCPCListener = true;

        peticionReinicio(Constant.REBOOT_MODE_PRODUCTION, "");

        requestInfo(false);
    }

    /**
     * Loads a PAK from the resource path /res/paks/ and sends each of its partitions whose name
     * matches a non-empty device partition name; versions are not compared, so every match is
     * attempted. Failures other than RMA only set the local flag and post errors, since nothing is
     * returned.
     */
    private void downloadSpecialPAK(String name, boolean attendZPUProRMAException) throws ZPUOutOfMemoryException, IOException, ZPUProRMAException
    {
        FilePacked logEmptyFP = (new ReadPacker("/res/paks/" + name)).manageInternalPath();
        PartitionPacked[] pp = logEmptyFP.getPartitions();

        int count = 0;
        Boolean hayFallo = false;
        for (PartitionPacked pk : pp)
        {
            for (int j = 0; j < lista.size(); j++)
            {
                // Iteramos por las particiones devueltas por el get_info
                Partitions p = lista.get(j);

                String a = p.getNameLC();
                String b = pk.getNameLikeStringLC();

                if (a.equals(b) && !a.equals(""))
                {
                    // The partial bar counts every matched partition, including matches that are
                    // only reported after a failure.
                    vdev.setValueParcial(++count);

                    if (!hayFallo)
                    {
                        Paquete pkg = crearPaqueteUpdate(logEmptyFP, pk, false);

                        // Manda el datagrama y espera el ACK
                        try
                        {
                            cmd.update(pkg);
                        }
                        catch (Exception ex)
                        {
                            hayFallo = true;
                        }

                        Datagrama dg = cmd.getRequest();
                        if (dg.getUnion() instanceof AckOrError)
                        {
                            AckOrError a_e = (AckOrError) dg.getUnion();
                            if (dg.getMsg_code() == Constant.ACK_MSG_CODE)
                            {
                                hayFallo = !enviarFichero(attendZPUProRMAException);
                                j--;
                                break;
                            }
                            else
                            {
                                // Only with detection on does message code 8 abort with
                                // ZPUProRMAException; any other non-ACK code marks the device and
                                // stops further sends.
                                if (attendZPUProRMAException && dg.getMsg_code() == 8) throw new ZPUProRMAException();
                                else
                                {
                                    hayFallo = true;
                                    vdev.setError(a_e.toString());
                                    setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_write_response_update") + a_e);
                                    log.error(ResourceBundle.getBundle("gui").getString("error_write_response_update") + a_e);
                                }
                            }
                        }
                        else
                        {
                            hayFallo = true;
                            vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                            setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_mensaje_no_ack"));
                            log.debug(ResourceBundle.getBundle("gui").getString("error_mensaje_no_ack"));
                        }
                    }
                    else
                    {
                        setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_envio_fichero_tcp"));
                        log.debug(ResourceBundle.getBundle("gui").getString("error_envio_fichero_tcp"));
                    }
                }
            }
        }
    }

    private boolean needReboot()
    {
        log.info("Estado Actual: " + vi.getStringStatus());

        vdev.setValueGeneral(countGeneral++);
        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_comprobando_estado_dispositivos"));
        vdev.setIndeterminateParcial(true);

        // A production or first-boot status means the device must first be rebooted in update
        // mode before partitions are sent. Any other status skips that reboot. Every call moves
        // the general bar one step, so callers must count it once per call.
        return vi.getStatus() == Constant.BOOT_PRODUCTION || vi.getStatus() == Constant.BOOT_FIRST_BOOT;
    }

    /**
     * Returns true only when the reboot is accepted, the wait completes and GetInfo succeeds.
     * passwd is read only in update mode when the device replies with a seed, so production
     * callers pass "" or null. Any exception, including one from a missing reply, ends in false
     * with a communication error shown.
     */
    private boolean peticionReinicio(byte Mode_Reboot, String passwd) {

        try
        {
            // Manda el datagrama para pedir el reinicio
            vdev.setValueGeneral(countGeneral++);

            if (Mode_Reboot == Constant.REBOOT_MODE_UPDATE)
            {
                vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_reboot_update"));
            }
            else if (Mode_Reboot == Constant.REBOOT_MODE_PRODUCTION)
            {
                vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_reboot_production"));

                // Pausa antes de pedir el reinicio en modo produccion
                try { Thread.sleep(Constant.WAIT_BTW_SEND_AND_PRODREBOOT); } catch(InterruptedException e) {}
            }

            vdev.setIndeterminateParcial(true);

            Datagrama dg = null;

            // Mandamos el reinicio
            if (Mode_Reboot == Constant.REBOOT_MODE_UPDATE)
            {
                int count = 0;

                // Resends up to UDP_SENDS times while the reply is a timeout error; any other
                // reply, or none, ends the loop.
                do
                {
                    cmd.reboot(paq, Constant.REBOOT_MODE_UPDATE);
                    dg = cmd.getRequest();
                    count++;
                }
                while(count < Constant.UDP_SENDS && isTimeoutError(dg));

                // The panel is switched to the update image before the reply is checked.
                vdev.setUpdateImage(true);

                vdev.setAutoImageStatus();

                // Si el equipo responde con una semilla, se envia MD5(MD5(contraseña) + semilla)
                if (dg.getUnion() instanceof GetPasswd)
                {
                    GetPasswd gp = (GetPasswd) dg.getUnion();

                    // Obtenemos la clave encriptada
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    // The first MD5_SIZE bytes hold MD5 of the password and the seed follows; an
                    // 8-byte seed gives a buffer of MD5_SIZE + 8 bytes.
                    byte[] passOnMD5_semilla = new byte[Constant.MD5_SIZE + gp.getSemilla().length];
                    // The password string goes through NumberStringToBytes before hashing; digest
                    // resets the MessageDigest, so the same instance hashes again below.
                    System.arraycopy(md.digest(Utils.NumberStringToBytes(passwd)), 0, passOnMD5_semilla, 0, Constant.MD5_SIZE);
                    System.arraycopy(gp.getSemilla(), 0, passOnMD5_semilla, Constant.MD5_SIZE, gp.getSemilla().length);
                    
                    count = 0;

                    // Same retry rule as the reboot; afterwards dg holds the reply to the
                    // password, which decides the result below.
                    do
                    {
                        cmd.setPasswd(paq, md.digest(passOnMD5_semilla));
                        dg = cmd.getRequest();
                        count++;
                    }
                    while(count < Constant.UDP_SENDS && isTimeoutError(dg));
                }
            }
            else if (Mode_Reboot == Constant.REBOOT_MODE_PRODUCTION)
            {
                int count = 0;

                do
                {
                    cmd.reboot(paq, Constant.REBOOT_MODE_PRODUCTION);
                    dg = cmd.getRequest();
                    count++;
                }
                while(count < Constant.UDP_SENDS && isTimeoutError(dg));

                vdev.setAutoImageStatus();
            }

            if (dg.getUnion() instanceof AckOrError)
            {
                AckOrError a_e = (AckOrError) dg.getUnion();

                // An error message code means the reboot was refused. Any other AckOrError is followed
                // by the reboot wait and a fresh GetInfo.
                if (dg.getMsg_code() == Constant.ERROR_MSG_CODE)
                {
                    // Ha fallado al intentar realizar el reinicio
                    setMessage("NoResetException", ResourceBundle.getBundle("gui").getString("pbar_error_response_part_one") + paq.getDevice() + ResourceBundle.getBundle("gui").getString("pbar_error_response_part_two") + a_e);
                    log.error("La respuesta por parte de " + paq.getDevice() + " ha sido Error: " + a_e);
                    vdev.setError(dg.getUnion().toString());
                    return false;
                }
                else if (EsperarReinicio(Mode_Reboot == Constant.REBOOT_MODE_PRODUCTION))
                {
                    return GetInfo(); // Se hace un GetInfo despues del reinicio
                }
                else
                {
                    vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                    return false;
                }
            }
            else
            {
                log.debug("La respuesta a la petición de reinicio no es un Datagrama de Tipo ACK: " + dg.getUnion().getClass());
                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                return false;
            }
        }
        catch (Exception ex)
        {
            log.error("Ha fallado el envio de la petición de reinicio", ex.getCause());
            vdev.setError(ResourceBundle.getBundle("gui").getString("error_sin_comunicacion"));
            return false;
        }
    }

    /**
     * True only for an AckOrError reply carrying ERROR_TIMEOUT; null gives false, so a missing
     * reply ends the retry loops.
     */
    public static boolean isTimeoutError(Datagrama dg)
    {
        return (dg != null && dg.getUnion() instanceof AckOrError && ((AckOrError) dg.getUnion()).getError_code() == Constant.ERROR_TIMEOUT);
    }

    /**
     * Builds the UDP update request for one packed partition and loads its file into fichero. The
     * general bar advances only when increaseCountGeneral is set, which startUpdate passes and
     * downloadSpecialPAK does not.
     */
    private Paquete crearPaqueteUpdate(FilePacked fp, PartitionPacked pk, boolean increaseCountGeneral) throws FileNotFoundException, IOException, ZPUOutOfMemoryException
    {
        // Se crea el datagrama
        Paquete pkg = new Paquete();
        UpdatePartition up = new UpdatePartition();

        up.setName(pk.getName());
        up.setVersion(pk.getVersion());
        up.setFormat(pk.getFormat());

        if (increaseCountGeneral) vdev.setValueGeneral(countGeneral++);

        fichero = fp.getFile(pk, vdev, increaseCountGeneral);
        
        // The CRC32 and size describe the exact bytes that enviarFichero will send next.
        up.setCrc32(Utils.getCRC32(fichero));
        up.setSize(Utils.longToByte((long) fichero.length));

        log.info("Tamaño en long: " + fichero.length);

        Datagrama dg = new Datagrama();
        dg.setMsg_code(Constant.UPDATE_PARTITION_MSG_CODE);
        dg.setProto_version(Constant.PROTO_VERSION);
        dg.setUnion(up);
        pkg.setCdg(dg);
        // Addresses this.dev, the device from the latest successful info request.
        pkg.setDevice(this.dev);

        return pkg;
    }

    /**
     * Returns true only when the TCP transfer answers ACK_ERROR_ACK. SocketTimeoutException is
     * caught before the general IOException, so a timeout never becomes a ZPUProRMAException, even
     * with couldFailBecauseRMA set.
     */
    private boolean enviarFichero(boolean couldFailBecauseRMA) throws ZPUProRMAException
    {
        // Envio del fichero correspondiente a la particion indicada
        try
        {
            // Enviamos el fichero por TCP y esperamos la respuesta acerca del estado de la recepccion
            byte error = cmdtcp.EnviarPorTCP(dev, fichero);
            // The returned error byte is wrapped in an AckOrError so its text can be shown on the
            // panel.
            AckOrError a_r = new AckOrError();

            a_r.setError_code(error);

            if (a_r.getError_code() != Constant.ACK_ERROR_ACK)
            {
                // Ocurrio un error en la descarga del fichero
                vdev.setError(a_r.toString());
                return false;
            }
            else
            {
                vdev.showProgressBars(true);
                return true;
            }
        }
        catch (InterruptedException ex)
        {
            vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
            log.error("InterruptedException", ex.getCause());
            return false;
        }
        catch (SocketTimeoutException ex)
        {
            vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_TIMEOUT"));
            log.error("[enviarFichero] SocketTimeoutException", ex.getCause());
            return false;
        }
        catch (IOException ex)
        {
            // Si se admite el fallo por RMA, un error de E/S se trata como ZPUProRMAException
            if (couldFailBecauseRMA)
            {
                throw new ZPUProRMAException();
            }
            else
            {
                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                log.error("[enviarFichero] IOException", ex.getCause());
                return false;
            }
        }
    }

    /**
     * Only events from CommanderTCP are handled; the new value's string form is parsed as an int
     * and used as the partial bar position.
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce)
    {
        Object src = pce.getSource();
        if (src instanceof CommanderTCP)
        {
            // Actualiza la barra parcial con el progreso del envio por TCP
            if (updateParcialPRByTCPCListener)
            {
                Object nuevo = pce.getNewValue();
                vdev.setValueParcial(Integer.parseInt(nuevo.toString()));
            }
        }
    }

    /**
     * Waits the device's production or update reboot time in seconds, taken from the row's device
     * constants. Returns false only if the wait throws.
     */
    @SuppressWarnings({"UseOfSystemOutOrSystemErr", "UseSpecificCatch"})
    private boolean EsperarReinicio(boolean productionMode)
    {
        int timeout = productionMode ? vdev.getMID().getDeviceConstants().getProductionRebootTime() : vdev.getMID().getDeviceConstants().getUpdateRebootTime();

        try
        {
            log.debug("Esperamos " + timeout + " segundos para que se reinicie la máquina");
            timeoutEnvioPeriodicoPorcentaje(timeout);
        }
        catch (Exception ex)
        {
            log.error("No se ha podido esperar los " + timeout + " segundos para reiniciarse");
            return false;
        }

        return true;
    }

    /**
     * Steps the partial bar once per second up to timeout, e.g. 30 gives 30 steps over about 30
     * seconds; 0 returns at once.
     */
    @SuppressWarnings("SleepWhileInLoop")
    private void timeoutEnvioPeriodicoPorcentaje(int timeout)
    {
        int i = 0;
        vdev.setMaxParcial(timeout);
        vdev.setIndeterminateParcial(false);
        while(i < timeout)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException ex)
            {
               // An interrupted sleep is only logged and the loop continues, so the wait cannot be
               // cut short.
               log.error("Se ha producido una excepcion en el tiempo de espera de informacion de reinicio a la GUI");
            }

            vdev.setValueParcial(++i);
        }
    }
    
    /**
     * A single try, unlike requestInfo: it keeps paq and dev and swaps only the packet's union.
     * Returns true when the first packet of the reply carries VersionInfo.
     */
    private boolean GetInfo() {

        try {
            vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("uhandler_get_info"));
            vdev.setValueGeneral(countGeneral++);
            ArrayList<Paquete> p = cmd.getInfo(paq.getDevice());
            Paquete pkgn = p.get(0);

            if (pkgn.getCdg().getUnion() instanceof VersionInfo) {

                VersionInfo vinfo = (VersionInfo) pkgn.getCdg().getUnion();

                vi = vinfo;
                paq.getCdg().setUnion(vinfo);

                // Deja la ultima version de la informacion recibida en la tabla
                vdev.setVersionInfo(vinfo);

                return true;
            } 
            else 
            {
                // No ha sido posible realizar el GetInfo correctamente
                log.debug("La respuesta a la petición de reinicio no es un Datagrama de Tipo VersionInfo: " + pkgn.getCdg().getUnion().getClass());
                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                return false;
            }
            
        } catch (IndexOutOfBoundsException ex) {
            
            log.error("No se ha recibido ninguna información: ", ex.getCause());
            vdev.setError(ResourceBundle.getBundle("gui").getString("error_sin_comunicacion"));
            return false;
        } catch (IOException ex) {
            
            log.error("Ha fallado el GetInfo tras el reinicio: ", ex.getCause());
            vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
            return false;
        }
    }
    
    /**
     * Counts pairs of packed and device partitions with equal lowercased names whose versions need
     * sending, using the same skip rule as startUpdate. Example: packed boot 2 and app 3 against
     * device boot 2 and app 1 give 1 with BLOCKING_ENABLED and 2 without it. A union that is not
     * VersionInfo gives 0.
     */
    private int getPartitionsToUpdate(VDevice vdev, PartitionPacked[] partitions)
    {
        int count = 0;

        Object obj = vdev.getPaquete().getCdg().getUnion();
        if (obj instanceof VersionInfo)
        {
            VersionInfo vinfo = (VersionInfo) obj;
            ArrayList<Partitions> part = vinfo.getPartitions();

            for (PartitionPacked p: partitions)
                for (Partitions pp: part)
                {
                    String a = p.getNameLikeStringLC();
                    String b = pp.getNameLC();

                    if (a.equals(b))
                    {
                        a = p.getVersionLikeStringLC();
                        b = pp.getVersionLC();

                        if (a.equals(b) && (AllDeviceConstants.BLOCKING_ENABLED || "".equals(a) || "".equals(b))) continue;

                        count++;
                    }
                }
        }

        return count;
    }

}
