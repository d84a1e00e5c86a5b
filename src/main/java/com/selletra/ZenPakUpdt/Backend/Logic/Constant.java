/*
 * Protocol message codes, error codes and field sizes are gathered here as constants, along with
 * static fields holding runtime settings such as port, send count, timeouts, UI flags and the last
 * path. Several of these settings start from the KEY_*_DEFAULT values. The non-final fields are
 * shared by every user of the class, so a change made anywhere applies globally while the KEY_
 * defaults stay available for resetting.
 */
package com.selletra.ZenPakUpdt.Backend.Logic;

public class Constant {

    public static final Integer KEY_PORT_DEFAULT = 50000;
    public static final Integer KEY_UDP_SENDS_DEFAULT = 3;
    
    /**
     * Starts at KEY_UDP_SENDS_DEFAULT (3) but is not final, so it can be changed at runtime
     * without losing the default.
     */
    public static Integer UDP_SENDS = KEY_UDP_SENDS_DEFAULT;
        
    public static final Integer KEY_TIMEOUT_BROADCAST_DEFAULT = 3000;
    public static final Integer KEY_TIMEOUT_REBOOT_DEFAULT = 60000;
    public static final Integer KEY_TIMEOUT_RESPONSE_DEFAULT = 5000;


    public static final int BUFFER_SIZE = 1024;
    public static final int NUM_EACH_LOOP_WAIT = 20;
    public static final int MS_EACH_LOOP_WAIT = 5;
    public static final int WAIT_BTW_SEND_AND_PRODREBOOT = 3000;
    

    public static final byte PROTO_VERSION = 2;

    public static final byte REQ_INFO_MSG_CODE = 0x07;

    /**
     * The cast is required because 0x90 is 144, above the byte maximum of 127; the stored value is
     * -112, so any comparison with a received byte must use this byte form rather than the int
     * 0x90.
     */
    public static final byte UPDATE_PARTITION_MSG_CODE = (byte) 0x90;
    public static final byte UPDATE_PARTITION_FMT_PLAIN = 1; // Formato plano

    public static final byte REBOOT_MSG_CODE = (byte) 0x5A;
    public static final byte REBOOT_MODE_PRODUCTION = 0x0A;
    public static final byte REBOOT_MODE_UPDATE = 0x0B;
    public static final byte REBOOT_MODE_ASIS = 0x0C;


    public static final byte GET_PASSWD_MSG_CODE = (byte) 0x3C;


    public static final byte SET_PASSWD_MSG_CODE = (byte) 0xBD;
    public static final int MAX_NUM_INTENTOS = 3;
    public static final byte ACK_MSG_CODE = (byte) 0xA0;
    public static final byte ACK_ERROR_ACK = 0x00;

    public static final byte ERROR_MSG_CODE = 0x42;

    public static final byte ERROR_BAD_PROTOCOL_VERSION = 0x01;
    public static final byte ERROR_UNKNOW_MSG_CODE = 0x02;
    public static final byte ERROR_INVALID_PARTITION = 0x03;
    public static final byte ERROR_INVALID_PART_DATA = 0x04;
    public static final byte ERROR_TIMEOUT = 0x05;
    public static final byte ERROR_UNKNOWN_REBOOT_MODE = 0x06;
    public static final byte ERROR_CANT_WRITE = 0x07;
    public static final byte ERROR_BAD_CRC = 0x08;
    public static final byte ERROR_UNSUPPORTED_OPERATION = 0x09;
    /**
     * From here to 0xE the codes are 10 to 14, which fit in a byte without a cast, continuing the
     * sequence after 0x09.
     */
    public static final byte ERROR_UNSUPPORTED_FORMAT = 0xA;
    public static final byte ERROR_PASSWORD_INVALID = 0xB;
    public static final byte ERROR_NUMBER_OF_ATTEMPTS_EXCEEDED = 0xC;
    public static final byte ERROR_USE_OF_PROTOCOL_ERROR = 0xD;
    public static final byte ERROR_ETHERNET_UPDATE_DISABLED = 0xE;
    

    /**
     * Mensaje tam *
     */
    public static final int SIZE_REQ_INFO = 2;
    public static final int SIZE_UPDATE = 68;
    public static final int SIZE_REBOOT = 3;
    public static final int SIZE_ACK = 3;
    public static final int SIZE_ERROR = 3;
    public static final int SIZE_GETP_PASSWD = 6;
    public static final int SIZE_BASE_VERSIONINFO = 259;
    /**
     * The maximum exceeds SIZE_BASE_VERSIONINFO by 912, which equals MAX_PARTITIONS (16) times
     * SIZE_PARTITION_NAME plus SIZE_PARTITION_VERSION (25 + 32 = 57); changing any of these breaks
     * that relation.
     */
    public static final int MAXSIZE_VERSIONINFO = 1171;


    /**
     * * Tamaño de paquetes a enviar/recibir *
     */
    public static final int ERROR_SIZE = 3;
    public static final int ACK_OR_ERROR_OR_SEMILLA_SIZE = 6; // Cabecera + (error encode | ack encode | semilla (notFound))
    public static final int SEMILLA_SIZE = 4;
    public static final int MD5_SIZE = 16;
    public static final int PASSWORD_SIZE = 4;
    public static final int SIZE_PARTITION_SIZE = 4;
    public static final int SIZE_PARTITION_CRC32 = 4;
    public static final int SIZE_OFFSET = 4;
    public static final int UPDATE_PARTITION_SIZE_NAME = 25;
    /**
     * Aliases SIZE_UPDATE, so the two always change together.
     */
    public static final int UPDATE_PARTITION_SIZE = SIZE_UPDATE;
    public static final int MAX_SIZE_RECEIVE = 2; // Para env/recib

    public static final int SIZE_PROPERTY = 40;
    /**
     * Same value as UPDATE_PARTITION_SIZE_NAME but a separate literal, so editing one does not
     * update the other.
     */
    public static final int SIZE_PARTITION_NAME = 25;
    public static final int SIZE_MACHINE_ID = 256;
    public static final int SIZE_PARTITION_VERSION = 32;
    public static final int SIZE_PARTITION_FORMAT = 1;
    public static final int MAX_PARTITIONS = 16;
    public static final String MACHINE_ID_TEMPORAL_JAVA = "ID de la maquina";

    //--------------------------------------------------------------------------
    public static final int INFO = 1;
    public static final int REBOOT = 2;
    public static final int UPDATE = 3;
    //--------------------------------------------------------------------------

    public static int PORT = KEY_PORT_DEFAULT;
    public static String PREFERRED_INTERFACE = "";

    /**
     * Repeats MAXSIZE_VERSIONINFO as its own literal rather than referencing it.
     */
    public static final int VERSIONINFO_SZ = 1171;

    public static final byte VERSIONINFO_MSG_CODE = (byte) 0x18;

    /**
     * Char literals narrow to bytes here: 'A' is 65, 'P' is 80 and 'T' is 84.
     */
    public static final byte BOOT_UPDATE = 'A';
    public static final byte BOOT_PRODUCTION = 'P';
    public static final byte BOOT_TRY = 'T';
    /**
     * 0xFF needs the cast and is stored as -1.
     */
    public static final byte BOOT_FIRST_BOOT = (byte) 0xFF;

    public static final byte FORMAT_FILE_PLAIN = 1;
    
    public static final Integer SEND_UNICAST = 1;
    public static final Integer SEND_MULTICAST = 2;
    /**
     * Evaluated once, when the class is initialised, by a substring test on the os.name system
     * property.
     */
    public static final boolean isWindows7 = System.getProperty("os.name").contains("Windows 7");
    
    public static Boolean IS_CELL_EDITABLE = true;
    public static Boolean ASK_FOR_CLOSE_WINDOW = false;
    
    public static int TIMEOUT_REBOOT_DEVICE = KEY_TIMEOUT_REBOOT_DEFAULT;
    /**
     * 15 × 1000 = 15000 ms; unlike the other timeouts it has no KEY_ default to return to.
     */
    public static int TIMEOUT_SOCKET = 15 * 1000;
    public static int TIMEOUT_BROADCAST = KEY_TIMEOUT_BROADCAST_DEFAULT;
    public static int TIMEOUT_WAIT_RESPONSE = KEY_TIMEOUT_RESPONSE_DEFAULT;
    
    public static String APP_ZPU_VERSION = "1.2.0";

    public static String LAST_PATH = "";
    public static final int DBIP_DESCRIPTION_MAX_LENGTH = 30;
    /**
     * 15 characters fits the longest dotted IPv4 text, for example 255.255.255.255.
     */
    public static final int DBIP_IP_MAX_LENGTH = 15;
    public static final int PARAMS_PORT_MAX_LENGTH = 5;
    public static final int PARAMS_TIMES_MAX_LENGTH = 3;
    
     /**
      * 20 × 1000 = 20000, i.e. 20 seconds if read in milliseconds like the timeouts above.
      */
     public static final  int DEVICE_AUTOUPDATE_INTERVAL = 20*1000;    
    
}
