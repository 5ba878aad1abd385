/*
 * Holds up to three MobileNetwork$Setting values, generic, national and area, and converts them
 * between several forms. The Object constructor accepts another instance, a Parcel, a positional
 * Object[] or, as a last resort, any object whose fields of those names can be read through
 * MobileNetwork.getFieldFromObject. The text form writes the three settings in order into one
 * character stream, and constructFromReader reads them back in the same order. writeToParcel, the
 * Parcel constructor and the preference cache all use that text form. invertUi builds a copy in
 * which one setting is inverted.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;

public class MobileNetwork$DataRoamingSetting implements Parcelable {

    public MobileNetwork$DataRoamingSetting() {
    }

    public MobileNetwork$Setting generic;
    public MobileNetwork$Setting national;
    public MobileNetwork$Setting area;

    /**
     * A null argument leaves all three fields null with no error. Otherwise an
     * IllegalArgumentException is thrown only when no path succeeds.
     */
    public MobileNetwork$DataRoamingSetting(Object settings) {
        boolean success = false;

        if (settings != null) {
            if (settings instanceof MobileNetwork$DataRoamingSetting) {
                MobileNetwork$DataRoamingSetting copyOne = (MobileNetwork$DataRoamingSetting)settings;
    
                if (copyOne.generic != null) {
                    // Each present setting is built as a new MobileNetwork$Setting instance and
                    // not shared with the source.
                    this.generic = new MobileNetwork$Setting(copyOne.generic);
                }
                if (copyOne.national != null) {
                    this.national = new MobileNetwork$Setting(copyOne.national);
                }
                if (copyOne.area != null) {
                    this.area = new MobileNetwork$Setting(copyOne.area);
                }
    
                success = true;
            } else  if (settings instanceof Parcel) {
                String parcelSetting = ((Parcel)settings).readString();
    
                // An empty parcel string leaves every field null and still counts as success.
                if (!TextUtils.isEmpty(parcelSetting)) {
                    CharArrayReader reader = new CharArrayReader(parcelSetting.toCharArray());
                    MobileNetwork$DataRoamingSetting.constructFromReader(reader, this);
                }
    
                success = true;
            } else if (settings instanceof Object[]) {
                // Elements map by position to generic, national and area. A shorter array leaves
                // the rest null, and null elements are skipped. The first element that fails to
                // convert stops the sequence and sends the array to the reflection fallback,
                // keeping any fields already set.
                Object[] arraySettings = (Object[])settings;
                success = true;
                int end = 0;
    
                if (arraySettings.length > end) {
                    if (arraySettings[end] != null) {
                        try {
                            this.generic = new MobileNetwork$Setting(arraySettings[end]);
                        } catch (Throwable e) {
                            success = false;
                        }
                    }
                    end++;
                }
                if (success && arraySettings.length > end) {
                    if (arraySettings[end] != null) {
                        try {
                            this.national = new MobileNetwork$Setting(arraySettings[end]);
                        } catch (Throwable e) {
                            success = false;
                        }
                    }
                    end++;
                }
                if (success && arraySettings.length > end) {
                    if (arraySettings[end] != null) {
                        try {
                            this.area = new MobileNetwork$Setting(arraySettings[end]);
                        } catch (Throwable e) {
                            success = false;
                        }
                    }
                }
            }
    
            if (!success) {
                // fall back to reading the fields by reflection; a field that can be read counts as success
                try {
                    // Each field is read on its own, so one that cannot be read does not stop the
                    // others. The constructor rejects the argument only when all three reads
                    // throw.
                    Object generic = MobileNetwork.getFieldFromObject(settings, "generic");
                    success = true;
                    if (generic != null) {
                        this.generic = new MobileNetwork$Setting(generic);
                    }
                } catch (Throwable e) {}
    
                try {
                    Object national = MobileNetwork.getFieldFromObject(settings, "national");
                    success = true;
                    if (national != null) {
                        this.national = new MobileNetwork$Setting(national);
                    }
                } catch (Throwable e) {}
    
                try {
                    Object area = MobileNetwork.getFieldFromObject(settings, "area");
                    success = true;
                    if (area != null) {
                        this.area = new MobileNetwork$Setting(area);
                    }
                } catch (Throwable e) {}
    
            }

            if (!success) {
                throw new IllegalArgumentException(settings.toString());
            }
        }
    }

    /**
     * Reads three settings in turn from the same reader into returns, or into a new instance when
     * returns is null. A null or exhausted reader gives back returns unchanged, which may be null.
     * A failure partway through keeps the settings already read.
     */
    static MobileNetwork$DataRoamingSetting constructFromReader(CharArrayReader reader, MobileNetwork$DataRoamingSetting returns) {
        try {
            if (reader != null && reader.ready()) {
                if (returns == null) {
                    returns = new MobileNetwork$DataRoamingSetting();
                }
                returns.generic  = MobileNetwork$Setting.constructFromReader(reader, null);
                returns.national = MobileNetwork$Setting.constructFromReader(reader, null);
                returns.area     = MobileNetwork$Setting.constructFromReader(reader, null);
            }
        } catch (Throwable e) {}

        return returns;
    }

    /**
     * Builds a three-slot array in the same generic, national, area order that the Object[]
     * constructor reads, with null for each missing setting.
     */
    final Object convertToObject() {
        Object[] ret = new Object[3];

        if (this.generic != null) {
            ret[0] = generic.convertToObject();
        }
        if (this.national != null) {
            ret[1] = national.convertToObject();
        }
        if (this.area != null) {
            ret[2] = area.convertToObject();
        }

        return ret;
    }

    /**
     * The write order has to match the read order in constructFromReader, because fields are read
     * back by position.
     */
    static void fillIntoWriter(CharArrayWriter writer, MobileNetwork$DataRoamingSetting settings) {
        if (settings != null) {
            MobileNetwork$Setting.fillIntoWriter(writer, settings.generic);
            MobileNetwork$Setting.fillIntoWriter(writer, settings.national);
            MobileNetwork$Setting.fillIntoWriter(writer, settings.area);
        }
    }

    /**
     * Inverts only the first present setting, in generic, national, area order, and copies the
     * later ones. Returns null for a null source, when all three settings are null, or when the
     * chosen inversion gives null. Example: with generic null and national and area set, the
     * result holds the inverted national and a copied area.
     */
    static MobileNetwork$DataRoamingSetting invertUi(MobileNetwork$DataRoamingSetting source) {
        MobileNetwork$DataRoamingSetting ret = null;

        if (source != null) {
            ret = new MobileNetwork$DataRoamingSetting();
            if (source.generic != null) {
                ret.generic = MobileNetwork$Setting.invertUi(source.generic);
                if (ret.generic == null) {
                    ret = null;
                } else {
                    if (source.national != null) {
                        ret.national = new MobileNetwork$Setting(source.national);
                    }
                    if (source.area != null) {
                        ret.area = new MobileNetwork$Setting(source.area);
                    }
                }

            } else if (source.national != null) {
                ret.national = MobileNetwork$Setting.invertUi(source.national);
                if (ret.national == null) {
                    ret = null;
                } else {
                    if (source.area != null) {
                        ret.area = new MobileNetwork$Setting(source.area);
                    }
                }

            } else if (source.area != null) {
                ret.area = MobileNetwork$Setting.invertUi(source.area);
                if (ret.area == null) {
                    ret = null;
                }
            } else {
                ret = null;
            }
        }

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int additional) {
        // The whole object goes into the parcel as one string, which the Parcel constructor reads
        // back. A null parcel writes nothing.
        if (out != null) {
            CharArrayWriter writer = new CharArrayWriter();
            fillIntoWriter(writer, this);
            out.writeString(writer.toString());
        }
    }

    /**
     * Lets parcel readers rebuild instances through DataRoamingSettingCreator.
     */
    public static final Creator<MobileNetwork$DataRoamingSetting> CREATOR = new DataRoamingSettingCreator();
}
