/*
 * Reads a long text aloud through a SpeechSynthesizer. The text is split into chunks found by
 * TextChapter.getSentencesRangeByOffset; one chunk is spoken while the next is handed over through
 * setNextText. Each onCompleted either advances to the next chunk, retries network or script
 * errors for up to 10 seconds through RetryRunnable, or ends in state 2 or error state 1. Progress
 * positions are shifted into whole-text offsets, kept in readOffset for restarts after pauses and
 * speed or voice changes, and turned into highlight ranges by findSentenceRange.
 */
package com.alnedex.hmreader.app.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.model.AnchorItems;

public class TtsPlayer implements SynthesizerListener {

    private int playerId;
    private boolean speaking;
    private String sentence;
    /**
     * Time of the first error in a run of retries; it is reset only when an error arrives outside
     * state 6.
     */
    private long retryStart = 0;
    /**
     * 当前句子的范围
     */
    private int[] currentRange = new int[]{0, 0};
    /**
     * 下一句的范围
     */
    private int[] nextRange = new int[]{0, 0};
    /**
     * 当前高亮的句子的范围
     */
    private int[] highlightRange;

    String text;

    /**
     * 播放状态；6（重试中）与7（等待重启）仅供内部使用，对外分别报告为4与5
     */
    private int playState = 0;
    /**
     * Makes the buffering event of type 3 at 100 go out once per outside speak call rather than
     * once per chunk; retries leave it set.
     */
    private boolean beginNotified = false;
    /**
     * 等待重启：暂停期间参数被修改，恢复时需要重新开始朗读
     */
    private boolean pendingRestart = false;
    /**
     * True when pause arrived in state 3, before synthesis began, so resume must start the
     * sentence rather than resume it.
     */
    private boolean pausedWhileSpeaking = false;

    private SpeechSynthesizer synthesizer;

    private TtsPlayerParams params;

    private ElapsedHandler handler;

    /**
     * Whole-text offset from the last progress callback; restarts and retries begin here.
     */
    int readOffset = 0;

    private PlayerListener listener;

    /**
     * Counts seconds of speech: each message bumps the counter and schedules the next one a second
     * later, so the chain runs until message 0 is removed. The counter is never reset, and the
     * handler uses the Looper of the thread that constructs TtsPlayer.
     */
    private static class ElapsedHandler extends Handler {

        private int elapsedSeconds = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            elapsedSeconds++;
            sendEmptyMessageDelayed(0, 1000);
        }

        public int getElapsedMillis() {
            return elapsedSeconds * 1000;
        }

    }

    @Override
    public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
        if (listener != null) {
            listener.onBuffering(playerId, 2, progress);
            Log.d("TTSPlayer", "[TTS Player] onBufferProgress(percent:" + progress + ", beginPos:"
                + beginPos + ", endPos:" + endPos + ", info:" + info + ")");
        }
    }

    @Override
    public void onSpeakBegin() {
        if (!beginNotified) {
            beginNotified = true;
            if (listener != null) {
                listener.onBuffering(playerId, 3, 100);
            }
        }
        speaking = true;
        setPlayState(4, "1");
        // Starts the seconds chain; pause and completion remove it.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onSpeakProgress(int progress, int beginPos, int endPos) {
        // Example: with currentRange [120, 300], positions 5 and 12 become 125 and 132 in the full
        // text.
        beginPos += currentRange[0];
        endPos += currentRange[0];
        readOffset = beginPos;
        if (listener != null) {
            int[] range;
            // The cached range is kept only when both ends fall inside it; otherwise a new range
            // is computed by scanning up to 75 characters past beginPos.
            if (highlightRange != null && beginPos >= highlightRange[0] && beginPos <= highlightRange[1] && endPos >= highlightRange[0] && endPos <= highlightRange[1]) {
                range = highlightRange;
            } else {
                range = findSentenceRange(beginPos, endPos, 0, 75);
                if (range == null) {
                    // Falls back to the spoken span itself, which happens when text is blank.
                    range = new int[]{beginPos, endPos};
                }
                highlightRange = range;
            }
            listener.onSentenceHighlight(playerId, range[0], range[1]);
        }
    }

    /**
     * Finds a highlight sentence that starts at beginPos after leading punctuation is skipped,
     * ends no earlier than charLimit and scans no further than beginPos + limitMax. It prefers the
     * last newline in that window, then the first 。, then the first final mark. Failing those, it
     * ends after the last comma or space seen, or else at the scan end. Example: for "你好，世界。再见"
     * with beginPos 0 and endPos 2, no newline exists, and the 。 at index 5 gives end 6, so the
     * result is [0, 6].
     */
    private int[] findSentenceRange(int beginPos, int endPos, int limitMin, int limitMax) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        int length = text.length();
        // 分句时可重用的换气标点
        String punctuations = " ，";
        // 结束标点
        String finalPunctuations = "!！.?？\n…”";
        // 句子开头与结尾需要跳过的标点
        String skipPunctuations = punctuations + finalPunctuations + "。" + "\n";

        while (beginPos < length && skipPunctuations.contains(String.valueOf(text.charAt(beginPos)))) {
            beginPos++;
        }

        boolean divided = false;
        // 扫描过程中找到可分割的标点，记录此标点*之后*的位置以备重用
        int safeEnd = -1;
        // 扫描的下限
        int charLimit = Math.max(endPos, beginPos + limitMin);
        // 扫描的上限
        int integralEnd = Math.min(length, beginPos + limitMax);
        // 首先从上限往回找最近的换行符
        int i = integralEnd - 1;
        while (i >= charLimit) {
            if ("\n".contains(String.valueOf(text.charAt(i)))) {
                divided = true;
                // In the last slot, i is moved past the newline here because the trailing-skip
                // loop stops at integralEnd; anywhere else that loop steps over the newline
                // itself.
                if (i == integralEnd - 1) {
                    i++;
                }
                break;
            }
            i--;
        }

        // 若没有找到，则查找句号
        if (!divided) {
            for (i = charLimit; i < integralEnd; ++i) {
                String character = String.valueOf(text.charAt(i));
                if ("。".contains(character)) {
                    i++;
                    divided = true;
                    break;
                }
            }
        }
        // 若没有找到，则扫描到字符上限，如果某个字符为换气标点，尝试重用此位置
        if (!divided) {
            i = charLimit;
            while (i < integralEnd) {
                String character = String.valueOf(text.charAt(i));
                if (finalPunctuations.contains(character)) {
                    i++;
                    divided = true;
                    break;
                }
                if (punctuations.contains(character)) {
                    safeEnd = i + 1;
                    // A comma or space only records a fallback end; scanning goes on in case a
                    // final mark follows.
                    i = safeEnd;
                    continue;
                }
                i++;
            }
        }

        // 若找到分割处，则跳过其后紧随的标点
        if (divided) {
            while (i < integralEnd && skipPunctuations.contains(String.valueOf(text.charAt(i)))) {
                i++;
            }
        }
        // Without any break point, the end is the scan position: integralEnd when the window was
        // scanned, or charLimit when endPos already lies beyond the window.
        return new int[]{beginPos, divided || safeEnd == -1 ? i : safeEnd};
    }

    @Override
    public void onSpeakPaused() {
        speaking = false;
        handler.removeMessages(0);
        setPlayState(5, "2");
    }

    @Override
    public void onSpeakResumed() {
        speaking = true;
        setPlayState(4, "3");
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onCompleted(SpeechError systemException) {
        // Clears the seconds ticks and any retry still queued before the result is handled.
        handler.removeCallbacksAndMessages(null);
        if (systemException != null) {
            String desc = systemException.toString();
            // Only errors whose text names the network or the script are retried; any other error
            // ends in state 1 at once.
            if (desc != null && (desc.contains("网络") || desc.contains("脚本"))) {
                // The first such error opens a 10-second window. Later errors while retrying
                // (state 6) retry again until 10 seconds have passed since that first error; for
                // example, errors at 0 s and 10.3 s give up at the second.
                if (playState != 6) {
                    retryStart = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - retryStart >= 10 * 1000) {
                    speaking = false;
                    setPlayState(1, "4");
                    if (listener != null) {
                        Exception exception = new Exception("TTSPlayer: 播放失败, 文本:" + sentence, systemException);
                        listener.onError(playerId, 1, exception);
                    }
                    return;
                }
                Log.d("bbb", "正在重试");
                // The retry runs 100 ms later through speakText with internalRun true and restarts
                // from readOffset.
                handler.postDelayed(new RetryRunnable(this), 100);
            } else {
                speaking = false;
                Log.d("fgtian", systemException.toString());
                setPlayState(1, "5");
                if (listener != null) {
                    String anchor = params != null ? params.anchorIdentifier : "";
                    Exception exception = new Exception("TTSPlayer: 播放失败, 当前主播:" + anchor, systemException);
                    listener.onError(playerId, 1, exception);
                }
            }
        } else {
            if (nextRange == null) {
                speaking = false;
                setPlayState(2, "6");
            } else {
                // nextRange was already sent to setNextText, so it becomes the current chunk and
                // the one after it is looked up. Forcing nextRange[0] to the current end makes
                // chunks join without gaps or overlap.
                currentRange = nextRange;
                sentence = text.substring(currentRange[0], currentRange[1]);
                synthesizer.startSpeaking(sentence, this);
                nextRange = TextChapter.getSentencesRangeByOffset(text, currentRange[1], 4000);
                // A following range is kept only if it ends past the current chunk, which
                // guarantees progress and ends playback once the text is used up.
                if (nextRange != null && nextRange[1] > currentRange[1]) {
                    nextRange[0] = currentRange[1];
                    String nextText = text.substring(nextRange[0], nextRange[1]);
                    setNextText(nextText);
                } else {
                    nextRange = null;
                }
            }
        }
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Bundle data) {
        Logging.d("TTSPlayer", "onEvent(" + what + "," + arg1 + "," + arg2 + "," + data + ")");
    }

    public TtsPlayer(Context context, TtsPlayerParams params, int playerId) {
        if (params == null) {
            Log.e("TTSPlayer", "ttsPlayerParams == null");
        }
        this.playerId = playerId;
        this.handler = new ElapsedHandler();
        this.synthesizer = SpeechSynthesizer.createSynthesizer(context, new TtsInitListener(this));
        this.params = params;
        applyParams();
        // The listener cannot be set yet, so this move from 0 to 1 is never reported.
        setPlayState(1, "7");
    }

    public void setListener(PlayerListener l) {
        this.listener = l;
    }

    /**
     * 更新播放状态，对外状态发生变化时通知观察者。内部状态6对外报告为4，内部状态7对外报告为5
     * <p/>
     * _* 维护playState的正确性至关重要！_*
     *
     * @param state TtsPlayer中定义的状态
     * @param mark  调用处标记
     */
    private void setPlayState(int state, String mark) {
        // Example: 4 to 6 updates playState without a callback, since both are public 4, while 6
        // to 7 reports 4 to 5.
        if (playState != state) {
            Log.d("fgtian", "setPlayState: [" + mark + "] - " + state);
            int lastPublicState = toPublicState(playState);
            int currentPublicState = toPublicState(state);
            int lastState = playState;
            playState = state;
            if (listener != null && currentPublicState != lastPublicState) {
                listener.onStateChanged(playerId, toPublicState(lastState), toPublicState(state));
            }
        }
    }

    private static int toPublicState(int state) {
        if (state == 7) {
            state = 5;
        } else if (state == 6) {
            state = 4;
        }
        return state;
    }

    public int getPlayState() {
        return toPublicState(playState);
    }

    /**
     * Pushes the TtsPlayerParams fields to the synthesizer. The local engine gets a resource path
     * and a voice_id, taken from params.voiceId or, when that is blank, looked up from the anchor
     * name; the cloud engine gets voice_name.
     */
    private void applyParams() {
        if (synthesizer != null) {
            synthesizer.setParameter("params", params.voiceName);
            String engine = params.engineType;
            int effect = params.effect;
            String anchor = params.anchorIdentifier;
            if ("local".equals(engine)) {
                synthesizer.setParameter("engine_type", "local");
                synthesizer.setParameter("tts_res_path", params.localResourcePath);
                synthesizer.setParameter("net_check", String.valueOf(params.playing));
                String voiceId = params.voiceId;
                if (StringUtils.isBlank(voiceId)) {
                    voiceId = voiceIdFor(anchor);
                }
                synthesizer.setParameter("voice_id", voiceId);
            } else {
                synthesizer.setParameter("engine_type", "cloud");
                synthesizer.setParameter("voice_name", anchor);
                // The "ent" value is set only for effect 1 and cleared (null) for any other effect.
                synthesizer.setParameter("ent", effect == 1 ? "x" : null);
            }
            synthesizer.setParameter("speed", String.valueOf(params.speed));
            synthesizer.setParameter("pitch", params.pitch);
            synthesizer.setParameter("volume", String.valueOf(params.volume));
            synthesizer.setParameter("stream_type", params.quality);
            synthesizer.setParameter("sample_rate", params.sampleRate);
            synthesizer.setParameter("timeout", params.timeout);
        }
    }

    /**
     * Fixed lookup from anchor names to local voice ids; unknown names give an empty string.
     */
    private String voiceIdFor(String anchor) {
        String voiceId;
        switch (anchor) {
            case "xiaofeng":
                voiceId = "4";
                break;
            case "xiaoyan":
                voiceId = "3";
                break;
            case "xiaohong20":
                voiceId = "50005";
                break;
            case "xiaoyin":
                voiceId = "51115";
                break;
            case "xiaoxi":
                voiceId = "51210";
                break;
            case "aisyping":
                voiceId = "51170";
                break;
            case "xiaohou":
                voiceId = "51200";
                break;
            case "aisxchun":
                voiceId = "51130";
                break;
            default:
                voiceId = "";
        }
        return voiceId;
    }

    public void speak(String text) {
        speakText(text, 0, false);
    }

    /**
     * Unlike speak, this first drops queued ticks and any pending retry, so a late retry cannot
     * overwrite the new position.
     */
    public void speakAt(String text, int offset) {
        handler.removeCallbacksAndMessages(null);
        speakText(text, offset, false);
    }

    /**
     * @param text        文本
     * @param offset      从偏移处
     * @param internalRun 是否是内部调用，如果是，带RETRY状态
     */
    final void speakText(String text, int offset, boolean internalRun) {
        // Cleared so a highlight cached for earlier text is never reused.
        highlightRange = null;
        this.text = text;

        // Outside callers get state 3. Retries use 6, which stays public 4, so listeners see no
        // change.
        if (!internalRun) {
            setPlayState(3, "8");
        } else {
            setPlayState(6, "9");
        }
        // Blank text stops the synthesizer and goes straight to state 2 instead of speaking.
        if (StringUtils.isBlank(text)) {
            speaking = false;
            handler.removeMessages(0);
            if (synthesizer != null) {
                synthesizer.stopSpeaking();
            }
            setPlayState(2, "10");
        } else {
            speaking = true;
            speakFromOffset(offset, internalRun);
        }
    }

    /**
     * Re-speaks from readOffset, so new speed or voice settings take effect near where reading
     * stopped; the old chunk end is kept when no new range is found. It does nothing before any
     * sentence has been spoken, and it does not change the state; onSpeakBegin later sets 4.
     */
    private void restartSentence() {
        if (sentence != null) {
            if (currentRange != null && readOffset > 0) {
                int[] range = TextChapter.getSentencesRangeByOffset(text, readOffset, 4000);
                currentRange[0] = readOffset;
                int end = range != null ? range[1] : currentRange[1];
                String sentence = StringUtils.substring(text, currentRange[0], end);
                if (sentence != null) {
                    this.sentence = sentence;
                    currentRange[1] = end;
                }
            }
            speaking = true;
            synthesizer.startSpeaking(sentence, this);
        }
    }

    private void speakFromOffset(int offset, boolean retrying) {
        if (offset < 0) {
            offset = 0;
        }
        currentRange[1] = currentRange[0] = readOffset = offset; // 初始化开始位置
        int[] range = TextChapter.getSentencesRangeByOffset(text, currentRange[1], 4000);
        if (range == null) {
            speaking = false;
            setPlayState(2, "11");
        } else {
            currentRange = range;

            sentence = StringUtils.substring(text, currentRange[0], currentRange[1]);
            if (StringUtils.isBlank(sentence)) {
                speaking = false;
                setPlayState(2, "12");
            } else {
                if (!retrying) {
                    // 非重试时重新通知开始缓冲
                    beginNotified = false;
                    if (listener != null) {
                        listener.onBuffering(playerId, 1, 0);
                    }
                }
                synthesizer.startSpeaking(sentence, this);
                // Looks up the following chunk and hands it on, with the same joining and progress
                // rules as onCompleted.
                nextRange = TextChapter.getSentencesRangeByOffset(text, currentRange[1], 4000);
                if (nextRange != null && nextRange[1] > currentRange[1]) {
                    nextRange[0] = currentRange[1];
                    String nextText = StringUtils.substring(text, nextRange[0], nextRange[1]);
                    if (nextText == null) {
                        nextRange = null;
                    } else {
                        setNextText(nextText);
                    }
                } else {
                    nextRange = null;
                }
            }
        }
    }

    public void pause() {
        // Drops queued ticks and any pending retry, so a paused player is not restarted by a late
        // RetryRunnable.
        handler.removeCallbacksAndMessages(null);
        int lastState = playState;
        if (synthesizer != null) {
            synthesizer.pauseSpeaking();
            pausedWhileSpeaking = playState == 3;
        }
        speaking = false;
        // Pausing during a retry stops synthesis outright and enters state 7, so resume restarts
        // from readOffset instead of resuming.
        if (lastState == 6) {
            synthesizer.stopSpeaking();
            setPlayState(7, "13");
        } else {
            setPlayState(5, "14");
        }
    }

    public void resume() {
        speaking = true;
        // Restarts instead of resuming when the pause came before speech began, when settings
        // changed during the pause, or when the pause came mid-retry.
        if (pausedWhileSpeaking || pendingRestart || playState == 7) {
            restartSentence();
        } else {
            synthesizer.resumeSpeaking();
            setPlayState(4, "15");
        }
        pausedWhileSpeaking = false;
        // 恢复后清除重启标记
        pendingRestart = false;
    }

    public void stop() {
        handler.removeMessages(0);
        speaking = false;
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
        setPlayState(1, "16");
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * 设置播音员参数
     *
     * @param voice 主播配置
     */
    public void applyVoice(AnchorItems.VoiceConfig voice) {
        if (voice != null) {
            String anchor = voice.voice.voiceName;
            // Offline voices switch to the local engine with a resource path built from the anchor
            // name; online voices clear the path.
            if (voice.voice.isOffline()) {
                params.engineType = "local";
                params.localResourcePath = TtsPlayerParams.buildResourcePath(anchor);
            } else {
                params.engineType = "cloud";
                params.localResourcePath = null;
            }
            params.effect = voice.voice.effect;
            params.anchorIdentifier = anchor;
            params.voiceId = voice.voice.voiceId;
            applyParams();
            // Voice changes take effect when synthesis starts again: while paused they are
            // deferred, and while preparing, playing or in error they restart at readOffset, once some
            // text was given.
            if (playState == 5) {
                pendingRestart = true;
            } else if (NumberUtils.isIn(playState, 4, 3, 1) && sentence != null) {
                // When a read offset exists, the restart chunk begins exactly at readOffset; if no
                // range is found there, the current sentence is spoken again.
                if (readOffset > 0) {
                    int[] range = TextChapter.getSentencesRangeByOffset(text, readOffset, 4000);
                    if (range == null) {
                        synthesizer.startSpeaking(sentence, this);
                    } else {
                        currentRange = range;
                        currentRange[0] = readOffset;
                        String sentence = StringUtils.substring(text, currentRange[0], currentRange[1]);
                        if (sentence != null) {
                            this.sentence = sentence;
                        }
                        synthesizer.startSpeaking(this.sentence, this);
                    }
                } else {
                    synthesizer.startSpeaking(sentence, this);
                }
            }
        }
    }

    public boolean setSpeed(int speed) {
        boolean result = false;
        params.speed = speed;
        // Acts only when the synthesizer's speed, read through NumberUtils.parseInt with -1 as
        // default, differs from the new one. params.speed is updated regardless, and false is
        // returned when nothing was set.
        if (synthesizer != null && NumberUtils.parseInt(synthesizer.getParameter("speed"), -1) != speed) {
            result = synthesizer.setParameter("speed", String.valueOf(speed));
            // Paused players restart on resume; preparing or playing ones restart now from
            // readOffset.
            if (playState == 5) {
                pendingRestart = true;
            }
            if (playState == 3 || playState == 4) {
                restartSentence();
            }
        }
        return result;
    }

    public void setNextText(String text) {
        if (synthesizer != null) {
            synthesizer.setParameter("next_text", text);
        }
    }

    public void release() {
        handler.removeMessages(0);
        if (synthesizer != null) {
            if (synthesizer.isSpeaking() && speaking) {
            }
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
        setPlayState(0, "17");
    }

    /**
     * Whole seconds of speech counted by ElapsedHandler since construction, times 1000; never
     * reset.
     */
    public int getElapsedMillis() {
        return handler.getElapsedMillis();
    }

    public TtsPlayerParams getParams() {
        return params;
    }

}
