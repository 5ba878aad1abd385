/*
 * Static helpers that answer telephony and customization questions from customization-reader
 * values, SKU ids and the current phone type of SUB1. FEATURE_THIS_IS_WORLD_PHONE and
 * builtRilCapabilities are read once when the class loads. The phone-type checks need LSState's
 * system UI context and return false when it is null or the reflective call throws.
 */
package com.htc.lockscreen.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.PhoneWrapCustomizationManager.RadioType;
import com.htc.lockscreen.util.PhoneWrapCustomizationManager.SkuID;
import com.htc.lockscreen.wrapper.PhoneConstantsReflection;
import com.htc.lockscreen.wrapper.TelephonyManagerReflection;

public class PhoneUtils {
	
	private static final String LOG_PREFIX = "PhoneUtil";


	/**
	 * Bit tested in builtRilCapabilities: 0x0003 & 0x0002 = 2 gives true, while 0x0001 & 0x0002 =
	 * 0 gives false.
	 */
	public static final int BUILT_RIL_MAIN_FLAG_QMI = 0x0002;

	// Phone feature entry
	public static final boolean FEATURE_THIS_IS_WORLD_PHONE = isWphoneByHtcTelephonyCapability(true);

	// Configurable Features
	public static boolean CT_WORDING_CONFIG() {
		// True for any of four SKU ids; getSkuId is called again for each comparison.
		return (PhoneWrapCustomizationManager.getSkuId() == SkuID.APTG_TW || PhoneWrapCustomizationManager.getSkuId() == SkuID.HTCCN_CHS_CT || PhoneWrapCustomizationManager.getSkuId() == SkuID.HTCCN_CHS_CT_LAB || PhoneWrapCustomizationManager.getSkuId() == SkuID.HTCCN_CHS_LAB ) ;
	}

	public static boolean KDDI_WORDING_CONFIG() {
    	return (PhoneWrapCustomizationManager.getSkuId() == SkuID.KDDI_JP) ;
	}
	
	/**
	 * Read once at class load; a missing key gives 0, meaning no capability bits are set.
	 */
	static int builtRilCapabilities = PhoneWrapCustomizationReader.readInteger(PhoneWrapCustomizationManager.getRilReader(), "support_ril_type", 0);

	public static int getRadioType() {
	    // Falls back to RadioType.UMTS when the key is absent.
	    return PhoneWrapCustomizationReader.readInteger(
	            PhoneWrapCustomizationManager.getSystemReader(), RadioType.KEY, RadioType.UMTS);
	}
	
	public static boolean isAsiaCHSOpenChannel() {
	    return (PhoneWrapCustomizationManager.getSkuId() == SkuID.HTCCN_CHS || PhoneWrapCustomizationManager.getSkuId() == SkuID.HTCCN_CHS_LAB);
	}

	public static boolean isCapabilitiesEnabled() {
		return ((builtRilCapabilities & BUILT_RIL_MAIN_FLAG_QMI) == BUILT_RIL_MAIN_FLAG_QMI);
	}
	
    public static boolean isModeCG() {
        boolean result = false;

        Context context = LSState.getInstance().getSystemUIContext();
    	if ( context != null ) {
            TelephonyManager objTM = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        try{
	        	// Only SUB1 is consulted; CDMA there means true.
	        	int phoneType = TelephonyManagerReflection.getCurrentPhoneType(objTM, PhoneConstantsReflection.SUB1);
	        	result = (phoneType == TelephonyManager.PHONE_TYPE_CDMA);
	        }catch( Exception e ){
	        	result = false;
	            MyLog.w(LOG_PREFIX, "isModeCG e: " +  e);
	        }
    	}

        return result;
    }
    
    public static boolean isModeDual() {
        // True when SUB1 reports either CDMA or GSM; this queries the phone type twice.
        return PhoneUtils.isModeCG() || PhoneUtils.isModeGG();
    }
    
    public static boolean isModeGG() {
        boolean result = false;

        Context context = LSState.getInstance().getSystemUIContext();
    	if ( context != null ) {
            TelephonyManager objTM = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        try{
	        	int phoneType = TelephonyManagerReflection.getCurrentPhoneType(objTM, PhoneConstantsReflection.SUB1);
	        	// GSM on SUB1 means true; errors give false, as in isModeCG.
	        	result = (phoneType == TelephonyManager.PHONE_TYPE_GSM);
	        }catch( Exception e ){
	        	result = false;
	            MyLog.w(LOG_PREFIX, "isModeGG e: " +  e);
	        }
    	}

        return result;
    }
	
    public static boolean isPhoneFeatureEnabled() {
        return true;
    }
    
    public static boolean isWorldPhone() {
        // True for either of the two world-phone radio types; the radio type is read again for
        // each comparison.
        return getRadioType() == RadioType.WORLDPHONE_LTE_BOUND_CDMA || getRadioType() == RadioType.WORLDPHONE_GSM;
    }

    public static boolean isWphoneByHtcTelephonyCapability(boolean bWphone) {
        MyLog.d(LOG_PREFIX, "isWphoneByHtcTelephonyCapability:" + PhoneWrapCustomizationManager.isWorldPhone());
        return PhoneWrapCustomizationManager.isWorldPhone();
    }
    
    public static final String SLOT_1_USER_TEXT_KEY = "slot_1_user_text"; 
    public static final String SLOT_2_USER_TEXT_KEY = "slot_2_user_text"; 

}
