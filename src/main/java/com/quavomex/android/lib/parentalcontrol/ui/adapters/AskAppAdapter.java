/*
 * Lists, below an intro row, the apps a user can ask for. setAppList keeps non-null apps that are
 * neither allowed nor sub apps as rows and parks every other entry, nulls included, in
 * blockedApps. Each app row gets a fresh callback that hands its app to the listener. getAppList
 * joins both lists again, askable apps first.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.ui.views.AskAppView;
import com.quavomex.android.lib.parentalcontrol.ui.views.IntroView;

import java.util.ArrayList;
import java.util.List;

public class AskAppAdapter extends BaseAdapter {
    private Context context;
    private List<App> askableApps;
    private List<App> blockedApps;
    private AskAppAdapterListener askListener;
    private List<InnerApp> innerApps;
    private String introText;

    public AskAppAdapter(Context context, List<InnerApp> innerApps) {
        this.context = context;
        this.innerApps = innerApps;
        // This is the default intro text. setTextIntro replaces it without a refresh, so new text
        // shows only when row 0 is next bound.
        this.introText = "Click on a row for ask an app";
    }

    public List<App> getAppList() {
        List<App> result = new ArrayList<App>();

        result.addAll(askableApps);
        result.addAll(blockedApps);

        return result;
    }

    @Override
    public int getCount() {
        // Rows are the askable apps plus one intro row, so row r shows askableApps[r - 1].
        return askableApps == null ? 0 : askableApps.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Indexes askableApps directly, without the intro offset.
        return askableApps == null ? null : askableApps.get(i);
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
            // A recycled view is reused only when it has the row's own class, since intro and app
            // rows share one view pool.
            if (convertView != null && convertView instanceof IntroView) {
                iv = (IntroView) convertView;
                layout = iv;
            } else {
                iv = new IntroView(context);
                layout = iv;
            }

            iv.setData(introText);
        } else {
            AskAppView av;
            if (convertView != null && convertView instanceof AskAppView) {
                av = (AskAppView) convertView;
                layout = av;
            } else {
                av = new AskAppView(context);
                layout = av;
            }

            if (askableApps != null) {
                // The callback forwards to askListener without checking it, so a listener must be
                // set before any row can be clicked.
                av.setData(askableApps.get(i - 1), innerApps, new AskAppView.AskAppViewListener() {
                    @Override
                    public void onAppAsked(App app) {
                        askListener.onAskApp(app);
                    }
                });
            }
        }

        return layout;
    }

    public void setAskAppAdapterListener(AskAppAdapterListener listener) {
        this.askListener = listener;
    }

    public void setAppList(List<App> apps) {
        askableApps = new ArrayList<App>();
        blockedApps = new ArrayList<App>();

        if (apps != null && !apps.isEmpty()) {
            for (App app : apps) {
                // Example: [A blocked, B allowed, C blocked sub app] gives askableApps [A] and
                // blockedApps [B, C], so the list shows the intro and one app.
                if (app !=null && !app.isAllowed() && !app.isSubApp()) {
                    askableApps.add(app);
                } else {
                    blockedApps.add(app);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setTextIntro(String msg) {
        this.introText = msg;
    }

    public interface AskAppAdapterListener {
        void onAskApp(App app);
    }
}
