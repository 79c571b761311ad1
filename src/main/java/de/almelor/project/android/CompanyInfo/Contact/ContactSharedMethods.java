/*
 * Adapter that feeds a fixed list of prebuilt ScrollView pages to a ViewPager. The object for each
 * page is the view itself. instantiateItem, destroyItem and isViewFromObject therefore all work on
 * the same instance.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.List;

/**
 * This class provides some shared methods for the contact form
 */
public class ContactSharedMethods {

	/**
	 * Shows the pages of a tabbed contact form, one ScrollView per tab.
	 */
	public static class ContactViewPagerAdapter extends PagerAdapter {

		private List<ScrollView> myPageList;

		/**
		 * The list is held, not copied. Changing it later needs notifyDataSetChanged on the
		 * adapter.
		 */
		public ContactViewPagerAdapter(List<ScrollView> pageList) {
			myPageList = pageList;
		}

		@Override
		public int getCount() {
			return myPageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ScrollView myPage = myPageList.get(position);
			// A view that still has a parent cannot be added again, so destroyItem must have
			// removed the page before the pager asks for it once more.
			container.addView(myPage);
			return myPage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
