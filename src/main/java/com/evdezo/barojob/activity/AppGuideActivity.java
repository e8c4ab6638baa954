/*
 * Shows the usage guide as a one-page ViewPager of images, with a side menu drawer. onCreate sets
 * up the toolbar with a custom right-hand button that opens the drawer, reuses or adds
 * MainMenuFragment in the drawer frame, and attaches SectionsPagerAdapter. Each page is a
 * PlaceholderFragment that gets a drawable id through its arguments and shows it once its view
 * exists. Back closes an open drawer before it leaves the screen.
 */
package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.MainMenuFragment;
import com.evdezo.barojob.widget.CustomActivity;

public class AppGuideActivity extends CustomActivity implements View.OnClickListener {

	private DrawerLayout drawer;
	private MainMenuFragment mainMenuFragment;

	private SectionsPagerAdapter mSectionsPagerAdapter;

	private TabLayout tabLayout;

	private ViewPager mViewPager;

	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_pager);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Inflated with no parent; the MATCH_PARENT params given in the second setCustomView call
		// make it fill the action bar.
		View title = LayoutInflater.from(this).inflate(R.layout.actionbar_menu_right, null);
		getSupportActionBar().setCustomView(title);
		ActionBar.LayoutParams headerLparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(title, headerLparams);

		((ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.btn_menu_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDrawer();
			}
		});
		

		drawer = (DrawerLayout) findViewById(R.id.drawer);
		//Fragment
		mainMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentById(R.id.frame_main_menu);
		// After re-creation the fragment manager may already hold the menu fragment, so it is
		// added only when the lookup finds nothing; this keeps a second copy out of the frame.
		if (mainMenuFragment == null) {
			mainMenuFragment = MainMenuFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.frame_main_menu, mainMenuFragment).commit();
		}

		TextView textView = (TextView) findViewById(R.id.tv_title);
		tv_title = textView;
		tv_title.setText("이용안내");
		
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);
		// Tabs stay linked to the pager but are hidden, since the adapter reports a single page.
		tabLayout.setVisibility(View.GONE);
		
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Scrolls the menu back to its top before opening, and does nothing if the drawer is already
	 * open.
	 */
	public void openDrawer() {
		if (!drawer.isDrawerOpen(Gravity.LEFT)) {
			mainMenuFragment.scrollTop();
			drawer.openDrawer(Gravity.LEFT);
		}
	}

	@Override
	public void closeDrawer() {
		super.closeDrawer();
		drawer.closeDrawers();
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press; only when it is closed or missing does the activity
		// handle back normally.
		if (drawer != null && drawer.isDrawerOpen(Gravity.LEFT)) {
			closeDrawer();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Only position 0 has an image; any other position would get id 0, which the fragment
		 * treats as no image.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class
			// below).
			int drawableId = 0;

			if (position == 0) {
				drawableId = R.drawable.app_guide_1;
			}
			return PlaceholderFragment.newInstance(drawableId);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return "사용방법";
				case 1:
					return "일당예시표";
				case 2:
					return "이용규칙";
			}
			return null;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		
		private ImageView image;
		
		private int drawableId;

		public PlaceholderFragment() {
		}

		/**
		 * Returns a new instance of this fragment showing the given drawable.
		 */
		public static PlaceholderFragment newInstance(int drawableId) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt("drawableId", drawableId);

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_app_guide, container, false);

			// Kept in a field so onViewCreated can set the picture once the view exists.
			image = (ImageView) rootView.findViewById(R.id.image);

			return rootView;
		}
		
		
		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			Bundle data = getArguments();
			
			// Defaults to 0 when the key is absent; only positive ids are loaded, so 0 leaves the
			// image empty.
			drawableId = data.getInt("drawableId", 0);
			
			if(drawableId > 0){
				image.setImageDrawable(getResources().getDrawable(drawableId));
			}
		}
	}


	@Override
	public void onClick(View view) {


	}
}
