/*
 * Feeds short XML snippets through ProductPortalXMLHandler and checks the rows it writes into an
 * in-memory SQLite database. Before each test, createTables opens a new database, points
 * CompanyInfoApplication.companyInfoDatabase at it and creates all the tables the assertions read,
 * so no test sees another's rows. Texts such as names and keywords are stored per language, keyed
 * by the device locale's language code, which the assertions use as their filter.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AssetItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AssetTypeDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AttributeItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AttributeItemValueDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemLanguageDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProdCatAssetRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProdCatRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemLanguageDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.RelationTypeDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringContentItemDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResourceItemDBHelper;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductPortalXMLHandlerTest {

	private SQLiteDatabase db;

	@Before
	public void createTables() {
		// A new in-memory database per test keeps the IDs used below, such as 7 and 11, from
		// colliding across tests.
		db = SQLiteDatabase.create(null);
		CompanyInfoApplication.companyInfoDatabase = db;
		CategoryItemDBHelper.onCreate(db);
		CategoryItemLanguageDBHelper.onCreate(db);
		ProductItemDBHelper.onCreate(db);
		ProductItemLanguageDBHelper.onCreate(db);
		ProdCatRelationDBHelper.onCreate(db);
		ProductRelationDBHelper.onCreate(db);
		RelationTypeDBHelper.onCreate(db);
		AssetTypeDBHelper.onCreate(db);
		AssetItemDBHelper.onCreate(db);
		ProdCatAssetRelationDBHelper.onCreate(db);
		AttributeItemDBHelper.onCreate(db);
		AttributeItemValueDBHelper.onCreate(db);
		// read by StringResource for the product app identifier
		StringResourceItemDBHelper.onCreate(db);
		StringContentItemDBHelper.onCreate(db);
	}

	private static void parse(String xml) throws Exception {
		// Each call gets a new handler built with the Robolectric application as its context, so
		// no parse state carries over between snippets.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
				new ProductPortalXMLHandler(RuntimeEnvironment.getApplication()));
	}

	private String query(String sql, String... args) {
		// stringForQuery returns the first column of the first row, so each query is written to
		// yield one value.
		return DatabaseUtils.stringForQuery(db, sql, args);
	}

	@Test
	public void storesCategoryFeedAndTheProductsOfACategoryDetail() throws Exception {
		// Category 11 names 10 as parent and carries no keywords; the feed is parsed before the
		// detail so both categories exist.
		parse("<categories>"
				+ "<category><object_id>10</object_id><name>Pumps</name><keywords>water</keywords><articlecount>3</articlecount><timestamp>100</timestamp></category>"
				+ "<category><object_id>11</object_id><name>Filters</name><parent_object_id>10</parent_object_id><timestamp>101</timestamp></category>"
				+ "</categories>");
		// The products listed under a categorydetail are stored too, and linked to the detail's
		// object_id, 11.
		parse("<categorydetails><categorydetail><object_id>11</object_id><products>"
				+ "<product><object_id>7</object_id><name>Filter A</name><articleno>F 1</articleno></product>"
				+ "</products></categorydetail></categorydetails>");

		// The language column holds the default locale's language code, so the expected rows are
		// looked up by it.
		String lang = Locale.getDefault().getLanguage();
		assertEquals("10", query("SELECT parentID FROM CategoryItem WHERE _id = 11"));
		assertEquals("Filters|101", query("SELECT name || '|' || timestamp FROM CategoryItemLanguage WHERE categoryItemId = 11 AND language = ?", lang));
		// The category's timestamp, 100, must also be in lastDetailsParseTimestamp; keywords and
		// articlecount map to keywords and articleCount.
		assertEquals("Pumps|water|3|100", query("SELECT name || '|' || keywords || '|' || articleCount || '|' || lastDetailsParseTimestamp FROM CategoryItemLanguage WHERE categoryItemId = 10"));
		// The blank is taken out of the article number: "F 1" is stored as "F1".
		assertEquals("F1", query("SELECT articleNumberClean FROM ProductItem WHERE _id = 7"));
		// The link comes from nesting alone; the product element itself names no category.
		assertEquals("11", query("SELECT categoryID FROM ProdCatRelation WHERE productID = 7"));
	}

	@Test
	public void storesProductDetailWithItsRelatedProductAndRelationType() throws Exception {
		// The related product is a full product element inside the detail, together with the type
		// of the relation.
		parse("<productdetails><productdetail><object_id>7</object_id><name>Filter A</name><keywords>clean</keywords><timestamp>5</timestamp>"
				+ "<relatedproducts><relatedproduct>"
				+ "<relationtype><relationtypeid>2</relationtypeid><relationtypename>Accessory</relationtypename></relationtype>"
				+ "<product><object_id>8</object_id><name>Cartridge</name><timestamp>5</timestamp></product>"
				+ "</relatedproduct></relatedproducts>"
				+ "</productdetail></productdetails>");

		String lang = Locale.getDefault().getLanguage();
		assertEquals("Filter A|clean|5", query("SELECT name || '|' || keywords || '|' || timestamp FROM ProductItemLanguage WHERE productItemId = 7 AND language = ?", lang));
		// The related product gets its own ProductItemLanguage row, not only a reference.
		assertEquals("Cartridge", query("SELECT name FROM ProductItemLanguage WHERE productItemId = 8"));
		// The relation row points from product 7 to product 8 with relation type 2.
		assertEquals("8|2", query("SELECT relationProductID || '|' || relationTypeID FROM ProductRelation WHERE productID = 7"));
		// Relation type names are stored per language, like product names.
		assertEquals("Accessory", query("SELECT name FROM RelationType WHERE relationTypeId = 2 AND language = ?", lang));
	}
}
