/*
 * Collects the per-feature callbacks that NonWidgetHelper hands to
 * MobileNetwork.createBackgroundHandler, covering data path, mobile data menu, mobile data, data
 * roaming, roaming sound and dialog display. The base class does nothing: every need method
 * returns false and every update method has an empty body, so a subclass overrides only what it
 * handles.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.Context;
import android.os.Bundle;

/**
     * The ThreadCallback is used to update settings in features at background thread.<br>
     * All features should implement it by themselve to handle the setup requests.
     */
public class MobileNetwork$ThreadCallback
	{
		/**
		 * Returns false, as do the other four need methods. A subclass that overrides an update
		 * method but not the need method of the same name still reports false here.
		 */
		public boolean needDataPathUpdate()
			{
				return false;
			}

		public boolean needMobileDataMenuUpdate()
			{
				return false;
			}

		public boolean needMobileDataUpdate()
			{
				return false;
			}

		public boolean needDataRoamingUpdate()
			{
				return false;
			}

		public boolean needDataRoamingSoundUpdate()
			{
				return false;
			}

		/** This is the latest callback for Data Path, it will be processed @background thread. */
		public void updateDataPath(Context ctxFromNonWidgetHelper, MobileNetwork$Selection slotNphone)
			{
			}

		/** This is the latest callback for Mobile Data Menu, it will be processed @background thread. */
		public void updateMobileDataMenu(Context ctxFromNonWidgetHelper, MobileNetwork$Selection slotNphone, MobileNetwork$Menu menu)
			{
			}

		/** This is the latest callback for Mobile Data, it will be processed @background thread. */
		public void updateMobileData(Context ctxFromNonWidgetHelper, MobileNetwork$Selection slotNphone, MobileNetwork$Setting setting)
			{
			}

		/** This is the latest callback for Data Roaming, it will be processed @background thread. */
		public void updateDataRoaming(Context ctxFromNonWidgetHelper, MobileNetwork$Selection slotNphone, MobileNetwork$DataRoamingSetting
				info)
			{
			}

		/** This is the latest callback for Data Roaming Sound, it will be processed @background thread. */
		public void updateDataRoamingSound(Context ctxFromNonWidgetHelper, MobileNetwork$Selection slotNphone, MobileNetwork$Setting setting)
			{
			}

		/** This is the latest callback for Dialog Display, it will be processed @background thread. */
		public void updateDialogDisplay(Context ctxFromNonWidgetHelper, MobileNetwork$Selection slotNphone, Bundle data)
			{
			}
	}
