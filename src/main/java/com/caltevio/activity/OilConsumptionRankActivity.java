/*
 * Shows a ranking of car series by fuel consumption for one car level chosen from the title bar.
 * onCreate starts loadCarLevels, which fetches the level list on a background thread and posts it
 * to the handler. On success the handler fills the level lists, hands the title to
 * TitleClickListener, and requests the ranking for the level whose name matches the title text.
 * Picking a level in the title popup comes back through the same handler, renames the title and
 * reloads the ranking. Ranking JSON is parsed into rankList, which RankAdapter renders; tapping a
 * row opens FilterCarListActivity for that series. Any failure shows the network hint, and ReLoad
 * retries whichever step has not yet succeeded.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.component.NetHintView;
import com.caltevio.component.TitleClickListener;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.caltevio.data.OilConsumptionBean;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;
import app.network.ApiClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.NoFragmentActivity;
import java.util.List;

public class OilConsumptionRankActivity extends NoFragmentActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    ImageButton icon2;
    @BindView(R.id.header_rl)
    RelativeLayout headerRl;
    @BindView(R.id.listview)
    ListView listview;

    /**
     * Backing list for both RankAdapter and the row click listener. It is cleared and refilled in
     * place and never replaced, so the adapter always reads the same instance.
     */
    private ArrayList<OilConsumptionBean> rankList = new ArrayList<>();

    private RankAdapter adapter = new RankAdapter();

    /**
     * Level display names in the same order as twoInfoList. The same list object is passed to
     * TitleClickListener as its popup choices.
     */
    private ArrayList<String> brandNames = new ArrayList<>();
    /**
     * Each entry pairs a display name (getMain) with the value sent as car_level (getAttach). It
     * stays empty until a level load succeeds, and ReLoad uses that emptiness to decide what to
     * retry.
     */
    private ArrayList<TwoInfo> twoInfoList = new ArrayList<>();

    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.netHintView)
    NetHintView netHintView;
    @BindView(R.id.content)
    LinearLayout content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_consumption_rank);
        ButterKnife.bind(this);
        // The adapter and row click listener are attached before any data arrives; the list stays
        // empty until showRankList runs.
        setupListView();
        // The car_type extra becomes the first title text, and loadFuelRank later matches that
        // text against the level names to choose car_level.
        initTitleBar(getIntent().getStringExtra("car_type"), R.drawable.left_arrow, 0);
        icon1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // Runs after ButterKnife.bind because the handler that receives the result touches the
        // bound views.
        loadCarLevels();
    }

    private void loadCarLevels() {
        netHintView.showLoading();
        Runnable r = new Runnable() {
            public void run() {
                List<TwoInfo> items = dataLoader.loadCarLevel();
                RestResult levels = new RestResult();
                // An empty level list is reported as a failure, so the handler shows the
                // bad-network hint rather than an empty ranking.
                levels.setSuccess(!items.isEmpty());
                levels.setData(items);
                // The result goes back through the handler so all view updates happen on the
                // thread that created the activity, not on this worker thread.
                Message message = new Message();
                message.obj = levels;
                message.what = MSG_GET_CAR_LEVELS;
                handler.sendMessage(message);
            }
        };
        new Thread(r).start();
    }

    private void setupTitle() {
        // TitleClickListener receives this handler and the shared brandNames list; its pick and
        // close events come back as MSG_TITLE_CLICKED and MSG_TITLE_POP_UP_CLOSED.
        title.setOnClickListener(new TitleClickListener(this, handler, this.brandNames, title));
        // A down arrow on the right marks the title as a drop-down. The handler sets it again
        // after a pick or a close.
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplication().getResources().getDrawable(R.drawable.nav_arrow_down), null);
        title.setCompoundDrawablePadding(15);
    }

    private void setupListView() {
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes rankList directly, which works because the list has no
                // header views.
                OilConsumptionBean info = rankList.get(i);
                SubscribeInfo s = new SubscribeInfo();
                // String concatenation turns each value into text; for example a brand id of 12
                // becomes "12", and a null value would become the text "null".
                s.setBrandId("" + info.getBrand_id());
                s.setBrandName("" + info.getBrand_name());
                s.setSeriesId("" + info.getSeries_id());
                s.setSeriesName(info.getSeries_name());
                openFilterCarList(s);
            }
        });
    }

    /**
     * Codes must stay distinct. The title codes are never sent from this class; TitleClickListener
     * sends them.
     */
    private final static int MSG_GET_CAR_LEVELS = 98;
    /**
     * These aliases let the switch below use TitleClickListener's codes as case labels.
     */
    private final static int MSG_TITLE_CLICKED = TitleClickListener.MSG_PICKED;
    private final static int MSG_TITLE_POP_UP_CLOSED = TitleClickListener.MSG_CLOSED;
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_GET_CAR_LEVELS:
                    RestResult r = (RestResult) message.obj;
                    if (null != r && r.isSuccess()) {
                        // brandNames is only appended to, never cleared, so it stays in step only
                        // because loadCarLevels runs again only while no levels have loaded.
                        twoInfoList = (ArrayList<TwoInfo>) r.getData();
                        // Appending in index order keeps brandNames[i] naming the same level as
                        // twoInfoList[i].
                        for (int i = 0; i < twoInfoList.size(); i++) {
                            brandNames.add(twoInfoList.get(i).getMain());
                        }
                        // The title is made clickable only here, after the levels exist, so the
                        // popup never opens with an empty list.
                        setupTitle();
                        // The first ranking request uses the title text that came from the
                        // car_type extra.
                        loadFuelRank();
                    } else {
                        netHintView.showBadNetwork();
                        content.setVisibility(View.GONE);
                    }
                    break;
                case MSG_TITLE_CLICKED:
                    // the selected car level becomes the new title
                    String selected = message.obj.toString();
                    // The title is updated before loadFuelRank because that method reads the level
                    // from the title text.
                    title.setText(selected);
                    loadFuelRank();
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplication().getResources().getDrawable(R.drawable.nav_arrow_down), null);
                    break;
                case MSG_TITLE_POP_UP_CLOSED:
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplication().getResources().getDrawable(R.drawable.nav_arrow_down), null);
                    break;
            }
        }
    };

    /**
     * Fetches the level list again if it has not loaded; otherwise retries only the ranking request.
     */
    @OnClick(R.id.reload)
    public void ReLoad() {
        // An empty twoInfoList means the level request never succeeded, so the ranking cannot be
        // requested yet.
        if (twoInfoList.isEmpty()) {
            loadCarLevels();
        } else {
            loadFuelRank();
        }
    }

    private void loadFuelRank() {
        netHintView.showLoading();
        int url = ApiClient.baseUrl;
        String base = "Used_car_rank/fuel_rate_rank";
        String titleName = title.getText().toString();
        // Worked example: if twoInfoList holds main "SUV" with attach "5", a title of "suv"
        // matches and car_level becomes "5".
        String carLevel = findAttachByMain(titleName);
        HashMap<String, String> params = new HashMap<>();
        // Asks the server for the top ten entries.
        params.put("rank_length", "10");
        params.put("car_level", carLevel);
        ApiClient.getList(true, url, base, params)
                .subscribeOn(rx.schedulers.Schedulers.io())		//subscribe on non-UI thread
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())   //observe on UI thread
                .subscribe(new rx.Subscriber() {
                    public void onCompleted() {
                    }

                    // On error the previous rankList is kept but hidden, and the network hint
                    // replaces the content.
                    public void onError(Throwable throwable) {
                        netHintView.showBadNetwork();
                        content.setVisibility(View.GONE);
                        //失败的处理
                    }

                    public void onNext(Object result) {
                        // This assumes the list call delivers a Gson JsonArray; any other type
                        // throws a ClassCastException.
                        showRankList((com.google.gson.JsonArray) result);
                    }
                });
    }

    private void showRankList(com.google.gson.JsonArray result) {
        // Hiding the hint and showing the content undoes what onError or a failed level load did.
        netHintView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        com.google.gson.Gson jp = new com.google.gson.Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // OilConsumptionBean objects instead of maps.
        com.google.gson.reflect.TypeToken<ArrayList<OilConsumptionBean>> listType = new com.google.gson.reflect.TypeToken<ArrayList<OilConsumptionBean>>() {
        };
        ArrayList<OilConsumptionBean> data = (ArrayList<OilConsumptionBean>) jp.fromJson(result.toString(), listType.getType());
        rankList.clear();
        rankList.addAll(data);
        adapter.notifyDataSetChanged();
    }

    private String findAttachByMain(String main) {
        // Linear search in list order; the first case-insensitive match wins, and "" is returned
        // when nothing matches.
        for (int i = 0; i < twoInfoList.size(); i++) {
            if (twoInfoList.get(i).getMain().equalsIgnoreCase(main))
                return twoInfoList.get(i).getAttach();
        }
        return "";
    }

    private void openFilterCarList(SubscribeInfo info) {
        // From the returned pair, getAttach is used as the city id and getMain as the province id.
        TwoInfo provAndCityId = Data.getCityAndProvId(dataLoader.getCarCity());
        String city = "" + provAndCityId.getAttach();
        info.setCityId(city);
        String prov = "" + provAndCityId.getMain();
        info.setProvId(prov);
        Intent filterActivity = new Intent(this, FilterCarListActivity.class);
        filterActivity.putExtra("subscribeInfo", info);
        filterActivity.putExtra("flag", "carRank");
        // Stores the same "carRank" marker that goes in the flag extra, under a fixed key, before
        // the next screen starts.
        DataLoader.getInstance(this).save(this, "To_FilterCarList_Activity", "carRank");
        startActivity(filterActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page begun in onResume, using the same string resource, so each visit
        // is timed from resume to pause.
        MobclickAgent.onPageEnd(getResources().getString(R.string.oil_consume_rank));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getResources().getString(R.string.oil_consume_rank));
        MobclickAgent.onResume(this);
    }

    private class RankAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener relies on position instead.
            return 0;
        }

        @Override
        public int getCount() {
            return rankList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            RankItemViewHolder viewHolder = null;
            // View-holder pattern: a new row is inflated and its child views are looked up once,
            // then recycled rows reuse the holder stored in their tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.oil_consumption_rank_listview_item, null);
                viewHolder = new RankItemViewHolder();
                viewHolder.rankView = (TextView) view.findViewById(R.id.ranking_tv);
                viewHolder.rankImageView = (ImageView) view.findViewById(R.id.ranking_img);
                viewHolder.seriesView = (TextView) view.findViewById(R.id.car_series);
                viewHolder.periodView = (TextView) view.findViewById(R.id.oil_consumption_period);
                view.setTag(viewHolder);
            } else {
                viewHolder = (RankItemViewHolder) view.getTag();
            }
            OilConsumptionBean rank = rankList.get(position);
            // The top three rows show a medal image in place of the number. Both branches set both
            // visibilities because a recycled row may still hold the other state. Example:
            // position 4 shows the text "5".
            if (position == 0 || position == 1 || position == 2) {
                viewHolder.rankView.setVisibility(View.GONE);
                if (position == 0) {
                    viewHolder.rankImageView.setImageDrawable(getResources().getDrawable(R.drawable.list_top_one));
                } else if (position == 1) {
                    viewHolder.rankImageView.setImageDrawable(getResources().getDrawable(R.drawable.list_top_two));
                } else {
                    viewHolder.rankImageView.setImageDrawable(getResources().getDrawable(R.drawable.list_top_three));
                }
                viewHolder.rankImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rankView.setVisibility(View.VISIBLE);
                viewHolder.rankImageView.setVisibility(View.GONE);
                viewHolder.rankView.setText("" + (position + 1));
            }

            viewHolder.seriesView.setText(rank.getSeries_name());
            viewHolder.periodView.setText(rank.getFuel_average_range());
            return view;
        }
    }

    /**
     * Caches one row's child views so getView skips findViewById when it reuses a row.
     */
    public final class RankItemViewHolder {
        TextView rankView;
        ImageView rankImageView;
        TextView seriesView;
        TextView periodView;
    }
    
}
