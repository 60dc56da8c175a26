/*
 * Stand-in for the maker's web API, for tests and the start command: makes the files the server
 * hands out (captcha and banner images, referral pictures, ad packages, voicemail audio, web pages) from their
 * inputs, with the JDK alone.
 */
package com.galrivio.softphone.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

final class Media {

	private Media() {
	}

	// ------------------------------------------------------------------ images

	/** Segments a..g of a seven-segment digit, as bits (a = top, then clockwise, g = middle). */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** The captcha: its digits drawn as seven-segment figures on a noisy background. */
	static byte[] captchaPng(String text) {
		int w = 30 * text.length() + 20;
		int h = 50;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random rnd = new Random(text.hashCode());
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 60; i++) {
			g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
			g.fillRect(rnd.nextInt(w), rnd.nextInt(h), 2, 2);
		}
		for (int i = 0; i < text.length(); i++) {
			int x = 12 + i * 30;
			int y = 8 + rnd.nextInt(6);
			g.setColor(new Color(20 + rnd.nextInt(80), 30 + rnd.nextInt(80), 90 + rnd.nextInt(120)));
			int seg = SEGMENTS[text.charAt(i) - '0'];
			int sw = 16;
			int sh = 15;
			int t = 3;
			if ((seg & 0x01) != 0) g.fillRect(x, y, sw, t); // a
			if ((seg & 0x02) != 0) g.fillRect(x + sw - t, y, t, sh); // b
			if ((seg & 0x04) != 0) g.fillRect(x + sw - t, y + sh, t, sh); // c
			if ((seg & 0x08) != 0) g.fillRect(x, y + 2 * sh - t, sw, t); // d
			if ((seg & 0x10) != 0) g.fillRect(x, y + sh, t, sh); // e
			if ((seg & 0x20) != 0) g.fillRect(x, y, t, sh); // f
			if ((seg & 0x40) != 0) g.fillRect(x, y + sh - 1, sw, t); // g
		}
		g.dispose();
		return encode(img, "png");
	}

	/** A banner for the exchange-code result screens: number n picks colours and the mark drawn. */
	static byte[] bannerPng(int n, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		Color[] top = { new Color(0x8D, 0xC0, 0x59), new Color(0x3F, 0x51, 0xB5), new Color(0xF5, 0x9E, 0x2E) };
		Color c = top[Math.floorMod(n - 1, top.length)];
		for (int y = 0; y < h; y++) {
			float f = (float) y / h;
			g.setColor(new Color(mix(c.getRed(), 255, f), mix(c.getGreen(), 255, f), mix(c.getBlue(), 255, f)));
			g.drawLine(0, y, w, y);
		}
		g.setColor(Color.WHITE);
		int r = Math.min(w, h) / 4;
		g.fillOval(w / 2 - r, h / 3 - r, 2 * r, 2 * r);
		g.setColor(c);
		g.setStroke(new java.awt.BasicStroke(Math.max(3, r / 5f)));
		if (n == 3) { // "again later": a clock
			g.drawLine(w / 2, h / 3, w / 2, h / 3 - r * 2 / 3);
			g.drawLine(w / 2, h / 3, w / 2 + r / 2, h / 3);
		} else { // success: a tick
			g.drawLine(w / 2 - r / 2, h / 3, w / 2 - r / 8, h / 3 + r / 3);
			g.drawLine(w / 2 - r / 8, h / 3 + r / 3, w / 2 + r / 2, h / 3 - r / 3);
		}
		g.dispose();
		return encode(img, "png");
	}

	/** A poster picture (JPEG) whose colours follow the seed text. */
	static byte[] posterJpeg(String seed, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random rnd = new Random(seed.hashCode());
		Color a = new Color(rnd.nextInt(128), 64 + rnd.nextInt(128), 128 + rnd.nextInt(128));
		for (int y = 0; y < h; y++) {
			float f = (float) y / h;
			g.setColor(new Color(mix(a.getRed(), 250, f), mix(a.getGreen(), 250, f), mix(a.getBlue(), 250, f)));
			g.drawLine(0, y, w, y);
		}
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(255, 255, 255, 40 + rnd.nextInt(60)));
			int r = 20 + rnd.nextInt(w / 4);
			g.fillOval(rnd.nextInt(w), rnd.nextInt(h), r, r);
		}
		g.dispose();
		return encode(img, "jpg");
	}

	/** A zip archive holding one file. */
	static byte[] zip(String entryName, byte[] content) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
				zip.putNextEntry(new java.util.zip.ZipEntry(entryName));
				zip.write(content);
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static int mix(int a, int b, float f) {
		return Math.round(a + (b - a) * f);
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!ImageIO.write(img, format, out)) {
				throw new IOException("no ImageIO writer for " + format);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ------------------------------------------------------------------ audio

	/**
	 * A voicemail: an MPEG-1 Layer III file (mono, 44.1 kHz, 32 kbit/s) of the given length, with a
	 * beep whose pitch follows the seed, then silence, repeating every second. Each granule carries
	 * one spectral line, coded with Huffman table 1; the rest of each 104-byte frame is padding.
	 */
	static byte[] toneMp3(int seconds, int seed) {
		int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
		int line = 14 + Math.floorMod(seed, 12); // spectral line: about 550..1000 Hz
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int f = 0; f < frames; f++) {
			boolean beep = (f % 38) < 19; // half a second on, half off
			byte[] frame = new byte[104];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			frame[2] = (byte) 0x10; // 32 kbit/s, 44100 Hz, no padding
			frame[3] = (byte) 0xC4; // mono, original
			Bits side = new Bits(frame, 4);
			side.put(0, 9); // main_data_begin
			side.put(0, 5); // private bits
			side.put(0, 4); // scfsi
			int pairs = line / 2 + 1;
			int bits = beep ? (pairs - 1) + (line % 2 == 0 ? 3 : 4) : 0;
			for (int gr = 0; gr < 2; gr++) {
				side.put(bits, 12); // part2_3_length
				side.put(beep ? pairs : 0, 9); // big_values
				side.put(beep ? 198 : 0, 8); // global_gain
				side.put(0, 4); // scalefac_compress: no scale factors
				side.put(0, 1); // window_switching_flag
				side.put(1, 5); // table_select region 0
				side.put(1, 5); // region 1
				side.put(1, 5); // region 2
				side.put(7, 4); // region0_count
				side.put(0, 3); // region1_count
				side.put(0, 1); // preflag
				side.put(0, 1); // scalefac_scale
				side.put(0, 1); // count1table_select
			}
			if (beep) {
				Bits main = new Bits(frame, 4 + 17);
				for (int gr = 0; gr < 2; gr++) {
					for (int p = 0; p < pairs - 1; p++) {
						main.put(1, 1); // (0,0)
					}
					if (line % 2 == 0) {
						main.put(1, 2); // (1,0) = "01"
					} else {
						main.put(1, 3); // (0,1) = "001"
					}
					main.put(gr, 1); // sign: the two granules of a frame in opposite phase
				}
			}
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	/** Writes bits most significant first into a byte array. */
	private static final class Bits {
		final byte[] buf;
		int pos;

		Bits(byte[] buf, int byteOffset) {
			this.buf = buf;
			this.pos = byteOffset * 8;
		}

		void put(int value, int n) {
			for (int i = n - 1; i >= 0; i--) {
				if (((value >> i) & 1) != 0) {
					buf[pos >> 3] |= (byte) (0x80 >> (pos & 7));
				}
				pos++;
			}
		}
	}

	// ------------------------------------------------------------------ pages

	static byte[] html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head><body>"
				+ "<h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return page.getBytes(StandardCharsets.UTF_8);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
