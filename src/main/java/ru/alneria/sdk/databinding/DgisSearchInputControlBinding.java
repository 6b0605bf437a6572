/*
 * View binding of layout/dgis_search_input_control.xml, in the form a view-binding generator gives.
 */
package ru.alneria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import ru.alneria.sdk.R;

/**
 * Binds the search input control: inflate builds the layout and passes its root to bind, which
 * finds the cancel image, the text field and the voice button by id and keeps them with the root.
 * Callers reach the views through the public fields and the root through getRoot; bind also works
 * on a view inflated elsewhere.
 */
public final class DgisSearchInputControlBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cancelButtonImageView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final ImageButton voiceButtonImageButton;

  private DgisSearchInputControlBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView cancelButtonImageView, @NonNull EditText searchEditText,
      @NonNull ImageButton voiceButtonImageButton) {
    this.rootView = rootView;
    this.cancelButtonImageView = cancelButtonImageView;
    this.searchEditText = searchEditText;
    this.voiceButtonImageButton = voiceButtonImageButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DgisSearchInputControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so it still takes layout params from parent; it is added
    // below only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dgis_search_input_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DgisSearchInputControlBinding bind(@NonNull View rootView) {
    // The cast needs the given view to be a LinearLayout; any other view throws ClassCastException
    // here.
    return new DgisSearchInputControlBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.cancelButtonImageView), rootView.findViewById(R.id.searchEditText),
        rootView.findViewById(R.id.voiceButtonImageButton));
  }
}
