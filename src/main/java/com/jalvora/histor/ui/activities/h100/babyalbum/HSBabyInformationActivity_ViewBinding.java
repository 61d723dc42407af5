/*
 * Binds the views of HSBabyInformationActivity's layout into the activity's fields and routes
 * clicks on six of them to its onClick. The constructor looks up each view by id under a root
 * view, casts it and stores it in the target. For clickable views it also attaches a debouncing
 * listener and keeps the view so unbind can detach it later. unbind clears every field it set and
 * removes those listeners, and it may be called only once.
 */
package com.jalvora.histor.ui.activities.h100.babyalbum;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSBabyInformationActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value afterwards marks the binding as released.
   */
  private HSBabyInformationActivity target;

  /**
   * The views that got click listeners, kept only so unbind can remove them after the target's
   * fields are nulled.
   */
  private View rbPrinceClickView;

  private View rbPrincessClickView;

  private View rlBirthdateClickView;

  private View rlRelationClickView;

  private View imgPrinceIconClickView;

  private View imgPrincessIconClickView;

  /**
   * Uses the window's decor view as the root, so the content view must already be set or the
   * required lookups fail.
   */
  @UiThread
  public HSBabyInformationActivity_ViewBinding(HSBabyInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The two-argument form lets a caller supply the root view to search.
   */
  @UiThread
  public HSBabyInformationActivity_ViewBinding(final HSBabyInformationActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source. The description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.rbPrince, "field 'rbPrince' and method 'onClick'");
    // castView checks that the view is a RadioButton and names the field if it is not.
    target.rbPrince = Utils.castView(view, R.id.rbPrince, "field 'rbPrince'", RadioButton.class);
    rbPrinceClickView = view;
    // DebouncingOnClickListener ignores further clicks, on this or any other debounced view, until
    // a re-enable posted to the main thread runs. Fast double taps therefore reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // All six clickable views share one handler, target.onClick, which receives the clicked view.
    view = Utils.findRequiredView(source, R.id.rbPrincess, "field 'rbPrincess' and method 'onClick'");
    target.rbPrincess = Utils.castView(view, R.id.rbPrincess, "field 'rbPrincess'", RadioButton.class);
    rbPrincessClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without listeners are looked up and cast in one step. A missing id throws just as it
    // does for the clickable ones.
    target.rgSex = Utils.findRequiredViewAsType(source, R.id.rgSex, "field 'rgSex'", RadioGroup.class);
    target.llLine = Utils.findRequiredViewAsType(source, R.id.ll_line, "field 'llLine'", LinearLayout.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickName'", TextView.class);
    target.etNickName = Utils.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickName'", EditText.class);
    target.tvBirthdate = Utils.findRequiredViewAsType(source, R.id.tvBirthdate, "field 'tvBirthdate'", TextView.class);
    target.tvRelation = Utils.findRequiredViewAsType(source, R.id.tvRelation, "field 'tvRelation'", TextView.class);
    // The birthdate and relation rows are clickable containers. Their text views above are bound
    // separately.
    view = Utils.findRequiredView(source, R.id.rlBirthdate, "field 'rlBirthdate' and method 'onClick'");
    target.rlBirthdate = Utils.castView(view, R.id.rlBirthdate, "field 'rlBirthdate'", RelativeLayout.class);
    rlBirthdateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlRelation, "field 'rlRelation' and method 'onClick'");
    target.rlRelation = Utils.castView(view, R.id.rlRelation, "field 'rlRelation'", RelativeLayout.class);
    rlRelationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The prince and princess icons are clickable. Their select markers further down are only
    // bound.
    view = Utils.findRequiredView(source, R.id.imgPrinceIcon, "field 'imgPrinceIcon' and method 'onClick'");
    target.imgPrinceIcon = Utils.castView(view, R.id.imgPrinceIcon, "field 'imgPrinceIcon'", ImageView.class);
    imgPrinceIconClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgPrincessIcon, "field 'imgPrincessIcon' and method 'onClick'");
    target.imgPrincessIcon = Utils.castView(view, R.id.imgPrincessIcon, "field 'imgPrincessIcon'", ImageView.class);
    imgPrincessIconClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvShareMember = Utils.findRequiredViewAsType(source, R.id.tvShareMember, "field 'tvShareMember'", TextView.class);
    target.tvShareMemberMessage = Utils.findRequiredViewAsType(source, R.id.tvShareMemberMessage, "field 'tvShareMemberMessage'", TextView.class);
    target.imgPrinceSelect = Utils.findRequiredViewAsType(source, R.id.imgPrinceSelect, "field 'imgPrinceSelect'", ImageView.class);
    target.imgPrincessSelect = Utils.findRequiredViewAsType(source, R.id.imgPrincessSelect, "field 'imgPrincessSelect'", ImageView.class);
    target.tvBirthdateMessage = Utils.findRequiredViewAsType(source, R.id.tvBirthdateMessage, "field 'tvBirthdateMessage'", TextView.class);
    // Top-bar views are bound here too, so the activity's layout must contain them or binding
    // fails.
    target.baseActLeftImg = Utils.findRequiredViewAsType(source, R.id.base_act_left_img, "field 'baseActLeftImg'", ImageView.class);
    target.baseActLeftTxt = Utils.findRequiredViewAsType(source, R.id.base_act_left_txt, "field 'baseActLeftTxt'", TextView.class);
    target.baseActLeftBtn = Utils.findRequiredViewAsType(source, R.id.base_act_left_btn, "field 'baseActLeftBtn'", LinearLayout.class);
    target.baseActCenterTitle = Utils.findRequiredViewAsType(source, R.id.base_act_center_title, "field 'baseActCenterTitle'", TextView.class);
    target.baseActCenterTagsImg = Utils.findRequiredViewAsType(source, R.id.base_act_center_tags_img, "field 'baseActCenterTagsImg'", ImageView.class);
    target.baseActCenterBtn = Utils.findRequiredViewAsType(source, R.id.base_act_center_btn, "field 'baseActCenterBtn'", LinearLayout.class);
    target.baseActRightImg = Utils.findRequiredViewAsType(source, R.id.base_act_right_img, "field 'baseActRightImg'", ImageView.class);
    target.baseActRightTxt = Utils.findRequiredViewAsType(source, R.id.base_act_right_txt, "field 'baseActRightTxt'", TextView.class);
    target.baseActRightBtn = Utils.findRequiredViewAsType(source, R.id.base_act_right_btn, "field 'baseActRightBtn'", LinearLayout.class);
    target.baseActRightSecondImg = Utils.findRequiredViewAsType(source, R.id.base_act_right_second_img, "field 'baseActRightSecondImg'", ImageView.class);
    target.baseActRightSecondTxt = Utils.findRequiredViewAsType(source, R.id.base_act_right_second_txt, "field 'baseActRightSecondTxt'", TextView.class);
    target.baseActRightSecondBtn = Utils.findRequiredViewAsType(source, R.id.base_act_right_second_btn, "field 'baseActRightSecondBtn'", LinearLayout.class);
    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg_view, "field 'bgView'", RelativeLayout.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.tvNickNameRequired = Utils.findRequiredViewAsType(source, R.id.tvNickNameRequired, "field 'tvNickNameRequired'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSBabyInformationActivity target = this.target;
    // A second call throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the view references held by the activity.
    target.rbPrince = null;
    target.rbPrincess = null;
    target.rgSex = null;
    target.llLine = null;
    target.tvNickName = null;
    target.etNickName = null;
    target.tvBirthdate = null;
    target.tvRelation = null;
    target.rlBirthdate = null;
    target.rlRelation = null;
    target.recyclerView = null;
    target.imgPrinceIcon = null;
    target.imgPrincessIcon = null;
    target.tvShareMember = null;
    target.tvShareMemberMessage = null;
    target.imgPrinceSelect = null;
    target.imgPrincessSelect = null;
    target.tvBirthdateMessage = null;
    target.baseActLeftImg = null;
    target.baseActLeftTxt = null;
    target.baseActLeftBtn = null;
    target.baseActCenterTitle = null;
    target.baseActCenterTagsImg = null;
    target.baseActCenterBtn = null;
    target.baseActRightImg = null;
    target.baseActRightTxt = null;
    target.baseActRightBtn = null;
    target.baseActRightSecondImg = null;
    target.baseActRightSecondTxt = null;
    target.baseActRightSecondBtn = null;
    target.bgView = null;
    target.llTitle = null;
    target.tvNickNameRequired = null;

    // Removing the listeners drops their captured reference to the target, so a view that outlives
    // the binding does not keep the activity reachable.
    rbPrinceClickView.setOnClickListener(null);
    rbPrinceClickView = null;
    rbPrincessClickView.setOnClickListener(null);
    rbPrincessClickView = null;
    rlBirthdateClickView.setOnClickListener(null);
    rlBirthdateClickView = null;
    rlRelationClickView.setOnClickListener(null);
    rlRelationClickView = null;
    imgPrinceIconClickView.setOnClickListener(null);
    imgPrinceIconClickView = null;
    imgPrincessIconClickView.setOnClickListener(null);
    imgPrincessIconClickView = null;
  }
}
