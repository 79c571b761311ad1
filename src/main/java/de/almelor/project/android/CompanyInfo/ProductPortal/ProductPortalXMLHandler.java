/*
 * Turns a product-portal XML feed into category, product, asset, attribute and relation objects
 * through SAX callbacks, and upserts them through the database helper classes when the document
 * ends. startElement matches the slash-joined element path, creates items and their lists, and
 * keeps each in a "current" field; endElement reads the closed element's text into whichever
 * current item its path belongs to, using the doCreate*EndElement helpers; endDocument then walks
 * the collected lists and writes entities and their link rows. Four root shapes are recognised:
 * categories, categorydetails, products and productdetails. The current-item fields are shared by
 * the callbacks, so the feed's element order decides which item a value lands in.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.content.Context;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AssetItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AssetItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AssetTypeDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AssetTypeItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AttributeItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AttributeItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AttributeItemValue;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.AttributeItemValueDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemLanguage;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.CategoryItemLanguageDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProdCatAssetRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProdCatAssetRelationItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProdCatRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProdCatRelationItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemLanguage;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductItemLanguageDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductRelationDBHelper;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductRelationItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.RelationTypItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.RelationTypeDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProductPortalXMLHandler extends PABaseXMLHandler {

	/**
	 * Passed to StringResource to look up the productAppIdentifier stamped on products and
	 * categories; the no-argument constructor leaves it null.
	 */
	private Context myContext;

	/**
	 * Current category: set when a category or categorydetail element opens, then filled by the
	 * closing tags of its children.
	 */
	private CategoryItem myCategoryItem;
	private List<CategoryItem> myCategoryItemList;

	private CategoryItemLanguage myCategoryItemLanguage;

	private ProductItem myProductItem;
	private List<ProductItem> myProductItemList;

	private ProductItemLanguage myProductItemLanguage;

	private AttributeItem myAttributeItem;
	private List<AttributeItem> myAttributeItemList;

	private AttributeItemValue myAttributeItemValue;

	private ProductRelationItem myProductRelationItem;
	private List<ProductRelationItem> myProductRelationItemList;

	private RelationTypItem myRelationTypeItem;
	private List<RelationTypItem> myRelationTypeItemList;

	private AssetItem myAssetItem;
	private List<AssetItem> myAssetItemList;

	private AssetTypeItem myAssetTypeItem;
	private List<AssetTypeItem> myAssetTypeItemList;

	private ProdCatRelationItem myProdCatRelationItem;
	private List<ProdCatRelationItem> myProdCatRelationItemList;

	private ProdCatAssetRelationItem myProdCatAssetRelationItem;
	private List<ProdCatAssetRelationItem> myProdCatAssetRelationItemList;

	/**
	 * Stays 0 until productdetails/productdetail/object_id closes; getMainProductID exposes it to
	 * callers of a productdetails parse.
	 */
	private int mainProductID = 0;

	/**
	 * Holds the productdetail item so endElement can point myProductItem back at it once
	 * relatedproducts closes, because each related product takes over myProductItem while it is
	 * parsed.
	 */
	private ProductItem myMainProductItem;

	/**
	 * Read once when the handler is built; it is the language stamped on the category, product,
	 * asset, asset-type, attribute and relation-type items this instance parses, and no element of
	 * the feed changes it.
	 */
	private String myLanguage = java.util.Locale.getDefault().getLanguage();

	/**
	 * Set by any categorydetail element and not reset anywhere; endDocument then skips the
	 * category and category-language upserts for the whole list and writes only the categories'
	 * products, assets and links.
	 */
	private boolean isCategoryDetail = false;

	public ProductPortalXMLHandler() {
	}

	/**
	 * Use this constructor for parsing, since the doCreate helpers pass myContext to
	 * StringResource whenever a product or category field closes.
	 */
	public ProductPortalXMLHandler(Context context) {
		myContext = context;
	}

	/**
	 * Returns the list from the most recent products, productdetails or categorydetail products
	 * element, or null if none was opened.
	 */
	public List<ProductItem> getMyProductList() {
		return myProductItemList;
	}

	public List<CategoryItem> getMyCategoryList() {
		return myCategoryItemList;
	}

	public int getMainProductID() {
		return mainProductID;
	}

	/**
	 * Creates the object for each recognised opening tag and attaches it to its parent so the
	 * closing tags can fill it. The checks run after super.startElement and compare, ignoring
	 * case, against the full path including the element just opened, e.g.
	 * "products/product/categories/category"; unmatched paths do nothing. Most child branches
	 * require their parent item to be non-null, so a child that turns up without its expected
	 * parent is skipped.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// A categories or categorydetails root starts a fresh category list; category elements are
		// collected only once this list exists.
		if (currentPath.equalsIgnoreCase("categories")
				|| currentPath.equalsIgnoreCase("categorydetails")) {
			myCategoryItemList = new ArrayList<CategoryItem>();
		} else if ((currentPath.equalsIgnoreCase("categories/category") || currentPath
				.equalsIgnoreCase("categorydetails/categorydetail"))
				&& myCategoryItemList != null) {
			// Only the categorydetails shape sets the flag, so one categorydetail makes
			// endDocument skip category rows for every category in the list.
			if (currentPath.equalsIgnoreCase("categorydetails/categorydetail")) {
				isCategoryDetail = true;
			}
			myCategoryItem = new CategoryItem();
			myCategoryItemLanguage = new CategoryItemLanguage();
			myCategoryItem.setMyCategoryItemLanguage(myCategoryItemLanguage);
			myCategoryItemList.add(myCategoryItem);
		} else if (currentPath
				.equalsIgnoreCase("categories/category/thumbnail")
				&& myCategoryItem != null) {
			myAssetTypeItemList = new ArrayList<AssetTypeItem>();
			myCategoryItem.setMyAssetTypeItemList(myAssetTypeItemList);
			// Each thumbnail gets a fresh one-entry asset-type list with the fixed type id 99 and
			// the name "thumbnail"; endElement later copies this id onto the thumbnail's asset.
			myAssetTypeItem = new AssetTypeItem(99, myLanguage,
					"thumbnail");
			myAssetTypeItemList.add(myAssetTypeItem);
		} else if (currentPath
				.equalsIgnoreCase("categories/category/thumbnail/asset")
				&& myCategoryItem != null) {
			// The asset list and the asset-relation list are recreated for every asset element, so
			// the category holds only the most recently opened asset together with its single
			// relation row.
			myAssetItemList = new ArrayList<AssetItem>();
			myCategoryItem.setMyAssetItemList(myAssetItemList);
			myAssetItem = new AssetItem();
			myAssetItemList.add(myAssetItem);

			myProdCatAssetRelationItemList = new ArrayList<ProdCatAssetRelationItem>();
			myCategoryItem
					.setMyProdCatAssetRelationItemList(myProdCatAssetRelationItemList);
			myProdCatAssetRelationItem = new ProdCatAssetRelationItem();
			myProdCatAssetRelationItemList.add(myProdCatAssetRelationItem);
		} else if (currentPath
				.equalsIgnoreCase("categorydetails/categorydetail/products")
				&& myCategoryItem != null) {
			// The same list is also stored in myProductItemList, so endDocument writes these
			// products twice: bare in the category loop and again, with their language rows, in
			// the product loop.
			myProductItemList = new ArrayList<ProductItem>();
			myCategoryItem.setMyProductItemList(myProductItemList);

			myProdCatRelationItemList = new ArrayList<ProdCatRelationItem>();
			myCategoryItem.setMyProdCatRelationItemList(myProdCatRelationItemList);
		} else if (currentPath
				.equalsIgnoreCase("categorydetails/categorydetail/products/product")
				&& myCategoryItem != null) {
			myProductItem = new ProductItem();

			myProductItemLanguage = new ProductItemLanguage();
			myProductItem.setMyProductItemLanguage(myProductItemLanguage);
			myProductItemList.add(myProductItem);

			// Each product gets a paired ProdCatRelationItem; endElement fills its product id and
			// endDocument its category id. Both lists must already exist from the products
			// element.
			myProdCatRelationItem = new ProdCatRelationItem();
			myProdCatRelationItemList.add(myProdCatRelationItem);
		} else if (currentPath.equalsIgnoreCase("products")
				|| currentPath.equalsIgnoreCase("productdetails")) {
			// Creating the top-level list here is what lets products/product and productdetail
			// elements be collected; related products are appended to it as well.
			myProductItemList = new ArrayList<ProductItem>();
		} else if (currentPath.equalsIgnoreCase("products/product")
				&& myProductItemList != null) {
			myProductItem = new ProductItem();
			myProductItemLanguage = new ProductItemLanguage();
			myProductItem.setMyProductItemLanguage(myProductItemLanguage);
			myProductItemList.add(myProductItem);
		} else if (currentPath.equalsIgnoreCase("productdetails/productdetail")
				&& myProductItemList != null) {
			myProductItem = new ProductItem();
			myProductItemLanguage = new ProductItemLanguage();
			myProductItem.setMyProductItemLanguage(myProductItemLanguage);

			// The detail product ignores its language timestamp, is marked as viewed in detail,
			// and becomes myMainProductItem so the end of relatedproducts can hand control back to
			// it.
			myProductItemLanguage.setIgnoreTimestamp(true);
			myProductItem.setDetailViewed(true);
			myMainProductItem = myProductItem;

			myProductItemList.add(myProductItem);
		} else if (currentPath
				.equalsIgnoreCase("products/product/categories")
				&& myProductItem != null) {
			// Category links of a list product start a new list on that product; each nested
			// category element adds one ProdCatRelationItem whose category id endElement fills
			// from object_id.
			myProdCatRelationItemList = new ArrayList<ProdCatRelationItem>();
			myProductItem.setMyProdCatRelationItemList(myProdCatRelationItemList);
		} else if (currentPath
				.equalsIgnoreCase("products/product/categories/category")
				&& myProductItem != null) {
			myProdCatRelationItem = new ProdCatRelationItem();
			myProdCatRelationItemList.add(myProdCatRelationItem);
		} else if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/assets")
				&& myProductItem != null) {
			// All three lists hang on the detail product; assettypeinfo elements add types to
			// them, and asset elements add an asset plus its relation row.
			myAssetTypeItemList = new ArrayList<AssetTypeItem>();
			myProductItem.setMyAssetTypeItemList(myAssetTypeItemList);

			myAssetItemList = new ArrayList<AssetItem>();
			myProductItem.setMyAssetItemList(myAssetItemList);

			myProdCatAssetRelationItemList = new ArrayList<ProdCatAssetRelationItem>();
			myProductItem
					.setMyProdCatAssetRelationItemList(myProdCatAssetRelationItemList);
		} else if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/assets/assettype/assettypeinfo")
				&& myProductItem != null) {
			// endElement gives every following asset the id of the most recently opened
			// assettypeinfo, so within an assettype the info element needs to precede its assets.
			myAssetTypeItem = new AssetTypeItem();
			myAssetTypeItemList.add(myAssetTypeItem);
		} else if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/assets/assettype/asset")
				&& myProductItem != null) {
			myAssetItem = new AssetItem();
			myAssetItemList.add(myAssetItem);

			myProdCatAssetRelationItem = new ProdCatAssetRelationItem();
			myProdCatAssetRelationItemList.add(myProdCatAssetRelationItem);
		} else if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/attributes")
				&& myProductItem != null) {
			myAttributeItemList = new ArrayList<AttributeItem>();
			myProductItem.setMyAttributeItemList(myAttributeItemList);
		} else if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/attributes/attribute")
				&& myProductItem != null) {
			// Each attribute gets its own value object; endDocument later sets the value's product
			// id from the owning product.
			myAttributeItem = new AttributeItem();
			myAttributeItemValue = new AttributeItemValue();
			myAttributeItem.setMyAttributeItemValue(myAttributeItemValue);
			myAttributeItemList.add(myAttributeItem);
		} else if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/relatedproducts")
				&& myProductItem != null) {
			// Both lists attach to myProductItem, which is the detail product at this point; they
			// stay on it even though the related product elements below replace myProductItem.
			myProductRelationItemList = new ArrayList<ProductRelationItem>();
			myProductItem.setMyProductRelationItemList(myProductRelationItemList);

			myRelationTypeItemList = new ArrayList<RelationTypItem>();
			myProductItem.setMyRelationTypeItemList(myRelationTypeItemList);
		} else if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/relatedproducts/relatedproduct/product")
				&& myProductItem != null) {
			// From here until relatedproducts closes, myProductItem and myProductItemLanguage
			// point at this related product, so its child fields fill it rather than the detail
			// product. It joins the top-level list, so endDocument writes it as an ordinary
			// product.
			myProductItem = new ProductItem();
			myProductItemLanguage = new ProductItemLanguage();
			myProductItem.setMyProductItemLanguage(myProductItemLanguage);
			myProductItemList.add(myProductItem);

			// One ProductRelationItem per related product; endElement fills its related product id
			// and relation type id, and endDocument its owning product id.
			myProductRelationItem = new ProductRelationItem();
			myProductRelationItemList.add(myProductRelationItem);
		} else if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/relatedproducts/relatedproduct/relationtype")
				&& myProductItem != null) {
			// endElement copies this item's id into the relation item whenever a child of the
			// sibling product closes, so a relationtype is expected to precede product inside
			// relatedproduct.
			myRelationTypeItem = new RelationTypItem();
			myRelationTypeItemList.add(myRelationTypeItem);
		}
	}

	/**
	 * Copies the text of the element being closed into the current item chosen by its path, then
	 * restores the detail product after relatedproducts. Paths are lower-cased with the default
	 * locale and tested by prefix in a fixed order where the first match wins, so a more specific
	 * prefix must stay above a broader one that also matches it. Closing a container such as
	 * "products/product" has no trailing slash, so it matches none of the slash-ended prefixes of
	 * its own children.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// <thumbnail>
		if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"categories/category/thumbnail/")) {
			// Checked before the broader "categories/category/" branch below, which would
			// otherwise send thumbnail fields to the category; thumbnail children outside asset/
			// are dropped.
			if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
					"categories/category/thumbnail/asset/")) {
				doCreateAssetEndElement(uri, localName, qName, myAssetItem,
						currentPath, currentPropertyContent);

				// The asset takes the thumbnail's asset-type id (99), and its relation row records
				// the asset id and is flagged as belonging to a category; endDocument supplies the
				// category id as value id.
				myAssetItem.setAssetTypeID(myAssetTypeItem.getAssetTypeID());

				myProdCatAssetRelationItem.setAssetID(myAssetItem.getAssetID());
				myProdCatAssetRelationItem.setCategory(true);
			}
		}
		// <category>
		else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"categories/category/")) {
			// Every other closing child of a category, such as object_id or name, is matched by
			// suffix in doCreateCategoryEndElement.
			doCreateCategoryEndElement(uri, localName, qName, myCategoryItem,
					myCategoryItemLanguage, currentPath, currentPropertyContent);
			
			// <products>
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"categorydetails/categorydetail/products/")) {
			// Product fields are read except under product/categories/category/, so a nested
			// category object_id cannot overwrite the product id.
			if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
					"categorydetails/categorydetail/products/product/")
					&& !currentPath.toLowerCase(Locale.getDefault()).startsWith(
							"categorydetails/categorydetail/products/product/categories/category/")) {
				doCreateProductEndElement(uri, localName, qName, myProductItem,
						myProductItemLanguage, currentPath,
						currentPropertyContent);
				
				// Refreshed after every product field, so the relation row holds the product's id
				// once its object_id has closed.
				myProdCatRelationItem.setProductID(myProductItem.getId());
			}
			// <category>
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"categorydetails/categorydetail/")) {
			// Only object_id is read from a categorydetail's own children; it is parsed without an
			// emptiness check, so an empty or non-numeric value throws NumberFormatException out
			// of endElement.
			if (currentPath
					.equalsIgnoreCase("categorydetails/categorydetail/object_id")) {
				myCategoryItem.setId(Integer.parseInt(currentPropertyContent.toString()));
			}
			// <products>
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"products/product/categories/")
				&& myProdCatRelationItem != null) {
			// While a relation item exists, this branch takes every path under
			// products/product/categories/, keeping only the category object_id, so names of
			// linked categories do not reach the product fields below.
			if (currentPath
					.equalsIgnoreCase("products/product/categories/category/object_id")) {
				myProdCatRelationItem.setCategoryID(Integer.parseInt(currentPropertyContent.toString()));
			}
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("products/")) {
			// Top-level product fields; other children of the products root pass the outer prefix
			// but are ignored.
			if (currentPath.toLowerCase(Locale.getDefault()).startsWith("products/product/")) {
				doCreateProductEndElement(uri, localName, qName, myProductItem,
						myProductItemLanguage, currentPath,
						currentPropertyContent);	
			}

			// <relationtype>
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"productdetails/productdetail/relatedproducts/")) {
			// Relation type id and name are read by suffix, and the language is stamped on every
			// closing child.
			if (currentPath
					.toLowerCase(Locale.getDefault())
					.startsWith(
							"productdetails/productdetail/relatedproducts/relatedproduct/relationtype/")
					&& myRelationTypeItem != null) {
				if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
						"/relationtypeid")
						&& currentPropertyContent.length() > 0) {
					myRelationTypeItem.setRelationTypeID(Integer.parseInt(currentPropertyContent
							.toString()));
				}
				if (currentPath
						.toLowerCase(Locale.getDefault())
						.endsWith("/relationtypename")
						&& currentPropertyContent.length() > 0) {
					myRelationTypeItem.setName(currentPropertyContent.toString());
				}
				myRelationTypeItem.setLanguage(myLanguage);
			}
			// <product>
			else if (currentPath
					.toLowerCase(Locale.getDefault())
					.startsWith(
							"productdetails/productdetail/relatedproducts/relatedproduct/product/")
					&& myProductRelationItem != null) {

				// myProductItem is the related product here, so its own object_id and name fill
				// that product as well as the relation.
				doCreateProductEndElement(uri, localName, qName, myProductItem,
						myProductItemLanguage, currentPath,
						currentPropertyContent);

				// The same object_id is written into the relation too, e.g. object_id 57 gives
				// both the related ProductItem id 57 and relationProductID 57.
				if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
						"/object_id")
						&& currentPropertyContent.length() > 0) {
					myProductRelationItem
							.setRelationProductID(Integer.parseInt(currentPropertyContent.toString()));
				}
				// Copied on every closing child, so it reflects whichever relation type is current
				// at that moment; myRelationTypeItem must already be set by a preceding
				// relationtype element.
				myProductRelationItem.setRelationTypeID(myRelationTypeItem
						.getRelationTypeID());

			}
			// </relationtype>

			// <attributes>
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"productdetails/productdetail/attributes/")) {
			if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
					"productdetails/productdetail/attributes/attribute/")) {
				// Each closing child of an attribute fills the current attribute and its value.
				doCreateAttributeEndElement(uri, localName, qName, myAttributeItem, myAttributeItemValue, currentPath, currentPropertyContent);
			}
			// </attributes>

			// <assets>
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"productdetails/productdetail/assets/")) {
			if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
					"productdetails/productdetail/assets/assettype/assettypeinfo/")
					&& myAssetTypeItem != null) {
				if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
						"/assettypeid")
						&& currentPropertyContent.length() > 0) {
					myAssetTypeItem.setAssetTypeID(Integer.parseInt(currentPropertyContent.toString()));
				}
				if (currentPath
						.toLowerCase(Locale.getDefault())
						.endsWith("/assettypename")
						&& currentPropertyContent.length() > 0) {
					myAssetTypeItem.setName(currentPropertyContent.toString());
				}
				// Stamped on every closing child of assettypeinfo, matched or not.
				myAssetTypeItem.setLanguage(myLanguage);
			} else if (currentPath
					.toLowerCase(Locale.getDefault())
					.startsWith(
							"productdetails/productdetail/assets/assettype/asset/")
					&& myAssetItem != null) {
				doCreateAssetEndElement(uri, localName, qName, myAssetItem,
						currentPath, currentPropertyContent);

				// The asset takes the id of the last assettypeinfo read, and the relation row
				// records the asset id with the category flag false, unlike thumbnail assets of
				// categories; endDocument sets the product id as value id.
				myAssetItem.setAssetTypeID(myAssetTypeItem.getAssetTypeID());

				myProdCatAssetRelationItem.setAssetID(myAssetItem.getAssetID());
				myProdCatAssetRelationItem.setCategory(false);
			}
			// </assets>

			// <categories>
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"productdetails/productdetail/categories/")
				&& myProdCatRelationItem != null) {
			// Applies only while a ProdCatRelationItem is current; without one these paths fall to
			// the last branch, whose exclusion keeps a category object_id from reaching the detail
			// product.
			if (currentPath
					.equalsIgnoreCase("productdetails/productdetail/categories/category/object_id")) {
				myProdCatRelationItem.setCategoryID(Integer.parseInt(currentPropertyContent.toString()));
			}
			// </categories>

			// <product>
		} else if (currentPath.toLowerCase(Locale.getDefault()).startsWith(
				"productdetails/productdetail/")
				&& !currentPath.toLowerCase(Locale.getDefault()).startsWith(
						"productdetails/productdetail/categories/category/")) {
			// The detail product's object_id is stored as mainProductID (no emptiness check, so
			// empty text throws NumberFormatException) and, through doCreateProductEndElement, as
			// the product id. This branch also sees closings such as
			// "productdetails/productdetail/relatedproducts" itself, which match no field suffix.
			if (currentPath
					.equalsIgnoreCase("productdetails/productdetail/object_id")) {
				mainProductID = Integer.parseInt(currentPropertyContent.toString());
			}
			doCreateProductEndElement(uri, localName, qName, myProductItem,
					myProductItemLanguage, currentPath, currentPropertyContent);
		}
		// </product>
		if (currentPath
				.equalsIgnoreCase("productdetails/productdetail/relatedproducts")
				&& myMainProductItem != null) {
			// Runs after the chain for the same closing relatedproducts tag, so assets, attributes
			// or fields that follow relatedproducts go to the detail product instead of the last
			// related product.
			myProductItem = myMainProductItem;
			myProductItemLanguage = myMainProductItem.getMyProductItemLanguage();
		}
		// The base call comes after all checks, which expect currentPath to still end with the
		// element being closed.
		super.endElement(uri, localName, qName);
	}

	/**
	 * Writes everything collected: the category list first, then the top-level product list. Owner
	 * ids are copied into link rows here, when every object_id has been read wherever it sat in
	 * the feed. Within each owner, asset types and assets are upserted before their relation rows.
	 * Nothing is written when both lists are null or empty.
	 */
	@Override
	public void endDocument() throws SAXException {

		// Write into DB
		if (myCategoryItemList != null && myCategoryItemList.size() > 0) {
			for (CategoryItem mCategoryItem : myCategoryItemList) {
				// For a categorydetails feed no category or category-language row is upserted;
				// only children and links are written.
				if (!isCategoryDetail) {
					// Category
					CategoryItemDBHelper.upsertCategoryItem(mCategoryItem);
					CategoryItemLanguageDBHelper
							.upsertCategoryItemLanguage(mCategoryItem
									.getMyCategoryItemLanguage());
				}

				// Products
				if (mCategoryItem.getMyProductItemList() != null
						&& mCategoryItem.getMyProductItemList().size() > 0) {
					// These are the products from categorydetail/products; they are also in
					// myProductItemList and are written again, with language, in the product loop.
					for (ProductItem mProductItem : mCategoryItem
							.getMyProductItemList()) {
						ProductItemDBHelper.upsertProductItem(mProductItem);
					}
				}

				// AssetTypes
				if (mCategoryItem.getMyAssetTypeItemList() != null
						&& mCategoryItem.getMyAssetTypeItemList().size() > 0) {
					for (AssetTypeItem mAssetTypeItem : mCategoryItem
							.getMyAssetTypeItemList()) {
						AssetTypeDBHelper.upsertAssetType(mAssetTypeItem);
					}
				}

				// AssetItemList
				if (mCategoryItem.getMyAssetItemList() != null
						&& mCategoryItem.getMyAssetItemList().size() > 0) {
					for (AssetItem mAssetItem : mCategoryItem
							.getMyAssetItemList()) {
						AssetItemDBHelper.upsertAssetItem(mAssetItem);
					}
				}
				
				// ProdCatAssetRelations
				if (mCategoryItem.getMyProdCatAssetRelationItemList() != null
						&& mCategoryItem.getMyProdCatAssetRelationItemList().size() > 0) {
					for (ProdCatAssetRelationItem mProdCatAssetRelationItem : mCategoryItem
							.getMyProdCatAssetRelationItemList()) {
						// E.g. a category with object_id 12 whose thumbnail asset has asset_id 7
						// yields an asset relation with value id 12 and asset id 7, flagged as
						// category.
						mProdCatAssetRelationItem.setValueID(mCategoryItem
								.getId());
						ProdCatAssetRelationDBHelper
								.upsertProdCatAssetRelationItem(mProdCatAssetRelationItem);
					}
				}

				// ProdCatRelations
				if (mCategoryItem.getMyProdCatRelationItemList() != null
						&& mCategoryItem.getMyProdCatRelationItemList().size() > 0) {
					for (ProdCatRelationItem mProdCatRelationItem : mCategoryItem
							.getMyProdCatRelationItemList()) {
						// Completes the links begun in endElement: a product with object_id 345
						// under categorydetail 12 yields category id 12 and product id 345.
						mProdCatRelationItem.setCategoryID(mCategoryItem
								.getId());
						ProdCatRelationDBHelper
								.upsertProdCatRelation(mProdCatRelationItem);
					}
				}
			}
		}
		// Covers products, productdetails (the detail product plus its related products) and the
		// most recent categorydetail products list.
		if (myProductItemList != null && myProductItemList.size() > 0) {
			for (ProductItem mProductItem : myProductItemList) {
				// Product
				ProductItemDBHelper.upsertProductItem(mProductItem);
				ProductItemLanguageDBHelper
						.upsertProductItemLanguage(mProductItem
								.getMyProductItemLanguage());

				// Attributes
				if (mProductItem.getMyAttributeItemList() != null
						&& mProductItem.getMyAttributeItemList().size() > 0) {
					for (AttributeItem mAttributeItem : mProductItem
							.getMyAttributeItemList()) {
						// Nothing in the feed sets the value's product id, so it is taken from the
						// owning product; the attribute row is upserted before its value.
						mAttributeItem.getMyAttributeItemValue().setProductID(
								mProductItem.getId());
						AttributeItemDBHelper.upsertAttributeItem(mAttributeItem);
						AttributeItemValueDBHelper
								.upsertAttributeItemValue(mAttributeItem
										.getMyAttributeItemValue());
					}
				}

				// AssetTypes
				if (mProductItem.getMyAssetTypeItemList() != null
						&& mProductItem.getMyAssetTypeItemList().size() > 0) {
					for (AssetTypeItem mAssetTypeItem : mProductItem
							.getMyAssetTypeItemList()) {
						AssetTypeDBHelper.upsertAssetType(mAssetTypeItem);
					}
				}

				// AssetItemList
				if (mProductItem.getMyAssetItemList() != null
						&& mProductItem.getMyAssetItemList().size() > 0) {
					for (AssetItem mAssetItem : mProductItem
							.getMyAssetItemList()) {
						AssetItemDBHelper.upsertAssetItem(mAssetItem);
					}
				}

				// ProdCatAssetRelations
				if (mProductItem.getMyProdCatAssetRelationItemList() != null
						&& mProductItem.getMyProdCatAssetRelationItemList()
								.size() > 0) {
					for (ProdCatAssetRelationItem mProdCatAssetRelationItem : mProductItem
							.getMyProdCatAssetRelationItemList()) {
						// Product assets get the product id as value id, as thumbnail assets get
						// the category id above.
						mProdCatAssetRelationItem.setValueID(mProductItem
								.getId());
						ProdCatAssetRelationDBHelper
								.upsertProdCatAssetRelationItem(mProdCatAssetRelationItem);
					}
				}

				// RelationTypes
				if (mProductItem.getMyRelationTypeItemList() != null
						&& mProductItem.getMyRelationTypeItemList().size() > 0) {
					for (RelationTypItem mRelationTypeItem : mProductItem
							.getMyRelationTypeItemList()) {
						RelationTypeDBHelper
								.upsertRelationType(mRelationTypeItem);
					}
				}

				// ProductRelationItemList
				if (mProductItem.getMyProductRelationItemList() != null
						&& mProductItem.getMyProductRelationItemList().size() > 0) {
					for (ProductRelationItem mProductRelationItem : mProductItem
							.getMyProductRelationItemList()) {
						// For detail product 100 with related product 57, the relation row ends up
						// with product id 100, related product id 57 and the type id read from
						// relationtype.
						mProductRelationItem.setProductID(mProductItem.getId());
						ProductRelationDBHelper
								.upsertProductRelation(mProductRelationItem);
					}
				}

				// ProdCatRelations
				if (mProductItem.getMyProdCatRelationItemList() != null
						&& mProductItem.getMyProdCatRelationItemList().size() > 0) {
					for (ProdCatRelationItem mProdCatRelationItem : mProductItem
							.getMyProdCatRelationItemList()) {
						// For list products the category id was filled from
						// categories/category/object_id in endElement; the product id is added
						// here.
						mProdCatRelationItem.setProductID(mProductItem.getId());
						ProdCatRelationDBHelper
								.upsertProdCatRelation(mProdCatRelationItem);
					}
				}
			}
		}
		// The base endDocument runs after the database writes.
		super.endDocument();
	}

	/**
	 * handles property close for product items
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param myProductItem
	 * @param myProductItemLanguage
	 * @param currentPath
	 * @param currentPropertyContent
	 */
	private void doCreateProductEndElement(String uri, String localName,
			String qName, ProductItem myProductItem,
			ProductItemLanguage myProductItemLanguage, String currentPath,
			StringBuilder currentPropertyContent) {

		// Both objects must exist; the parameter names shadow the fields of the same name, so this
		// method works on whatever items the caller passes. Each closing element sets at most one
		// field: the first matching suffix wins and empty text is skipped.
		if (myProductItem != null && myProductItemLanguage != null) {
			// Suffixes start with "/" so only whole element names match, e.g.
			// ".../parent_object_id" does not end with "/object_id".
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/object_id")
					&& currentPropertyContent.length() > 0) {
				myProductItem.setId(Integer.parseInt(currentPropertyContent
						.toString()));
				// The product's object_id also keys its language row.
				myProductItemLanguage.setProductItemID(Integer.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault())
					.endsWith("/name")
					&& currentPropertyContent.length() > 0) {
				myProductItemLanguage.setName(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/articleno")
					&& currentPropertyContent.length() > 0) {
				myProductItem
						.setArticleNumber(currentPropertyContent.toString());
				// The clean article number drops all whitespace, e.g. "AB 12 3" becomes "AB123".
				myProductItem.setArticleNumberClean(currentPropertyContent
						.toString().replaceAll("\\s", ""));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/htmltext")
					&& currentPropertyContent.length() > 0) {
				myProductItemLanguage.setHtmlText(currentPropertyContent
						.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/shorttext")
					&& currentPropertyContent.length() > 0) {
				myProductItemLanguage.setShortText(currentPropertyContent
						.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/keywords")
					&& currentPropertyContent.length() > 0) {
				myProductItemLanguage.setKeywords(currentPropertyContent
						.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/productlogo_url")
					&& currentPropertyContent.length() > 0) {
				myProductItem.setProductLogoURL(currentPropertyContent
						.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/companylogo_url")
					&& currentPropertyContent.length() > 0) {
				myProductItem.setCompanyLogoURL(currentPropertyContent
						.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/timestamp")
					&& currentPropertyContent.length() > 0) {
				myProductItemLanguage.setTimestamp(Integer
						.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/detailurl")
					&& currentPropertyContent.length() > 0) {
				myProductItem.setDetailURL(currentPropertyContent.toString());
			}

			// Runs after every closing child, matched or not, so the product app id and language
			// are stamped once the product has any child element; each call looks the string
			// resource up again.
			myProductItem.setProductApp(StringResource.getStringValue(
					"productAppIdentifier", myContext));
			myProductItemLanguage.setLanguage(myLanguage);
		}
	}

	/**
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param myCategoryItem
	 * @param myCategoryItemLanguage
	 * @param currentPath
	 * @param currentPropertyContent
	 */
	private void doCreateCategoryEndElement(String uri, String localName,
			String qName, CategoryItem myCategoryItem,
			CategoryItemLanguage myCategoryItemLanguage, String currentPath,
			StringBuilder currentPropertyContent) {
		// Same pattern as doCreateProductEndElement: both items required, first suffix match wins,
		// empty text ignored, and language and product app stamped on every call.
		if (myCategoryItem != null && myCategoryItemLanguage != null) {
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/object_id")
					&& currentPropertyContent.length() > 0) {
				myCategoryItem.setId(Integer.parseInt(currentPropertyContent
						.toString()));
				myCategoryItemLanguage.setCategoryItemID(Integer.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/name")
					&& currentPropertyContent.length() > 0) {
				myCategoryItemLanguage
						.setName(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/keywords")
					&& currentPropertyContent.length() > 0) {
				myCategoryItemLanguage.setKeywords(currentPropertyContent
						.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/descritpion")
					&& currentPropertyContent.length() > 0) {
				myCategoryItemLanguage.setDescription(currentPropertyContent
						.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/parent_object_id")
					&& currentPropertyContent.length() > 0) {
				myCategoryItem.setParentID(Integer
						.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/articlecount")
					&& currentPropertyContent.length() > 0) {
				myCategoryItemLanguage.setArticleCount(Integer
						.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/timestamp")
					&& currentPropertyContent.length() > 0) {
				myCategoryItemLanguage.setTimestamp(Integer
						.parseInt(currentPropertyContent.toString()));
				// A category's timestamp is stored both as its timestamp and as its last details
				// parse timestamp.
				myCategoryItemLanguage.setLastDetailsParseTimestamp(Integer
						.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/detailurl")
					&& currentPropertyContent.length() > 0) {
				myCategoryItem.setDetailURL(currentPropertyContent.toString());
			}

			myCategoryItemLanguage.setLanguage(myLanguage);

			myCategoryItem.setProductApp(StringResource.getStringValue(
					"productAppIdentifier", myContext));
		}
	}

	/**
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param myAssetItem
	 * @param currentPath
	 * @param currentPropertyContent
	 */
	private void doCreateAssetEndElement(String uri, String localName,
			String qName, AssetItem myAssetItem, String currentPath,
			StringBuilder currentPropertyContent) {
		// Only the asset is required; its language is set here on every closing child, while its
		// asset-type id and relation row are filled by endElement after this returns.
		if (myAssetItem != null) {
			// Whole trailing names are compared, so "/thumbnail_url" fills only the thumbnail URL
			// and not the asset URL.
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
							"/asset_id") && currentPropertyContent.length() > 0) {
				myAssetItem.setAssetID(Integer.parseInt(currentPropertyContent
						.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/filename")
					&& currentPropertyContent.length() > 0) {
				myAssetItem.setFilename(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/mimetype")
					&& currentPropertyContent.length() > 0) {
				myAssetItem.setMimetype(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/filesize")
					&& currentPropertyContent.length() > 0) {
				// The file size is kept as text, whereas timestamp and bitmask are parsed as int.
				myAssetItem.setFilesize(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/thumbnail_url")
					&& currentPropertyContent.length() > 0) {
				myAssetItem
						.setThumbnailURL(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/asset_url")
					&& currentPropertyContent.length() > 0) {
				myAssetItem.setURL(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/asset_showname")
					&& currentPropertyContent.length() > 0) {
				myAssetItem.setShowName(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/timestamp")
					&& currentPropertyContent.length() > 0) {
				myAssetItem.setTimestamp(Integer
						.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/bitmask")
					&& currentPropertyContent.length() > 0) {
				myAssetItem
						.setBitmask(Integer.parseInt(currentPropertyContent
								.toString()));
			}
			myAssetItem.setLanguage(myLanguage);
		}
	}

	/**
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param myAttributeItem
	 * @param myAttributeItemValue
	 * @param currentPath
	 * @param currentPropertyContent
	 */
	private void doCreateAttributeEndElement(String uri, String localName,
			String qName, AttributeItem myAttributeItem,
			AttributeItemValue myAttributeItemValue, String currentPath,
			StringBuilder currentPropertyContent) {
		// Fills an attribute and its value from one closing child; object_id keys both, e.g.
		// object_id 8 gives attribute id 8 and value attribute item id 8.
		if (myAttributeItem != null && myAttributeItemValue != null) {
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
							"/object_id") && currentPropertyContent.length() > 0) {
				myAttributeItem.setAttributeID(Integer
						.parseInt(currentPropertyContent.toString()));
				myAttributeItemValue.setAttributeItemID(Integer.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/name")
					&& currentPropertyContent.length() > 0) {
				myAttributeItem.setName(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/value")
					&& currentPropertyContent.length() > 0) {
				// "/valuetype" does not end with "/value", so value-type text never lands in the
				// attribute value.
				myAttributeItemValue.setAttributeValue(currentPropertyContent.toString());
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/valuetype")
					&& currentPropertyContent.length() > 0) {
				myAttributeItem.setValueType(Integer
						.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/sortid")
					&& currentPropertyContent.length() > 0) {
				myAttributeItem.setSortID(Integer
						.parseInt(currentPropertyContent.toString()));
			} else if (currentPath.toLowerCase(Locale.getDefault()).endsWith(
					"/unit")
					&& currentPropertyContent.length() > 0) {
				myAttributeItem.setUnit(currentPropertyContent.toString());
			}
			// Only the attribute row gets the handler language; the value object is given none
			// here.
			myAttributeItem.setLanguage(myLanguage);
		}
	}
}
