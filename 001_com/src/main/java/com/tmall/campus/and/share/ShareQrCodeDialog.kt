/*
 * Shows a dialog with a QR code for a string passed in through the fragment arguments, and saves
 * that image as a PNG in the device's pictures collection. newInstance puts the string in a
 * Bundle, initData reads it back, and initView draws the bitmap once and wires the close and save
 * buttons. On versions below Q, saving checks storage permission, writes a file into the public
 * Pictures directory and asks the media scanner to index it. On Q and above, it inserts a pending
 * MediaStore row, streams the PNG into it, then clears the pending flag. Both save paths read the
 * qrCodeBitmap field that initView fills.
 */
package com.tmall.campus.and.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareQrCodeDialog : BaseDialogFragment() {
	/**
	 * Read from the arguments in initData; if the key is absent it stays null and initView draws
	 * no image.
	 */
	private var code: String? = null
	private val ivQrCode by lazy { rootView.findViewById<AppCompatImageView>(R.id.iv_qrcode) }
	private val ivClose by lazy { rootView.findViewById<AppCompatImageView>(R.id.iv_close) }
	private val saveImage by lazy { rootView.findViewById<TextView>(R.id.tv_save_img) }

	/**
	 * Built once in initView and reused by both save paths; null when there is no code or encoding
	 * threw.
	 */
	private var qrCodeBitmap: Bitmap? = null

	companion object {
		const val KEY_QRCODE = "qrcode"

		/**
		 * Passing the code through arguments rather than a constructor lets the fragment framework
		 * restore it when it recreates the dialog.
		 */
		fun newInstance(code: String): ShareQrCodeDialog {
			val fragment = ShareQrCodeDialog()
			val arguments = Bundle()

			arguments.putString(KEY_QRCODE, code)

			fragment.arguments = arguments

			return fragment
		}
	}

	override fun getDialogLayoutId(): Int {
		return R.layout.dialog_share_qrcode
	}

	override fun initData() {
		super.initData()
		code = arguments?.getString(KEY_QRCODE)
	}

	override fun initView() {
		super.initView()
		rootView
		ivClose.setOnThrottleClickListener {
			dismiss()
		}
		code?.let {
			qrCodeBitmap = createQRCode(it)
			ivQrCode.setImageBitmap(qrCodeBitmap)
		}
		saveImage.setOnThrottleClickListener {
			saveImageToAlbum()
		}
	}

	private fun createQRCode(content: String): Bitmap? {
		try {
			val writer = MultiFormatWriter()
			val hints = Hashtable<EncodeHintType, Any>()
			// UTF-8 lets non-ASCII content be encoded; a margin of zero removes ZXing's default
			// quiet zone around the code.
			hints[EncodeHintType.CHARACTER_SET] = "utf-8"
			//生成二维码的间距
			hints[EncodeHintType.MARGIN] = 0

			// Width and height both come from the dp_200 dimension, converted to pixels, so ZXing
			// scales the matrix to a square of that size.
			val bitMatrix: BitMatrix = writer.encode(
				content, BarcodeFormat.QR_CODE,
				Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_200).toInt(),
				Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_200).toInt(), hints
			)

			val w = bitMatrix.width
			val h = bitMatrix.height

			val pixels = IntArray(w * h)
			// Row-major fill: pixel (x, y) goes to index y*w+x. With w=400, pixel (3, 2) lands at
			// index 803, which matches the stride w passed to setPixels.
			for (y in 0 until h) {
				val offset = y * w
				for (x in 0 until w) {
					pixels[offset + x] =
						if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
				}
			}
			// RGB_565 is enough because the image is only black and white, with no alpha.
			val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
			return bitmap
		} catch (e: Exception) {
			// Any encoding failure yields null, so the dialog shows no image and saving has no
			// bitmap to compress.
			return null
		}
	}


	private fun saveImageToAlbum() {
		// Writing to the public Pictures directory needs storage permission only below Q.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// If context is not an Activity, the state is null and falls into the empty else
			// branch, so nothing happens.
			when ((context as? Activity)?.let {
				RTPermissions.getPermissionState(it, PermissionManager.storagePermissions)
			}) {
				PermissionState.DENY -> {
					ToastUtils.showToast(Resource.getString(R.string.save_album_permission))
				}

				PermissionState.ALLOWED -> {
					context?.launch {
						saveImageBelowVersionQ()
					}
				}

				// The permission is requested first, and the save runs only if the callback
				// reports it was granted.
				PermissionState.UNKNOWN -> {
					RTPermissions.requestAlbum {
						if (it) {
							context?.launch {
								saveImageBelowVersionQ()
							}
						} else {
							ToastUtils.showToast(Resource.getString(R.string.save_album_permission))
						}
					}
				}
				else -> {
				}
			}
		} else {
			//版本不低于Q 不需要读写权限
			context?.launch {
				saveImage()
			}
		}
	}

	/**
	 * 保存图片到相册 版本小于10
	 */
	private suspend fun saveImageBelowVersionQ() = withContext(Dispatchers.IO) {
		try {
			// The millisecond timestamp gives each save a distinct name, so repeated saves don't
			// overwrite one another.
			val fileName = "course_qrcode_${System.currentTimeMillis()}.png"

			val dirPublic =
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			if (!dirPublic.exists()) {
				dirPublic.mkdirs()
			}
			val fileFinal = File(dirPublic, fileName)
			// use closes the stream even if compress or the scan call throws.
			FileOutputStream(fileFinal).use {
				qrCodeBitmap?.compress(Bitmap.CompressFormat.PNG, 100, it)
				it.flush()
				//通知媒体扫描新文件，使其出现在相册中
				MediaScannerConnection.scanFile(
					context, arrayOf(fileFinal.absolutePath), arrayOf("image/png"), null
				)
				// This block runs on the IO dispatcher, so the success toast is posted to the main
				// thread.
				launch(Dispatchers.Main) {
					ToastUtils.showToast(Resource.getString(R.string.save_qrcode_success))
				}
			}
		} catch (e: Exception) {
			ToastUtils.showToast(Resource.getString(R.string.save_qrcode_failed))
		}
	}



	/**
	 * 保存图片到相册 版本大于等于10
	 */
	private suspend fun saveImage() = withContext(Dispatchers.IO) {
		val imageUri: Uri
		val resolver = context?.contentResolver
		// A null resolver or a null insert result ends the save with no toast.
		try {
			//设置生成文件的信息
			val contentValues = ContentValues()
			val fileName = "course_qrcode_${System.currentTimeMillis()}.png"
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
			contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
			contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures")
			// A pending row stays hidden from other apps until IS_PENDING is reset to 0 after the
			// write.
			contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
			//在MediaStore中创建文件记录
			imageUri =
				resolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
					?: return@withContext
		} catch (e: Exception) {
			ToastUtils.showToast(Resource.getString(R.string.save_qrcode_failed))
			return@withContext
		}

		try {
			//根据URI输出文件到MediaStore
			resolver?.openOutputStream(imageUri).use {
				it?.apply {
					//输出内容到MediaStore
					qrCodeBitmap?.compress(Bitmap.CompressFormat.PNG, 100, it)
				}
			}
		} catch (e: Exception) {
			ToastUtils.showToast(Resource.getString(R.string.save_qrcode_failed))
			return@withContext
		}
		try {
			val contentValues = ContentValues()
			//清除待定状态，使文件可见
			contentValues.clear()
			// Clearing the pending flag publishes the image so it shows up in the gallery.
			contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
			resolver?.update(imageUri, contentValues, null, null)
			ToastUtils.showToast(Resource.getString(R.string.save_qrcode_success))
		} catch (e: Exception) {
			ToastUtils.showToast(Resource.getString(R.string.save_qrcode_failed))
		}
	}
}
