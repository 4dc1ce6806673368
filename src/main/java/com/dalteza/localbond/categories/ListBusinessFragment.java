/*
 * Reuses the parent's nearby-place search and list with the map and location bar hidden, and sends
 * a tapped row to the claim screen instead of the details screen.
 */
package com.dalteza.localbond.categories;

import android.os.Bundle;
import android.view.View;

import com.dalteza.localbond.ClaimBusiness;
import com.dalteza.localbond.R;

public class ListBusinessFragment extends HomeFragment {

    @Override
    protected void initMapLayout(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.mapView).setVisibility(View.GONE);
        view.findViewById(R.id.locationLayout).setVisibility(View.GONE);
    }

    @Override
    protected Class<?> getActivityToNavigate() {
        return ClaimBusiness.class;
    }
}
