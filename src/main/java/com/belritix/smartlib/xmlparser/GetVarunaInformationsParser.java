/*
 * Builds a list of VarunaInformations from a server reply in SAX callbacks. A return element
 * starts a new entry, its message child sets the text, and the parts of a nested date element are
 * held in string fields until year closes. At that point the parts are joined into one string,
 * parsed with SimpleDateFormat, and the entry is stored. An entry is added only when a year closes
 * inside a date, and date parts that close after year are not part of that entry's date.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.model.VarunaInformations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class parses the xml response of the server which is a collection of the
 * GetVarunaInformations.
 * 
 */
public class GetVarunaInformationsParser extends ServerResponseParser {

	private static final String VARUNAINFORMATIONS_ELEMENT_DATE_ROOT = "date";
	private static final String VARUNAINFORMATIONS_ELEMENT_MESSAGE = "message";
	private static final String VARUNAINFORMATIONS_ELEMENT_ROOT = "return";
	private ArrayList<VarunaInformations> varunaInformations = new ArrayList<VarunaInformations>();
	private boolean inMainElement = false;
	/**
	 * True from a date start until its year closes; the date parts are read only while it is set.
	 */
	private boolean inDateElement = false;
    private VarunaInformations varunaInformationBuffer;

	/**
	 * These hold the latest text of each date part and are not cleared between entries. A part
	 * missing from a later date keeps the earlier value, and a part never seen is null.
	 */
	String dayInMonth = null;
	String GMTOffSetInMinute = null;
	String hour =null;
	String milliSecond =null;
	String minute =null;
	String month =null;
	String second =null;
	String year =null;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase(VARUNAINFORMATIONS_ELEMENT_ROOT)) {
			varunaInformationBuffer = new VarunaInformations();
			inMainElement = true;
		}else if (localName.equalsIgnoreCase(VARUNAINFORMATIONS_ELEMENT_DATE_ROOT)) {
			inDateElement = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (inMainElement) {
			// message is tested before the date branch, so it is stored whether or not a date is
			// open.
			if(localName.equalsIgnoreCase(VARUNAINFORMATIONS_ELEMENT_MESSAGE)){
				varunaInformationBuffer.setMessage(buffer.toString());
				}
			else if(inDateElement){
				if(localName.equalsIgnoreCase("dayInMonth")){
					dayInMonth = buffer.toString();
					}
				else if(localName.equalsIgnoreCase("GMTOffsetInMinute")){
					GMTOffSetInMinute =buffer.toString();
					}
				else if(localName.equalsIgnoreCase("hour")){
					hour = buffer.toString();
					}
				else if(localName.equalsIgnoreCase("milliSecond")){
					milliSecond = buffer.toString();
					}
				else if(localName.equalsIgnoreCase("minute")){
					minute = buffer.toString();
					}
				else if(localName.equalsIgnoreCase("month")){
					month = buffer.toString();
					}
				else if(localName.equalsIgnoreCase("second")){
					second = buffer.toString();
					}
				else if(localName.equalsIgnoreCase("year")){
					year = buffer.toString();
					
					// The year closes the date element: build the date and store the entry
					try {
						// Each %Ns pads its argument with leading spaces to at least N characters,
						// so a day of 7 becomes two spaces then 7, and an hour of 9 becomes three
						// spaces then 9. A null part is formatted as the text null.
						String str	= String.format("%1s-%2s-%3s %4s:%5s:%6s.%7s",year,month,dayInMonth,hour,minute,second,milliSecond);
						
						// MMM reads the month as an English name or abbreviation under Locale.US.
						// DateFormat.parse(String) need not consume the whole text, so the
						// milliseconds after the seconds are not parsed.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US);
						
						varunaInformationBuffer.setDate(sdf.parse(str));
					} catch (ParseException e) {
						// On failure no date is set on this entry, but the entry is still added
						// below.
						e.printStackTrace();
					}
					inDateElement = false;
					// The only place an entry is stored, so a return without a date, or a date
					// without a year, adds nothing.
					varunaInformations.add(varunaInformationBuffer);
					}
				}
		}
	}
	/**
	 * Gets the parsed response of the getVarunaInformations request.
	 * 
	 * @return ArrayList containing all the parsed
	 *         {@link VarunaInformations}.
	 */
	public ArrayList<VarunaInformations> getVarunaInformations() {
		// Returns the list the parser fills, not a copy.
		return this.varunaInformations;
	}
}
