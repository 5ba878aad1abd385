/*
 * Stand-in for the phone's SIM cards and modem, which the lock screen reaches only through hidden
 * platform calls: HTC's internal telephony service ("htctelephonyinternal", IHtcTelephonyInternal:
 * getDetailIccStatus, getSubsidyLockTypes, supplySimPin, supplySimPuk, supplySubsidyLockPin) and
 * the HTC framework's ITelephonyWrapper (supplyPinReportResult, supplyPukReportResult). It keeps,
 * per slot, the card's PIN and PUK with their attempts left, whether the PIN is still awaited, and
 * the network (subsidy) lock: its PIN, the lock types still pending and the attempts left. Each
 * change of a slot's state is told to the listener and broadcast as telephony does
 * (android.intent.action.SIM_STATE_CHANGED, sticky). The subscription of slot N is N + 1.
 */
package com.android.internal.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class SimCardsStandIn extends IHtcTelephonyInternal.Stub {
    public static final String SERVICE = "htctelephonyinternal";
    public static final int SLOTS = 2;
    static final int PIN_ATTEMPTS = 3;
    static final int PUK_ATTEMPTS = 10;
    static final int NETWORK_LOCK_ATTEMPTS = 10;

    /** Told of each change of a slot's state (a TelephonyManager.SIM_STATE_* value). */
    public interface Listener {
        void onSimStateChanged(int slot, int subId, int simState);
    }

    private static final class Card {
        String pin;
        String puk;
        boolean pinAwaited;
        int pinLeft = PIN_ATTEMPTS;
        int pukLeft = PUK_ATTEMPTS;
        String networkPin;
        int networkLocks;
        int networkLeft = NETWORK_LOCK_ATTEMPTS;

        int state() {
            if (pukLeft <= 0) {
                return TelephonyManager.SIM_STATE_PERM_DISABLED;
            } else if (pinLeft <= 0) {
                return TelephonyManager.SIM_STATE_PUK_REQUIRED;
            } else if (pinAwaited) {
                return TelephonyManager.SIM_STATE_PIN_REQUIRED;
            } else if (networkLocks != 0) {
                return TelephonyManager.SIM_STATE_NETWORK_LOCKED;
            }
            return TelephonyManager.SIM_STATE_READY;
        }
    }

    private final Context mContext;
    private final Card[] mCards = new Card[SLOTS];
    private Listener mListener;

    /** A phone with one card, without PIN lock, in the first slot. */
    public SimCardsStandIn(Context context) {
        mContext = context;
        mCards[0] = new Card();
    }

    public synchronized void setListener(Listener listener) {
        mListener = listener;
    }

    public int getSubId(int slot) {
        return slot + 1;
    }

    /**
     * Puts the cards in: one spec per slot, separated by ';'. A slot's spec is "absent" (or empty)
     * for no card, "ready" for a card without PIN lock, or comma-separated settings: pin=PIN
     * (the card waits for it), puk=PUK, pinleft=N, pukleft=N, nck=PIN of the network lock,
     * locks=the pending network lock types (a mask, 1 when only nck is given), nckleft=N.
     * Each slot then reports its state.
     */
    public void insert(String spec) {
        String[] slots = spec.split(";", -1);
        for (int slot = 0; slot < SLOTS; slot++) {
            String s = slot < slots.length ? slots[slot].trim() : "";
            Card card = null;
            if (!s.isEmpty() && !s.equals("absent")) {
                card = new Card();
                for (String setting : s.split(",")) {
                    String[] kv = setting.trim().split("=", 2);
                    String value = kv.length > 1 ? kv[1].trim() : "";
                    switch (kv[0].trim()) {
                        case "ready": break;
                        case "pin": card.pin = value; card.pinAwaited = true; break;
                        case "puk": card.puk = value; break;
                        case "pinleft": card.pinLeft = Integer.parseInt(value); break;
                        case "pukleft": card.pukLeft = Integer.parseInt(value); break;
                        case "nck":
                            card.networkPin = value;
                            if (card.networkLocks == 0) {
                                card.networkLocks = 1;
                            }
                            break;
                        case "locks": card.networkLocks = Integer.parseInt(value); break;
                        case "nckleft": card.networkLeft = Integer.parseInt(value); break;
                        default: throw new IllegalArgumentException("SIM setting: " + setting);
                    }
                }
            }
            synchronized (this) {
                mCards[slot] = card;
            }
            report(slot);
        }
    }

    /** The state of a slot, a TelephonyManager.SIM_STATE_* value. */
    public synchronized int getSimState(int slot) {
        Card card = mCards[slot];
        return card == null ? TelephonyManager.SIM_STATE_ABSENT : card.state();
    }

    private int slotOf(int subId) {
        int slot = subId - 1;
        return slot >= 0 && slot < SLOTS ? slot : 0;
    }

    private int slotOf(Bundle in) {
        Object sub = in != null ? in.get(PhoneConstants.SUBSCRIPTION_KEY) : null;
        return sub instanceof Number ? slotOf(((Number) sub).intValue()) : 0;
    }

    /* ---------------- IHtcTelephonyInternal ---------------- */

    @Override
    public Bundle generalGetter(String key, Bundle in) {
        int slot = slotOf(in);
        Bundle out = new Bundle();
        synchronized (this) {
            Card card = mCards[slot];
            if (card == null) {
                return out;
            }
            if ("getDetailIccStatus".equals(key)) {
                out.putIntArray(key, new int[] { card.pinLeft, card.pukLeft });
            } else if ("getSubsidyLockTypes".equals(key)) {
                out.putInt(key, card.networkLocks);
            } else {
                return null;
            }
        }
        return out;
    }

    @Override
    public Bundle generalSetter(String key, Bundle in) {
        int slot = slotOf(in);
        boolean status;
        if ("supplySimPin".equals(key)) {
            status = supplyPin(slot, in.getString("pin"))[0] == PhoneConstants.PIN_RESULT_SUCCESS;
        } else if ("supplySimPuk".equals(key)) {
            status = supplyPuk(slot, in.getString("puk"), in.getString("pin"))[0]
                    == PhoneConstants.PIN_RESULT_SUCCESS;
        } else if ("supplySubsidyLockPin".equals(key)) {
            status = supplyNetworkLockPin(slot, Integer.parseInt(in.getString("subsidylocktype", "0")),
                    in.getString("subsidypin"));
        } else {
            return null;
        }
        Bundle out = new Bundle();
        out.putBoolean("status", status);
        return out;
    }

    /* ---------------- the framework's ITelephony calls ---------------- */

    /** {result (PhoneConstants.PIN_*), attempts left} for the card of the subscription. */
    public int[] supplyPinReportResult(int subId, String pin) {
        return supplyPin(slotOf(subId), pin);
    }

    public int[] supplyPukReportResult(int subId, String puk, String newPin) {
        return supplyPuk(slotOf(subId), puk, newPin);
    }

    private int[] supplyPin(int slot, String pin) {
        int[] result;
        synchronized (this) {
            Card card = mCards[slot];
            if (card == null || card.state() != TelephonyManager.SIM_STATE_PIN_REQUIRED) {
                return new int[] { PhoneConstants.PIN_GENERAL_FAILURE, -1 };
            }
            if (card.pin.equals(pin)) {
                card.pinAwaited = false;
                card.pinLeft = PIN_ATTEMPTS;
                result = new int[] { PhoneConstants.PIN_RESULT_SUCCESS, card.pinLeft };
            } else {
                card.pinLeft--;
                result = new int[] { PhoneConstants.PIN_PASSWORD_INCORRECT, card.pinLeft };
            }
        }
        report(slot);
        return result;
    }

    private int[] supplyPuk(int slot, String puk, String newPin) {
        int[] result;
        synchronized (this) {
            Card card = mCards[slot];
            if (card == null || card.state() != TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                return new int[] { PhoneConstants.PIN_GENERAL_FAILURE, -1 };
            }
            if (card.puk != null && card.puk.equals(puk) && newPin != null && !newPin.isEmpty()) {
                card.pin = newPin;
                card.pinAwaited = false;
                card.pinLeft = PIN_ATTEMPTS;
                card.pukLeft = PUK_ATTEMPTS;
                result = new int[] { PhoneConstants.PIN_RESULT_SUCCESS, card.pukLeft };
            } else {
                card.pukLeft--;
                result = new int[] { PhoneConstants.PIN_PASSWORD_INCORRECT, card.pukLeft };
            }
        }
        report(slot);
        return result;
    }

    /** Lifts one pending network lock type with the network lock PIN. */
    private boolean supplyNetworkLockPin(int slot, int lockType, String pin) {
        boolean ok;
        synchronized (this) {
            Card card = mCards[slot];
            if (card == null || card.networkLeft <= 0 || (card.networkLocks & lockType) == 0
                    || lockType == 0) {
                return false;
            }
            ok = card.networkPin.equals(pin);
            if (ok) {
                card.networkLocks &= ~lockType;
                card.networkLeft = NETWORK_LOCK_ATTEMPTS;
            } else {
                card.networkLeft--;
            }
        }
        report(slot);
        return ok;
    }

    /* ---------------- reporting ---------------- */

    /** What each slot last reported; an empty slot has nothing to tell until a card comes. */
    private final int[] mReported = { TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_ABSENT };

    /** Tells the listener and broadcasts the slot's state when it is not the one last told. */
    private void report(int slot) {
        Listener listener;
        int state;
        synchronized (this) {
            state = getSimState(slot);
            if (mReported[slot] == state) {
                return;
            }
            mReported[slot] = state;
            listener = mListener;
        }
        if (listener != null) {
            listener.onSimStateChanged(slot, getSubId(slot), state);
        }
        Intent intent = new Intent(TelephonyIntents.ACTION_SIM_STATE_CHANGED);
        String iccState;
        String reason = null;
        switch (state) {
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: iccState = "LOCKED"; reason = "PIN"; break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: iccState = "LOCKED"; reason = "PUK"; break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: iccState = "LOCKED"; reason = "NETWORK"; break;
            case TelephonyManager.SIM_STATE_PERM_DISABLED: iccState = "ABSENT"; reason = "PERM_DISABLED"; break;
            case TelephonyManager.SIM_STATE_READY: iccState = "READY"; break;
            default: iccState = "ABSENT"; break;
        }
        intent.putExtra("ss", iccState);
        if (reason != null) {
            intent.putExtra("reason", reason);
        }
        intent.putExtra(PhoneConstants.SLOT_KEY, slot);
        intent.putExtra(PhoneConstants.SUBSCRIPTION_KEY, getSubId(slot));
        intent.putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, slot);
        intent.putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, getSubId(slot));
        mContext.sendStickyBroadcast(intent);
    }
}
