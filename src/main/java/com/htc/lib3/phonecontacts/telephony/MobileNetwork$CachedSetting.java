/*
 * Keeps cached values of one setting per slot in a LinkedList and converts them to and from a
 * single preference string. Each entry pairs a MobileNetwork$Selection, or null, with a setting
 * value and the SystemClock.elapsedRealtime() time at which it was cached. loadCachedStatus parses
 * the stored string into entries. isUpdateCacheRequired uses a caller's last query time to decide
 * whether a new stamped entry is needed. updateCachedStatus merges that entry into the list in
 * sorted position and returns the whole list encoded again for storage, as selection, value and
 * hex time fields, with every field and every entry joined by the same separator.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.util.LinkedList;

class MobileNetwork$CachedSetting {

    /**
     * While this is false, isUpdateCacheRequired skips building and logging its debug string.
     */
    static final private boolean DEBUG_CACHED_SETTING = false;

    private MobileNetwork$CachedSetting() {}

    /**
     * Separates both the three fields inside an entry and the entries from each other, so parsing
     * goes by position: every third part starts a new entry.
     */
    static private final String seperator = ":";

    /**
     * Key used for matching. A null value marks an entry tied to no slot, and updateCachedStatus
     * puts such an entry at the front.
     */
    private MobileNetwork$Selection slotNphone;
    /**
     * elapsedRealtime milliseconds at the time the entry was made. It is stored as hex and only
     * compares meaningfully within one boot.
     */
    private Long cachedTime;
    /**
     * Holds the raw String while loading and, after decoding, an object of the class passed to
     * loadCachedStatus.
     */
    Object setting;


    /**
     * Scans the list in order and returns the first entry whose selection matches by
     * MobileNetwork$Selection.equals. A null list or no match gives null.
     */
    static private MobileNetwork$CachedSetting findCachedStatus(LinkedList<MobileNetwork$CachedSetting> list, MobileNetwork$Selection slotPhone) {
        if (list != null) {
            for (MobileNetwork$CachedSetting iter : list) {
                if (iter != null && MobileNetwork$Selection.equals(iter.slotNphone, slotPhone)) {
                    return iter;
                }
            }
        }

        return null;
    }

    static Object findCachedStatus(LinkedList<MobileNetwork$CachedSetting> list, MobileNetwork$Selection slotPhone, Class<?> expectedClass) {
        MobileNetwork$CachedSetting cachedSetting = findCachedStatus(list, slotPhone);
        Object ret = null;

        if (cachedSetting != null) {
            ret = cachedSetting.setting;

            // The class check is exact, so a subclass of expectedClass or any other type is
            // reported as no cached value.
            if (ret != null && ret.getClass() != expectedClass) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Returns a fresh entry stamped with the current selection and time when the caller must
     * refresh, or null when a cached entry is newer than the caller's last query. Example:
     * lastQueryTime 1000 against a cachedTime of 1500 returns null. A cachedTime of 800, no
     * matching entry, a null cachedTime or a null lastQueryTime all return a new entry.
     */
    static MobileNetwork$CachedSetting isUpdateCacheRequired(LinkedList<MobileNetwork$CachedSetting> cache, MobileNetwork$Selection currentSlotPhone, Long lastQueryTime) {
        MobileNetwork$CachedSetting curCache = new MobileNetwork$CachedSetting();
        StringBuilder debugBuilder = DEBUG_CACHED_SETTING ? new StringBuilder() : null;

        if (lastQueryTime != null) {
            MobileNetwork$CachedSetting findCachedStatus = MobileNetwork$CachedSetting.findCachedStatus(cache, currentSlotPhone);

            if (findCachedStatus == null) {
                if (DEBUG_CACHED_SETTING) {
                    debugBuilder.append("empty query");
                }
            } else if (findCachedStatus.cachedTime != null && lastQueryTime < findCachedStatus.cachedTime) {
                // cache was updated after the last query, no refresh needed
                if (DEBUG_CACHED_SETTING) {
                    debugBuilder.append("has updated");
                }
                curCache = null;
            } else {
                if (DEBUG_CACHED_SETTING) {
                    debugBuilder.append("new update");
                }
            }

        } else if (DEBUG_CACHED_SETTING) {
            debugBuilder.append("force refresh");
        }

        if (DEBUG_CACHED_SETTING) {
            debugBuilder.append(" slot");
            String fillIntoString = MobileNetwork$Selection.fillIntoString(currentSlotPhone);
            if (fillIntoString != null) {
                debugBuilder.append(fillIntoString);
            }
            else {
                debugBuilder.append('-');
            }
            Log.d("LibMobileNetwork", debugBuilder.toString());
        }

        // Only the key and the time are set here, and setting is left null.
        if (curCache != null) {
            curCache.slotNphone = currentSlotPhone;
            curCache.cachedTime = SystemClock.elapsedRealtime();
        }

        return curCache;
    }

    /**
     * Parses the string stored under key into entries. It returns an empty list when prefs or key
     * is null or nothing is stored. Any exception stops parsing and keeps the entries added so
     * far. A failure is always logged with the raw string, and every load is logged when runtime
     * debug is on.
     */
    static LinkedList<MobileNetwork$CachedSetting> loadCachedStatus(SharedPreferences prefs, String key, Class<?> clsOfSetting, String logTag) {
        LinkedList<MobileNetwork$CachedSetting> cache = new LinkedList<MobileNetwork$CachedSetting>();
        String allCaches = null;
        Throwable exception = null;

        if (prefs != null && key != null) {
            try {
                allCaches = prefs.getString(key, null);
                if (!TextUtils.isEmpty(allCaches)) {
                    // entries are stored as slot:value:hexTime triples
                    String[] parts = allCaches.split(seperator);
                    MobileNetwork$CachedSetting curCache = null;

                    if (parts != null) {
                        for (int i = 0; i < parts.length; i++) {
                            switch(i % 3) {
                            case 0:
                                curCache = new MobileNetwork$CachedSetting();
                                if (!TextUtils.isEmpty(parts[i])) {
                                    curCache.slotNphone = MobileNetwork$Selection.constructFromString(parts[i], null);
                                }
                                break;
                            case 1:
                                // Kept as the raw string until the entry is complete, then decoded
                                // below.
                                curCache.setting = parts[i];
                                break;
                            case 2:
                                if (!TextUtils.isEmpty(parts[i])) {
                                    try {
                                        // Read as hex to match the Long.toHexString in
                                        // updateCachedStatus. A bad value leaves cachedTime null
                                        // and keeps the entry.
                                        curCache.cachedTime = Long.valueOf(parts[i], 16);
                                    } catch (Throwable e) { }
                                }
                                break;
                            default:
                                break;
                            }
    
                            // True after every third part and after the last part. Example:
                            // "s1:x:1f:s2:y" splits into 5 parts, so the entry (s1, x, 0x1f) is
                            // added at i = 2 and (s2, y, no time) at i = 4.
                            if ((i + 1) % 3 == 0 || i + 1 >= parts.length) {
                                String rawData = (String)curCache.setting;
                                // Only an entry cut off right after its selection part has a null
                                // raw value, and it is added without decoding.
                                if (rawData != null) {
                                    CharArrayReader reader = new CharArrayReader(rawData.toCharArray());
                                    if (clsOfSetting == MobileNetwork$Setting.class) {
                                        curCache.setting = MobileNetwork$Setting.constructFromReader(reader, null);
    
                                    } else if (clsOfSetting == MobileNetwork$DataRoamingSetting.class) {
                                        curCache.setting = MobileNetwork$DataRoamingSetting.constructFromReader(reader, null);
    
                                    } else if (clsOfSetting == MobileNetwork$Menu.class) {
                                        // A menu is stored as its title alone, so the raw value
                                        // becomes the title directly.
                                        MobileNetwork$Menu menu = new MobileNetwork$Menu();
                                        menu.title = rawData;
                                        curCache.setting = menu;
    
                                    } else if (clsOfSetting == Long.class) {
                                        StringBuilder builder = new StringBuilder();
                                        while (reader.ready()) {
                                            builder.append((char)reader.read());
                                        }
                                        // Long values are decimal, unlike the hex time. A value
                                        // that is not a number throws, and the outer catch then
                                        // ends the whole load.
                                        curCache.setting = Long.valueOf(builder.toString());
    
                                    } else if (clsOfSetting == String.class) {
                                        StringBuilder builder = new StringBuilder();
                                        while (reader.ready()) {
                                            builder.append((char)reader.read());
                                        }
                                        curCache.setting = builder.toString();
    
                                    } else if (clsOfSetting == MobileNetwork$Selection.class) {
                                        StringBuilder builder = new StringBuilder();

                                        while (reader.ready()) {
                                            builder.append((char)reader.read());
                                        }

                                        // Only the phone type is restored for a
                                        // MobileNetwork$Selection value.
                                        MobileNetwork$Selection slotPhoneType = new MobileNetwork$Selection();
                                        if (builder.length() > 0) {
                                            slotPhoneType.phoneType = Integer.valueOf(builder.toString());
                                        }
                                        curCache.setting = slotPhoneType;
                                    }
                                }
                                // An entry whose class matched none of the branches keeps its raw
                                // String value.
                                cache.add(curCache);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                exception = e;
            }

            if (exception != null || MobileNetwork.runtimeDebugOn()) {
                StringBuilder logMessage = new StringBuilder();
                if (logTag != null) {
                    logMessage.append(logTag);
                }

                logMessage.append("load ").append(key);
                if (allCaches != null) {
                    logMessage.append(" [").append(allCaches).append(']');
                }

                Log.d("LibMobileNetwork", logMessage.toString(), exception);
            }
        }

        return cache;
    }

    static void logCacheUpdate(String rawData, String tag, String logTag) {
        Log.d("LibMobileNetwork", rawData + " " + tag + " [" + logTag + "]");
    }

    /**
     * Puts cache into trackingList, replacing the value and time of an entry with an equal
     * selection or inserting it otherwise. It returns the whole list encoded in the format
     * loadCachedStatus reads, or null when either argument is null or nothing was written.
     */
    static String updateCachedStatus(LinkedList<MobileNetwork$CachedSetting> trackingList, MobileNetwork$CachedSetting cache) {
        if (trackingList != null && cache != null) {
            MobileNetwork$CachedSetting cachedSetting = findCachedStatus(trackingList, cache.slotNphone);
            if (cachedSetting != null) {
                cachedSetting.cachedTime = cache.cachedTime;
                cachedSetting.setting    = cache.setting;
    
            } else if (cache.slotNphone == null) {
                // A null selection goes to the front with no ordering check.
                trackingList.addFirst(cache);
    
            } else {
                // keep the list ordered by slot, then by phone type
                boolean inserted = false;

                // The new entry goes before the first entry that sorts after it, and entries with
                // a null selection are skipped. A null slot sorts before any set slot, and within
                // one slot a null phone type sorts first. Example: for a list with slots 1 and 3
                // and a new slot 2, the entry is inserted at index 1. When no entry sorts after
                // it, the new entry is appended.
                for (int i = 0; i < trackingList.size(); i++) {
                    cachedSetting = trackingList.get(i);
                    if (cachedSetting != null && cachedSetting.slotNphone != null) {
                        boolean sameSlot = false;
                        boolean insert = false;

                        if (cachedSetting.slotNphone.slot == null) {
                            sameSlot = cache.slotNphone.slot == null;

                        } else if (cache.slotNphone.slot == null) {
                            insert = true;

                        } else {
                            // A positive difference means the existing slot is larger, so the new
                            // entry belongs before it.
                            long orderSlot = cachedSetting.slotNphone.slot - cache.slotNphone.slot;
                            insert = orderSlot > 0L;
                            sameSlot = orderSlot == 0L;
                        }

                        if (sameSlot && cachedSetting.slotNphone.phoneType != null) {
                            if (cache.slotNphone.phoneType == null) {
                                insert = true;
                            } else {
                                insert = cachedSetting.slotNphone.phoneType > cache.slotNphone.phoneType;
                            }
                        }

                        if (insert) {
                            trackingList.add(i, cache);
                            inserted = true;
                            break;
                        }
                    }
                }
                if (!inserted) {
                    trackingList.add(cache);
                }
            }

            // Encodes every non-null entry again as selection, separator, value, separator, hex
            // time, with entries joined by the separator. A null selection, value or time leaves
            // that field empty.
            StringBuilder mergedQueryResult = new StringBuilder();

            for (MobileNetwork$CachedSetting iter : trackingList) {
                if (iter != null) {
                    if (mergedQueryResult.length() > 0) {
                        mergedQueryResult.append(seperator);
                    }
                    if (iter.slotNphone != null) {
                        mergedQueryResult.append(MobileNetwork$Selection.fillIntoString(iter.slotNphone));
                    }

                    mergedQueryResult.append(seperator);

                    if (iter.setting != null) {
                        CharArrayWriter writer = new CharArrayWriter();

                        if (iter.setting instanceof MobileNetwork$Setting) {
                            MobileNetwork$Setting.fillIntoWriter(writer, (MobileNetwork$Setting)iter.setting);

                        } else if (iter.setting instanceof MobileNetwork$DataRoamingSetting) {
                            MobileNetwork$DataRoamingSetting.fillIntoWriter(writer, (MobileNetwork$DataRoamingSetting)iter.setting);

                        } else if (iter.setting instanceof MobileNetwork$Menu) {
                            writer.append(((MobileNetwork$Menu)iter.setting).title);

                        } else if (iter.setting instanceof Long) {
                            writer.append(((Long)iter.setting).toString());

                        } else if (iter.setting instanceof String) {
                            writer.append(((String)iter.setting));

                        } else if (iter.setting instanceof MobileNetwork$Selection) {
                            // Only the phone type is stored for a MobileNetwork$Selection value.
                            MobileNetwork$Selection selection = (MobileNetwork$Selection)iter.setting;
                            if (selection.phoneType != null) {
                                writer.append(String.valueOf(selection.phoneType));
                            }

                        }

                        mergedQueryResult.append(writer.toString());
                    }

                    mergedQueryResult.append(seperator);

                    if (iter.cachedTime != null) {
                        mergedQueryResult.append(Long.toHexString(iter.cachedTime));
                    }
                }
            }

            if (mergedQueryResult.length() > 0) {
                return mergedQueryResult.toString();
            }
        }

        return null;
    }
}
