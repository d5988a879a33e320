/*
 * Wires InstallmentBuyActivity to its layout: the constructor looks up every required view in
 * source and writes it into the matching field of target, then gives thirteen views a debouncing
 * click listener that forwards to target.onClick. unbind clears those fields and listeners and
 * nulls target, which is what makes a second call fail. The one-argument constructor searches the
 * window's decor view, so it must run after the activity's content view is set.
 */
package com.caltevio.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.caltevio.component.NetHintView;
import com.caltevio.component.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the views of InstallmentBuyActivity (its @BindView fields) and sends the clicks of its @OnClick ids to onClick.
 * unbind() releases them and may run only once.
 */
public class InstallmentBuyActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private InstallmentBuyActivity target;

  /**
   * The views that received click listeners, kept so unbind can detach them.
   */
  private View[] clicked;

  @UiThread
  public InstallmentBuyActivity_ViewBinding(InstallmentBuyActivity target) {
    // getDecorView covers the whole window, so ids anywhere in the activity's view tree are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstallmentBuyActivity_ViewBinding(final InstallmentBuyActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class;
    // the quoted text names the field in that error. icon1 and icon2 must be ImageButtons.
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.icon1, "field 'icon1'", ImageButton.class);
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", ImageButton.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // bottomVisibility and topVisibility are typed as plain View, so any view with those ids
    // passes the type check.
    target.bottomVisibility = Utils.findRequiredViewAsType(source, R.id.bottom_visibility, "field 'bottomVisibility'", View.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.carName = Utils.findRequiredViewAsType(source, R.id.car_name, "field 'carName'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextView.class);
    target.textChange = Utils.findRequiredViewAsType(source, R.id.text_change, "field 'textChange'", TextView.class);
    target.changeText1 = Utils.findRequiredViewAsType(source, R.id.change_text1, "field 'changeText1'", TextView.class);
    // changeText2 must be a LinearLayout while changeText1 and changeText3 must be TextViews;
    // changing a view's type in the layout without changing the field type makes this lookup
    // throw.
    target.changeText2 = Utils.findRequiredViewAsType(source, R.id.change_text2, "field 'changeText2'", LinearLayout.class);
    target.changeText3 = Utils.findRequiredViewAsType(source, R.id.change_text3, "field 'changeText3'", TextView.class);
    target.topVisibility = Utils.findRequiredViewAsType(source, R.id.top_visibility, "field 'topVisibility'", View.class);
    target.installmentBuyStart = Utils.findRequiredViewAsType(source, R.id.installment_buy_start, "field 'installmentBuyStart'", LinearLayout.class);
    target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
    target.installmentBuyTest = Utils.findRequiredViewAsType(source, R.id.installment_buy_test, "field 'installmentBuyTest'", LinearLayout.class);
    // These are com.caltevio.component.RadioGroup, so the layout must use that class, or a
    // subclass, for these ids.
    target.ibTestTwoRadiogroup = Utils.findRequiredViewAsType(source, R.id.ib_test_two_radiogroup, "field 'ibTestTwoRadiogroup'", RadioGroup.class);
    target.ibTestFourRadiogroup = Utils.findRequiredViewAsType(source, R.id.ib_test_four_radiogroup, "field 'ibTestFourRadiogroup'", RadioGroup.class);
    target.ibTestAbove = Utils.findRequiredViewAsType(source, R.id.ib_test_above, "field 'ibTestAbove'", TextView.class);
    target.ibTestNext = Utils.findRequiredViewAsType(source, R.id.ib_test_next, "field 'ibTestNext'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    target.tvFirst = Utils.findRequiredViewAsType(source, R.id.tv_first, "field 'tvFirst'", TextView.class);
    target.linFirst = Utils.findRequiredViewAsType(source, R.id.lin_first, "field 'linFirst'", LinearLayout.class);
    target.tvLoanYear = Utils.findRequiredViewAsType(source, R.id.tv_loan_year, "field 'tvLoanYear'", TextView.class);
    target.linLoanYear = Utils.findRequiredViewAsType(source, R.id.lin_loan_year, "field 'linLoanYear'", LinearLayout.class);
    target.tvMonthCost = Utils.findRequiredViewAsType(source, R.id.tv_month_cost, "field 'tvMonthCost'", TextView.class);
    target.tvFirstPrice = Utils.findRequiredViewAsType(source, R.id.tv_first_price, "field 'tvFirstPrice'", TextView.class);
    target.tvGood = Utils.findRequiredViewAsType(source, R.id.tv_good, "field 'tvGood'", TextView.class);
    target.tvRequest = Utils.findRequiredViewAsType(source, R.id.tv_request, "field 'tvRequest'", TextView.class);
    target.visibility1 = Utils.findRequiredViewAsType(source, R.id.visibility1, "field 'visibility1'", LinearLayout.class);
    target.headerRl = Utils.findRequiredViewAsType(source, R.id.headerRl, "field 'headerRl'", RelativeLayout.class);
    target.installmentBuyResult = Utils.findRequiredViewAsType(source, R.id.installment_buy_result, "field 'installmentBuyResult'", LinearLayout.class);
    target.tvRestart = Utils.findRequiredViewAsType(source, R.id.tv_restart, "field 'tvRestart'", TextView.class);
    target.visibilityApply = Utils.findRequiredViewAsType(source, R.id.visibility_apply, "field 'visibilityApply'", TextView.class);
    target.tvApply = Utils.findRequiredViewAsType(source, R.id.tv_apply, "field 'tvApply'", TextView.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tvPercent'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.netHintView = Utils.findRequiredViewAsType(source, R.id.netHintView, "field 'netHintView'", NetHintView.class);
    target.reload = Utils.findRequiredViewAsType(source, R.id.reload, "field 'reload'", TextView.class);
    target.tv_badmes = Utils.findRequiredViewAsType(source, R.id.tv_badmes, "field 'tv_badmes'", TextView.class);
    target.badNetwork = Utils.findRequiredViewAsType(source, R.id.bad_network, "field 'badNetwork'", RelativeLayout.class);
    target.ibTestTitle = Utils.findRequiredViewAsType(source, R.id.ib_test_title, "field 'ibTestTitle'", TextView.class);
    target.ibTestTitlename = Utils.findRequiredViewAsType(source, R.id.ib_test_titlename, "field 'ibTestTitlename'", TextView.class);
    // The six RadioButtons are bound one by one as well as through their groups above.
    target.ibRg2Rb1 = Utils.findRequiredViewAsType(source, R.id.ib_rg2_rb1, "field 'ibRg2Rb1'", RadioButton.class);
    target.ibRg2Rb2 = Utils.findRequiredViewAsType(source, R.id.ib_rg2_rb2, "field 'ibRg2Rb2'", RadioButton.class);
    target.ibRg4Rb1 = Utils.findRequiredViewAsType(source, R.id.ib_rg4_rb1, "field 'ibRg4Rb1'", RadioButton.class);
    target.ibRg4Rb2 = Utils.findRequiredViewAsType(source, R.id.ib_rg4_rb2, "field 'ibRg4Rb2'", RadioButton.class);
    target.ibRg4Rb3 = Utils.findRequiredViewAsType(source, R.id.ib_rg4_rb3, "field 'ibRg4Rb3'", RadioButton.class);
    target.ibRg4Rb4 = Utils.findRequiredViewAsType(source, R.id.ib_rg4_rb4, "field 'ibRg4Rb4'", RadioButton.class);
    target.ivCha = Utils.findRequiredViewAsType(source, R.id.iv_cha, "field 'ivCha'", ImageView.class);
    target.remarkEdit = Utils.findRequiredViewAsType(source, R.id.remark_edit, "field 'remarkEdit'", EditText.class);
    target.tvCommit = Utils.findRequiredViewAsType(source, R.id.tv_commit, "field 'tvCommit'", TextView.class);

    // Thirteen clickable ids; each must exist in source, and several, such as icon1, tv_start,
    // tv_apply and tv_commit, are also bound to fields above, so one view serves both as a field
    // and as a click source.
    int[] ids = {R.id.icon1, R.id.icon2, R.id.lin_first, R.id.lin_loan_year, R.id.tv_apply, R.id.tv_request, R.id.tv_commit, R.id.tv_start, R.id.bad_network, R.id.tv_restart, R.id.ib_test_above, R.id.ib_test_next, R.id.visibility_apply};
    // One slot per id, in the same order, so clicked[k] is the view for ids[k].
    clicked = new View[ids.length];
    for (int k = 0; k < ids.length; k++) {
      // Throws like the field lookups if an id is missing; the message names onClick as the reason
      // the view is required.
      clicked[k] = Utils.findRequiredView(source, ids[k], "method 'onClick'");
      // Every view gets its own debouncing listener, so rapid repeat taps reach onClick once, and
      // all of them call the same onClick with the tapped view as its argument.
      clicked[k].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Uses the captured final parameter target, not the field, which unbind later nulls.
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    InstallmentBuyActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here before touching
    // anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding counts as released even if a later step throws.
    this.target = null;

    // Every field set in the constructor is set back to null, so the activity no longer references
    // these views.
    target.icon1 = null;
    target.icon2 = null;
    target.title = null;
    target.bottomVisibility = null;
    target.price = null;
    target.carName = null;
    target.city = null;
    target.textChange = null;
    target.changeText1 = null;
    target.changeText2 = null;
    target.changeText3 = null;
    target.topVisibility = null;
    target.installmentBuyStart = null;
    target.tvStart = null;
    target.installmentBuyTest = null;
    target.ibTestTwoRadiogroup = null;
    target.ibTestFourRadiogroup = null;
    target.ibTestAbove = null;
    target.ibTestNext = null;
    target.content = null;
    target.tvFirst = null;
    target.linFirst = null;
    target.tvLoanYear = null;
    target.linLoanYear = null;
    target.tvMonthCost = null;
    target.tvFirstPrice = null;
    target.tvGood = null;
    target.tvRequest = null;
    target.visibility1 = null;
    target.headerRl = null;
    target.installmentBuyResult = null;
    target.tvRestart = null;
    target.visibilityApply = null;
    target.tvApply = null;
    target.tvPercent = null;
    target.tvMoney = null;
    target.netHintView = null;
    target.reload = null;
    target.tv_badmes = null;
    target.badNetwork = null;
    target.ibTestTitle = null;
    target.ibTestTitlename = null;
    target.ibRg2Rb1 = null;
    target.ibRg2Rb2 = null;
    target.ibRg4Rb1 = null;
    target.ibRg4Rb2 = null;
    target.ibRg4Rb3 = null;
    target.ibRg4Rb4 = null;
    target.ivCha = null;
    target.remarkEdit = null;
    target.tvCommit = null;

    // Detaching the listeners drops their references to target, since each listener captured it.
    for (View view : clicked) {
      view.setOnClickListener(null);
    }
    // Nulled last; it is only read after the target check, so a second unbind never reaches it.
    clicked = null;
  }
}
