/*
 * Fetches an update descriptor as JSON over HTTPS and, when its version is newer than the running
 * one, shows a localized dialog offering a download link. check() drives the whole flow: request,
 * parse, compare, dialog and browser. open() reports whether the system browser accepted the link,
 * so check() either exits or falls back to showing the link as text. Failures are logged rather
 * than thrown.
 */
package com.selletra.ZenPakUpdt.Frontend;

import com.selletra.ZenPakUpdt.Backend.Logic.Constant;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CheckUpdates 
{
	private final static Logger log = Logger.getLogger(Principal.class);

	public static void check()
	{
		try {

			// These defaults stay when the reply is not 200 or lacks "version" or "link", so the
			// comparison below is then made against 0.0.0.
			ZPUAppVersion newversion = new ZPUAppVersion("0.0.0");
			String title = "";
			String message = "";
			String textButtonDownload = "";
			String textButtonCancel = "";
			String href = "";

			HttpsURLConnection conn = null;
			try {
				URL url = new URL("https://config.example/v1/config/updater");
				conn = (HttpsURLConnection) url.openConnection();

				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10000);
				conn.connect();

				int responsecode = conn.getResponseCode();
				if(responsecode == 200)
				{
					// Lines are joined without separators, which leaves the JSON intact because
					// newlines are only whitespace there.
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputLine;
					StringBuffer response = new StringBuffer();
					while ((inputLine = br.readLine()) != null) {
						response.append(inputLine);
					}
					br.close();
					JSONParser parser = new JSONParser();
					// A top level that is not an object throws ClassCastException, which the catch
					// below logs.
					JSONObject json = (JSONObject) parser.parse(response.toString());
					if(json.containsKey("version") && json.containsKey("link")){
						newversion = new ZPUAppVersion(json.get("version").toString());
						href = json.get("link").toString();

						JSONObject texts = (JSONObject)json.get("texts");
						// The "lang" key of the "gui" resource bundle selects which translation
						// block under "texts" is used.
						String lang = ResourceBundle.getBundle("gui").getString("lang");
						// A language missing from "texts" falls back to "en"; a reply without
						// "texts" or without "en" throws, is logged and shows no dialog.
						if(!texts.containsKey(lang))
							lang = "en";

						JSONObject translatedTexts = (JSONObject)texts.get(lang);

						title = translatedTexts.get("title").toString();
						message = translatedTexts.get("message").toString();
						textButtonDownload = translatedTexts.get("textButtonDownload").toString();
						textButtonCancel = translatedTexts.get("textButtonCancel").toString();
					}
				}
			} catch(Exception e){
				log.error("Request to ZenConfg filed (1): "+e.getLocalizedMessage());
				// An incomplete reply shows no dialog.
				newversion = new ZPUAppVersion("0.0.0");
			} finally {
				// Disconnecting in finally releases the connection on success and failure alike.
				if(conn!=null)
					conn.disconnect();
			}

			// Check is there is a newer version
			if(newversion.compareTo(new ZPUAppVersion(Constant.APP_ZPU_VERSION))==1){

				// The system look and feel is applied before the dialog is built so the dialog
				// uses it.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				Object[] options = { textButtonDownload, textButtonCancel };

				int respuesta = JOptionPane.showOptionDialog(null, message, title,JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, "default");

				// The download button is option index 0, which equals YES_OPTION; Cancel returns 1
				// and closing the window returns CLOSED_OPTION (-1), so neither opens the link.
				if (respuesta == JOptionPane.YES_OPTION) {
					// The application exits once the browser took the link; else the link is shown.
					if (open(new URI(href)))
						System.exit(0);
					else
						JOptionPane.showMessageDialog(null, href, title, JOptionPane.WARNING_MESSAGE);
				}
			}
		} catch (Exception ex) {
			log.error("Request to ZenConfg filed (2): "+ex.getLocalizedMessage());
		}
	}

	/**
	 * Tells whether the browser took the link; false when the desktop is unsupported or fails.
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
