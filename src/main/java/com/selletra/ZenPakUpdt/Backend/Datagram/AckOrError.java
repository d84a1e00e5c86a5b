/*
 * Wraps the one-byte status that a device returns in an acknowledgement or error reply and turns
 * it into user-facing text. toString maps each known status constant to a key of the same name in
 * the "gui" resource bundle and puts that bundle's "error" entry in front. Adding a status
 * therefore needs a Constant, a case here and a bundle key. equals and hashCode depend on the code
 * alone, so two replies with the same status are interchangeable in sets and maps.
 */
package com.selletra.ZenPakUpdt.Backend.Datagram;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.util.ResourceBundle;

public class AckOrError {

    /**
     * Raw status byte, 0 until setError_code is called; every other member reads only this value.
     */
    private byte error_code;

    public AckOrError() {
    }

    public byte getError_code() {
        return error_code;
    }

    public void setError_code(byte error_code) {
        this.error_code = error_code;
    }

    @Override
    public String toString() {
        String error;
        // Each case label must be a distinct compile-time byte constant in Constant. The bundle is
        // looked up again on every call, and a key missing from it raises
        // MissingResourceException.
        switch (getError_code()) {
            case Constant.ACK_ERROR_ACK: // ACK OK
                error = ResourceBundle.getBundle("gui").getString("ACK_ERROR_ACK");
                break;
            case Constant.ERROR_BAD_PROTOCOL_VERSION: //Versión de protocolo de red incorrecta
                error = ResourceBundle.getBundle("gui").getString("ERROR_BAD_PROTOCOL_VERSION");
                break;
            case Constant.ERROR_UNKNOW_MSG_CODE: //Código de mensaje desconocido
                error = ResourceBundle.getBundle("gui").getString("ERROR_UNKNOW_MSG_CODE");
                break;
            case Constant.ERROR_INVALID_PARTITION: //Partición inválida
                error = ResourceBundle.getBundle("gui").getString("ERROR_INVALID_PARTITION");
                break;
            case Constant.ERROR_INVALID_PART_DATA: //Datos de partición no válidos
                error = ResourceBundle.getBundle("gui").getString("ERROR_INVALID_PART_DATA");
                break;
            case Constant.ERROR_TIMEOUT: //Tiempo de espera agotado
                error = ResourceBundle.getBundle("gui").getString("ERROR_TIMEOUT");
                break;
            case Constant.ERROR_UNKNOWN_REBOOT_MODE: //Modo desconocido de reinicio
                error = ResourceBundle.getBundle("gui").getString("ERROR_UNKNOWN_REBOOT_MODE");
                break;
            case Constant.ERROR_CANT_WRITE: //No se puede escribir
                error = ResourceBundle.getBundle("gui").getString("ERROR_CANT_WRITE");
                break;
            case Constant.ERROR_BAD_CRC: //CRC incorrecto
                error = ResourceBundle.getBundle("gui").getString("ERROR_BAD_CRC");
                break;
            case Constant.ERROR_UNSUPPORTED_OPERATION: //Operación no soportada
                error = ResourceBundle.getBundle("gui").getString("ERROR_UNSUPPORTED_OPERATION");
                break;
            case Constant.ERROR_UNSUPPORTED_FORMAT: //Formato no soportado
                error = ResourceBundle.getBundle("gui").getString("ERROR_UNSUPPORTED_FORMAT");
                break;
            case Constant.ERROR_PASSWORD_INVALID: //Contraseña inválida
                error = ResourceBundle.getBundle("gui").getString("ERROR_PASSWORD_INVALID");
                break;
            case Constant.ERROR_NUMBER_OF_ATTEMPTS_EXCEEDED: //Número de intentos excedido
                error = ResourceBundle.getBundle("gui").getString("ERROR_NUMBER_OF_ATTEMPTS_EXCEEDED");
                break;
            case Constant.ERROR_USE_OF_PROTOCOL_ERROR: //Uso del protocolo de error
                error = ResourceBundle.getBundle("gui").getString("ERROR_USE_OF_PROTOCOL_ERROR");
                break;
            case Constant.ERROR_ETHERNET_UPDATE_DISABLED: //La actualización de Ethernet está deshabilitada
                error = ResourceBundle.getBundle("gui").getString("ERROR_ETHERNET_UPDATE_DISABLED");
                break;
            case Constant.ERROR_MSG_CODE:
                error = ResourceBundle.getBundle("gui").getString("ERROR_MSG_CODE");
                break;
            // Any byte without a case falls back to the generic ERROR_NOT_DEFINED text rather than
            // throwing.
            default:
                error = ResourceBundle.getBundle("gui").getString("ERROR_NOT_DEFINED");
                break;

        }
        // The bundle's "error" entry is joined directly to the status text, so any separator has
        // to live inside that entry.
        return String.format(ResourceBundle.getBundle("gui").getString("error") + error);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AckOrError other = (AckOrError) obj;
        // Only the status byte is compared, which matches hashCode.
        return this.error_code == other.error_code;
    }

    @Override
    public int hashCode() {
        // Worked value: code 3 gives 34 * 7 + 3 = 241, and a byte of -1 is sign-extended, giving
        // 237.
        int hash = 7;
        hash = 34 * hash + this.error_code;
        return hash;
    }
}
