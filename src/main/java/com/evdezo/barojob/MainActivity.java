package com.evdezo.barojob;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evdezo.barojob.activity.RequestDetailsFragmentActivity;
import com.evdezo.barojob.dialog.UserJoinDetailsDialog;
import com.evdezo.barojob.fragment.AdminMenuFragment;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.fragment.MainMenuFragment;
import com.evdezo.barojob.myUtils.AuthorityUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.pagerAdapter.MainPagerAdapter;
import com.evdezo.barojob.widget.CustomActivity;
import com.evdezo.barojob.widget.MainFragment;

/**
 * Main screen: the chatting-room and show-more pages, with the side menu (the admin menu for an
 * admin or a regional admin). It keeps the push item LogoActivity hands on until a page opens it.
 */
public class MainActivity extends CustomActivity {

	private DrawerLayout drawer;
	private MainFragment menuFragment;
	private Object pushItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_pager);
		// a recreated screen has opened its push already
		pushItem = savedInstanceState == null ? getIntent().getSerializableExtra("pushItem") : null;
		// a listing's push (types 8 to 10) opens that listing; no page takes it
		if (pushItem instanceof Request) {
			startActivity(new Intent(this, RequestDetailsFragmentActivity.class).putExtra("item", (Request) pushItem));
			pushItem = null;
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.app_name);

		drawer = (DrawerLayout) findViewById(R.id.drawer);
		User user = MainApplication.mUser;
		if (user != null && ("Y".equals(user.getAdmin_fl())
				|| (user.getAdmin_address_code() != null && !user.getAdmin_address_code().equals(""))))
			menuFragment = AdminMenuFragment.newInstance();
		else
			menuFragment = MainMenuFragment.newInstance();
		if (getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) != null)
			menuFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.frame_main_menu);
		else
			getSupportFragmentManager().beginTransaction().add(R.id.frame_main_menu, menuFragment).commit();
		// A new-member push (J1 type 2) opens the member's join details for approval.
		if (pushItem instanceof User && user != null)
			new UserJoinDetailsDialog(this, (User) pushItem, null).show(getSupportFragmentManager(), "user_join");

		// Both pages need a signed-in user; a guest gets the menu with its login and join entries.
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		if (user == null) {
			tabLayout.setVisibility(View.GONE);
			drawer.openDrawer(Gravity.LEFT);
			return;
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.getTabAt(0).setText(R.string.tab_chatting);
		tabLayout.getTabAt(1).setText(R.string.tab_show_more);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The main menu lists the writing modes only after refresh.
		if (menuFragment instanceof MainMenuFragment)
			menuFragment.refresh();
		// AuthorityUtil answers from the signed-in member's authorities, loaded here.
		AuthorityUtil.refresh(this);
	}

	public Object getPushItem() {
		return pushItem;
	}

	public void setPushItem(Object pushItem) {
		this.pushItem = pushItem;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (menuFragment instanceof MainMenuFragment)
				((MainMenuFragment) menuFragment).scrollTop();
			drawer.openDrawer(Gravity.LEFT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void closeDrawer() {
		super.closeDrawer();
		drawer.closeDrawers();
	}

	@Override
	public void onBackPressed() {
		if (drawer.isDrawerOpen(Gravity.LEFT))
			closeDrawer();
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login asked for by CustomUtil.checkLogin restarts the app through LogoActivity.
		if (requestCode == StaticValues.GO_LOGIN && resultCode == RESULT_OK)
			finish();
	}
}
