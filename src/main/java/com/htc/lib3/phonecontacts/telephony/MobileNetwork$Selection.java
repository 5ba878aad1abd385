/*
 * Identifies a slot (Long) and a phone type (Integer) and converts between forms. Its Parcel form
 * is a single string "slot+phoneType", written by fillIntoString and parsed by
 * constructFromString. equals treats a null Selection and one with both fields null as the same.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

public class MobileNetwork$Selection implements Parcelable
	{
		private static final String seperator = "+";
		public static final Parcelable.Creator<MobileNetwork$Selection> CREATOR = new MobileNetwork$Selection$1();
		public Long slot;
		public Integer phoneType;

		public MobileNetwork$Selection()
			{
			}

		/**
		 * An array element of the wrong type stops the array parse and falls back to reading
		 * members named slot and phoneType. IllegalArgumentException follows only when neither
		 * read succeeds.
		 */
		public MobileNetwork$Selection(Object obj)
			{
				if (obj == null) return;
				boolean done = false;

				if (obj instanceof MobileNetwork$Selection)
					{
						slot = ((MobileNetwork$Selection)obj).slot;
						phoneType = ((MobileNetwork$Selection)obj).phoneType;
						done = true;
					}
				else if (obj instanceof Parcel)
					{
						constructFromString(((Parcel)obj).readString(), this);
						done = true;
					}

				if (!done && obj instanceof Object[])
					{
						Object arr[] = (Object[])obj;
						int i = 0;
						done = true;

						if (arr.length > i)
							if (arr[i] != null) if (done = (arr[i] instanceof Long))
							slot = (Long)arr[i];
						if (done) ++i;

						if (done && arr.length > i)
							if (arr[i] != null) if (done = (arr[i] instanceof Integer))
							phoneType = (Integer)arr[i];
						if (done) ++i;
					}

				if (!done)
					{
						done = false;
						try
							{
								slot = (Long)MobileNetwork.getFieldFromObject(obj, "slot");
								done = true;
							}
						catch (Throwable error)
							{
							}
						try
							{
								phoneType = (Integer)MobileNetwork.getFieldFromObject(obj, "phoneType");
								done = true;
							}
						catch (Throwable error)
							{
							}

						if (!done) throw new IllegalArgumentException(obj.toString());
					}
			}

		static MobileNetwork$Selection constructFromString(String str, MobileNetwork$Selection ret)
			{
				if (str == null) return ret;
				if (ret == null) ret = new MobileNetwork$Selection();

				// Pattern.quote is needed because + is a regex metacharacter. "1+2" gives slot 1
				// and phoneType 2. "+2" leaves slot unset because Long.valueOf("") throws, and "1"
				// leaves phoneType unset because arr[1] is out of range. A failed parse keeps the
				// field's previous value.
				String arr[] = str.split(Pattern.quote(seperator));
				try
					{
						ret.slot = Long.valueOf(arr[0]);
					}
				catch (Throwable error)
					{
					}
				try
					{
						ret.phoneType = Integer.valueOf(arr[1]);
					}
				catch (Throwable error)
					{
					}

				return ret;
			}

		final Object convertToObject()
			{
				return new Object[] {slot, phoneType};
			}

		final boolean isNull()
			{
				return (slot == null && phoneType == null);
			}

		static boolean equals(MobileNetwork$Selection a, MobileNetwork$Selection b)
			{
				// Slots are compared with MobileNetwork.matchLongValue. Phone types match when
				// both are null or both are equal.
				if (a == null || a.isNull()) return (b == null || b.isNull());
				if (b == null) return false;

				boolean ret = MobileNetwork.matchLongValue(a.slot, b.slot);
				if (ret)
					{
						if (a.phoneType == null)
							ret = (b.phoneType == null);
						else if (b.phoneType != null) ret = (a.phoneType.equals(b.phoneType));
						else ret = false;
					}
				return ret;
			}

		static String fillIntoString(MobileNetwork$Selection in)
			{
				if (in == null) return null;

				StringBuilder ret = new StringBuilder();
				// A null slot writes nothing before the separator and a null phoneType writes no
				// separator, so both null give an empty string.
				if (in.slot != null) ret.append(in.slot);
				if (in.phoneType != null)
					{
						ret.append(seperator);
						ret.append(in.phoneType);
					}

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
				dest.writeString(fillIntoString(this));
			}
	}
