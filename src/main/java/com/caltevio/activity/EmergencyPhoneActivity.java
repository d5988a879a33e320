/*
 * Shows emergency phone numbers: four fixed rows for accident, first aid, police and fire, plus
 * two server-supplied lists for road assistance and insurers. onCreate binds views, creates empty
 * lists and starts loadEmergencyNumbers, which shows a loading hint and fetches the data on an IO
 * thread. The reply is delivered on the main thread, cached, parsed with Gson, copied into the two
 * lists, and then setupListViews attaches the adapters and row click handlers. Every dial path
 * first shows a confirmation dialog, and only the confirm button launches the dialer with
 * ACTION_DIAL. A network error or an unparseable reply switches the hint view to its bad-network
 * state.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.component.GradationScrollView;
import com.caltevio.component.NetHintView;
import com.caltevio.component.NoScrollListView;
import com.caltevio.data.EmergencyInfo;
import app.network.ApiClient;
import com.privetor.util.DialogBuilder;
import com.privetor.util.ImageUtil;
import com.privetor.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.privetor.activity.NoFragmentActivity;

public class EmergencyPhoneActivity extends NoFragmentActivity {

    @BindView(R.id.icon1)
    ImageButton icon1;

    @BindView(R.id.tv_accident_phone)
    TextView tv_accident_phone;

    @BindView(R.id.tv_accident)
    TextView tv_accident;

    @BindView(R.id.tv_first_aid_phone)
    TextView tv_first_aid_phone;

    @BindView(R.id.tv_first_aid)
    TextView tv_first_aid;

    @BindView(R.id.tv_police_phone)
    TextView tv_police_phone;

    @BindView(R.id.tv_police)
    TextView tv_police;

    @BindView(R.id.tv_fire_phone)
    TextView tv_fire_phone;

    @BindView(R.id.tv_fire)
    TextView tv_fire;

    @BindView(R.id.myscroll)
    GradationScrollView myscroll;

    @BindView(R.id.lv_road_save)
    NoScrollListView lv_road_save;

    @BindView(R.id.lv_insurance)
    NoScrollListView lv_insurance;

    @BindView(R.id.mViewStub)
    NetHintView mViewStub;

    /**
     * Both lists are created once in onCreate and refilled in place on each load; the row click
     * handlers read them by position.
     */
    private List<EmergencyInfo.InsuranceTelBean> insuranceList;
    private List<EmergencyInfo.RoadAssistanceBean> roadAssistanceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_phone);
        ButterKnife.bind(this);
        // The activity itself is handed to the hint view; its reload button R.id.bv is handled in
        // onClick.
        mViewStub.setBadReloadClick(this);
        insuranceList = new ArrayList<>();
        roadAssistanceList = new ArrayList<>();
        initTitleBar("应急电话", R.drawable.left_arrow, 0);
        // The back icon is not in the @OnClick list, so it is wired here, and onClick handles its
        // R.id.icon1 case.
        icon1.setOnClickListener(this);
        loadEmergencyNumbers();
    }

    /**
     * Runs after each successful load and sets fresh adapters and click listeners on both lists
     * from the current data.
     */
    private void setupListViews() {
        lv_road_save.setAdapter(new AbstractListAdapter<EmergencyInfo.RoadAssistanceBean>(this, roadAssistanceList, R.layout.road_save_phone_item) {

            @Override
            public void convert(ViewHolder viewHolder, final EmergencyInfo.RoadAssistanceBean item) {

                // Road-assistance rows show the description and tel_text; dialing uses the
                // separate tel field.
                TextView tvName = (TextView) viewHolder.getView(R.id.tv_name);
                TextView tvPhone = (TextView) viewHolder.getView(R.id.tv_phone);
                tvPhone.setText(item.getTel_text());
                tvName.setText(item.getDesc());
            }

        });
        lv_road_save.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked position indexes roadAssistanceList directly, so the list must keep
                // the order the adapter shows.
                final EmergencyInfo.RoadAssistanceBean data = roadAssistanceList.get(position);
                String tel_text = null;
                if (AppUtils.isNotEmpty(data.getTel())) {
                    // Only the dialog text swaps commas for 转; the dial intent below uses the raw
                    // tel value.
                    tel_text = data.getTel().replace(",", "转");
                }
                new DialogBuilder(EmergencyPhoneActivity.this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", tel_text)).setSureListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String phone_text;
                                // The check is repeated here, so an empty tel closes nothing and
                                // dials nothing.
                                if (AppUtils.isNotEmpty(data.getTel())) {
                                    phone_text = data.getTel();
                                    // ACTION_DIAL only opens the dialer with the number filled in,
                                    // so no call permission is needed.
                                    Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:" + phone_text));
                                    startActivity(dialIntent);
                                }
                            }
                        }
                ).create().show();
            }
        });
        lv_insurance.setAdapter(new AbstractListAdapter<EmergencyInfo.InsuranceTelBean>(this, insuranceList, R.layout.insurance_phone_item) {

            // One options object, with the blank drawable as the image resource, is shared by
            // every insurance row's logo load.
            private ImageUtil.ImageOptions options = ImageUtil.ImageOptionsFactory.forResource(R.drawable.blank);

            @Override
            public void convert(ViewHolder viewHolder, final EmergencyInfo.InsuranceTelBean item) {


                final ImageView iv_logo = (ImageView) viewHolder.getView(R.id.iv_logo);
                // Loads the insurer logo from full_icon into the row.
                ImageUtil.loadWithOptions(item.getFull_icon(), iv_logo, options);
                TextView tvName = (TextView) viewHolder.getView(R.id.tv_name);
                TextView tvPhone = (TextView) viewHolder.getView(R.id.tv_phone);
                tvPhone.setText(item.getTel_text());
                tvName.setText(item.getDesc());

            }

        });

        lv_insurance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same confirm-then-dial flow as the road-assistance list, but reading from
                // insuranceList.
                final EmergencyInfo.InsuranceTelBean data = insuranceList.get(position);

                String tel_text = null;
                if (AppUtils.isNotEmpty(data.getTel())) {
                    tel_text = data.getTel().replace(",", "转");
                }
                new DialogBuilder(EmergencyPhoneActivity.this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", tel_text)).setSureListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String phone_text;
                                if (AppUtils.isNotEmpty(data.getTel())) {
                                    phone_text = data.getTel();
                                    Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:" + phone_text));
                                    startActivity(dialIntent);
                                }
                            }
                        }
                ).create().show();
            }
        });

    }

    /**
     * Also called from the reload button, so it can run again after the screen is shown.
     */
    public void loadEmergencyNumbers() {
        mViewStub.showLoading();
        // Sends an empty parameter map; the endpoint path is reused as the cache key below.
        ApiClient.<JsonObject>request(false, ApiClient.DEFAULT_CONFIG, "api/lib/Emergency_tel", new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, from the network or raised while handling a reply, shows the
                        // bad-network hint.
                        mViewStub.showBadNetwork();
                    }

                    @Override
                    public void onNext(JsonObject element) {
                        parseResponse(element);
                    }

                    public void parseResponse(JsonObject response) {
                        // The raw reply is cached before parsing, so even a reply that fails to
                        // parse is stored.
                        ApiClient.saveCache("api/lib/Emergency_tel", response);
                        // The hint view is hidden as soon as a reply arrives, before the data is
                        // checked.
                        mViewStub.setVisibility(View.GONE);
                        EmergencyInfo info = new Gson().fromJson(response, new TypeToken<EmergencyInfo>() {
                        }.getType());
                        // The scroll area is made visible only for parsed data; a null result
                        // shows the bad-network hint again.
                        if (info != null) {
                            myscroll.setVisibility(View.VISIBLE);
                            // Clearing first means a reload replaces the entries instead of
                            // appending duplicates.
                            insuranceList.clear();
                            roadAssistanceList.clear();
                            List<EmergencyInfo.InsuranceTelBean> insurance_tel = info.getInsurance_tel();
                            List<EmergencyInfo.RoadAssistanceBean> road_assistance = info.getRoad_assistance();
                            insuranceList.addAll(insurance_tel);
                            roadAssistanceList.addAll(road_assistance);
                            setupListViews();

                        } else {
                            mViewStub.showBadNetwork();
                        }

                    }
                });
    }


    /**
     * One handler for the four fixed numbers, the reload button and the back icon, which is wired
     * in onCreate.
     */
    @OnClick({R.id.tv_accident_phone, R.id.tv_first_aid_phone, R.id.tv_police_phone, R.id.tv_fire_phone, R.id.bv})
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Reload button on the hint view: repeats the whole fetch.
            case R.id.bv:
                loadEmergencyNumbers();
                break;

            case R.id.icon1:
                finish();
                break;

            // Each fixed row confirms in a dialog and then dials the number hard-coded in that
            // case, here 122.
            case R.id.tv_accident_phone:
                new DialogBuilder(EmergencyPhoneActivity.this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", "122")).setSureListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String phone_text;
                                phone_text = "122";
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + phone_text));
                                startActivity(dialIntent);
                            }
                        }
                ).create().show();
                break;

            // Same flow for the first-aid row, with 120.
            case R.id.tv_first_aid_phone:

                new DialogBuilder(EmergencyPhoneActivity.this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", "120")).setSureListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String phone_text;
                                phone_text = "120";
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + phone_text));
                                startActivity(dialIntent);
                            }
                        }
                ).create().show();
                break;

            // Same flow for the police row, with 110.
            case R.id.tv_police_phone:

                new DialogBuilder(EmergencyPhoneActivity.this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", "110")).setSureListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String phone_text;
                                phone_text = "110";
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + phone_text));
                                startActivity(dialIntent);
                            }
                        }
                ).create().show();
                break;
            // Same flow for the fire row, with 119.
            case R.id.tv_fire_phone:

                new DialogBuilder(EmergencyPhoneActivity.this)
                        .setMessage(MessageFormat.format("拨打电话{0}?", "119")).setSureListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String phone_text;
                                phone_text = "119";
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + phone_text));
                                startActivity(dialIntent);
                            }
                        }
                ).create().show();
                break;
        }

    }

}
