/*
 * Shows a paged list of recommended cars for an optional city, with pull-to-refresh, loading more
 * at the bottom and a scroll-to-top button. page and hasMore are shared state: a refresh resets
 * them to 1 and true, reaching the bottom increments page, and an error steps it back. loadCars
 * builds the request, runs it on the io scheduler and handles the JSON array on the main thread,
 * where page 1 replaces cars, later pages append and an empty page sets hasMore false. Tapping a
 * row opens the detail screen with that car's id.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.caltevio.adapter.CarListAdapter;
import app.network.ApiClient;
import com.caltevio.component.NetHintView;
import com.privetor.data.Data;
import com.privetor.data.HomeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.privetor.activity.CarDetailActivity;
import com.privetor.activity.NoFragmentActivity;

/**
 * 什么车值得买
 */
public class ValueBuyCarActivity extends NoFragmentActivity {

  @butterknife.BindView(R.id.detection_list) ListView list;
  @butterknife.BindView(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;
  @butterknife.BindView(R.id.netHint) NetHintView mViewStub;
  @butterknife.BindView(R.id.back) ImageButton icon1;

  private View scrollTopButton;
  private CarListAdapter adapter;
  /**
   * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to redraw.
   */
  private List<HomeInfo.CarListBean.CarListBeanInner> cars = new ArrayList<>();
  /**
   * 1-based page of the request being made or last made.
   */
  private int page = 1;
  /**
   * Set false by an empty page; it stops bottom-scroll loading until a pull-to-refresh resets it.
   */
  private boolean hasMore = true;
  private String city;
  /**
   * First visible position from the previous onScroll, used to tell scroll direction.
   */
  private int lastFirstVisible = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_detection_new);
    ButterKnife.bind(this);

    initTitle("什么车值得买", R.drawable.left_arrow, 0);
    icon1.setOnClickListener(this);

    mViewStub.setBadReloadClick(this);

    scrollTopButton = findViewById(R.id.scroll_top);
    scrollTopButton.setOnClickListener(this);

    // The city name is turned into an id in loadCars and only sent when that id is positive.
    city = getIntent().getStringExtra("city");

    setupList();

    refreshLayout.setColorSchemeResources(R.color.orange);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // Resetting to page 1 makes the response replace the list rather than append to it.
        hasMore = true;
        page = 1;
        loadCars();
      }
    });
    loadCars();
  }

  private void setupList() {
    adapter = new CarListAdapter(this, cars);

    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes cars directly because the adapter was built on that same list.
        HomeInfo.CarListBean.CarListBeanInner info = cars.get(position);

        Intent intent = new Intent(ValueBuyCarActivity.this, CarDetailActivity.class);
        intent.putExtra("id", info.getId());
        startActivity(intent);
      }
    });
    list.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
          // Loads more only when scrolling has stopped, the last row is visible, more pages may
          // exist and no load is running. With 20 rows and the last visible position at 19, page
          // goes from 1 to 2.
          if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore
              && !refreshLayout.isRefreshing()) {
            page++;
            loadCars();
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem != lastFirstVisible) {
          // The button shows when moving back up away from the top. For example, from 5 to 3 it
          // shows, from 5 to 8 it hides, and from 3 to 0 it hides.
          if (firstVisibleItem != 0 && firstVisibleItem <= lastFirstVisible) {
            scrollTopButton.setVisibility(View.VISIBLE);
          } else {
            scrollTopButton.setVisibility(View.GONE);
          }
          lastFirstVisible = firstVisibleItem;
        }
      }
    });
  }

  private void loadCars() {
    // The refreshing flag also marks a load in flight, which the scroll listener checks before
    // paging.
    if (!refreshLayout.isRefreshing()) {
      refreshLayout.measure(0, 0);
      refreshLayout.setRefreshing(true);
    }
    scrollTopButton.setVisibility(View.GONE);
    Map<String, String> params = new HashMap<>();
    params.put("page", page + "");
    int cityID = Data.getCityID(city);
    // The city filter is sent only for a resolved positive id.
    if (cityID > 0) {
      params.put("city", cityID + "");
    }
    // Raw subscriber, so onNext casts the emitted item to a JSON array itself.
    ApiClient.request(true, ApiClient.SERVER, "car/worth_car_list", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
      @Override public void onNext(Object o) {
        handleResponse((com.google.gson.JsonArray) o);
      }

      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {
        if (cars == null || cars.size() == 0) {
          mViewStub.showBadNetwork();
        } else {
          showToastMessage("网络操作失败");
        }
        // Undoing the increment makes the next bottom scroll retry the same page; page 1 is never
        // taken below 1.
        if (page > 1) {
          page--;
        }
        refreshLayout.setRefreshing(false);
      }

      public void handleResponse(com.google.gson.JsonArray json) {
        refreshLayout.setRefreshing(false);

        mViewStub.setVisibility(View.GONE);
        com.google.gson.Gson parser = new com.google.gson.Gson();
        List<HomeInfo.CarListBean.CarListBeanInner> result = (List<HomeInfo.CarListBean.CarListBeanInner>) parser.fromJson(json, new com.google.gson.reflect.TypeToken<List<HomeInfo.CarListBean.CarListBeanInner>>(){}.getType());
        // A null parse shows the bad-network state, while an empty page only marks the end of the
        // list.
        if (result == null) {
          mViewStub.showBadNetwork();
        } else if (result.size() <= 0) {
          //没有更多数据
          hasMore = false;
          showToastMessage("没有更多数据了");
        } else {
          // Page 1 replaces the list, and any later page is appended to it.
          if (page == 1) {
            cars.clear();
          }
          cars.addAll(result);
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.scroll_top:
        // Resetting this keeps the jump to position 0 from reading as an upward scroll.
        lastFirstVisible = 0;
        adapter.notifyDataSetChanged();
        list.setSelection(0);
        scrollTopButton.setVisibility(View.GONE);
        break;
      case R.id.retry_load:
        // The hint view was given this activity as its reload handler in onCreate; retry reloads
        // the current page.
        mViewStub.setVisibility(View.GONE);
        loadCars();
        break;
    }
  }
}
