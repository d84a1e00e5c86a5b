/*
 * Console client that picks a network interface and a unicast or multicast send type. It then
 * loops over a menu that queries, reboots or updates devices through one shared CommanderUDP. The
 * device list from the information query is cached in paquetes; reboot and update reuse it and
 * query first only while it is still null. Menus repeat by calling themselves, and an unparsable
 * line or a failing action shows the same menu again.
 */
package com.selletra.ZenPakUpdt.Backend;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;
import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Backend.Logic.Paquete;
import com.selletra.ZenPakUpdt.Backend.UDP.CommanderUDP;
import com.selletra.ZenPakUpdt.Backend.UDP.FindInterfaces;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class mainClient {

    public static CommanderUDP cm = new CommanderUDP();
    private static Interface tarjetaRed;
    /**
     * Null until the first query; after that reboot and update reuse it, and only option 1
     * refreshes it.
     */
    private static ArrayList<Paquete> paquetes = null;
    /**
     * One reader for every menu, so lines typed ahead are not lost between prompts.
     */
    private static final BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Picks the network card and the send type from the console, then shows the send menu.
     */
    public static void main(String[] args) throws IOException {
        FindInterfaces fi = new FindInterfaces();
        ArrayList<Interface> lista = new ArrayList<>(fi.getInterfacesAvailable(null));
        // The answer from fi.menu is treated as one-based, so subtracting one gives the list
        // index.
        tarjetaRed = lista.get(fi.menu(lista) - 1);
        menuTipoEnvio();
        menuEnvio();
    }

    public static void menuEnvio() throws IOException {

        System.out.println(" Menú de Envío");
        System.out.println("---------------");
        System.out.println("1. Información");
        System.out.println("2. Reboot");
        System.out.println("3. Actualización");

        System.out.print("\nOpción: ");
        String opcion = br.readLine();
        // End of input ends the menu.
        if (opcion == null) {
            return;
        }

        try {
            Integer op = Integer.parseInt(opcion);

            // Every branch ends by calling menuEnvio again, so the menu repeats until input ends,
            // with each choice adding a stack frame.
            if (op == 1) {
                paquetes = cm.getInfo(tarjetaRed);
                menuEnvio();

            } else if (op == 2) {
                if (paquetes == null) {
                    paquetes = cm.getInfo(tarjetaRed);
                }

                for (Paquete pkg : paquetes) {
                    // The reboot mode is asked for separately for each device in the list.
                    int modo = menuReboot();
                    cm.reboot(pkg, modo);
                }
                menuEnvio();
            } else if (op == 3) {

                if (paquetes == null) {
                    paquetes = cm.getInfo(tarjetaRed);
                }

                for (Paquete pkg : paquetes) {
                    cm.update(pkg);
                }
                menuEnvio();
            } else {
                // Out-of-range numbers go to the same catch as parse errors and failed actions.
                throw new Exception();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Por favor elija una opción correcta");
            menuEnvio();
        }

    }

    private static void menuTipoEnvio() throws IOException {
        System.out.println(" Metodo de Envío");
        System.out.println("-----------------");
        System.out.println("1. UniCast");
        System.out.println("2. MultiCast");
        System.out.print("\nOpción: ");
        String opcion = br.readLine();
        if (opcion == null) {
            return;
        }
        try {
            Integer op = Integer.parseInt(opcion);
            // The parsed number is compared directly with the send-type constants, not mapped from
            // the listed 1 and 2.
            if (op == Constant.SEND_UNICAST) {
                cm.setSend_type(Constant.SEND_UNICAST);
            } else if (op == Constant.SEND_MULTICAST) {
                cm.setSend_type(Constant.SEND_MULTICAST);
            } else {
                throw new Exception();
            }
        } catch (Exception ex) {
            System.err.println("Elija una opción correcta");
            menuTipoEnvio();
        }
    }

    private static int menuReboot() throws IOException {
        System.out.println(" Reboot Modes");
        System.out.println("--------------");
        System.out.println("1. BOOT PRODUCTION");
        System.out.println("2. BOOT UPDATE");
        System.out.println("3. BOOT ASIS");
        System.err.println("4. Cancel");
        System.out.print("\nOpción: ");
        // End of input is not checked here: parseInt on null throws, and the catch reopens the
        // send menu.
        String opcion = br.readLine();
        try {
            Integer op = Integer.parseInt(opcion);
            if (op == 1) {
                return Constant.REBOOT_MODE_PRODUCTION;
            } else if (op == 2) {
                return Constant.REBOOT_MODE_UPDATE;
            } else if (op == 3) {
                return Constant.REBOOT_MODE_ASIS;
            } else if (op == 4) {
                // Cancel reopens the send menu, and only when that call returns does control reach
                // the final return of -1.
                menuEnvio();
            } else {
                throw new Exception();
            }
        } catch (Exception ex) {
            System.err.println("Elija una opción correcta");
            menuEnvio();
        }

        return -1;
    }

}
