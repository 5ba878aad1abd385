/*
 * Shows the charging line on the lock screen and redraws it whenever the battery callback fires.
 * init, run from onFinishInflate, fetches LSState and sets the first text. Attaching registers
 * this view with UIEventCtrl for battery updates and detaching unregisters it, both reaching
 * UIEventCtrl through mLSState.
 */
package com.htc.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.UIEventCtrl;
import com.htc.lockscreen.debug.MyLog;

public class ChargeView extends TextView implements UIEventCtrl.BatteryCallback {

    private final static String LOG_PREFIX = "ChargeView"; 
    private LSState mLSState;
    
    public ChargeView(Context context) {
        super(context);
    }
    
    public ChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ChargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private UIEventCtrl getEventCtrl() {
        
        if (mLSState != null) {
            return mLSState.getUIEventCtrl();
        }
        
        return null;
    }
    
    /**
     * Until this runs mLSState is null, so getEventCtrl returns null and attaching registers
     * nothing; a view built in code needs init before it is attached.
     */
    public void init() {
        mLSState = LSState.getInstance();
        updateChargeInfo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        UIEventCtrl eventCtrl = getEventCtrl();
        if (eventCtrl != null) {
            eventCtrl.registerBatteryCallback(this);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        UIEventCtrl eventCtrl = getEventCtrl();
        if (eventCtrl != null) {
            eventCtrl.unregisterBatteryCallback(this);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        init();
    }

    @Override
    public void onRefreshBatteryInfo(boolean isCharged, boolean plugged,
            int batteryLevel) {
        // The callback arguments are ignored; current values are read again from UIEventCtrl.
        updateChargeInfo();
    }
    
    public void updateChargeInfo() {
        UIEventCtrl eventCtrl = getEventCtrl();
        int batteryLevel = 0;
        boolean showChargeInfo = false;
        String chargeInfo = "";
        
        if (eventCtrl != null) {
            showChargeInfo = eventCtrl.isShowChargeInfo();
            batteryLevel = eventCtrl.getBatteryLevel();
        }
        
        // A hidden state or a missing UIEventCtrl leaves the text empty. Example: level 57 shows
        // the plugged-in string formatted with 57, while 100 or more shows the fully charged
        // string.
        if(showChargeInfo)
        {
            if(batteryLevel < 100)
            {
                chargeInfo = getContext().getString(R.string.lockscreen_plugged_in, batteryLevel);
            }
            else
            {
                chargeInfo =  getContext().getString(R.string.lockscreen_fully_charged);
            }
        }
        
        MyLog.d(LOG_PREFIX, "updChargeInfo showChargeInfo:"+showChargeInfo
                +" batteryLevel:"+batteryLevel+" chargeInfo:"+chargeInfo);
        setText(chargeInfo);
    }

}
