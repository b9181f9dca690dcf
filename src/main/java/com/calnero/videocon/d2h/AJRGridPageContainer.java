package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRSearch;

/**
 * Product grid and search results page (link types grid, smart_list and search): hosts
 * ProductGridFragment, handing it this screen's extras as arguments.
 */
public class AJRGridPageContainer extends BaseActivity implements ProductGridFragment.GridPageListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ProductGridFragment gridFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButtonEnabled(true);
        CJRItem item = (CJRItem) getIntent().getSerializableExtra("extra_home_data");
        if (item instanceof CJRSearch) {
            setTitle(((CJRSearch) item).getSearchKey());
        } else {
            setTitle(item.getName());
        }
        gridFragment = (ProductGridFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (gridFragment == null) {
            gridFragment = new ProductGridFragment();
            gridFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, gridFragment).commit();
        }
    }

    @Override
    public void onGridRefine() {
        // The fragment opens its own filter panel; the page has nothing to add.
    }

    /** Pull-to-refresh of the grid pages, which wire it to this activity. */
    @Override
    public void onRefresh() {
        gridFragment.onRefresh();
    }
}
