package com.cyterex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Finds similar photos: a photo is shrunk to 8 x 8 cells, and each cell's grey level becomes one
 * digit 0-9, so a hash is 64 digits. Two photos are similar when few cells differ by more than
 * one level. The definition (sharpness) score tells the sharper photo of a similar pair.
 */
public class ImageHasher {

    private static final int WORK_SIZE = 64;
    private static final int HASH_SIZE = 8;

    /** Decodes a photo at a small size, null when it cannot be read. */
    public Bitmap loadBitmap(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= WORK_SIZE * 2 && options.outHeight / (sample * 2) >= WORK_SIZE * 2) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The photo scaled to the 64 x 64 pixels that the hash and definition are worked out on. */
    public Bitmap preprocess(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, WORK_SIZE, WORK_SIZE, true);
    }

    /** 64 grey levels 0-9, one per cell of an 8 x 8 grid, row by row. */
    public int[] computeHash(Bitmap bitmap) {
        int[] gray = toGray(preprocess(bitmap));
        int cell = WORK_SIZE / HASH_SIZE;
        int[] hash = new int[HASH_SIZE * HASH_SIZE];
        for (int row = 0; row < HASH_SIZE; row++) {
            for (int col = 0; col < HASH_SIZE; col++) {
                int sum = 0;
                for (int y = row * cell; y < (row + 1) * cell; y++) {
                    for (int x = col * cell; x < (col + 1) * cell; x++) {
                        sum += gray[y * WORK_SIZE + x];
                    }
                }
                hash[row * HASH_SIZE + col] = sum / (cell * cell) * 10 / 256;
            }
        }
        return hash;
    }

    /** Sharpness: the variance of the Laplacian of the grey image; higher is sharper. */
    public double computeDefinition(Bitmap bitmap) {
        int[] gray = toGray(preprocess(bitmap));
        int n = 0;
        double sum = 0, sumSq = 0;
        for (int y = 1; y < WORK_SIZE - 1; y++) {
            for (int x = 1; x < WORK_SIZE - 1; x++) {
                int i = y * WORK_SIZE + x;
                int lap = gray[i - 1] + gray[i + 1] + gray[i - WORK_SIZE] + gray[i + WORK_SIZE] - 4 * gray[i];
                sum += lap;
                sumSq += (double) lap * lap;
                n++;
            }
        }
        double mean = sum / n;
        return sumSq / n - mean * mean;
    }

    /**
     * True when at most 4 cells differ by more than one level, or at most 8 for photos taken
     * within five minutes of each other.
     */
    public boolean isSimilar(int[] hash1, int[] hash2, long timeDiff) {
        if (hash1 == null || hash2 == null || hash1.length != hash2.length) {
            return false;
        }
        int allowed = Math.abs(timeDiff) <= 5 * 60 * 1000L ? 8 : 4;
        int differing = 0;
        for (int i = 0; i < hash1.length; i++) {
            if (Math.abs(hash1[i] - hash2[i]) > 1 && ++differing > allowed) {
                return false;
            }
        }
        return true;
    }

    private static int[] toGray(Bitmap bitmap) {
        int[] pixels = new int[WORK_SIZE * WORK_SIZE];
        bitmap.getPixels(pixels, 0, WORK_SIZE, 0, 0, WORK_SIZE, WORK_SIZE);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        return pixels;
    }
}
