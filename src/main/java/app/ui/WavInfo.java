/*
 * Immutable value holding WAV format fields plus the byte offset and length of the data chunk. It
 * compares field by field in equals, uses the same fields in hashCode, and prints them all in
 * toString.
 */
package app.ui;

import app.support.HashUtils;

/**
 * WAV 文件头信息：音频格式、声道数、采样率、位深，以及数据区的偏移和长度。
 */
public final class WavInfo {
    public final int audioFormat;
    public final int channels;
    public final int sampleRate;
    public final int bitsPerSample;
    /**
     * Stored as long, so values above Integer.MAX_VALUE fit.
     */
    public final long dataOffset;
    public final long dataLength;

    public WavInfo(int audioFormat, int channels, int sampleRate, int bitsPerSample, long dataOffset, long dataLength) {
        this.audioFormat = audioFormat;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.dataOffset = dataOffset;
        this.dataLength = dataLength;
    }

    /**
     * Two instances are equal only when all six fields match; any other type, including null, is
     * unequal.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WavInfo)) {
            return false;
        }
        WavInfo wavInfo = (WavInfo) other;
        if (audioFormat != wavInfo.audioFormat) {
            return false;
        }
        if (channels != wavInfo.channels) {
            return false;
        }
        if (sampleRate != wavInfo.sampleRate) {
            return false;
        }
        if (bitsPerSample != wavInfo.bitsPerSample) {
            return false;
        }
        if (dataOffset != wavInfo.dataOffset) {
            return false;
        }
        return dataLength == wavInfo.dataLength;
    }

    @Override
    public final int hashCode() {
        // Combines every field that equals compares, so equal instances produce the same hash. The
        // middle fields go through HashUtils.mixInt, and the two long fields use Long.hashCode.
        int hash0 = Integer.hashCode(audioFormat) * 31;
        int hash1 = HashUtils.mixInt(channels, hash0, 31);
        int hash2 = HashUtils.mixInt(sampleRate, hash1, 31);
        int hash3 = HashUtils.mixInt(bitsPerSample, hash2, 31);
        return (Long.hashCode(dataOffset) + hash3) * 31 + Long.hashCode(dataLength);
    }

    @Override
    public final String toString() {
        // For example, the result looks like WavInfo(audioFormat=1, channels=2, sampleRate=44100,
        // bitsPerSample=16, dataOffset=44, dataLength=1000).
        return "WavInfo(audioFormat=" + audioFormat + ", channels=" + channels + ", sampleRate=" + sampleRate
                + ", bitsPerSample=" + bitsPerSample + ", dataOffset=" + dataOffset + ", dataLength=" + dataLength + ")";
    }
}
