/*
 * Holds direct references to the views of the activity_ad_free layout so callers can reach them
 * without repeated lookups. Either inflate overload creates the view tree and hands it to bind.
 * bind can also be called on a tree inflated elsewhere. It resolves each required id in a fixed
 * order and builds the instance through the private constructor. After construction every field
 * refers to a view inside the tree returned by getRoot, and none of them can be reassigned.
 */
package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belmenia.app.R;

/**
 * Five TextView and CardView pairs numbered 1 to 5, plus the back, complete and title bar views,
 * are each matched by id during bind; none of them is optional.
 */
public final class ActivityAdFreeBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it typed as LinearLayout rather than as a plain
   * View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adButton1;

  @NonNull
  public final CardView adButton1Card;

  @NonNull
  public final TextView adButton2;

  @NonNull
  public final CardView adButton2Card;

  @NonNull
  public final TextView adButton3;

  @NonNull
  public final CardView adButton3Card;

  @NonNull
  public final TextView adButton4;

  @NonNull
  public final CardView adButton4Card;

  @NonNull
  public final TextView adButton5;

  @NonNull
  public final CardView adButton5Card;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnComplete;

  @NonNull
  public final RelativeLayout titleBar;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null; the parameters follow the same alphabetical order in which bind finds the views.
   */
  private ActivityAdFreeBinding(@NonNull LinearLayout rootView, @NonNull TextView adButton1,
      @NonNull CardView adButton1Card, @NonNull TextView adButton2,
      @NonNull CardView adButton2Card, @NonNull TextView adButton3,
      @NonNull CardView adButton3Card, @NonNull TextView adButton4,
      @NonNull CardView adButton4Card, @NonNull TextView adButton5,
      @NonNull CardView adButton5Card, @NonNull ImageView btnBack,
      @NonNull CardView btnComplete, @NonNull RelativeLayout titleBar) {
    this.rootView = rootView;
    this.adButton1 = adButton1;
    this.adButton1Card = adButton1Card;
    this.adButton2 = adButton2;
    this.adButton2Card = adButton2Card;
    this.adButton3 = adButton3;
    this.adButton3Card = adButton3Card;
    this.adButton4 = adButton4;
    this.adButton4Card = adButton4Card;
    this.adButton5 = adButton5;
    this.adButton5Card = adButton5Card;
    this.btnBack = btnBack;
    this.btnComplete = btnComplete;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdFreeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout parameters from a container and
    // is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root, while attachToRoot
    // false keeps it detached; attaching happens below instead, so when attachToParent is true
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_ad_free, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the returned root in both cases, so the views are found the same way whether or
    // not the root was attached.
    return bind(root);
  }

  /**
   * The labeled block lets any failed lookup jump past the constructor to the error path; only the
   * first missing view in lookup order is ever reported.
   */
  @NonNull
  public static ActivityAdFreeBinding bind(@NonNull View rootView) {
    // Declared outside the block so it survives the break and still holds the id whose lookup
    // failed.
    int id;
    missingId: {
      id = R.id.adButton1;
      TextView adButton1 = ViewBindings.findChildViewById(rootView, id);
      if (adButton1 == null) {
        break missingId;
      }

      id = R.id.adButton1Card;
      CardView adButton1Card = ViewBindings.findChildViewById(rootView, id);
      if (adButton1Card == null) {
        break missingId;
      }

      id = R.id.adButton2;
      TextView adButton2 = ViewBindings.findChildViewById(rootView, id);
      if (adButton2 == null) {
        break missingId;
      }

      id = R.id.adButton2Card;
      CardView adButton2Card = ViewBindings.findChildViewById(rootView, id);
      if (adButton2Card == null) {
        break missingId;
      }

      id = R.id.adButton3;
      TextView adButton3 = ViewBindings.findChildViewById(rootView, id);
      if (adButton3 == null) {
        break missingId;
      }

      id = R.id.adButton3Card;
      CardView adButton3Card = ViewBindings.findChildViewById(rootView, id);
      if (adButton3Card == null) {
        break missingId;
      }

      id = R.id.adButton4;
      TextView adButton4 = ViewBindings.findChildViewById(rootView, id);
      if (adButton4 == null) {
        break missingId;
      }

      id = R.id.adButton4Card;
      CardView adButton4Card = ViewBindings.findChildViewById(rootView, id);
      if (adButton4Card == null) {
        break missingId;
      }

      id = R.id.adButton5;
      TextView adButton5 = ViewBindings.findChildViewById(rootView, id);
      if (adButton5 == null) {
        break missingId;
      }

      id = R.id.adButton5Card;
      CardView adButton5Card = ViewBindings.findChildViewById(rootView, id);
      if (adButton5Card == null) {
        break missingId;
      }

      // The resource name is btn_back while the field is btnBack; the id constant keeps the
      // underscore.
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnComplete;
      CardView btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.titleBar;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; a root that is not a LinearLayout fails
      // here with ClassCastException instead of the missing-view message.
      return new ActivityAdFreeBinding((LinearLayout) rootView, adButton1, adButton1Card,
          adButton2, adButton2Card, adButton3, adButton3Card, adButton4, adButton4Card, adButton5,
          adButton5Card, btnBack, btnComplete, titleBar);
    }
    // getResourceName gives the full package:type/entry name, so if adButton3 is absent while
    // adButton1 through adButton2Card are found, the message ends with ":id/adButton3".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means a caller never receives a binding with empty
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
