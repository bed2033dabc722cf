/*
 * Java side of a native push-to-talk engine reached through JNI. The static block loads the native
 * libraries, and the constructor passes this object and the names of its event and record methods
 * to pttp_init. It then creates the native instance, whose pointer sits in pttp_ref and is wrapped
 * by handle. event turns a numeric event into its name for the listener, and record pulls samples
 * from the AudioBufferSource. Calls made through runOnExecutor run one at a time on a single
 * worker thread. Once started, releaseThread waits for that worker to end before freeing the
 * native instance.
 */
package com.dornefen.ptt;

import audio.AudioInput;
import app.click.AudioBufferSource;
import app.click.NativeHandle;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class pttp {
  /**
   * Pointer to the native instance, passed to every private native call. It is set to 0 only after
   * ReleaseThread frees the instance successfully.
   */
  private long pttp_ref;
  public AudioBufferSource audioSource;
  /**
   * One worker thread, so tasks sent through runOnExecutor run one at a time in submission order.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final Thread releaseThread = new ReleaseThread();

  public EventListener listener;

  public NativeHandle handle;

  public static interface EventListener {
    void onEvent(String e, String[] args);
  }

  public static final int DEFAULT_FLAGS = 0;

  static {
    // Dependencies load before pttp itself. An UnsatisfiedLinkError stops loading at the failing
    // library and is swallowed, so the failure shows up later as an error from the first native
    // call.
    try {
      System.loadLibrary("gnustl_shared");
      System.loadLibrary("ortp");
      System.loadLibrary("osipparser2");
      System.loadLibrary("osip2");
      System.loadLibrary("Qt5Core");
      System.loadLibrary("Qt5Sql");
      System.loadLibrary("qsqlite");
      System.loadLibrary("pttp");
    } catch (UnsatisfiedLinkError e) {}
  }

  /**
   * Playback source for one audio stream named by audioId. Each method blocks its caller until the
   * executor thread has run the native call.
   */
  public class PlaybackCallback implements AudioInput {
    public final String audioId;
    public PlaybackCallback(String audioId) { this.audioId = audioId; }
  
    /**
     * Returns what pttp_audio_get reports, or 0 if the executor rejected the task or the wait was
     * interrupted.
     */
    @Override public int read(short[] buf, final int len) {
        return runOnExecutor(new Callable<Integer>() {
          @Override public Integer call() {
            return audioGet(pttp.this, getRef(pttp.this), audioId, len, buf);
          }
        }, 0).intValue();
    }

    @Override public final void reset() { 
        runOnExecutor(new Callable<Void>() {
          @Override public Void call() { audioReset(pttp.this, getRef(pttp.this), audioId); return null; }
        }, null);
    }    

    @Override public final void notPlaying() {
        runOnExecutor(new Callable<Void>() {
            @Override public Void call() { PttpModuleJNI.pttp_audio_not_playing(NativeHandle.getCPtr(handle), audioId); return null; }
        }, null);
    }

    /**
     * Equality and hash use only audioId, so callbacks from different pttp objects with the same
     * id compare equal. Two null ids are also equal.
     */
    @Override public boolean equals(Object thatObject) {
        if (!(thatObject instanceof PlaybackCallback)) return false;

        PlaybackCallback that = (PlaybackCallback)thatObject;        
        return audioId == null ? that.audioId == null : audioId.equals(that.audioId);
    }

    @Override public int hashCode() { return audioId == null ? 0 : audioId.hashCode(); }

    final pttp getOuter() { return pttp.this; }
  }

  public pttp(AudioBufferSource ab) {
    pttp_init(this, "event", "record");
    audioSource = ab;
    pttp_ref = pttp_new();
    // handle wraps the same pointer as pttp_ref, so calls through either one reach the instance
    // made here.
    handle = new NativeHandle(pttp_ref);
  }

  public final PttpSipService getSipService() {
    long result = PttpModuleJNI.pttp_get_sip_service(NativeHandle.getCPtr(handle));
    // A 0 pointer yields null here and in getIm. getSessions and getCallBeingPlayed always return
    // a wrapper and pass true instead of false as the second argument.
    return result == 0 ? null : new PttpSipService(result, false);    
  }

  public final PttpSessions getSessions() {
    long result = PttpModuleJNI.pttp_get_sessions(NativeHandle.getCPtr(handle));
    return new PttpSessions(result, true);
  }

  public PttpCall getCallBeingPlayed() {
    long result = PttpModuleJNI.pttp_get_call_being_played(NativeHandle.getCPtr(handle));
    return new PttpCall(result, true);
  }

  public final PttpIm getIm() {
    long result = PttpModuleJNI.PttpIm_getInstance(NativeHandle.getCPtr(handle));
    return result == 0 ? null : new PttpIm(result, false);
  }

  public void event(int e, Object data) {
    // ignore event ids outside the supported range
    if(e < 0 || e >= 44) return;
    // The listener is read once, so a change on another thread cannot affect this call between the
    // check and the use. Events are dropped when no listener is set or when data is not a
    // String[].
    final EventListener l = listener;

    if(l != null && data instanceof String[]) {
      final String ev = PttpModuleJNI.pttp_event_to_str(e);
      l.onEvent(ev, (String[])data);
    }
  }

  /**
   * Passes the requested duration in milliseconds and the sample rate straight to the buffer
   * source, and returns its samples.
   */
  public short[] record(int millisecondsToRecord, int sampleRate) { return audioSource.readSamples(millisecondsToRecord, sampleRate); }

  /**
   * Blocks until the task finishes on the executor thread. A rejected submission, as after
   * shutdown, or an interrupted wait returns defaultValue, and an interrupt also restores the
   * interrupt flag. An exception from the task is rethrown inside a RuntimeException. Calling this
   * from a task already running on that thread would wait forever.
   */
  public final <Result> Result runOnExecutor(Callable<Result> task, Result defaultValue) {
    try {    
        return executor.submit(task).get();
    } catch (RejectedExecutionException e) {
    } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
    } catch (ExecutionException ee) { throw new RuntimeException("Task threw an exeception", ee); }

    return defaultValue;
  }



  public final boolean setTimersAsync(final int t1, final int t2, final int t3, final int retrans, final int closeNoAnswer) {
     return runOnExecutor(new Callable<Boolean>() {
        @Override public Boolean call() { 
            // True only when the native call returns 1. Any other code, a rejected task or an
            // interrupted wait gives false.
            return setTimers(pttp.this, getRef(pttp.this), t1, t2, t3, retrans, closeNoAnswer) == 1; 
        }
     }, Boolean.FALSE);
  }

  public final boolean addWatchFolder(final String path) {
      return runOnExecutor(new Callable<Boolean>() {
          @Override public Boolean call() { 
              // Same 1-means-success rule as setTimersAsync, with the path passed to native code
              // unchanged.
              return PttpModuleJNI.pttp_add_watch_folder_for_delete_old_media(NativeHandle.getCPtr(handle), path) == 1; 
          }
      }, Boolean.FALSE);
  }

  /**
   * These static helpers take the instance and the pointer separately, and they run on the
   * caller's thread rather than the executor. setRef stores the new pointer and returns it.
   */
  public static long getRef(pttp r) { return r.pttp_ref; }
  public static long setRef(pttp r, long l) { return r.pttp_ref = l; }
  public static int setVoiceArchiveDir(pttp r, long ref, String dir) { return r.pttp_set_voice_archive_dir(ref, dir); }
  public static int setSipTransport(pttp r, long ref, int sip_transport) { return r.pttp_set_sip_transport(ref, sip_transport); }
  public static int setSipPort(pttp r, long ref, int sip_port) { return r.pttp_set_sip_port(ref, sip_port); }  
  public static int setTimers(pttp r, long ref, int t1, int t2, int t3, int retrans, int closeNoAnswer) { 
      return r.pttp_set_timers(ref, t1, t2, t3, retrans, closeNoAnswer); 
  }
  public static int setNatDetection(pttp r, long ref, boolean enable) { return r.pttp_set_nat_detection(ref, enable); }
  public static int setMtu(pttp r, long ref, int mtu) { return r.pttp_set_mtu(ref, mtu); }
  public static int setMss(pttp r, long ref, int mss) { return r.pttp_set_mss(ref, mss); }
  public static int setJitter(pttp r, long ref, int jitter) { return r.pttp_set_jitter(ref, jitter);}
  public static int setVoiceRecording(pttp r, long ref, boolean enable) { return (r.pttp_set_voice_recording(ref, enable)); }
  public static int setTbcpSettings(pttp r, long ref, int listenOnlyCallee, int stand) { 
        return r.pttp_set_tbcp_settings(ref, listenOnlyCallee, stand); 
  }
  public static int talkStop(pttp r, long ref) { return r.pttp_talk_stop(ref); }
  public static int talkRequest(pttp r, long ref) { return r.pttp_talk_request(ref); }
  public static int audioGet(pttp r, long ref, String audioId, int len, short[] buf) { return r.pttp_audio_get(ref, audioId, len, buf); }
  public static void audioReset(pttp r, long ref, String audioId) { r.pttp_audio_reset(ref, audioId); }
  public static int free(pttp r, long ref) { return r.pttp_free(ref); }
  private final native long pttp_new();
  private final native int pttp_free(long ref);

  private final native int pttp_audio_get(long ref, String audio_id, int len, short buf[]);
  private final native void pttp_audio_reset(long ref, String audio_id);
  private final native int pttp_talk_request(long ref);
  private final native int pttp_talk_stop(long ref);
  public static final native int pttp_init(Object a, String b, String c);
  public static final native void pttp_init_settings_path(String s);
  public static final native int pttp_deinit();
  public static final native int pttp_get_mss_default();
  public static final native int pttp_get_mtu_default();
  private final native int pttp_set_voice_archive_dir(long ref, String s);
  private final native int pttp_set_sip_transport(long ref, int transport);
  private final native int pttp_set_sip_port(long ref, int port);
  private final native int pttp_set_timers(long ref, int t1, int t2, int t3, int retrans, int closeNoAnswer);
  private final native int pttp_set_nat_detection(long ref, boolean enable);
  private final native int pttp_set_mtu(long ref, int mtu);
  private final native int pttp_set_mss(long ref, int mss);
  private final native int pttp_set_jitter(long ref, int jitter);
  private final native int pttp_set_voice_recording(long ref, boolean enable);
  private final native int pttp_set_tbcp_settings(long ref, int listen, int stand);


  public class ReleaseThread extends Thread {
    public ReleaseThread() { super("pttp release thread"); }

    @Override
    public void run() {
      boolean released = false;

      try {
          // Waits up to 30 seconds for the executor to terminate, which happens only after it is
          // shut down. The library is deinitialised only if that wait succeeds and pttp_free
          // returns 1. A timeout, any other free result or an interrupt leaves pttp_ref and handle
          // as they were.
          if(executor.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS) && pttp.free(pttp.this, pttp.getRef(pttp.this)) == 1) { released = true; pttp.pttp_deinit(); }
      } catch (InterruptedException ie) {}

      if(released) {
          pttp.setRef(pttp.this, 0);
          handle = null;          
      }
    }
  }
}
