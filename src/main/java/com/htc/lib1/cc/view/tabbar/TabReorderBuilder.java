/*
 * Builds one row of a tab reorder list in code, without XML. The row has a checkbox for the tab's
 * visibility, the tab title, an optional notification count and a rearrange icon, placed in a
 * RelativeLayout inside an HtcListItem. The adapter supplies the title, count, visibility and
 * removability, and gets checkbox changes back. Siblings are placed by the framework ids checkbox,
 * message and edit, so these must stay unique within a row. A layout listener widens the
 * checkbox's touch area whenever the row's height changes.
 */
package com.htc.lib1.cc.view.tabbar;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;

public class TabReorderBuilder {
	
	private Context mContext;	
	TabReorderFragment.TabReorderAdapter mAdapter;
	/**
	 * Applies only to title views created after it is set, so rows already built keep their old
	 * style.
	 */
	private int mItemTextAppearance = com.htc.lib1.cc.R.style.list_primary_m;
	
	public TabReorderBuilder(Context context, TabReorderFragment.TabReorderAdapter adapter){
		mContext = context;
		mAdapter = adapter;
	}
	
		
	/**
	 * Each call builds a new view tree from the adapter's current state for position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		CharSequence title = mAdapter.getPageTitle(position);
		int padding = TabBarUtils.dimen.m2(mContext);
		int count = mAdapter.getPageCount(position);
		// A count of zero or below adds no count view, and the title then sits directly left of
		// the edit icon.
		boolean hasNotifyCount = count > 0;
		TextView tvCount = null;
		
		if(hasNotifyCount) {
			RelativeLayout.LayoutParams countParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			countParam.addRule(RelativeLayout.LEFT_OF, android.R.id.edit);
			
			tvCount = new TextView(mContext);
			tvCount.setId(android.R.id.message);
			// Counts are capped for display: 7 shows "(7)", and 150 shows "(99+)".
			if(count < 100) {				
				tvCount.setText("("+count + ")");
			} else {
				tvCount.setText("(99+)");
			}
			tvCount.setTextAppearance(mContext, com.htc.lib1.cc.R.style.notification_info_m);
			tvCount.setTextColor(TabBarUtils.color.category(mContext));
			tvCount.setGravity(Gravity.CENTER_VERTICAL);
			tvCount.setLayoutParams(countParam);
			tvCount.setPadding(0, 0, padding, 0);
		}			
		
		//Layout params of text view
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tvParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.checkbox);
		// This uses the same hasNotifyCount test that decides whether tvCount is added, so LEFT_OF
		// always points at a view that is present in the layout.
		tvParams.addRule(RelativeLayout.LEFT_OF, hasNotifyCount ? android.R.id.message : android.R.id.edit);
		
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(title);
		tvTitle.setSingleLine();
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextAppearance(mContext, mItemTextAppearance);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		tvTitle.setLayoutParams(tvParams);
		tvTitle.setPadding(padding, 0, padding, 0);
		
		//LayoutParams of checkbox
		RelativeLayout.LayoutParams CBparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		CBparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		CBparam.addRule(RelativeLayout.CENTER_VERTICAL);
		HtcCheckBox mCheckBox = new HtcCheckBox(mContext);
		mCheckBox.setId(android.R.id.checkbox);
		mCheckBox.setLayoutParams(CBparam);
		mCheckBox.setChecked(mAdapter.isVisible(position));
		// Tabs the adapter reports as not removable keep their checkbox shown but unchangeable.
		mCheckBox.setEnabled(mAdapter.isRemoveable(position));	
		// Kept unfocusable so the checkbox does not take focus away from the list row.
		mCheckBox.setFocusable(false);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When the adapter refuses the change, the box is reset to the adapter's
				// visibility. The reset itself re-enters this listener once with the restored
				// value.
				if(!mAdapter.onVisibilityChanged(position, isChecked)) {
					buttonView.setChecked(mAdapter.isVisible(position));
				}				
			}
		});
					
		
		//Layout params of Edit icon
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView ivEditIcon = new ImageView(mContext);
		ivEditIcon.setId(android.R.id.edit);
		ivEditIcon.setLayoutParams(iconParams);
		ivEditIcon.setImageResource(com.htc.lib1.cc.R.drawable.common_rearrange_rest);
		
		
		
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The checkbox must be the first child, because the layout listener looks for it at index
		// 0.
		layout.addView(mCheckBox);
		layout.addView(tvTitle);
		if(hasNotifyCount) {
			layout.addView(tvCount);
		}
		layout.addView(ivEditIcon);
		
		
		HtcListItem htcListItem = new HtcListItem(mContext);
		htcListItem.addView(layout);	
		// The title doubles as the row's accessibility description.
		htcListItem.setContentDescription(title);
		htcListItem.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only height changes rebuild the delegate. For example, a 96 px row gets the
				// touch rect (0,0,96,96): a square at the row's left edge that is routed to the
				// checkbox.
				if(bottom-top != oldBottom-oldTop) {
					if (v instanceof HtcListItem) {
						ViewGroup htcListItem = (ViewGroup) v;
						if (htcListItem.getChildCount() > 0
								&& htcListItem.getChildAt(0) instanceof RelativeLayout) {
							ViewGroup rlayout = (ViewGroup) htcListItem.getChildAt(0);
							if (rlayout.getChildCount() > 0
									&& rlayout.getChildAt(0) instanceof HtcCheckBox) {
								// Extend the checkbox touch area to a square as tall as the item
								v.setTouchDelegate(new TouchDelegate(new Rect(0, 0, bottom - top, bottom - top), rlayout.getChildAt(0)));
							}
						}
					}
				}
			}
		});
		
		return htcListItem;
	}
	
	/**
	 * Rows that were already built are not restyled.
	 */
	public void setItemTextAppearance(int resid) {
		mItemTextAppearance = resid;
	}

}
