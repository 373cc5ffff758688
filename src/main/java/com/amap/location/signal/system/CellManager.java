/*
 * Reads the phone's cellular state through TelephonyManager: the surrounding cells, and the data
 * network's type, operator and signal. It also pushes cell, signal-strength and data-connection
 * changes to one AmapCellListener. One instance lives per application context and is rebuilt by
 * getInstance when ContextProvider's context changes. addCellStatusListener replaces the earlier
 * listener and registers a TelephonyCallback whose events run on the caller's looper through an
 * executor, which requestCellUpdate reuses. toAmapCells turns each known CellInfo into an AmapCell
 * subtype and stamps every cell with its registration state and one shared time.
 */
package com.amap.location.signal.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.signal.impl.util.LooperUtil;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.cell.AmapCellListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The system TelephonyManager: the cells around the phone as AmapCell beans, the data network, and
 * cell, signal-strength and data-connection changes for one listener.
 */
@SuppressLint("MissingPermission")
public class CellManager {
    /**
     * Volatile so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile CellManager sInstance;
    /**
     * The context this instance belongs to, compared by identity in getInstance; a different
     * context gets a new instance.
     */
    private final Object owner = ContextProvider.getContext();
    /**
     * The single listener. It is written under the lock but read without it by the callbacks and
     * requestCellUpdate, which copy it to a local first so each call uses one value throughout.
     */
    private AmapCellListener listener;
    /**
     * Posts work to the handler of the looper given at registration; null until
     * addCellStatusListener first runs.
     */
    private Executor executor;
    /**
     * The callback registered with TelephonyManager, kept so removeCellStatusListener can
     * unregister it; null when none is registered.
     */
    private CellCallback callback;

    /** One per application context: a new start (a new process's context) gets a new one. */
    public static CellManager getInstance() {
        CellManager instance = sInstance;
        // Checked again under the lock so racing callers build just one instance.
        if (instance == null || instance.owner != ContextProvider.getContext()) {
            synchronized (CellManager.class) {
                instance = sInstance;
                if (instance == null || instance.owner != ContextProvider.getContext()) {
                    instance = new CellManager();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Looked up from the current context each time instead of being held.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) ContextProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Reads the shared listener field at each event, so events that arrive after removal are
     * dropped.
     */
    private class CellCallback extends TelephonyCallback implements TelephonyCallback.CellInfoListener,
            TelephonyCallback.SignalStrengthsListener, TelephonyCallback.DataConnectionStateListener {
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            AmapCellListener l = listener;
            if (l != null) {
                l.onCellInfoChanged(toAmapCells(cellInfo));
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            AmapCellListener l = listener;
            if (l != null && signalStrength != null) {
                // Uses the first entry of getCellSignalStrengths; with no entries, asu falls back
                // to 99 and dBm to Integer.MAX_VALUE, the platform's values for unknown.
                int asu = signalStrength.getCellSignalStrengths().isEmpty() ? 99
                        : signalStrength.getCellSignalStrengths().get(0).getAsuLevel();
                int dbm = signalStrength.getCellSignalStrengths().isEmpty() ? Integer.MAX_VALUE
                        : signalStrength.getCellSignalStrengths().get(0).getDbm();
                // The level is SignalStrength's overall bar count, 0 to 4.
                l.onSignalStrengthsChanged(dbm, asu, signalStrength.getLevel());
            }
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            // State and network type are not passed on; the listener only learns that something
            // changed and must query again, for example through getNetworkType.
            AmapCellListener l = listener;
            if (l != null) {
                l.onDataConnectionStateChanged();
            }
        }
    }

    public synchronized boolean addCellStatusListener(AmapCellListener cellListener, AmapLooper looper) {
        // Removes the listener stored now, not the new one; this is what unregisters the old
        // callback, because removeCellStatusListener acts only when its argument matches the
        // stored listener. With nothing stored it returns false and nothing is unregistered.
        removeCellStatusListener(listener);
        listener = cellListener;
        // A null looper, or one without a platform Looper, falls back to the main looper through
        // LooperUtil.toLooper.
        final Handler handler = new Handler(LooperUtil.toLooper(LooperUtil.unwrap(looper)));
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
        try {
            // If registration throws, for example below API 31, the callback is cleared and false
            // is returned, but the listener and executor stay set, so requestCellUpdate still
            // reports to that listener.
            callback = new CellCallback();
            telephony().registerTelephonyCallback(executor, callback);
            return true;
        } catch (Exception e) {
            ALLog.w("cellmgr", "register cell callback", e);
            callback = null;
            return false;
        }
    }

    public synchronized boolean removeCellStatusListener(AmapCellListener cellListener) {
        // Only the stored listener can be removed; null or any other listener returns false and
        // changes nothing.
        if (cellListener == null || cellListener != listener) {
            return false;
        }
        listener = null;
        // An unregister failure is logged and ignored, so the state is still cleared.
        if (callback != null) {
            try {
                telephony().unregisterTelephonyCallback(callback);
            } catch (Exception e) {
                ALLog.d(e);
            }
            callback = null;
        }
        return true;
    }

    public List<AmapCell> getCellList() {
        try {
            // Any exception, such as a missing permission, gives an empty list rather than null.
            return toAmapCells(telephony().getAllCellInfo());
        } catch (Exception e) {
            ALLog.w("cellmgr", "getAllCellInfo", e);
            return new ArrayList<AmapCell>();
        }
    }

    /** Asks the modem for fresh cells; the listener gets them through onCellInfoChanged. */
    public boolean requestCellUpdate() {
        // Listener and executor are copied at call time, so the reply goes to the listener stored
        // now even if it is replaced before the modem answers. With no executor yet, the work
        // looper's executor is used; with no listener the request is still made and its result is
        // dropped.
        final AmapCellListener l = listener;
        Executor ex = executor;
        if (ex == null) {
            ex = LooperUtil.getExecutor();
        }
        try {
            telephony().requestCellInfoUpdate(ex, new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> cellInfo) {
                    if (l != null) {
                        l.onCellInfoChanged(toAmapCells(cellInfo));
                    }
                }
            });
            return true;
        } catch (Exception e) {
            ALLog.w("cellmgr", "requestCellInfoUpdate", e);
            return false;
        }
    }

    /** TelephonyManager's network type of the data connection. */
    public int getNetworkType() {
        try {
            // Any exception, such as a missing permission, gives NETWORK_TYPE_UNKNOWN, which
            // getNetworkFineType maps to 0.
            return telephony().getDataNetworkType();
        } catch (Exception e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /** The generation of the mobile network: 2, 3, 4 or 5, 0 when unknown. */
    public int getNetworkFineType() {
        // Example: NETWORK_TYPE_HSPAP gives 3, and IWLAN counts as 4 along with LTE.
        switch (getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /** 0 no network, 1 mobile data, 2 Wi-Fi (or another unmetered link). */
    public int getNetworkCoarseType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) ContextProvider.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No capabilities, as when no network is active, give 0.
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return 0;
            }
            // A cellular transport gives 1; any other transport, such as Wi-Fi or Ethernet, gives
            // 2.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 1;
            }
            return 2;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getNetworkOperator() {
        try {
            // The platform value is the MCC followed by the MNC; a failure gives an empty string.
            return telephony().getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }

    /** On mobile data with at most one bar of signal. */
    public boolean isBadNetwork() {
        // Only mobile data can count as bad; Wi-Fi or no network returns false.
        if (getNetworkCoarseType() != 1) {
            return false;
        }
        try {
            SignalStrength strength = telephony().getSignalStrength();
            // Levels run 0 to 4, so 0 or 1 counts as bad; a missing strength or an error counts as
            // not bad.
            return strength != null && strength.getLevel() <= 1;
        } catch (Exception e) {
            return false;
        }
    }

    static List<AmapCell> toAmapCells(List<CellInfo> infos) {
        List<AmapCell> cells = new ArrayList<AmapCell>();
        // A null list, which getAllCellInfo can return, gives an empty list.
        if (infos == null) {
            return cells;
        }
        // The clock is read once for the whole batch, so every cell in a list shares the same
        // update time.
        long now = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        for (CellInfo info : infos) {
            AmapCell cell = toAmapCell(info);
            // Cell types toAmapCell does not handle, such as TD-SCDMA, give null and are skipped.
            if (cell != null) {
                // main records whether the phone is registered on this cell.
                cell.main = info.isRegistered();
                cell.newApi = true;
                cell.lastUpdateUtcMills = now;
                cells.add(cell);
            }
        }
        return cells;
    }

    /**
     * A missing or non-numeric MCC or MNC string becomes Integer.MAX_VALUE, the same unavailable
     * value the platform uses for the int fields. Example: "310" gives 310, while null or "" gives
     * Integer.MAX_VALUE.
     */
    private static int parse(String s) {
        try {
            return s == null ? Integer.MAX_VALUE : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private static AmapCell toAmapCell(CellInfo info) {
        if (info instanceof CellInfoLte) {
            // Each branch copies identity and signal fields as the platform reports them, so
            // fields the platform does not know keep its unavailable values.
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            AmapCellLte lte = new AmapCellLte();
            lte.mcc = parse(id.getMccString());
            lte.mnc = parse(id.getMncString());
            lte.tac = id.getTac();
            lte.ci = id.getCi();
            lte.pci = id.getPci();
            lte.earfcn = id.getEarfcn();
            lte.signalStrength = ((CellInfoLte) info).getCellSignalStrength().getDbm();
            lte.asuLevel = ((CellInfoLte) info).getCellSignalStrength().getAsuLevel();
            lte.rsrp = ((CellInfoLte) info).getCellSignalStrength().getRsrp();
            lte.rsrq = ((CellInfoLte) info).getCellSignalStrength().getRsrq();
            lte.rssnr = ((CellInfoLte) info).getCellSignalStrength().getRssnr();
            lte.timingAdvance = ((CellInfoLte) info).getCellSignalStrength().getTimingAdvance();
            return lte;
        }
        if (info instanceof CellInfoNr) {
            // CellInfoNr returns the base CellIdentity and CellSignalStrength types, hence the
            // casts to the NR subtypes.
            CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
            CellSignalStrengthNr ss = (CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength();
            AmapCellNr nr = new AmapCellNr();
            nr.mcc = parse(id.getMccString());
            nr.mnc = parse(id.getMncString());
            nr.tac = id.getTac();
            // getNci returns a long, unlike the int cell ids of the other types.
            nr.nci = id.getNci();
            nr.pci = id.getPci();
            nr.nrarfcn = id.getNrarfcn();
            nr.signalStrength = ss.getDbm();
            nr.asuLevel = ss.getAsuLevel();
            nr.ssRsrp = ss.getSsRsrp();
            nr.ssRsrq = ss.getSsRsrq();
            nr.ssSinr = ss.getSsSinr();
            return nr;
        }
        if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            AmapCellWcdma wcdma = new AmapCellWcdma();
            wcdma.mcc = parse(id.getMccString());
            wcdma.mnc = parse(id.getMncString());
            wcdma.lac = id.getLac();
            wcdma.cid = id.getCid();
            wcdma.psc = id.getPsc();
            wcdma.uarfcn = id.getUarfcn();
            wcdma.signalStrength = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
            wcdma.asuLevel = ((CellInfoWcdma) info).getCellSignalStrength().getAsuLevel();
            return wcdma;
        }
        if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            AmapCellGsm gsm = new AmapCellGsm();
            gsm.mcc = parse(id.getMccString());
            gsm.mnc = parse(id.getMncString());
            gsm.lac = id.getLac();
            gsm.cid = id.getCid();
            gsm.bsic = id.getBsic();
            gsm.arfcn = id.getArfcn();
            gsm.signalStrength = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
            gsm.asuLevel = ((CellInfoGsm) info).getCellSignalStrength().getAsuLevel();
            gsm.timingAdvance = ((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance();
            return gsm;
        }
        if (info instanceof CellInfoCdma) {
            // CDMA cells carry no MCC or MNC; they are identified by system, network and
            // base-station ids, and the base station's latitude and longitude are in quarter
            // seconds of arc, not degrees.
            CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
            AmapCellCdma cdma = new AmapCellCdma();
            cdma.sid = id.getSystemId();
            cdma.nid = id.getNetworkId();
            cdma.bid = id.getBasestationId();
            cdma.latitude = id.getLatitude();
            cdma.longitude = id.getLongitude();
            cdma.signalStrength = ((CellInfoCdma) info).getCellSignalStrength().getDbm();
            cdma.asuLevel = ((CellInfoCdma) info).getCellSignalStrength().getAsuLevel();
            return cdma;
        }
        // Unknown CellInfo subtypes give null, which toAmapCells skips.
        return null;
    }
}
