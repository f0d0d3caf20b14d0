/*
 * Ignores the caller's expandedItemsCount and passes the default menu factory the count from the
 * configured sections instead.
 */
package com.dorbeza.content;

import android.content.Context;

import com.dorbeza.LatApp;
import com.selrator.DefaultMenuFactory;
import com.evrerel.view.menu.MenuItem;

import java.util.List;

import rx.Observable;

public class LatMenuFactory extends DefaultMenuFactory {

    private Context mContext;

    public LatMenuFactory(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Observable<List<MenuItem>> getMenuSections(final int expandedItemsCount) {

        // Needs the application to be a LatApp and getSections() to be non-null.
        int expandedItems = ((LatApp) mContext.getApplicationContext()).getConfigManager().getAppConfig()
                .getSections().getExpandedItemsCount();

        return super.getMenuSections(expandedItems);
    }


}
