/*
 * Asks a fixed HTTPS update endpoint, in the current bundle's language, for an XML reply whose
 * root element carries the update details as attributes. check follows HTTPS redirects by hand,
 * parses the last response, gathers the attributes into locals and compares the offered version
 * with Constant.APP_ZPU_VERSION. Only when that version is newer does it show a dialog; choosing
 * download opens href in the browser and exits, or else shows href as text. Any exception ends the
 * check without a message, so an unreachable server or bad reply shows nothing.
 */
package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CheckUpdates {
    
    /**
     * Asks the update server for a newer version and, if there is one, offers
     * to open its download page.
     */
    public static void check(){
        try {
            // These are the defaults kept when the reply lacks an attribute: version 0.0.0 and
            // empty strings.
            ZPUAppVersion newversion = new ZPUAppVersion("0.0.0");
            String title = "";
            String message = "";
            String textButtonDownload = "";
            String textButtonCancel = "";
            String href = "";
            // Over HTTPS, so only the update server, checked by its certificate, can answer.
            String urlStr = "https://updates.vendor.example/checkAppUpdates/check.php?app=ZenPakUpdater&lang="+
                ResourceBundle.getBundle("gui").getString("lang");
            URL urlCheckUpdate = new URL(urlStr);
            // No request is sent yet; getHeaderField connects and returns null when there is no
            // Location header.
            URLConnection urlC = urlCheckUpdate.openConnection();
            String redirect = urlC.getHeaderField("Location");
            
            // Redirects are followed over HTTPS only.
            while (redirect != null && redirect.startsWith("https://")) {
                // Each hop opens a fresh connection. A Location that does not start with https
                // ends the loop, and the body of the current connection is parsed.
                urlC = new URL(redirect).openConnection();
                redirect = urlC.getHeaderField("Location");
            }
            
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Any reply with a DOCTYPE declaration then fails to parse and is dropped by the
            // catch.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder parser = dbFactory.newDocumentBuilder();
            Document doc = parser.parse(new InputSource(urlC.getInputStream()));
            
            NodeList root = doc.getChildNodes();
            // item(0) is taken as the root element. If a comment comes first, getAttributes
            // returns null and the resulting exception ends the check.
            Node noderoot = root.item(0);
            
            for (int y=0; y<noderoot.getAttributes().getLength(); y++){
                Node attr = noderoot.getAttributes().item(y);
                if (attr.getNodeName().equals("newversion")){
                    newversion = new ZPUAppVersion(attr.getNodeValue());
                } else if (attr.getNodeName().equals("title")){
                    title = attr.getNodeValue();
                } else if (attr.getNodeName().equals("message")){
                    // Turns the literal two-character text backslash-n (and backslash-r) into real
                    // line breaks, so a message written as a, backslash-n, b shows on two lines.
                    message = attr.getNodeValue().replace("\\r", "\r").replace("\\n", "\n");
                } else if (attr.getNodeName().equals("textButtonDownload")){
                    textButtonDownload = attr.getNodeValue();
                } else if (attr.getNodeName().equals("textButtonCancel")){
                    textButtonCancel = attr.getNodeValue();
                } else if (attr.getNodeName().equals("href")){
                    href = attr.getNodeValue();
                }
            }
            
            // Only a compareTo result of exactly 1 counts as newer.
            if (newversion.compareTo(new ZPUAppVersion(Constant.APP_ZPU_VERSION)) == 1){
                UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );

                // The return value is the index of the chosen option: 0 for the download text, 1
                // for cancel, and CLOSED_OPTION (-1) when the dialog is closed.
                int respuesta = JOptionPane.showOptionDialog(null, message, title,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    new String[]{textButtonDownload, textButtonCancel}, "default");
            
                // The program ends once the browser took the link; else the link is shown.
                if (respuesta == 0){
                    if (open(new URI(href)))
                        System.exit(0);
                    JOptionPane.showMessageDialog(null, href, title, JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (Exception ex) {          
        }
    }
      
    /**
     * Returns true only when browse returned normally. It returns false when Desktop is
     * unsupported or when browse throws IOException or UnsupportedOperationException.
     */
    private static boolean open(URI uri) {
      if (Desktop.isDesktopSupported()) {
        try {
          Desktop.getDesktop().browse(uri);
          return true;
        } catch (IOException | UnsupportedOperationException e) { }
      }
      return false;
    }
    
}
