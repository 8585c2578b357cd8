/*
 * Binds the activity_category_manga layout, whose root is a LinearLayout. Its views include a back
 * button, a title TextView, a SwipeRefreshLayout, a RecyclerView and a load-more LinearLayout.
 * Callers create it through an inflate method or through bind on an existing tree. bind checks the
 * five ids in order and runs the private constructor only when all are present, so every public
 * field is non-null.
 */
package com.belmenia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belmenia.app.R;

public final class ActivityCategoryMangaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This layout uses the id btnBack, whereas the category page uses btn_back, so the two back
   * buttons are looked up by different constants.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout layoutLoadMore;

  @NonNull
  public final RecyclerView recyclerViewManga;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvCategoryTitle;

  private ActivityCategoryMangaBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout layoutLoadMore, @NonNull RecyclerView recyclerViewManga,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvCategoryTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.layoutLoadMore = layoutLoadMore;
    this.recyclerViewManga = recyclerViewManga;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvCategoryTitle = tvCategoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCategoryMangaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCategoryMangaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and then added to parent only when attachToParent is true; a
    // true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_category_manga, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCategoryMangaBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btnBack, layoutLoadMore, recyclerViewManga, swipeRefreshLayout, tvCategoryTitle.
    // When several are missing only the first is reported; for example, missing layoutLoadMore and
    // tvCategoryTitle yields a message ending in ":id/layoutLoadMore".
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.layoutLoadMore;
      LinearLayout layoutLoadMore = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoadMore == null) {
        break missingId;
      }

      id = R.id.recyclerViewManga;
      RecyclerView recyclerViewManga = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewManga == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      // The generic result is checked against the declared type on assignment, so a view with this
      // id but of another class fails with ClassCastException rather than the missing-view
      // message.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tvCategoryTitle;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      // The root cast happens only after all five lookups have passed.
      return new ActivityCategoryMangaBinding((LinearLayout) rootView, btnBack, layoutLoadMore,
          recyclerViewManga, swipeRefreshLayout, tvCategoryTitle);
    }
    // id still holds the constant of the failed lookup, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
