/*
 * Builds and drives a two-level expandable catalog menu that lives inside a drawer, sized from a
 * grid unit supplied by AppUtils. The constructor strips postpaid sub-entries from the catalog and
 * then wires the header views. When a catalog is present, it installs a fixed top-level list whose
 * rows may carry sub items shown as nested lists. A click on a leaf row only records selectedItem
 * and navigationState and closes the drawer. navigateToSelectedItem later launches that item's
 * screen and stores it in the application's saved state. On the next build, that state supplies
 * parentNames, which decide which rows expand by themselves; keepExpanded, shared by the adapters,
 * decides whether an earlier open group collapses.
 */
package com.calnero.videocon.d2h;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import net.calnero.paytm.common.entity.CJRCatalogSavedState;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;

/**
 * Acting as an AnimationListener lets onAnimationEnd hide the catalog view, but only when the
 * finished animation is still the one attached to that view.
 */
public class ExpandableCatalogHelper implements Animation.AnimationListener {

	/**
	 * Holds the grid unit from AppUtils.getGridUnit, and every size below is a multiple of it;
	 * with a unit of 40px, padding is 20, rows and header are 112 high, the list is 560 wide and
	 * the text area is 440.
	 */
	private int screenWidth;
	private DrawerLayout drawerLayout;
	private ExpandableListView catalogListView;
	private CatalogAdapter adapter;
	private ProgressBar loadingBar;
	private ArrayList<CJRCatalogItem> catalogItems;
	private int padding;
	private View cellView;
	private BaseActivity activity;
	private CJRCatalog catalog;
	private ImageView backImage;
	private View catalogView;
	private LinearLayout paytmHomeRow;
	private String categoriesTitle;
	private TextView homeText;
	private LinearLayout homeTextLayout;
	private RelativeLayout currentCategoriesLayout;
	private TextView currentCategoryText;
	/**
	 * navigationState starts at HOME_ACTION; group clicks move it to MOVE_TO_FEATURE_MATRIX or
	 * COLLAPSE_FEATURE_MATERIX, and only the former makes navigateToSelectedItem launch a screen.
	 */
	private final int HOME_ACTION = 500;
	private final int MOVE_TO_FEATURE_MATRIX = 501;
	private final int COLLAPSE_FEATURE_MATERIX = 502;
	private int navigationState = HOME_ACTION;
	/**
	 * The last leaf clicked, or the one restored from saved state; it is compared by name,
	 * ignoring case, both to show the check mark and to detect a repeated click.
	 */
	private CJRCatalogItem selectedItem;
	/**
	 * A copy of the restored item's parent names; rows whose names match are expanded while they
	 * are bound, and the list is cleared on any top-level group click or on a click on a nested
	 * row that has children.
	 */
	private ArrayList<String> parentNames;
	/**
	 * Overwritten each time a row or child is bound and read by onGroupExpanded, so it reflects
	 * the row bound most recently, not the group being expanded.
	 */
	private boolean keepExpanded = true;
	/**
	 * Rebuilt on every call to removePostpaidItems, including when the catalog is null;
	 * onHomeClick selects it.
	 */
	private CJRCatalogItem homeItem;

	/**
	 * removePostpaidItems runs first because it also creates homeItem; setupViews then finds views
	 * by id in the activity, so the activity's layout must already hold them or the casts and
	 * calls there fail.
	 */
	public ExpandableCatalogHelper(BaseActivity activity, CJRCatalog catalog,
			DrawerLayout drawerLayout) {
		super();
		this.activity = activity;
		this.catalog = catalog;
		this.drawerLayout = drawerLayout;

		removePostpaidItems();

		setupViews();

	}

	/**
	 * catalogListView is found only in initCatalog, so this relies on the helper having been built
	 * with a non-null catalog. The copy is shallow: the item objects and their sub lists stay
	 * shared with the catalog.
	 */
	public void updateCatalog(CJRCatalog catalog) {
		this.catalog = catalog;

		removePostpaidItems();

		ArrayList<CJRCatalogItem> savedList = this.catalog.getCatalogList();
		// With no list, catalogItems, the old adapter and the header are left as they were.
		if (savedList == null) {
			return;
		}
		// The top-level group click listener reads this field, so after an update, group positions
		// map into the new list.
		this.catalogItems = new ArrayList<CJRCatalogItem>();
		for (CJRCatalogItem catalogItem : savedList) {
			this.catalogItems.add(catalogItem);

		}
		// Resets the header to the categories title with the back image hidden; the home text is
		// hidden only on the main activity.
		updateHeader(categoriesTitle, View.GONE,
				activity instanceof AJRMainActivty ? View.GONE : View.VISIBLE);

		adapter = new CatalogAdapter(activity, this.catalogItems, true,
				catalogListView);
		this.catalogListView.setAdapter(adapter);
	}
	
	/**
	 * Only second-level items are searched, matching URL types while ignoring case. For each of
	 * the two types, only the last match is kept. For example, if two parents each hold a
	 * "mobile-postpaid" child, only the later one is removed. The catalog's own lists are changed
	 * in place.
	 */
	private void removePostpaidItems(){

		homeItem = new CJRCatalogItem();
		homeItem.setName("Paytm Home");
		homeItem.setURLType("homepage");
		
		if (catalog != null) {
			ArrayList<CJRCatalogItem> catalogList = catalog.getCatalogList();
			if (catalogList != null) {
				CJRCatalogItem mobilePostPaidParent = null;
				CJRCatalogItem mobileDataCardtPaidParent = null;
				CJRCatalogItem mobilePostpaid = null;
				CJRCatalogItem datacardPostpaid = null;
				for (CJRCatalogItem parent : catalogList) {
					ArrayList<CJRCatalogItem> subItems = parent.getSubItems();
					if (subItems != null) {
						for (CJRCatalogItem subitem : subItems) {
							Log.i("Brennick", "" + subitem.getLabel());
							Log.i("Brennick", "" + subitem.getName());
							if (subitem.getURLType() != null
									&& subitem.getURLType().equalsIgnoreCase(
											"mobile-postpaid")) {
								mobilePostPaidParent = parent;
								mobilePostpaid = subitem;
								
							}
							if (subitem.getURLType() != null
									&& subitem.getURLType().equalsIgnoreCase(
											"datacard-postpaid")) {
								mobileDataCardtPaidParent = parent;
								datacardPostpaid = subitem;
							}
						}
					}
				}
				
				// Removal waits until the scan ends, because removing from subItems inside its
				// for-each loop would throw ConcurrentModificationException.
				if(mobilePostPaidParent != null && mobilePostpaid != null){
					ArrayList<CJRCatalogItem> subItems = mobilePostPaidParent.getSubItems();
					if (subItems != null) {
						subItems.remove(mobilePostpaid);
					}
				}
				
				if(mobileDataCardtPaidParent != null && datacardPostpaid !=null){
					ArrayList<CJRCatalogItem> subItems = mobileDataCardtPaidParent.getSubItems();
					if (subItems != null) {
						subItems.remove(datacardPostpaid);
					}
					
				}

			}
		}

	
	}

	private void setupViews() {
		categoriesTitle = activity.getResources().getString(R.string.categories);
		this.screenWidth = AppUtils.getGridUnit((Context) activity);
		// Half a grid unit; it serves as the vertical padding of every row and as a unit for the
		// header insets.
		padding = screenWidth / 2;
		catalogView = activity
				.findViewById(R.id.expandable_catalog_layout);
		loadingBar = (ProgressBar) catalogView
				.findViewById(R.id.catalog_loading);

		backImage = (ImageView) catalogView.findViewById(R.id.img_back);
		backImage.setPadding(padding, padding / 2, padding / 2, padding / 2);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});

		currentCategoriesLayout = (RelativeLayout) catalogView
				.findViewById(R.id.lyt_current_categories);
		// 2.8 grid units, the same height given to the cell container below, so the header lines
		// up with the rows.
		currentCategoriesLayout.getLayoutParams().height = (int) (screenWidth * 2.8);

		currentCategoryText = (TextView) catalogView
				.findViewById(R.id.txt_current_category);

		currentCategoryText.setPadding(0, padding / 2, 0, padding / 2);

		homeTextLayout = (LinearLayout) catalogView
				.findViewById(R.id.lyt_txt_home);
		homeText = (TextView) catalogView.findViewById(R.id.txt_home);
		AppUtils.applyFont(activity, homeText, 0);
		homeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHomeClick();
			}
		});

		// Measured before homeText gets its padding; the result is the text bounds plus two
		// paddings. For example, 80px of text with a padding of 20 gives a width of 120, and the
		// same width is applied to the text and its layout.
		int width = measureTextWidth(homeText);
		homeText.setPadding(padding / 2, padding / 2, padding, padding / 2);
		homeText.getLayoutParams().width = width;
		homeTextLayout.getLayoutParams().width = width;

		cellView = View.inflate(activity, R.layout.catalog_cell_layout, null);

		RelativeLayout container = (RelativeLayout) cellView
				.findViewById(R.id.container);
		container.getLayoutParams().height = (int) (screenWidth * 2.8);

		View view = activity.findViewById(R.id.catalog_layout_main);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// The whole menu is 14 grid units wide, while row text gets 11 of them in getGroupView.
		layoutParams.width = screenWidth * 14;

		ImageView flageImage = (ImageView) catalogView
				.findViewById(R.id.flag_image);
		flageImage.setPadding(0, padding, 0, padding * 2);

		// This row is hidden for every host; the block below also hides the home text and the back
		// image when the host is the main activity.
		paytmHomeRow = (LinearLayout) view.findViewById(R.id.row_paytm_home);
		paytmHomeRow.setVisibility(View.GONE);

		if (activity instanceof AJRMainActivty) {
			paytmHomeRow.setVisibility(View.GONE);
			updateHeader(categoriesTitle, View.GONE, View.GONE);
		}

		// A tap on the catalog background passes action 0, which only hides a visible catalog, so
		// the null item is never read.
		catalogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				navigateToItem(0, null);
			}
		});

		// With a null catalog, the list gets no adapter and the loading bar stays as it is.
		if (catalog != null) {
			initCatalog();
		}
	}

	public boolean isVisible() {
		return (catalogView != null && catalogView.getVisibility() == View.VISIBLE);
	}

	/**
	 * Does nothing unless the catalog is visible. Because useCustom is fixed at false, the second
	 * branch runs: showCatalog(false) hides the menu. With action 1, a host other than the main
	 * activity is finished before the item's screen is launched, so catalogItem must be non-null
	 * in that case.
	 */
	public void navigateToItem(final int action,
			final CJRCatalogItem catalogItem) {

		if (catalogView.getVisibility() == View.VISIBLE) {
			boolean useCustom = false;
			if (useCustom) {

				Animation traslateBottomHide = AnimationUtils.loadAnimation(
						activity, R.anim.translate_left_hide);
				catalogView.startAnimation(traslateBottomHide);
				traslateBottomHide
						.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation) {
								// NO-OP
							}

							public void onAnimationRepeat(Animation animation) {
								// NO-OP
							}

							public void onAnimationEnd(Animation animation) {
								// The identity check keeps a late end event from hiding the view
								// after a newer animation has replaced this one.
								if (catalogView != null
										&& catalogView.getAnimation() == animation) {
									catalogView.setVisibility(View.GONE);
								}
								if (action == 1) {
									if (!(activity instanceof AJRMainActivty)) {
										activity.finish();
									}

									activity.launchScreen(catalogItem
											.getURLType(), catalogItem, null, 0,
											null, true, "catalog");
									activity.onCatalogItemOpened();
								}
							}
						});

			} else {
				activity.showCatalog(false);
				if (action == 1) {
					if (!(activity instanceof AJRMainActivty)) {
						activity.finish();
					}

					activity.launchScreen(
							catalogItem.getURLType(), catalogItem, null, 0,
							null, true, "catalog");
				}
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The same identity guard as in the animated branch, so a stale end event never hides the
		// view.
		if (catalogView != null && catalogView.getAnimation() == animation)
			catalogView.setVisibility(View.GONE);

	}

	// Unused stuff

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * The top-level rows are the four built here; their order fixes the group positions that the
	 * click listener reads from catalogItems.
	 */
	private void initCatalog() {

		catalogListView = (ExpandableListView) activity
				.findViewById(R.id.catalog_list_view);
		Log.d("CJRExpandableCatalogHelper", "initilizeCatalog");
		CJRCatalogSavedState savedState = ((CJRJarvisApplication) activity
				.getApplication()).getSavedState();
		catalogItems = new ArrayList<CJRCatalogItem>();
		ArrayList<CJRCatalogItem> savedList = catalog.getCatalogList();

		ArrayList<CJRCatalogItem> savedList1 = new ArrayList<CJRCatalogItem>();
		CJRCatalogItem catItem = new CJRCatalogItem();
		catItem.setName("Home");
		catItem.setUrl("https://catalog.store.example/v1/mobile/DTH/18");
		catItem.setBrand("");
		catItem.setLabel("");
		catItem
				.setImageIconUrl("http://assets.store.example/images/catalog/category/18/1.png");
		catItem.setURLType("dth");
		catItem.setCategoryId("18");

		savedList1.add(catItem);

		CJRCatalogItem profileItem = new CJRCatalogItem();
		profileItem.setName("My Account");
		profileItem.setURLType("profile");
		savedList1.add(profileItem);

		CJRCatalogItem catItem1 = new CJRCatalogItem();
		catItem1.setName("Order History");
		catItem1.setURLType("my_orders");
		savedList1.add(catItem1);

		CJRCatalogItem catLogOut = new CJRCatalogItem();
		// The label depends on isLoggedIn when the list is built, but both labels carry the URL
		// type "logout", so the launched screen must handle both states.
		if (isLoggedIn()) {
			catLogOut.setName("Log Out");
		} else {
			catLogOut.setName("Log In");
		}
		catLogOut.setURLType("logout");
		savedList1.add(catLogOut);

		for (CJRCatalogItem catalogItem : savedList1) {
			Log.d("CJRExpandableCatalogHelper", "savedList1");
			catalogItems.add(catalogItem);
		}

		// selectedItem is restored only when the saved item has parent names, so a saved leaf with
		// null parent names leaves nothing selected.
		if (savedState != null && savedState.getSelectedItem() != null) {

			if (savedState.getSelectedItem().getParentName() != null) {
				// Copying into a new ArrayList means that later clear() calls leave the saved
				// item's own list untouched.
				this.parentNames = new ArrayList<String>(savedState
						.getSelectedItem().getParentName());
				this.selectedItem = savedState.getSelectedItem();
			}
		}

		CatalogAdapter parentLevel = new CatalogAdapter(activity, catalogItems,
				true, catalogListView);
		catalogListView.setAdapter(parentLevel);
		// Returns true only for rows without sub items, which consumes the click; rows with
		// children return false, so the list expands or collapses them itself. A repeated click on
		// the selected item outside the main activity only sets the collapse state, and any other
		// leaf becomes the selection. Either way the drawer closes, and the launch happens later
		// in navigateToSelectedItem.
		catalogListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						boolean selected = false;

						if (parentNames != null) {
							parentNames.clear();
						}

						CJRCatalogItem currentItem = catalogItems
								.get(groupPosition);

						trackCategoryClick(currentItem);

						// A row whose sub item list exists but is empty counts as having children
						// here, although getChildrenCount gives it zero children.
						if ((currentItem != null && currentItem.getSubItems() == null)) {

							if (!(activity instanceof AJRMainActivty)
									&& selectedItem != null
									&& selectedItem.getName()
											.equalsIgnoreCase(
													currentItem.getName())) {
								navigationState = COLLAPSE_FEATURE_MATERIX;
								drawerLayout.closeDrawers();
							}

							else {
								selectedItem = currentItem;
								navigationState = MOVE_TO_FEATURE_MATRIX;
								drawerLayout.closeDrawers();
								
							}

							selected = true;
						}

						return selected;
					}
				});

		// Hidden once an adapter is installed, so it shows only while no list has been set.
		if (loadingBar != null)
			loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Reads the key "sso_token=" from the default shared preferences; a missing or empty value
	 * counts as logged out.
	 */
	private boolean isLoggedIn() {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity.getApplicationContext());

		String ssotoken = pref.getString("sso_token=", null);

		if (ssotoken != null && ssotoken.length() > 0) {
			return true;
		}

		return false;

	}

	/**
	 * An ExpandableListView that is measured with AT_MOST and the largest size mask as its height.
	 * It therefore reports the full height of its content, so a nested list shows all its rows
	 * inside one child of the outer list instead of scrolling.
	 */
	private class CatalogListView extends ExpandableListView {

		public CatalogListView(Context context) {
			super(context);

		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int expandSpec = MeasureSpec.makeMeasureSpec(
					MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}

	}

	/**
	 * Used at every level. Each group with a non-empty sub list has exactly one child, a new
	 * CatalogListView whose own CatalogAdapter holds that sub list, so nesting repeats for deeper
	 * levels. topLevel only changes the text size and the separator styling.
	 */
	private class CatalogAdapter extends BaseExpandableListAdapter {
		private int layoutId;
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<CJRCatalogItem> items;
		private boolean topLevel;
		private ExpandableListView listView;
		/**
		 * The group this adapter last saw expand; -1 until one does.
		 */
		private int expandedGroup = -1;

		public CatalogAdapter(Context contex,
				ArrayList<CJRCatalogItem> catalogList, boolean isTopLevel,
				ExpandableListView expandView) {
			this.items = catalogList;
			this.context = contex;
			this.layoutId = R.layout.catalog_cell_layout;
			// Rows are inflated from the outer activity, while the context argument is passed on
			// only to nested adapters.
			this.inflater = LayoutInflater.from(activity);
			this.topLevel = isTopLevel;
			this.listView = expandView;

		}

		/**
		 * childPosition is ignored; the result is the whole sub list, or null when the list is
		 * absent or empty.
		 */
		public ArrayList<CJRCatalogItem> getChildItems(int groupPosition,
				int childPosition) {

			ArrayList<CJRCatalogItem> childItem = null;

			if (items.get(groupPosition).getSubItems() != null
					&& items.get(groupPosition).getSubItems().size() > 0) {
				childItem = items.get(groupPosition).getSubItems();
			}

			return childItem;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildItems(groupPosition, childPosition);
		}

		/**
		 * Returns the full item list whatever the position, so getGroup gives back the whole list,
		 * not one item.
		 */
		public ArrayList<CJRCatalogItem> getGroupItems(int groupPosition) {
			return items;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItems(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<CJRCatalogItem> subCatalogList = items.get(groupPosition)
					.getSubItems();
			return subCatalogList != null && subCatalogList.size() > 0 ? 1 : 0;
		}

		/**
		 * A new nested list and adapter are built on each call, and convertView is never reused.
		 * subCatalogList is non-null here because the list only asks for children of groups whose
		 * count is 1.
		 */
		@Override
		public View getChildView(int parentPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final ArrayList<CJRCatalogItem> subCatalogList = getChildItems(
					parentPosition, childPosition);

			// the whole sub list is shown as one child holding a nested list
			CatalogListView secondLevelListView = new CatalogListView(activity);
			secondLevelListView.setDivider(null);
			secondLevelListView.setDividerHeight(0);
			secondLevelListView.setAdapter(new CatalogAdapter(context,
					subCatalogList, false, secondLevelListView));
			secondLevelListView.setCacheColorHint(activity.getResources()
					.getColor(R.color.cache_color_hint));
			secondLevelListView.setGroupIndicator(null);
			// A nested row with children clears parentNames, so auto-expansion stops after the
			// user takes over. A nested leaf follows the same selection rules as the top level.
			// Every branch returns false, so the nested list still handles expansion itself.
			secondLevelListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View view, int groupPosition, long id) {
							CJRCatalogItem clickedItem = subCatalogList
									.get(groupPosition);

							trackCategoryClick(clickedItem);

							if (clickedItem.getSubItems() != null
									&& clickedItem.getSubItems().size() > 0) {
								if (parentNames != null) {
									parentNames.clear();
								}
							} else if (!(activity instanceof AJRMainActivty)
									&& selectedItem != null
									&& selectedItem.getName()
											.equalsIgnoreCase(
													clickedItem.getName())) {
								navigationState = COLLAPSE_FEATURE_MATERIX;
								drawerLayout.closeDrawers();
							} else {
								selectedItem = clickedItem;
								navigationState = MOVE_TO_FEATURE_MATRIX;
								drawerLayout.closeDrawers();
							}

							return false;
						}
					});

			// Finds the first sub item whose name is in parentNames and expands it. This reopens
			// the restored path one level at a time as each nested list is bound.
			boolean isExpandNeeded = false;
			CJRCatalogItem expandableParentItem = null;
			for (CJRCatalogItem item : subCatalogList) {
				if (isInParentNames(item.getName())) {
					isExpandNeeded = true;
					expandableParentItem = item;
					break;
				}
			}

			if (isExpandNeeded && expandableParentItem != null) {
				keepExpanded = true;
				// indexOf returns the first item equal to the match, and the loop above stops at
				// the first match too.
				secondLevelListView.expandGroup(subCatalogList
						.indexOf(expandableParentItem));
			} else {
				keepExpanded = false;
			}

			return secondLevelListView;
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public ArrayList<CJRCatalogItem> getItems() {
			return items;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// Only rows this adapter inflated are recycled, so a convertView always carries a
			// CatalogViewHolder tag.
			CatalogViewHolder holder = null;
			View view = convertView;
			if (convertView == null) {
				view = inflater.inflate(layoutId, null);

				holder = createViewHolder(layoutId, view, groupPosition);

				view.setTag(holder);
			} else {
				holder = (CatalogViewHolder) convertView.getTag();
			}

			// 16dp of horizontal padding, converted to pixels, with half a grid unit above and
			// below.
			int containerPadding = AppUtils.dpToPx(16, activity);
			holder.container.setPadding(containerPadding, padding,
					containerPadding, padding);

			// A row counts as expanded only if it really has sub items, because the list may
			// report an empty row as expanded.
			boolean expanded = isExpanded
					&& (items.get(groupPosition).getSubItems() != null && items
							.get(groupPosition).getSubItems().size() > 0);

			bindCellText(layoutId, view, groupPosition, expanded);

			holder.separator.setVisibility(View.VISIBLE);
			// Nested rows get an indented separator, and the first nested row has none, so the
			// parent row's edge is not doubled.
			if (!topLevel) {
				RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) holder.separator
						.getLayoutParams());
				lp.setMargins(containerPadding, 0, 0, 0);
				if (groupPosition == 0) {
					holder.separator.setVisibility(View.GONE);
				}

			}

			if (items.get(groupPosition).getSubItems() != null
					&& items.get(groupPosition).getSubItems().size() > 0) {
				if (isExpanded) {
					holder.minusImage.setVisibility(View.VISIBLE);
					holder.plusImage.setVisibility(View.GONE);
					if (!topLevel && groupPosition == 0) {
						holder.separator.setVisibility(View.GONE);
					}
				} else {
					holder.minusImage.setVisibility(View.GONE);
					holder.plusImage.setVisibility(View.VISIBLE);
				}
			} else {
				holder.minusImage.setVisibility(View.GONE);
				holder.plusImage.setVisibility(View.GONE);
			}

			// Binding a restored parent row expands it. That fires onGroupExpanded with
			// keepExpanded already true, so the group open before it is not collapsed.
			if (isInParentNames(items.get(groupPosition).getName())) {
				keepExpanded = true;
				ExpandableListView listView = (ExpandableListView) parent;
				listView.expandGroup(groupPosition);
			} else {
				keepExpanded = false;
			}

			holder.selectedImage.setVisibility(View.GONE);

			// The check mark shows on rows whose name matches the selection, ignoring case, except
			// on the main activity.
			if (selectedItem != null
					&& selectedItem.getName().equalsIgnoreCase(
							items.get(groupPosition).getName())
					&& !(activity instanceof AJRMainActivty)) {
				holder.selectedImage.setVisibility(View.VISIBLE);
			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.textTagLayout
					.getLayoutParams();
			// 11 grid units, the same width handed to CatalogCellWidget in bindCellText.
			layoutParams.width = screenWidth * 11;

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * bind groupview data
		 */
		private void bindCellText(int layoutId, View view, int position,
				boolean isExpanded) {
			// Only catalog_cell_layout is handled. A row whose name equals homeItem's name exactly
			// (case-sensitive) is drawn as "Home" with no tag label and passes the main-activity
			// flag where other rows pass the expanded flag. Other rows use their own name and tag,
			// at size 17 on the top level and 15 when nested.
			switch (layoutId) {
			case R.layout.catalog_cell_layout:
				CatalogViewHolder holder = (CatalogViewHolder) view.getTag();

				if (items.get(position).getName().equals("Paytm Home")) {
					boolean isHomePage = activity instanceof AJRMainActivty ? true
							: false;
					new com.calnero.videocon.d2h.widget.CatalogCellWidget(activity, holder.textTagLayout,
							screenWidth * 11, "Home", null, items
									.get(position).getTagColor(), isHomePage, 17);
				} else {
					int textSize = topLevel ? 17 : 15;
					new com.calnero.videocon.d2h.widget.CatalogCellWidget(activity, holder.textTagLayout,
							screenWidth * 11, items.get(position).getName(),
							items.get(position).getTagLabel(), items.get(
									position).getTagColor(), isExpanded,
							textSize);
				}
				ArrayList<CJRCatalogItem> subCatalogList = items.get(position)
						.getSubItems();

				break;
			}
		}

		/**
		 * CataLogViewHolder creates an holder object for the catalog
		 */
		private CatalogViewHolder createViewHolder(int layoutId, View view,
				int position) {
			// Stays null for any other layout id; the adapter only ever passes
			// catalog_cell_layout.
			CatalogViewHolder holder = null;
			switch (layoutId) {
			case R.layout.catalog_cell_layout:
				holder = new CatalogViewHolder();
				holder.textTagLayout = (RelativeLayout) view
						.findViewById(R.id.lyt_catalog_text_tag);
				holder.container = (RelativeLayout) view.findViewById(R.id.container);
				holder.plusImage = (ImageView) view.findViewById(R.id.catalog_plus_image);
				holder.minusImage = (ImageView) view
						.findViewById(R.id.catalog_minus_image);
				holder.separator = view.findViewById(R.id.separator);
				holder.selectedImage = (ImageView) view.findViewById(R.id.catalog_selected_image);

				break;

			}

			return holder;
		}

		/**
		 * CatalogViewHolder is object holder for the cell's view
		 * 
		 */
		private class CatalogViewHolder {
			private RelativeLayout textTagLayout;
			private RelativeLayout container;
			private ImageView plusImage;
			private ImageView minusImage;
			private ImageView selectedImage;
			private View separator;
		}

		/**
		 * Keeps one group open at a time: if group 2 is open and group 4 expands while
		 * keepExpanded is false, group 2 collapses first. expandedGroup is updated after the super
		 * call either way.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
			if (groupPosition != this.expandedGroup && expandedGroup != -1) {
				if (!keepExpanded) {
					listView.collapseGroup(expandedGroup);
				}
			}
			super.onGroupExpanded(groupPosition);
			this.expandedGroup = groupPosition;
		}
	}

	public void onHide() {
	}

	/**
	 * Leaves navigation idle, so a later navigateToSelectedItem launches nothing until a new leaf
	 * click.
	 */
	public void resetNavigationState() {
		navigationState = HOME_ACTION;
		onCatalogUpdated();
	}

	public void onCatalogUpdated() {
	}

	/**
	 * to measure the text width in pixel ( not in dp )
	 * 
	 * @param textView
	 * @return
	 */
	private int measureTextWidth(TextView textView) {
		// The result is in pixels and includes padding on both sides, so padding must be set
		// before this is called.
		Rect bound = new Rect();
		String text = textView.getText().toString();
		Paint textPaint = textView.getPaint();
		textPaint.getTextBounds(text, 0, text.length(), bound);
		int width = bound.width() + (padding * 2);
		return width;
	}

	/**
	 * Case-insensitive membership test; it returns false when parentNames is null or empty.
	 */
	private boolean isInParentNames(String name) {

		CJRCatalogSavedState savedState = ((CJRJarvisApplication) activity
				.getApplication()).getSavedState();

		boolean isInParentName = false;
		if (parentNames != null) {
			for (String parent : parentNames) {
				if (parent.equalsIgnoreCase(name)) {
					isInParentName = true;
					break;
				}
			}
		}

		return isInParentName;
	}

	/**
	 * Acts only in the MOVE state: a host other than the main activity is finished, a navigation
	 * event is tracked and the selection is saved before the screen is launched. navigationState
	 * is not reset here, so a repeated call launches again until resetNavigationState runs.
	 */
	public void navigateToSelectedItem() {
		if (navigationState == MOVE_TO_FEATURE_MATRIX) {

			if (!(activity instanceof AJRMainActivty)) {
				activity.finish();
			}

			ApsalarTracker.trackEventWithArgs("PageNavigation", 2,
					"Navigation", "Menu");

			saveState();
			activity.launchScreen(selectedItem.getURLType(),
					selectedItem, null, 0, null, true, "catalog");

			collapseAll();
		}
	}

	/**
	 * Uses the adapter field, which only updateCatalog assigns, so before that runs the loop does
	 * not execute. Any exception is printed instead of being thrown.
	 */
	public void collapseAll() {
		try {
			if (adapter != null && catalogListView != null) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					catalogListView.collapseGroup(i);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the application's saved state with one that holds only the current selection;
	 * initCatalog reads it on the next build.
	 */
	private void saveState() {
		CJRCatalogSavedState savedState = new CJRCatalogSavedState();
		savedState.setSelectedItem(selectedItem);

		((CJRJarvisApplication) activity.getApplication())
				.setSavedState(savedState);
	}

	private void onBackClick() {

	}

	/**
	 * Selects the synthetic home item in the same way as a leaf click, so the launch happens in
	 * navigateToSelectedItem once the drawer has closed.
	 */
	private void onHomeClick() {
		updateHeader(categoriesTitle, View.GONE, View.GONE);
		selectedItem = homeItem;
		navigationState = MOVE_TO_FEATURE_MATRIX;
		drawerLayout.closeDrawers();
	}

	/**
	 * Requires setupViews to have run, since all three views are found there.
	 */
	private void updateHeader(String text, int backVisiblility,
			int homeVisiblity) {
		homeText.setVisibility(homeVisiblity);
		currentCategoryText.setText(text);
		backImage.setVisibility(backVisiblility);
	}

	/**
	 * item must be non-null; its name is both logged and sent as the CategoryName argument of the
	 * event.
	 */
	private void trackCategoryClick(CJRCatalogItem item) {
		AppUtils
				.log("PVN",
						"EventName : LeftCatalogMenu ; CategoryName : "
								+ item.getName());
		ApsalarTracker.trackEventWithArgs("LeftCatalogMenu", 2,
				"CategoryName", item.getName());
	}

	/**
	 * On the main activity this is the catalog's home item id, otherwise the selected item's id.
	 * It stays an empty string when neither exists, and may be null if the chosen item has no id.
	 */
	public String getSelectedCategoryId() {
		String categoryID = "";
		if (activity instanceof AJRMainActivty) {
			if (catalog != null && catalog.getHomeItem() != null) {
				categoryID = catalog.getHomeItem().getCategoryId();
			}
		} else {
			if (selectedItem != null) {
				categoryID = selectedItem.getCategoryId();
			}
		}

		return categoryID;
	}

	/**
	 * The top-level adapter was given the catalogItems list itself, so clearing the adapter's
	 * items empties that list too before notifyDataSetChanged redraws an empty menu. Any exception
	 * is printed instead of being thrown.
	 */
	public void release() {
		try {
			ExpandableListAdapter adatpter = null;
			CatalogAdapter listAdapter = null;

			if (catalogListView != null) {
				adatpter = catalogListView.getExpandableListAdapter();
				if (adatpter != null && adatpter instanceof CatalogAdapter) {
					listAdapter = (CatalogAdapter) adatpter;
					if (listAdapter != null && listAdapter.getItems() != null) {
						listAdapter.getItems().clear();
						listAdapter.notifyDataSetChanged();
					}

				}
			}

			if (catalogItems != null) {
				catalogItems.clear();
				catalogItems = null;
			}

			catalog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
