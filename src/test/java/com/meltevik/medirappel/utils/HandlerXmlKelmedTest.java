/*
 * Parses a small XML description with a namespace-aware SAX reader and HandlerXmlKelmed. The
 * medicament and dosage texts join into the name with a space, forme "comprimé" gives forme 0, and
 * unites 16 gives a count of 16.
 */
package com.meltevik.medirappel.utils;

import com.meltevik.medirappel.bdd.profil.medicament.MedicamentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HandlerXmlKelmedTest {

	@Test
	public void readsAMedicineDescription() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		HandlerXmlKelmed handler = new HandlerXmlKelmed();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(
				"<medic><medicament>Doliprane</medicament><dosage>500 mg</dosage><forme>comprimé</forme><unites>16</unites></medic>")));
		MedicamentBean med = handler.getParsedData();
		assertEquals("Doliprane 500 mg", med.getNom());
		assertEquals(Integer.valueOf(0), med.getForme());
		assertEquals(Float.valueOf(16f), med.getNbMed());
	}
}
