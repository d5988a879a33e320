/*
 * Binds the views of MaintenanceQueryActivity's layout to the activity's fields and routes their
 * clicks to it, using ButterKnife. The constructor looks up each view by id under a root view,
 * casts it to the declared field type and stores it on the activity. Thirteen of the views also
 * get a debounced click listener that calls the activity's single onClick(View), and each of those
 * views is kept in a field here. unbind reverses this: it nulls the activity's fields, detaches
 * the stored listeners and marks the binding as cleared, so it can run only once.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.toc.module.orc.ScanTipsView;

public class MaintenanceQueryActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It is set to null by unbind, and that null is how a
     * second unbind call is detected.
     */
    private MaintenanceQueryActivity target;
    /**
     * Each of these View fields holds one view that got a click listener, kept only so unbind can
     * detach it. Views bound without a listener have no field here.
     */
    private View icon1View;
    private View icon2View;
    private View etVinView;
    private View vinDelView;
    private View querySubmitView;
    private View tvAgreementView;
    private View linCheckView;
    private View reloadView;
    private View ivVinView;
    private View rlPhotoView;
    private View maintainView;
    private View maintainTvView;
    private View llHideView;

    /**
     * Searches from the window's decor view, so it must run after setContentView has inflated the
     * layout. Before that, the required lookups fail.
     */
    @UiThread
    public MaintenanceQueryActivity_ViewBinding(MaintenanceQueryActivity maintenanceQueryActivity) {
        this(maintenanceQueryActivity, maintenanceQueryActivity.getWindow().getDecorView());
    }

    /**
     * Every lookup is required: a missing id, or a view of another class, throws
     * IllegalStateException whose text names the field from the description string. The layout and
     * the activity's field types must therefore stay in step. Views are bound in a fixed order,
     * and the first failure stops binding, so later fields stay null.
     */
    @UiThread
    public MaintenanceQueryActivity_ViewBinding(final MaintenanceQueryActivity maintenanceQueryActivity, View view) {
        this.target = maintenanceQueryActivity;
        // findRequiredView and castView are separate steps so the untyped view can also take the
        // listener and be kept for unbind.
        View viewIcon1 = Utils.findRequiredView(view, com.caltevio.activity.R.id.icon1, "field 'icon1' and method 'onClick'");
        maintenanceQueryActivity.icon1 = Utils.castView(viewIcon1, com.caltevio.activity.R.id.icon1, "field 'icon1'", ImageButton.class);
        this.icon1View = viewIcon1;
        // Every clickable view forwards to the same onClick(View), so the activity must branch on
        // view.getId(). ButterKnife's DebouncingOnClickListener drops a click that comes before
        // the previous click's deferred re-enable has run, so a quick double tap fires once.
        viewIcon1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        View viewIcon2 = Utils.findRequiredView(view, com.caltevio.activity.R.id.icon2, "field 'icon2' and method 'onClick'");
        maintenanceQueryActivity.icon2 = Utils.castView(viewIcon2, com.caltevio.activity.R.id.icon2, "field 'icon2'", TextView.class);
        this.icon2View = viewIcon2;
        viewIcon2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        // etVin is an EditText, yet it also gets the shared click listener, so the activity's
        // onClick sees taps on the input field.
        View viewEtVin = Utils.findRequiredView(view, com.caltevio.activity.R.id.et_vin, "field 'etVin' and method 'onClick'");
        maintenanceQueryActivity.etVin = Utils.castView(viewEtVin, com.caltevio.activity.R.id.et_vin, "field 'etVin'", EditText.class);
        this.etVinView = viewEtVin;
        viewEtVin.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        View viewVinDel = Utils.findRequiredView(view, com.caltevio.activity.R.id.vin_del, "field 'vinDel' and method 'onClick'");
        maintenanceQueryActivity.vinDel = Utils.castView(viewVinDel, com.caltevio.activity.R.id.vin_del, "field 'vinDel'", ImageView.class);
        this.vinDelView = viewVinDel;
        viewVinDel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        // Views with no click handler use findRequiredViewAsType, which finds and casts in one
        // call and needs no field in this class.
        maintenanceQueryActivity.tvTip = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.tv_tip, "field 'tvTip'", TextView.class);
        // Ids come from several R classes (this package, com.caltevio.activity, com.sdk,
        // com.dranotia.photoalbum). Each one must match an id in the inflated layout.
        View viewQuerySubmit = Utils.findRequiredView(view, R.id.query_submit, "field 'querySubmit' and method 'onClick'");
        maintenanceQueryActivity.querySubmit = Utils.castView(viewQuerySubmit, R.id.query_submit, "field 'querySubmit'", TextView.class);
        this.querySubmitView = viewQuerySubmit;
        viewQuerySubmit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        // The checkbox itself gets no listener here; taps reach onClick only through views bound
        // with one, such as lin_check and tv_agreement.
        maintenanceQueryActivity.checkbox = Utils.findRequiredViewAsType(view, com.sdk.R.id.checkbox, "field 'checkbox'", CheckBox.class);
        View viewTvAgreement = Utils.findRequiredView(view, com.caltevio.activity.R.id.tv_agreement, "field 'tvAgreement' and method 'onClick'");
        maintenanceQueryActivity.tvAgreement = Utils.castView(viewTvAgreement, com.caltevio.activity.R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
        this.tvAgreementView = viewTvAgreement;
        viewTvAgreement.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        View viewLinCheck = Utils.findRequiredView(view, com.caltevio.activity.R.id.lin_check, "field 'linCheck' and method 'onClick'");
        maintenanceQueryActivity.linCheck = Utils.castView(viewLinCheck, com.caltevio.activity.R.id.lin_check, "field 'linCheck'", LinearLayout.class);
        this.linCheckView = viewLinCheck;
        viewLinCheck.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        View viewReload = Utils.findRequiredView(view, com.caltevio.activity.R.id.reload, "field 'reload' and method 'onClick'");
        maintenanceQueryActivity.reload = Utils.castView(viewReload, com.caltevio.activity.R.id.reload, "field 'reload'", TextView.class);
        this.reloadView = viewReload;
        viewReload.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        // scroll, appendText, engine and llEngine are lookup-only; nothing here reacts to them.
        maintenanceQueryActivity.scroll = Utils.findRequiredViewAsType(view, com.dranotia.photoalbum.R.id.scroll, "field 'scroll'", ScrollView.class);
        maintenanceQueryActivity.appendText = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.append_text, "field 'appendText'", TextView.class);
        maintenanceQueryActivity.engine = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.engine, "field 'engine'", EditText.class);
        maintenanceQueryActivity.llEngine = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.ll_engine, "field 'llEngine'", RelativeLayout.class);
        View viewIvVin = Utils.findRequiredView(view, com.caltevio.activity.R.id.iv_vin, "field 'iv_vin' and method 'onClick'");
        maintenanceQueryActivity.iv_vin = Utils.castView(viewIvVin, com.caltevio.activity.R.id.iv_vin, "field 'iv_vin'", ImageView.class);
        this.ivVinView = viewIvVin;
        viewIvVin.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        maintenanceQueryActivity.ivHead = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.iv_head, "field 'ivHead'", ImageView.class);
        maintenanceQueryActivity.ivPhoto = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.iv_photo, "field 'ivPhoto'", ImageView.class);
        maintenanceQueryActivity.llPhoto = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.ll_photo, "field 'llPhoto'", LinearLayout.class);
        View viewRlPhoto = Utils.findRequiredView(view, R.id.rl_photo, "field 'rlPhoto' and method 'onClick'");
        maintenanceQueryActivity.rlPhoto = Utils.castView(viewRlPhoto, R.id.rl_photo, "field 'rlPhoto'", RelativeLayout.class);
        this.rlPhotoView = viewRlPhoto;
        viewRlPhoto.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        View viewMaintain = Utils.findRequiredView(view, com.caltevio.activity.R.id.maintain, "field 'maintain' and method 'onClick'");
        maintenanceQueryActivity.maintain = Utils.castView(viewMaintain, com.caltevio.activity.R.id.maintain, "field 'maintain'", ImageView.class);
        this.maintainView = viewMaintain;
        viewMaintain.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        View viewMaintainTv = Utils.findRequiredView(view, com.caltevio.activity.R.id.maintain_tv, "field 'maintainTv' and method 'onClick'");
        maintenanceQueryActivity.maintainTv = Utils.castView(viewMaintainTv, com.caltevio.activity.R.id.maintain_tv, "field 'maintainTv'", TextView.class);
        this.maintainTvView = viewMaintainTv;
        viewMaintainTv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        View viewLlHide = Utils.findRequiredView(view, R.id.ll_hide, "field 'llHide' and method 'onClick'");
        maintenanceQueryActivity.llHide = Utils.castView(viewLlHide, R.id.ll_hide, "field 'llHide'", LinearLayout.class);
        this.llHideView = viewLlHide;
        viewLlHide.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                maintenanceQueryActivity.onClick(view2);
            }
        });
        // The element with id scan_tips must be a ScanTipsView in the layout, or the cast throws.
        maintenanceQueryActivity.scanTipsView = Utils.findRequiredViewAsType(view, com.caltevio.activity.R.id.scan_tips, "field 'scanTipsView'", ScanTipsView.class);
    }

    /**
     * A second call throws, because the first call already set target to null.
     */
    @Override
    @CallSuper
    public void unbind() {
        MaintenanceQueryActivity maintenanceQueryActivity = this.target;
        if (maintenanceQueryActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before anything else so that a repeat call fails at the null check above.
        this.target = null;
        // Nulling the activity's fields drops its references to the views; code that reads these
        // fields after unbind gets null.
        maintenanceQueryActivity.icon1 = null;
        maintenanceQueryActivity.icon2 = null;
        maintenanceQueryActivity.etVin = null;
        maintenanceQueryActivity.vinDel = null;
        maintenanceQueryActivity.tvTip = null;
        maintenanceQueryActivity.querySubmit = null;
        maintenanceQueryActivity.checkbox = null;
        maintenanceQueryActivity.tvAgreement = null;
        maintenanceQueryActivity.linCheck = null;
        maintenanceQueryActivity.reload = null;
        maintenanceQueryActivity.scroll = null;
        maintenanceQueryActivity.appendText = null;
        maintenanceQueryActivity.engine = null;
        maintenanceQueryActivity.llEngine = null;
        maintenanceQueryActivity.iv_vin = null;
        maintenanceQueryActivity.ivHead = null;
        maintenanceQueryActivity.ivPhoto = null;
        maintenanceQueryActivity.llPhoto = null;
        maintenanceQueryActivity.rlPhoto = null;
        maintenanceQueryActivity.maintain = null;
        maintenanceQueryActivity.maintainTv = null;
        maintenanceQueryActivity.llHide = null;
        maintenanceQueryActivity.scanTipsView = null;
        // Each anonymous listener captures the activity, so it is detached to break the link from
        // view to activity. The stored view is then dropped.
        this.icon1View.setOnClickListener(null);
        this.icon1View = null;
        this.icon2View.setOnClickListener(null);
        this.icon2View = null;
        this.etVinView.setOnClickListener(null);
        this.etVinView = null;
        this.vinDelView.setOnClickListener(null);
        this.vinDelView = null;
        this.querySubmitView.setOnClickListener(null);
        this.querySubmitView = null;
        this.tvAgreementView.setOnClickListener(null);
        this.tvAgreementView = null;
        this.linCheckView.setOnClickListener(null);
        this.linCheckView = null;
        this.reloadView.setOnClickListener(null);
        this.reloadView = null;
        this.ivVinView.setOnClickListener(null);
        this.ivVinView = null;
        this.rlPhotoView.setOnClickListener(null);
        this.rlPhotoView = null;
        this.maintainView.setOnClickListener(null);
        this.maintainView = null;
        this.maintainTvView.setOnClickListener(null);
        this.maintainTvView = null;
        this.llHideView.setOnClickListener(null);
        this.llHideView = null;
    }
}
