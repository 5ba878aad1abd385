/*
 * Holds a mobile-data menu's title and summary and converts it between forms: a copy of another
 * Menu, a Parcel, an Object[] pair, or any object whose title and summary members
 * MobileNetwork.getFieldFromObject can read. convertToObject and writeToParcel produce forms that
 * the constructor reads back, and logToStringBuilder renders the pair for logs.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileNetwork$Menu implements Parcelable
	{
		public static final Parcelable.Creator<MobileNetwork$Menu> CREATOR = new MobileNetwork$Menu$1();
		public String title;
		public String summary;

		public MobileNetwork$Menu()
			{
			}

		/**
		 * Tries each accepted form in turn, and a Parcel must hold title then summary, the order
		 * writeToParcel writes. In an array, a null element leaves its field null. It throws
		 * IllegalArgumentException only when neither named member can be read.
		 */
		public MobileNetwork$Menu(Object obj)
			{
				if (obj == null) return;
				boolean done = false;

				if (obj instanceof MobileNetwork$Menu)
					{
						title = ((MobileNetwork$Menu)obj).title;
						summary = ((MobileNetwork$Menu)obj).summary;
						done = true;
					}
				else if (obj instanceof Parcel)
					{
						title = ((Parcel)obj).readString();
						summary = ((Parcel)obj).readString();
						done = true;
					}

				if (!done && obj instanceof Object[])
					{
						Object arr[] = (Object[])obj;
						int i = 0;
						done = true;

						if (arr.length > i)
							if (arr[i] != null) if (done = (arr[i] instanceof String))
							title = (String)arr[i];
						if (done) ++i;

						if (arr.length > i)
							if (arr[i] != null) if (done = (arr[i] instanceof String))
							summary = (String)arr[i];
						if (done) ++i;
					}

				if (!done)
					{
						done = false;
						try
							{
								title = (String)MobileNetwork.getFieldFromObject(obj, "title");
								done = true;
							}
						catch (Throwable error)
							{
							}
						try
							{
								summary = (String)MobileNetwork.getFieldFromObject(obj, "summary");
								done = true;
							}
						catch (Throwable error)
							{
							}

						if (!done) throw new IllegalArgumentException(obj.toString());
					}
			}

		final Object convertToObject()
			{
				return new Object[] {title, summary};
			}

		/**
		 * Wraps the title in square brackets and the summary in angle brackets, with a space only
		 * when both exist. Title "Data" and summary "On" give "[Data] <On>", summary alone gives
		 * "<On>", and both null give an empty string. The text is also appended to log when log is
		 * non-null.
		 */
		final String logToStringBuilder(StringBuilder log)
			{
				StringBuilder ret = new StringBuilder();

				if (title != null)
					{
						ret.append('[');
						ret.append(title);
						ret.append(']');
					}

				if (summary != null)
					{
						if (title != null) ret.append(' ');
						ret.append('<');
						ret.append(summary);
						ret.append('>');
					}

				if (log != null) log.append(ret.toString());
				return ret.toString();
			}

		@Override
		public int describeContents()
			{
				return 0;
			}

		@Override
		public void writeToParcel(Parcel dest, int flags)
			{
				if (dest == null) return;
				dest.writeString(title);
				dest.writeString(summary);
			}
	}
