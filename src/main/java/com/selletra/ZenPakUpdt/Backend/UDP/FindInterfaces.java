package com.selletra.ZenPakUpdt.Backend.UDP;

import com.selletra.ZenPakUpdt.Backend.Logic.Interface;
import com.selletra.ZenPakUpdt.Frontend.VentanaEspera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Lists the active adapters' addresses and lets the user pick one, either from a console menu or
 * for the UI.
 */
public class FindInterfaces {

    /**
     * Genera un menú por consola para seleccionar entre varias interfaces
     *
     * @param lista Las interfaces a mostrar en el menú de selección
     * @return El número (desde 1) de la interfaz seleccionada, o 0 si no hay interfaces
     * @throws java.io.IOException
     */
    public int menu(ArrayList<Interface> lista) throws IOException {

        int op = 0;//La opcion introducida por teclado

        if (lista.size() > 0) { //El equipo debe tener al menos una interfaz
            int size = lista.size();//Si introduce mas de lo que hay sale del programa, Cancelar
            // Since op starts at 0, this repeats until a non-zero number is read. Input of 0 or
            // non-numeric text shows the menu again. Any other number is returned unchanged: with
            // 3 interfaces, 7 or -2 come back as given.
            while (op == 0 && op < size) {
                if (lista.size() > 1) {
                    System.out.println("Elija una interfaz:");
                    for (int i = 0; i < lista.size(); i++) {
                        System.out.println("[" + (i + 1) + "] " + lista.get(i).getUIFormattedName());
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                    String opp = br.readLine();
                    if (opp == null) { // fin de la entrada: no se elige ninguna
                        break;
                    }
                    try {
                        op = Integer.parseInt(opp);
                    } catch (NumberFormatException nfe) {
                        op = 0;
                    }
                } else {//Al tener una sola interfaz leida la usa automaticamente
                    // A single interface is taken without reading any input.
                    op = 1;
                }
            }
        }
        return op;
    }

    /**
     *
     * Obtiene una lista con las interfaces disponibles
     *
     * @param parent El panel de Wizard donde se añadirá la espera
     * @return La lista de interfaces disponibles
     * @throws SocketException
     */
    public List<Interface> getInterfacesAvailable(JPanel parent) throws SocketException {
        VentanaEspera vwaitSearchDevices = new VentanaEspera(parent, true, ResourceBundle.getBundle("gui").getString("espera_texto_barra_progreso_analiza_interfaces"),
                ResourceBundle.getBundle("gui").getString("espera_titulo_analiza_interfaces"), 0);
        vwaitSearchDevices.start();
        List<Interface> lS_DispInt = new ArrayList<>(); // nuestra lista de salida
        // A new instance is created after each add, so list entries never share one object.
        Interface interf = new Interface(); //nuestra interfaz en curso
        Enumeration<NetworkInterface> nets
                = NetworkInterface.getNetworkInterfaces(); // todas las NetworkInterface del sistema
        for (NetworkInterface netint : Collections.list(nets)) // para cada una de ellas 
        {
            // NetworkInterface.isVirtual only marks subinterfaces. Adapters merely named "virtual"
            // pass this check and are sorted last by Interface.compareTo.
            if (!netint.isLoopback()
                    && // que no sea Loopback ("lo")
                    netint.isUp() && // que esté activa
                    !netint.isVirtual()) // y que no sea virtual
            {
                Enumeration<InetAddress> enu = netint.getInetAddresses(); //obtenemos sus InetAddress
                // Every address becomes its own entry, IPv6 included, carrying the same adapter
                // names.
                for (InetAddress ia : Collections.list(enu)) // para cada uno de ellos
                {

                    try {

                        interf.setDisplayName(netint.getDisplayName());
                        interf.setName(netint.getName());
                        interf.setIp(ia.getHostAddress());
                        // Only IPv4 addresses have a broadcast. If there are several, the last one
                        // wins. Its broadcast and mask are set on every entry of this adapter,
                        // IPv6 ones too.
                        for (InterfaceAddress iad : netint.getInterfaceAddresses()) {
                            if (iad.getBroadcast() != null) {
                                // Drops the leading "/" that InetAddress.toString puts before the
                                // address when no host name is attached.
                                interf.setBroadcast(iad.getBroadcast().toString().substring(1));
                                interf.setMask(iad.getNetworkPrefixLength());
                            }
                        }
                        lS_DispInt.add(interf);
                        interf = new Interface(); //nueva interfaz en curso

                    } catch (Exception npe) { //Se ignora la dirección
                    }
                }
            }
        }

        // Orders entries by Interface.compareTo. Collections.sort is stable, so adapters of the
        // same kind keep the system's order.
        Collections.sort(lS_DispInt);
        vwaitSearchDevices.finish();
        return lS_DispInt;
    }
}
