/*
 * Keeps the cell and Wi-Fi cache entries in step with observed positions: the save methods hand
 * entries straight to the CacheStore singleton, and correctWithCache compares cached positions
 * against a supplied network location. For the cell entry and for each qualifying Wi-Fi entry,
 * correctWithCache builds a point from the native cd values scaled by 1e6 and passes it through
 * transformCoord. It then invalidates any entry whose point lies farther away than the two
 * accuracies combined. Mismatches are reported through UpTunnel with block code 100038, as one
 * message for the cell and one combined message for all Wi-Fi entries.
 */
package com.amap.location.offline2;

import com.amap.location.offline.LocationContext;
import com.amap.location.offline.util.LocationEncoder;
import com.amap.location.offline.core.model.CellCacheEntry;
import com.amap.location.offline.core.model.LocationQuery;
import com.amap.location.offline.core.model.WifiCacheEntry;
import com.amap.location.offline.core.store.CacheStore;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.ArrayList;
import java.util.List;

public class CorrectionHelper {
  
  public static void saveCell(CellCacheEntry entry) {
    CacheStore.getInstance().updateCell(entry);
  }
  
  public static void saveQuery(LocationQuery query) {
    CacheStore.getInstance().updateWifis(query);
  }
  
  public static void correctWithCache(
    LocationContext context,
    CellCacheEntry cell,
    LocationQuery query,
    AmapLocationNetwork location,
    String desc
  ) {
    // A null location, or one whose isCorrect flag is false, leaves every cache entry untouched.
    if (location == null || !location.isCorrect()) {
      return;
    }
    
    double llng, llat;
    // correct for CellCacheEntry
    if (cell.found && cell.confidence > 60) {
      try {
        // The native value is divided by 1e6, so a returned 116397000 becomes 116.397 degrees.
        llng = AmapContext.getNativeAbility().cd(cell.lng) / 1e6;
        llat = AmapContext.getNativeAbility().cd(cell.lat) / 1e6;
        AmapLocationNetwork chunkLoc = new AmapLocationNetwork();
        chunkLoc.setLongitude(llng);
        chunkLoc.setLatitude(llat);
        chunkLoc.setAccuracy(cell.accuracy);
        
        // 坐标转换
        chunkLoc = transformCoord(context, chunkLoc);
        
        // transformCoord returns null when coordType is 4 and no usable conversion is available,
        // and in that case the cell check is skipped.
        if (chunkLoc != null) {
          double distance = location.distanceTo(chunkLoc);
          // The allowed gap is the sum of both accuracies: with a location accuracy of 30 and a
          // cell accuracy of 500, a distance of 600 m invalidates the cell but 500 m does not.
          if (distance > location.getAccuracy() + cell.accuracy) {
            CacheStore.getInstance().invalidateCell(cell);
            String original = LocationEncoder.encode(location);
            String message = desc + "," + original + "," + distance + "," + cell.toString();
            message = "cellCorrect: " + message;
            UpTunnel.reportBlockData(100038, message.getBytes());
          }
        }
      } catch (final Exception ignored) {
      }
    }
    
    // correct for WifiCacheEntry
    List<Double> distances = new ArrayList<>();
    // distances and wifis are appended together, so index i in one list matches index i in the
    // other when the report is built.
    List<WifiCacheEntry> wifis = new ArrayList<>();
    // Each Wi-Fi entry is checked on its own, and an exception or a null transform skips only that
    // entry.
    for (WifiCacheEntry entry : query.wifis.values()) {
      if (entry.found && entry.confidence > 60) {
        try {
          llng = AmapContext.getNativeAbility().cd(entry.lng) / 1e6;
          llat = AmapContext.getNativeAbility().cd(entry.lat) / 1e6;
          
          AmapLocationNetwork ast = new AmapLocationNetwork();
          ast.setLongitude(llng);
          ast.setLatitude(llat);
          ast.setAccuracy(entry.accuracy);
          
          // 坐标转换
          ast = transformCoord(context, ast);
          if (ast == null) {
            continue;
          }
          
          double distance = location.distanceTo(ast);
          if (distance > location.getAccuracy() + entry.accuracy) {
            CacheStore.getInstance().invalidateWifi(entry);
            distances.add(distance);
            wifis.add(entry);
          }
        } catch (final Exception ignored) {
        }
      }
    }
    
    // report all wifis
    if (wifis.size() > 0) {
      // All mismatched Wi-Fi entries go into a single message: desc, the encoded location, then
      // one "[distance,entry]," group per entry.
      StringBuilder logBuilder = new StringBuilder();
      logBuilder.append(desc);
      logBuilder.append(",");
      logBuilder.append(LocationEncoder.encode(location));
      logBuilder.append(",");
      
      for (int i = 0; i < wifis.size(); i++) {
        logBuilder.append("[");
        logBuilder.append(distances.get(i));
        logBuilder.append(",");
        logBuilder.append(wifis.get(i).toString());
        logBuilder.append("],");
      }
      
      String message = "wifiCorrect: " + logBuilder.toString();
      UpTunnel.reportBlockData(100038, message.getBytes());
    }
  }
  
  private static AmapLocationNetwork transformCoord(
    LocationContext context,
    AmapLocationNetwork location
  ) {
    if (location == null) {
      return location;
    } else if (context.coordType == 4) {
      AmapLocationNetwork network = null;
      if (context.coordConverter != null) {
        double[] result = context.coordConverter.convert(
          new double[] { location.getLatitude(), location.getLongitude() }
        );
        if (result != null && result.length >= 2) {
          network = new AmapLocationNetwork();
          network.setLatitude(result[0]);
          network.setLongitude(result[1]);
        }
      }
      return network;
    } else {
      // Any other coordType returns the point unchanged.
      return location;
    }
  }
  
}
