/*
 * Fills a single MedicamentBean from a SAX stream. A "medic" start element creates the bean, and
 * four flags record which child element is open, so characters() knows which field its text
 * belongs to. Callers run a SAX parser with this handler and then read the bean through
 * getParsedData. Text of "medicament" becomes the name, "dosage" text is appended to that name,
 * and "unites" text is parsed as a float into setNbMed. A "forme" element only sets the form to 0.
 */
package com.meltevik.medirappel.utils;

import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HandlerXmlKelmed extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================
	private boolean nom = false;
	private boolean forme = false;
	private boolean dosage = false;
	private boolean unites = false;

	/**
	 * Stays null until a "medic" element is seen, so getParsedData returns null for a document
	 * without one. A second "medic" replaces the earlier bean.
	 */
	private MedicamentBean allContent;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public MedicamentBean getParsedData() {
		return allContent;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equals("medic")) {
			allContent = new MedicamentBean();
		} else if (localName.equals("medicament")) {
			this.nom = true;
		} else if (localName.equals("forme")) {
			this.forme = true;
		} else if (localName.equals("dosage")) {
			this.dosage = true;
		} else if (localName.equals("unites")) {
			this.unites = true;
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("medicament")) {
			this.nom = false;
		} else if (localName.equals("forme")) {
			this.forme = false;
		} else if (localName.equals("dosage")) {
			this.dosage = false;
		} else if (localName.equals("unites")) {
			this.unites = false;
		}

	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (this.nom) {
			allContent.setNom(new String(ch, start, length));
		} else if (this.forme) {
			allContent.setForme(0);

		} else if (this.dosage) {
			// Relies on the name being set first: name "Paracetamol" with dosage text "500 mg"
			// gives "Paracetamol 500 mg".
			allContent.setNom(allContent.getNom()+" "+new String(ch, start, length));
		} else if (this.unites) {
			// Non-numeric text makes Float.parseFloat throw NumberFormatException, which escapes
			// the handler and stops the parse.
			allContent.setNbMed(Float.parseFloat(new String(ch, start, length)));
		}
	}

}
