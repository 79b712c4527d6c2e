/*
 * Feeds TimeServiceBase the planning slots and schedule requests for the session user. They are
 * loaded in onCreate and reloaded when a configuration-edit broadcast names them. LoadIO listeners
 * fill both fields asynchronously, so until the first reply getSlots returns null and the schedule
 * checks receive a null list. performAppDependentCode sends an analytics event at most every six
 * hours. It also triggers a backend heartbeat when the session's last heartbeat is more than 24
 * hours old. The configuration receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.belmevel.android.child.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.quavomex.android.lib.parentalcontrol.services.TimeServiceBase;
import com.quavomex.android.lib.parentalcontrol.utils.PushHelper;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.activities.MainActivity;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.Logger;

import java.util.Calendar;
import java.util.List;

public class TimeService extends TimeServiceBase {

    /**
     * Epoch seconds, shared by all instances in the process because the field is static. Starting
     * at 0 makes the first run send.
     */
    private static long lastAnalyticsTime = 0;

    /**
     * Replaced as a whole by each planning reply.
     */
    private Slots planningSlots;
    private List<ScheduleRequest> scheduleRequests;

    private final BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || null == intent.getAction()) {
                return;
            }

            // A local save reads the name from CONFIGURATION_EDITED_EXTRA_FIELD and reacts only to
            // "planning". Schedule requests are reloaded only through the push path below.
            if (intent.getAction().equals(SaveContract.CONFIGURATION_EDITED_ACTION)) {
                String configName = intent.getStringExtra(SaveContract.CONFIGURATION_EDITED_EXTRA_FIELD);
                if (null == configName) {
                    return;
                }

                if (configName.equals("planning")) {
                    loadPlanning();
                }

                return;
            }

            if (intent.getAction().equals(PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED)) {
                // Push broadcasts carry the configuration name in an extra whose key is the action
                // string itself.
                String configName = intent.getStringExtra(PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED);
                if (null == configName) {
                    return;
                }

                if (configName.equals("planning")) {
                    loadPlanning();

                } else if (configName.equals("schedule_requests")) {
                    loadScheduleRequests();
                }

                return;
            }
        }
    };

    private void loadPlanning() {
        Session session = Session.getInstance(this);

        // The listener runs later, and planningSlots keeps its old value until it does.
        LoadIO.getInstance(this).loadPlanning(session.getUserId(), false,
                new LoadContract.PlanningLoadedListener() {
                    @Override
                    public void onPlanningLoaded(Slots slots) {
                        planningSlots = slots;
                    }
                });
    }

    private void loadScheduleRequests() {
        Session session = Session.getInstance(this);

        LoadIO.getInstance(this).loadScheduleRequests(session.getUserId(), false,
                new LoadContract.ScheduleRequestsLoadedListener() {
                    @Override
                    public void onScheduleRequestsLoaded(List<ScheduleRequest> requests) {
                        scheduleRequests = requests;
                    }
                });
    }

    public static void start(Context context, int interval) {
        TimeServiceBase.start(context, interval, TimeService.class);
    }

    public static void stop(Context context) {
        TimeServiceBase.stop(context, TimeService.class);
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public Class<?> getLaunchClass() {
        return MainActivity.class;
    }

    @Override
    public int getNotificationDrawable() {
        return R.drawable.ic_service_notif;
    }

    @Override
    public Slots getSlots() {
        return planningSlots;
    }

    @Override
    public long getTemporarilyNotBlockingSeconds() {
        return Session.getInstance(this).getTemporarilyNotBlockingSeconds();
    }

    @Override
    public boolean isDisconnected() {
        // isDisconnected and isOneHour use the first element of the Pair computed from the current
        // request list.
        return ScheduleRequest.isDisconnected(scheduleRequests).first;
    }

    @Override
    public boolean isOneHour() {
        return ScheduleRequest.isOneHour(scheduleRequests).first;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loadPlanning();
        loadScheduleRequests();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SaveContract.CONFIGURATION_EDITED_ACTION);
        intentFilter.addAction(PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED);

        registerReceiver(configurationReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreate, after super.onDestroy has run.
        unregisterReceiver(configurationReceiver);
    }

    @Override
    public void performAppDependentCode() {
        long now = Calendar.getInstance().getTimeInMillis();

        // Example: with the last send at 1,000,000 s, at now = 1,021,600,001 ms the gap is
        // 21,600,001 ms. That is just over 6 * 3,600,000 = 21,600,000, so the event is sent.
        boolean shouldSendAnalytics = now - (lastAnalyticsTime * 1000) > (6 * 1000 * 3600); //6 hours

        if (shouldSendAnalytics) {
            // Stored in seconds, to match the * 1000 in the comparison above.
            lastAnalyticsTime = Calendar.getInstance().getTimeInMillis() / 1000;
            AnalyticsUtils.send("timer",
                    "six_hours",
                    "six_hours");
        }

        Session session = Session.getInstance(this);

        // The last heartbeat is read as epoch seconds, like the timestamps above. A gap over
        // 86,400,000 ms (24 hours) starts a heartbeat.
        boolean shouldCheckStuff = session != null
                && (now - (session.getLastHeartBeat() * 1000)) > (24 * 1000 * 3600); //24 hours

        if (shouldCheckStuff) {
            Logger.log("Should Check Start");
            // Marked done before the request is sent, so the success flag in the listener is only
            // logged.
            session.setLastHeartBeatDone();

            InitIO.getInstance(this).triggerHeartBeat(session.getUserId(),
                    new InitIO.HeartBeatListener() {
                        @Override
                        public void onHeartBeatReturned(boolean success) {
                            Logger.log("Should check End " + success);
                        }
                    });
        }
    }
}
