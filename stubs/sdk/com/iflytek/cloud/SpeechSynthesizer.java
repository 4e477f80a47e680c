package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK's synthesizer: a TTS engine that makes no sound. It goes through the text
 * it is given on the main looper, at a pace set by the "speed" parameter (0-100, 50 is about five characters a
 * second), reporting buffering, begin, spoken positions and completion to the listener as an engine would, and
 * honours pause, resume and stop. The local engine ("engine_type" = "local") checks that the voice files named
 * in "tts_res_path" exist; assets ship inside the app and are taken as present.
 */
public class SpeechSynthesizer {

    private static final long TICK_MS = 200;
    /** Synthesis runs this many times faster than speech, as the buffer leads the voice. */
    private static final int BUFFER_LEAD = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Session session;
    private boolean destroyed;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        // The context is not used and onInit always gets 0, unlike the SDK, whose
        // createSynthesizer gives null when SpeechUtility was not set up first.
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(() -> listener.onInit(0));
        }
        return synthesizer;
    }

    /**
     * Sets one parameter; a null value removes it. The key "params" takes "key=value,..." pairs, and a null
     * value for it clears every parameter.
     */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if ("params".equals(key)) {
            if (value == null) {
                params.clear();
            } else {
                for (String pair : value.split(",")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        params.put(kv[0].trim(), kv[1].trim());
                    }
                }
            }
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /**
     * Speaks text in place of anything being spoken; the old listener hears nothing more. Returns 0, or a
     * non-zero code with nothing spoken when text is empty or the synthesizer was destroyed.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (destroyed || text == null || text.isEmpty() || listener == null) {
            return 1;
        }
        cancel();
        Session s = new Session(text, listener);
        session = s;
        String missing = missingResource();
        if (missing != null) {
            session = null;
            handler.post(() -> listener.onCompleted(new SpeechError(SpeechError.ERROR_INVALID_RESOURCE,
                    "离线发音人资源无效: " + missing)));
        } else {
            handler.post(s);
        }
        return 0;
    }

    public void pauseSpeaking() {
        final Session s = session;
        if (s != null && !s.paused) {
            s.paused = true;
            handler.removeCallbacks(s);
            handler.post(() -> {
                if (session == s) {
                    s.listener.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        final Session s = session;
        if (s != null && s.paused) {
            s.paused = false;
            handler.post(() -> {
                if (session == s) {
                    s.listener.onSpeakResumed();
                }
            });
            handler.post(s);
        }
    }

    /** Stops at once; the listener is not called again. */
    public void stopSpeaking() {
        cancel();
    }

    public boolean isSpeaking() {
        return session != null && !session.paused;
    }

    public void destroy() {
        cancel();
        params.clear();
        destroyed = true;
    }

    private void cancel() {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
    }

    /** Characters spoken per second: 2.5 at speed 0, 5 at 50, 10 at 100. */
    private float charsPerSecond() {
        int speed = 50;
        try {
            speed = Integer.parseInt(params.get("speed"));
        } catch (NumberFormatException e) {
            // no or bad speed: the default pace
        }
        speed = Math.max(0, Math.min(100, speed));
        return (float) (5 * Math.pow(2, (speed - 50) / 50.0));
    }

    /** The first voice file of the local engine that is not on disk, or null. */
    private String missingResource() {
        String paths = params.get("tts_res_path");
        if (!"local".equals(params.get("engine_type")) || paths == null) {
            return null;
        }
        for (String resource : paths.split(";")) {
            String[] typeAndPath = resource.split("\\|", 2);
            if (typeAndPath.length == 2 && "path".equals(typeAndPath[0])) {
                File file = new File(typeAndPath[1]);
                if (!file.isFile() || file.length() == 0) {
                    return typeAndPath[1];
                }
            }
        }
        return null;
    }

    /** One text being spoken: each run is one tick of buffering and speech. */
    private final class Session implements Runnable {

        final String text;
        final SynthesizerListener listener;
        boolean paused;
        boolean begun;
        int buffered;
        float spoken;

        Session(String text, SynthesizerListener listener) {
            this.text = text;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (session != this || paused) {
                return;
            }
            int length = text.length();
            float step = charsPerSecond() * TICK_MS / 1000f;
            if (buffered < length) {
                int from = buffered;
                buffered = Math.min(length, buffered + Math.max(1, Math.round(step * BUFFER_LEAD)));
                listener.onBufferProgress(buffered * 100 / length, from, buffered, null);
            }
            if (!begun) {
                begun = true;
                listener.onSpeakBegin();
            } else {
                int from = (int) spoken;
                spoken = Math.min(buffered, spoken + step);
                int to = (int) spoken;
                if (to > from) {
                    listener.onSpeakProgress(to * 100 / length, from, to);
                }
            }
            if (session != this) {
                return;
            }
            if (spoken >= length) {
                session = null;
                listener.onCompleted(null);
            } else if (!paused) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    }
}
