/*
 * Buffers formatted log lines in a queue and writes them from one background thread into an
 * AES-encrypted text file, which is rotated into numbered zip archives. log() filters by level,
 * formats the line, enqueues it and releases the semaphore. The thread started by init() wakes
 * once per release and, holding the lock, reopens or rotates the writer, drops stale entries when
 * no writer exists, and drains the queue. All state is static and shared, and nothing is queued
 * for disk until init() has opened a writer.
 */
package app.attachment;

import android.content.Context;
import android.util.Log;

import com.dornefen.ptt.PttpLogHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.click.PttpHelper;
import app.crypto.EncryptedOutputStream;

public class FileLogger {
	/**
	 * Minimum Android log priority that passes, compared against the Log constants in log().
	 */
	public static int level;
	public static boolean writerOpen;
	public static OutputStreamWriter writer;
	/**
	 * Characters written since the current file was opened, seeded from the existing file length;
	 * drives the rotation check.
	 */
	public static long currentFileSize;
	public static Context appContext;
	/**
	 * Formatted entries waiting for the log thread, kept in insertion order so the oldest is at
	 * the head.
	 */
	public static ConcurrentLinkedQueue<LogEntry> pending;
	public static boolean stopRequested;
	/**
	 * Queued entries older than this (60 s) are discarded by dropExpired() while no writer is
	 * available.
	 */
	public static long maxAgeMillis;
	/**
	 * Starts with no permits; each release in log() lets the log thread run one pass.
	 */
	public static Semaphore signal;
	public static Lock lock;
	public static Map<Integer, String> levelNames;
	public static LogListener listener;

	static {
		level = Log.DEBUG;
		writerOpen = false;
		writer = null;
		currentFileSize = 0L;
		appContext = null;
		pending = new ConcurrentLinkedQueue<>();
		stopRequested = false;
		maxAgeMillis = 60000L;
		signal = new Semaphore(0);
		lock = new ReentrantLock();
		listener = null;
		levelNames = new HashMap<Integer, String>();
		levelNames.put(Log.VERBOSE, "VERBOSE");
		levelNames.put(Log.DEBUG, "DEBUG");
		levelNames.put(Log.INFO, "INFO");
		levelNames.put(Log.WARN, "WARN");
		levelNames.put(Log.ERROR, "ERROR");
		levelNames.put(Log.ASSERT, "ASSERT");
	}

	public static class LogEntry {
		public final String message;
		/**
		 * Creation time in milliseconds, compared with maxAgeMillis by dropExpired().
		 */
		public final long timestamp;

		public LogEntry(String msg) {
			message = msg;
			timestamp = System.currentTimeMillis();
		}
	}

	/**
	 * Receives each log entry that passes the level filter.
	 */
	public interface LogListener {
		void onLog(int level, String TAG, String message);
	}

	/**
	 * Synchronized so two callers cannot start two log threads; appContext is refreshed on every
	 * call, but the native handler, writer and thread are set up only while no writer is open.
	 */
	public static synchronized void init(Context context) {
		appContext = context.getApplicationContext();
		if(writerOpen) {
			return;
		}

		// route native pttp logs into this logger
		PttpLogHandler logHandler = new PttpLogBridge();
		PttpHelper.setLogHandler(logHandler);
		// Releases the Java wrapper's ownership of the native handler, so collecting the wrapper
		// does not free the handler the native side still uses.
		logHandler.swigReleaseOwnership();

		writer = openWriter(false);
		// If the file cannot be opened, init returns without a thread; log() then queues nothing
		// and only the listener receives messages.
		if(writer != null) {
			writerOpen = true;
		} else {
			writerOpen = false;
			return;
		}
		// Start Log Thread
		new Thread(new Runnable() {
			public void run() {
				for(;;) {
					try {
						// Blocks until log() releases a permit; releases piling up during a pass
						// cause extra passes that find the queue empty.
						signal.acquire();
						lock.lock();
						// Also reopens a writer left null by an earlier failure, so dropExpired()
						// below only discards entries when reopening fails again.
						rotateIfNeeded();
						dropExpired(); // drop all pending entries that are too old without writing them
						flushPending(); // flush all pending entries to disk
						// Checked after flushing, so entries queued before the stop request are
						// still written; the break still runs finally, releasing the lock.
						if(stopRequested) {
							break;
						}
						System.gc();
					} catch(InterruptedException e) {
						e.toString();
						// request the thread to stop
						stopRequested = true;
						signal.release(); // wakeup this thread to stop it
					} catch(Exception e) {
						e.toString();
					} finally {
						lock.unlock();
					}
				}
				// stopRequested is true when caught interrupt exception. So we are now stopping the Logger
				try {
					// The closed file is then rotated into the zip archives, so shutdown archives
					// the last log.
					if(writer != null && writerOpen) {
						writer.close();
						writer = null;
						rotateFiles(getLogDir());
					}
				} catch(Exception e) {
					e.toString();
				}
			}
		}).start();
	}

	/**
	 * Closes the writer once the counted size reaches 3145728 (3 × 1024 × 1024), then opens a
	 * fresh one with rotation; a null writer is retried here too.
	 */
	public static void rotateIfNeeded() throws IOException {
		if(writer != null) {
			if(currentFileSize >= 3145728L) {
				writer.close();
				writer = null;
			}
		}
		if(writer == null) {
			writer = openWriter(true);
		}
	}

	/**
	 * Returns an appending writer over the encrypted log file, or null if any step throws; with
	 * rotate true the current file is archived first, so writing starts on an empty file.
	 */
	public static OutputStreamWriter openWriter(boolean rotate) {
		try {
			File logDir = getLogDir();
			if(rotate) {
				rotateFiles(logDir);
			}
			File myFile = new File(logDir, "DornefenLog.txt");
			if(!myFile.exists()) {
				myFile.createNewFile();
				currentFileSize = 0L;
			} else {
				// Seeding from the existing length makes text written before a restart count
				// toward the rotation limit.
				currentFileSize = myFile.length();
			}
			Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
			FileOutputStream mOutput = new FileOutputStream(myFile, true);
			// initialize cipher
			CipherOutputStream cOutputStream = new CipherOutputStream(mOutput, cipher);
			OutputStreamWriter newWriter = new OutputStreamWriter(cOutputStream);
			String tmp = myFile.getAbsolutePath();
			return newWriter;
		} catch(Exception e) {
			e.toString();
		}
		return null;
	}

	/**
	 * Drains the queue one entry at a time, flushing after each write and rechecking the size so
	 * rotation can happen mid-batch; stops early if a reopen leaves the writer null.
	 */
	public static void flushPending() throws IOException {
		while(writer != null) {
			LogEntry e = pending.poll();
			if(e == null) {
				break;
			}
			writer.write(e.message);
			writer.flush();
			currentFileSize += e.message.length();
			rotateIfNeeded();
		}
	}

	/**
	 * Because the queue keeps insertion order, the scan stops at the first entry newer than the
	 * cutoff. Example: now 100000, cutoff 40000; an entry stamped 39000 is dropped, one stamped
	 * 41000 ends the scan.
	 */
	public static void dropExpired() {
		// can only drop expired logs if logging to file is not available
		if(writer != null) {
			return;
		}
		// remove old entries
		long ts = System.currentTimeMillis() - maxAgeMillis;
		for(;;) {
			LogEntry e = pending.peek();
			if(e == null || e.timestamp > ts) {
				break;
			}
			pending.poll();
		}
	}

	/**
	 * Builds an AES cipher in CFB8 mode with no padding from the fixed key and IV; the writer
	 * encrypts with it and zipFiles() decrypts with the same settings.
	 */
	public static Cipher createCipher(int encryptMode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] key = "REPLACE_WITH_24_BYTE_KEY".getBytes();
		Key myKey = new SecretKeySpec(key, "AES");
		byte[] iv = new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
		IvParameterSpec ivspec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(encryptMode, myKey, ivspec);
		return cipher;
	}

	/**
	 * Prefers a Logs folder under the app's external files directory, falling back to the internal
	 * files directory when that is null; if PttFiles reports no mounted storage, the internal
	 * files directory itself is used. Needs appContext set by init().
	 */
	public static File getLogDir() {
		Context context = appContext;
		String logFileLocation = "";
		if(PttFiles.isExternalStorageMounted()) {
			File logDir = context.getExternalFilesDir(null);
			if(logDir == null) {
				logDir = context.getFilesDir();
			}
			if(!logDir.exists()) {
				logDir.mkdirs();
			}
			File tmpLogDir = new File(logDir, "Logs");
			if(!tmpLogDir.exists()) {
				tmpLogDir.mkdirs();
			}
			logFileLocation = tmpLogDir.getAbsolutePath() + File.separator;
		} else {
			logFileLocation = context.getFilesDir().toString();
		}
		File logDir = new File(logFileLocation);
		if(!logDir.exists()) {
			logDir.mkdirs();
		}
		return logDir;
	}

	/**
	 * Zips the live log into the base archive, deleting the text file only if zipping succeeded,
	 * then shifts the numbered archives up one slot so at most _1 and _2 remain.
	 */
	public static void rotateFiles(File logDir) {
		File logFile = new File(logDir, "DornefenLog.txt");
		File logZip = new File(logDir, "DornefenLog.zip");
		if(zipFiles(new File[] { logFile }, logZip)) {
			logFile.delete();
		}
		// i ends as the first missing number. With _1 and _2 present, i = 3: j = 3 deletes _2, j =
		// 2 renames _1 to _2, j = 1 renames the base archive to _1.
		int i = 1;
		while(new File(logDir, "DornefenLog_" + i + ".zip").exists()) {
			i++;
		}
		for(int j=i ; j>0 ; j--) {
			String currentName = "DornefenLog_" + j + ".zip";
			String oldName = "DornefenLog" + ((j==1) ? "" : "_" + (j-1) ) + ".zip";
			File currZip = new File(logDir, currentName);
			File oldZip = new File(logDir, oldName);
			if(j >= 3) {
				oldZip.delete();
			} else {
				oldZip.renameTo(currZip);
			}
		}
	}

	/**
	 * Writes each input file as a decrypted zip entry through a ZipOutputStream layered on
	 * EncryptedOutputStream, replacing any existing archive; returns true on success, or false
	 * after closing open streams when anything throws.
	 */
	public static boolean zipFiles(File[] files, File zipFile) {
		FileOutputStream zFos = null;
		FileInputStream logInputStream = null;
		try {
			if(zipFile.exists()) {
				zipFile.delete();
			}
			zFos = new FileOutputStream(zipFile);
			EncryptedOutputStream encrypted = new EncryptedOutputStream(zFos, "REPLACE_WITH_ZIP_PASSWORD");
			ZipOutputStream zOut = new ZipOutputStream(encrypted);
			int comLength = 32768;
			byte[] data = new byte[comLength];
			for(int i = 0; i < files.length; i++) {
				// Only queues the line; the log thread, which runs this rotation, writes it on a
				// later pass.
				debug("PttLog", "Adding File to Zip: " + files[i]);
				zOut.putNextEntry(new ZipEntry(files[i].getName()));
				logInputStream = new FileInputStream(files[i]);
				// A fresh decrypting cipher for each file, so the entry stores the log's readable
				// text.
				Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
				// initialize cipher
				CipherInputStream cInputStream = new CipherInputStream(logInputStream, cipher);
				int bytesRead = 0;
				while((bytesRead = cInputStream.read(data, 0, comLength)) != -1) {
					zOut.write(data, 0, bytesRead);
				}
				logInputStream.close();
				zOut.closeEntry();
			}
			zOut.close();
			return true;
		} catch(Exception e) {
			e.toString();
			try {
				if(logInputStream != null) {
					logInputStream.close();
				}
			} catch(IOException ignored) {
			}
			try {
				if(zFos != null) {
					zFos.close();
				}
			} catch(IOException ignored) {
			}
		}
		return false;
	}

	public static void verbose(String TAG, String message) {
		log(Log.VERBOSE, TAG, message, null);
	}

	public static void debug(String TAG, String message) {
		log(Log.DEBUG, TAG, message, null);
	}

	public static void info(String TAG, String message) {
		log(Log.INFO, TAG, message, null);
	}

	public static void warn(String TAG, String message) {
		log(Log.WARN, TAG, message, null);
	}

	public static void error(String TAG, String message) {
		log(Log.ERROR, TAG, message, null);
	}

	/**
	 * Example of the filter: with the default DEBUG (3), VERBOSE (2) is dropped since 3 <= 2
	 * fails, while INFO (4) passes. The throwable only reaches the file line, never the listener.
	 */
	public static void log(int currLevel, String TAG, String message, Throwable tr) {
		if(level <= currLevel) {
			// Shadows the static level field and holds the priority's name, e.g. "WARN".
			String level = levelNames.get(currLevel);
			String entry = level + " " + message;
			// Nothing is queued until init() has opened a writer, so earlier messages reach only
			// the listener.
			if(writer != null) {
				StringBuilder logStringBuilder = new StringBuilder();
				SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
				Date date = new Date();
				// strip trailing line breaks
				String trimmed = entry;
				while(trimmed != null && trimmed.endsWith("\n")) {
					trimmed = trimmed.substring(0, trimmed.length() - 1);
				}
				// Line layout is "yy-MM-dd HH:mm:ss.SSS [TAG] LEVEL message" plus a newline, with
				// exception type and stack trace on extra lines when tr is set.
				logStringBuilder.append(sdf.format(date));
				logStringBuilder.append(" [").append(TAG != null ? TAG : "null Tag").append("]");
				logStringBuilder.append(" ").append((trimmed != null) ? trimmed : "null Msg");
				if(tr != null) {
					logStringBuilder.append(" --- Exception:");
					logStringBuilder.append("\n{Type} = ").append(tr.toString());
					logStringBuilder.append("\n{StackTrace} = ").append(Log.getStackTraceString(tr));
					logStringBuilder.append('\n');
				} else {
					logStringBuilder.append('\n');
				}
				String finalMessage = logStringBuilder.toString();
				pending.add(new LogEntry(finalMessage));
				signal.release(); // wake up our Log's saving thread
			}
			// Read into a local once so the null check and the call use the same listener; it
			// receives the level-prefixed text without timestamp or newline trimming.
			LogListener currentListener = listener;
			if(currentListener != null) {
				currentListener.onLog(currLevel, TAG, entry);
			}
		}
	}
}
