package com.rd.vecore.models;

/**
 * Audio filter of a clip; its ordinal is the engine's audio filter type.
 */
public enum MusicFilterType {
    /**
     * Order matters: the ordinal is handed to the engine as its filter type, so inserting a value
     * shifts the types after it.
     */
    MUSIC_FILTER_NORMAL, MUSIC_FILTER_REVERB;

    /**
     * One reflection of a reverb: its delay in seconds and its attenuation.
     */
    public static class MusicReverbOption {
        private final float delaySecond;
        private final float attenuation;

        public MusicReverbOption(float delaySecond, float attenuation) {
            this.delaySecond = delaySecond;
            this.attenuation = attenuation;
        }

        public float getDelaySecond() {
            return delaySecond;
        }

        public float getAttenuation() {
            return attenuation;
        }
    }
}
