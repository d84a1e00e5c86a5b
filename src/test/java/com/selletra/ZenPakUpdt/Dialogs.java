package com.selletra.ZenPakUpdt;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Answers the program's modal option panes and file choosers while a test runs, and keeps the
 * panes' messages. The answer function gets each pane and returns the value to choose.
 */
public class Dialogs implements AWTEventListener, AutoCloseable {

    /**
     * Panes add their messages on the event thread while the test thread reads them, so the list
     * is copy-on-write.
     */
    public final List<Object> messages = new CopyOnWriteArrayList<>();
    /** The file that file choosers pick, or only highlight before Cancel when cancel is set. */
    public File file;
    public boolean cancel;
    private final Function<JOptionPane, Object> answer;

    public Dialogs(Function<JOptionPane, Object> answer) {
        this.answer = answer;
        // Every dialog the program opens is answered until close is called, so an unclosed
        // instance also answers later tests' dialogs.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.WINDOW_EVENT_MASK);
    }

    /** Chooses the first option, or OK where the pane has none. */
    public Dialogs() {
        this(pane -> pane.getOptions() == null ? JOptionPane.OK_OPTION : pane.getOptions()[0]);
    }

    @Override
    public void eventDispatched(AWTEvent e) {
        // Only the opening of a JDialog counts; frames and other window events are ignored.
        if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
            JOptionPane pane = find(JOptionPane.class, ((JDialog) e.getSource()).getContentPane());
            JFileChooser chooser = find(JFileChooser.class, ((JDialog) e.getSource()).getContentPane());
            // A chooser is checked first, so a dialog holding both a chooser and a pane is treated
            // as a chooser and keeps no message.
            if (chooser != null) {
                // The selection runs on a later event-thread turn, after the opening event has
                // been handled.
                SwingUtilities.invokeLater(() -> {
                    chooser.setSelectedFile(file);
                    if (cancel) {
                        chooser.cancelSelection();
                    } else {
                        chooser.approveSelection();
                    }
                });
            } else if (pane != null) {
                messages.add(pane.getMessage());
                // The answer is computed once, on the event thread, before the dialog starts
                // waiting.
                Object value = answer.apply(pane);
                // JOptionPane resets its value once it is shown, so the answer is given until the dialog closes
                JDialog dialog = (JDialog) e.getSource();
                // Ticks every 100 ms and stops itself on the first tick after the dialog is
                // hidden.
                Timer timer = new Timer(100, null);
                timer.addActionListener(t -> {
                    if (dialog.isVisible()) {
                        pane.setValue(value);
                    } else {
                        timer.stop();
                    }
                });
                timer.start();
            }
        }
    }

    @Override
    public void close() {
        // Only stops new dialogs being answered; timers already started run until their dialogs
        // close.
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    /** The first component of the given type inside c, c itself included. */
    public static <T> T find(Class<T> type, Component c) {
        List<T> all = findAll(type, c);
        // Null when nothing matches.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every component of the given type inside c, c itself included, in tree order. */
    public static <T> List<T> findAll(Class<T> type, Component c) {
        // Depth first with the parent before its children, so find returns the outermost match.
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(findAll(type, child));
            }
        }
        return found;
    }
}
