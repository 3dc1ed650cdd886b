/*
 * Base for the login dialog binding. A subclass finds the views and passes them to the
 * constructor. The constructor hands the root and binding component to ViewDataBinding and keeps
 * the views in public fields that the dialog reads directly.
 */
package com.peltera.ui.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of loginlist_dialog_layout that the login dialog uses. Fields are final and
 * assigned once in the constructor.
 */
public abstract class AbstractLoginListBinding extends ViewDataBinding {
  public final EditText etPhone;

  public final EditText etPin;

  public final ConstraintLayout rlContent;

  public final TextView tvAreaCode;

  public final TextView tvGetPin;

  public final TextView tvLoginOneKey;

  public final TextView tvPrivacyArticles;

  public final TextView tvUserAgreement;

  public final View vAreaCodeList;

  public final View vIconArticles;

  public final View vIconClose;

  public final View vIconQq;

  public final View vIconSina;

  public final View vIconWechat;

  public final View vLoginPin;

  /**
   * Arguments must match the subclass call position by position. Each field takes the argument of
   * the same name, except etPhone, which takes etPhoneNumber.
   */
  protected AbstractLoginListBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      EditText etPhoneNumber, EditText etPin, LinearLayout llLoginLayout, ConstraintLayout rlContent,
      TextView tvAreaCode, TextView tvGetPin, TextView tvLoginOneKey, TextView tvPrivacyArticles,
      TextView tvUserAgreement, View vAreaCodeDivider, View vAreaCodeList, View vIconArticles,
      View vIconClose, View vIconQq, View vIconSina, View vIconWechat, View vLinePhoneNumber,
      View vLinePin, View vLoginPin) {
    // ViewDataBinding keeps the root and the component, and sizes its table of observed fields
    // from localFieldCount.
    super(bindingComponent, root, localFieldCount);
    this.etPhone = etPhoneNumber;
    this.etPin = etPin;
    this.rlContent = rlContent;
    this.tvAreaCode = tvAreaCode;
    this.tvGetPin = tvGetPin;
    this.tvLoginOneKey = tvLoginOneKey;
    this.tvPrivacyArticles = tvPrivacyArticles;
    this.tvUserAgreement = tvUserAgreement;
    this.vAreaCodeList = vAreaCodeList;
    this.vIconArticles = vIconArticles;
    this.vIconClose = vIconClose;
    this.vIconQq = vIconQq;
    this.vIconSina = vIconSina;
    this.vIconWechat = vIconWechat;
    this.vLoginPin = vLoginPin;
  }
}
