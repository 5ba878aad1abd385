/*
 * Holds a setting's value together with whether it is grayed out and whether it is hidden, each as
 * a nullable Boolean. Besides the copy, Object[] and named-member forms, it travels in a Parcel as
 * a short string. That string has one character per field from MobileNetwork.convertBooleanToChar,
 * or "_" for a missing setting; fillIntoWriter writes it and constructFromReader reads it.
 * invertUi returns a copy with value flipped when the setting is neither grayed out nor hidden.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;

public class MobileNetwork$Setting implements Parcelable
	{
		public static final Parcelable.Creator<MobileNetwork$Setting> CREATOR = new MobileNetwork$Setting$1();
		public Boolean value;
		public Boolean grayOut;
		public Boolean hide;

		public MobileNetwork$Setting()
			{
			}

		public MobileNetwork$Setting(Object obj)
			{
				if (obj == null) return;
				boolean done = false;

				if (obj instanceof MobileNetwork$Setting)
					{
						value = ((MobileNetwork$Setting)obj).value;
						grayOut = ((MobileNetwork$Setting)obj).grayOut;
						hide = ((MobileNetwork$Setting)obj).hide;
						done = true;
					}
				else if (obj instanceof Parcel)
					{
						String str = ((Parcel)obj).readString();
						// An empty string sets no field, so all three stay null.
						if (TextUtils.isEmpty(str) == false)
							{
								constructFromReader(new CharArrayReader(str.toCharArray()), this);
							}
						done = true;
					}

				if (!done && obj instanceof Object[])
					{
						Object arr[] = (Object[])obj;
						int i = 0;
						done = true;

						// Elements are read in the order value, grayOut, hide. A null element
						// leaves its field null, and the first non-Boolean element stops the array
						// parse and falls back to reading named members.
						if (arr.length > i)
							if (arr[i] != null) if (done = (arr[i] instanceof Boolean))
							value = (Boolean)arr[i];
						if (done) ++i;

						if (done && arr.length > i)
							if (arr[i] != null) if (done = (arr[i] instanceof Boolean))
							grayOut = (Boolean)arr[i];
						if (done) ++i;

						if (done && arr.length > i)
							if (arr[i] != null) if (done = (arr[i] instanceof Boolean))
							hide = (Boolean)arr[i];
						if (done) ++i;
					}

				if (!done)
					{
						done = false;
						try
							{
								value = (Boolean)MobileNetwork.getFieldFromObject(obj, "value");
								done = true;
							}
						catch (Throwable error)
							{
							}
						try
							{
								grayOut = (Boolean)MobileNetwork.getFieldFromObject(obj, "grayOut");
								done = true;
							}
						catch (Throwable error)
							{
							}
						try
							{
								hide = (Boolean)MobileNetwork.getFieldFromObject(obj, "hide");
								done = true;
							}
						catch (Throwable error)
							{
							}

						if (!done) throw new IllegalArgumentException(obj.toString());
					}
			}

		static MobileNetwork$Setting constructFromReader(CharArrayReader reader, MobileNetwork$Setting ret)
			{
				if (reader == null) return ret;

				try
					{
						// '_' marks a missing setting
						int ch = reader.ready() ? reader.read() : '_';
						if (ch == '_') return ret;
						if (ret == null) ret = new MobileNetwork$Setting();

						ret.value = MobileNetwork.convertIntToBoolean(ch);
						if (reader.ready()) ret.grayOut = MobileNetwork.convertIntToBoolean(reader.read());
						if (reader.ready()) ret.hide = MobileNetwork.convertIntToBoolean(reader.read());
					}
				catch (Throwable error)
					{
					}

				return ret;
			}

		final Object convertToObject()
			{
				return new Object[] {value, grayOut, hide};
			}

		static void fillIntoWriter(CharArrayWriter out, MobileNetwork$Setting in)
			{
				// Writes a single "_" for a null setting and otherwise always three characters,
				// one per field, even when a field is null.
				if (in == null)
					out.append('_');
				else
					{
						out.append(MobileNetwork.convertBooleanToChar(in.value));
						out.append(MobileNetwork.convertBooleanToChar(in.grayOut));
						out.append(MobileNetwork.convertBooleanToChar(in.hide));
					}
			}

		/**
		 * Returns a copy with value negated only when value is set and neither grayOut nor hide is
		 * true, and otherwise returns null. For example, value true, grayOut false and hide null
		 * give a copy with value false.
		 */
		static MobileNetwork$Setting invertUi(MobileNetwork$Setting in)
			{
				MobileNetwork$Setting ret = null;
				if (in != null)
					{
						if (in.value != null)
							if (in.grayOut == null || in.grayOut.booleanValue() == false)
							if (in.hide == null || in.hide.booleanValue() == false)
							{
								ret = new MobileNetwork$Setting(in);
								ret.value = (ret.value) ? false : true;
							}
					}

				return ret;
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
				CharArrayWriter writer = new CharArrayWriter();
				fillIntoWriter(writer, this);
				dest.writeString(writer.toString());
			}
	}
