package com.selletra.ZRCUpdate.Frontend;

import com.selletra.ZRCUpdate.Backend.Logic.Constant;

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

/**
 * Clase que comprueba las versiones.
 *
 */
public class CheckUpdates {
    
   /**
    * Método que comprueba la version instalada con la de nuestro servidor.
    * Para ello se le pasa en la URL la aplicación y el idioma, y el servidor responde con un XML.
    * 
    * Si la versión del servidor es superior a la instalada, se muestra un diálogo.
    * 
    * Si se pulsa descargar se abre el enlace en el navegador y se cierra la aplicación.
    * 
    */
    public static void check(){
            try {
            // Starting at 0.0.0 means a reply without a newversion attribute never compares as
            // newer, so no dialog is shown.
            ZRCUpdateVersion newversion = new ZRCUpdateVersion("0.0.0");
            String title= "";
            String message= "";
            String textButtonDownload= "";
            String textButtonCancel= "";
            String href= "";


            // The language code comes from the "gui" bundle, so the server answers in the same
            // language as the interface.
            String urlStr = "https://updates.example/checkAppUpdates/check.php?app=ZRCUpdate&lang="+ResourceBundle.getBundle("gui").getString("lang");
            URL urlCheckUpdate = new URL(urlStr);
            URLConnection urlC = urlCheckUpdate.openConnection();
            // Redirects are followed by hand, and any hop that leaves https ends the check
            // silently.
            String redirect = urlC.getHeaderField("Location");
            while(redirect!=null){
                URL next = new URL(redirect);
                if(!"https".equalsIgnoreCase(next.getProtocol())) return;
                urlC = next.openConnection();
                redirect = urlC.getHeaderField("Location");
            }
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // External entities and external DTDs are switched off before parsing, so the server
            // reply cannot make the parser fetch other resources.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder parser = dbFactory.newDocumentBuilder();
            Document doc = parser.parse(new InputSource(urlC.getInputStream()));
            NodeList root = doc.getChildNodes();
            // Only the attributes of the first top-level node are read; child elements are
            // ignored.
            Node noderoot = root.item(0);
                for(int y= 0; y< noderoot.getAttributes().getLength(); y++){
                    Node attr = noderoot.getAttributes().item(y);
                    // Unknown attributes are skipped, and a missing one keeps its empty default.
                    if(attr.getNodeName().equals("newversion")) newversion = new ZRCUpdateVersion(attr.getNodeValue());
                    else if(attr.getNodeName().equals("title")) title= attr.getNodeValue();
                    else if(attr.getNodeName().equals("message")) message= attr.getNodeValue().replace("\\r", "\r").replace("\\n", "\n");
                    else if(attr.getNodeName().equals("textButtonDownload")) textButtonDownload= attr.getNodeValue();
                    else if(attr.getNodeName().equals("textButtonCancel")) textButtonCancel= attr.getNodeValue();
                    else if(attr.getNodeName().equals("href")) href= attr.getNodeValue();
                }
            
                // The dialog appears only when compareTo returns exactly 1, so an equal or older
                // server version shows nothing.
                if(newversion.compareTo(new ZRCUpdateVersion(Constant.APP_ZRCUPDATE_VERSION))==1){
                    // The look and feel is set here as well because this code runs on its own
                    // thread.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    int respuesta = JOptionPane.showOptionDialog(
                        null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{textButtonDownload,textButtonCancel}, "default");
                    if(respuesta==JOptionPane.OK_OPTION){
                        URI target = new URI(href);
                        String scheme = target.getScheme();
                        // Only http or https links are opened, and the application exits only
                        // after the browser took such a link; else the link is shown.
                        if("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                            if (open(target)) System.exit(0);
                            else JOptionPane.showMessageDialog(null, href, title, JOptionPane.WARNING_MESSAGE);
                        }
                    } }
                
        } catch (Exception e) {}
    }
    
    private static boolean open(URI uri){
        if(Desktop.isDesktopSupported()){
            // Tells whether the browser took the link.
            try {Desktop.getDesktop().browse(uri); return true;} catch (IOException | UnsupportedOperationException e) {}
        }
        return false;
    }
}
