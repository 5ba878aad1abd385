/*
 * Reads and writes mobile network switches (mobile data, data roaming, roaming sound, data path
 * and free-form customization keys) per SIM slot and phone type. It queries and updates a content
 * provider directly when this class is loaded from the framework package; otherwise it reflects
 * into the framework copy and converts nested objects through their Object constructors. The
 * getters and setters fall back to TelephonyManager, ConnectivityManager or the secure and global
 * settings when the provider fails. WidgetHelper (a Service) and NonWidgetHelper (a Handler) post
 * requests as intents to a background HandlerThread, whose handler queries or sets fields, keeps a
 * per-field cache guarded by criticalSection and reports new or changed entries to a
 * ThreadCallback. Each request message carries { intent, reply handler, reply event, log tag },
 * and each reply lowers a pending count that decides when the thread or service can stop.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.os.TransactionTooLargeException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * Reads and writes the mobile network settings (mobile data, data roaming, roaming sound, data path
 * and customization values) through the HTC mobile data content provider, or through the
 * framework copy of this class when it exists.
 */
public class MobileNetwork {
  /**
   * Gates the debug trace that setValue builds about the values it writes; while false, no trace
   * is built or logged.
   */
  private static final boolean HTC_DEBUG_DEVELOPMENT = false;

  /**
   * isFrameworkSourceCode compares the package this class was loaded from to this name.
   * getFrameworkClassName appends the class name to it to reach the framework copy by reflection.
   */
  private static final String HTC_FRAMEWORK_PKG = "com.android.internal.telephony";

  /**
   * Legacy secure-setting keys used only below API 21 by getDataRoaming and setDataRoaming. Slot 0
   * maps to the SIM1 keys and slot 1 to the SIM2 keys. A null slot uses the plain national key and
   * the global data roaming setting.
   */
  private static final String HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM1 = "data_roaming_slot1";

  private static final String HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM2 = "data_roaming_slot2";

  /**
   * Legacy secure key for the roaming sound switch, read and written only below API 21 when the
   * provider fails.
   */
  private static final String HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SOUND = "roaming_sound_on";

  private static final String HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING = "national_roaming_on";

  private static final String HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM1 = "national_roaming_slot1";

  private static final String HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM2 = "national_roaming_slot2";

  /**
   * Intent extra holding the value to write, as a Parcelable or a String[]. For mobile data,
   * roaming and roaming sound, its absence makes the background thread invert the cached value
   * instead.
   */
  private static final String HTC_NOTIFY_ACTION_PREFER = "actionPrefer";

  /**
   * Intent extra naming the field to set. Its presence marks the intent as a set request rather
   * than a query.
   */
  private static final String HTC_NOTIFY_ACTION_TYPE = "actionType";

  /**
   * Intent extra whose presence turns a query into a forced refresh of every monitored field. Each
   * result replaces all cached entries of its field, whatever their selection.
   */
  private static final String HTC_NOTIFY_CLEAR_CACHE = "clearCache";

  /**
   * Intent extra holding the elapsedRealtime at which the request was built. isReQueryRequired
   * compares it to the time an entry was cached.
   */
  private static final String HTC_NOTIFY_INTENT_TIME = "updateTime";

  /**
   * Intent extra holding a short tag that is copied into the background thread's log lines.
   */
  private static final String HTC_NOTIFY_LOG_TAG = "logTag";

  /**
   * Authority of the content provider that getHtcMobileNetwork resolves and signature-checks
   * before any query or update.
   */
  private static final String HTC_PROVIDER = "com.htc.mobiledata";

  /**
   * Column names shared by frameworkReadCursor when reading rows and by setValue when building
   * ContentValues.
   */
  private static final String HTC_SETTING_PHONE_TYPE = "phoneType";

  /**
   * Also an intent extra naming who a set is made for. setValue writes it as a column and, when it
   * is present, allows the full update retry budget.
   */
  private static final String HTC_SETTING_PRIVILEGE = "privilege";

  private static final String HTC_SETTING_SLOT = "slot";

  private static final String HTC_SETTING_SUMMARY = "summary";

  private static final String HTC_SETTING_TITLE = "title";

  /**
   * Field names act both as the provider path segment and as the cache key. The background thread
   * treats any other non-empty field as a customization key holding a String[].
   */
  private static final String HTC_SETTING_TYPE_DATA_DIALOG = "dataDialog";

  /**
   * The data path is one global value, so it is cached and written without a target selection.
   */
  private static final String HTC_SETTING_TYPE_DATA_PATH = "dataPath";

  private static final String HTC_SETTING_TYPE_DATA_ROAMING = "roamingSetting";

  private static final String HTC_SETTING_TYPE_DATA_ROAMING_SOUND = "roamSoundSetting";

  /**
   * The field whose Setting is read by getMobileData and written by setMobileData.
   */
  private static final String HTC_SETTING_TYPE_MOBILE_DATA = "dataSetting";

  private static final String HTC_SETTING_TYPE_MOBILE_DATA_MENU = "dataSettingMenu";

  private static final String HTC_SETTING_UI_GRAYOUT = "uiGrayOut";

  private static final String HTC_SETTING_UI_HIDE = "uiHide";

  private static final String HTC_SETTING_USER = "user";

  private static final String HTC_SETTING_VALUE = "value";

  /**
   * Permission a broadcaster must hold for NonWidgetHelper's receiver to accept NOTIFY_INTENT.
   */
  public static final String INTENT_PERMISSION = "com.htc.permission.APP_PLATFORM";

  private static final String LOG_TAG = "LibMobileNetwork";

  /**
   * Action of every request intent built here, and of the broadcast that NonWidgetHelper listens
   * for.
   */
  public static final String NOTIFY_INTENT = "com.htc.intent.action.MOBILEDATA_MODE";

  /**
   * Appended to exception messages by logExceptionPrefix and to log tags, so reports show which
   * copy of the class produced them.
   */
  public static final String VERSION = "2016012701";

  /**
   * Sleep before each update retry in setValue, indexed by the attempt number. Its length sets the
   * retry budget when a privilege is given; without a privilege the budget is one retry.
   */
  private static final long[] HTC_CP_UPDATE_RETRY_DELAY_MS = { 700L, 500L, 400L };

  /**
   * Sleep before each query retry in getValueAsGivenClass, indexed by the attempt number. Its
   * length sets how many retries follow the first attempt.
   */
  private static final long[] HTC_CP_QUERY_RETRY_DELAY_MS = { 700L, 500L, 400L };

  /**
   * Targets a SIM slot and a phone type. Either part may be null, and both null means no
   * particular target; Selection.equals treats that the same as a null reference.
   */
  public static class Selection implements Parcelable {
    /**
     * Separates slot and phoneType in the string form. For example, slot 1 and type 2 give "1,2".
     */
    private static final String seperator = ",";

    public static final Parcelable.Creator<Selection> CREATOR =
        new Parcelable.Creator<Selection>() {
          @Override
          public Selection createFromParcel(final Parcel in) {
            return new Selection(in);
          }

          @Override
          public Selection[] newArray(final int size) {
            return new Selection[size];
          }
        };

    /**
     * Slot filter. A null value matches rows of any slot, because queries add no slot clause for
     * it.
     */
    public Long slot;

    /**
     * Phone type filter. Like slot, null means any value.
     */
    public Integer phoneType;

    public Selection() {
    }

    /**
     * Accepts another Selection (copied), a Parcel (string form), an Object[] laid out as { slot,
     * phoneType }, or any object with declared fields named slot and phoneType. Anything else
     * throws IllegalArgumentException. A null argument gives an empty selection.
     */
    public Selection(final Object orig) {
      if (orig != null) {
        if (orig instanceof Selection) {
          this.slot = ((Selection) orig).slot;
          this.phoneType = ((Selection) orig).phoneType;
        } else if (orig instanceof Parcel) {
          // Unparsable parts of the Parcel string simply stay null, so a damaged Parcel never
          // throws here.
          Selection.constructFromString(((Parcel) orig).readString(),
              this);
        } else {
          // do the validation after constructing the object
          boolean valid = false;

          // An element of the wrong type clears valid. The field lookup below then finds no slot
          // or phoneType field on an array, so the constructor throws. An empty array stays valid
          // with both parts null.
          if (orig instanceof Object[]) { // same layout as the framework object: { slot, phoneType }
            valid = true;
            int index = 0;
            if (((Object[]) orig).length > 0) {
              if (((Object[]) orig)[0] != null) {
                valid = ((Object[]) orig)[0] instanceof Long;
                if (valid)
                  this.slot = (Long) ((Object[]) orig)[0];
              }
              // The index advances even past a null first element, so { null, 3 } yields no slot
              // and phoneType 3.
              index++;
            }

            if (valid && ((Object[]) orig).length > index) {
              if (((Object[]) orig)[index] != null) {
                valid = ((Object[]) orig)[index] instanceof Integer;
                if (valid)
                  this.phoneType =
                      (Integer) ((Object[]) orig)[index];
              }
            }
          }

          // A field found by reflection makes the object valid. A field that exists but has the
          // wrong type throws ClassCastException, which is caught, so that field is simply left
          // out.
          if (!valid) {
            // support the data model with the same member names
            try {
              this.slot = (Long) MobileNetwork
                  .getFieldFromObject(orig, "slot");
              valid = true;
            } catch (Throwable justCatchIt) {
            }

            try {
              this.phoneType = (Integer) MobileNetwork
                  .getFieldFromObject(orig, "phoneType");
              valid = true;
            } catch (Throwable justCatchIt) {
            }

            if (!valid)
              throw new IllegalArgumentException(orig.toString());
          }
        }
      }
    }

    /**
     * Produces the { slot, phoneType } array that the framework copy's Object constructor accepts,
     * so a selection can cross between the two class copies.
     */
    private Object convertToObject() {
      return new Object[] { this.slot, this.phoneType };
    }

    @Override
    public int describeContents() {
      return 0;
    }

    private boolean isNull() {
      return (this.slot == null && this.phoneType == null);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flag) {
      // Only the string form is written. createFromParcel reads it back through the Parcel branch
      // of the constructor, so both sides must keep using fillIntoString and constructFromString.
      if (dest != null)
        dest.writeString(Selection.fillIntoString(this));
    }

    /**
     * Parses "slot,phoneType", leaving any part that is missing or fails to parse null. For
     * example, "1" gives slot 1 and no type, and ",2" gives type 2 because Long.valueOf fails on
     * the empty first part. A null string returns dest unchanged, which may be null.
     */
    private static Selection constructFromString(final String orig,
        final Selection dest) {
      Selection result = dest;

      if (orig != null) {
        if (result == null)
          result = new Selection();

        final String[] contents = orig.split(Selection.seperator);

        try {
          result.slot = Long.valueOf(contents[0]);
        } catch (Throwable justCatchIt) {
        }

        try {
          result.phoneType = Integer.valueOf(contents[1]);
        } catch (Throwable justCatchIt) {
        }
      }

      return result;
    }

    /**
     * Writes the slot, then ",phoneType" only when a type exists. Slot 1 with no type gives "1",
     * and no slot with type 2 gives ",2"; both round-trip through constructFromString. A null
     * Selection returns null.
     */
    private static String fillIntoString(final Selection orig) {
      String result = null;

      if (orig != null) {
        final StringBuilder content = new StringBuilder();

        if (orig.slot != null)
          content.append(orig.slot);

        if (orig.phoneType != null)
          content.append(Selection.seperator)
              .append(orig.phoneType);

        result = content.toString();
      }

      return result;
    }

    /**
     * Two selections match when both are null or all-null, or when slot and phoneType each match
     * with null equal only to null. For example, {1, null} and {1, 2} do not match.
     */
    private static boolean equals(final Selection first,
        final Selection second) {
      boolean matched = false;

      if (first == null || first.isNull()) {
        if (second == null || second.isNull())
          matched = true;
      } else if (second != null) {
        matched =
            MobileNetwork.matchLongValue(first.slot, second.slot);

        if (matched) {
          if (first.phoneType == null)
            matched = second.phoneType == null;
          else if (second.phoneType != null)
            matched = first.phoneType.equals(second.phoneType);
          else
            matched = false;
        }
      }

      return matched;
    }
  } // static class Selection

  /**
   * A tri-state switch. value, grayOut and hide are each true, false or null for unknown, and the
   * UI flags decide whether invertUi may toggle it.
   */
  public static class Setting implements Parcelable {
    public static final Parcelable.Creator<Setting> CREATOR =
        new Parcelable.Creator<Setting>() {
          @Override
          public Setting createFromParcel(final Parcel in) {
            return new Setting(in);
          }

          @Override
          public Setting[] newArray(final int size) {
            return new Setting[size];
          }
        };

    /** On or off. */
    public Boolean value;

    /** Update the UI to the gray out status. */
    public Boolean grayOut;

    /** Update the UI to hide. */
    public Boolean hide;

    public Setting() {
    }

    /**
     * Same adaptation rules as Selection: copy, Parcel, an Object[] of { value, grayOut, hide },
     * or an object with those declared fields; anything else throws IllegalArgumentException.
     */
    public Setting(final Object orig) {
      if (orig != null) {
        if (orig instanceof Setting) {
          this.value = ((Setting) orig).value;
          this.grayOut = ((Setting) orig).grayOut;
          this.hide = ((Setting) orig).hide;
        } else if (orig instanceof Parcel) {
          final String content = ((Parcel) orig).readString();

          // An empty Parcel string leaves all three flags null.
          if (!TextUtils.isEmpty(content))
            Setting.constructFromReader(new CharArrayReader(
                content.toCharArray()), this);
        } else {
          // do the validation after constructing the object
          boolean valid = false;

          // Each element must be a Boolean or null. A mismatch sends the constructor to the field
          // lookup below, which fails on an array and throws.
          if (orig instanceof Object[]) { // same layout as the framework object: { value, grayOut, hide }
            valid = true;
            int index = 0;
            if (((Object[]) orig).length > 0) {
              if (((Object[]) orig)[0] != null) {
                valid = ((Object[]) orig)[0] instanceof Boolean;
                if (valid)
                  this.value = (Boolean) ((Object[]) orig)[0];
              }
              index++;
            }

            if (valid && ((Object[]) orig).length > index) {
              if (((Object[]) orig)[index] != null) {
                valid = ((Object[]) orig)[index] instanceof Boolean;
                if (valid)
                  this.grayOut =
                      (Boolean) ((Object[]) orig)[index];
              }
              index++;
            }

            if (valid && ((Object[]) orig).length > index) {
              if (((Object[]) orig)[index] != null) {
                valid = ((Object[]) orig)[index] instanceof Boolean;
                if (valid)
                  this.hide =
                      (Boolean) ((Object[]) orig)[index];
              }
            }
          }

          if (!valid) {
            // support the data model with the same member names
            try {
              this.value = (Boolean) MobileNetwork.getFieldFromObject(
                  orig, "value");
              valid = true;
            } catch (Throwable justCatchIt) {
            }

            try {
              this.grayOut = (Boolean) MobileNetwork
                  .getFieldFromObject(orig, "grayOut");
              valid = true;
            } catch (Throwable justCatchIt) {
            }

            try {
              this.hide = (Boolean) MobileNetwork.getFieldFromObject(
                  orig, "hide");
              valid = true;
            } catch (Throwable justCatchIt) {
            }

            if (!valid)
              throw new IllegalArgumentException(orig.toString());
          }
        }
      }
    }

    /**
     * Produces the { value, grayOut, hide } array that the framework copy's Object constructor
     * accepts.
     */
    private Object convertToObject() {
      return new Object[] { this.value, this.grayOut, this.hide };
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flag) {
      // Serialises as three flag characters. For example, value true, grayOut false and hide
      // unknown give "10-".
      if (dest != null) {
        final CharArrayWriter writer = new CharArrayWriter();
        Setting.fillIntoWriter(writer, this);
        dest.writeString(writer.toString());
      }
    }

    /** Reads three flag characters; '_' stands for a missing setting. */
    private static Setting constructFromReader(
        final CharArrayReader reader, final Setting result) {
      Setting setting = result;

      if (reader != null) {
        try {
          // Defaulting to '_' makes an exhausted reader count as a missing setting, so the given
          // result, or null, is returned untouched.
          int token = '_';
          if (reader.ready())
            token = reader.read();

          // Only a present setting consumes the two following characters; a '_' consumes just
          // itself. This keeps DataRoamingSetting's packed settings aligned: "_10-1--" reads
          // generic as missing, national as "10-" and area as "1--".
          if (token != '_') {
            if (setting == null)
              setting = new Setting();

            setting.value = MobileNetwork.convertIntToBoolean(token);

            if (reader.ready())
              setting.grayOut =
                  MobileNetwork.convertIntToBoolean(reader.read());

            if (reader.ready())
              setting.hide = MobileNetwork.convertIntToBoolean(reader.read());
          }
        } catch (Throwable justCatchIt) {
        }
      }

      return setting;
    }

    /**
     * A null setting writes the single '_' that constructFromReader reads as missing. Any other
     * setting writes exactly three characters, one per flag.
     */
    private static void fillIntoWriter(final CharArrayWriter writer,
        final Setting orig) {
      if (orig == null)
        writer.append('_');
      else {
        writer.append(MobileNetwork.convertBooleanToChar(orig.value));
        writer.append(
            MobileNetwork.convertBooleanToChar(orig.grayOut));
        writer.append(MobileNetwork.convertBooleanToChar(orig.hide));
      }
    }

    /**
     * Two settings match when both are null, or when each flag pair is both null or both set to
     * the same value. A null setting never matches a non-null one, even one whose flags are all
     * null.
     */
    private static boolean equals(final Setting first,
        final Setting second) {
      boolean matched = true;

      if (first != null && second != null) {
        if (first.value != null && second.value != null) {
          if (first.value != second.value)
            matched = false;
        } else if (first.value != null || second.value != null)
          matched = false;

        if (matched) {
          if (first.grayOut != null && second.grayOut != null) {
            if (first.grayOut != second.grayOut)
              matched = false;
          } else if (first.grayOut != null || second.grayOut != null)
            matched = false;
        }

        if (matched) {
          if (first.hide != null && second.hide != null) {
            if (first.hide != second.hide)
              matched = false;
          } else if (first.hide != null || second.hide != null)
            matched = false;
        }
      } else if (first != null || second != null)
        matched = false;

      return matched;
    }

    /**
     * Returns a copy with value flipped, or null when value is unknown or the switch is grayed out
     * or hidden, so a disabled control is never toggled. For example, {true, false, null} gives
     * {false, false, null}, while {true, true, null} gives null.
     */
    private static Setting invertUi(final Setting origState) {
      Setting result = null;

      if (origState != null && origState.value != null) {
        boolean validSwitch = true;

        if (origState.grayOut != null && origState.grayOut)
          validSwitch = false;

        if (origState.hide != null && origState.hide)
          validSwitch = false;

        if (validSwitch) {
          result = new Setting(origState);
          result.value = !result.value;
        }
      }

      return result;
    }
  } // static class Setting

  /**
   * Text for the mobile data menu entry. Either string may be null.
   */
  public static class Menu implements Parcelable {
    public static final Parcelable.Creator<Menu> CREATOR =
        new Parcelable.Creator<Menu>() {
          @Override
          public Menu createFromParcel(final Parcel in) {
            return new Menu(in);
          }

          @Override
          public Menu[] newArray(final int size) {
            return new Menu[size];
          }
        };

    public String title;

    public String summary;

    public Menu() {
    }

    /**
     * Same adaptation rules as Selection, with { title, summary } as the array layout. The Parcel
     * branch reads two strings in the order writeToParcel writes them.
     */
    public Menu(final Object orig) {
      if (orig != null) {
        if (orig instanceof Menu) {
          this.title = ((Menu) orig).title;
          this.summary = ((Menu) orig).summary;
        } else if (orig instanceof Parcel) {
          // the sequence depends what you write out
          this.title = ((Parcel) orig).readString();
          this.summary = ((Parcel) orig).readString();
        } else {
          // do the validation after constructing the object
          boolean valid = false;

          if (orig instanceof Object[]) { // same layout as the framework object: { title, summary }
            valid = true;
            int index = 0;
            if (((Object[]) orig).length > 0) {
              if (((Object[]) orig)[0] != null) {
                valid = ((Object[]) orig)[0] instanceof String;
                if (valid)
                  this.title = (String) ((Object[]) orig)[0];
              }
              index++;
            }

            if (valid && ((Object[]) orig).length > index) {
              if (((Object[]) orig)[index] != null) {
                valid = ((Object[]) orig)[index] instanceof String;
                if (valid)
                  this.summary = (String) ((Object[]) orig)[index];
              }
            }
          }

          if (!valid) {
            // support the data model with the same member names
            try {
              this.title = (String) MobileNetwork
                  .getFieldFromObject(orig, "title");
              valid = true;
            } catch (Throwable justCatchIt) {
            }

            try {
              this.summary = (String) MobileNetwork
                  .getFieldFromObject(orig, "summary");
              valid = true;
            } catch (Throwable justCatchIt) {
            }

            if (!valid)
              throw new IllegalArgumentException(orig.toString());
          }
        }
      }
    }

    private Object convertToObject() {
      return new Object[] { this.title, this.summary };
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flag) {
      if (dest != null) {
        dest.writeString(this.title);
        dest.writeString(this.summary);
      }
    }

    /**
     * Formats "[title] <summary>", dropping whichever part is absent. It appends the text to
     * target when one is given and also returns it.
     */
    private String logToStringBuilder(final StringBuilder target) {
      final StringBuilder result = new StringBuilder();

      if (this.title != null)
        result.append('[').append(this.title).append(']');

      if (this.summary != null)
        result.append(this.title != null ? " <" : "<")
            .append(this.summary).append('>');

      if (target != null)
        target.append(result.toString());

      return result.toString();
    }

    /**
     * Strings are compared with TextUtils.equals. A null menu matches only another null, and a
     * null title or summary matches only another null.
     */
    private static boolean equals(final Menu first, final Menu second) {
      boolean matched = true;

      if (first != null && second != null) {
        if (first.title != null && second.title != null)
          matched = TextUtils.equals(first.title, second.title);
        else if (first.title != null || second.title != null)
          matched = false;

        if (matched) {
          if (first.summary != null && second.summary != null)
            matched = TextUtils.equals(first.summary, second.summary);
          else if (first.summary != null || second.summary != null)
            matched = false;
        }
      } else if (first != null || second != null)
        matched = false;

      return matched;
    }
  } // static class Menu

  /**
   * Three roaming switches, generic, national and area. Each is a Setting or null when the
   * provider reports no value for it.
   */
  public static class DataRoamingSetting implements Parcelable {
    public static final Parcelable.Creator<DataRoamingSetting> CREATOR =
        new Parcelable.Creator<DataRoamingSetting>() {
          @Override
          public DataRoamingSetting createFromParcel(final Parcel in) {
            return new DataRoamingSetting(in);
          }

          @Override
          public DataRoamingSetting[] newArray(final int size) {
            return new DataRoamingSetting[size];
          }
        };

    public Setting generic;

    public Setting national;

    public Setting area;

    public DataRoamingSetting() {
    }

    /**
     * The copy is deep: each non-null part goes through Setting's copy constructor, so changing
     * the copy leaves the original alone.
     */
    public DataRoamingSetting(final Object orig) {
      if (orig != null) {
        if (orig instanceof DataRoamingSetting) {
          if (((DataRoamingSetting) orig).generic != null)
            this.generic = new Setting(((DataRoamingSetting) orig).generic);

          if (((DataRoamingSetting) orig).national != null)
            this.national = new Setting(((DataRoamingSetting) orig).national);

          if (((DataRoamingSetting) orig).area != null)
            this.area = new Setting(((DataRoamingSetting) orig).area);
        } else if (orig instanceof Parcel) {
          final String content =
              ((Parcel) orig).readString();

          // The Parcel holds up to three packed settings, read in order by constructFromReader. An
          // empty string leaves all parts null.
          if (!TextUtils.isEmpty(content))
            DataRoamingSetting.constructFromReader(new CharArrayReader(
                content.toCharArray()), this);
        } else {
          // do the validation after constructing the object
          boolean valid = false;

          // Each non-null element is handed to Setting's constructor, which accepts the
          // framework's nested array or object. A failing element stops the walk and falls through
          // to the field lookup below.
          if (orig instanceof Object[]) { // same layout as the framework object: { generic, national, area }
            valid = true;
            int index = 0;

            if (((Object[]) orig).length > index) {
              if (((Object[]) orig)[index] != null) {
                try {
                  this.generic = new Setting(((Object[]) orig)[index]);
                } catch (final Throwable e) {
                  valid = false;
                }
              }

              index++;
            }

            if (valid && ((Object[]) orig).length > index) {
              if (((Object[]) orig)[index] != null) {
                try {
                  this.national = new Setting(((Object[]) orig)[index]);
                } catch (final Throwable e) {
                  valid = false;
                }
              }

              index++;
            }

            if (valid && ((Object[]) orig).length > index) {
              if (((Object[]) orig)[index] != null) {
                try {
                  this.area = new Setting(((Object[]) orig)[index]);
                } catch (final Throwable e) {
                  valid = false;
                }
              }
            }
          }

          // valid is set as soon as the field exists, before its value is converted. A conversion
          // that throws therefore leaves just that part null without rejecting the whole object.
          if (!valid) {
            // support the data model with the same member names
            try {
              final Object object =
                  MobileNetwork.getFieldFromObject(orig, "generic");
              valid = true;

              if (object != null) {
                this.generic = new Setting(object);
              }
            } catch (final Throwable justCatchIt) {
            }

            try {
              final Object object =
                  MobileNetwork.getFieldFromObject(orig, "national");
              valid = true;

              if (object != null) {
                this.national = new Setting(object);
              }
            } catch (final Throwable justCatchIt) {
            }

            try {
              final Object object =
                  MobileNetwork.getFieldFromObject(orig, "area");
              valid = true;

              if (object != null) {
                this.area = new Setting(object);
              }
            } catch (final Throwable justCatchIt) {
            }

            if (!valid) {
              throw new IllegalArgumentException(orig.toString());
            }
          }
        }
      }
    }

    /**
     * Nests each part's { value, grayOut, hide } array in a three-slot array, with null for an
     * absent part, matching the framework copy's Object constructor.
     */
    private Object convertToObject() {
      final Object[] result = new Object[3];

      if (this.generic != null)
        result[0] = this.generic.convertToObject();

      if (this.national != null)
        result[1] = this.national.convertToObject();

      if (this.area != null)
        result[2] = this.area.convertToObject();

      return result;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flag) {
      // Only generic set to true gives "1--__": three flag characters for generic, then one '_'
      // each for the missing national and area.
      if (dest != null) {
        final CharArrayWriter writer = new CharArrayWriter();
        DataRoamingSetting.fillIntoWriter(writer, this);
        dest.writeString(writer.toString());
      }
    }

    /**
     * Reads the three settings back to back from one reader. A reader that is already empty leaves
     * dest unchanged and returns it, which may be null.
     */
    private static DataRoamingSetting constructFromReader(
        final CharArrayReader reader, final DataRoamingSetting dest) {
      DataRoamingSetting result = dest;

      try {
        if (reader != null && reader.ready()) {
          if (result == null)
            result = new DataRoamingSetting();

          result.generic = Setting.constructFromReader(reader, null);
          result.national = Setting.constructFromReader(reader, null);
          result.area = Setting.constructFromReader(reader, null);
        }
      } catch (final Throwable justCatchIt) {
      }

      return result;
    }

    /**
     * A null roaming setting writes nothing, whereas a null part inside it writes '_'. Readers
     * therefore see an empty string for no object at all.
     */
    private static void fillIntoWriter(final CharArrayWriter writer,
        final DataRoamingSetting orig) {
      if (orig != null) {
        Setting.fillIntoWriter(writer, orig.generic);
        Setting.fillIntoWriter(writer, orig.national);
        Setting.fillIntoWriter(writer, orig.area);
      }
    }

    /**
     * Parts are compared pairwise with Setting.equals. A part that is null on one side only makes
     * the objects differ.
     */
    private static boolean equals(final DataRoamingSetting first,
        final DataRoamingSetting second) {
      boolean matched = true;

      if (first != null && second != null) {
        if (first.generic != null && second.generic != null) {
          if (!Setting.equals(first.generic, second.generic))
            matched = false;
        } else if (first.generic != null || second.generic != null)
          matched = false;

        if (matched) {
          if (first.national != null && second.national != null) {
            if (!Setting.equals(first.national, second.national))
              matched = false;
          } else if (first.national != null || second.national != null)
            matched = false;
        }

        if (matched) {
          if (first.area != null && second.area != null) {
            if (!Setting.equals(first.area, second.area))
              matched = false;
          } else if (first.area != null || second.area != null)
            matched = false;
        }
      } else if (first != null || second != null)
        matched = false;

      return matched;
    }

    /**
     * Inverts only the first present part, in the order generic, national, area, and copies the
     * later parts unchanged; earlier absent parts stay absent. If that part cannot be inverted
     * (unknown, grayed or hidden), or no part exists, the result is null.
     */
    private static DataRoamingSetting invertUi(final DataRoamingSetting origState) {
      DataRoamingSetting result = null;

      if (origState != null) {
        result = new DataRoamingSetting();

        if (origState.generic != null) {
          result.generic = Setting.invertUi(origState.generic);
          if (result.generic != null) {
            if (origState.national != null) {
              result.national = new Setting(origState.national);
            }
            if (origState.area != null) {
              result.area = new Setting(origState.area);
            }
          } else {
            result = null;
          }
        } else {
          if (origState.national != null) {
            result.national = Setting.invertUi(origState.national);
            if (result.national != null) {
              if (origState.area != null) {
                result.area = new Setting(origState.area);
              }
            } else {
              result = null;
            }
          } else {
            if (origState.area != null) {
              result.area = Setting.invertUi(origState.area);
              if (result.area == null) {
                result = null;
              }
            } else {
              result = null;
            }
          }
        }
      }

      return result;
    }
  } // static class DataRoamingSetting

  /**
   * Base listener whose hooks all do nothing. A subclass returns true from a need…Update method to
   * have that field queried on every refresh. It then receives update… calls on the background
   * thread for each new or changed cached value, always as copies. monitorTheseCustomizationUpdate
   * lists extra customization keys to query and report through updateCustomization.
   */
  public static class ThreadCallback {
    public boolean needMobileDataUpdate() {
      return false;
    }

    public void updateMobileData(final Context context, final Selection slotNphone, final Setting setting) {
    }

    public boolean needMobileDataMenuUpdate() {
      return false;
    }

    public void updateMobileDataMenu(final Context context, final Selection slotNphone, final Menu menu) {
    }

    public boolean needDataRoamingUpdate() {
      return false;
    }

    public void updateDataRoaming(final Context context, final Selection slotNphone,
        final DataRoamingSetting setting) {
    }

    public boolean needDataRoamingSoundUpdate() {
      return false;
    }

    public void updateDataRoamingSound(final Context context, final Selection slotNphone,
        final Setting setting) {
    }

    public boolean needDataPathUpdate() {
      return false;
    }

    public void updateDataPath(final Context context, final Selection slot) {
    }

    public void updateCustomization(final Context context, final Selection slotNphone, final String field,
        final String[] setting) {
    }

    /**
     * The shown dispatch always passes null for identity, and it calls this hook on every
     * data-dialog request, because such entries always count as changed.
     */
    public void updateDialogDisplay(final Context context, final Selection slotNphone, final Bundle identity) {
    }

    public String[] monitorTheseCustomizationUpdate() {
      return null;
    }
  } // static class ThreadCallback

  /**
   * State shared between the helper that owns the thread and the background handler. cache may
   * only be touched while holding criticalSection, which createBackgroundHandler creates before
   * queuing any message.
   */
  static class ThreadConfiguration {
    /**
     * Created by message 0 on the background thread. NonWidgetHelper.getCachedCustomization also
     * reads it from the helper's thread under criticalSection.
     */
    LinkedList<CachedSetting> cache;

    String cacheInPreference;

    ThreadCallback callback;

    Context context;

    Object criticalSection;

    /**
     * elapsedRealtime of the last query log written while debug is on. It keeps query logs to at
     * most one per 10 seconds.
     */
    private long lastErrorLogTimeInMs;

    /**
     * True when NonWidgetHelper was given a default selection. Queries naming a different
     * selection are then dropped, and matching ones run against slotNphone.
     */
    private boolean matchSelection;

    /**
     * Default selection used for forced refreshes, and for queries when matchSelection is on.
     */
    private Selection slotNphone;
  } // static class ThreadConfiguration

  /**
   * One cached value, keyed by field and selection. It also records the elapsedRealtime it was
   * read at and the class its value is expected to have.
   */
  static class CachedSetting {
    private static final boolean DEBUG_CACHED_SETTING = false;

    /**
     * Separates the parts of the stored preference string. Every three parts form one entry:
     * selection, value text and hex time.
     */
    private static final String seperator = ":";

    private Long cachedTime;

    /**
     * Expected class of setting. readCachedStatus returns the value only when it fits the class
     * the request names, and an entry with a null class is always treated as changed.
     */
    private Class clsOfSetting;

    private String field;

    /** The item may be Setting, DataRoamingSetting, Menu, Selection or String[]. */
    private Object setting;

    private Selection slotNphone;

    private CachedSetting() {
    }

    /**
     * Linear search for the first entry with the same field whose selection passes
     * Selection.equals, so a null selection finds an entry stored with an all-null one.
     */
    private static CachedSetting findCachedStatus(final LinkedList<CachedSetting> list, final String field,
        final Selection slotNphone) {
      if (list != null) {
        for (final CachedSetting idxCache : list) {
          if (idxCache != null) {
            boolean matched = TextUtils.equals(idxCache.field, field);
            if (matched)
              matched = Selection.equals(idxCache.slotNphone,
                  slotNphone);

            if (matched)
              return idxCache;
          }
        }
      }

      return null;
    }

    /**
     * Opens a private SharedPreferences file. It returns null for a null context, an empty name or
     * a failure; a failure is logged only when uponException supplies a message.
     */
    static SharedPreferences getCachedPreferences(
        final Context context, final String sharedPreferencesFile, final String tag, final String uponException) {
      SharedPreferences result = null;

      if (context != null && !TextUtils.isEmpty(sharedPreferencesFile))
        try {
          result = context.getSharedPreferences(sharedPreferencesFile,
              Context.MODE_PRIVATE);
        } catch (final Throwable exception) {
          if (uponException != null)
            Log.d(tag == null ? MobileNetwork.LOG_TAG : tag,
                uponException, exception);
        }

      return result;
    }

    /**
     * Decides whether a query must read the provider again. A null request time always re-queries,
     * as does a field not yet cached or cached without a time. Otherwise it re-queries unless the
     * request predates the cached read: cached at 5000 and asked at 5200 gives duration 200, so
     * re-query; asked at 4800 gives -200, so the cache serves it.
     */
    private static boolean isReQueryRequired(final LinkedList<CachedSetting> cache,
        final String field, final Selection slotNphone,
        final Long currentTimeInMs) {
      boolean result = true;

      final StringBuilder debugMessage = DEBUG_CACHED_SETTING ? new StringBuilder() : null;

      if (currentTimeInMs != null) {
        final CachedSetting findCache = CachedSetting.findCachedStatus(
            cache, field, slotNphone);

        if (findCache != null) {
          if (findCache.cachedTime != null) {
            final long duration = currentTimeInMs - findCache.cachedTime;

            result = duration >= 0L;

            if (debugMessage != null)
              debugMessage.append(result ? "request update" : "already updated")
                  .append('(').append(duration).append(')');
          } else if (debugMessage != null)
            debugMessage.append("update query");
        } else if (debugMessage != null)
          debugMessage.append("first query");
      } else if (debugMessage != null)
        debugMessage.append("force refresh");

      if (debugMessage != null) {
        debugMessage.append(" slot");

        final String slot = Selection.fillIntoString(slotNphone);
        if (slot != null)
          debugMessage.append(slot);
        else
          debugMessage.append('-');

        Log.d(MobileNetwork.LOG_TAG, debugMessage.toString());
      }

      return result;
    }

    /**
     * Parses the stored entries, each made of three parts separated by ':' - the selection, the
     * setting content and the cached time in hex.
     */
    static LinkedList<CachedSetting> loadCachedStatus(
        final SharedPreferences storage, final String field,
        final Class clsOfSetting, final String logAnchor) {
      Throwable exception = null;

      final LinkedList<CachedSetting> result =
          new LinkedList<CachedSetting>();

      if (storage != null && !TextUtils.isEmpty(field)
          && clsOfSetting != null) {
        String storedValue = null;

        try {
          storedValue = storage.getString(field, null);

          if (!TextUtils.isEmpty(storedValue)) {
            final String[] entries =
                storedValue.split(CachedSetting.seperator);

            if (entries != null) {
              CachedSetting tempCache = null;

              int iterator = 0;
              // Parts are consumed three at a time: part 0 starts a new entry with its selection,
              // part 1 keeps the raw value text and part 2 parses the hex time. For example,
              // "1,2:10-:1f4" yields slot 1, type 2, Setting "10-" and time 500.
              while (iterator < entries.length) {
                switch (iterator % 3) {
                case 0:
                  tempCache = new CachedSetting();
                  tempCache.field = field;

                  if (!TextUtils.isEmpty(entries[iterator]))
                    tempCache.slotNphone = Selection
                        .constructFromString(entries[iterator], null);
                  break;

                case 1:
                  if (tempCache != null) {
                    tempCache.clsOfSetting = clsOfSetting;
                    tempCache.setting = entries[iterator];
                  }
                  break;

                case 2:
                  if (tempCache != null
                      && !TextUtils.isEmpty(entries[iterator])) {
                    try {
                      tempCache.cachedTime = Long.valueOf(
                          entries[iterator], 16);
                    } catch (final Throwable e) {
                      // keep the cached time null
                    }
                  }
                  break;

                default:
                  break;
                }

                iterator++;

                // An entry is finished after its third part or at the end of the input, so a
                // trailing entry with no time is still converted and kept.
                if (tempCache != null
                    && (iterator % 3 == 0 || iterator >= entries.length)) {
                  // convert the stored text to the expected format
                  final String content = (String) tempCache.setting;
                  // The raw text is converted according to the expected class. Setting and
                  // DataRoamingSetting parse flag characters, Menu keeps the text as its title,
                  // Long parses a number, Selection parses a number into phoneType only, and
                  // String keeps the text. A number that fails to parse aborts the whole load,
                  // keeping the entries already added, and is logged below.
                  if (content != null) {
                    final CharArrayReader reader =
                        new CharArrayReader(content.toCharArray());

                    if (clsOfSetting == Setting.class)
                      tempCache.setting =
                          Setting.constructFromReader(reader, null);
                    else if (clsOfSetting == DataRoamingSetting.class)
                      tempCache.setting =
                          DataRoamingSetting.constructFromReader(reader, null);
                    else if (clsOfSetting == Menu.class) {
                      final Menu setting = new Menu();
                      setting.title = content;

                      tempCache.setting = setting;
                    } else if (clsOfSetting == Long.class) {
                      final StringBuilder text = new StringBuilder();

                      while (reader.ready()) {
                        text.append((char) reader.read());
                      }

                      tempCache.setting = Long.valueOf(text.toString());
                    } else if (clsOfSetting == String.class) {
                      final StringBuilder text = new StringBuilder();

                      while (reader.ready()) {
                        text.append((char) reader.read());
                      }

                      tempCache.setting = text.toString();
                    } else if (clsOfSetting == Selection.class) {
                      final StringBuilder text = new StringBuilder();

                      while (reader.ready()) {
                        text.append((char) reader.read());
                      }

                      final Selection dataPath = new Selection();
                      dataPath.phoneType = Integer.valueOf(text.toString());

                      tempCache.setting = dataPath;
                    }
                  }

                  result.add(tempCache);
                }
              }
            }
          }
        } catch (final Throwable exceptionIndeed) {
          exception = exceptionIndeed;
        }

        // Failures are always logged with the stored text; successful loads are logged only while
        // runtime debug is on.
        if (exception != null || MobileNetwork.runtimeDebugOn()) {
          final StringBuilder message = new StringBuilder();
          if (logAnchor != null)
            message.append(logAnchor);

          message.append("load ").append(field);

          if (storedValue != null)
            message.append(" [").append(storedValue).append(']');

          Log.d(MobileNetwork.LOG_TAG, message.toString(), exception);
        }
      }

      return result;
    }

    /**
     * Returns the matching entry's value, or null when no entry matches, the value has a different
     * class, or the request names no class. A cached null also comes back as null, so callers
     * cannot tell it apart from a miss.
     */
    private static Object readCachedStatus(final LinkedList<CachedSetting> cache, final CachedSetting cacheReq) {
      Object result = null;

      if (cacheReq.clsOfSetting != null) {
        final CachedSetting cacheMatch = CachedSetting.findCachedStatus(
            cache, cacheReq.field, cacheReq.slotNphone);

        if (cacheMatch != null) {
          final Object possibleValue = cacheMatch.setting;

          if (possibleValue == null
              || cacheReq.clsOfSetting.isAssignableFrom(possibleValue.getClass()))
            result = possibleValue;
        }
      }

      return result;
    }

    /** Returns true when the request was stored as a new or changed entry. */
    private static boolean updateCachedStatus(final LinkedList<CachedSetting> cache, final CachedSetting cacheReq,
        final boolean forceUpdate) {
      boolean changed = false;

      // A request without a field is never stored and reports no change.
      if (cacheReq != null && cacheReq.field != null) {
        boolean writeToCache = true;

        // With forceUpdate, every entry of the same field is removed whatever its selection, and
        // the index steps back so the next entry is not skipped; the request is then appended.
        // Otherwise only the first entry with an equal selection is compared. A different value
        // replaces it; an equal value keeps the old entry, including its older cachedTime, and
        // reports no change.
        for (int idxCache = 0; idxCache < cache.size(); idxCache++) {
          final CachedSetting cacheTarget = cache.get(idxCache);

          if (cacheTarget != null
              && TextUtils.equals(cacheTarget.field, cacheReq.field)) {
            if (forceUpdate) {
              cache.remove(idxCache--);
            } else if (Selection.equals(cacheTarget.slotNphone,
                cacheReq.slotNphone)) {
              final Class clsOfSetting = cacheTarget.clsOfSetting;

              // An entry with no class cannot be compared, so it is always replaced and reported,
              // which is how data-dialog requests reach the callback every time.
              if (clsOfSetting == null) // invalid setting
                changed = true;
              else if (DataRoamingSetting.class.isAssignableFrom(clsOfSetting)) {
                changed = !DataRoamingSetting.equals(
                    (DataRoamingSetting) cacheTarget.setting,
                    (DataRoamingSetting) cacheReq.setting);
              } else if (Setting.class.isAssignableFrom(clsOfSetting)) {
                changed = !Setting.equals((Setting) cacheTarget.setting,
                    (Setting) cacheReq.setting);
              } else if (Menu.class.isAssignableFrom(clsOfSetting)) {
                changed = !Menu.equals((Menu) cacheTarget.setting,
                    (Menu) cacheReq.setting);
              } else if (Selection.class.isAssignableFrom(clsOfSetting)) {
                changed = !Selection.equals(
                    (Selection) cacheTarget.setting,
                    (Selection) cacheReq.setting);
              } else if (String[].class.isAssignableFrom(clsOfSetting)) {
                // String arrays match when both are null, or when they have the same length and
                // equal elements. For example, {"a","b"} and {"a","c"} differ at index 1.
                final String[] oneSetting =
                    (String[]) cacheTarget.setting;
                final String[] anotherSetting =
                    (String[]) cacheReq.setting;

                if (oneSetting != null
                    && anotherSetting != null) {
                  if (oneSetting.length == anotherSetting.length) {
                    for (int idxSet = 0; idxSet < oneSetting.length
                        && !changed; idxSet++) {
                      changed = !TextUtils.equals(
                          oneSetting[idxSet],
                          anotherSetting[idxSet]);
                    }
                  } else
                    changed = true;
                } else {
                  changed = oneSetting != null || anotherSetting != null;
                }
              }

              if (changed)
                cache.remove(idxCache);
              else // setting isn't changed
                writeToCache = false;

              break;
            }
          }
        }

        if (writeToCache) {
          cache.add(cacheReq);
          changed = true;
        }
      }

      return changed;
    }
  } // static class CachedSetting

  /**
   * Reads the platform debug flag on every call. It gates most of the debug logging in this class.
   */
  static boolean runtimeDebugOn() {
    return HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
  }

  /**
   * Stops the looper, preferring quitSafely (API 18+, called by reflection), which still runs the
   * messages already due. It falls back to quit when quitSafely is missing or fails, and returns
   * the failure of the call finally used, or null.
   */
  private static Throwable destroyThread(final HandlerThread thread) {
    Throwable exception = null;

    if (thread != null) {
      boolean needPlainQuit = true;
      Throwable quitSafelyException = null;
      if (MobileNetwork.getAndroidApiLevel() >= 18) {
        try {
          Class.forName("android.os.HandlerThread").getMethod("quitSafely").invoke(thread);
          needPlainQuit = false;
        } catch (final Throwable wanner) {
          quitSafelyException =
              MobileNetwork.getThrowableBeforeInvoke(wanner);
        }
      }

      if (needPlainQuit) {
        try {
          thread.quit();
        } catch (final Throwable wanted) {
          exception = wanted;
        }
      } else
        exception = quitSafelyException;
    }

    return exception;
  }

  private static Throwable shepUiNotify(final Context context) {
    return null;
  }

  /**
   * Returns a new array one longer, with custom appended. An empty custom returns the original
   * array, which may be null. Duplicates are kept, so a key listed twice is handled twice; for
   * example, null plus "a" gives {"a"}.
   */
  static String[] addIntoCheckList(final String custom,
      final String[] origCheckList) {
    String[] result = origCheckList;

    if (!TextUtils.isEmpty(custom)) {
      final int origCheckListSum =
          origCheckList == null ? 0 : origCheckList.length;
      final int newCheckListSum = origCheckListSum + 1;
      result = new String[newCheckListSum];
      if (origCheckListSum > 0)
        System.arraycopy(origCheckList, 0, result, 0,
            origCheckListSum);
      result[origCheckListSum] = custom;
    }

    return result;
  }

  /**
   * Fully qualified name of the framework copy of this class. "$Selection" and similar suffixes
   * reach its nested types.
   */
  private static String getFrameworkClassName() {
    return new StringBuilder().append(MobileNetwork.HTC_FRAMEWORK_PKG)
        .append(".MobileNetwork").toString();
  }

  /**
   * Unwraps an InvocationTargetException into the exception the reflected method threw, so callers
   * report the real cause and retry on a DeadObjectException thrown inside the framework copy.
   * Other throwables pass through unchanged.
   */
  private static Throwable getThrowableBeforeInvoke(final Throwable orig) {
    Throwable result = orig;

    if (orig != null && orig instanceof InvocationTargetException) {
      Throwable cause = ((InvocationTargetException) orig).getCause();
      if (cause == null)
        cause = ((InvocationTargetException) orig)
            .getTargetException();

      if (cause != null)
        result = cause;
    }

    return result;
  }

  private static int getAndroidApiLevel() {
    return Build.VERSION.SDK_INT;
  }

  /**
   * Uses elapsedRealtime, which keeps counting in deep sleep and is not affected by wall-clock
   * changes. A non-positive reading becomes null, which isReQueryRequired treats as a forced
   * re-query.
   */
  private static Long getCurrentTimeMs() {
    Long result = null;

    final long snapShot = SystemClock.elapsedRealtime();

    if (snapShot > 0L)
      result = snapShot;

    return result;
  }

  /**
   * Reads a field declared by the object's own class (not an inherited one), bypassing access
   * checks. It throws NoSuchFieldException when the field is absent, which the adapting
   * constructors rely on to reject foreign objects.
   */
  private static Object getFieldFromObject(final Object object,
      final String fieldName) throws IllegalAccessException,
      NoSuchFieldException {
    final Field field = object.getClass().getDeclaredField(fieldName);
    field.setAccessible(true);
    return field.get(object);
  }

  /** '-' means no value, '0' means false and anything else means true. */
  private static Boolean convertIntToBoolean(final int keyIn) {
    return keyIn != '-' ? Boolean.valueOf(keyIn != '0') : null;
  }

  /**
   * Inverse of convertIntToBoolean: true gives '1', false gives '0' and null gives '-'.
   */
  private static char convertBooleanToChar(final Boolean keyIn) {
    return keyIn != null ? (keyIn ? '1' : '0') : '-';
  }

  /**
   * Null matches only null; otherwise the boxed values are compared with equals.
   */
  private static boolean matchLongValue(final Long first, final Long second) {
    boolean matched = false;

    if (first == null) {
      if (second == null)
        matched = true;
    } else if (second != null)
      matched = first.equals(second);

    return matched;
  }

  /**
   * Builds "tag API<level> <version>" for exception messages. A null tag becomes "Unknown".
   */
  private static String logExceptionPrefix(final String tag) {
    final StringBuilder message = new StringBuilder();

    if (tag == null)
      message.append("Unknown");
    else
      message.append(tag);

    message.append(" API").append(MobileNetwork.getAndroidApiLevel())
        .append(' ').append(MobileNetwork.VERSION);

    return message.toString();
  }

  static String logAddVersion(final StringBuilder content, final String prefix,
      final String suffix) {
    StringBuilder logVersion = content;
    if (logVersion == null)
      logVersion = new StringBuilder();

    if (prefix != null)
      logVersion.append(prefix);

    logVersion.append(MobileNetwork.VERSION);

    if (suffix != null)
      logVersion.append(suffix);

    return logVersion.toString();
  }

  /**
   * Formats an action, a "[selection]" and a value for logs. Setting and DataRoamingSetting print
   * their flag characters, and arrays print their first element and "...*count". The value is
   * added only when the action or the selection produced some text, so a call with neither returns
   * an empty string.
   */
  private static String logValue(final String action, final Selection slotNphone, final Object value) {
    final StringBuilder message = new StringBuilder();

    if (action != null)
      message.append(action);

    if (slotNphone != null) {
      if (action != null)
        message.append(' ');

      message.append('[').append(Selection.fillIntoString(slotNphone))
          .append(']');
    }

    // A null value prints "null", and unknown types print "...".
    if (message.length() > 0) {
      message.append(' ');

      if (value != null) {
        if (value instanceof Setting) {
          final CharArrayWriter writer = new CharArrayWriter();
          Setting.fillIntoWriter(writer, (Setting) value);
          message.append(writer.toString());
        } else if (value instanceof DataRoamingSetting) {
          final CharArrayWriter writer = new CharArrayWriter();
          DataRoamingSetting.fillIntoWriter(writer, (DataRoamingSetting) value);
          message.append(writer.toString());
        } else if (value instanceof Menu)
          ((Menu) value).logToStringBuilder(message);
        else if (value instanceof Long[]) {
          final int sum = ((Long[]) value).length;
          if (sum > 0)
            message.append(((Long[]) value)[0]);
          message.append("...*").append(sum);
        } else if (value instanceof Long)
          message.append((Long) value);
        else if (value instanceof String[]) {
          final int sum = ((String[]) value).length;
          if (sum > 0)
            message.append(((String[]) value)[0]);
          message.append("...*").append(sum);
        } else if (value instanceof String)
          message.append((String) value);
        else
          message.append("...");
      } else
        message.append((Object) null);
    }

    return message.toString();
  }

  /**
   * Turns every row, starting at the cursor's current position, into one array element of the
   * requested type. Selection, Setting, Menu, String and Long each read their own columns, and a
   * row lacking all of them leaves a null element. Any other type returns null. The caller must
   * have moved to the first row; sum is the row count.
   */
  private static Object[] frameworkReadCursor(final Cursor cursor,
      final int sum, final Selection slotNphone, final String field,
      final Class type) {
    Object[] result = null;

    Selection[] dataConnDyads = null;
    Setting[] switchable = null;
    Menu[] style = null;
    String[] customs = null;
    Long[] pathIndices = null;

    boolean isDyad = false;
    boolean isSwitch = false;
    boolean isStyle = false;
    boolean isCustoms = false;
    boolean isPaths = false;
    if (type != null) {
      if (Selection.class.isAssignableFrom(type))
        isDyad = true;
      else if (Setting.class.isAssignableFrom(type))
        isSwitch = true;
      else if (Menu.class.isAssignableFrom(type))
        isStyle = true;
      else if (String.class.isAssignableFrom(type))
        isCustoms = true;
      else if (Long.class.isAssignableFrom(type))
        isPaths = true;
    }

    int slotIndex = -1;
    int phoneTypeIndex = -1;
    int valueIndex = -1;
    int grayOutIndex = -1;
    int hideUiIndex = -1;
    int titleIndex = -1;
    int summaryIndex = -1;
    boolean valid = false;

    if (isDyad) {
      phoneTypeIndex = cursor.getColumnIndex(HTC_SETTING_PHONE_TYPE);
      slotIndex = cursor.getColumnIndex(HTC_SETTING_SLOT);
      // A Selection needs at least one of its two columns, and a Setting reads whichever flag
      // columns exist, so it is always valid. A Menu needs title or summary, and String and Long
      // need the value column. When the check fails, the array is returned with every element
      // null.
      valid = slotIndex >= 0 || phoneTypeIndex >= 0;

      result = dataConnDyads = new Selection[sum];
    } else if (isSwitch) {
      phoneTypeIndex = cursor.getColumnIndex(HTC_SETTING_PHONE_TYPE);
      slotIndex = cursor.getColumnIndex(HTC_SETTING_SLOT);
      valueIndex = cursor.getColumnIndex(HTC_SETTING_VALUE);
      grayOutIndex = cursor.getColumnIndex(HTC_SETTING_UI_GRAYOUT);
      hideUiIndex = cursor.getColumnIndex(HTC_SETTING_UI_HIDE);
      valid = true;

      dataConnDyads = new Selection[sum];

      result = switchable = new Setting[sum];
    } else if (isStyle) {
      phoneTypeIndex = cursor.getColumnIndex(HTC_SETTING_PHONE_TYPE);
      slotIndex = cursor.getColumnIndex(HTC_SETTING_SLOT);
      titleIndex = cursor.getColumnIndex(HTC_SETTING_TITLE);
      summaryIndex = cursor.getColumnIndex(HTC_SETTING_SUMMARY);
      valid = titleIndex >= 0 || summaryIndex >= 0;

      dataConnDyads = new Selection[sum];

      result = style = new Menu[sum];
    } else if (isCustoms) {
      phoneTypeIndex = cursor.getColumnIndex(HTC_SETTING_PHONE_TYPE);
      slotIndex = cursor.getColumnIndex(HTC_SETTING_SLOT);
      valueIndex = cursor.getColumnIndex(HTC_SETTING_VALUE);
      valid = valueIndex >= 0;

      dataConnDyads = new Selection[sum];

      result = customs = new String[sum];
    } else if (isPaths) {
      phoneTypeIndex = cursor.getColumnIndex(HTC_SETTING_PHONE_TYPE);
      slotIndex = cursor.getColumnIndex(HTC_SETTING_SLOT);
      valueIndex = cursor.getColumnIndex(HTC_SETTING_VALUE);
      valid = valueIndex >= 0;

      dataConnDyads = new Selection[sum];

      result = pathIndices = new Long[sum];
    }

    if (valid) {
      for (int idxRow = 0; idxRow < sum; idxRow++) {
        if (dataConnDyads != null) {
          if (slotIndex >= 0 && !cursor.isNull(slotIndex)) {
            if (dataConnDyads[idxRow] == null)
              dataConnDyads[idxRow] = new Selection();
            dataConnDyads[idxRow].slot = cursor
                .getLong(slotIndex);
          }

          if (phoneTypeIndex >= 0
              && !cursor.isNull(phoneTypeIndex)) {
            if (dataConnDyads[idxRow] == null)
              dataConnDyads[idxRow] = new Selection();
            dataConnDyads[idxRow].phoneType = cursor
                .getInt(phoneTypeIndex);
          }
        }

        if (switchable != null) {
          if (valueIndex >= 0 && !cursor.isNull(valueIndex)) {
            if (switchable[idxRow] == null)
              switchable[idxRow] = new Setting();
            // Any non-zero number counts as true, so a stored 2 reads as on.
            switchable[idxRow].value = cursor.getLong(valueIndex) != 0L;
          }

          if (grayOutIndex >= 0 && !cursor.isNull(grayOutIndex)) {
            if (switchable[idxRow] == null)
              switchable[idxRow] = new Setting();
            switchable[idxRow].grayOut = cursor.getLong(grayOutIndex) != 0L;
          }

          if (hideUiIndex >= 0 && !cursor.isNull(hideUiIndex)) {
            if (switchable[idxRow] == null)
              switchable[idxRow] = new Setting();
            switchable[idxRow].hide = cursor.getLong(hideUiIndex) != 0L;
          }
        }

        if (style != null) {
          if (titleIndex >= 0 && !cursor.isNull(titleIndex)) {
            if (style[idxRow] == null)
              style[idxRow] = new Menu();
            style[idxRow].title = cursor.getString(titleIndex);
          }

          if (summaryIndex >= 0 && !cursor.isNull(summaryIndex)) {
            if (style[idxRow] == null)
              style[idxRow] = new Menu();
            style[idxRow].summary = cursor
                .getString(summaryIndex);
          }
        }

        if (customs != null) {
          if (valueIndex >= 0 && !cursor.isNull(valueIndex)) {
            customs[idxRow] = cursor.getString(valueIndex);
          } // just ignore if it is null
        }

        if (pathIndices != null) {
          if (valueIndex >= 0 && !cursor.isNull(valueIndex)) {
            pathIndices[idxRow] = cursor.getLong(valueIndex);
          } // just ignore if it is null
        }

        // Rows beyond the cursor's end are left null if moveToNext fails before sum rows are read.
        if (cursor.moveToNext())
          continue;
        else
          break;
      }
    }

    return result;
  }

  /**
   * Reads a field as Selection elements, the type used for the data path.
   */
  public static Object[] getValueAsGivenClass(final Context context, final Selection slotNphone, final String field) {
    return MobileNetwork.getValueAsGivenClass(context, slotNphone,
        field, Selection.class);
  }

  /**
   * Sends one new or changed cache entry to the matching callback hook as a copy, so the callback
   * cannot change the cached value. A null cached object arrives as an empty object, because the
   * copy constructors accept null. Any other non-empty field goes to updateCustomization.
   * Exceptions thrown by a hook are swallowed, so one failing hook does not stop the rest.
   */
  static void notifyCallbackInBackgroundHandler(final ThreadConfiguration threadConfig, final CachedSetting session) {
    if (session != null) {
      if (TextUtils.equals(session.field, HTC_SETTING_TYPE_MOBILE_DATA)) {
        try {
          threadConfig.callback.updateMobileData(threadConfig.context,
              session.slotNphone, new Setting((Setting) session.setting));
        } catch (final Throwable throwable) {
          MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      } else if (TextUtils.equals(session.field, HTC_SETTING_TYPE_MOBILE_DATA_MENU)) {
        try {
          threadConfig.callback.updateMobileDataMenu(
              threadConfig.context, session.slotNphone, new Menu(
                  (Menu) session.setting));
        } catch (final Throwable throwable) {
          MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      } else if (TextUtils.equals(session.field, HTC_SETTING_TYPE_DATA_ROAMING)) {
        try {
          threadConfig.callback.updateDataRoaming(
              threadConfig.context, session.slotNphone,
              new DataRoamingSetting(
                  (DataRoamingSetting) session.setting));
        } catch (final Throwable throwable) {
          MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      } else if (TextUtils.equals(session.field, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)) {
        try {
          threadConfig.callback.updateDataRoamingSound(
              threadConfig.context, session.slotNphone,
              new Setting((Setting) session.setting));
        } catch (final Throwable throwable) {
          MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      } else if (TextUtils.equals(session.field, HTC_SETTING_TYPE_DATA_PATH)) {
        try {
          threadConfig.callback.updateDataPath(threadConfig.context,
              new Selection((Selection) session.setting));
        } catch (final Throwable throwable) {
          MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      } else if (TextUtils.equals(session.field, HTC_SETTING_TYPE_DATA_DIALOG)) {
        try {
          threadConfig.callback.updateDialogDisplay(
              threadConfig.context, session.slotNphone, null);
        } catch (final Throwable throwable) {
          MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      } else if (!TextUtils.isEmpty(session.field)) {
        // hand a copy of the cached customization to the callback
        String[] setting = null;
        if (session.setting != null
            && session.setting instanceof String[]) {
          setting = (String[]) session.setting;
          // An empty array is passed through as is; non-empty arrays are copied.
          if (setting.length > 0) {
            final String[] copy = new String[setting.length];
            System.arraycopy(setting, 0, copy, 0, setting.length);
            setting = copy;
          }
        }

        try {
          threadConfig.callback.updateCustomization(
              threadConfig.context, session.slotNphone,
              session.field, setting);
        } catch (final Throwable throwable) {
          MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      }
    }
  }

  /**
   * Handles one request on the background thread: either a "set" request carrying an action type,
   * or a query of the given field. Updated cache entries are appended to cacheStorage.
   */
  static void handleIntentInBackgroundHandler(final ThreadConfiguration threadConfig, final Intent intent,
      String field, final boolean refreshNotQuery, final String logPrefix,
      final LinkedList<CachedSetting> cacheStorage) {
    // A missing or non-positive request time stays null, which makes isReQueryRequired re-query.
    Long notifyTimestamp = null;
    if (intent.hasExtra(MobileNetwork.HTC_NOTIFY_INTENT_TIME)) {
      final long intentTime =
          intent.getLongExtra(MobileNetwork.HTC_NOTIFY_INTENT_TIME, 0L);
      if (intentTime > 0L)
        notifyTimestamp = intentTime;
    }

    final StringBuilder logMessage = new StringBuilder();
    if (logPrefix != null)
      logMessage.append(logPrefix);
    logMessage.append("thread");

    final String action = intent.getStringExtra(HTC_NOTIFY_ACTION_TYPE);
    boolean proceed;
    String privilege;
    Selection dataPath;
    // A set request goes ahead only when the intent carries an extra named by its action, holding
    // the target selection string. When a specific field is being handled, the action must also
    // equal that field.
    if (action != null) {
      proceed = intent.hasExtra(action);
      if (proceed && field != null)
        proceed = TextUtils.equals(action, field);

      if (proceed) {
        dataPath = Selection.constructFromString(intent.getStringExtra(action), null);
        privilege = intent.getStringExtra(HTC_SETTING_PRIVILEGE);
        logMessage.append(" set ").append(action);
      } else {
        privilege = null;
        dataPath = null;
      }
    } else {
      // A forced refresh always runs, against the helper's default selection rather than anything
      // in the intent.
      if (refreshNotQuery) {
        proceed = true;
        dataPath = threadConfig.slotNphone;
      } else if (intent.hasExtra(field)) {
        dataPath = Selection.constructFromString(intent.getStringExtra(field), null);

        // verify if the coming request matches the pre-set slot
        if (threadConfig.matchSelection) {
          // An intent that names no selection, or an all-null one, is accepted. One naming a
          // different selection is dropped. Accepted queries always run against the default
          // selection.
          proceed = (dataPath != null && !dataPath.isNull())
              ? Selection.equals(dataPath, threadConfig.slotNphone) : true;
          dataPath = threadConfig.slotNphone;
        } else
          proceed = true;

        // Only the cache check is made under the lock; the provider read that follows runs outside
        // it.
        if (proceed) {
          synchronized (threadConfig.criticalSection) {
            proceed = CachedSetting.isReQueryRequired(threadConfig.cache, field,
                dataPath, notifyTimestamp);
          }
        }
      } else {
        dataPath = null;
        proceed = false;
      }

      logMessage.append(" query ").append(field);
      privilege = null;
    }

    if (proceed) {
      // From here on, field names what is read or written.
      if (action != null)
        field = action;

      Throwable exception = null;
      boolean inquiryMode = false;
      boolean success = false;

      // Collects field, selection, time and value for this request. It becomes a cache entry only
      // if a read succeeded.
      final CachedSetting session = new CachedSetting();
      session.field = field;
      session.slotNphone = dataPath;

      if (TextUtils.equals(field, HTC_SETTING_TYPE_MOBILE_DATA)) {
        session.clsOfSetting = Setting.class;

        Setting preferStatus = null;
        // A set request without a preferred value toggles: the cached value is taken and later
        // inverted. When nothing is cached, the provider is read first, which also refreshes the
        // cache.
        if (action != null) {
          preferStatus = (Setting) intent.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
          if (preferStatus == null) { // toggle the current value
            inquiryMode = true;
            synchronized (threadConfig.criticalSection) {
              preferStatus = (Setting) CachedSetting.readCachedStatus(threadConfig.cache, session);
            }
          }
        }

        // The time is stamped before the read, so a request made while the read is running is
        // newer than the entry and is not served from it.
        if (preferStatus == null) {
          session.cachedTime = MobileNetwork.getCurrentTimeMs();
          try {
            preferStatus = MobileNetwork.getMobileData(threadConfig.context, dataPath);
            if (action == null)
              logMessage.append(MobileNetwork.logValue(null, dataPath, preferStatus));
            session.setting = preferStatus;
            exception = null;
            success = true;
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }

        // If invertUi refuses (unknown, grayed or hidden), preferStatus becomes null.
        // setMobileData then rejects it with an IllegalArgumentException, which is logged, and
        // nothing is written.
        if (action != null && preferStatus != null) {
          if (inquiryMode)
            preferStatus = Setting.invertUi(preferStatus);
          logMessage.append(MobileNetwork.logValue(null, dataPath, preferStatus));

          // Only a read sets success. When a toggle had to read first, the cache keeps the value
          // from before the write, and the next query refreshes it.
          try {
            MobileNetwork.setMobileData(threadConfig.context, dataPath, preferStatus, privilege);
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }
      } else if (TextUtils.equals(field, HTC_SETTING_TYPE_MOBILE_DATA_MENU)) {
        // The menu is read-only. Even a set request for this field just reads and caches it.
        session.clsOfSetting = Menu.class;
        session.cachedTime = MobileNetwork.getCurrentTimeMs();
        try {
          final Menu status = MobileNetwork.getMobileDataMenu(threadConfig.context, dataPath);
          logMessage.append(MobileNetwork.logValue(null, dataPath, status));
          session.setting = status;
          success = true;
          exception = null;
        } catch (final Throwable throwable) {
          exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      } else if (TextUtils.equals(field, HTC_SETTING_TYPE_DATA_ROAMING)) {
        // Same toggle-or-write flow as mobile data, using DataRoamingSetting.invertUi, which flips
        // only the first present part.
        session.clsOfSetting = DataRoamingSetting.class;

        DataRoamingSetting preferStatus = null;
        if (action != null) {
          preferStatus = (DataRoamingSetting) intent.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
          if (preferStatus == null) { // toggle the current value
            inquiryMode = true;
            synchronized (threadConfig.criticalSection) {
              preferStatus = (DataRoamingSetting) CachedSetting.readCachedStatus(threadConfig.cache, session);
            }
          }
        }

        if (preferStatus == null) {
          session.cachedTime = MobileNetwork.getCurrentTimeMs();
          try {
            preferStatus = MobileNetwork.getDataRoaming(threadConfig.context, dataPath);
            if (action == null)
              logMessage.append(MobileNetwork.logValue(null, dataPath, preferStatus));
            session.setting = preferStatus;
            exception = null;
            success = true;
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }

        if (action != null && preferStatus != null) {
          if (inquiryMode)
            preferStatus = DataRoamingSetting.invertUi(preferStatus);
          logMessage.append(MobileNetwork.logValue(null, dataPath, preferStatus));

          try {
            MobileNetwork.setDataRoaming(threadConfig.context, dataPath, preferStatus, privilege);
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }
      } else if (TextUtils.equals(field, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)) {
        // Same toggle-or-write flow as mobile data, for the roaming sound switch.
        session.clsOfSetting = Setting.class;

        Setting preferStatus = null;
        if (action != null) {
          preferStatus = (Setting) intent.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
          if (preferStatus == null) { // toggle the current value
            inquiryMode = true;
            synchronized (threadConfig.criticalSection) {
              preferStatus = (Setting) CachedSetting.readCachedStatus(threadConfig.cache, session);
            }
          }
        }

        if (preferStatus == null) {
          session.cachedTime = MobileNetwork.getCurrentTimeMs();
          try {
            preferStatus = MobileNetwork.getDataRoamingSound(threadConfig.context, dataPath);
            if (action == null)
              logMessage.append(MobileNetwork.logValue(null, dataPath, preferStatus));
            session.setting = preferStatus;
            exception = null;
            success = true;
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }

        if (action != null && preferStatus != null) {
          if (inquiryMode)
            preferStatus = Setting.invertUi(preferStatus);
          logMessage.append(MobileNetwork.logValue(null, dataPath, preferStatus));

          try {
            MobileNetwork.setDataRoamingSound(threadConfig.context, dataPath, preferStatus, privilege);
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }
      } else if (TextUtils.equals(field, HTC_SETTING_TYPE_DATA_PATH)) {
        // The data path is global, so the session's selection is cleared and it is cached under a
        // null key.
        session.clsOfSetting = Selection.class;
        session.slotNphone = null;

        Selection preferStatus = null;
        if (action != null) {
          preferStatus = (Selection) intent.getParcelableExtra(HTC_NOTIFY_ACTION_PREFER);
          // Without a preferred path, a set rewrites the cached path, or failing that the one just
          // read; it is not toggled.
          if (preferStatus == null) {
            synchronized (threadConfig.criticalSection) {
              preferStatus = (Selection) CachedSetting.readCachedStatus(threadConfig.cache, session);
            }
          }
        }

        if (preferStatus == null) {
          session.cachedTime = MobileNetwork.getCurrentTimeMs();
          try {
            preferStatus = MobileNetwork.getDataPath(threadConfig.context);
            if (action == null)
              logMessage.append(MobileNetwork.logValue(null, null, preferStatus));
            session.setting = preferStatus;
            success = true;
            exception = null;
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }

        if (action != null && preferStatus != null) {
          logMessage.append(MobileNetwork.logValue(null, null, preferStatus));

          try {
            MobileNetwork.setDataPath(threadConfig.context, preferStatus);
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }
      } else if (TextUtils.equals(field, HTC_SETTING_TYPE_DATA_DIALOG)) {
        // Nothing is read. The session has no class or value, so updateCachedStatus always reports
        // it as changed and the dialog hook fires for every such request.
        session.slotNphone = null;
        success = true;
      } else if (!TextUtils.isEmpty(field)) {
        // anything else is a customization key
        session.clsOfSetting = String[].class;

        // A query caches the array read from the provider. A set writes the intent's array and
        // leaves the cache unchanged.
        if (action == null) {
          session.cachedTime = MobileNetwork.getCurrentTimeMs();
          try {
            final String[] setting = MobileNetwork.getCustomization(threadConfig.context, dataPath, field);
            logMessage.append(MobileNetwork.logValue(null, dataPath, setting));
            session.setting = setting;
            success = true;
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        } else {
          // A customization "set" writes the preferred array from the intent.
          final String[] preferStatus = intent.getStringArrayExtra(HTC_NOTIFY_ACTION_PREFER);
          logMessage.append(MobileNetwork.logValue(null, dataPath, preferStatus));

          try {
            MobileNetwork.setCustomization(threadConfig.context, dataPath, field, preferStatus, privilege);
          } catch (final Throwable throwable) {
            exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
          }
        }
      }

      // Stored under the lock because the helper reads the cache from its own thread. Changed
      // entries are collected for the callback dispatch and the reply.
      if (success) {
        synchronized (threadConfig.criticalSection) {
          if (CachedSetting.updateCachedStatus(threadConfig.cache, session, refreshNotQuery)) {
            cacheStorage.add(session);
            logMessage.append('(').append(refreshNotQuery ? "force-" : "").append("cache)");
          }
        }
      }

      if (inquiryMode)
        logMessage.append("(inv)");

      if (privilege != null)
        logMessage.append(" by [").append(privilege).append(']');

      // Set requests are logged whenever debug is on or an error occurred. Queries are logged only
      // while debug is on and at most once per 10 seconds, so their errors are otherwise silent.
      boolean dump = false;
      if (action != null) {
        dump = MobileNetwork.runtimeDebugOn() || exception != null;
      } else if (MobileNetwork.runtimeDebugOn()) {
        // keep at most one query message every 10 seconds
        final Long errMomentMs = MobileNetwork.getCurrentTimeMs();
        if (errMomentMs != null) {
          final long intervalToLast = errMomentMs - threadConfig.lastErrorLogTimeInMs;
          // With lastErrorLogTimeInMs starting at 0, the first query after start-up is always
          // logged.
          if (intervalToLast < 0L || intervalToLast >= 10000L) {
            threadConfig.lastErrorLogTimeInMs = errMomentMs;
            dump = true;
          }
        } else
          dump = true;
      }

      if (dump)
        Log.d(MobileNetwork.LOG_TAG, logMessage.toString(), exception);
    }
  }

  /**
   * Builds a set request addressed to this app: one extra names the field, and an extra under that
   * field's own name carries the target selection string, which handleIntentInBackgroundHandler
   * parses back.
   */
  private static Intent createSetupIntentForBackgroundHandler(final Context context, final Selection slotNphone,
      final String action, final String privilege, final String logTag) {
    final Intent intent = new Intent(MobileNetwork.NOTIFY_INTENT);
    // Limits delivery to this app's own package, both for startService and for the broadcast
    // receiver.
    intent.setPackage(context.getPackageName());

    intent.putExtra(HTC_NOTIFY_ACTION_TYPE, action);
    intent.putExtra(action, Selection.fillIntoString(slotNphone));

    if (privilege != null)
      intent.putExtra(HTC_SETTING_PRIVILEGE, privilege);
    if (logTag != null)
      intent.putExtra(MobileNetwork.HTC_NOTIFY_LOG_TAG, logTag);

    return intent;
  }

  /**
   * Adds the preferred Parcelable value, left out when toggling, and the request time used by the
   * cache freshness check.
   */
  private static Intent createSetupIntentForBackgroundHandler(final Context context, final Selection slotNphone,
      final String action, final Parcelable preferStatus, final String privilege, final String logTag) {
    final Intent intent =
        MobileNetwork.createSetupIntentForBackgroundHandler(context,
            slotNphone, action, privilege, logTag);
    if (preferStatus != null)
      intent.putExtra(HTC_NOTIFY_ACTION_PREFER, preferStatus);

    final Long currentTimeMs = MobileNetwork.getCurrentTimeMs();
    if (currentTimeMs != null)
      intent.putExtra(MobileNetwork.HTC_NOTIFY_INTENT_TIME, currentTimeMs.longValue());

    return intent;
  }

  /**
   * Same as the Parcelable variant, for customization arrays, which travel as a String[] extra.
   */
  private static Intent createSetupIntentForBackgroundHandler(final Context context, final Selection slotNphone,
      final String action, final String[] preferStatus, final String privilege, final String logTag) {
    final Intent intent =
        MobileNetwork.createSetupIntentForBackgroundHandler(context,
            slotNphone, action, privilege, logTag);
    if (preferStatus != null)
      intent.putExtra(HTC_NOTIFY_ACTION_PREFER, preferStatus);

    final Long currentTimeMs = MobileNetwork.getCurrentTimeMs();
    if (currentTimeMs != null)
      intent.putExtra(MobileNetwork.HTC_NOTIFY_INTENT_TIME, currentTimeMs.longValue());

    return intent;
  }

  /**
   * The data path has no target selection. The preferred path itself travels in the prefer extra.
   */
  private static Intent createSetupIntentForBackgroundHandler(final Context context, final String action,
      final Selection preferStatus, final String privilege, final String logTag) {
    final Intent intent =
        MobileNetwork.createSetupIntentForBackgroundHandler(context,
            null, action, privilege, logTag);
    if (preferStatus != null)
      intent.putExtra(HTC_NOTIFY_ACTION_PREFER, preferStatus);

    final Long currentTimeMs = MobileNetwork.getCurrentTimeMs();
    if (currentTimeMs != null)
      intent.putExtra(MobileNetwork.HTC_NOTIFY_INTENT_TIME, currentTimeMs.longValue());

    return intent;
  }

  /**
   * Builds a refresh request carrying only clearCache (with the selection string) and the log tag,
   * with no action type. The handler therefore queries every monitored field and force-replaces
   * their cache entries.
   */
  private static Intent createForceQueryIntentForBackgroundHandler(final Context context,
      final ThreadCallback callback, final Selection slotNphone,
      final String logTag) {
    final Intent intent = new Intent(MobileNetwork.NOTIFY_INTENT);
    intent.setPackage(context.getPackageName());

    intent.putExtra(HTC_NOTIFY_CLEAR_CACHE, Selection.fillIntoString(slotNphone));
    if (logTag != null)
      intent.putExtra(MobileNetwork.HTC_NOTIFY_LOG_TAG, logTag);

    return intent;
  }

  /**
   * Creates the handler of the background thread. Message 0 prepares the cache, any other message
   * carries { intent, reply handler, reply event, log tag } and is answered with the reply event.
   */
  static Handler createBackgroundHandler(final ThreadConfiguration configuration, final Context context,
      final Looper looper, final String logPrefix, final ThreadCallback callback, final boolean nonWidgetHelper,
      final Selection slotNphone, final String classification) {
    Handler result = null;

    // Without a context or callback, no handler is created and null is returned. The lock object
    // is created here, before any message that uses it is queued.
    if (configuration != null && configuration.context != null && configuration.callback != null) {
      configuration.criticalSection = new Object();
      result = new Handler(looper) {
        @Override
        public void handleMessage(final Message msg) {
          final Object[] paramPair = (Object[]) msg.obj;

          // Message 0 only makes sure the cache list exists. It is queued first, so every later
          // request finds the list in place.
          if (msg.what == 0) {
            final ThreadConfiguration threadConfig = (ThreadConfiguration) paramPair[0];
            synchronized (threadConfig.criticalSection) {
              if (threadConfig.cache == null)
                threadConfig.cache = new LinkedList<CachedSetting>();
            }
            return;
          }

          final Intent intent = (Intent) paramPair[0];
          final Handler replyTo = (Handler) paramPair[1];
          final int endEvent = (Integer) paramPair[2];
          final String logTag = (String) paramPair[3];

          final LinkedList<CachedSetting> updated = new LinkedList<CachedSetting>();
          if (intent != null) {
            // A set request is handled once, for its action. Any other intent queries every field
            // the callback asks for, forced when it carries clearCache.
            if (intent.hasExtra(HTC_NOTIFY_ACTION_TYPE)) {
              MobileNetwork.handleIntentInBackgroundHandler(configuration, intent, null, false,
                  logTag, updated);
            } else {
              // query every field the callback is interested in
              final ThreadCallback threadCallback = configuration.callback;
              String[] fields = null;
              if (threadCallback.needMobileDataUpdate())
                fields = MobileNetwork.addIntoCheckList(HTC_SETTING_TYPE_MOBILE_DATA, fields);
              if (threadCallback.needMobileDataMenuUpdate())
                fields = MobileNetwork.addIntoCheckList(HTC_SETTING_TYPE_MOBILE_DATA_MENU, fields);
              if (threadCallback.needDataRoamingUpdate())
                fields = MobileNetwork.addIntoCheckList(HTC_SETTING_TYPE_DATA_ROAMING, fields);
              if (threadCallback.needDataRoamingSoundUpdate())
                fields = MobileNetwork.addIntoCheckList(HTC_SETTING_TYPE_DATA_ROAMING_SOUND, fields);
              if (threadCallback.needDataPathUpdate())
                fields = MobileNetwork.addIntoCheckList(HTC_SETTING_TYPE_DATA_PATH, fields);

              final String[] customs = threadCallback.monitorTheseCustomizationUpdate();
              if (customs != null) {
                for (final String custom : customs)
                  fields = MobileNetwork.addIntoCheckList(custom, fields);
              }

              if (fields != null) {
                final boolean forceRefresh = intent.hasExtra(HTC_NOTIFY_CLEAR_CACHE);
                for (final String field : fields)
                  MobileNetwork.handleIntentInBackgroundHandler(configuration, intent, field,
                      forceRefresh, logTag, updated);
              }
            }
          }

          // Callbacks run only after all fields are handled, in the order the entries were found
          // changed.
          for (final CachedSetting session : updated)
            MobileNetwork.notifyCallbackInBackgroundHandler(configuration, session);

          // The reply carries the original arg1 and arg2 (WidgetHelper puts the start id in arg1)
          // and the list of changed entries. It is sent even when nothing changed, so the sender
          // can count the request as finished.
          if (replyTo != null)
            replyTo.sendMessage(replyTo.obtainMessage(endEvent, msg.arg1, msg.arg2, updated));
        }
      };

      // Queued before any request message, so the cache list exists when the first request is
      // handled.
      result.sendMessage(result
          .obtainMessage(0, new Object[] { configuration, classification }));
    }

    return result;
  }

  /**
   * A Service that runs each start intent through its own background thread. onStartCommand counts
   * the intent and posts it to a main-thread handler, which forwards it with itself as the reply
   * target. Each reply lowers the count and stops the service by start id once none remain. It
   * uses the base ThreadCallback, which monitors no field, so only set requests do work.
   */
  public static class WidgetHelper extends Service {

    private static final int EVENT_INIT = 1;

    private static final int EVENT_NEW_INTENT = 2;

    private static final int EVENT_END_INTENT = 3;

    /**
     * Name of the preferences file from which findCachedStatus loads the previous status used for
     * toggle previews.
     */
    static final String SHARED_PREFERENCE_FILE = WidgetHelper.class
        .getSimpleName();

    private Context context;

    Handler mainHandler;

    /**
     * Requests posted but not yet answered. It is touched only on the main thread, in
     * onStartCommand and EVENT_END_INTENT.
     */
    int receivedIntents;

    /**
     * Running request number, passed as arg2 and echoed back in the reply.
     */
    private int seqNoIntents;

    /**
     * When true, onStartCommand stops that start and re-sends the intent instead of handling it.
     */
    boolean stopReceiveIntents;

    HandlerThread thread;

    ThreadConfiguration threadConfig;

    Handler threadHandler;

    /**
     * Starts the service for the intent, pointing it at clsOfWidget when that is a WidgetHelper
     * subclass and otherwise keeping whatever target the intent already has. Returns the thrown
     * error, a ClassNotFoundException when startService found no service, or null on success.
     */
    private static Throwable activeService(final Context context, final Class clsOfWidget, final Intent intent) {
      ComponentName componentName = null;
      Throwable exception;

      if (clsOfWidget != null && WidgetHelper.class.isAssignableFrom(clsOfWidget))
        intent.setClassName(context, clsOfWidget.getName());

      try {
        componentName = context.startService(intent);
        exception = null;
      } catch (final Throwable wanner) {
        exception = wanner;
      }

      if (componentName == null && exception == null)
        exception = new ClassNotFoundException("No service existed");

      return exception;
    }

    /**
     * Builds "[xxx.tag] ", where xxx is the low 12 bits of the identity hash in hex; hash 0x1a2b3c
     * gives "[b3c.tag] ". This lets logs from different instances be told apart.
     */
    final String appendLogTag(final StringBuilder logPrefix, final String tag) {
      final StringBuilder message = new StringBuilder();
      message.append('[');
      message.append(Integer.toHexString(System.identityHashCode(this) & 0xfff));
      message.append('.');
      if (tag != null)
        message.append(tag);
      message.append("] ");

      if (logPrefix != null)
        logPrefix.append(message.toString());

      return message.toString();
    }

    /**
     * Loads the stored entries of one field from the preferences file and returns the value
     * matching the selection and class, or null. The debug-only message is passed to
     * getCachedPreferences so that only debug runs log an open failure.
     */
    private static Object findCachedStatus(final Context context, final String field,
        final Selection slotNphone, final Class clsOfSetting, final String logPrefix) {
      String logContent = null;
      if (MobileNetwork.runtimeDebugOn()) {
        final StringBuilder message = new StringBuilder();
        if (logPrefix != null)
          message.append(logPrefix);
        message.append("Fail to load previous status");

        logContent = message.toString();
      }

      final LinkedList<CachedSetting> cache =
          MobileNetwork.CachedSetting.loadCachedStatus(
              MobileNetwork.CachedSetting.getCachedPreferences(
                  context, WidgetHelper.SHARED_PREFERENCE_FILE,
                  MobileNetwork.LOG_TAG, logContent),
              field, clsOfSetting, logPrefix);

      final CachedSetting session = new CachedSetting();
      session.field = field;
      session.slotNphone = slotNphone;
      session.clsOfSetting = clsOfSetting;
      return MobileNetwork.CachedSetting.readCachedStatus(cache, session);
    }

    /**
     * Starts the service with a refresh request tagged "E."; the return value is the start
     * failure, or null.
     */
    public static final Throwable forceCallbackUpdate(final Context context, final Selection slotNphone,
        final Class clsOfWidget) {
      return activeService(context, clsOfWidget,
          MobileNetwork.createForceQueryIntentForBackgroundHandler(
              context, null, slotNphone, "E."));
    }

    /**
     * Starts a request to write slotNphone as the data path and returns it right away as the
     * expected result, without waiting for the write.
     */
    public static final Selection forceToggleDataPath(final Context context, final Selection slotNphone,
        final Class clsOfWidget) {
      activeService(context, clsOfWidget,
          MobileNetwork.createSetupIntentForBackgroundHandler(
              context, HTC_SETTING_TYPE_DATA_PATH, slotNphone, null, "D."));
      return slotNphone;
    }

    /**
     * Starts the set request and returns a preview: the given value, or when toggling, the
     * inverted stored value, which is null when nothing is stored or it cannot be inverted. The
     * write happens later on the service's thread, and its outcome is not reported here.
     */
    public static final DataRoamingSetting forceToggleDataRoaming(final Context context, final Selection slotNphone,
        final DataRoamingSetting preferStatus, final Class clsOfWidget) {
      DataRoamingSetting result = preferStatus;

      activeService(context, clsOfWidget,
          MobileNetwork.createSetupIntentForBackgroundHandler(
              context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, preferStatus, null, "B."));

      if (preferStatus == null) {
        // preview the toggled value from the last known status
        result = DataRoamingSetting.invertUi((DataRoamingSetting) WidgetHelper
            .findCachedStatus(context, HTC_SETTING_TYPE_DATA_ROAMING, slotNphone,
                DataRoamingSetting.class, "B."));
        WidgetHelper.logTogglePreview(HTC_SETTING_TYPE_DATA_ROAMING, result);
      }

      return result;
    }

    /**
     * Same preview rules as forceToggleDataRoaming, for the roaming sound switch, using
     * Setting.invertUi.
     */
    public static final Setting forceToggleDataRoamingSound(final Context context, final Selection slotNphone,
        final Setting preferStatus, final Class clsOfWidget) {
      Setting result = preferStatus;

      activeService(context, clsOfWidget,
          MobileNetwork.createSetupIntentForBackgroundHandler(
              context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, preferStatus, null, "C."));

      if (preferStatus == null) {
        result = Setting.invertUi((Setting) WidgetHelper
            .findCachedStatus(context, HTC_SETTING_TYPE_DATA_ROAMING_SOUND,
                slotNphone, Setting.class, "C."));
        WidgetHelper.logTogglePreview(HTC_SETTING_TYPE_DATA_ROAMING_SOUND, result);
      }

      return result;
    }

    /**
     * Same preview rules as forceToggleDataRoaming, for mobile data; a grayed or hidden switch
     * previews as null.
     */
    public static final Setting forceToggleMobileData(final Context context, final Selection slotNphone,
        final Setting preferStatus, final Class clsOfWidget) {
      Setting result = preferStatus;

      activeService(context, clsOfWidget,
          MobileNetwork.createSetupIntentForBackgroundHandler(
              context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, preferStatus, null, "A."));

      if (preferStatus == null) {
        result = Setting.invertUi((Setting) WidgetHelper
            .findCachedStatus(context, HTC_SETTING_TYPE_MOBILE_DATA,
                slotNphone, Setting.class, "A."));
        WidgetHelper.logTogglePreview(HTC_SETTING_TYPE_MOBILE_DATA, result);
      }

      return result;
    }

    @SuppressWarnings("unchecked")
    final void handleCacheWriteback(final String logPrefix, final Object cacheObject) {
      if (cacheObject != null) {
        SharedPreferences.Editor editor = null;

        for (final CachedSetting idxCache : (LinkedList<CachedSetting>) cacheObject) {
          final boolean modify =
              idxCache != null
                  && (TextUtils.equals(idxCache.field, HTC_SETTING_TYPE_MOBILE_DATA)
                      || TextUtils.equals(idxCache.field, HTC_SETTING_TYPE_MOBILE_DATA_MENU)
                      || TextUtils.equals(idxCache.field, HTC_SETTING_TYPE_DATA_ROAMING)
                      || TextUtils.equals(idxCache.field, HTC_SETTING_TYPE_DATA_ROAMING_SOUND)
                      || TextUtils.equals(idxCache.field, HTC_SETTING_TYPE_DATA_PATH));

          if (modify && editor == null) {
            final SharedPreferences currentStatus =
                MobileNetwork.CachedSetting.getCachedPreferences(context,
                    WidgetHelper.SHARED_PREFERENCE_FILE,
                    MobileNetwork.LOG_TAG, " Fail to update current status");

            if (currentStatus != null)
              editor = currentStatus.edit();
          }
        }

        if (editor != null)
          editor.apply();
      }
    }

    /**
     * Creates the main-thread handler and queues EVENT_INIT. Because that queue is first-in
     * first-out, the thread and its configuration exist before any EVENT_NEW_INTENT posted later
     * by onStartCommand is handled.
     */
    private void init(final Context context) {
      this.context = context;
      mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
          switch (msg.what) {
          case EVENT_INIT: {
            final Object[] paramPair = (Object[]) msg.obj;

            // The configuration carries the application context that was passed in, so the
            // background thread does not hold the service itself as its context.
            threadConfig = new ThreadConfiguration();
            threadConfig.context = (Context) paramPair[1];
            threadConfig.cacheInPreference = WidgetHelper.SHARED_PREFERENCE_FILE;
            threadConfig.callback = new ThreadCallback();

            // The thread is named after the concrete service class and runs at background
            // priority.
            thread = new HandlerThread((String) paramPair[0], Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();

            threadHandler =
                MobileNetwork.createBackgroundHandler(
                    threadConfig, threadConfig.context,
                    thread.getLooper(), null,
                    threadConfig.callback, false, null, null);
            break;
          }

          case EVENT_NEW_INTENT: {
            final Intent intent = (Intent) msg.obj;
            final String logTag = appendLogTag(null,
                intent != null ? intent.getStringExtra(MobileNetwork.HTC_NOTIFY_LOG_TAG) : null);

            // The main handler itself is the reply target, and arg1 keeps the start id so that
            // EVENT_END_INTENT can stop exactly this start.
            threadHandler.sendMessage(threadHandler.obtainMessage(EVENT_NEW_INTENT,
                msg.arg1, msg.arg2, new Object[] { intent, this, EVENT_END_INTENT, logTag }));
            break;
          }

          case EVENT_END_INTENT:
            // The count drops before the stop check, so the last outstanding reply is the one that
            // ends the service.
            receivedIntents--;
            handleCacheWriteback(null, msg.obj);

            // stopSelfResult stops only if this start id is the most recent one, so starts that
            // arrive later keep the service running.
            if (receivedIntents <= 0)
              stopSelfResult(msg.arg1);
            break;

          default:
            break;
          }
        }
      };

      final Object[] paramPair = { getClass().getSimpleName(), context };
      mainHandler.sendMessage(mainHandler.obtainMessage(WidgetHelper.EVENT_INIT,
          paramPair));
    }

    /**
     * Logs the predicted toggle result while debug is on; a null preview logs nothing.
     */
    private static void logTogglePreview(final String actionType, final Parcelable preferStatus) {
      if (preferStatus != null && MobileNetwork.runtimeDebugOn()) {
        final StringBuilder message = new StringBuilder();
        message.append("preview ").append(actionType);

        final CharArrayWriter printer = new CharArrayWriter();
        if (preferStatus instanceof Setting) {
          message.append(": ");
          Setting.fillIntoWriter(printer, (Setting) preferStatus);
          message.append(printer.toString());
        } else if (preferStatus instanceof DataRoamingSetting) {
          message.append(": ");
          DataRoamingSetting.fillIntoWriter(printer, (DataRoamingSetting) preferStatus);
          message.append(printer.toString());
        } else if (preferStatus instanceof Menu) {
          message.append(": ");
          ((Menu) preferStatus).logToStringBuilder(message);
        }

        Log.d(MobileNetwork.LOG_TAG, message.toString());
      }
    }

    public Class getCallbackClass() {
      return null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
      return null;
    }

    @Override
    public void onCreate() {
      super.onCreate();
      init(getApplicationContext());
    }

    /**
     * Quits the background looper with quitSafely where possible, so requests that are already due
     * still run.
     */
    @Override
    public void onDestroy() {
      MobileNetwork.destroyThread(thread);
      thread = null;

      super.onDestroy();
    }

    /**
     * START_NOT_STICKY means the system does not restart the service or redeliver intents after
     * the process is killed.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
      // Each accepted intent raises the pending count on the main thread, matching the decrement
      // in EVENT_END_INTENT.
      if (!stopReceiveIntents) {
        receivedIntents++;
        seqNoIntents++;

        mainHandler.sendMessage(mainHandler.obtainMessage(WidgetHelper.EVENT_NEW_INTENT,
            startId, seqNoIntents, intent));
      } else {
        // The refused intent is logged with its start id and action, plus stop-fail or resend-fail
        // when those steps threw.
        final StringBuilder logPrefix = new StringBuilder();
        appendLogTag(logPrefix, intent != null ? intent
            .getStringExtra(MobileNetwork.HTC_NOTIFY_LOG_TAG) : null);

        logPrefix.append("resend ").append(startId);
        if (intent != null)
          logPrefix.append(':').append(intent.getAction());

        Throwable exception = null;
        try {
          // the intent is delivered again to a new instance of the service
          stopSelfResult(startId);
        } catch (final Throwable wanner) {
          exception = wanner;
        }

        if (exception != null)
          logPrefix.append(" stop-fail");

        // Re-sending with a null class keeps the intent's own target, which may start a fresh
        // instance after this one stops.
        final Throwable blockedException = WidgetHelper.activeService(
            context, null, intent);
        if (blockedException != null)
          logPrefix.append(" resend-fail");

        Log.d(MobileNetwork.LOG_TAG, logPrefix.toString(),
            exception != null ? exception : blockedException);
      }

      return START_NOT_STICKY;
    }
  } // public static class WidgetHelper extends Service

  /**
   * A Handler on the constructing thread's looper that owns a background thread for one default
   * selection and a caller-supplied callback. Public calls only post messages. handleMessage
   * creates the thread on demand, forwards requests and broadcasts with itself as the reply
   * target, and counts pending requests. After onPause or destroy it closes the thread once that
   * count reaches zero, and onResume recreates it and re-queries every monitored field.
   */
  public static class NonWidgetHelper extends Handler {
    private static final int EVENT_INIT = 1;

    private static final int EVENT_NEW_INTENT = 2;

    private static final int EVENT_END_INTENT = 3;

    private static final int EVENT_RX_BROADCAST_INTENT = 4;

    private static final int EVENT_FORCE_UPDATE = 5;

    private static final int EVENT_ON_RESUME = 6;

    private static final int EVENT_ON_PAUSE = 7;

    private static final int EVENT_ON_DESTROY = 8;

    /**
     * Set by destroy. Once true, every public call is ignored.
     */
    private boolean beenDestroyed;

    /**
     * Receives NOTIFY_INTENT broadcasts while the thread runs, and is unregistered when the thread
     * is closed.
     */
    private BroadcastReceiver intentReceiver;

    /**
     * Requests handed to the thread and not yet answered. It is touched only on this handler's
     * looper.
     */
    private int receivedIntents;

    /**
     * Set by onPause and destroy, cleared by onResume and forceCallbackUpdate. While set,
     * broadcasts are dropped and the thread closes once idle.
     */
    private boolean stopReceiveIntents;

    private HandlerThread thread;

    private ThreadConfiguration threadConfig;

    private Handler threadHandler;

    private Context context;

    private String privilege;

    private Selection slotNphone;

    private ThreadCallback threadCallback;

    /**
     * Must be built on a thread with a Looper. EVENT_INIT is queued, so the background thread
     * starts and a first refresh is requested after the constructor returns.
     */
    public NonWidgetHelper(final Context context, final String privilege, final Selection defaultSlot,
        final ThreadCallback callback) {
      this.context = context;
      this.privilege = privilege;
      slotNphone = defaultSlot;
      threadCallback = callback;

      sendEmptyMessage(NonWidgetHelper.EVENT_INIT);
    }

    /**
     * Builds "[version.xxx.tag] ", with xxx the low 12 bits of the identity hash, for log lines
     * from this instance.
     */
    private String appendLogTag(final StringBuilder logPrefix, final String tag) {
      final StringBuilder message = new StringBuilder();
      message.append('[');
      message.append(MobileNetwork.VERSION);
      message.append('.');
      message.append(Integer.toHexString(System.identityHashCode(this) & 0xfff));
      message.append('.');
      if (tag != null)
        message.append(tag);
      message.append("] ");

      if (logPrefix != null)
        logPrefix.append(message.toString());

      return message.toString();
    }

    /**
     * Starts the thread, its handler and a receiver for NOTIFY_INTENT from holders of
     * INTENT_PERMISSION. It returns false when a thread already runs. The receiver is registered
     * with the background handler, so onReceive runs on that thread and posts the intent back here
     * to be counted.
     */
    private boolean createThread(final ThreadConfiguration configuration) {
      boolean result = true;

      if (thread == null) {
        thread =
            new HandlerThread(getClass().getSimpleName(),
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        threadHandler =
            MobileNetwork.createBackgroundHandler(configuration,
                context, thread.getLooper(), null, threadCallback,
                true, slotNphone, null);

        intentReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(final Context context, final Intent intent) {
            NonWidgetHelper.this.sendMessage(
                NonWidgetHelper.this.obtainMessage(EVENT_RX_BROADCAST_INTENT, intent));
          }
        };

        // A failed registration is ignored: the thread still serves direct requests, it just hears
        // no broadcasts.
        try {
          context.registerReceiver(intentReceiver, new IntentFilter(MobileNetwork.NOTIFY_INTENT),
              MobileNetwork.INTENT_PERMISSION, threadHandler);
        } catch (final Throwable wanner) {
        }
      } else
        result = false;

      return result;
    }

    /**
     * Unregisters the receiver first so no more broadcasts are posted, then drops the handler and
     * quits the looper.
     */
    private void finishThread() {
      if (thread != null) {
        try {
          context.unregisterReceiver(intentReceiver);
        } catch (final Throwable wanner) {
        }
        intentReceiver = null;

        threadHandler = null;

        MobileNetwork.destroyThread(thread);

        thread = null;
      }
    }

    /**
     * Posts a request to the thread and returns the pending count plus one. If posting throws (for
     * example, threadHandler is null after finishThread), the count is returned unchanged, because
     * no reply will come.
     */
    private int notifyThread(final int what, final int arg1, final int arg2, final Object obj,
        final String logTag) {
      int polled = receivedIntents;

      final Object[] paramPair = { obj, this, NonWidgetHelper.EVENT_END_INTENT, logTag };

      try {
        threadHandler
            .sendMessage(threadHandler.obtainMessage(what, arg1, arg2,
                paramPair));
        polled = polled + 1;
      } catch (final Throwable wanner) {
      }

      return polled;
    }

    /**
     * Only the first call posts EVENT_ON_DESTROY; the flag makes every later public call return
     * early.
     */
    public void destroy() {
      if (!beenDestroyed) {
        sendEmptyMessage(NonWidgetHelper.EVENT_ON_DESTROY);
        beenDestroyed = true;
      }
    }

    public void forceCallbackUpdate() {
      if (!beenDestroyed) {
        sendEmptyMessage(NonWidgetHelper.EVENT_FORCE_UPDATE);
      }
    }

    /**
     * Reads the cached array for a customization key under the default selection, directly on the
     * calling thread under the lock. It returns null before EVENT_INIT has run, after destroy, or
     * when nothing is cached.
     */
    public String[] getCachedCustomization(final String action) {
      String[] cachedStatus = null;

      if (!beenDestroyed && action != null && threadConfig != null) {
        final CachedSetting session = new CachedSetting();
        session.field = action;
        session.slotNphone = slotNphone;
        session.clsOfSetting = String[].class;

        synchronized (threadConfig.criticalSection) {
          cachedStatus =
              (String[]) MobileNetwork.CachedSetting.readCachedStatus(
                  threadConfig.cache, session);
        }

        // While paused the cache is no longer refreshed, so debug runs note that the value may be
        // stale.
        if (MobileNetwork.runtimeDebugOn() && stopReceiveIntents) {
          final StringBuilder message = new StringBuilder();
          MobileNetwork.logAddVersion(message, "[",
              "] cached ");

          if (cachedStatus != null)
            message.append(cachedStatus.length).append('*');

          message.append("results for ").append(action)
              .append(" not up-to-date");

          Log.d(MobileNetwork.LOG_TAG, message.toString());
        }
      }

      return cachedStatus;
    }

    @Override
    public void handleMessage(final Message msg) {
      switch (msg.what) {
      case NonWidgetHelper.EVENT_INIT:
        threadConfig = new ThreadConfiguration();
        // matchSelection is on only when a default selection was given; without one, queries run
        // for whatever selection the intent names.
        threadConfig.matchSelection = slotNphone != null;
        threadConfig.slotNphone = slotNphone;
        threadConfig.context = context;
        threadConfig.callback = threadCallback;

        createThread(threadConfig);
        // The initial refresh reads every monitored field once and reports each one to the
        // callback, because every value is new to the empty cache.
        receivedIntents =
            notifyThread(msg.what, msg.arg1, msg.arg2,
                MobileNetwork.createForceQueryIntentForBackgroundHandler(
                    context, threadCallback, slotNphone, null),
                appendLogTag(null, "f."));
        break;

      // Recreates the thread if a pause closed it, so a set made while paused still runs.
      // EVENT_END_INTENT then closes the thread again once it is idle.
      case NonWidgetHelper.EVENT_NEW_INTENT: {
        createThread(threadConfig);

        final String logTag = msg.obj != null && msg.obj instanceof Intent
            ? ((Intent) msg.obj).getStringExtra(MobileNetwork.HTC_NOTIFY_LOG_TAG) : null;
        receivedIntents =
            notifyThread(msg.what, msg.arg1, msg.arg2, msg.obj, logTag);
        break;
      }

      // The count falls on every reply. The thread closes only when paused and no other request is
      // pending, so earlier replies are not lost.
      case NonWidgetHelper.EVENT_END_INTENT:
        receivedIntents = receivedIntents - 1;

        if (stopReceiveIntents && receivedIntents <= 0)
          finishThread();
        break;

      // Broadcast requests are dropped while paused.
      case NonWidgetHelper.EVENT_RX_BROADCAST_INTENT:
        if (!stopReceiveIntents) {
          final String appendLogTag = appendLogTag(null, "g.");
          final Intent intent = msg.obj != null && msg.obj instanceof Intent
              ? (Intent) msg.obj : null;

          receivedIntents =
              notifyThread(msg.what, msg.arg1, msg.arg2, intent,
                  appendLogTag);
        }
        break;

      // Resuming clears the stop flag. A resume forces a full re-query only when the thread had to
      // be created again; a forced update always does.
      case NonWidgetHelper.EVENT_FORCE_UPDATE:
      case NonWidgetHelper.EVENT_ON_RESUME:
        stopReceiveIntents = false;
        // createThread returns true only when the thread had to be created again.
        if (createThread(threadConfig) || msg.what == NonWidgetHelper.EVENT_FORCE_UPDATE) {
          final String appendLogTag =
              appendLogTag(null, msg.what == NonWidgetHelper.EVENT_FORCE_UPDATE ? "h."
                  : "i.");

          receivedIntents =
              notifyThread(msg.what, msg.arg1, msg.arg2,
                  MobileNetwork.createForceQueryIntentForBackgroundHandler(
                      context, threadCallback, slotNphone, null),
                  appendLogTag);
        }
        break;

      case NonWidgetHelper.EVENT_ON_PAUSE:
      case NonWidgetHelper.EVENT_ON_DESTROY:
        // close the thread once no request is pending on it
        stopReceiveIntents = true;

        // With requests still pending, closing waits for EVENT_END_INTENT to bring the count to
        // zero.
        if (receivedIntents <= 0)
          finishThread();
        break;

      default:
        break;
      }
    }

    public void onPause() {
      if (!beenDestroyed) {
        sendEmptyMessage(NonWidgetHelper.EVENT_ON_PAUSE);
      }
    }

    public void onResume() {
      if (!beenDestroyed) {
        sendEmptyMessage(NonWidgetHelper.EVENT_ON_RESUME);
      }
    }

    /**
     * Posts a set request for the key under the default selection. The result is only logged by
     * the thread, and the cache is not updated.
     */
    public void setCustomization(final String type, final String[] preferStatus) {
      if (!beenDestroyed && type != null) {
        sendMessage(obtainMessage(NonWidgetHelper.EVENT_NEW_INTENT,
            MobileNetwork.createSetupIntentForBackgroundHandler(
                context, slotNphone, type, preferStatus, privilege,
                appendLogTag(null, "e."))));
      }
    }

    /**
     * The data path request carries no privilege, and setDataPath writes without one.
     */
    public void setDataPath(final Selection preferStatus) {
      if (!beenDestroyed) {
        sendMessage(obtainMessage(NonWidgetHelper.EVENT_NEW_INTENT,
            MobileNetwork.createSetupIntentForBackgroundHandler(
                context, HTC_SETTING_TYPE_DATA_PATH, preferStatus,
                null, appendLogTag(null, "d."))));
      }
    }

    public void setDataRoaming(final DataRoamingSetting preferStatus) {
      if (!beenDestroyed) {
        sendMessage(obtainMessage(NonWidgetHelper.EVENT_NEW_INTENT,
            MobileNetwork.createSetupIntentForBackgroundHandler(
                context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING, preferStatus, privilege,
                appendLogTag(null, "b."))));
      }
    }

    public void setDataRoamingSound(final Setting preferStatus) {
      if (!beenDestroyed) {
        sendMessage(obtainMessage(NonWidgetHelper.EVENT_NEW_INTENT,
            MobileNetwork.createSetupIntentForBackgroundHandler(
                context, slotNphone, HTC_SETTING_TYPE_DATA_ROAMING_SOUND, preferStatus, privilege,
                appendLogTag(null, "c."))));
      }
    }

    /**
     * A null preferStatus asks the thread to invert the cached value, or to read it first when
     * nothing is cached.
     */
    public void setMobileData(final Setting preferStatus) {
      if (!beenDestroyed) {
        sendMessage(obtainMessage(NonWidgetHelper.EVENT_NEW_INTENT,
            MobileNetwork.createSetupIntentForBackgroundHandler(
                context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA, preferStatus, privilege,
                appendLogTag(null, "a."))));
      }
    }
  } // public static class NonWidgetHelper extends Handler

  /**
   * Reads a field as Setting elements, one per provider row.
   */
  public static Setting[] getValue(final Context context, final Selection slotNphone, final String field) {
    return (Setting[]) MobileNetwork.getValueAsGivenClass(context,
        slotNphone, field, Setting.class);
  }

  public static Menu[] getValueAsMenu(final Context context, final Selection slotNphone,
      final String field) {
    return (Menu[]) MobileNetwork.getValueAsGivenClass(context,
        slotNphone, field, Menu.class);
  }

  /**
   * Returns one element per provider row for the field, converted to clsOfSetting, and throws
   * without declaring it on failure. Outside the framework package it calls the framework copy by
   * reflection, converting the selection in and each element out through the Object constructors.
   * Inside it queries the provider with retries.
   */
  public static Object[] getValueAsGivenClass(final Context context, final Selection slotNphone,
      final String field, final Class clsOfSetting) {
    Object[] result = null;
    Throwable exception = null;

    final boolean frameworkSourceCode = MobileNetwork.isFrameworkSourceCode();

    if (!frameworkSourceCode) {
      // delegate to the framework copy of this class
      try {
        final String clsFullName = MobileNetwork.getFrameworkClassName();

        final Class<?> telephonyEntry = Class.forName(clsFullName);
        final Class<?> clsOfSelection = Class.forName(clsFullName.concat("$Selection"));
        // The selection crosses over as its { slot, phoneType } array, which the framework
        // Selection's Object constructor accepts.
        final Object objectSlotNphone = slotNphone != null
            ? clsOfSelection.getConstructor(Object.class)
                .newInstance(MobileNetwork.objectToFramework(slotNphone))
            : null;

        final Method getValue =
            telephonyEntry.getDeclaredMethod("getValueAsGivenClass", Context.class,
                clsOfSelection, String.class, Class.class);
        getValue.setAccessible(true);

        boolean isNeedToConvert;
        Class<?> cls;

        // Nested types are swapped for the framework classes of the same name and converted back
        // after the call. Shared classes such as String or Long pass through without conversion.
        if (clsOfSetting != null) {
          if (Selection.class.isAssignableFrom(clsOfSetting)) {
            cls = clsOfSelection;
            isNeedToConvert = true;
          } else if (DataRoamingSetting.class.isAssignableFrom(clsOfSetting)) {
            cls = Class.forName(clsFullName.concat("$DataRoamingSetting"));
            isNeedToConvert = true;
          } else if (Setting.class.isAssignableFrom(clsOfSetting)) {
            cls = Class.forName(clsFullName.concat("$Setting"));
            isNeedToConvert = true;
          } else if (Menu.class.isAssignableFrom(clsOfSetting)) {
            cls = Class.forName(clsFullName.concat("$Menu"));
            isNeedToConvert = true;
          } else {
            cls = clsOfSetting;
            isNeedToConvert = false;
          }
        } else {
          cls = null;
          isNeedToConvert = false;
        }

        final Object[] status =
            (Object[]) getValue.invoke(null, context, objectSlotNphone,
                field, cls);

        if (status != null) {
          // Each returned framework object is rebuilt with this class's Object constructor, which
          // reads its declared fields by name.
          final Constructor<?> constructor = isNeedToConvert
              ? clsOfSetting.getConstructor(Object.class) : null;

          if (constructor != null) {
            result =
                (Object[]) Array.newInstance(clsOfSetting,
                    status.length);
            for (int index = 0; index < status.length; index++) {
              result[index] = constructor.newInstance(status[index]);
            }
          } else
            result = status;
        } else
          result = null;

        exception = null;
      } catch (final Throwable throwable) {
        exception = MobileNetwork.getThrowableBeforeInvoke(throwable);
      }
    }

    if (frameworkSourceCode) {
      if (context != null && !TextUtils.isEmpty(field)) {
        Uri grantedUri;
        Throwable accessException;
        try {
          // The provider is resolved and signature-checked once. Its error is kept and reported
          // when no client can be used.
          final Uri.Builder uriCp = MobileNetwork.getHtcMobileNetwork(context);
          grantedUri = uriCp != null ? uriCp.build() : null;
          accessException = exception;
        } catch (final Throwable wanner) {
          grantedUri = null;
          accessException = exception != null ? exception : wanner;
        }

        exception = null;
        // Up to maxRetryTime + 1 attempts, each acquiring a fresh client, because a provider that
        // died invalidates the old one.
        final int maxRetryTime = MobileNetwork.HTC_CP_QUERY_RETRY_DELAY_MS.length;
        int retryTime = 0;
        while (retryTime <= maxRetryTime) {
          ContentProviderClient cprClient = null;
          Uri.Builder uriCp;
          Throwable clientException;

          if (grantedUri != null) {
            Throwable acquireException;
            try {
              cprClient =
                  MobileNetwork.getContentProviderClient(
                      context, grantedUri, "get");
              acquireException = accessException;
            } catch (final Throwable throwable) {
              acquireException = accessException != null ? accessException : throwable;
            }

            uriCp = new Uri.Builder();
            uriCp.scheme(grantedUri.getScheme());
            uriCp.authority(grantedUri.getAuthority());
            uriCp.appendPath(field);
            clientException = acquireException;
          } else {
            uriCp = null;
            clientException = accessException;
          }

          if (cprClient != null) {
            final Long userID = MobileNetwork.getUserID();
            Cursor cursor;

            try {
              // Each clause matches the given value or a null column, so rows that apply to all
              // slots, types or users come back too. Slot 1, type 2 and user 0 give "(slot = ? OR
              // slot IS NULL) AND (phoneType = ? OR phoneType IS NULL) AND (user = ? OR user IS
              // NULL)" with args {"1","2","0"}.
              final StringBuilder selection = new StringBuilder();
              int pamLength = 0;
              if (slotNphone != null && !slotNphone.isNull()) {
                if (slotNphone.slot != null) {
                  selection.append('(').append(HTC_SETTING_SLOT)
                      .append(" = ? OR ").append(HTC_SETTING_SLOT).append(" IS NULL)");
                  pamLength = 1;
                }

                if (slotNphone.phoneType != null) {
                  if (pamLength > 0)
                    selection.append(" AND ");

                  selection.append('(').append(HTC_SETTING_PHONE_TYPE)
                      .append(" = ? OR ").append(HTC_SETTING_PHONE_TYPE).append(" IS NULL)");
                  pamLength++;
                }
              }

              if (userID != null) {
                if (pamLength > 0)
                  selection.append(" AND ");

                selection.append('(').append(HTC_SETTING_USER)
                    .append(" = ? OR ").append(HTC_SETTING_USER).append(" IS NULL)");
                pamLength++;
              }

              String where = null;
              if (selection.length() > 0)
                where = selection.toString();

              String[] selectionArgs = null;
              if (pamLength > 0) {
                // fill from the end, matching the order the clauses were appended
                selectionArgs = new String[pamLength];
                if (userID != null)
                  selectionArgs[--pamLength] = userID.toString();
                if (slotNphone != null && !slotNphone.isNull()) {
                  if (slotNphone.phoneType != null)
                    selectionArgs[--pamLength] = slotNphone.phoneType.toString();
                  if (slotNphone.slot != null)
                    selectionArgs[--pamLength] = slotNphone.slot.toString();
                }
              }

              cursor = cprClient.query(uriCp.build(), null, where, selectionArgs, null);
              exception = clientException;
            } catch (final Throwable throwable) {
              cursor = null;
              exception = clientException != null ? clientException : throwable;
            }

            if (cursor != null) {
              try {
                final int sum = cursor.getCount();

                // An empty cursor counts as a failure, unless an earlier error is already pending
                // and should be reported instead.
                if (sum > 0 && cursor.moveToFirst()) {
                  result =
                      MobileNetwork.frameworkReadCursor(cursor, sum,
                          slotNphone, field, clsOfSetting);
                } else if (exception == null) {
                  final StringBuilder message =
                      new StringBuilder();
                  message.append("read value [").append(field)
                      .append(']');
                  if (sum > 0)
                    message.append('*').append(sum);

                  message.append(" from HTC");

                  exception =
                      new UnsupportedOperationException(MobileNetwork
                          .logExceptionPrefix(message.toString()));
                }
              } catch (final Throwable wantIt) {
                if (exception == null)
                  exception = wantIt;
              }

              // The cursor is closed even when reading it failed.
              try {
                cursor.close();
              } catch (final Throwable wantIt) {
              }
            } else if (exception == null) {
              exception =
                  new UnsupportedOperationException(MobileNetwork
                      .logExceptionPrefix("access value [" + field + "] from HTC"));
            }

            // Each attempt releases the client it acquired, whatever the outcome.
            try {
              cprClient.release();
            } catch (final Throwable wantIt) {
            }
          } else if (clientException == null) {
            exception =
                new UnsupportedOperationException(MobileNetwork
                    .logExceptionPrefix("get value [" + field + "] from HTC"));
          } else
            exception = clientException;

          // retry when the provider died or could not be reached again
          final boolean retry = exception != null
              && (exception instanceof DeadObjectException
                  || exception instanceof TransactionTooLargeException
                  || (cprClient == null && retryTime > 0));

          // The sleep is indexed by the attempt number, so the first retry waits the first delay.
          // A failed acquisition is retried only once an earlier attempt has already retried.
          if (retry) {
            try {
              Thread.sleep(HTC_CP_QUERY_RETRY_DELAY_MS[retryTime]);
            } catch (final Throwable wanted) {
            }

            retryTime++;
            continue;
          }

          // Any other outcome, success included, ends the loop.
          retryTime = maxRetryTime + 1;
        }
      } else
        exception = new IllegalArgumentException(MobileNetwork
            .logExceptionPrefix("get value from HTC"));
    }

    // sneakyThrow lets a checked exception escape even though the method declares none.
    if (exception != null)
      throw MobileNetwork.sneakyThrow(exception);

    return result;
  }

  /**
   * Converts this class's nested objects into the arrays the framework copy's Object constructors
   * accept; other values pass through unchanged.
   */
  private static Object objectToFramework(final Object frameworkObject) {
    Object result = frameworkObject;
    if (frameworkObject != null) {
      if (frameworkObject instanceof Selection)
        result = ((Selection) frameworkObject).convertToObject();
      else if (frameworkObject instanceof Setting)
        result = ((Setting) frameworkObject).convertToObject();
      else if (frameworkObject instanceof Menu)
        result = ((Menu) frameworkObject).convertToObject();
      else if (frameworkObject instanceof DataRoamingSetting)
        result = ((DataRoamingSetting) frameworkObject)
            .convertToObject();
    }

    return result;
  }

  /**
   * True only when this class was loaded from the framework package, that is, when it is the
   * framework copy itself. Every other copy delegates by reflection.
   */
  private static boolean isFrameworkSourceCode() {
    boolean result = false;

    try {
      final Package pkg = MobileNetwork.class.getPackage();
      if (pkg != null)
        result = TextUtils.equals(pkg.getName(), HTC_FRAMEWORK_PKG);
    } catch (final Throwable wanner) {
    }

    return result;
  }

  /**
   * Writes a field and returns the failure instead of throwing; null means success. Outside the
   * framework package it calls the framework copy's setValue by reflection; inside it updates or
   * bulk-inserts into the provider with retries. An empty action or a null context fails with
   * IllegalArgumentException.
   */
  public static Throwable setValue(final Context context, final Selection slotNphone,
      final String action, final Object[] preferStatus, final String privilege) {

    Throwable result = null;
    Throwable exception;

    if (context != null && !TextUtils.isEmpty(action)) {
      final boolean frameworkSourceCode = MobileNetwork
          .isFrameworkSourceCode();

      if (!frameworkSourceCode) {
        // delegate to the framework copy of this class
        try {
          final String clsFullName = MobileNetwork.getFrameworkClassName();

          final Class<?> telephonyEntry = Class.forName(clsFullName);
          final Class<?> clsOfSelection = Class.forName(clsFullName.concat("$Selection"));
          final Object objectSlotNphone = slotNphone != null
              ? clsOfSelection.getConstructor(Object.class)
                  .newInstance(MobileNetwork.objectToFramework(slotNphone))
              : null;

          Object[] objectPreferStatuses = null;
          if (preferStatus != null) {
            // Only Selection[] and Setting[] need framework counterparts. String[] and Long[] are
            // shared types and pass through as they are.
            if (!(preferStatus instanceof Selection[]) && !(preferStatus instanceof Setting[])) {
              objectPreferStatuses = preferStatus;
            } else {
              final StringBuilder objectSetting = new StringBuilder();
              objectSetting.append(clsFullName);
              boolean isSettingArray = true;
              if (preferStatus instanceof Selection[]) {
                objectSetting.append("$Selection");
                isSettingArray = false;
              }

              if (isSettingArray)
                objectSetting.append("$Setting");

              final Class<?> objectPreferStatus = Class.forName(objectSetting.toString());
              objectPreferStatuses = (Object[]) Array.newInstance(objectPreferStatus, preferStatus.length);

              for (int index = 0; index < preferStatus.length; index++) {
                objectPreferStatuses[index] = objectPreferStatus.getConstructor(Object.class)
                    .newInstance(MobileNetwork.objectToFramework(preferStatus[index]));
              }
            }
          }

          final Method setValue = telephonyEntry.getDeclaredMethod(
              "setValue", Context.class, clsOfSelection,
              String.class, Object[].class, String.class);
          setValue.setAccessible(true);
          // The framework copy returns its failure as a Throwable, which becomes this call's
          // result.
          result = (Throwable) setValue.invoke(null, context, objectSlotNphone,
              action, objectPreferStatuses, privilege);
        } catch (final Throwable throwable) {
          result = MobileNetwork.getThrowableBeforeInvoke(throwable);
        }
      }

      if (frameworkSourceCode) {
        Uri grantedUri;
        try {
          final Uri.Builder uriCp = MobileNetwork.getHtcMobileNetwork(context);
          grantedUri = uriCp != null ? uriCp.build() : null;
        } catch (final Throwable throwable) {
          grantedUri = null;
          if (result == null)
            result = throwable;
        }

        final StringBuilder debugMessage = HTC_DEBUG_DEVELOPMENT ? new StringBuilder() : null;

        final int maxRetryTime;
        // Without a privilege only one retry is allowed; with one, there are as many retries as
        // update delays.
        if (privilege == null)
          maxRetryTime = 1;
        else
          maxRetryTime = MobileNetwork.HTC_CP_UPDATE_RETRY_DELAY_MS.length;

        int retryTime = 0;
        exception = null;
        while (retryTime <= maxRetryTime) {
          ContentProviderClient cprClient = null;
          Uri.Builder uriCp;
          if (grantedUri != null) {
            Throwable acquireException;
            try {
              cprClient = MobileNetwork.getContentProviderClient(context, grantedUri, "set");
              acquireException = result;
            } catch (final Throwable throwable) {
              acquireException = result != null ? result : throwable;
            }

            uriCp = new Uri.Builder();
            uriCp.scheme(grantedUri.getScheme());
            uriCp.authority(grantedUri.getAuthority());
            uriCp.appendPath(action);
            exception = acquireException;
          } else {
            uriCp = null;
            exception = result;
          }

          if (cprClient != null) {
            final ContentValues dataSetting = new ContentValues();
            final Long userID = MobileNetwork.getUserID();

            try {
              // The target selection columns go in first. A Selection[] value below overwrites
              // them with the new data path.
              if (slotNphone != null) {
                if (slotNphone.slot != null)
                  dataSetting.put(HTC_SETTING_SLOT, slotNphone.slot);

                if (slotNphone.phoneType != null)
                  dataSetting.put(HTC_SETTING_PHONE_TYPE, slotNphone.phoneType);
              }

              if (userID != null)
                dataSetting.put(HTC_SETTING_USER, userID);

              ContentValues[] dataSettingMore = null;
              boolean bulkMethod = false;

              if (preferStatus != null) {
                if (preferStatus instanceof Selection[]) {
                  if (preferStatus.length > 0) {
                    final Selection processing = ((Selection[]) preferStatus)[0];

                    if (processing != null) {
                      if (debugMessage != null && retryTime <= 0) {
                        debugMessage.append(" into [");

                        if (processing.slot != null)
                          debugMessage.append(processing.slot);
                        else
                          debugMessage.append('-');

                        debugMessage.append(':');

                        if (processing.phoneType != null)
                          debugMessage.append(processing.phoneType);
                        else
                          debugMessage.append('-');

                        debugMessage.append(']');
                      }

                      if (processing.slot != null)
                        dataSetting.put(HTC_SETTING_SLOT, processing.slot);

                      if (processing.phoneType != null)
                        dataSetting.put(HTC_SETTING_PHONE_TYPE, processing.phoneType);
                    }
                  }
                } else if (preferStatus instanceof Setting[]) {
                  if (preferStatus.length > 0) {
                    final StringBuilder processing = new StringBuilder();
                    final StringBuilder others = new StringBuilder();
                    final StringBuilder hideUI = new StringBuilder();

                    // Settings are packed column by column, with one character per setting in each
                    // column. Generic {true, false, null} and national {false, null, null} give
                    // value "10", grayOut "0-" and hide "--". A null setting contributes '-' to
                    // each column.
                    for (final Setting aCollection : (Setting[]) preferStatus) {
                      if (aCollection != null) {
                        processing.append(MobileNetwork.convertBooleanToChar(aCollection.value));
                        others.append(MobileNetwork.convertBooleanToChar(aCollection.grayOut));
                        hideUI.append(MobileNetwork.convertBooleanToChar(aCollection.hide));
                      } else {
                        processing.append(MobileNetwork.convertBooleanToChar(null));
                        others.append(MobileNetwork.convertBooleanToChar(null));
                        hideUI.append(MobileNetwork.convertBooleanToChar(null));
                      }
                    }

                    if (debugMessage != null && retryTime <= 0) {
                      debugMessage.append(" into [").append(processing.toString())
                          .append(others.toString()).append(hideUI.toString()).append(']');
                    }

                    dataSetting.put(HTC_SETTING_VALUE, processing.toString());
                    dataSetting.put(HTC_SETTING_UI_GRAYOUT, others.toString());
                    dataSetting.put(HTC_SETTING_UI_HIDE, hideUI.toString());
                  } else {
                    if (debugMessage != null && retryTime <= 0)
                      debugMessage.append(" into [---]");

                    dataSetting.putNull(HTC_SETTING_VALUE);
                    dataSetting.putNull(HTC_SETTING_UI_GRAYOUT);
                    dataSetting.putNull(HTC_SETTING_UI_HIDE);
                  }
                } else if (preferStatus instanceof String[]) {
                  if (preferStatus.length > 0) {
                    dataSetting.put(HTC_SETTING_VALUE, ((String[]) preferStatus)[0]);
                    if (debugMessage != null && retryTime <= 0) {
                      debugMessage.append(" into S[").append(((String[]) preferStatus)[0]).append(']');
                      if (preferStatus.length > 1)
                        debugMessage.append('*').append(preferStatus.length);
                    }
                  } else if (debugMessage != null && retryTime <= 0) {
                    debugMessage.append(" into S*0");
                  }

                  // Each array element becomes one bulkInsert row, and the first row also carries
                  // the selection, user and privilege columns. For example, {"a","b"} with slot 1
                  // gives rows {slot 1, value "a"} and {value "b"}. With nothing to write at all,
                  // the row array is empty.
                  if (dataSetting.size() > 0) {
                    dataSettingMore = new ContentValues[Math.max(1, preferStatus.length)];
                    dataSettingMore[0] = dataSetting;
                    for (int index = 1; index < preferStatus.length; index++) {
                      dataSettingMore[index] = new ContentValues();
                      dataSettingMore[index].put(HTC_SETTING_VALUE, ((String[]) preferStatus)[index]);
                    }
                  } else
                    dataSettingMore = new ContentValues[0];

                  bulkMethod = true;
                } else if (preferStatus instanceof Long[]) {
                  if (preferStatus.length > 0) {
                    dataSetting.put(HTC_SETTING_VALUE, ((Long[]) preferStatus)[0]);
                    if (debugMessage != null && retryTime <= 0) {
                      debugMessage.append(" into L[").append(((Long[]) preferStatus)[0]).append(']');
                      if (preferStatus.length > 1)
                        debugMessage.append('*').append(preferStatus.length);
                    }
                  } else if (debugMessage != null && retryTime <= 0) {
                    debugMessage.append(" into L*0");
                  }

                  if (dataSetting.size() > 0) {
                    dataSettingMore = new ContentValues[Math.max(1, preferStatus.length)];
                    dataSettingMore[0] = dataSetting;
                    for (int index = 1; index < preferStatus.length; index++) {
                      dataSettingMore[index] = new ContentValues();
                      dataSettingMore[index].put(HTC_SETTING_VALUE, ((Long[]) preferStatus)[index]);
                    }
                  } else
                    dataSettingMore = new ContentValues[0];

                  bulkMethod = true;
                }
              } else {
                // With no value at all, the request goes through bulkInsert with a null row array.
                if (debugMessage != null && retryTime <= 0)
                  debugMessage.append(" into null");

                bulkMethod = true;
              }

              if (privilege != null) {
                if (debugMessage != null && retryTime <= 0)
                  debugMessage.append(" by[").append(privilege).append(']');

                dataSetting.put(HTC_SETTING_PRIVILEGE, privilege);
              }

              final int sum;
              // Selection and Setting values are sent through update with a single ContentValues;
              // arrays and a null value go through bulkInsert.
              if (dataSettingMore == null && !bulkMethod)
                sum = cprClient.update(uriCp.build(), dataSetting, null, null);
              else
                sum = cprClient.bulkInsert(uriCp.build(), dataSettingMore);

              // A count of zero or fewer rows counts as a failure and is reported with the action
              // name.
              if (sum <= 0) {
                final StringBuilder message = new StringBuilder();
                message.append("update value [").append(action).append(']');
                if (dataSettingMore != null)
                  message.append('*').append(dataSettingMore.length);

                message.append(" to HTC");

                exception = new UnsupportedOperationException(MobileNetwork
                    .logExceptionPrefix(message.toString()));
              }
            } catch (final Throwable throwable) {
              exception = throwable;
            }

            try {
              cprClient.release();
            } catch (final Throwable runSafely) {
            }
          } else if (exception == null) {
            exception =
                new UnsupportedOperationException(MobileNetwork
                    .logExceptionPrefix("set value [" + action + "] to HTC"));
          }

          // retry when the provider died or could not be reached again
          final boolean retry = exception != null
              && (exception instanceof DeadObjectException
                  || exception instanceof TransactionTooLargeException
                  || (cprClient == null && retryTime > 0));

          if (retry) {
            try {
              Thread.sleep(MobileNetwork.HTC_CP_UPDATE_RETRY_DELAY_MS[retryTime]);
            } catch (final Throwable wanted) {
            }

            retryTime++;
          } else
            retryTime = maxRetryTime + 1;
        }

        if (debugMessage != null)
          Log.d(MobileNetwork.LOG_TAG, debugMessage.toString(), exception);
      } else
        exception = result;
    } else
      exception = new IllegalArgumentException(MobileNetwork.logExceptionPrefix("set invalid value to HTC"));

    return exception;
  }

  /**
   * Reads mobile data from the provider first. If that fails or returns no rows, it falls back by
   * reflection to TelephonyManager.getDataEnabled(int) on API 22+, then getDataEnabled() on API
   * 21+, then ConnectivityManager.getMobileDataEnabled(). A fallback result has only value set. If
   * every route fails, the provider's error is thrown in preference to fallback errors.
   */
  public static Setting getMobileData(final Context context, final Selection slotNphone) {
    Setting result;
    boolean failed = true;

    Setting[] status;
    Throwable exception;
    try {
      status = MobileNetwork.getValue(context, slotNphone, HTC_SETTING_TYPE_MOBILE_DATA);
      exception = null;
    } catch (final Throwable wanner) {
      exception = wanner;
      status = null;
    }

    Throwable providerException;
    if (exception == null) {
      if (status != null && status.length > 0) {
        result = status[0];
        providerException = null;
        failed = false;
      } else {
        providerException = new UnsupportedOperationException(MobileNetwork
            .logExceptionPrefix("get mobile data"));
        result = null;
      }
    } else {
      providerException = exception;
      result = null;
    }

    final int androidAPI = MobileNetwork.getAndroidApiLevel();
    Throwable fallbackException = null;

    // Each stage runs only while the earlier ones have failed; its error replaces the previous
    // stage's error.
    if (failed && androidAPI >= 22) {
      Method getter = null;
      Throwable stageException = null;
      try {
        getter = Class.forName("android.telephony.TelephonyManager")
            .getDeclaredMethod("getDataEnabled", int.class);
        getter.setAccessible(true);
      } catch (final Throwable wanner) {
        stageException = wanner;
      }

      if (getter != null && stageException == null) {
        TelephonyManager tm = null;
        try {
          tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (final Throwable wanner) {
          stageException = wanner;
        }

        if (tm != null) {
          try {
            final Boolean value = (Boolean) getter.invoke(tm, 0);

            result = new Setting();
            result.value = value;
            failed = false;
          } catch (final Throwable wanted) {
            stageException = MobileNetwork.getThrowableBeforeInvoke(wanted);
          }
        }
      }
      fallbackException = stageException;
    }

    if (failed && androidAPI >= 21) {
      Method getter = null;
      Throwable stageException = null;
      try {
        getter = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod("getDataEnabled");
        getter.setAccessible(true);
      } catch (final Throwable wanner) {
        stageException = wanner;
      }

      if (getter != null && stageException == null) {
        TelephonyManager tm = null;
        try {
          tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (final Throwable wanner) {
          stageException = wanner;
        }

        if (tm != null) {
          try {
            final Boolean value = (Boolean) getter.invoke(tm);

            result = new Setting();
            result.value = value;
            failed = false;
          } catch (final Throwable wanted) {
            stageException = MobileNetwork.getThrowableBeforeInvoke(wanted);
          }
        }
      }
      fallbackException = stageException;
    }

    if (failed && androidAPI >= 8) {
      Method getter = null;
      Throwable stageException = null;
      try {
        getter = Class.forName("android.net.ConnectivityManager").getDeclaredMethod("getMobileDataEnabled");
        getter.setAccessible(true);
      } catch (final Throwable wanner) {
        stageException = wanner;
      }

      if (getter != null && stageException == null) {
        ConnectivityManager cm = null;
        try {
          cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (final Throwable wanner) {
          stageException = wanner;
        }

        if (cm != null) {
          try {
            final Boolean value = (Boolean) getter.invoke(cm);

            result = new Setting();
            result.value = value;
            failed = false;
          } catch (final Throwable wanted) {
            stageException = MobileNetwork.getThrowableBeforeInvoke(wanted);
          }
        }
      }
      fallbackException = stageException;
    }

    if (!failed && result != null)
      return result;

    // The provider's error wins over any fallback error, so callers see the primary cause.
    if (providerException != null)
      fallbackException = providerException;

    throw MobileNetwork.sneakyThrow(fallbackException == null
        ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("query mobile data"))
        : fallbackException);
  }

  /**
   * Writes through the provider first. Only if that fails and value is known does it try
   * TelephonyManager.setDataEnabled(int, boolean), then setDataEnabled(boolean), then
   * enable/disableDataConnectivity, then ConnectivityManager.setMobileDataEnabled. grayOut and
   * hide reach only the provider. If everything fails, the provider's error is thrown.
   */
  public static void setMobileData(final Context context, final Selection slotNphone, final Setting dataSetting,
      final String privilege) {
    final int androidAPI = MobileNetwork.getAndroidApiLevel();
    Throwable exception;
    Throwable fallbackException;
    boolean failed;

    // A null setting is rejected without touching the provider.
    if (dataSetting == null) {
      exception = null;
      fallbackException = new IllegalArgumentException(MobileNetwork
          .logExceptionPrefix("write mobile data"));
      failed = true;
    } else {
      exception =
          MobileNetwork.setValue(context, slotNphone,
              HTC_SETTING_TYPE_MOBILE_DATA, new Setting[] { dataSetting },
              privilege);
      failed = exception != null;

      // A Setting with an unknown value cannot use any fallback, so the provider's error is
      // thrown.
      if (failed && dataSetting.value != null) {
        final boolean prefer = dataSetting.value;
        Throwable earlierStageException = null;

        if (androidAPI >= 22) {
          Method setter = null;
          Throwable stageException = null;
          try {
            setter = Class.forName("android.telephony.TelephonyManager")
                .getDeclaredMethod("setDataEnabled", int.class, boolean.class);
            setter.setAccessible(true);
          } catch (final Throwable wanner) {
            stageException = wanner;
          }

          if (setter != null && stageException == null) {
            TelephonyManager tm = null;
            try {
              tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (final Throwable wanner) {
              stageException = wanner;
            }

            if (tm != null) {
              try {
                setter.invoke(tm, 0, prefer);
                failed = false;
              } catch (final Throwable wanted) {
                stageException = MobileNetwork.getThrowableBeforeInvoke(wanted);
              }
            }
          }
          earlierStageException = stageException;
        }

        if (failed && androidAPI >= 21) {
          Method setter = null;
          Throwable stageException = null;
          try {
            setter = Class.forName("android.telephony.TelephonyManager")
                .getDeclaredMethod("setDataEnabled", boolean.class);
            setter.setAccessible(true);
          } catch (final Throwable wanner) {
            stageException = wanner;
          }

          if (setter != null && stageException == null) {
            TelephonyManager tm = null;
            try {
              tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (final Throwable wanner) {
              stageException = wanner;
            }

            if (tm != null) {
              try {
                setter.invoke(tm, prefer);
                failed = false;
              } catch (final Throwable wanted) {
                stageException = MobileNetwork.getThrowableBeforeInvoke(wanted);
              }
            }
          }
          earlierStageException = stageException;
        }

        // Picks enableDataConnectivity or disableDataConnectivity from the wanted value; both take
        // no arguments.
        if (failed && androidAPI >= 21) {
          final String setMethod = prefer ? "enableDataConnectivity"
              : "disableDataConnectivity";

          Method setter = null;
          Throwable stageException = null;
          try {
            setter = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod(setMethod);
            setter.setAccessible(true);
          } catch (final Throwable wanner) {
            stageException = wanner;
          }

          if (setter != null && stageException == null) {
            TelephonyManager tm = null;
            try {
              tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (final Throwable wanner) {
              stageException = wanner;
            }

            if (tm != null) {
              try {
                setter.invoke(tm);
                failed = false;
              } catch (final Throwable wanted) {
                stageException = MobileNetwork.getThrowableBeforeInvoke(wanted);
              }
            }
          }
          earlierStageException = stageException;
        }

        if (failed && androidAPI >= 8) {
          Method setter = null;
          Throwable stageException = null;
          try {
            setter = Class.forName("android.net.ConnectivityManager")
                .getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setter.setAccessible(true);
          } catch (final Throwable wanner) {
            stageException = wanner;
          }

          if (setter != null && stageException == null) {
            ConnectivityManager cm = null;
            try {
              cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (final Throwable wanner) {
              stageException = wanner;
            }

            if (cm != null) {
              try {
                setter.invoke(cm, prefer);
                failed = false;
              } catch (final Throwable wanted) {
                stageException = MobileNetwork.getThrowableBeforeInvoke(wanted);
              }
            }
          }

          fallbackException = earlierStageException != null ? earlierStageException : stageException;
        } else
          fallbackException = earlierStageException;

        shepUiNotify(context);
      } else
        fallbackException = null;
    }

    if (failed) {
      if (exception == null)
        exception = fallbackException;
      throw MobileNetwork.sneakyThrow(exception == null
          ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("write mobile data"))
          : exception);
    }
  }

  /**
   * Provider rows map in order to generic, national and area. If the provider fails or returns no
   * rows, API 21+ reads only generic from the global data roaming setting. Below API 21, slots 0
   * and 1 use the per-slot legacy keys, no slot uses the global setting plus the plain national
   * key, and any other slot is rejected.
   */
  public static DataRoamingSetting getDataRoaming(final Context context, final Selection slotNphone) {
    DataRoamingSetting result = null;
    boolean failed;

    Throwable providerException;
    try {
      final Setting[] status =
          MobileNetwork.getValue(context, slotNphone,
              HTC_SETTING_TYPE_DATA_ROAMING);
      if (status != null && status.length > 0) {
        result = new DataRoamingSetting();

        result.generic = status[0];
        if (status.length > 1)
          result.national = status[1];
        if (status.length > 2)
          result.area = status[2];

        failed = false;
      } else {
        failed = true;
        result = null;
      }
      providerException = null;
    } catch (final Throwable wanner) {
      providerException = wanner;
      failed = true;
    }

    final int androidAPI = MobileNetwork.getAndroidApiLevel();
    Throwable exception = null;

    // The API 21+ fallback fills only generic, so national and area stay null.
    if (failed && androidAPI >= 21) {
      result = new DataRoamingSetting();

      try {
        final int status = MobileNetwork.getDataRoamingInSettings(context, providerException);

        result.generic = new Setting();
        result.generic.value = status != 0;
        failed = false;
      } catch (final Throwable wanner) {
        exception = MobileNetwork.getThrowableBeforeInvoke(wanner);
      }
    } else if (failed) {
      // legacy secure settings before API-21
      final Long slotKey = slotNphone != null ? slotNphone.slot : null;
      // Only slots 0 and 1 have legacy keys; slot 2, or a negative slot, fails.
      if (slotKey != null && (slotKey < 0L || slotKey >= 2L))
        exception = new UnsupportedOperationException(MobileNetwork.logExceptionPrefix(
            "query data roaming slot" + slotKey.longValue()));

      if (exception == null) {
        result = new DataRoamingSetting();

        final String keySecureNatlRoaming;
        if (slotKey == null) {
          keySecureNatlRoaming = MobileNetwork.HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING;

          try {
            final int status = MobileNetwork.getDataRoamingInSettings(context, providerException);

            result.generic = new Setting();
            result.generic.value = status != 0;
          } catch (final Throwable wanner) {
            exception = MobileNetwork.getThrowableBeforeInvoke(wanner);
          }
        } else {
          final String keySecureDataRoaming;
          if (slotKey.longValue() == 0L) {
            keySecureDataRoaming =
                MobileNetwork.HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM1;
            keySecureNatlRoaming =
                MobileNetwork.HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM1;
          } else {
            keySecureDataRoaming =
                MobileNetwork.HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM2;
            keySecureNatlRoaming =
                MobileNetwork.HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM2;
          }

          try {
            final int status = Settings.Secure.getInt(context
                .getContentResolver(), keySecureDataRoaming);

            result.generic = new Setting();
            result.generic.value = status != 0;
          } catch (final Throwable wanner) {
            exception = wanner;
          }
        }

        try {
          final int status = Settings.Secure.getInt(context.getContentResolver(),
              keySecureNatlRoaming);

          result.national = new Setting();
          result.national.value = status != 0;
        } catch (final Throwable wanner) {
          if (exception == null)
            exception = wanner;
        }

        // Below API 21 a result is returned even if some legacy reads failed; those parts are
        // simply left null.
        failed = false;
      }
    }

    if (!failed && result != null)
      return result;

    // The provider's error replaces any fallback error before it is thrown.
    if (providerException != null)
      exception = providerException;

    throw MobileNetwork.sneakyThrow(exception == null
        ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("query data roaming"))
        : exception);
  }

  /**
   * Reads Settings.Global.DATA_ROAMING by reflection from API 17, and the secure "data_roaming"
   * key before that. Any error is rethrown unchanged.
   */
  private static int getDataRoamingInSettings(final Context context, final Throwable exception) {
    try {
      if (MobileNetwork.getAndroidApiLevel() >= 17) {
        final Class<?> clsSettings = Class.forName("android.provider.Settings$Global");
        final Method getInt = clsSettings.getMethod("getInt", ContentResolver.class, String.class);
        final Field settingDataRoaming = clsSettings.getField("DATA_ROAMING");
        return (Integer) getInt.invoke(null, context.getContentResolver(),
            (String) settingDataRoaming.get(null));
      } else
        return Settings.Secure.getInt(context.getContentResolver(), "data_roaming");
    } catch (final Throwable wanner) {
      throw MobileNetwork.sneakyThrow(wanner);
    }
  }

  /**
   * Writes the same setting that getDataRoamingInSettings reads, choosing global or secure by API
   * level. Errors are rethrown unchanged.
   */
  private static void setDataRoamingInSettings(final Context context, final int value, final Throwable exception) {
    try {
      if (MobileNetwork.getAndroidApiLevel() >= 17) {
        final Class<?> clsSettings = Class.forName("android.provider.Settings$Global");
        final Method putInt = clsSettings.getMethod("putInt", ContentResolver.class, String.class, int.class);
        final Field settingDataRoaming = clsSettings.getField("DATA_ROAMING");
        putInt.invoke(null, context.getContentResolver(), (String) settingDataRoaming.get(null),
            value);
      } else
        Settings.Secure.putInt(context.getContentResolver(), "data_roaming", value);
    } catch (final Throwable wanner) {
      throw MobileNetwork.sneakyThrow(wanner);
    }
  }

  /**
   * Writes all three parts to the provider. If that fails, API 21+ writes only generic to the
   * global setting, and below API 21 it writes generic and national to legacy keys chosen by slot,
   * as in getDataRoaming. Once the legacy path runs, the method returns normally even if one of
   * those writes failed.
   */
  public static void setDataRoaming(final Context context, final Selection slotNphone,
      final DataRoamingSetting dataSetting, final String privilege) {
    Throwable exception = null;
    Throwable providerException;
    boolean failed = true;

    if (dataSetting == null) {
      exception = new IllegalArgumentException(MobileNetwork
          .logExceptionPrefix("write data roaming"));
      providerException = null;
    } else {
      // A null part is packed as '-' in every flag column, so the provider can tell it apart from
      // false.
      providerException =
          MobileNetwork.setValue(context, slotNphone,
              HTC_SETTING_TYPE_DATA_ROAMING,
              new Setting[] { dataSetting.generic, dataSetting.national, dataSetting.area },
              privilege);
      if (providerException == null)
        failed = false;

      final int androidAPI = MobileNetwork.getAndroidApiLevel();
      // The API 21+ fallback needs a known generic value; national and area are not written there.
      if (failed && androidAPI >= 21 && dataSetting.generic != null && dataSetting.generic.value != null) {
        try {
          MobileNetwork.setDataRoamingInSettings(context, dataSetting.generic.value ? 1 : 0,
              providerException);
          failed = false;
          shepUiNotify(context);
        } catch (final Throwable wanner) {
          exception = MobileNetwork.getThrowableBeforeInvoke(wanner);
        }
      }

      // From here the provider's error is kept, and exception tracks only the legacy writes.
      if (failed && androidAPI < 21) {
        // legacy secure settings before API-21
        exception = null;

        final Long slotKey = slotNphone != null ? slotNphone.slot : null;
        if (slotKey != null && (slotKey < 0L || slotKey >= 2L))
          exception = new UnsupportedOperationException(MobileNetwork.logExceptionPrefix(
              "update data roaming slot" + slotKey.longValue()));

        if (exception == null) {
          String keySecureNatlRoaming = MobileNetwork.HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING;
          Throwable settingException = null;

          if (slotKey == null) {
            if (dataSetting.generic != null && dataSetting.generic.value != null) {
              try {
                MobileNetwork.setDataRoamingInSettings(context, dataSetting.generic.value ? 1 : 0,
                    providerException);
              } catch (final Throwable wanner) {
                settingException = MobileNetwork.getThrowableBeforeInvoke(wanner);
              }
            }
          } else {
            String keySecureDataRoaming = MobileNetwork.HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM1;
            if (slotKey.longValue() == 0L) {
              keySecureNatlRoaming = MobileNetwork.HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM1;
            } else {
              keySecureDataRoaming = MobileNetwork.HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SIM2;
              keySecureNatlRoaming = MobileNetwork.HTC_LEGACY_SECUTE_KEY_NATIONAL_ROAMING_SIM2;
            }

            if (dataSetting.generic != null && dataSetting.generic.value != null) {
              try {
                Settings.Secure.putInt(context.getContentResolver(), keySecureDataRoaming,
                    dataSetting.generic.value ? 1 : 0);
              } catch (final Throwable wanner) {
                settingException = wanner;
              }
            }
          }

          if (dataSetting.national != null && dataSetting.national.value != null) {
            try {
              Settings.Secure.putInt(context.getContentResolver(), keySecureNatlRoaming,
                  dataSetting.national.value ? 1 : 0);
              exception = settingException;
            } catch (final Throwable wanner) {
              exception = wanner;
            }
          } else
            exception = settingException;

          // Clearing failed here means legacy write errors are dropped rather than thrown.
          failed = false;
        }

        shepUiNotify(context);
      }
    }

    if (failed) {
      if (providerException == null)
        providerException = exception;
      throw MobileNetwork.sneakyThrow(providerException == null
          ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("update data roaming"))
          : providerException);
    }
  }

  /**
   * Provider first. Below API 21 it falls back to the legacy secure key; from API 21 there is no
   * fallback. A fallback result has only value set.
   */
  public static Setting getDataRoamingSound(final Context context, final Selection slotNphone) {
    Setting result;
    boolean failed;

    Throwable providerException;
    try {
      final Setting[] status =
          MobileNetwork.getValue(context, slotNphone,
              HTC_SETTING_TYPE_DATA_ROAMING_SOUND);
      if (status != null && status.length > 0) {
        result = status[0];
        failed = false;
      } else {
        failed = true;
        result = null;
      }
      providerException = null;
    } catch (final Throwable wanner) {
      result = null;
      failed = true;
      providerException = wanner;
    }

    Throwable exception = null;
    // The legacy key is read only below API 21, where it exists.
    if (failed && MobileNetwork.getAndroidApiLevel() < 21) {
      try {
        final int status =
            Settings.Secure.getInt(context.getContentResolver(),
                MobileNetwork.HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SOUND);

        result = new Setting();
        result.value = status != 0;
        failed = false;
      } catch (final Throwable wanted) {
        exception = wanted;
      }
    }

    if (!failed && result != null)
      return result;

    if (providerException != null)
      exception = providerException;

    throw MobileNetwork.sneakyThrow(exception == null
        ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("get data roaming sound"))
        : exception);
  }

  /**
   * Writes the switch through the provider. Below API 21, if that fails and value is known, it
   * writes the legacy secure key.
   */
  public static void setDataRoamingSound(final Context context, final Selection slotNphone,
      final Setting roamSoundSetting, final String privilege) {
    Throwable exception;
    Throwable providerException;
    boolean failed;

    if (roamSoundSetting == null) {
      exception = new IllegalArgumentException(MobileNetwork
          .logExceptionPrefix("write data roaming sound"));
      failed = true;
      providerException = null;
    } else {
      providerException =
          MobileNetwork.setValue(context, slotNphone,
              HTC_SETTING_TYPE_DATA_ROAMING_SOUND,
              new Setting[] { roamSoundSetting }, privilege);
      failed = providerException != null;

      if (failed && MobileNetwork.getAndroidApiLevel() < 21 && roamSoundSetting.value != null) {
        final boolean preferSoundSetting = roamSoundSetting.value;

        try {
          // putInt returning false leaves failed set, so the provider's error is thrown.
          if (Settings.Secure.putInt(context.getContentResolver(),
              MobileNetwork.HTC_LEGACY_SECUTE_KEY_DATA_ROAMING_SOUND, preferSoundSetting ? 1 : 0))
            failed = false;
          exception = null;
        } catch (final Throwable wanned) {
          exception = wanned;
        }

        shepUiNotify(context);
      } else
        exception = null;
    }

    if (failed) {
      if (providerException == null)
        providerException = exception;
      throw MobileNetwork.sneakyThrow(providerException == null
          ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("update data roaming sound"))
          : providerException);
    }
  }

  /**
   * Provider only, with no fallback. It throws when the read fails or returns no rows.
   */
  public static Menu getMobileDataMenu(final Context context, final Selection slotNphone) {
    Menu[] status;
    Throwable exception;
    try {
      status = MobileNetwork.getValueAsMenu(context, slotNphone,
          HTC_SETTING_TYPE_MOBILE_DATA_MENU);
      exception = null;
    } catch (final Throwable wanner) {
      exception = wanner;
      status = null;
    }

    Menu result = null;
    boolean failed = true;
    if (exception == null) {
      if (status != null && status.length > 0) {
        result = status[0];
        failed = false;
      } else
        exception = new UnsupportedOperationException(MobileNetwork
            .logExceptionPrefix("get mobile data menu"));
    }

    MobileNetwork.getAndroidApiLevel();

    if (!failed && result != null)
      return result;

    throw MobileNetwork.sneakyThrow(exception == null
        ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("query mobile data menu"))
        : exception);
  }

  /**
   * Reads the global data path as the first Selection row, using no selection filter. It throws
   * when there is no row.
   */
  public static Selection getDataPath(final Context context) {
    Selection result = null;
    boolean failed = true;

    Throwable exception = null;
    try {
      final Object[] status = MobileNetwork.getValueAsGivenClass(context, null,
          HTC_SETTING_TYPE_DATA_PATH, Selection.class);
      if (status != null && status.length > 0) {
        result = (Selection) status[0];
        failed = false;
      }
    } catch (final Throwable wanner) {
      exception = wanner;
    }

    if (!failed && result != null)
      return result;

    throw MobileNetwork.sneakyThrow(exception == null
        ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("get data path"))
        : exception);
  }

  /**
   * Passes the path both as the target selection and as the value, so the path's slot and
   * phoneType are the columns written.
   */
  public static void setDataPath(final Context context, final Selection dataPath) {
    Throwable exception = null;
    Throwable providerException = null;

    if (dataPath == null) {
      exception = new IllegalArgumentException(MobileNetwork
          .logExceptionPrefix("write data path"));
    } else
      providerException =
          MobileNetwork.setValue(context, dataPath, HTC_SETTING_TYPE_DATA_PATH,
              new Selection[] { dataPath }, null);

    if (exception != null || providerException != null) {
      if (providerException == null)
        providerException = exception;
      throw MobileNetwork.sneakyThrow(providerException);
    }
  }

  /**
   * Reads every value row of a customization key as strings. Whatever the lookup returns,
   * including null from the framework copy, is passed back; only a thrown failure or an empty key
   * throws.
   */
  public static String[] getCustomization(final Context context, final Selection slotNphone, final String key) {
    String[] result = null;
    boolean failed = true;

    Throwable exception = null;
    Throwable providerException = null;

    final StringBuilder fieldName = new StringBuilder();
    fieldName.append("customization");
    if (TextUtils.isEmpty(key)) {
      exception = new IllegalArgumentException(MobileNetwork
          .logExceptionPrefix("get ".concat(fieldName.toString())));
    } else {
      fieldName.append('[').append(key).append(']');

      try {
        result = (String[]) MobileNetwork.getValueAsGivenClass(context, slotNphone,
            key, String.class);
        failed = false;
      } catch (final Throwable wanner) {
        providerException = wanner;
      }
    }

    if (failed) {
      if (providerException == null)
        providerException = exception;
      throw MobileNetwork.sneakyThrow(providerException == null
          ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("get ".concat(fieldName.toString())))
          : providerException);
    }

    return result;
  }

  /**
   * Writes the array as one provider row per element through bulkInsert. An empty key throws
   * IllegalArgumentException.
   */
  public static void setCustomization(final Context context, final Selection slotNphone, final String key,
      final String[] customization, final String privilege) {
    Throwable exception = null;
    Throwable providerException = null;
    boolean failed = true;

    final StringBuilder fieldName = new StringBuilder();
    fieldName.append("customization");
    if (TextUtils.isEmpty(key))
      exception = new IllegalArgumentException(MobileNetwork
          .logExceptionPrefix("update ".concat(fieldName.toString())));
    else {
      fieldName.append('[').append(key).append(']');
      if (customization != null)
        fieldName.append('*').append(customization.length);

      providerException =
          MobileNetwork.setValue(context, slotNphone, key, customization,
              privilege);
      failed = providerException != null;
    }

    if (failed) {
      if (providerException == null)
        providerException = exception;
      throw MobileNetwork.sneakyThrow(providerException == null
          ? new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("update ".concat(fieldName.toString())))
          : providerException);
    }
  }

  /**
   * Calls UserHandle.myUserId by reflection. It returns null when that is not available, and
   * queries and updates then add no user clause.
   */
  private static Long getUserID() {
    Long result = null;

    try {
      final Method getUserID =
          Class.forName("android.os.UserHandle").getDeclaredMethod("myUserId");

      getUserID.setAccessible(true);

      // The int user id is widened to long to match how the user column is written.
      result = (long) ((Integer) getUserID.invoke(null)).intValue();
    } catch (final Throwable wanner) {
    }

    return result;
  }

  /**
   * Resolves the provider and accepts it only when it is enabled, exported and signed like a
   * system package chosen by API level. It returns a builder holding the content scheme and the
   * authority, and otherwise throws UnsupportedOperationException naming the reason.
   */
  private static Uri.Builder getHtcMobileNetwork(final Context context) {
    final PackageManager pmCP = context.getPackageManager();
    if (pmCP == null)
      throw new UnsupportedOperationException(MobileNetwork.logExceptionPrefix("access pm"));

    final ProviderInfo info =
        pmCP.resolveContentProvider(MobileNetwork.HTC_PROVIDER, 0);
    if (info == null)
      throw new UnsupportedOperationException(MobileNetwork
          .logExceptionPrefix("access HTC cp"));

    if (info.enabled && info.exported) {
      // the provider must be signed like the platform telephony package
      final String packageTargetPrivileged =
          MobileNetwork.getAndroidApiLevel() < 21 ? "com.android.phone" : "com.htc.sense.hsp";

      // Any result other than SIGNATURE_MATCH, including an unknown package, rejects the provider;
      // the status code goes into the message.
      final int status =
          pmCP.checkSignatures(info.packageName, packageTargetPrivileged);
      if (status != PackageManager.SIGNATURE_MATCH)
        throw new UnsupportedOperationException(MobileNetwork
            .logExceptionPrefix("HTC pkg sign " + status));

      final Uri.Builder result = new Uri.Builder();
      result.scheme(ContentResolver.SCHEME_CONTENT);
      result.authority(MobileNetwork.HTC_PROVIDER);
      return result;
    }

    final StringBuilder message = new StringBuilder();
    message.append("HTC cp");

    if (!info.enabled)
      message.append(" disabled");

    if (!info.exported)
      message.append(" hide");

    throw new UnsupportedOperationException(MobileNetwork
        .logExceptionPrefix(message.toString()));
  }

  /**
   * Acquires an unstable client, which turns a provider crash into DeadObjectException in this
   * process instead of killing it. The caller must release the client. It throws when there is no
   * resolver or no client.
   */
  private static ContentProviderClient getContentProviderClient(final Context context, final Uri uri,
      final String tag) {
    ContentProviderClient result = null;
    Throwable exception = null;

    try {
      final ContentResolver cr = context.getContentResolver();

      if (cr == null) {
        exception =
            new UnsupportedOperationException(MobileNetwork.logExceptionPrefix(tag.concat(" access cr")));
      } else {
        result = cr.acquireUnstableContentProviderClient(uri);

        if (result == null)
          exception =
              new UnsupportedOperationException(MobileNetwork.logExceptionPrefix(tag.concat(" alloc ucpc")));
      }
    } catch (final Throwable wanner) {
      result = null;
      exception = wanner;
    }

    if (exception != null)
      throw MobileNetwork.sneakyThrow(exception);

    return result;
  }

  /** Rethrows any throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // T is inferred as an unchecked type at the call site, so checked exceptions pass through. The
    // RuntimeException return type lets callers write "throw sneakyThrow(e)" to satisfy flow
    // analysis.
    throw (T) thrown;
  }
} // public class MobileNetwork
