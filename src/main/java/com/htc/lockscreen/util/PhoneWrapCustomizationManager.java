/*
 * Answers device-customization questions for the lock screen. It opens named customization readers
 * through one shared static manager and reads integer or boolean keys from the "system" reader.
 * getRegion, getSkuId and getRadioType each fetch a new system reader and read one key with a
 * fallback. The is... predicates compare those results against the constant tables in the nested
 * classes. A null reader never throws here, because PhoneWrapCustomizationReader returns the
 * fallback: Global for region, HTC_GENERIC for SKU and UMTS for radio type. Only isChina is
 * stored; every other answer is read again on each call.
 */
package com.htc.lockscreen.util;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

/**
 * The wrapper class of HtcWrapCustomizationManager
 * 
 */
public class PhoneWrapCustomizationManager {

	/**
	 * Shared by every static getter and by the isChina initializer; it is created at class load,
	 * before isChina is evaluated, and never replaced.
	 */
	private static HtcWrapCustomizationManager mManager = new HtcWrapCustomizationManager();

	/**
	 * Values read under the key radio_type; in this class only getRadioType, isCdmaLtePhone and
	 * isLtePhone use them.
	 */
	public static class RadioType {
		public static final String KEY = "radio_type";
		public static final int UMTS = 1;
		public static final int CDMA = 2;
		public static final int TDSCDMA = 3;
		public static final int UMTS_LTE = 4;
		public static final int CDMA_LTE = 5;
		public static final int GSM_GSM = 6;
		public static final int GSM_CDMA = 7;
		public static final int WORLDPHONE_LTE_BOUND_CDMA = 8;
		public static final int TDSCDMA_TDLTE = 9;
		public static final int WORLDPHONE_GSM = 10;
	}

	/**
	 * Values read under the key region by getRegion; China (3) equals SYSTEM_REGION_CHINA.
	 */
	public static class RegionId {
		public static final String KEY = "region";
		public static final int Global = 0;
		public static final int North_America = 1;
		public static final int South_America = 2;
		public static final int China = 3;
		public static final int Japan = 4;
		public static final int Asia = 5;
		public static final int Europe = 6;
		public static final int Arabic = 7;
		public static final int HK = 8;
		public static final int TW = 9;
		public static final int MMR = 10;
		public static final int Pacific = 11;
		public static final int Middle_East = 12;
	}

	/**
	 * Values read under the key sku_id by getSkuId. The numbering skips 20, so a stored 20 makes
	 * every SKU predicate below false.
	 */
	public static class SkuID {
		public static final String KEY = "sku_id";
		public static final int HTC_GENERIC = 0;
		public static final int GLOBALIVE_WWE = 1;
		public static final int HTC_ISR = 2;
		public static final int HTC_WWE_FOR_US_BRIGHTPOINT = 3;
		public static final int HTC_WWE_MMR = 4;
		public static final int BELL_MOBILITY_WWE = 5;
		public static final int BRIGHTSTARUS_WWE = 6;
		public static final int CINGULAR_USA = 7;
		public static final int CRICKET_US = 8;
		public static final int ROGERS_WWE = 9;
		public static final int SPRINT_WWE = 10;
		public static final int TMOUS = 11;
		public static final int UTSTARCOM_WWE_GENERIC = 12;
		public static final int VERIZON_WWE = 13;
		public static final int BRIGHTSTAR_AMX_SPA = 14;
		public static final int BRIGHTSTAR_SPA = 15;
		public static final int BRIGHTSTAR_TELCEL_SPA = 16;
		public static final int BRIGHTSTAR_TELEFONICA = 17;
		public static final int HTC_LA_AMX_SPA = 18;
		public static final int HTC_LA_ENTEL_SPA = 19;
		public static final int HTC_LA_ESN_TELCEL = 21;
		public static final int HTC_LA_IUSACELL_MX_SPA = 22;
		public static final int HTC_LA_SPA = 23;
		public static final int HTC_LA_TELEFONICA_SPA = 24;
		public static final int HTCCN_CHS = 25;
		public static final int HTCCN_CHS_CMCC = 26;
		public static final int HTCCN_CHS_CT = 27;
		public static final int HTCCN_CHS_CT_LAB = 28;
		public static final int HTCCN_CHS_CU = 29;
		public static final int HTCCN_CHS_LAB = 30;
		public static final int KDDI_JP = 31;
		public static final int HTC_ASIA_AUS = 32;
		public static final int HTC_ASIA_INDIA = 33;
		public static final int HTC_ASIA_SEA_WWE = 34;
		public static final int HTC_ASIA_WWE = 35;
		public static final int OPTUS_AU = 36;
		public static final int TELSTRA_WWE = 37;
		public static final int TELUS_WWE = 38;
		public static final int BOUYGUES_FR = 39;
		public static final int H3G_AT = 40;
		public static final int H3G_UK = 41;
		public static final int HTC_EUROPE = 42;
		public static final int HTC_RUS = 43;
		public static final int O2_DE = 44;
		public static final int O2_UK = 45;
		public static final int ORANGE_CH_GENERIC = 46;
		public static final int ORANGE_ES = 47;
		public static final int ORANGE_FR = 48;
		public static final int ORANGE_PL = 49;
		public static final int ORANGE_UK = 50;
		public static final int TELECOM_NZ_WWE = 51;
		public static final int TIM_IT_TELECOM_ITALIAN = 52;
		public static final int TMO_AT = 53;
		public static final int TMO_AT_TELERING = 54;
		public static final int TMO_CZ = 55;
		public static final int TMO_DE = 56;
		public static final int TMO_NL = 57;
		public static final int TMO_PL = 58;
		public static final int TMO_UK = 59;
		public static final int VODA_HUTCH_AU = 60;
		public static final int VODAFONE_AT = 61;
		public static final int VODAFONE_CH_GER = 62;
		public static final int VODAFONE_FRA_FR = 63;
		public static final int VODAFONE_GER_DE = 64;
		public static final int VODAFONE_NL = 65;
		public static final int VODAFONE_PTG = 66;
		public static final int VODAFONE_SPA_ES = 67;
		public static final int VODAFONE_UK = 68;
		public static final int HTC_ARABIC = 69;
		public static final int HTC_ASIA_HK_CHT = 70;
		public static final int CHUNGHWA_TELECOM = 71;
		public static final int FET_TW = 72;
		public static final int HTC_ASIA_TW = 73;
		public static final int TWM_TW = 74;
		public static final int APTG_TW = 75;
		public static final int H3G_ITA = 76;
		public static final int H3G_SWE = 77;
		public static final int HTC_WWE_MMR_UT = 78;
		public static final int KDDI_ODM_JP = 79;
		public static final int KT_KR = 80;
		public static final int METROPCS_US = 81;
		public static final int OPENMOBILE_US = 82;
		public static final int ORANGE_ES_CAT_CATALONIAN = 83;
		public static final int ORANGE_FR_B2B_TLS = 84;
		public static final int SPRINT_WWE_BOOST = 85;
		public static final int TMO_GR = 86;
		public static final int US_CELLULAR_WWE = 87;
		public static final int VIRGIN_MOBILE = 88;
		public static final int VODAFONE_AU = 89;
		public static final int VODAFONE_GR = 90;
		public static final int VODAFONE_ITA_IT = 91;
		public static final int VODAFONE_UK_NFC = 92;
		public static final int VODAFONE_ZA_WWE_VODACOM = 93;
		public static final int CELLSOUTH_WWE = 94;
		public static final int ENTERPRISE_CHT_TW = 95;
		public static final int TSMC_TW = 96;
		public static final int TELEFONICA = 97;
		public static final int SPRINT_WWE_VM = 98;
	}

	/**
	 * Same value as RegionId.China; used only by the isChina initializer.
	 */
	public static final int SYSTEM_REGION_CHINA = 3;
	/**
	 * Reader names are public and not final, so reassigning one changes which reader the matching
	 * getter opens from then on.
	 */
	public static String READER_NAME_SYSTEM = "system";
	public static String READER_NAME_PHONE = "phone";
	public static String READER_NAME_TELEPHONY = "Android_Telephony";
	public static String READER_NAME_MESSAGE = "Message";
	public static String READER_NAME_RIL = "Android_Ril";
	/**
	 * Evaluated once, when the class is first loaded, so a later region change is not seen. It
	 * relies on mManager already being set. Static fields initialize in textual order,
	 * so moving this line above mManager would make getRegion() hit a null manager.
	 */
	public static boolean isChina = getRegion() == SYSTEM_REGION_CHINA;

	/**
	 * Every reader getter funnels through here with main version 1; reads of the result go through
	 * PhoneWrapCustomizationReader, which substitutes the fallback when the reader is null.
	 */
	public static HtcWrapCustomizationReader getCustomizationReader(String readerName, int mainVersion) {
		return mManager.getCustomizationReader(readerName, mainVersion, false);
	}

	public static HtcWrapCustomizationReader getMessageReader() {
		return getCustomizationReader(READER_NAME_MESSAGE, 1);
	}

	public static HtcWrapCustomizationReader getPhoneReader() {
		return getCustomizationReader(READER_NAME_PHONE, 1);
	}

	/**
	 * Opens a fresh system reader on each call; with no system reader the answer is UMTS (1).
	 */
	public static int getRadioType() {
		return PhoneWrapCustomizationReader.
		        readInteger(getSystemReader(), RadioType.KEY, RadioType.UMTS);
	}

	/**
	 * With no system reader this returns Global (0), so isChina comes out false.
	 */
	public static int getRegion() {
		return PhoneWrapCustomizationReader.readInteger(getSystemReader(), RegionId.KEY, RegionId.Global);
	}

	public static HtcWrapCustomizationReader getRilReader() {
		return getCustomizationReader(READER_NAME_RIL, 1);
	}

	/**
	 * Falls back to HTC_GENERIC (0), so isGenericSku is true whenever no system reader is
	 * available.
	 */
	public static int getSkuId() {
		return PhoneWrapCustomizationReader.readInteger(getSystemReader(), SkuID.KEY, SkuID.HTC_GENERIC);
	}

	public static HtcWrapCustomizationReader getSystemReader() {
		return getCustomizationReader(READER_NAME_SYSTEM, 1);
	}

	public static HtcWrapCustomizationReader getTelephonyReader() {
		return getCustomizationReader(READER_NAME_TELEPHONY, 1);
	}

	/**
	 * Same test as isUtStartComGenericSku (SKU 12).
	 */
	public static boolean isACGSku() {
		return getSkuId() == SkuID.UTSTARCOM_WWE_GENERIC;
	}

	/**
	 * Same test as isCingularUSASku (SKU 7).
	 */
	public static boolean isATTSku() {
		return getSkuId() == SkuID.CINGULAR_USA;
	}

	public static boolean isAptgtwSku() {
		return getSkuId() == SkuID.APTG_TW;
	}

	public static boolean isAsiaIndiaSku() {
		return getSkuId() == SkuID.HTC_ASIA_INDIA;
	}

	/**
	 * Accepts six SKUs: 32 to 35, 70 and 73. Each comparison calls getSkuId again, so on a
	 * non-matching device the system reader is opened six times.
	 */
	public static boolean isAsiaSku() {
		return getSkuId() == SkuID.HTC_ASIA_AUS || getSkuId() == SkuID.HTC_ASIA_INDIA
		        || getSkuId() == SkuID.HTC_ASIA_SEA_WWE || getSkuId() == SkuID.HTC_ASIA_WWE
		        || getSkuId() == SkuID.HTC_ASIA_HK_CHT || getSkuId() == SkuID.HTC_ASIA_TW;
	}

	public static boolean isBMSku() {
		return getSkuId() == SkuID.BELL_MOBILITY_WWE;
	}

	public static boolean isBoostSku() {
		return getSkuId() == SkuID.SPRINT_WWE_BOOST;
	}

	public static boolean isBrightStarTelcelSPASku() {
		return getSkuId() == SkuID.BRIGHTSTAR_TELCEL_SPA;
	}

	/**
	 * True only for radio type 5, which is also one of the four types isLtePhone accepts.
	 */
	public static boolean isCdmaLtePhone() {
		return getRadioType() == RadioType.CDMA_LTE;
	}

	public static boolean isCellSouthSku() {
		return getSkuId() == SkuID.CELLSOUTH_WWE;
	}

	public static boolean isCHSSku() {
		return getSkuId() == SkuID.HTCCN_CHS;
	}

	public static boolean isCKTSku() {
		return getSkuId() == SkuID.CRICKET_US;
	}

	public static boolean isCMCCSku() {
		return getSkuId() == SkuID.HTCCN_CHS_CMCC;
	}

	public static boolean isCTSku() {
		return getSkuId() == SkuID.HTCCN_CHS_CT;
	}

	public static boolean isCUSku() {
		return getSkuId() == SkuID.HTCCN_CHS_CU;
	}

	public static boolean isCingularUSASku() {
		return getSkuId() == SkuID.CINGULAR_USA;
	}

	public static boolean isGenericSku() {
		return getSkuId() == SkuID.HTC_GENERIC;
	}

	public static boolean isGlobaliveSku() {
		return getSkuId() == SkuID.GLOBALIVE_WWE;
	}

	/**
	 * Matches SKUs 40 and 41 only; H3G_ITA (76) and H3G_SWE (77) are not part of this test.
	 */
	public static boolean isH3GSku() {
		return getSkuId() == SkuID.H3G_AT || getSkuId() == SkuID.H3G_UK;
	}

	public static boolean isHtcEurope() {
		return getSkuId() == SkuID.HTC_EUROPE;
	}

	public static boolean isKDDISku() {
		return getSkuId() == SkuID.KDDI_JP;
	}

	/**
	 * True for radio types 5, 4, 8 and 9; the UMTS fallback (1) gives false. Like isAsiaSku, it
	 * rereads the radio type for every comparison.
	 */
	public static boolean isLtePhone() {
		return getRadioType() == RadioType.CDMA_LTE || getRadioType() == RadioType.UMTS_LTE
		        || getRadioType() == RadioType.WORLDPHONE_LTE_BOUND_CDMA || getRadioType() == RadioType.TDSCDMA_TDLTE;
	}

	public static boolean isMPCSSku() {
		return getSkuId() == SkuID.METROPCS_US;
	}

	/**
	 * Reads the boolean key for_nel from the system reader instead of comparing a SKU id; false
	 * when there is no reader.
	 */
	public static boolean isNELLabSku() {
		return PhoneWrapCustomizationReader.readBoolean(getSystemReader(), "for_nel", false);
	}

	public static boolean isOpenMobileSku() {
		return getSkuId() == SkuID.OPENMOBILE_US;
	}

	public static boolean isOrangeFrSku() {
		return getSkuId() == SkuID.ORANGE_FR;
	}

	/**
	 * Covers five SKUs: 48 and 50 through the two helpers, plus 47, 46 and 49.
	 * ORANGE_ES_CAT_CATALONIAN (83) and ORANGE_FR_B2B_TLS (84) are not included.
	 */
	public static boolean isOrangeSku() {
		return isOrangeFrSku() || isOrangeUkSku() || getSkuId() == SkuID.ORANGE_ES
		        || getSkuId() == SkuID.ORANGE_CH_GENERIC || getSkuId() == SkuID.ORANGE_PL;
	}

	public static boolean isOrangeUkSku() {
		return getSkuId() == SkuID.ORANGE_UK;
	}

	public static boolean isRogerSku() {
		return getSkuId() == SkuID.ROGERS_WWE;
	}

	/**
	 * Groups SKUs 85, 10 and 98, so it is true whenever isBoostSku, isSprintSku or isVMSku is.
	 */
	public static boolean isSprintGroupSku() {
		return getSkuId() == SkuID.SPRINT_WWE_BOOST || getSkuId() == SkuID.SPRINT_WWE
		        || getSkuId() == SkuID.SPRINT_WWE_VM;
	}

	public static boolean isSprintSku() {
		return getSkuId() == SkuID.SPRINT_WWE;
	}

	public static boolean isTelstraSku() {
		return getSkuId() == SkuID.TELSTRA_WWE;
	}

	public static boolean isTelusSku() {
		return getSkuId() == SkuID.TELUS_WWE;
	}

	public static boolean isTmoDeSku() {
		return getSkuId() == SkuID.TMO_DE;
	}

	public static boolean isTmoNlSku() {
		return getSkuId() == SkuID.TMO_NL;
	}

	public static boolean isTmoPlSku() {
		return getSkuId() == SkuID.TMO_PL;
	}

	public static boolean isTmousSku() {
		return getSkuId() == SkuID.TMOUS;
	}

	public static boolean isUtStartComGenericSku() {
		return getSkuId() == SkuID.UTSTARCOM_WWE_GENERIC;
	}

	public static boolean isVMSku() {
		return getSkuId() == SkuID.SPRINT_WWE_VM;
	}

	public static boolean isVodafoneFraSku() {
		return getSkuId() == SkuID.VODAFONE_FRA_FR;
	}

	public static boolean isVerizonSku() {
		return getSkuId() == SkuID.VERIZON_WWE;
	}

	/**
	 * Returns false without reading any customization, whatever getRadioType reports.
	 */
	public static boolean isWorldPhone() {
		return false;
	}

	/**
	 * Also a constant false; no reader is consulted.
	 */
	public static boolean isWorldPhoneLteOnCdma() {
		return false;
	}

	/**
	 * Delegates straight to the shared manager; no customization reader or fallback is involved.
	 */
	public static String readCID() {
		return mManager.readCID();
	}
}
