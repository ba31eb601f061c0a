/*
 * Stand-in for the Reservoir cache library (com.anupcowkur.reservoir), which no registry reached here serves.
 * A small working replacement: each object is kept as a Gson file under the app's cache dir; the async calls run
 * off the main thread, in order, and call back on the main thread.
 */
package com.anupcowkur.reservoir;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Reservoir {
	private static final Gson GSON = new Gson();
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static File sDir;

	/**
	 * maxSize is ignored in this stub, so cached files are never trimmed, unlike Reservoir, which
	 * uses it as the size cap of its disk cache.
	 */
	public static synchronized void init(Context context, long maxSize) {
		sDir = new File(context.getCacheDir(), "reservoir");
		sDir.mkdirs();
	}

	private static File file(String key) {
		if (sDir == null)
			throw new IllegalStateException("Reservoir.init was not called");
		return new File(sDir, Integer.toHexString(key.hashCode()) + ".json");
	}

	private static <T> T get(String key, Type type) throws Exception {
		File f = file(key);
		if (!f.exists())
			throw new FileNotFoundException("No cached entry for " + key);
		return GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), type);
	}

	public static <T> T get(String key, Class<T> classOfT) throws Exception {
		return get(key, (Type) classOfT);
	}

	public static <T> void getAsync(final String key, final Type type, final ReservoirGetCallback<T> callback) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final T value = get(key, type);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(value);
						}
					});
				} catch (final Exception e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e);
						}
					});
				}
			}
		});
	}

	public static <T> void getAsync(String key, Class<T> classOfT, ReservoirGetCallback<T> callback) {
		getAsync(key, (Type) classOfT, callback);
	}

	public static void putAsync(final String key, final Object object, ReservoirPutCallback callback) {
		run(new Task() {
			@Override
			public void run() throws Exception {
				Files.write(file(key).toPath(), GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
			}
		}, callback);
	}

	public static void deleteAsync(final String key, ReservoirDeleteCallback callback) {
		run(new Task() {
			@Override
			public void run() throws Exception {
				File f = file(key);
				if (f.exists() && !f.delete())
					throw new IOException("Cannot delete " + key);
			}
		}, callback);
	}

	public static void clearAsync(ReservoirClearCallback callback) {
		run(new Task() {
			@Override
			public void run() throws Exception {
				File[] files = sDir.listFiles();
				if (files != null)
					for (File f : files)
						f.delete();
			}
		}, callback);
	}

	private interface Task {
		void run() throws Exception;
	}

	/** What the put, delete and clear callbacks have in common. */
	interface Done {
		void onSuccess();

		void onFailure(Exception e);
	}

	private static void run(final Task task, final Done done) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					task.run();
				} catch (Exception e) {
					error = e;
				}
				if (done == null)
					return;
				final Exception result = error;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (result == null)
							done.onSuccess();
						else
							done.onFailure(result);
					}
				});
			}
		});
	}
}
