/*
 * Hosts a tabbed ViewPager whose tabs carry custom icon and label views. onCreate connects the
 * adapter and TabLayout, inflates one tab view per page and records its icon and label in tabList
 * by page index. onPageSelected is the one place that recolours the tabs and shows or hides the
 * toolbar actions, so it runs on every page change and once at start-up. The add and sync actions
 * reach fragments at fixed adapter positions 4 and 3. onPageSelected reads tabList by page index,
 * so every page's tab must have been recorded before it runs.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.fragment.FavoriteFragment;
import com.evdezo.barojob.fragment.GroupFragment;
import com.evdezo.barojob.pagerAdapter.MainPagerPagerAdapter;

import java.util.ArrayList;

public class MainPagerActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private Context mContext;
    private MainPagerPagerAdapter mainPagerPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MenuItem action_add, action_sync;
    private int currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pager);

        mContext = this;
        Intent intent = getIntent();
        // The page to open first comes from the launching intent and defaults to page 0.
        currentItem = intent.getIntExtra("currentItem", 0);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //액션바 아이콘을 업 네비게이션 형태로 표시합니다.
        getSupportActionBar().setDisplayShowHomeEnabled(true); //홈 아이콘을 표시합니다.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);//뒤로가기 버튼 이미지 지정


        mainPagerPagerAdapter = new MainPagerPagerAdapter(getSupportFragmentManager(), mContext);

        //뷰페이저 설정
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(mainPagerPagerAdapter);
        // Up to five pages on each side of the current one stay alive instead of being destroyed
        // when the user swipes away.
        viewPager.setOffscreenPageLimit(5);

        //탭 설정
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates the tabs from the adapter, so getTabAt below can only find
        // them after this call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        //탭별 커스텀 뷰 설정
        if (mainPagerPagerAdapter != null) {
            for (int i = 0; i < mainPagerPagerAdapter.getCount(); i++) {
                final TabLayout.Tab tab1 = tabLayout.getTabAt(i);

                if (tab1 != null) {
                    View view = getLayoutInflater().inflate(R.layout.tab_main, null);
                    ImageView iv_tab = (ImageView) view.findViewById(R.id.iv_tab);
                    TextView tv_alarm_count = (TextView) view.findViewById(R.id.tv_alarm_count);
                    TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
                    tv_tab.setText(mainPagerPagerAdapter.getPageTitle(i));

                    // 탭 스타일 설정 적용
                    int iconId = getResources().getIdentifier("menu0" + (i + 1) + "_off", "drawable", getPackageName());
                    iv_tab.setImageResource(iconId);

                    Tab itemTab = new Tab();
                    itemTab.iv_tab = iv_tab;
                    itemTab.tv_tab = tv_tab;
                    // tabList is filled in tab order, so its index matches the page position used
                    // in onPageSelected.
                    tabList.add(itemTab);

                    // Whichever branch runs, the count badge ends up hidden on every tab.
                    if (i == 1) {
                        tv_alarm_count.setVisibility(View.GONE);
                    } else {
                        tv_alarm_count.setVisibility(View.GONE);
                    }
                    tab1.setCustomView(view);
                }
            }
        }

        // The listener is attached first, so a start page other than the current one runs
        // onPageSelected and sets the tab colours and menu. The call after it covers the case
        // where the start page is already the current one.
        viewPager.setCurrentItem(currentItem);
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // The add action assumes the fragment at adapter position 4 is a GroupFragment.
            case R.id.action_add:
                if (mainPagerPagerAdapter != null) {
                    ((GroupFragment) mainPagerPagerAdapter.getCurrentFragment(4)).addGroup();
                }
                break;
            // The sync action assumes the fragment at adapter position 3 is a FavoriteFragment.
            case R.id.action_sync:
                ((FavoriteFragment) mainPagerPagerAdapter.getCurrentFragment(3)).syncFavorite();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // 메뉴 설정
        getMenuInflater().inflate(R.menu.menu_main_pager, menu);

        // The items are kept so initActionMenu can toggle them on later page changes. The menu can
        // be built after onCreate's first onPageSelected call, so visibility is set again here.
        action_add = menu.findItem(R.id.action_add);
        action_sync = menu.findItem(R.id.action_sync);
        initActionMenu();

        return true;
    }

    /**
     * Shows sync only on page 3 and add only on page 4. Nothing happens until the menu has been
     * inflated and action_add is set.
     */
    public void initActionMenu() {
        if (action_add != null) {
            PagerAdapter adp = viewPager.getAdapter();
            if (adp != null) {
                action_sync.setVisible(viewPager.getCurrentItem() == 3);
                action_add.setVisible(viewPager.getCurrentItem() == 4);
            }
            else {
                action_sync.setVisible(false);
                action_add.setVisible(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        initActionMenu();

        // Each pass recolours every tab. For position 2, tab 2 gets "menu03_on" and the accent
        // colour, and all the others get their "_off" icon and grey text.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            Tab tab = tabList.get(i);
            int iconId;

            if (i == position) {
                iconId = getResources().getIdentifier("menu0" + (i + 1) + "_on", "drawable", getPackageName());
                tab.tv_tab.setTextColor(Color.parseColor("#2eabd0"));
            } else {
                iconId = getResources().getIdentifier("menu0" + (i + 1) + "_off", "drawable", getPackageName());
                tab.tv_tab.setTextColor(Color.parseColor("#606060"));
            }
            tab.iv_tab.setImageResource(iconId);
            // The title is written again on every selection, so a changed adapter title shows up
            // on the next page change.
            tab.tv_tab.setText(mainPagerPagerAdapter.getPageTitle(i));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private ArrayList<Tab> tabList = new ArrayList<>();

    /**
     * Holds the icon and label views of one custom tab.
     */
    class Tab {
        ImageView iv_tab;
        TextView tv_tab;
    }
}
