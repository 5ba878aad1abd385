/*
 * Builds the lock screen button footer and forwards requests, delivered as Handler messages, to
 * the footer, an EasyAccessLayout and the activity launcher. The constructor inflates the footer
 * into the given parent, wires one KeyguardIndicationController to both the footer and the status
 * bar keyguard view manager, and registers the footer with LSState. handleMessage reads inputs
 * from a HashMap in msg.obj under "param1" and writes any result back under "return", so a caller
 * reads the same map after the message is handled.
 */
package com.htc.lockscreen.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.keyguard.KeyguardActivityLauncher;
import com.htc.lockscreen.ui.footer.ButtonFooter;
import com.htc.lockscreen.util.KeyguardIndicationController;
import com.htc.lockscreen.util.MyProjectSettings;

import java.util.HashMap;

public class ButtonFooterLayout implements Handler.Callback{

    /**
     * Message ids for handleMessage, one per forwarded call; senders must put these values in
     * msg.what.
     */
    private final static int METHOD_EasyAccessLayout_onInterceptTouchEvent = 10000;
    private final static int METHOD_EasyAccessLayout_onTouchEvent = 10001;
    private final static int METHOD_isUnlock = 10002;
    private final static int METHOD_isDragging = 10003;
    private final static int METHOD_isScreenStartAndNotHidden = 10004;
    private final static int METHOD_resolveCameraIntent = 10005;
    private final static int METHOD_launchCamera = 10006;

    private LSState mLSState = LSState.getInstance();
    private ButtonFooter mFooterPanel;
    private KeyguardIndicationController mKeyguardIndicationController;
    private EasyAccessLayout mEasyAccessLayout;

    /**
     * The footer must be found before it is handed to the view state manager, the indication
     * controller and LSState, so the order of these steps matters.
     */
    public ButtonFooterLayout(Context context, ViewGroup viewGroup) {
        int res = R.layout.specific_lockscreen_buttonfooter;
        boolean isSupportChinaSenseFeature = MyProjectSettings.isSupportChinaSenseFeature();
        // China-feature builds use a separate layout; both layouts must contain a ButtonFooter
        // with id buttonfooter.
        if (isSupportChinaSenseFeature) {
            res = R.layout.specific_lockscreen_buttonfooter_china;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned view is viewGroup itself and the footer is looked
        // up inside it.
        View footerPanel = layoutInflater.inflate(res, viewGroup, true);

        // Built from the context alone; in this class it receives touches only through the
        // forwarded touch messages.
        mEasyAccessLayout = new EasyAccessLayout(context);

        mFooterPanel = (ButtonFooter) footerPanel.findViewById(R.id.buttonfooter);
        mLSState.getKeyguardViewStateManager().setFooter(mFooterPanel);
        // One controller instance is shared by the footer and the status bar keyguard view manager
        // so both drive the same indication.
        mKeyguardIndicationController = new KeyguardIndicationController(context, mFooterPanel);
        mKeyguardIndicationController.setStatusBarKeyguardViewManager(mLSState
                .getHtcStatusBarKeyguardViewManager());
        mFooterPanel.setKeyguardIndicationController(mKeyguardIndicationController);
        mLSState.getHtcStatusBarKeyguardViewManager().setKeyguardIndicationController(
                mKeyguardIndicationController);
        mLSState.setFooterPanel(mFooterPanel);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each case except launchCamera expects msg.obj to be a HashMap<String, Object>.
        switch (msg.what) {
            case METHOD_EasyAccessLayout_onInterceptTouchEvent: {
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                MotionEvent ev = (MotionEvent) map.get("param1");
                map.put("return", mEasyAccessLayout.onInterceptTouchEvent(ev));
                break;
            }
            case METHOD_EasyAccessLayout_onTouchEvent: {
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                MotionEvent ev = (MotionEvent) map.get("param1");
                map.put("return", mEasyAccessLayout.onTouchEvent(ev));
                break;
            }
            case METHOD_isUnlock: {
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                map.put("return", isUnlock());
                break;
            }
            case METHOD_isDragging: {
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                map.put("return", isDragging());
                break;
            }
            case METHOD_isScreenStartAndNotHidden:{
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                map.put("return", isScreenStartAndNotHidden());
                break;
            }
            case METHOD_resolveCameraIntent: {
                KeyguardActivityLauncher launcher = mLSState.getActivityLauncher();
                if (launcher != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    // With no launcher the map gets no "return" entry, so the caller finds no
                    // value rather than false.
                    map.put("return", launcher.resolveCameraIntent());
                }
                break;
            }
            case METHOD_launchCamera: {
                Context systemUIContext = mLSState.getSystemUIContext();
                KeyguardActivityLauncher launcher = mLSState.getActivityLauncher();
                if (launcher == null) {
                    break;
                }
                Intent camera = launcher.getCameraIntent();
                boolean ensureAddBootFlag = launcher.wouldLaunchResolverActivity(systemUIContext, camera);
                // Reference comparison: only the exact SECURE_CAMERA_INTENT object that would not
                // open a resolver is started straight from the SystemUI context; any other intent
                // dismisses the lock screen first and starts it with no delay.
                if (camera == KeyguardActivityLauncher.SECURE_CAMERA_INTENT && !ensureAddBootFlag) {
                    systemUIContext.startActivity(camera);
                } else {
                    long delay = 0;
                    mLSState.dismissWithStartActivity(camera, delay);
                }
                break;
            }
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    public boolean isDragging() {
        // Reports false when there is no footer.
        return mFooterPanel != null ? mFooterPanel.isDragging() : false;
    }

    public boolean isScreenStartAndNotHidden(){
        return mLSState.isScreenStartAndNotHidden();
    }

    public boolean isUnlock() {
        return mFooterPanel != null ? mFooterPanel.isUnlock() : false;
    }
}
