package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.download2.DownloadState;
import com.iflytek.lab.download2.DownloadTask;
import com.iflytek.lab.download2.DownloadTaskManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The anchors' voices as the player picks them: one VoiceConfig per supported voice of each
 * anchor. A voice is new when it was not in the lists seen before (the voice names kept in the
 * preference "known_voices"); the first list seen has none new.
 */
public class AnchorItems {

    /**
     * Names are stored comma-joined; a comma inside a name would split it in two on reading.
     */
    private static final String KEY_KNOWN_VOICES = "known_voices";

    public static class VoiceConfig {
        public VirtualAnchor anchor;
        public VirtualAnchorIdentifierInfo voice;
        /**
         * Left false by the constructor; refreshAnchors or clearNewAnchors set it.
         */
        boolean isNew;

        public VoiceConfig(VirtualAnchor anchor, VirtualAnchorIdentifierInfo voice) {
            this.anchor = anchor;
            this.voice = voice;
        }

        /**
         * An entry with a name only and no voice, such as the grid's "real voice" item.
         */
        public static VoiceConfig create(String name) {
            VirtualAnchor anchor = new VirtualAnchor();
            anchor.name = name;
            return new VoiceConfig(anchor, null);
        }

        /**
         * An offline voice's file: 1 downloaded, 0 downloading, -1 not (or a failed download).
         */
        public static int getOfflineState(VoiceConfig config) {
            if (config == null || config.voice == null) {
                return -1;
            }
            boolean hasFile = new File(ChapterFileStore.getInstance().getVoiceDir(), config.voice.voiceName + ".jet").exists();
            DownloadTask task = DownloadTaskManager.getInstance(HMApp.getApp()).getDownloadingTask(config.voice.absoluteOffLineUrl());
            // With no task, the file alone decides.
            if (task == null) {
                return hasFile ? 1 : -1;
            }
            if (task.getDownloadState() == DownloadState.DOWNLOADING) {
                return 0;
            }
            // Any state other than downloading or finished gives -1, even when a file exists.
            return task.getDownloadState() == DownloadState.FINISHED && hasFile ? 1 : -1;
        }
    }

    /**
     * The voices of the anchors, each flagged new or not.
     */
    public static List<VoiceConfig> toVoiceConfigList(List<VirtualAnchor> anchors) {
        // Flags come from the preference, so the first call ever also records every voice as seen.
        List<VoiceConfig> list = voices(anchors);
        refreshAnchors(list);
        return list;
    }

    private static List<VoiceConfig> voices(List<VirtualAnchor> anchors) {
        List<VoiceConfig> list = new ArrayList<>();
        for (VirtualAnchor anchor : anchors == null ? new ArrayList<VirtualAnchor>() : anchors) {
            // Only supported voices are listed; anchors without voices add nothing.
            for (VirtualAnchorIdentifierInfo voice : anchor.identifers == null ? new ArrayList<VirtualAnchorIdentifierInfo>() : anchor.identifers) {
                if (voice.support()) {
                    list.add(new VoiceConfig(anchor, voice));
                }
            }
        }
        return list;
    }

    /**
     * The voice with that name, effect (auto = the new effect) and engine (offline or online).
     */
    public static VoiceConfig findByIdentifier(List<VirtualAnchor> anchors, String identifier, boolean isAuto, boolean isOffline) {
        // Name, effect and engine must all match, since one name can appear both online and
        // offline.
        for (VoiceConfig config : voices(anchors)) {
            if (config.voice.voiceName != null && config.voice.voiceName.equals(identifier)
                    && config.voice.isNewEffect() == isAuto && config.voice.isOffline() == isOffline) {
                return config;
            }
        }
        return null;
    }

    /**
     * The default voice of the default anchor, else that anchor's first voice.
     */
    public static VoiceConfig findDefault(List<VirtualAnchor> anchors) {
        VoiceConfig first = null;
        for (VoiceConfig config : voices(anchors)) {
            // Voices of other anchors are never returned, even when marked default.
            if (config.anchor.isDefault) {
                if (config.voice.isDefault) {
                    return config;
                }
                // The first voice of the default anchor is the fallback when none of its voices is
                // default.
                first = first == null ? config : first;
            }
        }
        // Null when no anchor is default.
        return first;
    }

    public static VoiceConfig findFirst(List<VirtualAnchor> anchors) {
        return ListUtils.getItem(voices(anchors), 0);
    }

    /**
     * Same anchor and same voice.
     */
    public static boolean isSame(VoiceConfig a, VoiceConfig b) {
        // Compares ids only, so two separate objects with equal ids count as the same.
        return a != null && b != null && a.anchor != null && b.anchor != null && a.anchor.id == b.anchor.id
                && a.voice != null && b.voice != null && a.voice.identiferId == b.voice.identiferId;
    }

    /**
     * More than one voice to choose from.
     */
    public static boolean isSwitchable(List<VoiceConfig> configs) {
        return configs != null && configs.size() > 1;
    }

    public static boolean isNew(VoiceConfig config) {
        return config != null && config.isNew;
    }

    public static boolean hasNewAnchor(List<VoiceConfig> configs) {
        for (VoiceConfig config : configs == null ? new ArrayList<VoiceConfig>() : configs) {
            if (config.isNew) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the voices of the list as seen.
     */
    public static void clearNewAnchors(List<VoiceConfig> configs) {
        if (configs == null) {
            return;
        }
        Set<String> known = knownVoices();
        for (VoiceConfig config : configs) {
            // Merged into the stored set, so names seen in other lists stay known.
            config.isNew = false;
            known.add(config.voice.voiceName);
        }
        saveKnownVoices(known);
    }

    /**
     * Sets each voice's new flag from the voices seen before; on the first list all are seen.
     */
    public static void refreshAnchors(List<VoiceConfig> configs) {
        if (configs == null) {
            return;
        }
        Set<String> known = knownVoices();
        // An empty store means nothing was seen yet; every voice is then marked seen rather than
        // new.
        boolean first = known.isEmpty();
        for (VoiceConfig config : configs) {
            config.isNew = !first && !known.contains(config.voice.voiceName);
        }
        if (first) {
            clearNewAnchors(configs);
        }
    }

    private static Set<String> knownVoices() {
        String names = PreferenceUtils.getInstance().getString(KEY_KNOWN_VOICES, "");
        // "a,b," splits to [a, b]; "" splits to [""], which is removed next.
        Set<String> known = new HashSet<>(Arrays.asList(names.split(",")));
        known.remove("");
        return known;
    }

    private static void saveKnownVoices(Set<String> known) {
        StringBuilder builder = new StringBuilder();
        for (String name : known) {
            // {a, b} is stored as "a,b,"; split drops the trailing empty part.
            builder.append(name).append(',');
        }
        PreferenceUtils.getInstance().putString(KEY_KNOWN_VOICES, builder.toString());
    }
}
