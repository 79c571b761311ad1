/*
 * Drives the Files tab (id 11) and a master-detail entry's file list against the served files.xml.
 * The tests follow one row's button through Download, Cancel and Delete, and check its progress,
 * the stored file, and the view and send intents. A held server is used to cancel a running
 * download. Other tests check pull-to-refresh and the per-list cache file "Files_<id>.ser", which
 * is reloaded when the tab's timestamp in configuration.xml grows. The helpers read rows through
 * the fragment's list and items through the adapter, so data and views can be checked apart.
 */
package de.almelor.project.android.CompanyInfo.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.MasterDetails.MasterDetailsWebViewFragment;
import de.almelor.project.android.CompanyInfo.Portal.PortalActivity;
import de.almelor.project.android.CompanyInfo.Portal.PortalTest;
import de.almelor.project.android.CompanyInfo.host.AppHost;
import de.almelor.project.android.CompanyInfo.host.ContentScreensHost;
import de.calmero.project.android.smingo.calmero.R;

/** The Files tab (id 11, type Files) against files.xml of the content server's replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {

	/**
	 * Waits for three rows and then another 500 ms, so that each row's button and size text are
	 * bound before the tests read them.
	 */
	private static FilesActivity openFiles() throws Exception {
		CompanyInfoStartActivity app = AppHost.startAtTab(11);
		FilesActivity files = AppHost.tab(app, 11);
		assertTrue(AppHost.runUntil(() -> rows(files.mFilesFragment) == 3, 10000));
		AppHost.runUntil(() -> false, 500);
		return files;
	}

	/**
	 * Package-visible, unlike the other helpers, so other test classes in this package can read a
	 * files list too.
	 */
	static ListView list(FilesListFragment fragment) {
		return fragment.mList.getListView();
	}

	static int rows(FilesListFragment fragment) {
		ListView list = list(fragment);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static View row(FilesListFragment fragment, int position) {
		ListView list = list(fragment);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static Button button(FilesListFragment fragment, int position) {
		return (Button) row(fragment, position).findViewById(R.id.files_button);
	}

	/**
	 * Reads the model object from the adapter, not from the row view, so download state and link
	 * are checked where the list keeps them.
	 */
	private static FileItem item(FilesListFragment fragment, int position) {
		return (FileItem) list(fragment).getAdapter().getItem(position);
	}

	/**
	 * Rebuilds the path the download is expected to use: the app's files directory plus the file
	 * name taken from the item's link.
	 */
	private static File local(FilesActivity files, int position) {
		return new File(FilesSharedMethods.getFilesDirectoryPath(files), FilesSharedMethods.getFileNameFromURL(item(files.mFilesFragment, position).getLink()));
	}

	/**
	 * Confirms the most recent alert dialog with its positive button, then waits up to 2 seconds
	 * for it to close, so the callers check state only after the confirmed action ran.
	 */
	private static void answerYes() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(() -> !dialog.isShowing(), 2000);
	}

	@Test
	public void aFileDownloadsWithProgressThenOpensWithItsTypeSharesItsLinkAndIsDeleted() throws Exception {
		FilesActivity files = openFiles();
		FilesListFragment fragment = files.mFilesFragment;
		assertEquals("Price list 2026", ((TextView) row(fragment, 0).findViewById(R.id.files_Title)).getText().toString());
		// The size text comes from files.xml, and the downloaded file's length is later checked
		// against the same 854.
		assertEquals("854 bytes", ((TextView) row(fragment, 0).findViewById(R.id.files_Size)).getText().toString());
		assertEquals("Download", button(fragment, 0).getText().toString());
		// a file of type video has no download button
		assertEquals(View.GONE, button(fragment, 2).getVisibility());
		System.out.println("screenshot: " + AppHost.screenshot(files.getParent().getWindow().getDecorView(), "files"));

		// The label switches to Cancel at once on the click, before any data arrives.
		button(fragment, 0).performClick();
		assertEquals("Cancel", button(fragment, 0).getText().toString());
		FileItem pdf = item(fragment, 0);
		// Both conditions are needed, because the processing flag can clear before the button is
		// rebound to Delete.
		assertTrue(AppHost.runUntil(() -> !pdf.getIsDownLoadProcessing() && "Delete".contentEquals(button(fragment, 0).getText()), 10000));
		assertEquals(100, pdf.getDownloadProgress().getProgress());
		// into the app's folder on external storage
		File local = local(files, 0);
		assertTrue(local.getPath().endsWith("/Calmero/files/pricelist_2026.pdf"));
		assertEquals(854, local.length());

		// a downloaded file opens with ACTION_VIEW and its MIME type
		list(fragment).performItemClick(row(fragment, 0), 0, 0);
		Intent view = shadowOf((Application) AppHost.context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("application/pdf", view.getType());

		// the send button shares the link
		row(fragment, 0).findViewById(R.id.files_button_send).performClick();
		Intent send = shadowOf((Application) AppHost.context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Price list 2026", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text ends with the item's remote link, not the local path.
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(pdf.getLink()));

		// and the downloaded file can be deleted
		button(fragment, 0).performClick();
		answerYes();
		assertFalse(local.exists());
		assertEquals("Download", button(fragment, 0).getText().toString());
	}

	@Test
	public void cancelStopsARunningDownloadAndLeavesNoFile() throws Exception {
		FilesActivity files = openFiles();
		FilesListFragment fragment = files.mFilesFragment;
		FileItem text = item(fragment, 1);
		File local = local(files, 1);
		// The held server does not answer until the resource is closed, so the download stays in
		// progress long enough to be cancelled.
		try (AutoCloseable slowServer = ContentScreensHost.holdServer()) {
			// the download starts and waits for the server's answer
			button(fragment, 1).performClick();
			assertTrue(AppHost.runUntil(text::getIsDownLoadProcessing, 5000));
			assertTrue(row(fragment, 1).findViewById(R.id.files_DownloadProgress).isShown());
			// The second click is Cancel and asks for confirmation, answered by answerYes.
			button(fragment, 1).performClick();
			answerYes();
			assertEquals("Download", button(fragment, 1).getText().toString());
		}
		// the server answers after all: the cancelled download keeps nothing
		assertTrue(AppHost.runUntil(() -> text.getDownloadTask() == null, 5000));
		AppHost.runUntil(() -> false, 2000);
		assertFalse(local.exists());
		assertFalse(text.getIsDownLoadProcessing());
		assertEquals("Download", button(fragment, 1).getText().toString());
	}

	/**
	 * Replaces the closing </files> tag, so the spare-parts entry becomes the fourth file and the
	 * document stays well formed.
	 */
	private static final String SPARE_PARTS = "  <file>\n    <title>Spare parts catalogue</title>\n    <type>application/pdf</type>\n"
			+ "    <link>{base}/files/documents/spare_parts.pdf</link>\n  </file>\n</files>";

	@Test
	public void pullToRefreshShowsWhatChanged() throws Exception {
		FilesActivity files = openFiles();
		try (AutoCloseable edited = AppHost.editServerFile("files.xml", xml -> xml.replace("</files>", SPARE_PARTS)
				.replace("Updated in January", "Updated in March"))) {
			AppHost.pullDown(files.mFilesFragment.mList);
			assertTrue(AppHost.runUntil(() -> rows(files.mFilesFragment) == 4, 10000));
		}
		AppHost.runUntil(() -> false, 500);
		// Row 0's second subtitle is expected to show the edited text, so the refresh rebinds
		// existing rows as well as adding new ones.
		assertEquals("Updated in March", ((TextView) row(files.mFilesFragment, 0).findViewById(R.id.files_Subtitle2)).getText().toString());
		assertEquals("Spare parts catalogue", ((TextView) row(files.mFilesFragment, 3).findViewById(R.id.files_Title)).getText().toString());
	}

	@Test
	public void theListIsCachedPerItemAndLoadedAgainWhenTheConfigurationIsNewer() throws Exception {
		openFiles();
		// The list of tab 11 is cached under a file name built from the tab id.
		assertTrue(AppHost.context().getFileStreamPath("Files_11.ser").exists());
		try (AutoCloseable edited = AppHost.editServerFile("files.xml", xml -> xml.replace("</files>", SPARE_PARTS))) {
			// the next start shows the cached list: the tab's timestamp in the configuration is the same
			FilesActivity cached = AppHost.tab(AppHost.startAtTab(11), 11);
			assertTrue(AppHost.runUntil(() -> rows(cached.mFilesFragment) == 3, 10000));
			// Waits another 1.5 seconds to show that no late server load adds the fourth row.
			AppHost.runUntil(() -> false, 1500);
			assertEquals(3, rows(cached.mFilesFragment));

			// a newer timestamp of the tab in the configuration loads the list from the server again
			try (AutoCloseable newer = AppHost.editServerFile("configuration.xml", xml -> xml.replaceFirst(
					"(<id>11</id>(?:(?!</tab>)[\\s\\S])*<timestamp>)1700000000(</timestamp>)", "$11700000500$2"))) {
				// With the newer tab timestamp, the cache must be ignored and the list loaded from
				// the server, which shows four rows.
				FilesActivity reloaded = AppHost.tab(AppHost.startAtTab(11), 11);
				assertTrue(AppHost.runUntil(() -> rows(reloaded.mFilesFragment) == 4, 10000));
			}
		}
	}

	@Test
	public void theDocumentsButtonOfAMasterDetailEntryWithFilesurlListsItsFiles() throws Exception {
		// Opens portal 5 and taps the first entry of its "Service questions" list, which should
		// show the master-detail web view with a documents button in the title bar.
		PortalActivity portal = PortalTest.openPortal(5);
		ListView questions = PortalTest.list(portal, "Service questions");
		questions.performItemClick(questions.getChildAt(0), 0, 0);
		AppHost.runUntil(() -> false, 200);
		assertTrue(portal.getMyActualFragment() instanceof MasterDetailsWebViewFragment);
		View documents = CompanyInfoApplication.customTitleBar.findViewWithTag(MasterDetailsWebViewFragment.kMasterDetailsFilesListButton);
		assertTrue(documents.isShown());

		// The documents button replaces the portal's current fragment with a file list; its cache
		// file uses id 0, not a tab id.
		documents.performClick();
		AppHost.runUntil(() -> false, 200);
		FilesListFragment fragment = (FilesListFragment) portal.getMyActualFragment();
		assertTrue(AppHost.runUntil(() -> rows(fragment) == 1, 10000));
		AppHost.runUntil(() -> false, 500);
		assertEquals("Care guide", ((TextView) row(fragment, 0).findViewById(R.id.files_Title)).getText().toString());
		assertEquals("Download", button(fragment, 0).getText().toString());
		assertTrue(AppHost.context().getFileStreamPath("Files_0.ser").exists());
	}
}
