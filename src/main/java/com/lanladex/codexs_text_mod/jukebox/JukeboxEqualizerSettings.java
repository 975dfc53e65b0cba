package com.lanladex.codexs_text_mod.jukebox;

import java.util.Locale;

/**
 * The 8-band jukebox equalizer. Gains are tenths of a dB, from -12.0 dB to +12.0 dB.
 */
public final class JukeboxEqualizerSettings {
	/**
	 * LABELS and every Preset must hold exactly BANDS values. Nothing here checks this.
	 */
	public static final int BANDS = 8;
	public static final int MIN_GAIN = -120;
	private static final int MAX_GAIN = 120;
	// Band centre frequencies in Hz; PcmEqualizerProcessor filters at the same frequencies.
	public static final String[] LABELS = {"60", "150", "400", "1k", "2.4k", "6k", "10k", "15k"};

	private JukeboxEqualizerSettings() {
	}

	/**
	 * Gains are in tenths of a dB: 150 (+15.0 dB) becomes 120 and -200 becomes -120.
	 */
	public static int clampGain(int gainTenths) {
		return Math.max(MIN_GAIN, Math.min(MAX_GAIN, gainTenths));
	}

	/**
	 * All zeros, which is 0 dB in every band.
	 */
	public static int[] defaults() {
		return new int[BANDS];
	}

	public static int[] sanitized(int[] gains) {
		// A null or wrong-length array becomes flat defaults instead of a partial copy.
		if (gains == null || gains.length != BANDS) {
			return defaults();
		}
		// Always a fresh array, so the caller's array is never kept.
		int[] copy = new int[BANDS];
		for (int band = 0; band < BANDS; band++) {
			copy[band] = clampGain(gains[band]);
		}
		return copy;
	}

	// FLAT stays first: the screen's first preset click applies preset 0.
	public enum Preset {
		FLAT(0, 0, 0, 0, 0, 0, 0, 0),
		BASS_BOOST(60, 50, 30, 0, 0, 0, 0, 0),
		TREBLE_BOOST(0, 0, 0, 0, 20, 40, 50, 60),
		VOCAL(-20, -10, 10, 40, 40, 20, 0, -10),
		ROCK(40, 30, -10, -20, -10, 20, 40, 40);

		private final int[] gains;

		Preset(int... gains) {
			this.gains = gains;
		}

		public int[] gains() {
			// Returns a copy so callers cannot change the preset itself.
			return gains.clone();
		}

		public String translationKey() {
			return "preset.codexs_text_mod." + name().toLowerCase(Locale.ROOT);
		}
	}
}
