/*
 * Tests the data layer after a normal start: a check box bound to a record, a DataSource that
 * filters, joins, removes duplicates, sorts, adds virtual columns, expires and caches its result,
 * and CSS property groups. col and row build LOCALTABLES markup for XmlLoader.loadXml, and the
 * loaded entries are then looked up by Id through DataSources.find and BillingManager.find.
 */
package com.quaberix.flexcoder2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder2.loader.BillingManager;
import com.quaberix.flexcoder2.loader.DataSources;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * A String column with an empty default DATA value.
	 */
	public static String col(String name) {
		return "<COLUMN Name=\"" + name + "\" Type=\"String\"><DATA Value=\"\"/></COLUMN>";
	}

	/**
	 * One DATA element for each value, in column order.
	 */
	public static String row(String... values) {
		String s = "<ROW>";
		for (String v : values)
			s += "<DATA Value=\"" + v + "\"/>";
		return s + "</ROW>";
	}

	@Test
	public void boundCheckBoxShowsItsRecord() {
		AppStarter.start(new Intent());
		// IsCheck="[Read]" of the first News record ("1")
		assertEquals("1", PageManager.instance.getCurrentPage().findItemById(5002).getProperty("IsCheck"));
	}

	@Test
	public void dataSourceBuildsFiltersJoinsAndCaches() throws Exception {
		AppStarter.start(new Intent());
		// The PARAM named Cat with value 1 is what writeXml later emits as the PARAM text.
		String art = "<TABLE Id=\"51\" Name=\"Art\">" + col("Id") + col("Title") + col("Cat") + col("Score")
				+ "<PARAM Id=\"9\" Name=\"Cat\" Type=\"String\" Value=\"1\"/>";
		XmlLoader.instance.loadXml("<FLEXCODER><TABLES><LOCALTABLES>" + art + row("1", "A", "1", "5")
				+ row("2", "B", "2", "10") + row("3", "C", "1", "7") + row("4", "D", "1", "7") + row("5", "E", "3", "1")
				+ "</TABLE><TABLE Id=\"52\" Name=\"Cats\">" + col("CatId") + col("CatName") + row("1", "News")
				+ row("2", "Sport") + "</TABLE></LOCALTABLES></TABLES><DATASOURCES>"
				+ "<DATASOURCE Id=\"51\" Distinct=\"Score\" OrderValue=\"Score\" OrderType=\"Desc\"><TABLE Id=\"51\" ExpireTime=\"100000\"/>"
				+ "<FILTERS Id=\"1\"><FILTERITEM Name=\"Score\" Type=\"Int\" Operator=\"&gt;=\"><DATA Value=\"5\"/></FILTERITEM></FILTERS>"
				+ "<JOINFILTERS Id=\"1\"><JOINFILTERITEM TableName=\"Art\" ColumnName=\"Cat\" JoinTableName=\"Cats\" JoinColumnName=\"CatId\"/></JOINFILTERS>"
				+ "<XML_VIRTUALCOLUMNS><XML_VIRTUALCOLUMNITEM Name=\"Label\" Type=\"String\"><DATA Value=\"[Title]/[CatName]\"/></XML_VIRTUALCOLUMNITEM></XML_VIRTUALCOLUMNS>"
				+ "</DATASOURCE><DATASOURCE Id=\"52\"><TABLE Id=\"52\" ExpireTime=\"-1\"/></DATASOURCE>"
				+ "<DATASOURCE Id=\"53\"><TABLE Id=\"99\"/></DATASOURCE></DATASOURCES></FLEXCODER>", false);
		// Trace: Score >= 5 keeps A(5), B(10), C(7) and D(7) and drops E(1); Distinct on Score
		// keeps C over D; Desc order gives B, C, A; the join on Cat = CatId supplies CatName for
		// the Label pattern [Title]/[CatName].
		DataSource s = DataSources.find(51);
		// Score >= 5 (as numbers), joined, one row a Score (first wins), Score descending
		assertEquals(3, s.getRowCount());
		assertEquals("B/Sport", s.getRow(0).getValue("Label"));
		assertEquals("C/News", s.getRow(1).getValue("Label"));
		assertEquals("A/News", s.getRow(2).getValue("Label"));
		assertEquals("News", s.findRow("Title=C").getValue("CatName"));
		// E was filtered out, and a query with no = matches nothing.
		assertNull(s.findRow("Title=E"));
		assertNull(s.findRow("Title"));
		// The header lists the table's columns first, tab separated, and each row line ends with
		// its virtual Label.
		assertTrue(s.asText().startsWith("Id\tTitle\tCat\tScore\t"));
		assertTrue(s.asText().contains("\tB/Sport\n"));
		// ExpireTime 100000 is still fresh right after loading, ExpireTime -1 counts as expired,
		// and source 53 names table 99, which was never loaded, and is also expired.
		assertFalse(s.isExpired());
		assertTrue(DataSources.find(52).isExpired());
		assertTrue(DataSources.find(53).isExpired());

		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The root element carries the source id as WSTableId.
		s.writeXml(d, null);
		assertEquals("51", d.getDocumentElement().getAttribute("WSTableId"));
		assertEquals("1", d.getDocumentElement().getElementsByTagName("PARAM").item(0).getTextContent());

		// the result is reused until the table changes
		DataSet result = s.buildResult();
		assertSame(result, s.buildResult());
		// The pause makes the reload happen at a later clock time than the cached result.
		Thread.sleep(5);
		XmlLoader.instance.loadXml("<FLEXCODER><TABLES><LOCALTABLES>" + art + row("6", "F", "2", "8")
				+ "</TABLE></LOCALTABLES></TABLES></FLEXCODER>", false);
		// Reloading Art left only row F (Score 8, Cat 2), so the new result has one row, F/Sport.
		assertNotSame(result, s.buildResult());
		assertEquals("F/Sport", s.getRow(0).getValue("Label"));
		assertEquals(1, s.getRowCount());
	}

	@Test
	public void cssListGroupsKeepTheLastValue() {
		AppStarter.start(new Intent());
		XmlLoader.instance.loadXml("<FLEXCODER><CSSLIST><CSS Id=\"7\"><PROPERTIES>"
				+ "<PROPERTY Name=\"FirstSize\" Value=\"10\"/><PROPERTY Name=\"FirstSize\" Value=\"20\"/>"
				+ "<PROPERTY Name=\"OwnerObjectType\" Value=\"Grid\"/><PROPERTY Name=\"Orientation\" Value=\"Left\"/>"
				+ "</PROPERTIES></CSS></CSSLIST></FLEXCODER>", false);
		// CSS entries are looked up by their Id through BillingManager.find.
		ObjectProperties p = BillingManager.find(7);
		// When a property name repeats, the later value (20) wins, and firstSize holds the same
		// value.
		assertEquals("20", p.getPropertyValue("FirstSize"));
		assertEquals("20", p.firstSize);
		assertEquals(2, p.properties.size());
		assertEquals("Grid", p.ownerType);
		// Orientation Left is not right.
		assertFalse(p.isRight());
	}
}
