/*
 * Runs as its own thread to show a small window with a progress bar while other work goes on. In
 * determinate mode the bar advances one step per second up to timeout/1000 steps and closes when
 * full or when finish() is called. In indeterminate mode it animates until finish(). Closing the
 * window by hand sets Principal.cancelRefresh. The message field is a bound property reported to
 * registered listeners; run does not read it.
 */
package com.selletra.ZRCUpdate.Frontend;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class VentanaEspera extends Thread {

    private final JPanel parent;
    private Object message;

    public static final String PROP_MESSAGE = "message";
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final boolean indeterminate;
    String text;
    String title;
    int timeout;
    /**
     * Volatile so that a finish() call from another thread is seen by the waiting loops.
     */
    volatile boolean stop = false;

    public VentanaEspera(JPanel parent, boolean indeterminate, String text, String title, int timeout) {
        this.parent = parent;
        this.indeterminate = indeterminate;
        this.text = text;
        this.title = title;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        JFrame fr = new JFrame(title);
        fr.setResizable(false);
        fr.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/res/icon_update.png")));
        
        fr.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Principal.cancelRefresh = true;
            }
        });
        
        JProgressBar jpb = new JProgressBar();
        jpb.setStringPainted(true);
        jpb.setString(text);
        jpb.setVisible(false);

        if (indeterminate) {
            jpb.setIndeterminate(indeterminate);
        } else {
            // The maximum counts seconds: a timeout of 5000 gives 5 steps.
            jpb.setMaximum(timeout/1000);
        }
        fr.setLayout(new GridLayout(1, 1));
        fr.add(jpb);
        fr.setSize(300, 100);
        fr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        fr.setVisible(false);
        fr.setLocationRelativeTo(parent);

        
        if (!indeterminate) {
            jpb.setVisible(true);
            fr.setVisible(true);
                    
            // With timeout 5000, after five one-second sleeps the bar shows 5, i becomes 6, which
            // equals 5 + 1, and the loop ends.
            int i = 1;
            
            // Advance the bar once per second until the timeout elapses or finish() is called
            while (!stop) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                
                jpb.setValue(i++);
                if (i == (timeout/1000)+1) {
                    stop = true;
                }
            }
        } else {
            jpb.setVisible(true);
            fr.setVisible(true);
            try {
                while (!stop) {
                    // Polls the stop flag every 200 ms; an interrupt ends the wait early.
                    Thread.sleep(200);
                }
            } catch (InterruptedException ex) {}
        }
        // Both modes end here, so the frame is disposed whether the timeout ran out or finish()
        // was called.
        fr.dispose();
    }

    public void finish() {
        stop = true;
    }

    public Object getMessage() {
        return message;
    }

    /**
     * PropertyChangeSupport skips the event when the old and new values are equal and non-null.
     */
    public void setMessage(final Object message) {
        final Object oldMessage = this.message;
        this.message = message;
        propertyChangeSupport.firePropertyChange(PROP_MESSAGE, oldMessage, message);
    }

    public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }
}
