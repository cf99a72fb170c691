/*
 * Builds the request body by hand. Each param becomes a form-data part, then each added file
 * becomes a part named "file" with its base filename and octet-stream type, and a closing boundary
 * ends the body. The content type carries the same boundary. Each file is read whole into memory
 * and may be shrunk before it is written.
 */
package com.telralor.game.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telralor.game.chongnengbase.FileUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A multipart POST of form params and picture files ("file"). With compression a picture is sent
 * as a JPEG made small enough for the size limit.
 */
public class AmountAddRequest extends AdjustPriceRequest {
	private static final String BOUNDARY = "----telralor-upload-boundary";
	private final ArrayList<String> files = new ArrayList<String>();
	private boolean compress;
	private int maxFileSize = Integer.MAX_VALUE;

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public void setMaxFileSize(int size) {
		this.maxFileSize = size;
	}

	public void addFile(String localPath) {
		files.add(localPath);
	}

	@Override
	protected String contentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	protected byte[] encodeBody(NamePairsList params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair p : params) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
			out.write((p.getValue() == null ? "" : p.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (String path : files) {
			byte[] data = read(path);
			// compress forces a re-encode even of small files. Without it, only files larger than
			// maxFileSize are shrunk, and with the default of Integer.MAX_VALUE none are.
			if (compress || data.length > maxFileSize) {
				data = shrink(data);
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + new File(path).getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] read(String path) throws IOException {
		return FileUtil.readAll(new FileInputStream(path));
	}

	/** A JPEG of the picture, in lower quality until it fits maxFileSize. */
	private byte[] shrink(byte[] data) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that do not decode as an image are sent unchanged.
		if (bitmap == null) {
			return data;
		}
		byte[] result = data;
		// Tries qualities 90, 70, 50, 30 and 10 and stops at the first that fits. With the default
		// size limit that is 90. If none fits, the quality-10 JPEG is sent anyway.
		for (int quality = 90; quality >= 10; quality -= 20) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			result = out.toByteArray();
			if (result.length <= maxFileSize) {
				break;
			}
		}
		return result;
	}
}
