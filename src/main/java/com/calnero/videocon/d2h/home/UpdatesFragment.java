/*
 * Hosts a two-tab pager, Notifications then Messages, under a tab indicator, and passes inbox
 * actions through to the hosting activity. onAttach takes the activity as the inbox action
 * listener, and page changes switch its edit mode on or off. The pager adapter, an inner class,
 * records the child fragment manager and the live page fragments in this fragment's fields.
 * onEditViewClick and refreshNotifications can therefore reach the notifications page once it
 * exists. A settings view opens the notification settings screen only when the push check passes
 * and shows an alert otherwise.
 */
package com.calnero.videocon.d2h.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnero.videocon.d2h.AJRNotificationSettingsWebview;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.fragment.BargainMessagesFragment;
import com.calnero.videocon.d2h.fragment.InboxFragment;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.TabPageIndicator;
import com.urbanairship.richpush.RichPushManager;

import java.util.ArrayList;
import java.util.List;

import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.IJRDataModel;

public class UpdatesFragment extends BaseDataFragment {
    private View rootView;
    private FragmentManager fragmentManager;
    private UpdatesPagerAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private View notificationSettingView;
    private InboxFragment notificationsFragment;
    private BargainMessagesFragment messagesFragment;

    private InboxFragment.OnInboxActionListener listener;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // OnInboxActionListener. The reference is dropped again in onDetach.
        listener = (InboxFragment.OnInboxActionListener) activity;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.updates_xml, null);
        setupViews();
        // A retained instance keeps its fields across configuration changes, but onCreateView
        // still runs again and setupViews builds a new adapter.
        setRetainInstance(true);
        return rootView;
    }

    private void setupViews() {
        // The pages are child fragments of this fragment, managed through getChildFragmentManager.
        pagerAdapter = new UpdatesPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        notificationSettingView = rootView.findViewById(R.id.notification_setting);
        // With only two tabs, a limit of 2 keeps both pages created whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        int padding = AppUtils.getGridUnit(getActivity());
        // The indicator is two grid units tall, which is 80 pixels for a unit of 40.
        tabIndicator.getLayoutParams().height = padding * 2;
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                                                 int positionOffsetPixels) {

            }

            // Edit mode is only available on the first tab when the inbox has messages
            @Override public void onPageSelected(int position) {
                // The listener must still be attached when a page is selected, because onDetach
                // sets it to null.
                if (position == 0) {
                    List<com.urbanairship.richpush.b_2> messages = RichPushManager.b().c().d().c();
                    if (messages.size() > 0) {
                        listener.setEditMode(true);
                    } else {
                        listener.setEditMode(false);
                    }
                } else {
                    listener.setEditMode(false);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
        notificationSettingView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // When the check fails, the alert has an empty title and the
                // msg_apid_not_available string as its message.
                if (isPushRegistered()) {
                    openNotificationSettings();
                } else {
                    AppUtils.showAlert(getActivity(), "",
                            getResources().getString(R.string.msg_apid_not_available));
                }
            }
        });
    }

    /**
     * To Check if device is registered to Urban Airship for push notification service
     *
     * @return true iff device is registered else false
     */
    private boolean isPushRegistered() {
        return com.urbanairship.push.e.b().j() != null;
    }

    private void openNotificationSettings() {
        Intent intent = new Intent(getActivity(), AJRNotificationSettingsWebview.class);
        startActivity(intent);
    }

    @Override public void onDataLoaded(IJRDataModel data, String mode) {

    }

    @Override public void onEditViewClick(View view) {
        AppUtils.log("tag", "edit view clicked fragment");
        // Both forwards do nothing until the adapter has created or found the notifications page.
        if (notificationsFragment != null) {
            notificationsFragment.onEditViewClick(view);
        }
    }

    public void refreshNotifications() {
        if (notificationsFragment != null) {
            notificationsFragment.refreshMessages();
        }
    }

    @Override public void onItemSelected(CJRItem selectedItem) {

    }

    @Override public void refreshContent() {

    }

    @Override public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Each page lookup writes its fragment into the enclosing fields, and the tab count follows
     * the titles list.
     */
    public class UpdatesPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles;

        /**
         * Constructor for Pager Adapter. The tab titles are added in the list
         *
         * @param fm The fragment manager that tracks all the pages
         */
        public UpdatesPagerAdapter(FragmentManager fm) {
            super(fm);
            // The manager passed in is stored in the enclosing fragment's field, which getItem
            // uses to look for existing pages.
            fragmentManager = fm;
            titles = new ArrayList<String>();
            titles.add("Notifications");
            titles.add("Messages");
        }

        @Override public Fragment getItem(int position) {
            Fragment retFragment = null;
            // Position 0 is the notifications page, and every other position yields the messages
            // page. Each lookup first searches for a fragment tagged with its class name and
            // otherwise creates one with an empty Bundle.
            if (position == 0) {
                notificationsFragment =
                        (InboxFragment) fragmentManager.findFragmentByTag(InboxFragment.class
                                .getName());
                if (notificationsFragment == null) {
                    Bundle b1 = new Bundle();
                    notificationsFragment = (InboxFragment) Fragment.instantiate(getActivity(),
                            InboxFragment.class.getName(), b1);
                }
                retFragment = notificationsFragment;

            } else {
                messagesFragment =
                        (BargainMessagesFragment) fragmentManager.findFragmentByTag(BargainMessagesFragment.class
                                .getName());
                if (messagesFragment == null) {
                    Bundle b1 = new Bundle();
                    messagesFragment = (BargainMessagesFragment) Fragment.instantiate(getActivity(),
                            BargainMessagesFragment.class.getName(), b1);
                }
                retFragment = messagesFragment;
            }

            return retFragment;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return an already-added fragment without calling getItem,
            // for example after the pager is rebuilt. Recording the returned item here keeps the
            // fields pointing at the live pages.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                notificationsFragment = (InboxFragment) item;
            } else {
                messagesFragment = (BargainMessagesFragment) item;
            }
            return item;
        }

        @Override public CharSequence getPageTitle(int position) {
            // Only positions 0 and 1 exist; any other index makes the list throw.
            return titles.get(position);
        }

        @Override public int getCount() {
            return titles.size();
        }
    }

}
