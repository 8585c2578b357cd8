/*
 * Binds the activity_feedback layout. Its views are a back ImageView, an EditText for the feedback
 * text, a character-count TextView, a submit Button and six TextViews for feedback types. The
 * inflate overloads create the tree and hand it to bind. bind looks each of the ten ids up in
 * order and either builds the binding with all of them or throws naming the first absent id.
 * Fields are public and final, so callers read and wire them directly but cannot replace them.
 */
package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belmenia.app.R;

public final class ActivityFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by the resource id back_button; the field name drops the underscore.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView charCount;

  /**
   * Typed as EditText, so a view with this id of another class makes bind fail with
   * ClassCastException.
   */
  @NonNull
  public final EditText feedbackContent;

  @NonNull
  public final Button submitButton;

  /**
   * The six type fields are separate TextViews with no grouping; this class only holds them and
   * keeps no selection state.
   */
  @NonNull
  public final TextView typeContentError;

  @NonNull
  public final TextView typeForgotPassword;

  @NonNull
  public final TextView typeOther;

  @NonNull
  public final TextView typeStartupError;

  @NonNull
  public final TextView typeSuggestion;

  @NonNull
  public final TextView typeWantManga;

  /**
   * Takes the views in alphabetical order of field name, the same order in which bind resolves
   * them.
   */
  private ActivityFeedbackBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
      @NonNull TextView charCount, @NonNull EditText feedbackContent, @NonNull Button submitButton,
      @NonNull TextView typeContentError, @NonNull TextView typeForgotPassword,
      @NonNull TextView typeOther, @NonNull TextView typeStartupError,
      @NonNull TextView typeSuggestion, @NonNull TextView typeWantManga) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.charCount = charCount;
    this.feedbackContent = feedbackContent;
    this.submitButton = submitButton;
    this.typeContentError = typeContentError;
    this.typeForgotPassword = typeForgotPassword;
    this.typeOther = typeOther;
    this.typeStartupError = typeStartupError;
    this.typeSuggestion = typeSuggestion;
    this.typeWantManga = typeWantManga;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the result is detached and has no layout parameters from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root, which bind then casts;
    // with true it would return parent instead, which is why attaching is done here with addView.
    View root = inflater.inflate(R.layout.activity_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.charCount;
      TextView charCount = ViewBindings.findChildViewById(rootView, id);
      if (charCount == null) {
        break missingId;
      }

      id = R.id.feedbackContent;
      EditText feedbackContent = ViewBindings.findChildViewById(rootView, id);
      if (feedbackContent == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.typeContentError;
      TextView typeContentError = ViewBindings.findChildViewById(rootView, id);
      if (typeContentError == null) {
        break missingId;
      }

      id = R.id.typeForgotPassword;
      TextView typeForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (typeForgotPassword == null) {
        break missingId;
      }

      id = R.id.typeOther;
      TextView typeOther = ViewBindings.findChildViewById(rootView, id);
      if (typeOther == null) {
        break missingId;
      }

      id = R.id.typeStartupError;
      TextView typeStartupError = ViewBindings.findChildViewById(rootView, id);
      if (typeStartupError == null) {
        break missingId;
      }

      id = R.id.typeSuggestion;
      TextView typeSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (typeSuggestion == null) {
        break missingId;
      }

      id = R.id.typeWantManga;
      TextView typeWantManga = ViewBindings.findChildViewById(rootView, id);
      if (typeWantManga == null) {
        break missingId;
      }

      // Reached only when all ten views exist; the root must also be a LinearLayout or the cast
      // throws.
      return new ActivityFeedbackBinding((LinearLayout) rootView, backButton, charCount,
          feedbackContent, submitButton, typeContentError, typeForgotPassword, typeOther,
          typeStartupError, typeSuggestion, typeWantManga);
    }
    // For a layout lacking typeOther, the message is "Missing required view with ID: " followed by
    // a name ending in ":id/typeOther".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
