/*
 * libdecoderhigh: NV21 preview frames to ARGB8888 pixels, cut from the centre of the frame, turned
 * clockwise by 0, 90, 180 or 270 degrees, and coloured by one of Codec_NV21_ARGB8888's filters.
 * Filter_ARGB8888 applies the same filters to ARGB8888 pixels.
 */
#include <jni.h>

/* Filter ids, as declared in Codec_NV21_ARGB8888. */
enum {
	NORMAL = 0, G_REPLACE_B, SYBIRSKAJA, ABSOLUT, ABSOLUT_RED, WEDDING, CHRISTMASS, CHRISTMASS_2,
	SCOTCH, WINE_OLD, BEER, TEQUILA, BACARDI, JACK_DANIELS, SMIRNOFF, HEINEKEN
};

static int out_width, out_height, frame_width, frame_height, filter_id = -1;

static int clip(int v) {
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* Mixes a grey level with a tint: the result keeps the pixel's light and takes the tint's hue. */
static void tint(int *r, int *g, int *b, int tr, int tg, int tb) {
	int grey = (*r * 77 + *g * 150 + *b * 29) >> 8;
	*r = grey * tr / 255;
	*g = grey * tg / 255;
	*b = grey * tb / 255;
}

static int filter(int r, int g, int b, int id) {
	int grey;
	switch (id) {
	case G_REPLACE_B: b = g; break;
	case SYBIRSKAJA: r = r * 3 / 4; b = b + (255 - b) / 3; break;               /* frost: cold blue */
	case ABSOLUT: grey = (r * 77 + g * 150 + b * 29) >> 8;                      /* pale, clear */
		r = (r + grey) / 2; g = (g + grey) / 2; b = (b + grey) / 2 + 24; break;
	case ABSOLUT_RED: r = r + (255 - r) / 3; g = g * 3 / 4; b = b * 3 / 4; break;
	case WEDDING: r = r + (255 - r) / 3; g = g + (255 - g) / 3; b = b + (255 - b) / 3; break; /* bright */
	case CHRISTMASS: r = r + (255 - r) / 4; g = g * 7 / 8; b = b * 3 / 4; break;  /* warm red */
	case CHRISTMASS_2: r = r * 3 / 4; g = g + (255 - g) / 4; b = b * 3 / 4; break; /* fir green */
	case SCOTCH: tint(&r, &g, &b, 255, 200, 120); break;                         /* amber */
	case WINE_OLD: tint(&r, &g, &b, 230, 150, 130); break;                       /* old sepia red */
	case BEER: r = r + (255 - r) / 4; g = g + (255 - g) / 5; b = b * 2 / 3; break; /* golden */
	case TEQUILA: r = r + (255 - r) / 5; g = g + (255 - g) / 8; b = b / 2; break;  /* sun yellow */
	case BACARDI: r = (r - 128) * 5 / 4 + 128; g = (g - 128) * 5 / 4 + 128; b = (b - 128) * 5 / 4 + 128; break; /* contrast */
	case JACK_DANIELS: tint(&r, &g, &b, 200, 170, 140); break;                   /* dark brown */
	case SMIRNOFF: tint(&r, &g, &b, 235, 245, 255); break;                       /* cold grey */
	case HEINEKEN: r = r * 3 / 4; g = g + (255 - g) / 5; b = b * 3 / 4; break;   /* green */
	default: break;                                                               /* NORMAL, NONE */
	}
	return 0xFF000000 | (clip(r) << 16) | (clip(g) << 8) | clip(b);
}

/* Full-range YUV to RGB of the frame pixel (x, y), then the filter. */
static int pixel(const jbyte *nv21, int x, int y) {
	int Y = nv21[y * frame_width + x] & 0xFF;
	int uv = frame_width * frame_height + (y >> 1) * frame_width + (x & ~1);
	int V = (nv21[uv] & 0xFF) - 128;
	int U = (nv21[uv + 1] & 0xFF) - 128;
	int r = Y + ((359 * V) >> 8);
	int g = Y - ((88 * U + 183 * V) >> 8);
	int b = Y + ((454 * U) >> 8);
	return filter(clip(r), clip(g), clip(b), filter_id);
}

/* Writes the out_width x out_height picture turned by degrees; the cut is centred in the frame. */
static void decode(JNIEnv *env, jbyteArray nv21_array, jintArray argb_array, int degrees) {
	int turned = degrees == 90 || degrees == 270;
	int cut_w = turned ? out_height : out_width;
	int cut_h = turned ? out_width : out_height;
	int x0 = (frame_width - cut_w) / 2;
	int y0 = (frame_height - cut_h) / 2;
	jbyte *nv21 = (*env)->GetPrimitiveArrayCritical(env, nv21_array, 0);
	jint *argb = (*env)->GetPrimitiveArrayCritical(env, argb_array, 0);
	int x, y, sx, sy;
	for (y = 0; y < out_height; y++) {
		for (x = 0; x < out_width; x++) {
			switch (degrees) {
			case 90: sx = y; sy = cut_h - 1 - x; break;
			case 180: sx = cut_w - 1 - x; sy = cut_h - 1 - y; break;
			case 270: sx = cut_w - 1 - y; sy = x; break;
			default: sx = x; sy = y; break;
			}
			argb[y * out_width + x] = pixel(nv21, x0 + sx, y0 + sy);
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, argb_array, argb, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, nv21_array, nv21, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_org_brivovo_android_photobar_codec_Decoder_1NV21_1ARGB8888_1high_native_1prepare(
		JNIEnv *env, jobject self, jint width, jint height, jint photoWidth, jint photoHeight, jint id) {
	out_width = width;
	out_height = height;
	frame_width = photoWidth;
	frame_height = photoHeight;
	filter_id = id;
}

JNIEXPORT void JNICALL Java_org_brivovo_android_photobar_codec_Decoder_1NV21_1ARGB8888_1high_native_1decode(
		JNIEnv *env, jobject self, jbyteArray nv21, jintArray argb) {
	decode(env, nv21, argb, 0);
}

JNIEXPORT void JNICALL Java_org_brivovo_android_photobar_codec_Decoder_1NV21_1ARGB8888_1high_native_1decode_190(
		JNIEnv *env, jobject self, jbyteArray nv21, jintArray argb) {
	decode(env, nv21, argb, 90);
}

JNIEXPORT void JNICALL Java_org_brivovo_android_photobar_codec_Decoder_1NV21_1ARGB8888_1high_native_1decode_1180(
		JNIEnv *env, jobject self, jbyteArray nv21, jintArray argb) {
	decode(env, nv21, argb, 180);
}

JNIEXPORT void JNICALL Java_org_brivovo_android_photobar_codec_Decoder_1NV21_1ARGB8888_1high_native_1decode_1270(
		JNIEnv *env, jobject self, jbyteArray nv21, jintArray argb) {
	decode(env, nv21, argb, 270);
}

JNIEXPORT void JNICALL Java_org_brivovo_android_photobar_codec_Filter_1ARGB8888_native_1filterARGB8888(
		JNIEnv *env, jclass cls, jintArray argb_array, jint id) {
	jsize n = (*env)->GetArrayLength(env, argb_array);
	jint *argb = (*env)->GetPrimitiveArrayCritical(env, argb_array, 0);
	jsize i;
	for (i = 0; i < n; i++) {
		int p = argb[i];
		argb[i] = (p & 0xFF000000) | (filter((p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF, id) & 0xFFFFFF);
	}
	(*env)->ReleasePrimitiveArrayCritical(env, argb_array, argb, 0);
}
