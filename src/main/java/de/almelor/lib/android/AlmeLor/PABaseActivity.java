/*
 * Keeps its own list of fragments beside the support FragmentManager, so that the last list entry
 * is the fragment shown in the content container, and forwards show and hide events to fragments
 * that implement PABaseFragmentListener. pushFragment hides the current top and then adds or shows
 * the new fragment. popFragment, popToRoot and onBackPressed remove entries and show the one
 * beneath. showDetailsFragment can instead swap a fragment into a separate details container,
 * tracked in its own field. myActualFragment records the fragment last made current and decides
 * whether a back press is first offered to a PABaseDialogFragment.
 */
package de.almelor.lib.android.AlmeLor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class PABaseActivity extends FragmentActivity {
	/**
	 * Created by the first pushFragment and null until then, so every reader checks for null; the
	 * last element is the visible content fragment.
	 */
	protected List<Fragment> mFragmentStack;
	/**
	 * Set only by the details branch of showDetailsFragment, and cleared by onBackPressed once the
	 * fragment is no longer added.
	 */
	protected Fragment mVisibleDetailsFragment;
	/**
	 * Last fragment pushed or shown; popFragment sets it to null when fewer than two entries
	 * remain.
	 */
	protected Fragment myActualFragment;
	
	public Fragment getMyActualFragment() {
		return myActualFragment;
	}

	public Fragment getmVisibleDetailsFragment() {
		return mVisibleDetailsFragment;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the top of the list receives resume and pause events, because the fragments beneath
		// it are hidden.
		if (mFragmentStack != null && mFragmentStack.size() > 0) {
			Fragment fragmentToShow = mFragmentStack.get(mFragmentStack.size() - 1);
			if (fragmentToShow instanceof PABaseFragmentListener) {
				((PABaseFragmentListener)fragmentToShow).onShow();
			}
		}
   	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mFragmentStack != null && mFragmentStack.size() > 0) {
			Fragment fragmentToHide = mFragmentStack.get(mFragmentStack.size() - 1);
			if (fragmentToHide instanceof PABaseFragmentListener) {
				((PABaseFragmentListener)fragmentToHide).onHide();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Hides the current top, then either adds the fragment to CONTENT_VIEW_ID under the tag, or
	 * shows it if that tag is already registered or the fragment is already added; in both cases
	 * the fragment is appended to the list.
	 */
	public void pushFragment(Fragment fragment, String fragmentTag, boolean saveInstance) {

		if (mFragmentStack == null) {
			mFragmentStack = new ArrayList<Fragment>();
		}

		Fragment fragmentToHide = null;
		if (mFragmentStack.size() > 0) {
			fragmentToHide = mFragmentStack.get(mFragmentStack.size() - 1);
		}

		// Pushing the fragment that is already on top commits nothing and only updates
		// myActualFragment.
		if (fragment != fragmentToHide) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction t = fragmentManager.beginTransaction();
			if (fragmentToHide != null) {
				t.hide(fragmentToHide);
				if (fragmentToHide instanceof PABaseFragmentListener) {
					((PABaseFragmentListener)fragmentToHide).onHide();
				}
			}
			
			if (fragmentManager.findFragmentByTag(fragmentTag) == null && !fragment.isAdded()) {
				t.add(R.id.CONTENT_VIEW_ID, fragment, fragmentTag);
				mFragmentStack.add(fragment);
				// With saveInstance false, the back stack entry is named after the tag, so
				// onBackPressed can match it to the list top; with true there is no entry, and a
				// back press falls through to popFragment.
				if (saveInstance == false) {
					t.addToBackStack(fragmentTag);
				}
			}
			else {
				//fragment already exist, so just show it
				t.show(fragment);
				// The fragment is appended again even though it was pushed before.
				mFragmentStack.add(fragment);
				if (fragment instanceof PABaseFragmentListener) {
					((PABaseFragmentListener)fragment).onShow();
				}
			}
			
			t.commit();
			// Runs the transaction at once, so isAdded and findFragmentByTag already reflect it
			// when the method returns.
			fragmentManager.executePendingTransactions();
		}
		myActualFragment = fragment;
	}
	
	/**
	 * Returns null when no fragment has the tag, and also when the fragment found is not a
	 * PABaseDialogFragment, because the failed cast is caught.
	 */
	public PABaseDialogFragment checkForPABaseDialogFragment(String tagToCheck) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		PABaseDialogFragment fragment = null;
		try {
			fragment = (PABaseDialogFragment)fragmentManager.findFragmentByTag(tagToCheck);
		}
		catch (Exception ex) {
			fragment = null;
		}
		
		return fragment;
	}
	
	/**
	 * Acts only when the list holds two or more entries: it hides the top, removes it from the
	 * list and shows the entry beneath. For example, [A, B] becomes [A], and A is shown and
	 * becomes current. With fewer entries nothing is committed, but myActualFragment still becomes
	 * null. The FragmentManager back stack is not touched.
	 */
	public void popFragment() {
		if (mFragmentStack != null) {
			Fragment fragmentToHide = null;
			Fragment fragmentToShow = null;
			this.myActualFragment = null;
			if (mFragmentStack.size() > 1) {
				fragmentToHide = mFragmentStack.get(mFragmentStack.size() - 1);
				
				fragmentToShow = mFragmentStack.get(mFragmentStack.size() - 2);
				this.myActualFragment = fragmentToShow;
			}

			if (fragmentToHide != fragmentToShow) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction t = fragmentManager.beginTransaction();

				if (fragmentToHide != null) {
					t.hide(fragmentToHide);
					if (fragmentToHide instanceof PABaseFragmentListener) {
						((PABaseFragmentListener)fragmentToHide).onHide();
					}
					mFragmentStack.remove(fragmentToHide);
				}

				if (fragmentToShow != null) {
					t.show(fragmentToShow);
					if (fragmentToShow instanceof PABaseFragmentListener) {
						((PABaseFragmentListener)fragmentToShow).onShow();
					}
				}
				
				t.commit();
				fragmentManager.executePendingTransactions();
			}
		}
	}

	/**
	 * First unwinds the FragmentManager back stack one entry at a time, removing the list top
	 * whenever its tag equals the entry name; then pops the remaining list entries until one is
	 * left.
	 */
	public void popToRoot() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		boolean popFromStack = false;
		while (fragmentManager.getBackStackEntryCount() > 0) {
			// pop backstack
			android.support.v4.app.FragmentManager.BackStackEntry bsentry = fragmentManager
					.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
			String bsEntryTag = bsentry.getName();
			if (mFragmentStack != null && mFragmentStack.size() > 0) {
				Fragment fragmentToHide = mFragmentStack.get(mFragmentStack.size() - 1);
				if (fragmentToHide.getTag() != null && fragmentToHide.getTag().equals(bsEntryTag)) {
					if (fragmentToHide instanceof PABaseFragmentListener) {
						((PABaseFragmentListener)fragmentToHide).onHide();
					}
					mFragmentStack.remove(fragmentToHide);
					popFromStack = true;
				}
			}
			fragmentManager.popBackStackImmediate();
		}
		// popFromStack is true only when the list existed, so the size calls are reached only with
		// a non-null list; the fragment left at the bottom becomes current and is told it is
		// shown.
		if (popFromStack && mFragmentStack.size() <= 1) {
			myActualFragment = mFragmentStack.size() > 0 ? mFragmentStack.get(mFragmentStack.size() - 1) : null;
			if (myActualFragment instanceof PABaseFragmentListener) {
				((PABaseFragmentListener)myActualFragment).onShow();
			}
		}
		// Entries pushed with saveInstance true have no back stack entry, so only this loop
		// removes them.
		while (mFragmentStack != null && mFragmentStack.size() > 1) {
			popFragment();
		}
	}
	
	/**
	 * Performs the same unwinding as popToRoot, but skips the final popFragment loop and never
	 * updates myActualFragment or calls onShow.
	 */
	public void popToRootIgnoreSplitMaster() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		while (fragmentManager.getBackStackEntryCount() > 0) {
			// pop backstack
			android.support.v4.app.FragmentManager.BackStackEntry bsentry = fragmentManager
					.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
			String bsEntryTag = bsentry.getName();
			if (mFragmentStack != null && mFragmentStack.size() > 0) {
				Fragment fragmentToHide = mFragmentStack.get(mFragmentStack.size() - 1);
				if (fragmentToHide.getTag() != null && fragmentToHide.getTag().equals(bsEntryTag)) {
					if (fragmentToHide instanceof PABaseFragmentListener) {
						((PABaseFragmentListener)fragmentToHide).onHide();
					}
					mFragmentStack.remove(fragmentToHide);
				}
			}
			fragmentManager.popBackStackImmediate();
		}
	}

	/**
	 * When xLargeDetails is false this is a plain push into the content container, and
	 * addToBackStack is ignored; otherwise the fragment goes into DETAILS_VIEW_ID and replaces the
	 * tracked details fragment.
	 */
	public void showDetailsFragment(Fragment fragment, String fragmentTag, boolean saveInstance, boolean xLargeDetails, boolean addToBackStack) {
		if (xLargeDetails == false) {
			pushFragment(fragment, fragmentTag, saveInstance);
		} else {
			if (fragment != mVisibleDetailsFragment) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction t = fragmentManager.beginTransaction();

				if (mVisibleDetailsFragment != null) {
					t.hide(mVisibleDetailsFragment);
					if (mVisibleDetailsFragment instanceof PABaseFragmentListener) {
						((PABaseFragmentListener)mVisibleDetailsFragment).onHide();
					}
				}
				
				// If the tag is already registered, saveInstance true just shows the given
				// fragment, while false replaces whatever the details container holds.
				if (fragmentManager.findFragmentByTag(fragmentTag) != null) {
					if (saveInstance) {
						t.show(fragment);
						if (fragment instanceof PABaseFragmentListener) {
							((PABaseFragmentListener)fragment).onShow();
						}
					}
					else {
						// We want to shutdown the old fragment
						t.replace(R.id.DETAILS_VIEW_ID, fragment, fragmentTag);
						if (addToBackStack) {
							t.addToBackStack(fragmentTag);
						}
					}
				} else {
					t.add(R.id.DETAILS_VIEW_ID, fragment, fragmentTag);
					if (addToBackStack) {
						t.addToBackStack(fragmentTag);
					}
				}
				
				// The previously current dialog fragment is barred from changing the title before
				// the details fragment takes over as current.
				if (myActualFragment instanceof PABaseDialogFragment) {
					((PABaseDialogFragment)myActualFragment).setChangeTitleAllowed(false);
				}
				
				mVisibleDetailsFragment = fragment;
				t.commit();
				fragmentManager.executePendingTransactions();
			}
			// This also runs when the fragment is already visible, so a repeated call makes the
			// details fragment current again.
			myActualFragment = mVisibleDetailsFragment;
		}
	}

	/**
	 * Gives the current PABaseDialogFragment the first chance, and a false return consumes the
	 * press. Otherwise there are three cases: pop the top back stack entry and keep the list in
	 * step with it, pop the list when it has at least two entries, or hand the press to the parent
	 * activity or the default handling.
	 */
	@Override
	public void onBackPressed() {
		// fetch backstackentry - check tag's for removal from list
		boolean keepOnGoing = true;
		if (myActualFragment instanceof PABaseDialogFragment
				) {
			keepOnGoing = ((PABaseDialogFragment)myActualFragment).onBackPressed();
		}

		if (keepOnGoing) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.getBackStackEntryCount() > 0) {
				// pop backstack
				android.support.v4.app.FragmentManager.BackStackEntry bsentry = fragmentManager
						.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
				String bsEntryTag = bsentry.getName();
				boolean popFromStack = false;
				if (mFragmentStack != null && mFragmentStack.size() > 0) {
					Fragment fragmentToHide = mFragmentStack.get(mFragmentStack.size() - 1);

					// The list top is removed only when its tag equals the entry name, so popping
					// a details entry from showDetailsFragment leaves the list alone.
					if (fragmentToHide.getTag() != null
							&& fragmentToHide.getTag().equals(bsEntryTag)) {
						if (fragmentToHide instanceof PABaseFragmentListener) {
							((PABaseFragmentListener)fragmentToHide).onHide();
						}
						mFragmentStack.remove(mFragmentStack.get(mFragmentStack.size() - 1));
						popFromStack = true;
					}				
				}
				
				// Pops the top back stack entry, which reverses the add and hide recorded in that
				// transaction.
				super.onBackPressed();
				
				// Drops the details reference when the pop just removed that fragment.
				if (mVisibleDetailsFragment != null && !mVisibleDetailsFragment.isAdded()) {
					mVisibleDetailsFragment = null;
				}
				if (popFromStack) {
					// For example, with a list of [A, B] where B was pushed under tag "b": entry
					// "b" is popped, the list becomes [A], A becomes current and receives onShow.
					myActualFragment = mFragmentStack.size() > 0 ? mFragmentStack.get(mFragmentStack.size() - 1) : null;
				}
				
				if (mFragmentStack != null && mFragmentStack.size() > 0 && popFromStack) {
					Fragment fragmentToShow = mFragmentStack.get(mFragmentStack.size() - 1);
					if (fragmentToShow instanceof PABaseFragmentListener) {
						((PABaseFragmentListener)fragmentToShow).onShow();
					}
				}
			} else if (mFragmentStack != null && mFragmentStack.size() > 1) {
				popFragment();
			} else {
				// getParent is non-null only when this activity is embedded in another, which then
				// handles the press.
				if (getParent() != null) {
					getParent().onBackPressed();
				} else {
					super.onBackPressed();
				}
			}
		}
	}
}
