/*
 * Supplies Android-backed platform queries: battery level, clocks, class loaders, CPU ABI, storage
 * space, broadcast subscriptions and copying of bundled assets to disk. Most methods catch
 * failures, log them and return a sentinel such as -1, 0 or false instead of throwing. The
 * receivers map ties each listener to the one BroadcastReceiver created for it. This lets
 * registerReceiver ignore repeat registrations and lets unregisterReceiver find the receiver to
 * remove.
 */
package com.amap.location.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.support.AmapContext;
import com.amap.location.support.common.IBroadcastListener;
import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhonePlatformStatus implements IPlatformStatus {
	
	/**
	 * Static, so the value is shared by all instances; "unknow" is the sentinel for a value not
	 * yet read.
	 */
	private static String cachedCpuAbi = "unknow";

	/**
	 * Concurrent map, so registration and unregistration may run on different threads.
	 */
	private Map<IBroadcastListener,BroadcastReceiver> receivers = new ConcurrentHashMap<IBroadcastListener,BroadcastReceiver>();

	@Override
	public int getBatteryPropertyCapacity() {
		// Remains -1 if the service lookup or the property read throws.
		int result = -1;
		try {
			BatteryManager batteryManager = (BatteryManager) ContextProvider.getContext().getSystemService(Context.BATTERY_SERVICE);
			result = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} catch (Throwable e) {
			ALLog.d(e);
		}
		return result;
	}
	
	@Override
	public long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public ClassLoader getDexClassLoader(String dexPath, String optDir, String libPath, ClassLoader parent) {
		return new DexClassLoader(dexPath, optDir, libPath, parent);
	}
	
	@Override
	public long getElapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}
	
	@Override
	public String getNativeLibraryDir() {
		return ContextProvider.getContext().getApplicationInfo().nativeLibraryDir;
	}

	@Override
	public ClassLoader getPathClassLoader() {
		return ContextProvider.getContext().getClassLoader();
	}
	
	@Override
	public String getPrimaryCpuAbi() {
		// Reads the hidden field by reflection only while the cache holds the sentinel and the API
		// level is at least 21. A failed read leaves the sentinel in place, so the next call tries
		// again; a read that returns null is cached as null.
		if("unknow".equals(this.cachedCpuAbi) && Build.VERSION.SDK_INT >= 21) {
			try {
				ApplicationInfo ai = ContextProvider.getContext().getApplicationInfo();
				Field field = Class.forName(ApplicationInfo.class.getName()).getDeclaredField("primaryCpuAbi");
				field.setAccessible(true);
				cachedCpuAbi = (String) field.get(ai);
			} catch (Throwable e) {
				ALLog.e("PhonePlatformStatus", "get cpu type error ", e);
			}
		}
		return this.cachedCpuAbi;
	}
	
	/**
	 * The setters do nothing, so the getters always report the real system clocks.
	 */
	@Override
	public void setCurrentTimeMillis(long time) {
	}

	@Override
	public void setElapsedRealtime(long time) {
	}

	@Override
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	@Override
	public long getSdcardAvailableSpace() {
		// Returns 0 when external storage is not mounted, without querying the directory.
		if (!isExternalStorageWritable()) {
			return 0;
		}

		return getAvailableBytes(ContextProvider.getContext().getExternalFilesDir(null));
	}

	@Override
	public long getSystemAvailableSpace() {
		return getAvailableBytes(ContextProvider.getContext().getFilesDir());
	}

	/**
	 * Free bytes = block size × available blocks; for example, 4096 × 1000 = 4,096,000. Any
	 * exception, including a null dir, yields 0.
	 */
	private static long getAvailableBytes(File dir) {
		try {
			StatFs stats = new StatFs(dir.getAbsolutePath());
			// 计算这个分区还有多少空间
			long nSize = 0;
			if (android.os.Build.VERSION.SDK_INT >= 18) {
				nSize = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
			} else {
				// Casts before multiplying so the product is a long; as ints, 4096 × 1,000,000
				// would overflow.
				nSize = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
			}
			return nSize;
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public void registerReceiver(final IBroadcastListener listener) {
		try {	
			if (listener == null) {
				return;
			}

			// At most one receiver per listener, so a second registration of the same listener
			// does nothing.
			if (receivers.get(listener) != null) {
				return;
			}
			IntentFilter intentFilter = new IntentFilter();
			// With an empty action, the receiver is registered with a filter that lists no
			// actions.
			if (!TextUtils.isEmpty(listener.getAction())) {
				intentFilter.addAction(listener.getAction());
			}
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						if (listener == null) {
							return;
						}
						// Each extra is read only if the listener supplies its key; otherwise the
						// defaults null, 0 and false are passed.
						String stringExtra = TextUtils.isEmpty(listener.getStringExtraKey()) ? null : intent.getStringExtra(listener.getStringExtraKey());
						long longExtra = TextUtils.isEmpty(listener.getLongExtraKey()) ? 0 : intent.getLongExtra(listener.getLongExtraKey(), 0);
						boolean booleanExtra = TextUtils.isEmpty(listener.getBooleanExtraKey()) ? false : intent.getBooleanExtra(listener.getBooleanExtraKey(), false);
						listener.onReceive(intent.getAction(), stringExtra, longExtra, booleanExtra);
					} catch (Exception e) {
						ALLog.e("PhonePlatformStatus", e);
					}
				}
			};
			// Stored so that unregisterReceiver can look the receiver up by its listener.
			receivers.put(listener, receiver);
			((Context) AmapContext.getContext()).registerReceiver(receiver, intentFilter, listener.getBroadcastPermission(), null);
		} catch (Throwable throwable) {
			ALLog.e("PhonePlatformStatus", throwable);
		}
		
	}

	@Override
	public void unregisterReceiver(IBroadcastListener listener) {
		try {
			BroadcastReceiver receiver = receivers.get(listener);
			if (receiver != null) {
				((Context) AmapContext.getContext()).unregisterReceiver(receiver);
			}
			// Removal runs even when no receiver was mapped. A null listener makes the
			// ConcurrentHashMap lookup throw, and the exception is caught and logged.
			receivers.remove(listener);
		} catch (Throwable throwable) {
			ALLog.e("PhonePlatformStatus", throwable);
		}
	}

	@Override
	public boolean releaseAssetsFile(String assetDir, String filePath) {
		try {
			// Copies recursively: an empty listing treats assetDir as a single file and copies it,
			// while a non-empty one is treated as a directory. For example, assetDir "a" with
			// children x and y recurses on "a/x" to filePath/x and on "a/y" to filePath/y. The
			// children's results are ignored, so the directory case returns true once the
			// destination exists.
			if (TextUtils.isEmpty(assetDir) || TextUtils.isEmpty(filePath)) {
				return false;
			}
			String[] list = ContextProvider.getContext().getAssets().list(assetDir);
			String fileSeparator = File.separator;
			if (list == null || list.length <= 0) {
				InputStream inputStream = ContextProvider.getContext().getAssets().open(assetDir);
				try {
					// An empty asset returns false and writes nothing.
					if (inputStream == null || inputStream.available() <= 0) {
						return false;
					}
					File file = new File(filePath);
					// Any existing file is deleted before the new contents are written.
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					IOUtils.copy(inputStream, fileOutputStream);
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
			} else {
				File destFile = new File(filePath);
				if (!destFile.exists()) {
					boolean mkdirs = destFile.mkdirs();
					if (!mkdirs) {
						return false;
					}
				}
				for (String s : list) {
					releaseAssetsFile(assetDir + fileSeparator + s, filePath + fileSeparator + s);
				}
			}
			return true;
		} catch (Exception e) {
			ALLog.d(e);
			return false;
		}
	}
}
