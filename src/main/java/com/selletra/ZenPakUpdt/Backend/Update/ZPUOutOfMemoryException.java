package com.selletra.ZenPakUpdt.Backend.Update;

/**
 * Checked exception Class when you, for example, are trying to read a partition, 
 * and the heap memory you have on your machine is not enought for it, or when 
 * you are trying to create a Big Byte Buffer which is exceeding the available 
 * memory.
 */
public class ZPUOutOfMemoryException extends Exception {
}
