/*
 * Persists the lock screen's current failed attempt count in a shared preferences file and keeps
 * an in-memory copy. On first use, init marks the file as initialized and writes a zero count,
 * then loads the stored count. setCurrentFailCount updates the copy and writes it back, while
 * getCurrentFailCount never re-reads the file. The private get and set map an index constant to a
 * preference key and type, and init must run first to supply the context they use.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.LockUtils;

/**
 * Description: keeps lock screen data in shared preferences.
 */
public class DBCtrl  extends BaseCtrl{
    private static final String LOG_PREFIX = "DBCtrl";
    
    private static final String PD_LOCKSCREEN = "my_lockscreen";    
    private static final String PD_INIT = "my_lockscreen_init";
    /**
     * Index constants only select a key inside get and set; they are never stored.
     */
    private static final int INDEX_INIT = 0;
    
    private static final String PD_CURRENTFAILCOUNT = "my_lockscreen_current_failcount";
    private static final int INDEX_CURRENTFAILCOUNT = 1;
    private static final int DEFAULT_CURRENTFAILCOUNT = 0;
    
    private int mCurrentFailCount = DEFAULT_CURRENTFAILCOUNT;

    private Context mSysContext;   
    
    @Override
    public void init(Context sysContext, Context selfContext, LockUtils lockUtils){
        super.init(sysContext, selfContext, lockUtils);
        this.mSysContext = sysContext;
     
        /*check whether database is initialized*/
        boolean init = (get(INDEX_INIT)instanceof Boolean)? (Boolean)get(INDEX_INIT):false;
        // A missing flag reads as false, so a fresh file goes through initDB before the count is
        // read.
        MyLog.i(LOG_PREFIX, " init:"+init);
        if(!init){
            initDB();
        }
        
        /*initialize the different data*/
        Object cur = get(INDEX_CURRENTFAILCOUNT);
        // Any non-Integer result keeps the default count of 0.
        if (cur instanceof Integer) {
            this.mCurrentFailCount = (Integer)cur;
        }
    }
    
    private Object get(int index){
        Object obj = null;
        // Opened with MODE_MULTI_PROCESS, which makes Android reload the file if another process
        // changed it. An unknown index returns null.
        SharedPreferences ps = mSysContext.getSharedPreferences(PD_LOCKSCREEN, Context.MODE_MULTI_PROCESS);
        if(ps!=null){
            switch(index){
            case INDEX_INIT:
                obj = ps.getBoolean(PD_INIT, false);
                break;               
                
            case INDEX_CURRENTFAILCOUNT:
                obj = ps.getInt(PD_CURRENTFAILCOUNT, DEFAULT_CURRENTFAILCOUNT);
                break;
                
            default:
                break;
            }
        }
        
        MyLog.i(LOG_PREFIX, "get inedx:"+index + " result:"+obj);
        return obj;
    }
    
    /**
     * Writes the value for the given index to the preferences.
     * @param index
     * @param data
     */
    private void set(int index, Object data){
        SharedPreferences ps = mSysContext.getSharedPreferences(PD_LOCKSCREEN, Context.MODE_PRIVATE);
        MyLog.i(LOG_PREFIX, "set inedx:"+index + " value:"+data);
        if(ps!=null){
            SharedPreferences.Editor editor = ps.edit();
            switch(index){
            case INDEX_INIT:
                // A value of the wrong type for its index is skipped, and the empty edit is still
                // applied.
                if(data instanceof Boolean){
                    editor.putBoolean(PD_INIT, (Boolean)data);
                }
                break;
                
            case INDEX_CURRENTFAILCOUNT:
                if(data instanceof Integer){
                    editor.putInt(PD_CURRENTFAILCOUNT, (Integer)data);
                }
                break;
                
            default:
                break;
            }            
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so no write failure is reported here.
            editor.apply(); 
        }    
    }
    
    private void initDB(){
        MyLog.i(LOG_PREFIX, "initDB:");
        set(INDEX_INIT, true);
        set(INDEX_CURRENTFAILCOUNT, DEFAULT_CURRENTFAILCOUNT);
    }

    public int getCurrentFailCount() {
        return mCurrentFailCount;
    }
    
    public void setCurrentFailCount(int mCurrentFailCount) {
        // The parameter shadows the field, hence the explicit this; the cached value is updated
        // before the write.
        this.mCurrentFailCount = mCurrentFailCount;
        set(INDEX_CURRENTFAILCOUNT, mCurrentFailCount);
    }
    
    @Override
    public void onScreenRestart() {
        super.onScreenRestart();
    }
    
    @Override
    public void onStartCtrl() {
     
    }

    @Override
    public void onStopCtrl() {
     
    }
}
