/*
 * Builds a preferences panel that lists the network interfaces returned by FindInterfaces as
 * mutually exclusive radio buttons. The constructors run initComponents before initMyComponents,
 * because the second fills the inner panel that the first creates. The button whose list position
 * equals Constant.DEVICE_ETHERNET starts selected. Selecting another button saves that position
 * under Prefs.KEY_DEVICE, and only after a successful save updates Constant.DEVICE_ETHERNET and
 * hands the interface to the Principal. The stored value is a position in the list order, not an
 * interface name.
 */
package com.selletra.ZRCUpdate.Frontend.Preferencias;

import com.selletra.ZRCUpdate.Backend.Logic.Constant;
import com.selletra.ZRCUpdate.Backend.Logic.Interface;
import com.selletra.ZRCUpdate.Backend.UDP.FindInterfaces;
import com.selletra.ZRCUpdate.Frontend.Alert;
import com.selletra.ZRCUpdate.Frontend.Principal;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.SocketException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

public class InterfaceEthernet extends JPanel {

    private static Logger log = Logger.getLogger(InterfaceEthernet.class);
    /**
     * Static, so all instances share it; it is reset to 0 before each build and holds the position
     * of the button being created.
     */
    private static Integer count = 0;
    private Principal principal;
    /**
     * Creates new form InterfaceEthernet
     */
    public InterfaceEthernet() {
        initComponents();
        initMyComponents();
    }

    /**
     * The only constructor that sets principal, which the selection listener calls.
     */
    public InterfaceEthernet(Principal principal) {
        this.principal = principal;
        initComponents();
        initMyComponents();
    }

    private void initMyComponents() {
        try {
            FindInterfaces fd = new FindInterfaces();
            List<Interface> lista = fd.getInterfacesAvailable();
            // Replaces the GroupLayout set in initComponents with one column and one row per
            // interface; an empty list gives GridLayout(0, 1), which is allowed because the column
            // count is nonzero.
            JpanelListEthernet.setLayout(new GridLayout(lista.size(), 1));
            final ButtonGroup bg = new ButtonGroup();

            count = 0;
            // One radio button per available interface; the stored preferred device starts selected
            for (final Interface it : lista) {
                // The anonymous listener needs a fixed copy, since count keeps changing after this
                // button is built.
                final int count_ = count;
                JRadioButton rb = new JRadioButton(it.getDisplayName());
                // For example, a stored device of 2 preselects the third button; this happens
                // before the listener is attached, so the initial selection does not trigger a
                // save.
                if (count.intValue() == Constant.DEVICE_ETHERNET.intValue()) {
                    rb.setSelected(true);
                }
                rb.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        Object obj = e.getSource();
                        if (obj instanceof JRadioButton) {
                            JRadioButton r = (JRadioButton) obj;
                            // Item events also fire for the button being deselected; only the
                            // newly selected one saves.
                            if (r.isSelected()) {
                                if (!Prefs.setPreferencia(Prefs.KEY_DEVICE, count_ + "")) {
                                    Alert.error(JpanelListEthernet, "Can not to save the preferred Device");
                                } else {
                                    Constant.DEVICE_ETHERNET = count_;
                                    principal.setTarjetaRed(it);
                                }
                            }
                        }
                    }
                });
                bg.add(rb);
                count++;
                JpanelListEthernet.add(rb);
                JpanelListEthernet.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("gui").getString("parameter_title_group")));
            }
        } catch (SocketException ex) {
            // On failure the panel keeps its titled border but has no buttons.
            log.error("SocketException", ex.getCause());
        }
    }

    /**
     * Lays out the outer panel so the inner list panel fills it, with a preferred area of 383 by
     * 151.
     */
    private void initComponents() {

        JpanelListEthernet = new JPanel();

        JpanelListEthernet.setBorder(BorderFactory.createTitledBorder("List of devices"));

        GroupLayout JpanelListEthernetLayout = new GroupLayout(JpanelListEthernet);
        JpanelListEthernet.setLayout(JpanelListEthernetLayout);
        JpanelListEthernetLayout.setHorizontalGroup(
            JpanelListEthernetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 383, Short.MAX_VALUE)
        );
        JpanelListEthernetLayout.setVerticalGroup(
            JpanelListEthernetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 151, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(JpanelListEthernet, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(JpanelListEthernet, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        ResourceBundle bundle = ResourceBundle.getBundle("gui"); // NOI18N
        JpanelListEthernet.getAccessibleContext().setAccessibleName(bundle.getString("parameter_title_group")); // NOI18N
    }

    private JPanel JpanelListEthernet;
}
