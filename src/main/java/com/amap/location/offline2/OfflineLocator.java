/*
 * Runs offline positioning from a fingerprint of cells and Wi-Fi scans, records every lookup in
 * the cache store, and checks cached entries against locations supplied from outside. locate looks
 * up the cell entry and builds a Wi-Fi query from the strongest fresh scans. Unless interval is
 * set, it resolves a position natively, then logs, saves and filters the result. correct builds
 * the same lookup data and passes it to CorrectionHelper. For product 8, start creates a
 * background thread whose looper callback sets handler later; until then, and after stop, saves
 * run on the calling thread. updateCount is shared across saves and triggers periodic flushes of
 * the store.
 */
package com.amap.location.offline2;

import com.amap.location.offline.LocationConfig;
import com.amap.location.offline.LocationContext;
import com.amap.location.offline.record.CacheRecorder;
import com.amap.location.offline.util.LocationEncoder;
import com.amap.location.offline.util.KeyHashes;
import com.amap.location.offline.core.model.CellCacheEntry;
import com.amap.location.offline.core.model.LocationQuery;
import com.amap.location.offline.core.model.WifiCacheEntry;
import com.amap.location.offline.core.store.CacheStore;
import com.amap.location.offline.core.cache.OfflineCacheManager;
import com.amap.location.cell.LocationKeyUtil;
import com.amap.location.core.LocationSettings;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfflineLocator {
  
  private LocationContext context;
  private LocationConfig config;
  private OfflineCacheManager cache;
  
  /**
   * This counts saves since the last flush and is reset once it passes 20.
   */
  private int updateCount = 0;
  
  /**
   * One shared comparator sorts scans with the strongest RSSI first.
   */
  private WifiRssiComparator wifiComparator = new WifiRssiComparator();
  
  // 产品8使用后台线程存储缓存数据;其他产品直接在调用线程中存储
  private AmapHandlerThread handlerThread;
  /**
   * This is set asynchronously from the looper callback, so it can still be null right after
   * start; locate checks for null and saves inline when it is.
   */
  private AmapHandler handler;
  
  public OfflineLocator(LocationContext context, LocationConfig config) {
    this.context = context;
    this.config = config;
    this.cache = new OfflineCacheManager(context, config);
  }
  
  public void stop() {
    cache.stop();
    
    // The background thread exists only for product 8. Clearing the handler first drops pending
    // saves and sends later saves inline.
    if (HeaderConfig.getProductId() == 8) {
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
        handler = null;
      }
      
      if (handlerThread != null) {
        handlerThread.quitThread();
      }
    }
  }
  
  public void pause() {
    cache.pause();
  }
  
  public void resume() {
    cache.resume();
  }
  
  public void start() {
    cache.start();
    
    if (HeaderConfig.getProductId() == 8) {
      handlerThread = AmapContext.getHandlerThreadManager()
        .createHandlerThread("offlineTrainLocatioin",
          10, new OnLooperPrepared() {
            @Override
            public void onAmapLooperPrepared(AmapLooper looper) {
              handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
            }
          });
      
      handlerThread.start();
    }
  }
  
  /**
   * When interval is true, native resolving is skipped and the result is null, but the lookup, the
   * log line and the save still run. An accuracy above 0 marks a new request.
   */
  public AmapLocationNetwork locate(AmapFps fps, int accuracy, boolean interval) {
    try {
      CellCacheEntry cell = lookupCache(fps);
      LocationQuery query = buildCellWifiQuery(fps);
      
      AmapLocationNetwork result = null;
      if (!interval) {
        result = NativeLocationResolver.resolve(cell, query, accuracy);
      }
      
      String logBlock = buildLogLine(fps, result, query, cell, accuracy, interval);
      logBlock = "locoff:" + logBlock;
      ALLog.i("offcore", logBlock);
      if (config.isReportEnabled()) {
        UpTunnel.reportBlockData(100524, logBlock.getBytes());
      }
      
      // The same cell and query objects built above are captured, so a background save stores
      // exactly what this call looked up and resolved.
      if (HeaderConfig.getProductId() == 8 && handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            saveResult(cell, query);
          }
        });
      } else {
        saveResult(cell, query);
      }
      
      // An accuracy of 0 or below is not a new request, so cell-only "file" results still pass the
      // filter.
      boolean isNewRequest = accuracy > 0;
      return countAndFilter(isNewRequest, result);
    } catch (Throwable t) {
      // Any failure, including one from resolving or saving, makes locate return null.
      ALLog.e("offcore", t);
    }
    return null;
  }
  
  private LocationQuery buildCellWifiQuery(AmapFps fps) {
    LocationQuery query = new LocationQuery();
    String key = encodeWifis(fps, query);
    // The comma-joined key string and the query's entry map are filled in together by encodeWifis
    // before the store fills the query.
    CacheStore.getInstance().fillWifis(key, query);
    return query;
  }
  
  private void saveResult(CellCacheEntry cell, LocationQuery query) {
    CorrectionHelper.saveCell(cell);
    CorrectionHelper.saveQuery(query);
    
    CacheRecorder.getInstance().record(cell);
    
    updateCount++;
    // The count goes from 1 to 21 and then resets, so the store is flushed on every 21st save.
    if (updateCount > 20) {
      CacheStore.getInstance().flush();
      updateCount = 0;
    }
  }
  
  public void correct(AmapFps fps, AmapLocationNetwork location, String detail) {
    if (location == null || config == null) {
      return;
    }
    // A location whose accuracy value is larger than the configured limit is too coarse to correct
    // the cache with.
    if (location.getAccuracy() > config.getCorrectAccuracyLimit()) {
      return;
    }
    
    CellCacheEntry cell = lookupCache(fps);
    LocationQuery query = buildCellWifiQuery(fps);
    CorrectionHelper.correctWithCache(context, cell, query, location, detail);
  }
  
  private CellCacheEntry lookupCache(AmapFps fps) {
    String key = LocationKeyUtil.getBestCellString(fps);
    // The store receives both the best cell string and its hash.
    long hash = KeyHashes.hash(key);
    
    CellCacheEntry entry = CacheStore.getInstance().getCellEntry(key, hash);
    return entry;
  }
  
  private String encodeWifis(AmapFps fps, LocationQuery query) {
    StringBuilder sb = new StringBuilder();
    
    // An empty scan yields an empty key and a query with wifiCount 0 and no entries.
    if (fps.wifis.size() <= 0) {
      return sb.toString();
    }

    // 1. 过滤过期的wifi
    List<AmapWifi> filteredList = new ArrayList<>();
    for (AmapWifi wifi : fps.wifis) {
      if (wifi != null) {
        long currentTs = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        long lastTs = wifi.lastUpdateUtcMills;
        int maxTs = LocationSettings.getInstance().getWifiMaxAgeSeconds();
        // The age is truncated to whole seconds and must be strictly below the maximum: with a
        // maximum of 30, an age of 30.9 s becomes 30 and is dropped, while 29.9 s becomes 29 and
        // is kept.
        int seconds = (int) ((currentTs - lastTs) / 1000);
        if (seconds < maxTs) {
          filteredList.add(wifi);
        }
      }
    }

    // 2. 降序, 最响的放在前面
    Collections.sort(filteredList, wifiComparator);

    // 3. 取高响度wifi进行判断
    int maxCount = 30;
    int end = Math.min(filteredList.size(), maxCount);
    // wifiCount is set before unencodable MACs are skipped, so it can exceed the number of keys
    // actually encoded.
    query.wifiCount = end;    // 发送到native查询的wifi的个数

    boolean first = true;
    for (int i = 0; i < end; i++) {
      AmapWifi wifi = filteredList.get(i);
      if (wifi != null) {
        long wifiKey = LocationKeyUtil.encodeMacLong(wifi.mac);
        // A key of -1 is skipped entirely, adding neither a comma nor a map entry.
        if (wifiKey == -1L) {
          continue;
        }
        // encode
        if (first) {
          first = false;
        } else {
          // Commas go only between keys, as in "k1,k2,k3".
          sb.append(',');
        }
        sb.append(wifiKey);
        
        // cache entry
        WifiCacheEntry entry = new WifiCacheEntry();
        entry.key = wifiKey;
        entry.mac = wifi.mac;
        entry.rssi = wifi.rssi;
        // If two scans encode to the same key, the later entry replaces the earlier one in the
        // map, while the key appears twice in the string.
        query.wifis.put(wifiKey, entry);
      }
    }

    return sb.toString();
  }
  
  public static class WifiRssiComparator implements Comparator<AmapWifi> {
    
    /**
     * Being private, the constructor lets only OfflineLocator create instances.
     */
    private WifiRssiComparator() {
    }
    
    public int compareByRssi(AmapWifi lhs, AmapWifi rhs) {
      // The arguments are reversed to sort in descending order, so -40 comes before -70.
      return Integer.compare(rhs.rssi, lhs.rssi);
    }
    
    @Override
    public int compare(AmapWifi lhs, AmapWifi rhs) {
      return compareByRssi(lhs, rhs);
    }
  }
  
  /**
   * Here query means a new request. Such requests drop "file" results and count 100507; every
   * other non-null result counts 100035 for new requests or 100036 otherwise.
   */
  private AmapLocationNetwork countAndFilter(boolean query, AmapLocationNetwork loc) {
    if (loc == null) {
      return null;
    }
    
    // 新请求不返回 file 类型的结果
    if (query && "file".equals(loc.getCacheType())) {
      UpTunnel.addCount(100507);
      return null;
    }
    
    if (query) {
      UpTunnel.addCount(100035);
    } else {
      UpTunnel.addCount(100036);
    }
    return loc;
  }
  
  private String buildLogLine(
    AmapFps fps,
    AmapLocationNetwork location,
    LocationQuery query,
    CellCacheEntry info,
    int accuracy,
    boolean interval
  ) {
    // The fields are separated by ';': time, accuracy, interval, main cells in braces, encoded
    // location, the Wi-Fi map and the cache entry. Any exception yields an empty string.
    try {
      StringBuilder sb = new StringBuilder();
      sb.append(AmapContext.getPlatformStatus().getCurrentTimeMillis());
      sb.append(';');
      sb.append(accuracy);
      sb.append(';');
      sb.append(interval);
      sb.append(';');
      
      // cell info
      sb.append('{');
      for (AmapCell cell : fps.cells) {
        // Only cells that are both newApi and main are written, joined with no separator.
        if (!cell.newApi) {
          continue;
        }
        if (cell.main) {
          sb.append(cell.toString());
        }
      }
      sb.append("};");
      
      // location
      String locationInfo = LocationEncoder.encode(location);
      sb.append(locationInfo);
      sb.append(';');
      
      // query wifi info
      sb.append(query.wifis.toString());
      sb.append(';');
      
      // cache info
      sb.append(info.toString());
      
      return sb.toString();
    } catch (Exception e) {
      ALLog.d(e);
    }
    return "";
  }
  
}
