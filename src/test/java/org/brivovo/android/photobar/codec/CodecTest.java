/*
 * Feeds tiny NV21 frames to Codec_NV21_ARGB8888 and checks the ARGB ints it writes. native_prepare
 * sets the output size, source frame size and filter before a decode. native_decode cuts the
 * centred region, and the _90, _180 and _270 variants also turn it. The second test applies colour
 * filters both in decoding and to ARGB arrays through Filter_ARGB8888.
 */
package org.brivovo.android.photobar.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
	private static final int W = 6, H = 4;

	/** A 6x4 NV21 frame whose grey level names the pixel: Y = 10 * (y * 6 + x) + 5. */
	private static byte[] greyFrame() {
		byte[] nv21 = new byte[W * H * 3 / 2];
		for (int i = 0; i < W * H; i++) {
			nv21[i] = (byte) (10 * i + 5);
		}
		// Every chroma byte is 128, so each decoded pixel is the grey of its Y value.
		for (int i = W * H; i < nv21.length; i++) {
			nv21[i] = (byte) 128;
		}
		return nv21;
	}

	/**
	 * Expected opaque grey for a pixel: (1, 1) has Y = 10 * 7 + 5 = 75, giving 0xFF4B4B4B.
	 */
	private static int grey(int x, int y) {
		int v = 10 * (y * W + x) + 5;
		return 0xFF000000 | v << 16 | v << 8 | v;
	}

	@Test
	public void decodesTheCentreTurnedClockwise() {
		Codec_NV21_ARGB8888 codec = Codec_NV21_ARGB8888.getInstatnce();
		codec.native_prepare(4, 2, W, H, Codec_NV21_ARGB8888.NORMAL);
		int[] out = new int[8];

		codec.native_decode(greyFrame(), out);
		// A 4 x 2 output taken from the 6 x 4 frame starts at source (1, 1) and ends at (4, 2).
		assertEquals(grey(1, 1), out[0]);
		assertEquals(grey(4, 2), out[7]);

		// 90 and 270 cut a 2 wide, 4 high region: columns 2..3, rows 0..3.
		codec.native_decode_90(greyFrame(), out);
		assertEquals(grey(2, 3), out[0]);
		assertEquals(grey(2, 0), out[3]);
		assertEquals(grey(3, 0), out[7]);

		codec.native_decode_180(greyFrame(), out);
		assertEquals(grey(4, 2), out[0]);
		assertEquals(grey(1, 1), out[7]);

		codec.native_decode_270(greyFrame(), out);
		assertEquals(grey(3, 0), out[0]);
		assertEquals(grey(3, 3), out[3]);
		assertEquals(grey(2, 3), out[7]);
	}

	@Test
	public void filtersChangeColoursByTheirRule() {
		// Y 128, U 128, V 255: a red with R 255, G 38, B 128.
		byte[] nv21 = new byte[W * H * 3 / 2];
		for (int i = 0; i < nv21.length; i++) {
			// The 24 Y bytes are 128; in the interleaved chroma after them, even indices get 255
			// and odd ones 128.
			nv21[i] = (byte) (i < W * H || i % 2 == 1 ? 128 : 255);
		}
		Codec_NV21_ARGB8888 codec = Codec_NV21_ARGB8888.getInstatnce();
		int[] out = new int[1];
		codec.native_prepare(1, 1, W, H, Codec_NV21_ARGB8888.NORMAL);
		codec.native_decode(nv21, out);
		assertEquals(0xFFFF2680, out[0]);
		codec.native_prepare(1, 1, W, H, Codec_NV21_ARGB8888.getFilterIdByName("g_replace_b"));
		codec.native_decode(nv21, out);
		assertEquals(0xFFFF2626, out[0]);

		// Filtering keeps alpha, so the first pixel stays at 0x80. g_replace_b copies green into
		// blue, turning 0x30 into 0x20 in the second pixel, and NORMAL leaves pixels as they are.
		int[] argb = { 0x80FF2680, 0xFF102030 };
		Filter_ARGB8888.native_filterARGB8888(argb, Codec_NV21_ARGB8888.G_REPLACE_B);
		assertEquals(0x80FF2626, argb[0]);
		assertEquals(0xFF102020, argb[1]);
		Filter_ARGB8888.native_filterARGB8888(argb, Codec_NV21_ARGB8888.NORMAL);
		assertEquals(0x80FF2626, argb[0]);
		Filter_ARGB8888.native_filterARGB8888(argb, Codec_NV21_ARGB8888.WEDDING);
		assertEquals(0x80FF6E6E, argb[0]);
	}
}
