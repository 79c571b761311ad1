/*
 * Drives the configurator that the Chooser opens as FragmentID_104 against the server's
 * configurator.xml, checking its menu, steps, rules, running total and saved configurations.
 * openConfigurator starts the app, gets past the first start's ad, switches to tab ID_1 and opens
 * the Configurator entry; the chooser and fragment it sets are read by every view helper. Each
 * action goes through a helper that touches the view and then calls layOut, which runs the looper
 * for 300 ms so the fragment's response is on screen before the next assertion. Expected totals
 * are compared as displayed text and match the hand-worked sums in the class comment.
 */
package de.almelor.project.android.CompanyInfo.ProductConfigurator;

import static de.almelor.project.android.CompanyInfo.host.AppHost.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.almelor.project.android.CompanyInfo.Chooser.ChooserActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.host.AppHost;

/**
 * The configurator as the Chooser's entry 104 opens it, against configurator.xml of the content
 * server's replacement. Totals by hand from that data set (electric desk): frame 390; desktop
 * 150 x 80 cm at 0.02 per cm2 = 240 (630); oak veneer 60 + memory handset 49 (739); cable tray 35 +
 * monitor arm 79 (853); two desks: 853 x 2 = 1706.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductConfiguratorFragmentTest {

	/**
	 * Set by openConfigurator; back presses go to this activity, and screenshots are taken of its
	 * window.
	 */
	private ChooserActivity chooser;
	/**
	 * Looked up again by tag each time openEntry runs, so after re-entering it refers to the new
	 * fragment.
	 */
	private ProductConfiguratorFragment fragment;

	// --- the jobs ---

	@Test
	public void loadingStoresTheDataSetAndWithoutNetworkUsesTheStoredOne() throws Exception {
		openConfigurator();
		// The menu holds two buttons: New configuration, and a second one that opens saved
		// configurations and stays disabled while none exist.
		assertEquals(2, menu().getChildCount());
		assertEquals("New configuration", ((Button) menu().getChildAt(0)).getText().toString());
		// nothing saved yet
		assertFalse(menu().getChildAt(1).isEnabled());
		// Several configurator.xml requests may reach the server; reducing to the second argument
		// keeps the last one.
		String request = AppHost.server().received().stream().filter(r -> r.startsWith("GET /files/configurator.xml")).reduce((first, last) -> last).get();
		// The request must ask for language en and carry the word Basic after the query; what
		// follows is not checked.
		assertTrue(request, request.startsWith("GET /files/configurator.xml?l=en Basic "));
		// One query joins eight counts with '|' so that a single string comparison checks them
		// all. ProductConfigItem and StepItem are counted for dataID 1; PropertyItem, ValueItem,
		// DisabledRuleItem, EnabledRuleItem, MappingItem and FormulaItem are counted over whole
		// tables.
		assertEquals("2|7|9|17|3|2|9|4", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase,
				"SELECT (SELECT count(*) FROM ProductConfigItem WHERE dataID = ?) || '|' || (SELECT count(*) FROM StepItem WHERE dataID = ?)"
						+ " || '|' || (SELECT count(*) FROM PropertyItem) || '|' || (SELECT count(*) FROM ValueItem) || '|' || (SELECT count(*) FROM DisabledRuleItem)"
						+ " || '|' || (SELECT count(*) FROM EnabledRuleItem) || '|' || (SELECT count(*) FROM MappingItem) || '|' || (SELECT count(*) FROM FormulaItem)",
				new String[] { "1", "1" }));

		// the products of the data set with their pictures
		click((Button) menu().getChildAt(0));
		// The product list is the product container's first child.
		ListView products = (ListView) productContainer().getChildAt(0);
		assertEquals(3, products.getCount());
		// getChildAt returns only rows that have been laid out, so the list is laid out before its
		// rows are read.
		layOut();
		assertEquals("Office desk", text(products.getChildAt(1), R.id.pc_productSelection_Name));
		assertEquals("Fixed or height-adjustable frame", text(products.getChildAt(1), R.id.pc_productSelection_Info1));
		assertEquals("Wall shelf", text(products.getChildAt(2), R.id.pc_productSelection_Name));
		ImageView deskImage = (ImageView) products.getChildAt(1).findViewById(R.id.pc_productSelection_Image);
		// Pictures load asynchronously; the drawable must be a bitmap before its centre can be
		// sampled.
		assertTrue(AppHost.runUntil(() -> deskImage.getDrawable() instanceof BitmapDrawable, 10000));
		// assertColour allows each channel to differ by up to 11.
		assertColour(0xFF1E6FB8, centre(deskImage));
		screenshot("configurator_products");

		// without network: back to the chooser and in again; the request fails, the stored data
		// set is used
		ConnectivityManager cm = (ConnectivityManager) AppHost.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info and the server stopped, the app's request fails, so the
		// products can only come from the stored data set.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost.stopServer();
		// Two back presses with a layout between them go from the product list back to the
		// chooser.
		chooser.onBackPressed();
		layOut();
		chooser.onBackPressed();
		// openEntry again waits for the two menu buttons, which now have to come from the stored
		// data.
		openEntry();
		click((Button) menu().getChildAt(0));
		products = (ListView) productContainer().getChildAt(0);
		assertEquals(3, products.getCount());
		layOut();
		assertEquals("Office desk", text(products.getChildAt(1), R.id.pc_productSelection_Name));
		assertEquals("Wall shelf", text(products.getChildAt(2), R.id.pc_productSelection_Name));
	}

	@Test
	public void electricDeskRulesAndRunningTotalStepByStep() throws Exception {
		openConfigurator();
		// Position 1 is the office desk, the row whose name the first test checks.
		chooseProduct(1);

		// step 1: single choice list, its picture
		assertEquals("Frame", label(0));
		ImageView stepImage = (ImageView) content().findViewById(R.id.product_configurator_step_image);
		assertTrue(AppHost.runUntil(() -> stepImage.getDrawable() != null, 10000));
		assertColour(0xFFE65100, centre(stepImage));
		// OK stays disabled until a frame has been chosen.
		assertFalse(ok().isEnabled());
		chooseInList("Electric lift frame");
		// The frame alone costs 390.
		assertEquals("Total: 390.00 EUR", price());
		click(ok());

		// step 2: numbers within the range the electric frame's enabled rule sets (120 - 180)
		List<EditText> fields = all(content(), EditText.class);
		// This range comes from the electric frame's enabled rule. The width's own range, 100 -
		// 200, shows in the next test.
		assertEquals("Width (120 - 180 cm)", label(0));
		assertEquals("Depth (60 - 90 cm)", label(1));
		type(fields.get(0), "190");
		// A value above the range puts an error on the field and keeps OK disabled.
		assertEquals("Maximum: 180", fields.get(0).getError().toString());
		assertFalse(ok().isEnabled());
		// Done puts a number outside the range on its limit
		fields.get(0).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("180", fields.get(0).getText().toString());
		assertNull(fields.get(0).getError());
		type(fields.get(0), "110");
		assertEquals("Minimum: 120", fields.get(0).getError().toString());
		assertFalse(ok().isEnabled());
		type(fields.get(0), "150");
		assertNull(fields.get(0).getError());
		// A depth of 80 lies inside 60 - 90, so with both fields valid the total is updated.
		type(fields.get(1), "80");
		// 150 * 80 * 0.02 = 240 on top of 390; v1 is taken for value 1, not inside v12
		assertEquals("Total: 630.00 EUR", price());
		click(ok());

		// step 3: two spinners; the lift control is shown by the electric frame's enabled rule
		assertEquals("Surface", label(0));
		assertEquals("Lift control", label(1));
		// The spinner lists its values and then the "Please choose" entry; items() leaves out only
		// null items.
		assertEquals("[White laminate, Oak veneer, Linoleum, Please choose]", items(spinner(0)));
		select(spinner(0), "Oak veneer");
		// OK stays disabled while the lift control has no choice.
		assertFalse(ok().isEnabled());
		select(spinner(1), "Memory handset");
		// Choosing in the second spinner must not reset the first.
		assertEquals("Oak veneer", spinner(0).getSelectedItem().toString());
		// 630 + 60 (oak veneer) + 49 (memory handset) = 739.
		assertEquals("Total: 739.00 EUR", price());
		screenshot("configurator_spinners");
		click(ok());

		// step 4: multiple choice
		assertEquals("Extras", label(0));
		List<CheckBox> boxes = all(content(), CheckBox.class);
		// Box 0 is the cable tray, box 1 the monitor arm and box 2 the drawer unit, as the
		// summaries in this class show.
		assertEquals(3, boxes.size());
		click(boxes.get(0));
		click(boxes.get(1));
		// 739 + 35 + 79 = 853.
		assertEquals("Total: 853.00 EUR", price());
		click(ok());

		// step 5: the quantity multiplies the total; 25 is outside 1 - 20
		EditText quantity = all(content(), EditText.class).get(0);
		type(quantity, "25");
		assertEquals("Maximum: 20", quantity.getError().toString());
		assertFalse(ok().isEnabled());
		type(quantity, "2");
		// 853 x 2 = 1706.
		assertEquals("Total: 1706.00 EUR", price());
		click(ok());

		assertEquals("Total: 1706.00 EUR", summaryPrice());
		// summary() writes each row as its label and values; values of a multiple choice are
		// joined with " / ".
		assertEquals("[Frame: Electric lift frame, Width: 150, Depth: 80, Surface: Oak veneer, Lift control: Memory handset,"
				+ " Extras: Cable tray / Monitor arm, Quantity: 2]", summary().toString());
	}

	@Test
	public void otherFramesRulesHideTheLiftControlAndLinoleumAndLimitTheWidth() throws Exception {
		openConfigurator();
		chooseProduct(1);
		// The oak frame costs 180, as the total below works out.
		chooseInList("Oak frame");
		click(ok());
		// no rule for the oak frame's width: the value's own range
		assertEquals("Width (100 - 200 cm)", label(0));
		// 200 is the top of the range and is accepted without an error.
		type(all(content(), EditText.class).get(0), "200");
		type(all(content(), EditText.class).get(1), "60");
		// 180 + 200 * 60 * 0.02 = 420
		assertEquals("Total: 420.00 EUR", price());
		click(ok());
		// the width's disabled rule hides the lift control, the oak frame's hides linoleum: the
		// surface is alone in its step and becomes a list
		assertEquals(1, content().getChildCount() - 1);
		// Only two surfaces remain once linoleum is hidden, and as a list the step shows no
		// "Please choose" entry.
		assertEquals("[White laminate, Oak veneer]", items(all(content(), ListView.class).get(0)));

		// back to the frame, which keeps its choice, and the steel frame instead: its disabled rule
		// limits the width to 160
		chooser.onBackPressed();
		layOut();
		assertEquals("Width (100 - 200 cm)", label(0));
		chooser.onBackPressed();
		layOut();
		ListView frames = all(content(), ListView.class).get(0);
		// The frame list still has the oak frame checked.
		assertEquals("Oak frame", String.valueOf(frames.getItemAtPosition(frames.getCheckedItemPosition())));
		chooseInList("Steel frame");
		click(ok());
		// The steel frame's disabled rule caps the width at 160.
		assertEquals("Width (100 - 160 cm)", label(0));
		EditText width = all(content(), EditText.class).get(0);
		type(width, "170");
		assertEquals("Maximum: 160", width.getError().toString());
		screenshot("configurator_range");
	}

	@Test
	public void wallShelfLengthKeepsItsMaximumAndTicksStayWithAChosenFinish() throws Exception {
		// the content's editor lets the length start at 0 and adds fixings beside the finish
		try (AutoCloseable edit = AppHost.editServerFile("configurator.xml", xml -> xml.replace("<min>40</min>", "<min>0</min>")
				.replace("</property_table>", "<property><id>10</id><name>Fixings</name><action>1</action></property></property_table>")
				.replace("</value_table>", "<value><id>18</id><property_id>10</property_id><name>Wall plugs</name><price>4</price></value>"
						+ "<value><id>19</id><property_id>10</property_id><name>Hidden brackets</name><price>18</price></value></value_table>")
				.replace("</mapping_table>", "<mapping><property_id>10</property_id><step_id>7</step_id></mapping></mapping_table>"))) {
			openConfigurator();
		}
		// Position 2 is the wall shelf.
		chooseProduct(2);
		EditText length = all(content(), EditText.class).get(0);
		type(length, "170");
		// The minimum was lowered, but the maximum of 160 still holds.
		assertEquals("Maximum: 160", length.getError().toString());
		assertFalse(ok().isEnabled());
		type(length, "100");
		// 100 * 0.45
		assertEquals("Total: 45.00 EUR", price());
		click(ok());

		// the wall plugs ticked before the finish is chosen stay ticked, and unticked they are not priced
		click(all(content(), CheckBox.class).get(0));
		select(spinner(0), "White lacquer");
		// The boxes are looked up again after the finish is chosen.
		List<CheckBox> boxes = all(content(), CheckBox.class);
		// The tick set before the finish was chosen has survived.
		assertTrue(boxes.get(0).isChecked());
		// Unticking the wall plugs removes their 4; the hidden brackets add 18 instead.
		click(boxes.get(0));
		click(boxes.get(1));
		// 45 + 25 + 18
		assertEquals("Total: 88.00 EUR", price());
		click(ok());
		assertEquals("Total: 88.00 EUR", summaryPrice());
		// Only ticked values appear in the summary, so the wall plugs are absent.
		assertEquals("[Length: 100, Finish: White lacquer, Fixings: Hidden brackets]", summary().toString());
	}

	@Test
	public void resultIsSavedRenamedLoadedWithItsTotalAndDeleted() throws Exception {
		openConfigurator();
		chooseProduct(1);
		// steel frame 120; desktop 100 x 60 cm = 120 (240); oak veneer 60 (300); cable tray 35 +
		// drawer unit 149 (484); three desks: 1452
		chooseInList("Steel frame");
		click(ok());
		type(all(content(), EditText.class).get(0), "100");
		type(all(content(), EditText.class).get(1), "60");
		click(ok());
		// The surface is a list here, not a spinner; the summary below has no lift control.
		chooseInList("Oak veneer");
		click(ok());
		List<CheckBox> boxes = all(content(), CheckBox.class);
		click(boxes.get(0));
		// Boxes 0 and 2 are the cable tray and the drawer unit.
		click(boxes.get(2));
		click(ok());
		type(all(content(), EditText.class).get(0), "3");
		click(ok());
		assertEquals("Total: 1452.00 EUR", summaryPrice());

		// save under a name, then rename it at once
		click(summaryButton("Save"));
		// The latest dialog is the name dialog that Save just opened.
		Dialog save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.product_configuration_name_input)).setText("Reception desk");
		click(save.findViewById(R.id.product_configuration_name_ok));
		// A new name closes the dialog straight away.
		assertFalse(save.isShowing());
		// After saving, the summary offers Rename and Delete in place of Save.
		assertEquals("[New configuration, Rename, Delete]", summaryButtons());
		click(summaryButton("Rename"));
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText newName = (EditText) rename.findViewById(R.id.product_configuration_name_input);
		// The rename dialog opens filled in with the current name.
		assertEquals("Reception desk", newName.getText().toString());
		newName.setText("Reception desk B");
		click(rename.findViewById(R.id.product_configuration_name_ok));
		// Besides the saved entry, SavedProductItem holds a row named ProductConfigTemp. Renaming
		// replaced the name rather than adding a row.
		assertEquals("ProductConfigTemp,Reception desk B", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase,
				"SELECT group_concat(name) FROM (SELECT name FROM SavedProductItem ORDER BY name)", null));
		// renamed to the name it has: the note that the name is in use, and OK keeps it
		click(summaryButton("Rename"));
		// OK is pressed without changing the text, so the same name is submitted.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.product_configuration_name_ok));
		Dialog decision = ShadowDialog.getLatestDialog();
		assertEquals("The name \"Reception desk B\" is in use already.", ((TextView) decision.findViewById(R.id.dialog_decision_info)).getText().toString());
		click(decision.findViewById(R.id.dialog_decision_ok));
		// Confirming the note leaves the names exactly as they were.
		assertEquals("ProductConfigTemp,Reception desk B", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase,
				"SELECT group_concat(name) FROM (SELECT name FROM SavedProductItem ORDER BY name)", null));

		// load it from the menu: its total is worked out again from the stored choices
		click(summaryButton("New configuration"));
		chooser.onBackPressed();
		layOut();
		// Now that one configuration is saved, the menu's second button is enabled.
		assertTrue(menu().getChildAt(1).isEnabled());
		click((Button) menu().getChildAt(1));
		ListView saved = (ListView) productContainer().getChildAt(0);
		// Only the saved configuration is listed; ProductConfigTemp does not appear.
		assertEquals(1, saved.getCount());
		layOut();
		assertEquals("Reception desk B", ((TextView) saved.getChildAt(0).findViewById(R.id.pc_productSelection_Name)).getText().toString());
		assertEquals("Office desk", ((TextView) saved.getChildAt(0).findViewById(R.id.pc_productSelection_Info1)).getText().toString());
		saved.performItemClick(null, 0, saved.getItemIdAtPosition(0));
		layOut();
		// The total is worked out again from the stored choices and matches 1452.
		assertEquals("Total: 1452.00 EUR", summaryPrice());
		assertEquals("[Frame: Steel frame, Width: 100, Depth: 60, Surface: Oak veneer, Extras: Cable tray / Drawer unit, Quantity: 3]",
				summary().toString());
		screenshot("configurator_summary");

		// delete it: the list of saved configurations is empty again
		click(summaryButton("Delete"));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button confirms the deletion.
		click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(0, ((ListView) productContainer().getChildAt(0)).getCount());
		// Only ProductConfigTemp is left.
		assertEquals("ProductConfigTemp", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase,
				"SELECT group_concat(name) FROM SavedProductItem", null));
	}

	@Test
	public void savingOverAnExistingNameKeepsOnlyTheNewChoices() throws Exception {
		openConfigurator();
		// The first shelf is saved as "Shelf" with a white lacquer finish.
		saveShelf("White lacquer", "Shelf");
		// a second shelf under the same name: OK on the note that the name is in use overwrites it
		click(summaryButton("New configuration"));
		chooser.onBackPressed();
		layOut();
		saveShelf("Natural oil", "Shelf");
		// Saving under a name in use brings up the note, and its OK overwrites the old entry.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_decision_ok));
		// one saved product of that name, and the only saved choices (the working entry has ID 0)
		// are the new shelf's
		assertEquals("1|100,Natural oil", DatabaseUtils.stringForQuery(CompanyInfoApplication.companyInfoDatabase,
				"SELECT (SELECT count(*) FROM SavedProductItem WHERE name = ?) || '|' || (SELECT group_concat(selectedValue)"
						+ " FROM (SELECT selectedValue FROM SavedInformation WHERE savedProductID <> ? ORDER BY _id))", new String[] {"Shelf", "0"}));
	}

	// --- helpers: the app as a person uses it ---

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String summaryPrice() {
		return ((TextView) view(R.id.product_configurator_summaryPrice)).getText().toString();
	}

	private Button summaryButton(String text) {
		// Buttons are matched by their exact text; without a match the error lists the texts that
		// are there.
		for (Button b : all(view(R.id.product_configurator_summaryButtonContainer), Button.class))
			if (b.getText().toString().equals(text))
				return b;
		throw new AssertionError("no button " + text + " in " + summaryButtons());
	}

	private String summaryButtons() {
		List<String> texts = new ArrayList<>();
		for (Button b : all(view(R.id.product_configurator_summaryButtonContainer), Button.class))
			texts.add(b.getText().toString());
		return texts.toString();
	}

	/** A wall shelf of 100 cm (45) with the given finish, saved under the given name from its summary. */
	private void saveShelf(String finish, String name) {
		chooseProduct(2);
		type(all(content(), EditText.class).get(0), "100");
		click(ok());
		// The finish is picked from a list, so in the unedited data set the finish step shows a
		// list.
		chooseInList(finish);
		click(ok());
		click(summaryButton("Save"));
		Dialog save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.product_configuration_name_input)).setText(name);
		click(save.findViewById(R.id.product_configuration_name_ok));
	}

	private void openConfigurator() throws Exception {
		// get() blocks until the start activity is available.
		CompanyInfoStartActivity activity = AppHost.startApp().get();
		assertTrue(AppHost.runUntil(() -> activity.getTabWidget().getTabCount() > 0, 20000));
		// the first start's ad over the tabs
		AppHost.runUntil(() -> activity.findViewById(R.id.ad_image) != null && activity.findViewById(R.id.ad_image).hasOnClickListeners(), 10000);
		activity.onBackPressed();
		AppHost.runUntil(() -> activity.findViewById(R.id.ad_image) == null, 10000);
		// Tab ID_1 holds the chooser.
		activity.getTabHost().setCurrentTabByTag("ID_1");
		chooser = (ChooserActivity) activity.getLocalActivityManager().getActivity("ID_1");
		openEntry();
	}

	private void openEntry() {
		Button entry = null;
		// The last button labelled Configurator wins; if there is none, entry stays null and the
		// click fails.
		for (Button b : all(chooser.findViewById(R.id.chooserOuterLayout), Button.class))
			if (b.getText().toString().equals("Configurator"))
				entry = b;
		click(entry);
		fragment = (ProductConfiguratorFragment) chooser.getSupportFragmentManager().findFragmentByTag("FragmentID_104");
		assertNotNull(fragment);
		// The fragment counts as ready when its view exists and the visible menu has its two
		// buttons.
		assertTrue(AppHost.runUntil(() -> fragment.getView() != null && menu().getVisibility() == View.VISIBLE && menu().getChildCount() == 2, 20000));
	}

	private void chooseProduct(int position) {
		click((Button) menu().getChildAt(0));
		ListView products = (ListView) productContainer().getChildAt(0);
		// The click is made without a row view, so only the position and id reach the listener.
		products.performItemClick(null, position, products.getItemIdAtPosition(position));
		layOut();
	}

	private ViewGroup menu() {
		return (ViewGroup) view(R.id.product_configurator_menuContainer);
	}

	private ViewGroup productContainer() {
		return (ViewGroup) view(R.id.product_configurator_productContainer);
	}

	private ViewGroup content() {
		return (ViewGroup) view(R.id.product_configurator_contentContainer);
	}

	private View view(int id) {
		return fragment.getView().findViewById(id);
	}

	private Button ok() {
		// The OK button is the first child of the button container.
		return (Button) ((ViewGroup) view(R.id.product_configurator_buttonContainer)).getChildAt(0);
	}

	private String price() {
		return ((TextView) view(R.id.product_configurator_price)).getText().toString();
	}

	/** The label of the n-th property of the step on screen (the bold text of its container). */
	private String label(int n) {
		// Child 0 of the content is not a property, so the n-th property is child n + 1. A list
		// property has no text first, so its label is the first row built by the adapter.
		ViewGroup property = (ViewGroup) content().getChildAt(n + 1);
		View first = property.getChildAt(0);
		if (first instanceof ListView)
			first = ((ListView) first).getAdapter().getView(0, null, (ListView) first);
		return ((TextView) first).getText().toString();
	}

	private void chooseInList(String value) {
		ListView list = all(content(), ListView.class).get(0);
		// Every item whose text matches is clicked, with no break. If nothing matches, nothing is
		// clicked and the later assertions fail.
		for (int i = 0; i < list.getCount(); i++)
			if (value.equals(String.valueOf(list.getItemAtPosition(i))))
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
		layOut();
	}

	private Spinner spinner(int n) {
		return all(content(), Spinner.class).get(n);
	}

	private static String items(android.widget.AdapterView<?> list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) != null)
				items.add(String.valueOf(list.getItemAtPosition(i)));
		return items.toString();
	}

	private void select(Spinner spinner, String value) {
		// the spinner has told its first selection before the person picks
		layOut();
		for (int i = 0; i < spinner.getCount(); i++)
			if (value.equals(String.valueOf(spinner.getItemAtPosition(i))))
				spinner.setSelection(i);
		// Lays out again so the selection is handled before the caller checks prices or items.
		layOut();
	}

	private void type(EditText field, String text) {
		// The field gets focus before its text is set, as it would when a person types.
		field.requestFocus();
		field.setText(text);
		layOut();
	}

	private List<String> summary() {
		List<String> rows = new ArrayList<>();
		// Starts at 1 to skip the content's first child. Each row's child 0 is the label, and
		// child 1 holds the value texts.
		for (int i = 1; i < content().getChildCount(); i++) {
			LinearLayout row = (LinearLayout) content().getChildAt(i);
			List<String> values = new ArrayList<>();
			for (TextView value : all(row.getChildAt(1), TextView.class))
				values.add(value.getText().toString());
			rows.add(((TextView) row.getChildAt(0)).getText() + ": " + String.join(" / ", values));
		}
		return rows;
	}

	private static void click(View view) {
		// performClick would still call the listener on a disabled view, so this makes clicking a
		// control no person could press fail.
		assertTrue(view.isEnabled());
		view.performClick();
		layOut();
	}

	private static void layOut() {
		// The condition is never true, so the wait always takes the full 300 ms; the result is
		// ignored.
		AppHost.runUntil(() -> false, 300);
	}

	private static int centre(ImageView image) {
		android.graphics.Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Samples the centre pixel: for a 100 x 100 bitmap, that is (50, 50).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The placeholder's colour, give or take the decoder's rounding. */
	private static void assertColour(int expected, int actual) {
		// Each of the four bytes is compared in turn: blue at shift 0, green at 8, red at 16,
		// alpha at 24. Each must differ by less than 12; for example, 0xB8 against 0xC2 differs by
		// 10 and passes.
		for (int shift = 0; shift < 32; shift += 8)
			assertTrue(Integer.toHexString(actual), Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 12);
	}

	private void screenshot(String name) throws IOException {
		// Prints where the screenshot was written so it can be found after the run.
		System.out.println("screenshot: " + AppHost.screenshot(chooser.getWindow().getDecorView().getRootView(), name));
	}
}
