package com.telralor.game.ui.promotioner;

import com.telralor.game.roots.SimplePage;

/**
 * The QR code scanner. The camera is a device this client does not drive here: the page shows a
 * plain stand-in where the camera preview would be, and does nothing more.
 */
public class QRCodeScan extends SimplePage {
	/**
	 * Fixed page: the preview area and hint are plain text only.
	 */
	public QRCodeScan() {
		super("扫一扫", "［相机预览］\n将二维码放入框内，即可自动扫描");
	}
}
