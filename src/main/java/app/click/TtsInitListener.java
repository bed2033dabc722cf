/*
 * Text-to-speech init listener that, on success, uses the device locale for Spanish and English
 * for any other language, then speaks the owner's pending text on the stream given by the audio
 * control's mode. An init failure is only logged. Speech is attempted even when setting the
 * language fails.
 */
package app.click;

import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import app.attachment.FileLogger;
import com.dornefen.ptt.PttpLib;

import java.util.HashMap;
import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
   public final PttpLib owner;

   @Override
   public final void onInit(int status) {
      PttpLib session = this.owner;
      // -1 is TextToSpeech.ERROR and 0 is SUCCESS; any other status value falls through and
      // nothing happens.
      if (status != -1) {
         if (status == 0) {
            Locale locale = session.context.getResources().getConfiguration().locale;
            FileLogger.info("PttpLib", "speech language: " + locale.getLanguage());
            TextToSpeech engine = session.textToSpeech;
            Integer result = null;
            // Spanish locales keep their own language, everything else falls back to English
            boolean useEnglish = true;
            // A null engine counts as -1, unavailable; isLanguageAvailable returns a negative code
            // for an unsupported locale, so an unsupported Spanish locale also ends up on English.
            if ((engine == null ? -1 : engine.isLanguageAvailable(locale)) >= 0) {
               String language = locale.getLanguage();
               // Locale.ROOT keeps the lowercasing independent of the device's own case rules.
               String lowerLanguage = language.toLowerCase(Locale.ROOT);
               if (lowerLanguage.startsWith("es")) {
                  TextToSpeech spanishEngine = session.textToSpeech;
                  if (spanishEngine != null) {
                     result = spanishEngine.setLanguage(locale);
                  }
                  useEnglish = false;
               }
            }

            if (useEnglish) {
               TextToSpeech englishEngine = session.textToSpeech;
               if (englishEngine != null) {
                  result = englishEngine.setLanguage(Locale.ENGLISH);
               }
            }

            // A null result, meaning no engine was present, is treated like a negative setLanguage
            // code; the log is written but speech is still attempted below.
            if ((result != null ? result.intValue() : -1) < 0) {
               FileLogger.error("PttpLib", "speech language failed. Using default language");
            }

            // API 21 added the Bundle-based speak overload; older versions only take a HashMap of
            // parameters.
            if (Build.VERSION.SDK_INT >= 21) {
               Bundle params = new Bundle();
               // The audio mode number is passed as the streamType parameter, so speech plays on
               // the stream the audio control selected.
               String streamType = String.valueOf(session.getAudioControl().audioMode);
               params.putString("streamType", streamType);
               TextToSpeech speaker = session.textToSpeech;
               if (speaker != null) {
                  // Queue mode 0 is QUEUE_FLUSH, which drops anything already queued; no utterance
                  // id is given.
                  speaker.speak(session.pendingSpeech, 0, params, (String)null);
               }
            } else {
               HashMap<String, String> params = new HashMap<>();
               String streamType = String.valueOf(session.getAudioControl().audioMode);
               params.put("streamType", streamType);
               TextToSpeech speaker = session.textToSpeech;
               if (speaker != null) {
                  speaker.speak(session.pendingSpeech, 0, params);
               }
            }
         }
      } else {
         FileLogger.info("PttpLib", "speech initialization failed: ");
      }

   }

   public TtsInitListener(PttpLib owner) {
      super();
      this.owner = owner;
   }
}
