/*
 * View binding of layout dgis_route_overview_control, in the form a view-binding generator gives:
 * the bound views as fields and a static inflate.
 */
package ru.alneria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.alneria.sdk.R;

/**
 * Inflates the route overview control and finds its two text views, for distance and duration, by
 * id once when the binding is built, so callers can set their text without further lookups.
 */
public final class DgisRouteOverviewControlBinding {
  @NonNull
  public final TextView dgisNavigatorRouteOverviewDistanceTextView;

  @NonNull
  public final TextView dgisNavigatorRouteOverviewDurationTextView;

  private DgisRouteOverviewControlBinding(@NonNull View rootView) {
    this.dgisNavigatorRouteOverviewDistanceTextView = rootView.findViewById(R.id.dgisNavigatorRouteOverviewDistanceTextView);
    this.dgisNavigatorRouteOverviewDurationTextView = rootView.findViewById(R.id.dgisNavigatorRouteOverviewDurationTextView);
  }

  @NonNull
  public static DgisRouteOverviewControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so it still takes layout params from parent; it is attached
    // by hand below only when asked.
    View root = inflater.inflate(R.layout.dgis_route_overview_control, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return new DgisRouteOverviewControlBinding(root);
  }
}
