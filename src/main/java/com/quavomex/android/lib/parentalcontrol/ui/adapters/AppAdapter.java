/*
 * Feeds a list whose row 0 is an intro text and whose row r shows allowedApps[r - 1]. In the
 * default mode the given list is shown and edited as is. In critical mode, setAppList splits the
 * input into allowed apps, which are shown, and the rest, which are kept only so getAppList can
 * return everything. setOnlyCritical must come before setAppList, because the split happens only
 * there.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.ui.views.AppView;
import com.quavomex.android.lib.parentalcontrol.ui.views.IntroView;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    private Context context;
    private List<App> allowedApps;
    private List<App> blockedApps;
    private List<InnerApp> innerApps;
    private boolean onlyCritical = false;
    private String introText;

    /**
     * In critical mode this returns a new list, allowed apps first and then the rest. Otherwise it
     * returns the stored list itself, so later changes by the caller show in the adapter.
     */
    public List<App> getAppList() {
        List<App> result = onlyCritical ? new ArrayList<App>() : allowedApps;

        if (onlyCritical) {
            result.addAll(allowedApps);
            result.addAll(blockedApps);
        }

        return result;
    }

    public AppAdapter(Context context, List<InnerApp> innerApps) {
        this.context = context;
        this.onlyCritical = false;
        this.innerApps = innerApps;
        this.introText = this.context.getString(R.string.fragment_applist_intro_allowed);
    }

    @Override
    public int getCount() {
        // The extra row is the intro, so an empty list still gives a count of 1.
        return allowedApps == null ? 0 : allowedApps.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Takes an index into allowedApps, not a row position; toggleAppAllowed subtracts one
        // first.
        return allowedApps == null ? null : allowedApps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LinearLayout layout = null;

        if (i == 0) {
            IntroView iv;
            // A recycled view is reused only if it has the row's own class, since intro and app
            // rows come from one view pool.
            if (convertView != null && convertView instanceof IntroView) {
                iv = (IntroView) convertView;
                layout = iv;
            } else {
                iv = new IntroView(context);
                layout = iv;
            }

            iv.setData(introText);
        } else {
            AppView av;
            if (convertView != null && convertView instanceof AppView) {
                av = (AppView) convertView;
                layout = av;
            } else {
                av = new AppView(context);
                layout = av;
            }

            if (allowedApps != null) {
                av.setData(allowedApps.get(i - 1), onlyCritical, innerApps);
            }
        }

        return layout;
    }

    public void setAppList(List<App> apps) {
        if (onlyCritical) {
            allowedApps = new ArrayList<App>();
            blockedApps = new ArrayList<App>();

            if (apps != null && !apps.isEmpty()) {
                for (App app : apps) {
                    // Example: [A allowed, B not allowed, null] gives allowedApps [A] and
                    // blockedApps [B, null], so one app row appears.
                    if (app != null && app.isAllowed()) {
                        allowedApps.add(app);
                    } else {
                        blockedApps.add(app);
                    }
                }
            }
        } else {
            allowedApps = apps;
        }

        notifyDataSetChanged();
    }

    /**
     * Neither re-splits the current list nor refreshes the view.
     */
    public void setOnlyCritical(boolean onlyCritical) {
        this.onlyCritical = onlyCritical;
    }

    public void setTextIntro(String msg) {
        this.introText = msg;
    }

    public void toggleAppAllowed(int position) {
        App app = (App) getItem(position - 1);

        if (app != null && !app.isSubApp()) {
            if (onlyCritical)
                app.setCritical(!app.isCritical());
            else
                app.setAllowed(!app.isAllowed());

            notifyDataSetChanged();
        }
    }
}
