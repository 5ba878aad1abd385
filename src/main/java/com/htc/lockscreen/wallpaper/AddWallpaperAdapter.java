/*
 * Builds the list shown when the user adds a lock-screen wallpaper. Entries from a string-array
 * resource come first as default rows, then activities found by package-manager queries: one for a
 * theme-picker action, one for an image ACTION_PICK and, only when the China Sense feature is on,
 * one for a customize-plugin action and category. All rows go into one PickerItem list, which is
 * sorted once in the constructor and backs getCount, getItem and getView. When a row is chosen,
 * getPickerIntent rebuilds the query intent for that row's type, aims it at the resolved activity
 * and raises a theme or others flag. Callers read those flags back through isThemeItem and
 * isOthersItem.
 */
package com.htc.lockscreen.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddWallpaperAdapter extends BaseAdapter
{
    private final static String TAG = "AddWpAdapter";

    /**
     * Row kinds stored in PickerItem.pickerType. THEME, OTHER and CUSTOMER also select the query
     * intent in getIntent, while DEFAULT rows have no activity behind them.
     */
    private static final int PICKER_TYPE_DEFAULT    = 0;
    private static final int PICKER_TYPE_THEME      = 1; 
    private static final int PICKER_TYPE_OTHER      = 2;
    private static final int PICKER_TYPE_CUSTOMER   = 3;
    
    private static final String ACTION_CUSTOMIZE =
            "com.htc.lockscreen.action.CUSTOMIZE_WALLPAPER_PLUGIN";
    private static final String CATEGORY_CUSTOMIZE =
        "com.htc.lockscreen.category.CUSTOMIZE_WALLPAPER_PLUGIN";

    private final Context mContext;
    private final LayoutInflater mInflater;
    private PackageManager mPkgMgr;
    private List<PickerItem> mPickerItem = new ArrayList<PickerItem>();
    /**
     * Package-private flags raised by getPickerIntent for the kinds of row picked, and nothing in
     * this class sets them back to false. CUSTOMER rows raise the others flag too.
     */
    boolean mIsThemeItem = false;
    boolean mIsOthersItem = false;    
    private boolean mIsChinaSense = false;
       
    public AddWallpaperAdapter(Context context) 
    {
        // Read before the list is loaded, because LoadListeItemResource uses it to decide whether
        // to query customize plugins.
        mIsChinaSense = MyProjectSettings.isSupportChinaSenseFeature();

        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The whole list is built and sorted here. No other method in this class queries the
        // package manager again.
        LoadListeItemResource();
    }
    
    private void LoadListeItemResource()
    {
        // Get default picker resource
        String[] ArrPickers = mContext.getResources().getStringArray(R.array.default_wallpaper_items);
        for (String item : ArrPickers)
            addDefaultPickerItem(item);

        // mPkgMgr must be set before addPickerItems runs, because that method reads every label
        // through it.
        mPkgMgr = mContext.getPackageManager();
        List<ResolveInfo> list = mPkgMgr.queryIntentActivities(getIntent(PICKER_TYPE_THEME), 0);
        addPickerItems(list, PICKER_TYPE_THEME);

        list = mPkgMgr.queryIntentActivities(getIntent(PICKER_TYPE_OTHER), 0);
        addPickerItems(list, PICKER_TYPE_OTHER);

        // Customize-plugin rows are only offered when the China Sense flag was true at
        // construction.
        if(mIsChinaSense){
            list = mPkgMgr.queryIntentActivities(getIntent(PICKER_TYPE_CUSTOMER), 0);
            addPickerItems(list, PICKER_TYPE_CUSTOMER);
        }
        // sort picker items.
        Collections.sort(mPickerItem, mPickerComparator);
    }
    
    private void addDefaultPickerItem(String name)
    {
        if (mPickerItem != null)
            mPickerItem.add(new PickerItem(null, name, PICKER_TYPE_DEFAULT));
    }
    
    private void addPickerItems(List<ResolveInfo> list, int type)
    {
        if (mPickerItem == null || list == null )
            return; 
            
        // A failure on one entry, such as an unknown package name, is logged and only that entry
        // is skipped; the rest are still added.
        for (ResolveInfo resolveinfo : list)
        {
            try {
                // Plugin rows are labelled with their application's name. Theme and image-picker
                // rows use the activity's own label from loadLabel.
                if (type == PICKER_TYPE_CUSTOMER) {
                    ApplicationInfo appInfo = mPkgMgr.getApplicationInfo(resolveinfo.activityInfo.packageName, 0);
                    String label = mPkgMgr.getApplicationLabel(appInfo).toString();
                    mPickerItem.add(new PickerItem(resolveinfo, label, type));
                } else {
                    mPickerItem.add(new PickerItem(resolveinfo, resolveinfo.loadLabel(mPkgMgr).toString(), type));
                }
            } catch (Exception e) {
                MyLog.w(TAG, "addPickerItems: " + e);
            }

        }
    }
    
    private Intent getIntent(int type)
    {
        Intent intent;
        switch(type){
            case PICKER_TYPE_THEME:
                // The same intent serves for the query and, once a component is added in
                // getPickerIntent, for the launch, so the type extra travels with the launch.
                intent = new Intent("com.htc.themepicker.ACTION_PICK_THEME").putExtra("type", "lockscreen_wallpaper");
                break;
            case PICKER_TYPE_OTHER:
                intent = new Intent(Intent.ACTION_PICK).setType("image/*");         
                break;
            case PICKER_TYPE_CUSTOMER:
                intent = new Intent(ACTION_CUSTOMIZE).addCategory(CATEGORY_CUSTOMIZE);
                break;
            // DEFAULT and unknown types get an empty Intent with no action.
            default:
                intent = new Intent();
                break;
        }
        
        return intent;
    }
    
    private Comparator<PickerItem> mPickerComparator = new Comparator<PickerItem>()
    {
        // Returns -1 (o1 first) only when o2 is not a default row and o1 is an HTC album app, or
        // when o2 is neither default nor album and o1 is a theme picker; everything else gives 0.
        // Example: o1 a theme picker and o2 an image picker from another package gives -1.
        // Swapped, the result is 0, because the check on o2 finds a theme picker.
        public int compare(PickerItem o1, PickerItem o2)
        {
                try{      
                    if (isDefaultPicker(o2))
                        return 0;
                    else if (isHTCAlbum(o1))
                        return -1;
                    else if(isHTCAlbum(o2))
                        return 0;
                    else if (isHTCThemPicker(o1))
                        return -1;
                    else if (isHTCThemPicker(o2))
                        return 0;
                }catch(Exception e) {   
                    MyLog.w(TAG, "compare: " + e);
                }
            return 0;
        }
    };
    
    final boolean isDefaultPicker(PickerItem item)
    {
        if(item != null && item.pickerType == PICKER_TYPE_DEFAULT)
        {
            return true;
        }
        return false;
    }    

    /**
     * Matches two package names. Default rows have no resolveInfo, so the dereference throws, and
     * the empty catch turns that, or any other failure, into false.
     */
    final boolean isHTCAlbum(PickerItem item)
    {
        try{
            String packName = item.resolveInfo.activityInfo.packageName;
            if (packName.equals("com.htc.album") || packName.equals("com.htc.albumgp"))
                return true; 
        }
        catch(Exception e) {
        }
        
        return false;
    }
    
    final boolean isHTCThemPicker(PickerItem item)
    {
        if(item != null && item.pickerType == PICKER_TYPE_THEME)
        {
            return true;
        }
        return false;
    }

    @Override
    public int getCount() 
    {
        return (mPickerItem != null)? mPickerItem.size() : 0;
    }

    @Override
    public Object getItem(int position) 
    {
        // Returns the display name, not the PickerItem. An out-of-range position throws from
        // List.get.
        return (mPickerItem != null)? mPickerItem.get(position).itemName : "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Returns null for positions outside the list and for unknown types. It also returns null for
     * DEFAULT rows, because their null resolveInfo makes the lookup throw, which is then logged.
     * Any other returned intent is the query intent from getIntent with an explicit ComponentName,
     * so it starts that one activity.
     */
    public Intent getPickerIntent(int position)
    {
        Intent intent = null;
        
        int iTotalCnt = (mPickerItem != null)? mPickerItem.size() : 0;
        if (position >= 0 && position < iTotalCnt)
        {
            try{
                PickerItem pickerItem = mPickerItem.get(position);
                String packageName = pickerItem.resolveInfo.activityInfo.packageName;
                String className = pickerItem.resolveInfo.activityInfo.name;
                switch (pickerItem.pickerType)
                {
                    case PICKER_TYPE_THEME:
                        intent = getIntent(PICKER_TYPE_THEME)
                                 .setComponent(new ComponentName(packageName, className));
                        mIsThemeItem = true;
                        break;
                    case PICKER_TYPE_OTHER:
                        intent = getIntent(PICKER_TYPE_OTHER)
                                 .setComponent(new ComponentName(packageName, className));
                        mIsOthersItem = true;
                        break;
                    case PICKER_TYPE_CUSTOMER:
                        intent = getIntent(PICKER_TYPE_CUSTOMER)
                                    .setComponent(new ComponentName(packageName, className));
                        mIsOthersItem = true;
                        break;
                    default:
                        break;                
                }
            } catch (Exception e) {
                MyLog.w(TAG, "getPickerIntent: " + e);
            }
        }
        
        return intent;
    }

    /**
     * Reuses convertView when one is given, so the inflated layout must contain
     * list_centered_text. The text is set on every call because a recycled view still shows its
     * previous row's name.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.common_common_list_item_center_text, parent, false);

        HtcListItem1LineCenteredText centerText = (HtcListItem1LineCenteredText)convertView.findViewById(R.id.list_centered_text);        
        centerText.setText(mPickerItem.get(position).itemName);
        
        return convertView;
    }    
    
    /**
     * One row: the resolved activity (null for DEFAULT), the displayed name and a PICKER_TYPE_
     * value. Each row is logged when it is created.
     */
    class PickerItem
    {
        public ResolveInfo resolveInfo;
        public String itemName = "";
        public int pickerType ;
    
        public PickerItem(ResolveInfo resolveInfo, String itemName, int pickerType)
        {
            MyLog.i(TAG, "PickerItem: " + itemName  + ", " + pickerType);            
            this.resolveInfo = resolveInfo;
            this.pickerType = pickerType;
            this.itemName = itemName;
        }
    }

    public boolean isOthersItem() {
        return mIsOthersItem;
    }    

    public boolean isThemeItem() {
        return mIsThemeItem;
    }
    
}  // End of AddWallpaperAdapter
