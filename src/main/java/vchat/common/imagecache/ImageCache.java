/*
 * Two-level bitmap cache kept as one lazily created instance. It pairs a 4 MB in-memory LruCache,
 * weighed by bitmap byte counts, with a 10 MB DiskLruCache in a directory the caller gives,
 * storing bitmaps as PNG. init must run before getBitmap, putToMemory or loadFromDisk, since
 * memoryCache is null until then. The disk methods quietly do nothing when the disk cache failed
 * to open, and loadFromDisk copies each decoded bitmap into memory so a later getBitmap finds it.
 */
package vchat.common.imagecache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import vchat.common.imagecache.disk.DiskLruCache;

public class ImageCache {
	/**
	 * The field is volatile so that the double-checked locking in getInstance hands other threads
	 * a fully constructed instance.
	 */
	private static volatile ImageCache instance;
	private LruCache<String, Bitmap> memoryCache;
	private DiskLruCache diskCache;

	/**
	 * One options object is shared by every loadFromDisk call, and its defaults are left
	 * unchanged.
	 */
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	public static ImageCache getInstance() {
		if (instance == null) {
			synchronized (ImageCache.class) {
				if (instance == null) {
					instance = new ImageCache();
				}
			}
		}
		return instance;
	}

	public void putToDisk(String key, Bitmap bitmap) {
		DiskLruCache.Snapshot snapshot = null;
		OutputStream os = null;

		if (diskCache == null) {
			return;
		}
		try {
			snapshot = diskCache.get(key);
			// A key already on disk is kept as it is, so putToDisk never overwrites an existing
			// entry.
			if (snapshot == null) {
				DiskLruCache.Editor editor = diskCache.edit(key);
				if (editor != null) {
					boolean written = false;
					try {
						os = editor.newOutputStream(0);

						// PNG is lossless, so the quality value of 90 has no effect on the output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
						written = true;
					} finally {
						// If compress throws, the edit is aborted before the exception propagates,
						// so commit is not reached.
						if (!written) {
							editor.abort();
						}
					}
					editor.commit();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void putToMemory(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	public void init(Context context, String cacheDir) {
		Context applicationContext = context.getApplicationContext();
		Set<SoftReference<Bitmap>> guarded = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());

		ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = mgr.getMemoryClass();

		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

		// Memory cache is fixed at 4 MB
		memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override protected int sizeOf(String key, Bitmap value) {
				// Above KitKat the allocation size counts reused buffer capacity. For example, a
				// 100x100 ARGB_8888 bitmap weighs 40,000 bytes, so about 104 of them fit in the 4
				// MB limit.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					return value.getAllocationByteCount();
				} else {
					return value.getByteCount();
				}
			}
		};


		try {
			// One value per entry (index 0), capped at 10 MB. If opening fails, diskCache stays
			// null; loadFromDisk then finds nothing and putToDisk writes nothing.
			diskCache = DiskLruCache.open(new File(cacheDir), -1, 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	public Bitmap getBitmap(String key) {
		// This only looks in memory and returns null on a miss, so callers must fall back to
		// loadFromDisk themselves.
		return memoryCache.get(key);
	}


	/**
	 * Returns null when there is no disk cache, when the key is missing, when decoding fails, or
	 * on an IOException.
	 */
	public Bitmap loadFromDisk(String key, Bitmap inBitmap) {
		DiskLruCache.Snapshot snapshot = null;

		if (diskCache == null) {
			return null;
		}
		try {
			snapshot = diskCache.get(key);
			if (snapshot == null) {
				return null;
			} else {
				InputStream inputStream = snapshot.getInputStream(0);
				// The stream is read fully here, before the finally block closes the snapshot.
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
				return bitmap;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return null;
	}
}
