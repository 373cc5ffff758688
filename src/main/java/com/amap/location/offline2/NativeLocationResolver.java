/*
 * Computes an offline position from a cell cache entry and a Wi-Fi query through two native calls,
 * preferring the Wi-Fi result over the cell ("file") result. The cell result is computed first,
 * and its position is handed to the Wi-Fi call as a coarse hint. Both results are stored back on
 * the entry and the query, and the usage counters read them from there. Each native reply is
 * parsed as comma-separated longitude, latitude and integer accuracy.
 */
package com.amap.location.offline2;

import com.amap.location.offline.core.model.CellCacheEntry;
import com.amap.location.offline.core.model.LocationQuery;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

public class NativeLocationResolver {
  
  public static AmapLocationNetwork resolve(
    CellCacheEntry entry,
    LocationQuery query,
    int accuracy
  ) {
    // The cell result must come first because its coordinates become the coarse position for the
    // Wi-Fi call, and the cell accuracy is passed as reliability.
    AmapLocationNetwork fileLocation = resolveFile(entry);
    AmapLocationNetwork wifiLocation = resolveWifi(fileLocation, query, accuracy, entry.accuracy);
    
    // The results are written back even when null, so callers and the counters below see what this
    // pass actually produced.
    entry.location = fileLocation;
    query.location = wifiLocation;
    
    AmapLocationNetwork result;
    if (wifiLocation != null) {
      result = wifiLocation;
    } else if (fileLocation != null) {
      result = fileLocation;
    } else {
      result = null;
    }
    
    // The counters are nested: 100501 counts any cell key, 100503 counts only found entries, and
    // 100505 counts only entries that produced a position.
    if (!TextUtils.isEmpty(entry.key)) {
      UpTunnel.addCount(100501);
      if (entry.found) {
        UpTunnel.addCount(100503);
        if (entry.location != null) {
          UpTunnel.addCount(100505);
        }
      }
    }
    
    if (query.wifiCount > 0) {
      UpTunnel.addCount(100502);
      if (query.hitCount > 0) {
        // Hits are compared with the accuracy argument: with accuracy 3, two hits count 100514 and
        // three or more count 100504.
        if (query.hitCount >= accuracy) {
          UpTunnel.addCount(100504);
        } else {
          UpTunnel.addCount(100514);
        }
        if (query.location != null) {
          UpTunnel.addCount(100506);
        }
      }
    }
    
    if (result != null) {
      // The retype is set on whichever result is returned, whether it came from Wi-Fi or from the
      // cell.
      result.setRetype("1");
    }
    
    return result;
  }
  
  private static AmapLocationNetwork resolveFile(CellCacheEntry entry) {
    AmapLocationNetwork location = null;
    
    // This uses the same gate as the correction path: the entry must be found and have a
    // confidence above 60.
    if (entry.found && entry.confidence > 60) {
      try {
        // native接口
        String res = AmapContext.getNativeAbility()
          .gcl(entry.lng, entry.lat, entry.accuracy);
        if (res != null) {
          // Fewer than three fields, or non-numeric text, throws and is logged below. The result
          // is assigned only after all three fields parse, so a partly filled object is never
          // returned.
          String[] ass = res.split(",");
          AmapLocationNetwork parsed = new AmapLocationNetwork();
          parsed.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
          parsed.setCoord("0");
          // The "file" cache type lets OfflineLocator drop cell-only results for new requests.
          parsed.setCacheType("file");
          
          parsed.setLongitude(Double.parseDouble(ass[0]));
          parsed.setLatitude(Double.parseDouble(ass[1]));
          parsed.setAccuracy(Integer.parseInt(ass[2]));
          location = parsed;
        }
      } catch (Throwable t) {
        ALLog.d(t);
      }
    }
    
    return location;
  }
  
  private static AmapLocationNetwork resolveWifi(
    AmapLocationNetwork coarse,
    LocationQuery query,
    int accuracy,
    int reliability
  ) {
    AmapLocationNetwork location = null;
    // The native Wi-Fi call runs only when at least one key hit was recorded.
    if (query.hitKeys.length() > 0) {
      String ass = query.hitKeys.toString();
      String coarsePosition = null;
      if (coarse != null) {
        // The hint has the form "lng,lat" and stays null when the cell gave no result.
        coarsePosition = coarse.getLongitude() + "," + coarse.getLatitude();
      }
      
      try {
        // native接口
        String res = AmapContext.getNativeAbility()
          .gwl(ass, query.hitCount, accuracy, coarsePosition, reliability);
        if (res != null) {
          String[] multi = res.split(",");
          AmapLocationNetwork parsed = new AmapLocationNetwork();
          parsed.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
          parsed.setCoord("0");
          parsed.setCacheType("wifioff");
          
          parsed.setLongitude(Double.parseDouble(multi[0]));
          parsed.setLatitude(Double.parseDouble(multi[1]));
          parsed.setAccuracy(Integer.parseInt(multi[2]));
          location = parsed;
        }
      } catch (Throwable t) {
        ALLog.d(t);
      }
    }
    
    return location;
  }
  
}
