/*
 * Updates the firmware partitions of each device selected in a table by running on its own thread.
 * For each row, `run` compares the packed partitions with the device's reported partitions. It
 * reboots the device into update mode when needed and sends each changed partition through
 * `startUpdate`. Each partition is announced over the `Commander` channel and its bytes are
 * streamed through `CommanderTCP`. The device is then rebooted and queried again through
 * `GetInfo`. Progress and errors go to the row's `VDevice` bars, and user messages go out as
 * property change events.
 */
package com.selletra.ZRCUpdate.Frontend;

import com.selletra.ZRCUpdate.Backend.Datagram.AckOrError;
import com.selletra.ZRCUpdate.Backend.Datagram.Datagrama;
import com.selletra.ZRCUpdate.Backend.Datagram.GetPasswd;
import com.selletra.ZRCUpdate.Backend.Datagram.Partitions;
import com.selletra.ZRCUpdate.Backend.Datagram.UpdatePartition;
import com.selletra.ZRCUpdate.Backend.Datagram.Utils;
import com.selletra.ZRCUpdate.Backend.Datagram.VersionInfo;
import com.selletra.ZRCUpdate.Backend.Exception.IncorrectUnionException;
import com.selletra.ZRCUpdate.Backend.Logic.Constant;
import com.selletra.ZRCUpdate.Backend.Logic.Device;
import com.selletra.ZRCUpdate.Backend.Logic.Paquete;
import com.selletra.ZRCUpdate.Backend.TCP.CommanderTCP;
import com.selletra.ZRCUpdate.Backend.UDP.Commander;
import com.selletra.ZRCUpdate.Backend.Update.FilePacked;
import com.selletra.ZRCUpdate.Backend.Update.PartitionPacked;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.logging.Level;

import org.apache.log4j.Logger;

// Thread asociado al envio del binario al Dispositivo

// Los mensajes hacia el usuario se notifican mediante
// eventos de cambio de propiedad
public class UpdateHandler extends Thread implements PropertyChangeListener {

    // Fichero a actualizar
    private byte[] fichero;
    /**
     * CRC of `fichero`, kept alongside it so `enviarFichero` can send the checksum that matches
     * the bytes being streamed.
     */
    private long crc32;
    /**
     * Datagram channel used for update announcements, reboot requests, the password challenge and
     * info queries; each request is followed by `getRequest` to read the reply.
     */
    private final Commander cmd;
    /**
     * Streams the partition bytes; this handler listens to it, so its progress events drive the
     * partial bar in `propertyChange`.
     */
    private final CommanderTCP cmdtcp;
    // Dispositivo actual
    private Device dev;
    private static final Logger log = Logger.getLogger(UpdateHandler.class);

    /**
     * Partitions currently reported by the device, refreshed from `vi` for each table row before
     * `startUpdate` scans them.
     */
    private ArrayList<Partitions> lista;
    private ArrayList<FilaTabla> list;

    /**
     * Last value fired under `PROP_PORCENTAJE`; it holds message text as well as progress values.
     */
    protected Object porcentaje;

    public static final String PROP_PORCENTAJE = "porcentaje";
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Packet of the device being processed; reboot and info requests are addressed through it, and
     * `GetInfo` overwrites its union with the fresh `VersionInfo`.
     */
    private Paquete paq;

    private VDevice vdev;
    /**
     * Version info used to decide whether a reboot is needed and which partitions differ;
     * `GetInfo` replaces it after each reboot.
     */
    private VersionInfo vi;

    // Estructura donde guardamos las actualizaciones
    private final FilePacked fp;

    /**
     * Builds a handler from a single device packet, taking its `VersionInfo` and partition list up
     * front. It leaves the table row list unset.
     */
    public UpdateHandler(FilePacked fp, Paquete p, ArrayList<Partitions> lista) {
        // Recordemos que actualizamos dispositivo a dispositivo
        super("UpdateHandler HILO");

        // Se obtienen todos los posibles ficheros a actualizar
        this.fp = fp;
        // Lista de particiones que se quieren actualizar en el Dispositivo
        this.lista = lista;
        // Usamos la imagen de su VersionInfo para comparar
        vi = (VersionInfo) p.getCdg().getUnion();
        // Obtencion del Dispositivo actual
        dev = p.getDevice();
        // Se instancia un comandero
        cmd = new Commander();
        cmdtcp = new CommanderTCP();
        // Registering before any transfer ensures every TCP progress event reaches
        // `propertyChange`.
        cmdtcp.addPropertyChangeListener(this);
    }

    /**
     * Builds a handler that updates every row of `list` in turn; device, packet and version info
     * are read per row inside `run`.
     */
    public UpdateHandler(FilePacked fp, ArrayList<FilaTabla> list) {
        this.fp=fp;
        this.list=list;
        cmd = new Commander();
        cmdtcp = new CommanderTCP();
        cmdtcp.addPropertyChangeListener(this);
    }

    /**
     * `key` is passed as the old value, and `PropertyChangeSupport` suppresses the event when old
     * and new are equal and non-null. So a key must differ from its value to be delivered; for
     * example, ("Finished", "") always fires.
     */
    public void setMessage(Object key, Object value) {
        Object oldPorcentaje = key;
        porcentaje = value;
        propertyChangeSupport.firePropertyChange(PROP_PORCENTAJE, oldPorcentaje, porcentaje);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Running position of the general progress bar; each reboot, status check, file load, ACK and
     * info query advances it by one, and it is reset per device.
     */
    private int countGeneral=0;

    public void run() {

        // Locks table editing and asks for confirmation on window close while devices are being
        // updated; both flags are restored after the loop.
        Constant.IS_CELL_EDITABLE=false;
        Constant.ASK_FOR_CLOSE_WINDOW=true;

        Boolean isOK;

        // Set only by a `FileNotFoundException`; once true, every remaining row is skipped, so a
        // missing update file stops the whole batch.
        Boolean hayFallo = false;


        // Para cada dispositivo enviamos su actualizacion asociada
        // en caso de que asi lo quiera el usuario
        String idDeviceWithError = "";
        for (FilaTabla ft : list) {
            if(!hayFallo){
                // Loads the per-row state (device, packet, version info, partition list) into
                // fields that the helper methods read, so these assignments must precede any
                // helper call.
                vdev=ft.getDevice();
                vdev.setError("");
                vdev.updateUI();

                paq = vdev.getPaquete();
                dev = paq.getDevice();
                vi = (VersionInfo) paq.getCdg().getUnion();
                lista = vi.getPartitions();

                idDeviceWithError= vdev.getIdDevice();

                // Si hay particiones para actualizar
                int partitionsToUpdate = getPartitionsToUpdate(vdev,fp.getPartitions());
                // Devices with nothing to change skip the transfer path but may still be rebooted
                // into production and have their check cleared.
                if(partitionsToUpdate>0){

                    Boolean noErrorReset = true;
                    vdev.showProgressBars(true);

                    int reinicios = 2;

                    // Sizes the general bar as two steps per partition plus two per reboot. For
                    // example, 3 partitions give 3*2 + 2*2 = 10, and 8 when no reboot into update
                    // mode is requested.
                    int maxGeneral = (partitionsToUpdate*2) + (reinicios*2);
                    countGeneral=0;
                    // `needReboot` itself advances `countGeneral` and updates the status text, so
                    // calling it also moves the bar.
                    if(needReboot()){
                        vdev.setMaxGeneral(maxGeneral);
                        noErrorReset = peticionReinicio(Constant.REBOOT_MODE_UPDATE, vdev.getPassword());
                    } else {
                        maxGeneral -= 2;
                        vdev.setMaxGeneral(maxGeneral);
                    }

                    if (noErrorReset) {
                        try {
                            isOK = startUpdate();
                            if (!isOK) {    // Si isOK es false
                                // Requests the device info, then reboots the device into
                                // production mode with an empty password.
                                cmd.getInfo(dev);
                                peticionReinicio(Constant.REBOOT_MODE_PRODUCTION, "");
                                vdev.showPasswords(true);
                                // Quitamos el visto
                                int count = 0;
                                // Finds the processed row by identity in the table model and
                                // clears its check in column 0. The row index is counted by hand
                                // because the model exposes only its item list.
                                for (Iterator<FilaTabla> it = ((PrincipalTableModel) vdev.getTable().getModel()).getAllItems().iterator(); it.hasNext();) {
                                    FilaTabla sft = it.next();
                                    if (sft==ft) {
                                        vdev.getTable().setValueAt(false, count, 0);
                                    }
                                    count++;
                                }
                            }
                        } catch (FileNotFoundException ex) {
                            hayFallo=true;
                            // Logs only the cause of the exception, which may be null.
                            log.error("FileNotFoundException", ex.getCause());
                            vdev.setError(ResourceBundle.getBundle("gui").getString("principal_fichero_no_existe"));
                        } catch (IOException ex) {
                            log.error("IOException", ex.getCause());
                            vdev.setError(ResourceBundle.getBundle("gui").getString("error_sin_comunicacion"));
                        } catch (IncorrectUnionException ex) {
                            java.util.logging.Logger.getLogger(UpdateHandler.class.getName()).log(Level.SEVERE, null, ex);
                            vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                        } finally {
                            // Runs on every outcome of the transfer so the row is shown editable
                            // again and repainted.
                            vdev.showPasswords(true); // Volvemos a hacer visibles las passwords
                            vdev.updateUI();
                        }
                    } else {
                        vdev.showPasswords(true); // Volvemos a hacer visibles las passwords
                        vdev.updateUI();
                    }
                } else {
                    // Si no necesitamos reiniciar
                    if(!needReboot()){
                        vdev.showProgressBars(true);
                        peticionReinicio(Constant.REBOOT_MODE_PRODUCTION, null);
                        vdev.showPasswords(true); // Volvemos a hacer visibles las passwords
                        vdev.updateUI();
                    }

                    // Quitamos el visto
                    int count = 0;
                    for (Iterator<FilaTabla> it = ((PrincipalTableModel) vdev.getTable().getModel()).getAllItems().iterator(); it.hasNext();) {
                        FilaTabla sft = it.next();
                        if (sft==ft) {
                            vdev.getTable().setValueAt(false, count, 0);
                        }
                        count++;
                    }
                }
                // Refreshes the device table after each row so its results appear before the next
                // device starts.
                vdev.updateTableDevices();
                vdev.updateUI();
            }
        }
        Constant.IS_CELL_EDITABLE=true;
        Constant.ASK_FOR_CLOSE_WINDOW=false;
        // Notifies listeners that the batch ended; the key and value differ, so the event is
        // always fired.
        setMessage("Finished","");
    }

    // Metodo que identifica las particiones concretas que se
    // desean actualizar y se van actualizando
    private Boolean startUpdate() throws FileNotFoundException, IOException, IncorrectUnionException {

        // Walks the packed partitions in the file order, and for each one scans the device's
        // partitions for a name match. A matching name with the same version ends the inner scan.
        // A different version triggers an announce-then-stream transfer.
        PartitionPacked[] pp = fp.getPartitions();
        Paquete pkg;
        Datagrama dg;
        Boolean hayFallo = false;

        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_actualizando_particiones"));
        vdev.setMaxParcial(100);
        vdev.setIndeterminateParcial(false);
        vdev.setValueParcial(0);

        int envio = 0;
        // Total used in the "[n / total]" labels; it counts the same name-equal, version-different
        // pairs that the loop acts on.
        int total = getPartitionsToUpdate(vdev,pp);

        // Por cada imagen en la estructura
        for (PartitionPacked pk : pp) {

            // Por cada particion en el dispositivo
            for (int i = 0; i < lista.size(); i++) {
                Partitions p = lista.get(i);

                // Si el nombre coincide con el del dispositivo...
                if (p.get_Name().equals(pk.getNameLikeString())) {

                    // ... y la version no, tenemos envio que hacer
                    if (!p.get_Version().equals(pk.getVersionLikeString())) {
                        // After the first failure, later differing partitions are not sent; only
                        // an error message is fired for each.
                        if(!hayFallo){
                            vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_actualizando_particion"));
                            vdev.setIndeterminateParcial(true);

                            vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_cargando_particion") + " " + ResourceBundle.getBundle("gui").getString("pbar_parte_fichero") + " [" + ++envio + " / " + total + "]");
                            // Also loads `fichero` and `crc32`, which `enviarFichero` reads, so
                            // the package must be built before the file is streamed.
                            pkg = crearPaqueteUpdate(pk);

                            try {
                                cmd.update(pkg);
                            } catch (Exception ex) {
                                hayFallo = true;
                            }

                            dg = cmd.getRequest();
                            // Si la respuesta es un ACK
                            if (dg.getUnion() instanceof AckOrError) {
                                AckOrError a_e = (AckOrError) dg.getUnion();
                                // Only an ACK code starts the TCP transfer; any other `AckOrError`
                                // is treated as a refusal and its text is shown on the row.
                                if (dg.getMsg_code() == Constant.ACK_MSG_CODE) {
                                    log.debug("\n\n\nEnviamos la actualizacion " + p.get_Name() + " - " + pk.getVersionLikeString());
                                    vdev.setValueGeneral(countGeneral++);

                                    vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_envio_fichero_actualizacion") + " " + ResourceBundle.getBundle("gui").getString("pbar_parte_fichero") + " [" + envio + " / " + total + "]");
                                    // The partial bar maximum is the number of whole buffers in
                                    // the file, by integer division. For example, a file of 10
                                    // buffers plus a few bytes gives 10.
                                    vdev.setMaxParcial(fichero.length / Constant.BUFFER_SIZE);

                                    // `enviarFichero` returns true on success, so its result is
                                    // negated into the failure flag.
                                    hayFallo = !enviarFichero();
                                    i--;
                                    break;
                                } else {
                                    hayFallo=true;
                                    vdev.setError(a_e.toString());
                                    setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_write_response_update") + a_e);
                                    log.error(ResourceBundle.getBundle("gui").getString("error_write_response_update") + a_e);
                                }
                                // NO Ack recibido
                            } else {
                                hayFallo=true;
                                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                                setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_mensaje_no_ack"));
                                log.debug(ResourceBundle.getBundle("gui").getString("error_mensaje_no_ack"));
                            }
                        } else {
                            setMessage("Exception", ResourceBundle.getBundle("gui").getString("error_envio_fichero_tcp"));
                            log.debug(ResourceBundle.getBundle("gui").getString("error_envio_fichero_tcp"));
                        }
                    } else {
                        // La version ya esta instalada
                        break;
                    }
                }
            }
        }

        return hayFallo;
    }
    /**
     * Comprueba si el reinicio debe hacerse en modo Reinicio o en modo Producción
     */
    private boolean needReboot() {
        // Besides deciding, advances the general bar and shows a status text.
        log.info("Estado Actual: "+vi.getStringStatus());
        vdev.setValueGeneral(countGeneral++);

        vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_comprobando_estado_dispositivos"));
        vdev.setIndeterminateParcial(true);
        // Only production and first-boot statuses return true.
        if (vi.getStatus() == Constant.BOOT_PRODUCTION || vi.getStatus() == Constant.BOOT_FIRST_BOOT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a reboot in the given mode and reads the reply. In update mode, the reply may be a
     * password challenge, which is answered before the final reply is read. An ACK is followed by
     * waiting the device's reboot time and re-reading its info. Any exception, including a missing
     * reply, ends with a no-communication error and false.
     */
    private boolean peticionReinicio(byte Mode_Reboot, String passwd) {
        try {
            vdev.setValueGeneral(countGeneral++);
            // The progress label is picked by comparing the mode byte against literal values.
            if(Mode_Reboot==11){
                vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_reboot_update"));
            } else if (Mode_Reboot==10){
                vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("pbar_reboot_production"));
            }
            vdev.setIndeterminateParcial(true);

            Datagrama dg = null;
            if (Mode_Reboot == Constant.REBOOT_MODE_UPDATE) {
                cmd.reboot(paq, Constant.REBOOT_MODE_UPDATE);
                // Marks the row as holding an update image before the device reboots into that
                // mode.
                vdev.setUpdateImage(true);
                vdev.setAutoImageStatus();
                dg = cmd.getRequest();

                if (dg.getUnion() instanceof GetPasswd) {
                    GetPasswd gp = (GetPasswd) dg.getUnion();

                    // The challenge answer is MD5 over the 16-byte MD5 of the password, followed
                    // by the device's seed. For example, an 8-byte seed gives a 24-byte buffer,
                    // which is hashed again into the 16-byte answer.
                    MessageDigest md = MessageDigest.getInstance("MD5");

                    // MD5 de la password (16 bytes) seguido de la semilla
                    byte[] passOnMD5_semilla = new byte[Constant.MD5_SIZE + gp.getSemilla().length];

                    // The password string is turned into bytes by `Utils.NumberStringToBytes`
                    // before the first digest.
                    System.arraycopy(md.digest(Utils.NumberStringToBytes(passwd)), 0, passOnMD5_semilla, 0, Constant.MD5_SIZE);
                    System.arraycopy(gp.getSemilla(), 0, passOnMD5_semilla, Constant.MD5_SIZE, gp.getSemilla().length);

                    cmd.setPasswd(paq, md.digest(passOnMD5_semilla));

                    dg = cmd.getRequest();
                }
            } else if (Mode_Reboot == Constant.REBOOT_MODE_PRODUCTION) {
                cmd.reboot(paq, Constant.REBOOT_MODE_PRODUCTION);
                vdev.setAutoImageStatus();
                dg = cmd.getRequest();
            }

            // Both reboot paths converge here; an `ERROR_MSG_CODE` fails the request, and any
            // other `AckOrError` code is treated as acceptance.
            if (dg.getUnion() instanceof AckOrError) {
                AckOrError a_e = (AckOrError) dg.getUnion();
                if (dg.getMsg_code() == Constant.ERROR_MSG_CODE) {
                    setMessage("NoResetException", ResourceBundle.getBundle("gui").getString("pbar_error_response_part_one") + paq.getDevice() + ResourceBundle.getBundle("gui").getString("pbar_error_response_part_two") + a_e);
                    log.error("La respuesta por parte de " + paq.getDevice() + " ha sido Error: " + a_e);
                    vdev.setError(dg.getUnion().toString());
                    return false;
                } else {
                    // The wait time depends on the mode: production uses the production reboot
                    // time, and otherwise the update reboot time is used.
                    if (EsperarReinicio(Mode_Reboot == Constant.REBOOT_MODE_PRODUCTION)) {
                        return GetInfo();
                    } else {
                        vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                        return false;
                    }
                }
            } else {
                log.debug("La respuesta a la petición de reinicio no es un Datagrama de Tipo ACK: " + dg.getUnion().getClass());
                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                return false;
            }
        } catch (Exception ex) {
            log.error("Ha fallado el envio de la petición de reinicio", ex.getCause());
            vdev.setError(ResourceBundle.getBundle("gui").getString("error_sin_comunicacion"));
            return false;
        }
    }

    /**
     * Builds the `UPDATE_PARTITION` announcement for one packed partition, carrying its name,
     * version, format, size and CRC. As a side effect, it loads the partition's file bytes into
     * `fichero` and `crc32` for the later transfer.
     */
    private Paquete crearPaqueteUpdate(PartitionPacked pk) throws FileNotFoundException, IOException {

        Paquete pkg = new Paquete();

        // Tipo de mensaje CDG
        UpdatePartition up = new UpdatePartition();
        up.setName(pk.getName());
        up.setVersion(pk.getVersion());
        up.setFormat(pk.getFormat());

        vdev.setValueGeneral(countGeneral++);
        // The device view is passed to `fp.getFile` along with the partition.
        fichero = fp.getFile(pk,vdev);
        crc32 = Utils.getCRC32(fichero);

        up.setCrc32(Utils.getCRC32(fichero));
        // The size is sent as the byte form of the file length widened to long.
        up.setSize(Utils.longToByte((long) fichero.length));

        log.info("Tamaño en long: " + fichero.length);

        Datagrama dg = new Datagrama();
        dg.setMsg_code(Constant.UPDATE_PARTITION_MSG_CODE);
        dg.setProto_version(Constant.PROTO_VERSION);
        dg.setUnion(up);

        pkg.setCdg(dg);
        // Addresses the announcement to the current device so the reply comes from it.
        pkg.setDevice(dev);

        return pkg;
    }

    /**
     * Streams `fichero` to the device over TCP and returns true only when the returned code equals
     * `ACK_ERROR_ACK`. Any other code is wrapped in an `AckOrError` so its text can be shown on
     * the row.
     */
    private boolean enviarFichero() {

        byte error;

        try {
            error = cmdtcp.EnviarPorTCP(dev, fichero, crc32);
            AckOrError a_r = new AckOrError();
            a_r.setError_code(error);
            if (a_r.getError_code() != Constant.ACK_ERROR_ACK) {
                vdev.setError(a_r.toString());
                return false;
            } else {
                vdev.showProgressBars(true);
                return true;
            }

        } catch (InterruptedException ex) {
            vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
            log.error("InterruptedException", ex.getCause());
            return false;
        } catch (IOException ex) {
            vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
            log.error("IOException", ex.getCause());
            return false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {

        Object src = pce.getSource();

        if (src instanceof CommanderTCP) {

            Object nuevo = pce.getNewValue();

            vdev.setValueParcial(Integer.parseInt(nuevo.toString()));

        }
    }

    /**
     * Tiempo de espera para reiniciar los dispositivos en segundos
     *
     */
    private boolean EsperarReinicio(boolean productionMode) {
        // Reads the reboot time from the device's own constants; for example, a value of 30 means
        // a 30-second wait with the partial bar counting 1 to 30.
        int segundos = 0;
        if (productionMode) {
            segundos = vdev.getVI().getDeviceConstants().getProductionRebootTime();
        } else {
            segundos = vdev.getVI().getDeviceConstants().getUpdateRebootTime();
        }

        try {
            log.debug("Esperamos " + segundos + " segundos para que se reinicie la máquina");
            timeoutEnvioPeriodicoPorcentaje(segundos);
            return true;

        } catch (Exception ex) {
            log.error("No se ha podido esperar los "+segundos+" segundos para reiniciarse");
            return false;
        }
    }

    /**
     * Sleeps in one-second steps so the partial bar can advance each second. An interrupted sleep
     * is only logged, and the loop keeps counting.
     */
    private void timeoutEnvioPeriodicoPorcentaje(int segundos) {

        this.vdev.setMaxParcial(segundos);
        this.vdev.setIndeterminateParcial(false);

        for (int i = 0; i < segundos; i++) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                log.error("Se ha producido una excepcion en el tiempo de espera de informacion de reinicio a la GUI");
            }

            this.vdev.setValueParcial(i + 1);
        }
    }

    /**
     * Sondeamos un dispositivo para obtener sus VersionInfo despues del
     * reinicio. Si hemos accedido correctamente, actualizamos los atributos de
     * vi y paq
     *
     */
    private boolean GetInfo() {
        // Queries the device after a reboot and uses the first reply. An empty reply list raises
        // `IndexOutOfBoundsException`, which is reported as no communication. A `VersionInfo`
        // reply replaces `vi`, the packet's union and the row's version info, so later checks see
        // the rebooted state.
        try {
            vdev.setStringGeneral(ResourceBundle.getBundle("gui").getString("uhandler_get_info"));
            vdev.setValueGeneral(countGeneral++);
            ArrayList<Paquete> p = cmd.getInfo(paq.getDevice());

            Paquete pkgn = p.get(0);

            if (pkgn.getCdg().getUnion() instanceof VersionInfo) {
                VersionInfo vinfo = (VersionInfo) pkgn.getCdg().getUnion();
                vi = vinfo;
                paq.getCdg().setUnion(vinfo);
                this.vdev.setVersionInfo(vinfo);
            } else {
                log.debug("La respuesta a la petición de reinicio no es un Datagrama de Tipo VersionInfo: " + pkgn.getCdg().getUnion().getClass());
                vdev.setError(ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED"));
                return false;
            }
            return true;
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
     * Counts the packed partitions whose name matches a device partition with a different version.
     * For example, packed {A v2, B v1} against device {A v1, B v1} gives 1. It returns 0 when the
     * row's packet does not hold a `VersionInfo`. Repeated names are counted once per matching
     * pair.
     */
    private int getPartitionsToUpdate(VDevice vdev,PartitionPacked[] pp) {
        int count =0;

        Object obj = vdev.getPaquete().getCdg().getUnion();

        if (obj instanceof VersionInfo) {
            VersionInfo vinfo = (VersionInfo) obj;
            ArrayList<Partitions> part = vinfo.getPartitions();

            for (PartitionPacked p : pp) {
                for (Partitions pp2 : part) {
                    if (p.getNameLikeString().equals(pp2.get_Name())) {
                        if (!p.getVersionLikeString().equals(pp2.get_Version())) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;

    }
}
