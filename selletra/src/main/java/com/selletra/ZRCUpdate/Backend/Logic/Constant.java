package com.selletra.ZRCUpdate.Backend.Logic;

public class Constant {
    /** Valor por defecto del puerto asignado.
     */
    public static final Integer KEY_PORT_DEFAULT = 50000;
    public static final Integer KEY_TIMEOUT_BROADCAST_DEFAULT = 3000;
    public static final Integer KEY_TIMEOUT_REBOOT_DEFAULT = 60000;
    public static final Integer KEY_TIMEOUT_RESPONSE_DEFAULT = 5000;

    /**
     * Tamaño de buffer para la recepcion
     */
    public static final int BUFFER_SIZE = 4096;
    /**
     * Versión del protocolo.
     */
    public static final byte PROTO_VERSION = 0x02;
    /**
     * Peticion de informacion
     */
    public static final byte REQ_INFO_MSG_CODE = 0x07;
    /**
     * Actualizar particion
     */
    public static final byte UPDATE_PARTITION_MSG_CODE = (byte) 0x90;
    /**
     * Formato fichero particion
     */
    public static final byte UPDATE_PARTITION_FMT_PLAIN = 0x01;
    /**
     * Reiniciar dispositivo
     */
    public static final byte REBOOT_MSG_CODE = 0x5A;
    /**
     * Reinicio a modo producción
     */
    public static final byte REBOOT_MODE_PRODUCTION = 0x0A;
    /**
     * Reinicio a modo actualización.
     */
    public static final byte REBOOT_MODE_UPDATE = 0x0B;
    /**
     * El dispositivo será reiniciado a la que se encontraba en el momento que se inició
     */
    public static final byte REBOOT_MODE_ASIS = 0x0C;
    /**
     * Obtener password
     */
    public static final byte GET_PASSWD_MSG_CODE = 0x3C;
    /**
     * Establecer password
     */
    public static final byte SET_PASSWD_MSG_CODE = (byte) 0xBD;
    /**
     * Constante para la obtencion de la semilla
     */
    public static final int MAX_NUM_INTENTOS = 3;
    /**
     * Acknowledge
     */
    public static final byte ACK_MSG_CODE = (byte) 0xA0;
    /**
     * No ACK hubo error
     */
    public static final byte ACK_ERROR_ACK = 0x00;
    /**
     * Error Msg Code
     */
    public static final byte ERROR_MSG_CODE = (byte) 0x42;

    /**
     * La versión del protocolo de la petición no es soportada or el protocolo ha
     * sido negociado con una versión inferior
     */
    public static final byte ERROR_BAD_PROTOCOL_VERSION = 0x01;

    /**
     * La operación solicitada no es soportada
     */
    public static final byte ERROR_UNKNOW_MSG_CODE = 0x02;
    /**
     * Fallo en mensaje. Partición inválida
     */
    public static final byte ERROR_INVALID_PARTITION = 0x03;
    /**
     * Fallo en mensaje. Dato incorrecto en la partición
     */
    public static final byte ERROR_INVALID_PART_DATA = 0x04;
    /**
     * Fallo en protocolo. Tiempo de espera excedido
     */
    public static final byte ERROR_TIMEOUT = 0x05;
    /**
     * Fallo en mensaje. Modo de reinicio desconocido
     */
    public static final byte ERROR_UNKNOWN_REBOOT_MODE = 0x06;
    /**
     * Fallo en escritura en Ethernet
     */
    public static final byte ERROR_CANT_WRITE = 0x07;

    /**
     * Bad CRC-32
     */
    public static final byte ERROR_BAD_CRC = 0x08;
    /**
     * Unsupported Operation
     */
    public static final byte ERROR_UNSUPPORTED_OPERATION = 0x09;

    /**
     * Unsupported File Format
     */
    public static final byte ERROR_UNSUPPORTED_FORMAT = 0x0A;
    /**
     * Password Invalid
     */
    public static final byte ERROR_PASSWORD_INVALID = 0x0B;
    /**
     * Number of attempts exceeded
     */
    public static final byte ERROR_NUMBER_OF_ATTEMPTS_EXCEEDED = 0x0C;
    /**
     * 0x0D Use of Protocol Error
     */
    public static final byte ERROR_USE_OF_PROTOCOL_ERROR = 0x0D;
    /**
     * Modo actualización con ethernet deshabilitado
     */
    public static final byte ERROR_ETHERNET_UPDATE_DISABLED = 0x0E;
    /**
     * Longitud del mensaje de información
     */
    public static final int SIZE_REQ_INFO = 2;
    /**
     * Longitud del mensaje de actualización
     */
    public static final int SIZE_UPDATE = 68;
    /**
     * Longitud del mensaje de reinicio
     */
    public static final int SIZE_REBOOT = 3;
    /**
     * Longitud del mensaje de ack
     */
    public static final int SIZE_ACK = 3;
    /**
     * Longitud del mensaje de error
     */
    public static final int SIZE_ERROR = 3;
    /**
     * Longitud para la obtencion de la semilla
     */
    public static final int SIZE_GETP_PASSWD = 6;
    /**
     * Longitud minima del versioninfo (Obtenido con particiones de tamaño 0)
     */
    public static final int SIZE_BASE_VERSIONINFO = 259;
    /**
     * Longitud maxima del versioninfo (Obtenido con particiones de tamaño 56)
     */
    public static final int MAXSIZE_VERSIONINFO = 1171;
    /**
     * Tamaño en el que siempre nos va a llegar desde el dispotitivo con la
     * informacion que otorga este
     */
    public static final int ERROR_SIZE = 3;
    /**
     * Cabecera (1 msgCode -> SIZE_ACK_OR_ERROR - 1)
     */
    public static final int ACK_OR_ERROR_OR_SEMILLA_SIZE = 6;
    /**
     * Tamaño de la semilla que nos da el dispositivo
     */
    public static final int SEMILLA_SIZE = 4;
    /**
     * Largo md5 digest.
     */
    public static final int MD5_SIZE = 16;
    /**
     * Tamaño en bytes de una password
     */
    public static final int PASSWORD_SIZE = 4;
    /**
     * Número de bytes utilizados para el tamaño de una partición
     */
    public static final int SIZE_PARTITION_SIZE = 4;
    /**
     * Número de bytes utilizados para el crc32 de una partición
     */
    public static final int SIZE_PARTITION_CRC32 = 4;
    /**
     * Número de bytes utilizados para la dirección de offset de una partición
     */
    public static final int SIZE_OFFSET = 4;
    /**
     * Tamaño del campo nombre de partición del mensaje de update
     */
    public static final int UPDATE_PARTITION_SIZE_NAME = 25;
    /**
     * Longitud del mensaje de actualizacion de una particion
     */
    public static final int UPDATE_PARTITION_SIZE = 68;
    /**
     * Bytes reservados en el array receive para los datos "auxiliares": longitud
     * del mensaje UDP y puerto origen. Ambos son enteros, siendo su tamaño 2.
     */
    public static final int MAX_SIZE_RECEIVE = 2;
    /**
     * Número de bytes para la descripción de una propiedad
     */
    public static final int SIZE_PROPERTY = 40;
    /**
     * Bytes que contendrá el campo partición de la versión Wi del dispositivo
     */
    public static final int SIZE_PARTITION_NAME = 25;
    /**
     * Bytes que contendrá el campo ID de la versión Wi del dispositivo
     */
    public static final int SIZE_MACHINE_ID = 256;

    /**
     * Bytes que contendrá el campo versión de la versión Wi del dispositivo
     */
    public static final int SIZE_PARTITION_VERSION = 32; //TODO: Si esto cambia en el protocolo, se descuadra el resto.

    /**
     * Bytes que contendrá el campo de formato de partición de la versión Wi del
     * dispositivo
     */
    public static final int SIZE_PARTITION_FORMAT = 1;

    /**
     * Número máximo de particiones, posición máxima del array de particiones.
     */
    public static final int MAX_PARTITIONS = 16;

    /**
     * This value replaces a real machine ID. Its last four characters do not match any hardware
     * ID, so lookup falls back to the partition prefix.
     */
    public static final String MACHINE_ID_TEMPORAL_JAVA = "ID de la maquina";

    //FLAGS
    public static final int INFO = 1;
    /**
     * These flags are plain ints rather than an enum, so any other int value is accepted without
     * error.
     */
    public static final int REBOOT = 2;
    public static final int UPDATE = 3;

    //PUERTO
    public static int PORT = KEY_PORT_DEFAULT;

    /**
     * Mutable global; it is shared by every user of this class.
     */
    public static Integer DEVICE_ETHERNET = 0;

    //VERSION INFORMATION
    //Valor para controlar el String que nos llega. Será 1171 cuando las particiones
    //estén ocupadas
    public static final int VERSIONINFO_SZ = 1171;
    /**
     * Constante para la version information
     */
    public static final byte VERSIONINFO_MSG_CODE = 0x18;

    //Constantes para ver si estamos en actualizacion 0x41
    public static final byte BOOT_UPDATE = 0x41;
    //Constantes para ver si estamos en produccion 0x50
    public static final byte BOOT_PRODUCTION = 0x50;
    //Constantes para ver si estamos en prueba 0x54
    public static final byte BOOT_TRY = 0x54;
    //En caso de que sea la primera vez que arranque, enviamos 0xFF
    public static final byte BOOT_FIRST_BOOT = (byte) 0xFF;

    /**
     * Format file plain
     */
    public static final byte FORMAT_FILE_PLAIN = 0x01;

    /**
     * Boxed Integer constants: compare them with equals, because == on Integer only works reliably
     * for small cached values.
     */
    public static final Integer SEND_UNICAST = 1;
    public static final Integer SEND_MULTICAST = 2;

    /**
     * Mutable global UI state that every window and thread shares.
     */
    public static Boolean IS_CELL_EDITABLE = true;
    public static Boolean ASK_FOR_CLOSE_WINDOW = false;

    /**
     * Can be changed at runtime; KEY_TIMEOUT_REBOOT_DEFAULT keeps the original 60000 ms for
     * resets.
     */
    public static int TIMEOUT_REBOOT_DEVICE = KEY_TIMEOUT_REBOOT_DEFAULT;
    /**
     * Socket timeout in milliseconds. Unlike the other timeouts, it has no KEY_ default constant.
     */
    public static int TIMEOUT_SOCKET = 5000;
    public static int TIMEOUT_BROADCAST = KEY_TIMEOUT_BROADCAST_DEFAULT;
    public static int TIMEOUT_WAIT_RESPONSE = KEY_TIMEOUT_RESPONSE_DEFAULT;
    public static String LAST_PATH = "";

    public static String APP_ZRCUPDATE_VERSION = "1.0.0";
}
