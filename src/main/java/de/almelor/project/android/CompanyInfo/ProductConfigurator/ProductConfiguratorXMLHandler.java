/*
 * Reads a product-configurator XML document through SAX callbacks and stores its records through
 * the database helper classes. startElement creates an empty list when a table element opens, and
 * a new record appended to that list when a record element opens. endElement copies each closed
 * child element's text into the record that is currently open. endDocument stamps every collected
 * record with the parsed data ID and upserts them. The three callbacks share the record fields and
 * lists kept on this handler, plus the currentPath and currentPropertyContent values supplied by
 * PABaseXMLHandler, and nothing is written to the database before endDocument runs.
 */
package de.almelor.project.android.CompanyInfo.ProductConfigurator;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ConfigItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ConfigItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.DisabledRuleItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.DisabledRuleItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.EnabledRuleItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.EnabledRuleItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.FormulaItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.FormulaItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.MappingItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.MappingItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ProductConfigItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ProductConfigItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.PropertyItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.PropertyItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.StepItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.StepItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ValueItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ValueItemDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Nothing here resets the fields between parses, so a reused instance still holds the
 * configuration record, any table lists not reopened, and dataID from the earlier document.
 */
public class ProductConfiguratorXMLHandler extends PABaseXMLHandler {
	
	/**
	 * dataID starts at 1 and timestamp at 0; both keep these values when the document has no
	 * non-empty data_id or timestamp element, and the last such element read wins.
	 */
	private int dataID = 1, timestamp = 0;
	
	// XML-Elements
	private ConfigItem myConfigItem;
	/**
	 * Each list is created when its table element opens and receives each record of that table as
	 * the record opens, so a record element must sit inside its table; a second opening of the
	 * same table replaces the list and drops the records gathered before it.
	 */
	private List<ProductConfigItem> myProductConfigItemList; 
	/**
	 * Each single-record field points at the record currently open, which is also the last entry
	 * of its list, so values set during endElement land in the stored list entry without any
	 * copying.
	 */
	private ProductConfigItem myProductConfigItem;
	private List<StepItem> myStepItemList; 
	private StepItem myStepItem;
	private List<PropertyItem> myPropertyItemList; 
	private PropertyItem myPropertyItem;
	private List<ValueItem> myValueItemList; 
	private ValueItem myValueItem;
	private List<DisabledRuleItem> myDisabledRuleItemList; 
	private DisabledRuleItem myDisabledRuleItem;
	private List<EnabledRuleItem> myEnabledRuleItemList; 
	private EnabledRuleItem myEnabledRuleItem;
	private List<MappingItem> myMappingItemList; 
	private MappingItem myMappingItem;
	private List<FormulaItem> myFormulaItemList; 
	private FormulaItem myFormulaItem;

	/**
	 * Returns the data ID from the last non-empty data_id element, or 1 if none was read; it only
	 * reflects the document once parsing has passed that element.
	 */
	public int getDataID() {
		return dataID;
	}

	/**
	 * Opening a table element creates its empty list, opening a record element creates a record
	 * and appends it, and any other element opens without changing handler state.
	 */
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		// The path checks below name the element being opened, for example
		// "productConfigurator/product_table/product" for a product tag, so they depend on the
		// base call having already put that element onto currentPath; matching ignores case.
		super.startElement(uri, localName, qName, attributes);
		
		// Create XML-Item-objects
		if (currentPath.equalsIgnoreCase("productConfigurator/config_table/configuration")) {
			// Only one configuration record is kept; a second configuration element replaces the
			// first before anything is saved.
			this.myConfigItem = new ConfigItem();
		
		} else if (currentPath.equalsIgnoreCase("productConfigurator/product_table")) {
			this.myProductConfigItemList = new ArrayList<ProductConfigItem>();
		} else if (currentPath.equalsIgnoreCase("productConfigurator/product_table/product")) {
			this.myProductConfigItem = new ProductConfigItem();
			// The record joins its list as soon as it opens, so it is saved even if none of its
			// child elements carry text, with whatever defaults its class has.
			this.myProductConfigItemList.add(this.myProductConfigItem);
			
		} else if (currentPath.equalsIgnoreCase("productConfigurator/step_table")) {
			this.myStepItemList = new ArrayList<StepItem>();
		} else if (currentPath.equalsIgnoreCase("productConfigurator/step_table/step")) {
			this.myStepItem = new StepItem();
			this.myStepItemList.add(this.myStepItem);
			
		} else if (currentPath.equalsIgnoreCase("productConfigurator/property_table")) {
			this.myPropertyItemList = new ArrayList<PropertyItem>();
		} else if (currentPath.equalsIgnoreCase("productConfigurator/property_table/property")) {
			this.myPropertyItem = new PropertyItem();
			this.myPropertyItemList.add(this.myPropertyItem);
			
		} else if (currentPath.equalsIgnoreCase("productConfigurator/value_table")) {
			this.myValueItemList = new ArrayList<ValueItem>();
		} else if (currentPath.equalsIgnoreCase("productConfigurator/value_table/value")) {
			this.myValueItem = new ValueItem();
			this.myValueItemList.add(this.myValueItem);
			
		} else if (currentPath.equalsIgnoreCase("productConfigurator/disabled_rules_table")) {
			this.myDisabledRuleItemList = new ArrayList<DisabledRuleItem>();
		} else if (currentPath.equalsIgnoreCase("productConfigurator/disabled_rules_table/disabled_rule")) {
			this.myDisabledRuleItem = new DisabledRuleItem();
			this.myDisabledRuleItemList.add(this.myDisabledRuleItem);
			
		} else if (currentPath.equalsIgnoreCase("productConfigurator/enabled_rules_table")) {
			this.myEnabledRuleItemList = new ArrayList<EnabledRuleItem>();
		} else if (currentPath.equalsIgnoreCase("productConfigurator/enabled_rules_table/enabled_rule")) {
			this.myEnabledRuleItem = new EnabledRuleItem();
			this.myEnabledRuleItemList.add(this.myEnabledRuleItem);
			
		} else if (currentPath.equalsIgnoreCase("productConfigurator/mapping_table")) {
			this.myMappingItemList = new ArrayList<MappingItem>();
		} else if (currentPath.equalsIgnoreCase("productConfigurator/mapping_table/mapping")) {
			this.myMappingItem = new MappingItem();
			this.myMappingItemList.add(this.myMappingItem);
		} else if (currentPath.equalsIgnoreCase("productConfigurator/formula_table")) {
			this.myFormulaItemList = new ArrayList<FormulaItem>();
		} else if (currentPath.equalsIgnoreCase("productConfigurator/formula_table/formula")) {
			this.myFormulaItem = new FormulaItem();
			this.myFormulaItemList.add(this.myFormulaItem);
		}
	}

	/**
	 * The dispatch runs before the base call, so currentPath still ends with the element being
	 * closed and currentPropertyContent holds its text. Paths are lowercased with the default
	 * locale. data_id and timestamp are tested first by suffix alone, so a product child named
	 * data_id would set the document data ID rather than a product field. The remaining branches
	 * pick the table by path prefix; closing a record element itself also reaches its helper, but
	 * matches no field suffix and changes nothing.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Fill XML-Item-Objects
		if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator")) {
			
			// Data-ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/data_id") && currentPropertyContent.length() > 0)
				this.dataID = Integer.parseInt(currentPropertyContent.toString());
			
			// Timestamp
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/timestamp") && currentPropertyContent.length() > 0)
				this.timestamp = Integer.parseInt(currentPropertyContent.toString());

			//ConfigItem
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/config_table/configuration")) 
				this.doCreateConfigItemEndElement(uri, localName, qName, this.myConfigItem, currentPath, currentPropertyContent);

			//Product
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/product_table/product")) 
				this.doCreateProductConfigItemEndElement(uri, localName, qName, this.myProductConfigItem, currentPath, currentPropertyContent);

			//Steps
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/step_table/step")) 
				this.doCreateStepItemEndElement(uri, localName, qName, this.myStepItem, currentPath, currentPropertyContent);

			//Properties
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/property_table/property")) 
				this.doCreatePropertyItemEndElement(uri, localName, qName, this.myPropertyItem, currentPath, currentPropertyContent);

			//Values
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/value_table/value")) 
				this.doCreateValueItemEndElement(uri, localName, qName, this.myValueItem, currentPath, currentPropertyContent);

			//Disabled Rules
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/disabled_rules_table/disabled_rule")) 
				this.doCreateDisabledRuleItemEndElement(uri, localName, qName, this.myDisabledRuleItem, currentPath, currentPropertyContent);

			//Enabled Rules
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/enabled_rules_table/enabled_rule")) 
				this.doCreateEnabledRuleItemEndElement(uri, localName, qName, this.myEnabledRuleItem, currentPath, currentPropertyContent);

			//Mappings
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/mapping_table/mapping")) 
				this.doCreateMappingItemEndElement(uri, localName, qName, this.myMappingItem, currentPath, currentPropertyContent);

			//Formulas
			else if (currentPath.toLowerCase(Locale.getDefault()).startsWith("productconfigurator/formula_table/formula")) 
				this.doCreateFormulaItemEndElement(uri, localName, qName, this.myFormulaItem, currentPath, currentPropertyContent);

		}
		// Called last so the field helpers above see the path and text of the closing element
		// before the base handler processes the close.
		super.endElement(uri, localName, qName);
	}
	
	/**
	 * Upserts every collected record only after the whole document is read, so dataID is final by
	 * then even if data_id appears late in the document.
	 */
	@Override
	public void endDocument() throws SAXException {
		// Create or update config entry
		if (this.myConfigItem != null) {
			// With a configuration element present, the config record gets both the parsed data ID
			// and the parsed timestamp.
			this.myConfigItem.setDataID(dataID);
			this.myConfigItem.setTimestamp(timestamp);
			ConfigItemDBHelper.upsertConfigItem(this.myConfigItem);
		} else {
			// Without a configuration element a config record is still upserted, carrying only the
			// data ID; the timestamp is not set on it, so it keeps whatever a new ConfigItem
			// starts with.
			this.myConfigItem = new ConfigItem();
			this.myConfigItem.setDataID(dataID);
			ConfigItemDBHelper.upsertConfigItem(this.myConfigItem);
		}
		
		// Proceed all products
		if (this.myProductConfigItemList != null && this.myProductConfigItemList.size() > 0) {
			// Tables are written in a fixed order: products, formulas, steps, properties, values,
			// disabled rules, enabled rules, then mappings. A table that never appeared has a null
			// list, an empty table has an empty list, and both are skipped.
			for (ProductConfigItem productConfigItem : this.myProductConfigItemList) {
				// Every record gets the document's data ID, overwriting any value set earlier;
				// with no data_id element that ID is 1.
				productConfigItem.setDataID(dataID);
				ProductConfigItemDBHelper.upsertProductItem(productConfigItem);
			}
		}

		// Proceed all formulas
		if (this.myFormulaItemList != null && this.myFormulaItemList.size() > 0) {
			for (FormulaItem formulaItem : this.myFormulaItemList) {
				formulaItem.setDataID(dataID);
				FormulaItemDBHelper.upsertFormulaItem(formulaItem);
			}
		}

		// Proceed all steps
		if (this.myStepItemList != null && this.myStepItemList.size() > 0) {
			for (StepItem stepItem : this.myStepItemList) {
				stepItem.setDataID(dataID);
				StepItemDBHelper.upsertStepItem(stepItem);
			}
		}

		// Proceed all properties
		if (this.myPropertyItemList != null && this.myPropertyItemList.size() > 0) {
			for (PropertyItem propertyItem : this.myPropertyItemList) {
				propertyItem.setDataID(dataID);
				PropertyItemDBHelper.upsertPropertyItem(propertyItem);
			}
		}

		// Proceed all values
		if (this.myValueItemList != null && this.myValueItemList.size() > 0) {
			for (ValueItem valueItem : this.myValueItemList) {
				valueItem.setDataID(dataID);
				ValueItemDBHelper.upsertValueItem(valueItem);
			}
		}

		// Proceed all disabled rules
		if (this.myDisabledRuleItemList != null && this.myDisabledRuleItemList.size() > 0) {
			for (DisabledRuleItem disabledRuleItem : this.myDisabledRuleItemList) {
				disabledRuleItem.setDataID(dataID);
				DisabledRuleItemDBHelper.upsertDisabledRuleItem(disabledRuleItem);
			}
		}

		// Proceed all enabled rules
		if (this.myEnabledRuleItemList != null && this.myEnabledRuleItemList.size() > 0) {
			for (EnabledRuleItem enabledRuleItem : this.myEnabledRuleItemList) {
				enabledRuleItem.setDataID(dataID);
				EnabledRuleItemDBHelper.upsertEnabledRuleItem(enabledRuleItem);
			}
		}

		// Proceed all mappings
		if (this.myMappingItemList != null && this.myMappingItemList.size() > 0) {
			// Mapping records get no id of their own from this handler, only property_id and
			// step_id, so the data ID set here is the only other field they carry.
			for (MappingItem mappingItem : this.myMappingItemList) {
				mappingItem.setData_id(dataID);
				MappingItemDBHelper.upsertMappingItem(mappingItem);
			}
		}
		
		// The base endDocument runs only after all records have been passed to their helpers.
		super.endDocument();
	}

	/**
	 * Fills the open product record from one closed child element, chosen by path suffix. id and
	 * parent_id go through Integer.parseInt, so text "12" sets 12 while non-numeric text throws
	 * NumberFormatException out of the SAX callback. Empty text is skipped, leaving the field as
	 * it was.
	 */
	private void doCreateProductConfigItemEndElement(String uri,
			String localName, String qName, ProductConfigItem productConfigItem, String currentPath, StringBuilder currentPropertyContent) {
		// A null record means no product element has opened yet in this parse, and the text is
		// dropped.
		if (productConfigItem != null) {
			// ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && currentPropertyContent.length() > 0)
				productConfigItem.setId(Integer.parseInt(currentPropertyContent.toString()));
			
			// Name
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/name") && currentPropertyContent.length() > 0)
				productConfigItem.setName(currentPropertyContent.toString());

			// Image
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/image") && currentPropertyContent.length() > 0)
				productConfigItem.setImage(currentPropertyContent.toString());
			
			// Parent-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/parent_id") && currentPropertyContent.length() > 0)
				productConfigItem.setParentID(Integer.parseInt(currentPropertyContent.toString()));

			// Info1
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/info1") && currentPropertyContent.length() > 0)
				productConfigItem.setInfo1(currentPropertyContent.toString());

			// Info2
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/info2") && currentPropertyContent.length() > 0)
				productConfigItem.setInfo2(currentPropertyContent.toString());
		}
	}

	/**
	 * Steps follow the same pattern: id, product_id, step_number and formula_id are parsed as
	 * integers, while name, info and image are stored as text. The suffixes include the slash, so
	 * "/product_id" and "/formula_id" do not also match "/id".
	 */
	private void doCreateStepItemEndElement(String uri,
			String localName, String qName, StepItem stepItem, String currentPath, StringBuilder currentPropertyContent) {
		if (stepItem != null) {
			// ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && currentPropertyContent.length() > 0)
				stepItem.setId(Integer.parseInt(currentPropertyContent.toString()));
			
			// Name
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/name") && currentPropertyContent.length() > 0)
				stepItem.setName(currentPropertyContent.toString());

			// Product-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/product_id") && currentPropertyContent.length() > 0)
				stepItem.setProductID(Integer.parseInt(currentPropertyContent.toString()));

			// Step-Number
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/step_number") && currentPropertyContent.length() > 0)
				stepItem.setStepNumber(Integer.parseInt(currentPropertyContent.toString()));

			// Info
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/info") && currentPropertyContent.length() > 0)
				stepItem.setInfo(currentPropertyContent.toString());

			// Image
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/image") && currentPropertyContent.length() > 0)
				stepItem.setImage(currentPropertyContent.toString());

			// Formula-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/formula_id") && currentPropertyContent.length() > 0)
				stepItem.setFormulaID(Integer.parseInt(currentPropertyContent.toString()));
		}
	}

	/**
	 * Properties keep ref_values as raw text through setRefValueID without parsing; only id and
	 * action are parsed as integers.
	 */
	private void doCreatePropertyItemEndElement(String uri,
			String localName, String qName, PropertyItem propertyItem, String currentPath, StringBuilder currentPropertyContent) {
		if (propertyItem != null) {
			// ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && currentPropertyContent.length() > 0)
				propertyItem.setId(Integer.parseInt(currentPropertyContent.toString()));
			
			// Name
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/name") && currentPropertyContent.length() > 0)
				propertyItem.setName(currentPropertyContent.toString());

			// Ref-Value
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/ref_values") && currentPropertyContent.length() > 0)
				propertyItem.setRefValueID(currentPropertyContent.toString());

			// Unit
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/unit") && currentPropertyContent.length() > 0)
				propertyItem.setUnit(currentPropertyContent.toString());

			// Format
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/format") && currentPropertyContent.length() > 0)
				propertyItem.setFormat(currentPropertyContent.toString());

			// Action
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/action") && currentPropertyContent.length() > 0)
				propertyItem.setAction(Integer.parseInt(currentPropertyContent.toString()));
		}
	}

	/**
	 * Value records are the only ones with decimal fields: price, operand, min and max go through
	 * Double.parseDouble after every comma is replaced by a dot, so "12,50" becomes 12.5 and "3"
	 * becomes 3.0.
	 */
	private void doCreateValueItemEndElement(String uri,
			String localName, String qName, ValueItem valueItem, String currentPath, StringBuilder currentPropertyContent) {
		if (valueItem != null) {
			// ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && currentPropertyContent.length() > 0)
				valueItem.setId(Integer.parseInt(currentPropertyContent.toString()));
			
			// Property-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/property_id") && currentPropertyContent.length() > 0)
				valueItem.setPropertyID(Integer.parseInt(currentPropertyContent.toString()));

			// Name
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/name") && currentPropertyContent.length() > 0)
				valueItem.setName(currentPropertyContent.toString());

			// Price
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/price") && currentPropertyContent.length() > 0)
				valueItem.setPrice(Double.parseDouble(currentPropertyContent.toString().replaceAll(",", ".")));

			// Operand
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/operand") && currentPropertyContent.length() > 0)
				valueItem.setOperand(Double.parseDouble(currentPropertyContent.toString().replaceAll(",", ".")));

			// Min
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/min"))
				if (currentPropertyContent.length() > 0) {
					// A non-empty min sets the number, while an empty min element such as <min/>
					// sets the flag from setChangeMinToNull instead. An empty tag is therefore
					// told apart from a missing one, which touches neither.
					valueItem.setMin(Double.parseDouble(currentPropertyContent.toString().replaceAll(",", ".")));
				} else {
					valueItem.setChangeMinToNull(true);
				}
			
			// Max
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/max"))
				if (currentPropertyContent.length() > 0) {
					// max follows the same rule as min: empty text sets the flag from
					// setChangeMaxToNull rather than a number.
					valueItem.setMax(Double.parseDouble(currentPropertyContent.toString().replaceAll(",", ".")));
				} else {
					valueItem.setChangeMaxToNull(true);
				}
			
			// Image
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/image") && currentPropertyContent.length() > 0)
				valueItem.setImage(currentPropertyContent.toString());
			
			// ref_Values
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/ref_values") && currentPropertyContent.length() > 0)
				valueItem.setRefValues(currentPropertyContent.toString());
		}
	}

	/**
	 * Disabled rules read all their fields as integers. disabled_value_id, new_max and new_min use
	 * the same empty-means-flag rule as value min and max, while id, product_id, value_id and
	 * disabled_property_id are simply skipped when empty.
	 */
	private void doCreateDisabledRuleItemEndElement(String uri,
			String localName, String qName, DisabledRuleItem disabledRuleItem, String currentPath, StringBuilder currentPropertyContent) {
		if (disabledRuleItem != null) {
			// ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && currentPropertyContent.length() > 0)
				disabledRuleItem.setId(Integer.parseInt(currentPropertyContent.toString()));
			
			// Product-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/product_id") && currentPropertyContent.length() > 0)
				disabledRuleItem.setProductID(Integer.parseInt(currentPropertyContent.toString()));

			// Value-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/value_id") && currentPropertyContent.length() > 0)
				disabledRuleItem.setValueID(Integer.parseInt(currentPropertyContent.toString()));

			// Disabled Property-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/disabled_property_id") && currentPropertyContent.length() > 0)
				disabledRuleItem.setDisabledPropertyID(Integer.parseInt(currentPropertyContent.toString()));

			// Disabled Value-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/disabled_value_id"))
				if (currentPropertyContent.length() > 0) {
					disabledRuleItem.setDisabledValueID(Integer.parseInt(currentPropertyContent.toString()));
				} else {
					disabledRuleItem.setChangeDisabledValueToNull(true);
				}
			
			// New Max
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/new_max"))
				if (currentPropertyContent.length() > 0) {
					// Unlike value min and max, new_max feeds setMaxValue and new_min feeds
					// setMinValue through Integer.parseInt, so decimal text such as "2.5" throws
					// NumberFormatException here.
					disabledRuleItem.setMaxValue(Integer.parseInt(currentPropertyContent.toString()));
				} else {
					disabledRuleItem.setChangeNewMaxToNull(true);
				}
			
			// New Min
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/new_min"))
				if (currentPropertyContent.length() > 0) {
					disabledRuleItem.setMinValue(Integer.parseInt(currentPropertyContent.toString()));
				} else {
					disabledRuleItem.setChangeNewMinToNull(true);
				}
		}
	}

	/**
	 * Mirrors the disabled-rule reader with enabled_* element names and the enabled setters. The
	 * same three fields, enabled_value_id, new_max and new_min, set a flag when empty, and the
	 * others are skipped when empty.
	 */
	private void doCreateEnabledRuleItemEndElement(String uri,
			String localName, String qName, EnabledRuleItem enabledRuleItem, String currentPath, StringBuilder currentPropertyContent) {
		if (enabledRuleItem != null) {
			// ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && currentPropertyContent.length() > 0)
				enabledRuleItem.setId(Integer.parseInt(currentPropertyContent.toString()));
			
			// Product-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/product_id") && currentPropertyContent.length() > 0)
				enabledRuleItem.setProductID(Integer.parseInt(currentPropertyContent.toString()));

			// Value-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/value_id") && currentPropertyContent.length() > 0)
				enabledRuleItem.setValueID(Integer.parseInt(currentPropertyContent.toString()));

			// Enabled Property-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/enabled_property_id") && currentPropertyContent.length() > 0)
				enabledRuleItem.setEnabledPropertyID(Integer.parseInt(currentPropertyContent.toString()));

			// Enabled Value-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/enabled_value_id"))
				if (currentPropertyContent.length() > 0) {
					enabledRuleItem.setEnabledValueID(Integer.parseInt(currentPropertyContent.toString()));
				} else {
					enabledRuleItem.setChangeEnabledValueToNull(true);
				}
			
			// New Max
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/new_max"))
				if (currentPropertyContent.length() > 0) {
					enabledRuleItem.setMaxValue(Integer.parseInt(currentPropertyContent.toString()));
				} else {
					enabledRuleItem.setChangeNewMaxToNull(true);
				}
			
			// New Min
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/new_min"))
				if (currentPropertyContent.length() > 0) {
					enabledRuleItem.setMinValue(Integer.parseInt(currentPropertyContent.toString()));
				} else {
					enabledRuleItem.setChangeNewMinToNull(true);
				}
		}
	}

	/**
	 * Mappings read only property_id and step_id as integers; any other child element of a mapping
	 * is ignored.
	 */
	private void doCreateMappingItemEndElement(String uri,
			String localName, String qName, MappingItem mappingItem, String currentPath, StringBuilder currentPropertyContent) {
		if (mappingItem != null) {
			// Property-ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/property_id") && currentPropertyContent.length() > 0)
				mappingItem.setPropertyID(Integer.parseInt(currentPropertyContent.toString()));
			
			// Step-ID
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/step_id") && currentPropertyContent.length() > 0)
				mappingItem.setStepID(Integer.parseInt(currentPropertyContent.toString()));

		}
	}

	/**
	 * The formula text comes from the calculation element and is stored unchanged through
	 * setFormula; only id is parsed as an integer.
	 */
	private void doCreateFormulaItemEndElement(String uri,
			String localName, String qName, FormulaItem formulaItem, String currentPath, StringBuilder currentPropertyContent) {
		if (formulaItem != null) {
			// ID
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && currentPropertyContent.length() > 0)
				formulaItem.setId(Integer.parseInt(currentPropertyContent.toString()));
			
			// Calculation
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/calculation") && currentPropertyContent.length() > 0)
				formulaItem.setFormula(currentPropertyContent.toString());

		}
	}

	/**
	 * Reads the two configuration fields: basic_table as text and show_step_price as an integer
	 * via Integer.parseInt. data_id or timestamp placed under configuration never reach here,
	 * because endElement tests those two suffixes first.
	 */
	private void doCreateConfigItemEndElement(String uri,
			String localName, String qName, ConfigItem configItem, String currentPath, StringBuilder currentPropertyContent) {
		if (configItem != null) {
			// Basic-Table
			if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/basic_table") && currentPropertyContent.length() > 0)
				configItem.setBasicTable(currentPropertyContent.toString());
			
			// Show Step Price
			else if (currentPath.toLowerCase(Locale.getDefault()).endsWith("/show_step_price") && currentPropertyContent.length() > 0)
				configItem.setShowStepPrice(Integer.parseInt(currentPropertyContent.toString()));

		}
	}

}
