/*
 * Receives method calls as Handler messages. The message's what field picks the method, and obj
 * carries a HashMap of arguments keyed by the HtcConst names. Results are written back into that
 * same map under RETURN_KEY, and the sender reads them from the map after handleMessage returns.
 */
package com.htc.lockscreen.keyguard;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class HtcFingerprintUnlockControllerCallback implements Handler.Callback {
    private static final int FUC_METHOD_setController = 30001;
	private static final int FUC_METHOD_getMode = 30002;
	private static final int FUC_METHOD_startKeyguardFadingAway = 30004;
	private static final int FUC_METHOD_finishKeyguardFadingAway = 30005;

    public HtcFingerprintUnlockControllerCallback(){
    }

    @Override
    public boolean handleMessage(Message m) {
        switch (m.what){
            case FUC_METHOD_setController:
            {
				// Expects four Handler.Callback values under PARA_KEY_1 to PARA_KEY_4. In order,
				// each is wrapped as the window manager, doze scrim, scrim and phone status bar
				// wrapper.
				HashMap parameters = (HashMap) m.obj;

				setController(
					new HtcStatusBarKeyguardViewManagerCallback.StatusBarWindowManagerWrapper((Handler.Callback) parameters.get(HtcConst.PARA_KEY_1)),
					new HtcStatusBarKeyguardViewManagerCallback.DozeScrimControllerWrapper((Handler.Callback) parameters.get(HtcConst.PARA_KEY_2)),
					new HtcStatusBarKeyguardViewManagerCallback.ScrimControllerWrapper((Handler.Callback) parameters.get(HtcConst.PARA_KEY_3)),
					new HtcStatusBarKeyguardViewManagerCallback.PhoneStatusBarWrapper((Handler.Callback) parameters.get(HtcConst.PARA_KEY_4)));
            }
			break;
			case FUC_METHOD_getMode:
			{
				HashMap parameters = (HashMap) m.obj;
				// The int is boxed to Integer and stored in the caller's map, so obj must be a map
				// the sender can read afterwards.
				parameters.put(HtcConst.RETURN_KEY, getMode());
			}
			break;
			case FUC_METHOD_startKeyguardFadingAway:
			{
				startKeyguardFadingAway();
			}
			break;
			case FUC_METHOD_finishKeyguardFadingAway:
			{
				finishKeyguardFadingAway();
			}
			break;
            // Unknown codes are ignored.
            default:break;
        }
        // Returns false even for codes it handled, so a Handler using this callback still runs its
        // own handleMessage afterwards.
        return false;
    }
    public void setController(
		HtcStatusBarKeyguardViewManagerCallback.StatusBarWindowManagerWrapper statusBarWindowManager,
		HtcStatusBarKeyguardViewManagerCallback.DozeScrimControllerWrapper dozeScrimController,
		HtcStatusBarKeyguardViewManagerCallback.ScrimControllerWrapper scrimController,
		HtcStatusBarKeyguardViewManagerCallback.PhoneStatusBarWrapper phoneStatusBar){
    }
	public int getMode(){return 0;}
    public void startKeyguardFadingAway(){}
    public void finishKeyguardFadingAway(){}
}
