/*
 * Holds the toolbar widgets a BaseActivity hands over (search view, edit view, notification view
 * and sign-in menu view) and gives null-checked setters and getters for them. Each setup method
 * must run before its matching setters have any effect. Most setters skip silently when their view
 * was never set up, while the getters return null. setMainWidth acts only after setupSignInMenu
 * has stored the activity, and then needs an edit view from setupEditView.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.widget.EditView;
import com.calnero.videocon.d2h.widget.NotificationView;
import com.calnero.videocon.d2h.widget.SignInMenuView;

public class ToolbarController{

	private Resources resources;
	private NotificationView notificationView;
	private EditView editView;
	private SearchView searchView;
	private SearchListener searchListener;
	private int notificationStyle;
	private BaseActivity activity;
    private SignInMenuView signInMenuView;

	/**
	 * A submitted query goes to the listener and focus is cleared. Returning true marks the submit
	 * as handled, while text changes return false so SearchView keeps its default behaviour.
	 */
	public void setupSearchView(BaseActivity activity,
								   SearchListener searchListener, SearchView searchView) {
		resources = activity.getResources();
		this.searchView = searchView;
		this.searchListener = searchListener;
		this.searchView.setQueryHint(resources.getString(R.string.search));
		this.searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String arg0) {
						ToolbarController.this.searchListener.onSearchQuery(arg0);
						ToolbarController.this.searchView.clearFocus();
						return true;
					}

					@Override
					public boolean onQueryTextChange(String arg0) {
						return false;
					}
				});
	}

	/**
	 * Implemented by screens that want submitted search text.
	 */
	public interface SearchListener {
		public void onSearchQuery(String query);
	}

	/**
	 * Sets edit text width
	 *
	 * @param width
	 */
	public void setMainWidth(int width) {
		if(activity!=null && !activity.isFinishing()) {
			editView.setMainLayoutParams(width, AppUtils.getGridUnit(activity));
		}
	}

	/**
	 * sets the above widget for signin menu item
	 * @param activity
	 * @param signInMenuView
     */
	public void setupSignInMenu(BaseActivity activity,SignInMenuView signInMenuView) {
		this.activity = activity;
		this.signInMenuView = signInMenuView;
		// With a grid unit of 40px, the view's main layout becomes 320px wide by 40px high, with a
		// 40px right margin on its text.
		int unit = AppUtils.getGridUnit(this.activity);
		signInMenuView.setSignInTextVisibility(View.GONE);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.height = 2 * unit;
		int mainLayoutWidth = 8 * unit;
		signInMenuView.setMainLayoutParams(mainLayoutWidth, AppUtils.getGridUnit(this.activity));
		signInMenuView.setEditTextMargin(0, 0, unit, 0);

        // The activity itself is registered as the click listener, so BaseActivity must implement
        // the view's listener interface.
        signInMenuView.setOnSignInMenuViewClickListener(this.activity);
	}

	public void setupEditView(EditView editView) {
		this.editView = editView;
	}

	public void setupNotificationView(NotificationView notificationView) {
		this.notificationView = notificationView;
	}

	/**
	 * Sets image for notification
	 *
	 * @param resId
	 */
	public void setNotificationImage(int resId) {
		// Unlike the other notification setters this has no null check, so setupNotificationView
		// must have run first.
		notificationView.setImageBackground(resId);
	}

	/**
	 * sets text for notification text view.
	 *
	 * @param text
	 */
	public void setNotificationText(String text) {
		if (notificationView != null) {
			// notificationStyle is never assigned in this class, so it is passed as 0.
			notificationView.setNotificationText(text, notificationStyle);
			notificationView.setNotificationTextVisibility(View.VISIBLE);
		}
	}

	/**
	 * Attaches the notification view to the activity.
	 *
	 * @param activity
	 */
	public void attachNotification(Activity activity) {
		if (notificationView != null) {
			notificationView.attach(activity);
		}
	}
	/**
	 * Set the text inside an edit text
	 *
	 * @param text
	 */
	public void setEditText(String text) {
		if (editView != null) {
			// Null or blank text, such as "   ", puts a single space in the view and makes it
			// non-clickable, but leaves its visibility unchanged.
			if (text != null && text.trim().length() > 0) {
				editView.setEditText(text);
				editView.setClickable(true);
				editView.setEditTextVisibility(View.VISIBLE);
			} else {
				editView.setEditText(" ");
				editView.setClickable(false);
			}
		}
	}

	/**
	 * set text to sign in menu view
	 * @param text
     */
	public void setSignInText(String text){
		if (signInMenuView != null) {
			if (text != null && text.trim().length() > 0) {
                signInMenuView.setEditText(text);
                signInMenuView.setClickable(true);
                // A colour resource id is passed here, not a resolved colour value.
                signInMenuView.setEditTextColor(R.color.videocon_color);
                signInMenuView.setSignInTextVisibility(View.VISIBLE);
			} else {
                signInMenuView.setEditText(" ");
                signInMenuView.setClickable(false);
			}
		}
	}

	/**
	 * Returns the edit text
	 *
	 * @return
	 */
	public String getEditText() {
		if (editView != null) {
			return editView.getEditText();
		}
		return null;
	}

	/**
	 * Returns the sign in text
	 * @return
     */
	public String getSignInText() {
		if (signInMenuView != null) {
			return signInMenuView.getSignInText();
		}
		return null;
	}
	/**
	 * set Visibility of Notification View
	 *
	 * @param visibility
	 */
	public void setNotificationVisibility(int visibility) {
		if (notificationView != null) {
			notificationView.setNotificationTextVisibility(visibility);
		}
	}

	/**
	 * Set Visibility of EditView
	 *
	 * @param visibility
	 */
	public void setEditTextVisibility(int visibility) {
		if (editView != null) {
			editView.setEditTextVisibility(visibility);
		}
	}

	/**
	 * Set Visibility of SignInView
	 * @param visibility
	 */
	public void setSignInTextVisibility(int visibility){
		if (signInMenuView != null) {
            signInMenuView.setSignInTextVisibility(visibility);
		}
	}

}
