/*
 * Builds one CameraDescriptor for each "cameras" element in a SAX response and collects them in a
 * list that getCameras returns. startElement opens a fresh descriptor and sets inMainElement.
 * While that flag is set, endElement copies the element text gathered in the inherited buffer into
 * the matching setter. The closing "cameras" tag appends the descriptor and clears the flag. The
 * "url" and "url_ext" values are split into host, port and path rather than stored whole.
 */
package com.belritix.smartlib.xmlparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.camera.CameraDescriptor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetCamerasParser extends ServerResponseParser {

	// structure XML

	private static final String CAMERA_ELEMENT_ROOT = "cameras";
	private static final String CAMERA_ELEMENT_KEY = "camera_key";
	private static final String CAMERA_ELEMENT_FORMAT_CLSID = "format_clsid";
	private static final String CAMERA_ELEMENT_CLSID = "camera_clsid";
	

	private static final String CAMERA_ELEMENT_LABEL = "label";
	private static final String CAMERA_ELEMENT_URL_INTERNE = "url";
	private static final String CAMERA_ELEMENT_URL_EXTERNE = "url_ext";
	private static final String CAMERA_ELEMENT_LOGIN = "login";
	private static final String CAMERA_ELEMENT_PASSWORD = "password";
	private static final String CAMERA_ELEMENT_URL_DOWN = "url_down";
	private static final String CAMERA_ELEMENT_URL_LEFT = "url_left";
	private static final String CAMERA_ELEMENT_URL_RIGHT = "url_right";
	private static final String CAMERA_ELEMENT_URL_UP = "url_up";
	private static final String CAMERA_ELEMENT_URL_PRESET1 = "url_preset1";
	private static final String CAMERA_ELEMENT_URL_PRESET2 = "url_preset2";
	private static final String CAMERA_ELEMENT_URL_PRESET3 = "url_preset3";
	private static final String CAMERA_ELEMENT_URL_PRESET4 = "url_preset4";


	/**
	 * Descriptor being filled: it is replaced at each opening "cameras" tag and added to the list
	 * at its closing tag, so its fields only matter between those two events.
	 */
	private CameraDescriptor cameraBuffer;

	// switches de localisation
	private boolean inMainElement = false;
	
	
	// résultat
	private ArrayList<CameraDescriptor> cameras = new ArrayList<CameraDescriptor>();


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Base class handling runs first, and endElement likewise reads buffer after its base
		// call, so the text seen there is whatever the base class gathered for the element just
		// closed.
		super.startElement(uri, localName, qName, attributes);

		// on a atteint le daughter element

		if (localName.equalsIgnoreCase(CAMERA_ELEMENT_ROOT)) {
			// Leading text fields start as empty strings and the rest as null, so a camera with
			// missing child elements keeps these defaults.
			cameraBuffer=new CameraDescriptor("","","","","","","","",null,null,null,null,null,null,null,null,null,null,null,null,null,null,null);

				inMainElement = true;
		}

	}

	// Evénement fermant une balise xml
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Elements outside a "cameras" element are ignored, even when their names match camera
		// children.
		if (inMainElement){
		if (localName.equalsIgnoreCase(CAMERA_ELEMENT_LABEL)) {
			cameraBuffer.setLabel(buffer.toString());
		} else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_INTERNE)) {
			URL u=null;
			try {
				u = new URL(buffer.toString());
			} catch (MalformedURLException e) {
				ThrowableExtension.printStackTrace(e);
				try {
					u = new URL("http://"+buffer.toString());
				} catch (MalformedURLException e1) {
					ThrowableExtension.printStackTrace(e1);
				}
			}
			if (u != null){
				cameraBuffer.setLocalIpAddress(u.getHost());
				if (u.getPort()>0)
					cameraBuffer.setLocalPort(""+u.getPort());
				else  cameraBuffer.setLocalPort("80");
				// getFile keeps any query string, for example "/img.cgi?res=1".
				cameraBuffer.setUrlQuery(u.getFile());
			}
		} else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_EXTERNE)) {
			URL u=null;
			try {
				u = new URL(buffer.toString());
			} catch (MalformedURLException e) {
				ThrowableExtension.printStackTrace(e);
				try {
					u = new URL("http://"+buffer.toString());
				} catch (MalformedURLException e1) {
					ThrowableExtension.printStackTrace(e1);
				}
			}
			if (u != null){
				cameraBuffer.setRemoteIpAddress(u.getHost());
				if (u.getPort()>0)
					cameraBuffer.setRemotePort(""+u.getPort());
				else  cameraBuffer.setRemotePort("80");
				// This uses the same path setter as the local URL, so when both url and url_ext
				// appear, whichever closes later decides the stored query.
				cameraBuffer.setUrlQuery(u.getFile());
			}
		} else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_LOGIN)){
			cameraBuffer.setLogin(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_PASSWORD)){
			cameraBuffer.setPassword(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_DOWN)){
			cameraBuffer.setUrlDown(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_LEFT)){
			cameraBuffer.setUrlLeft(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_RIGHT)){
			cameraBuffer.setUrlRight(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_UP)){
			cameraBuffer.setUrlUp(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_PRESET1)){
			cameraBuffer.setUrlPreset1(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_PRESET2)){
			cameraBuffer.setUrlPreset2(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_PRESET3)){
			cameraBuffer.setUrlPreset3(buffer.toString());
		}else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_URL_PRESET4)){
			cameraBuffer.setUrlPreset4(buffer.toString());
		} 
		else if (localName.equalsIgnoreCase(CAMERA_ELEMENT_ROOT)) {
			// A camera is appended only here, so a "cameras" element that never closes contributes
			// nothing.
			cameras.add(cameraBuffer);
			inMainElement = false;
		}

	}
	}

	public ArrayList<CameraDescriptor> getCameras() {
		// Returns the field itself, so callers see any later additions made by this parser.
		return cameras;
	}

}
