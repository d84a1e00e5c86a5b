/*
 * Holds the update tool's shared settings and protocol values: network defaults, message and error
 * codes, packet and field sizes, boot states and UI flags. The final fields are fixed protocol and
 * layout numbers. The non-final statics (UDP_SENDS, PORT, PREFERRED_INTERFACE, the TIMEOUT_*
 * values, LAST_PATH, IS_CELL_EDITABLE, ASK_FOR_CLOSE_WINDOW, APP_ZPU_VERSION) are process-wide
 * mutable state that any code can reassign. Where such a field has a KEY_*_DEFAULT counterpart, it
 * starts from that value. The TCP sender reads several of them: it splits file data by
 * BUFFER_SIZE, pauses using the loop-wait pair, and applies TIMEOUT_SOCKET.
 */
package com.selletra.ZenPakUpdt.Backend.Logic;

public class Constant 
{    
    public static final Integer KEY_PORT_DEFAULT = 50000;
    public static final Integer KEY_UDP_SENDS_DEFAULT = 3;    
        
    /**
     * Mutable copy of the default, so a changed setting replaces the value for the whole process
     * while the default stays available.
     */
    public static Integer UDP_SENDS  = KEY_UDP_SENDS_DEFAULT;    
    public static final Integer KEY_TIMEOUT_BROADCAST_DEFAULT = 3000;
    public static final Integer KEY_TIMEOUT_REBOOT_DEFAULT = 60000;
    public static final Integer KEY_TIMEOUT_RESPONSE_DEFAULT = 5000;
    /**
     * Chunk size for file transfer and CRC reading, 51200 bytes (50 × 1024); progress is reported
     * as a count of these chunks.
     */
    public static final int BUFFER_SIZE= 51200;
    /**
     * The sender pauses MS_EACH_LOOP_WAIT after every 20th chunk, which is 20 × 51200 = 1,024,000
     * bytes between pauses.
     */
    public static final int NUM_EACH_LOOP_WAIT = 20;
    public static final int MS_EACH_LOOP_WAIT = 5;
    
    public static final int WAIT_BTW_SEND_AND_PRODREBOOT = 3000;
    
    /*
     *  Tipos de mensajes, estructuras de los mensajes y MACROS de tamanos
     */
    public static final byte PROTO_VERSION = (byte) 0x02;

    public static final byte REQ_INFO_MSG_CODE = 0x07;

    /**
     * Java bytes are signed, so a code above 127 is written as a negative number: -112 goes on the
     * wire as 0x90.
     */
    public static final byte UPDATE_PARTITION_MSG_CODE = -112;
    public static final byte UPDATE_PARTITION_FMT_PLAIN = 0x01;

    public final static byte REBOOT_MSG_CODE = 0x5A;
    public final static byte REBOOT_MODE_PRODUCTION = 0x0A;
    public final static byte REBOOT_MODE_UPDATE = 0x0B;
    public final static byte REBOOT_MODE_ASIS = 0x0C;
    public static final byte GET_PASSWD_MSG_CODE = 60;
    /**
     * Signed form of 0xBD.
     */
    public static final byte SET_PASSWD_MSG_CODE = -67;
    public static final int MAX_NUM_INTENTOS = 3;
    public static final byte ACK_MSG_CODE =  (byte) 0xA0;
    public static final byte ACK_ERROR_ACK = 0;
    /**
     * The character literal stores its ASCII value, 66 (0x42).
     */
    public static final byte ERROR_MSG_CODE = 'B';
    public static final byte ERROR_BAD_PROTOCOL_VERSION = 1;
    public static final byte ERROR_UNKNOW_MSG_CODE = 2;
    public static final byte ERROR_INVALID_PARTITION = 3;
    public static final byte ERROR_INVALID_PART_DATA = 4;
    public static final byte ERROR_TIMEOUT = 5;
    public static final byte ERROR_UNKNOWN_REBOOT_MODE = 6;
    public static final byte ERROR_CANT_WRITE = 7;
    public static final byte ERROR_BAD_CRC = 8;
    public static final byte ERROR_UNSUPPORTED_OPERATION = 9;
    public static final byte ERROR_UNSUPPORTED_FORMAT = 10;
    public static final byte ERROR_PASSWORD_INVALID = 11;
    public static final byte ERROR_NUMBER_OF_ATTEMPTS_EXCEEDED = 12;
    public static final byte ERROR_USE_OF_PROTOCOL_ERROR = 13;
    public static final byte ERROR_ETHERNET_UPDATE_DISABLED = 14; 
    
    public static final int SIZE_REQ_INFO		= 2;
    public static final int SIZE_UPDATE			= 68;
    public static final int SIZE_REBOOT			= 3;
    public static final int SIZE_ACK			= 3;
    public static final int SIZE_ERROR			= 3;
    public static final int SIZE_GETP_PASSWD 	= 6;
    public static final int SIZE_BASE_VERSIONINFO = 259; //SIZE_BASE_VERSIONINFO + (SIZE_VERSINFO_PARTITION*partitions)
    /**
     * Equals 259 + 16 × 57, which matches the formula on SIZE_BASE_VERSIONINFO for MAX_PARTITIONS
     * entries of 57 bytes each.
     */
    public static final int MAXSIZE_VERSIONINFO = 1171; 
    public static final int ERROR_SIZE = SIZE_ERROR; 
    public static final int ACK_OR_ERROR_OR_SEMILLA_SIZE = 6; 
    
    /*
     *  MACROS sobre los parametros de los paquetes
     */
    public static final int SEMILLA_SIZE = 4;
    public static final int MD5_SIZE = 16;
    public static final int PASSWORD_SIZE = 4;
    public static final int SIZE_PARTITION_SIZE = 4;
    public static final int SIZE_PARTITION_CRC32 = 4;
    public static final int SIZE_OFFSET = 4;
    public static final int UPDATE_PARTITION_SIZE_NAME = 25;
    public static final int UPDATE_PARTITION_SIZE = 68;
    public static final int MAX_SIZE_RECEIVE = 2;

    /*
     *  Opciones para version Info
     */      
    public static final int SIZE_PROPERTY = 40;
    public static final int SIZE_PARTITION_NAME = 25;
    public static final int SIZE_MACHINE_ID = 256;
    public static final int SIZE_PARTITION_VERSION = 32;
    public static final int SIZE_PARTITION_FORMAT = 1;
    public static final int MAX_PARTITIONS = 16;
    public static final String MACHINE_ID_TEMPORAL_JAVA = "ID de la maquina";
    
    /*
     * MACROS generales
     */
    public static final int INFO = 1;
    public static final int REBOOT = 2;
    public static final int UPDATE = 3;
    /**
     * Runtime port, initially KEY_PORT_DEFAULT; changing it affects every later reader of this
     * field.
     */
    public static int PORT = KEY_PORT_DEFAULT;
    
    public static String PREFERRED_INTERFACE = "";
    
    public static final int VERSIONINFO_SZ = 1171; 
    public static final byte VERSIONINFO_MSG_CODE	   		= 0x18; 
 
    /*
     * Estados boot
     */
    public static final byte BOOT_UPDATE 	= 0x41;
    public static final byte BOOT_PRODUCTION 	= 0x50;
    public static final byte BOOT_TRY 		= 0x54;
    /**
     * -1 is the signed form of 0xFF.
     */
    public static final byte BOOT_FIRST_BOOT 	= -1;
    /*
     * Format
     */
    public static final byte FORMAT_FILE_PLAIN 	= 0x01;
    
    /*
     *  MACROS multicast
     */
    public static final Integer SEND_UNICAST = 1;
    public static final Integer SEND_MULTICAST = 2;
    public static Boolean IS_CELL_EDITABLE = true;
    public static Boolean ASK_FOR_CLOSE_WINDOW = false;
    
    public static int TIMEOUT_REBOOT_DEVICE = KEY_TIMEOUT_REBOOT_DEFAULT;
    /**
     * Passed to Socket.setSoTimeout, so it is in milliseconds (15 s); a blocking read that waits
     * longer throws SocketTimeoutException.
     */
    public static int TIMEOUT_SOCKET = 15000;    
    public static int TIMEOUT_BROADCAST = KEY_TIMEOUT_BROADCAST_DEFAULT;
    public static int TIMEOUT_WAIT_RESPONSE = KEY_TIMEOUT_RESPONSE_DEFAULT;
    public static String LAST_PATH = "";
    
    public static final int DBIP_DESCRIPTION_MAX_LENGTH = 30;
    public static final int DBIP_IP_MAX_LENGTH = 15;    
    public static final int PARAMS_PORT_MAX_LENGTH = 5;
    public static final int PARAMS_TIMES_MAX_LENGTH = 3;
    
    public static final int DEVICE_AUTOUPDATE_INTERVAL = 20000;
    /**
     * Evaluated once when the class loads, from the os.name property; when true, the sender skips
     * its periodic pauses.
     */
    public static final boolean isWindows7 = System.getProperty("os.name").contains("Windows 7");
    
    public static String APP_ZPU_VERSION = "1.4.1";
}
