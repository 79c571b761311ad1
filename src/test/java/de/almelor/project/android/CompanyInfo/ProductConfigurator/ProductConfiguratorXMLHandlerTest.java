/*
 * Parses one small configurator document with ProductConfiguratorXMLHandler and checks, row by
 * row, what the handler wrote into a fresh in-memory SQLite database. The test first points
 * CompanyInfoApplication.companyInfoDatabase at that database and creates the tables. It then runs
 * the SAX parse and finally queries each table filtered by the document's data_id, so every
 * assertion also proves the row was tagged with that ID.
 */
package de.almelor.project.android.CompanyInfo.ProductConfigurator;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ConfigItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.DisabledRuleItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.EnabledRuleItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.FormulaItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.MappingItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ProductConfigItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.PropertyItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.StepItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ValueItemDBHelper;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductConfiguratorXMLHandlerTest {

	@Test
	public void storesConfiguratorDataSetUnderItsDataID() throws Exception {
		// create(null) opens an in-memory database that goes away with the test, so no rows from
		// another run can match the queries.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// The handler is built without a database, so the assertions only find rows if it writes
		// through this static field; it has to be set before parsing.
		CompanyInfoApplication.companyInfoDatabase = db;
		// All the tables are created before the parse, since the handler's inserts and the queries
		// below need them to exist.
		ConfigItemDBHelper.onCreate(db);
		ProductConfigItemDBHelper.onCreate(db);
		FormulaItemDBHelper.onCreate(db);
		StepItemDBHelper.onCreate(db);
		PropertyItemDBHelper.onCreate(db);
		ValueItemDBHelper.onCreate(db);
		DisabledRuleItemDBHelper.onCreate(db);
		EnabledRuleItemDBHelper.onCreate(db);
		MappingItemDBHelper.onCreate(db);

		// Some values check a conversion: the price written with a decimal comma, 12,50, must come
		// back as 12.5, and the empty max and disabled_value_id elements must be stored as NULL,
		// not as empty text.
		String xml = "<productConfigurator><data_id>4</data_id><timestamp>77</timestamp>"
				+ "<config_table><configuration><basic_table>x</basic_table><show_step_price>1</show_step_price></configuration></config_table>"
				+ "<product_table><product><id>1</id><name>Sofa</name><parent_id>3</parent_id><info1>Soft</info1></product></product_table>"
				+ "<formula_table><formula><id>9</id><calculation>SUM_PRICE</calculation></formula></formula_table>"
				+ "<step_table><step><id>2</id><name>Colour</name><product_id>1</product_id><step_number>0</step_number><formula_id>9</formula_id></step></step_table>"
				+ "<property_table><property><id>5</id><name>Fabric</name><unit>m</unit><action>1</action></property></property_table>"
				+ "<value_table><value><id>6</id><property_id>5</property_id><name>Linen</name><price>12,50</price><min>1</min><max></max></value></value_table>"
				+ "<disabled_rules_table><disabled_rule><id>1</id><product_id>1</product_id><value_id>6</value_id><disabled_property_id>5</disabled_property_id><disabled_value_id></disabled_value_id></disabled_rule></disabled_rules_table>"
				+ "<mapping_table><mapping><property_id>5</property_id><step_id>2</step_id></mapping></mapping_table>"
				+ "</productConfigurator>";
		ProductConfiguratorXMLHandler handler = new ProductConfiguratorXMLHandler();
		// The XML goes in as UTF-8 bytes to a plain SAX parser with the handler as its callback,
		// so the handler sees only start, text and end events.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);

		// getDataID returns the data_id the handler read, 4 here, which every query below uses as
		// its filter.
		assertEquals(4, handler.getDataID());
		// Columns are joined with '|' so one stringForQuery call checks several at once; timestamp
		// 77 and show_step_price 1 give "77|1".
		assertEquals("77|1", DatabaseUtils.stringForQuery(db, "SELECT timestamp || '|' || showStepPrice FROM PCConfigItem WHERE dataID = ?", new String[] { "4" }));
		assertEquals("Sofa|3|Soft", DatabaseUtils.stringForQuery(db, "SELECT name || '|' || parentID || '|' || info1 FROM ProductConfigItem WHERE _id = ? AND dataID = ?", new String[] { "1", "4" }));
		assertEquals("Colour|1|9", DatabaseUtils.stringForQuery(db, "SELECT name || '|' || productID || '|' || formulaID FROM StepItem WHERE _id = ? AND dataID = ?", new String[] { "2", "4" }));
		assertEquals("Fabric|m|1", DatabaseUtils.stringForQuery(db, "SELECT name || '|' || unit || '|' || action FROM PropertyItem WHERE _id = ? AND dataID = ?", new String[] { "5", "4" }));
		// SQLite gives 1 for a true IS NULL test, so the last field reads 1 only if the empty max
		// element became NULL; "12,50" has to read 12.5 here.
		assertEquals("Linen|5|12.5|1", DatabaseUtils.stringForQuery(db, "SELECT name || '|' || propertyID || '|' || price || '|' || (max IS NULL) FROM ValueItem WHERE _id = ? AND dataID = ?", new String[] { "6", "4" }));
		// The disabled rule is picked by dataID alone; it is the only such row, and its empty
		// disabled_value_id must read as NULL, giving "5|1".
		assertEquals("5|1", DatabaseUtils.stringForQuery(db, "SELECT disabledPropertyID || '|' || (disabledValueID IS NULL) FROM DisabledRuleItem WHERE dataID = ?", new String[] { "4" }));
		assertEquals("2", DatabaseUtils.stringForQuery(db, "SELECT stepID FROM MappingItem WHERE propertyID = ? AND dataID = ?", new String[] { "5", "4" }));
		// The calculation element lands in FormulaItem's formula column, under the formula's id 9
		// and dataID 4.
		assertEquals("SUM_PRICE", DatabaseUtils.stringForQuery(db, "SELECT formula FROM FormulaItem WHERE _id = ? AND dataID = ?", new String[] { "9", "4" }));
	}
}
