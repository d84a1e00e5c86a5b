package com.selletra.ZenPakUpdt.Backend.Update;

/**
 * Checked exception Class when you are trying to send a RMA to a ZenPro 
 * whose version does not support the RMA mode.  
 */
public class ZPUProRMAException extends Exception {
}
