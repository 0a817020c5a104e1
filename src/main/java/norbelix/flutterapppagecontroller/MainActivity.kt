/*
 * Connects Flutter calls to Android features through two method channels registered in onCreate,
 * whose handlers dispatch by method name. The asset calls map the Dart path to a lookup key, copy
 * the asset through makeFileSavePath and imageToFile into the external storage root, and then
 * share or announce the copy. The byte-array calls decode a bitmap and write it with
 * saveBitmapFile, then set it as wallpaper or return its path. The second channel opens the store
 * listing. Replies are fixed status numbers, a path, a Boolean, an error, or notImplemented for
 * unknown names.
 */
package norbelix.flutterapppagecontroller

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log

import androidx.core.content.FileProvider

import norbelix.flutterapppagecontroller.service.ScreenService
import norbelix.flutterapppagecontroller.util.PrefHelper

import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class MainActivity : FlutterActivity() {

  private val CHANNEL = "emoji.flutter.io/image/download";
  private val REVIEW_CHANNEL = "emoji.flutter.io/review";

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    GeneratedPluginRegistrant.registerWith(this)

    // This handler runs for each call on the channel, and every branch answers result exactly
    // once.
    MethodChannel(flutterView, CHANNEL).setMethodCallHandler { call, result ->
      if (call.method.equals("saveImage")) {

        val url = call.argument<String>("url")
        val name = call.argument<String>("name")!!

        // 이미지를 저장함
        saveImage(url!!, flutterView)

        // 100 is sent once saveImage returns, whatever the scan or existence check found.
        result.success(100)

      }  else if (call.method.equals("shareImage")) {

        val url = call.argument<String>("url")
        val name = call.argument<String>("name")
        val sharePlatform = call.argument<String>("sharePlatform")

        // 이미지를 저장함
        shareImage(url!!, name!!, sharePlatform!!)

        result.success(99)

      }  else if (call.method.equals("firstScreen")) {

        val url = call.argument<String>("url")
        val name = call.argument<String>("name")!!

        // The stored value is the packaged asset lookup key, not the Dart path, and the flag is
        // set before the service is started.
        val gifUrl = flutterView.getLookupKeyForAsset(url!!)
        PrefHelper.saveGifUrl(this@MainActivity, gifUrl)
        PrefHelper.setFirstScreenOption(this@MainActivity, true)
        val intent = Intent(this@MainActivity, ScreenService::class.java)
        startService(intent)

        result.success(99)

      } else if (call.method.equals("setWallpaper")) {

        // Here the whole arguments object is the encoded image bytes, not a map of named
        // arguments.
        val bytes = call.arguments as ByteArray
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val fileUri = saveBitmapFile(bmp)
        if (fileUri != null) {
          // setWallpaper reads the saved file back from disk, so the reply is true only if
          // WallpaperManager accepted the bitmap.
          result.success(setWallpaper(fileUri.path))
        } else {
          result.error("setWallpaper", "The bitmap could not be saved", null)
        }
      } else if (call.method.equals("saveBitmapFile")) {
        val bytes = call.arguments as ByteArray
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val fileUri = saveBitmapFile(bmp)
        if (fileUri != null) {
          result.success(fileUri.path)
        } else {
          result.error("saveBitmapFile", "The bitmap could not be saved", null)
        }
      } else {

        Log.i("Flutter", "no method")
        result.notImplemented()

      }
    }

    MethodChannel(flutterView, REVIEW_CHANNEL).setMethodCallHandler { call, result ->
      if (call.method.equals("appReview")) {
        // 스토어로 이동함
        moveToPlayStore()
        result.success(100)
      } else {
        Log.i("Flutter", "no method")
        result.notImplemented()
      }
    }
  }

  /**
   * Writes a PNG named by the current milliseconds, such as 1234.png, directly in the external
   * storage root. It returns the file URI, or null if writing throws IOException.
   */
  fun saveBitmapFile(bmp: Bitmap): Uri? {
    val mainDir = Environment.getExternalStorageDirectory()
    val fileSavePath = mainDir.absolutePath + File.separator
    val dir = File(fileSavePath)
    val fileName = System.currentTimeMillis().toString() + ".png"

    val file = File(dir, fileName)
    try {
      val fos = FileOutputStream(file)
      // PNG is lossless, so the quality value 60 does not change the output.
      bmp.compress(Bitmap.CompressFormat.PNG, 60, fos)

      fos.flush()
      fos.close()
      val fileUri = Uri.fromFile(file)
      // The broadcast asks the media scanner to index the new file so that gallery apps can list
      // it.
      applicationContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri))
      return fileUri
    } catch (e: IOException) {
      e.printStackTrace()
      return null
    }

  }


  // 이미지를 로컬에 저장함
  fun saveImage(url: String, flutterView: FlutterView) {

    // 로컬에 저장된 파일 가져오기
    val gifUrl = flutterView.getLookupKeyForAsset(url)
    // openFd works only for assets stored uncompressed in the package.
    val afd = getAssets().openFd(gifUrl);
    val fis = afd.createInputStream()

    val fileSavePath = makeFileSavePath(url)

    imageToFile(fis, fileSavePath)

    // The descriptor is closed only after imageToFile has read the whole stream.
    afd.close()

  }

  /**
   * Keeps the text after the last '/', so "a/b/c.gif" becomes "c.gif" in the storage root. A url
   * with no '/' is used whole.
   */
  fun makeFileSavePath(url: String): String {
    val urlNameList = url.split('/')
    val cnt = urlNameList.size
    val fileName = urlNameList[cnt - 1]
    val mainDir = Environment.getExternalStorageDirectory()
    val fileSavePath = mainDir.absolutePath + "/" + fileName
    return fileSavePath;
  }

  @Throws(IOException::class)
  fun imageToFile(input: FileInputStream, savePath: String) {

    // Reads the input into memory in 1024-byte chunks until read returns -1, then writes it in one
    // go, replacing any file with the same name.
    val baos = ByteArrayOutputStream()
    val buffer = ByteArray(1024)
    var len = input.read(buffer)
    while (len != -1) {
      baos.write(buffer, 0, len)
      len = input.read(buffer)
    }
    val data = baos.toByteArray()
    val targetFile = File(savePath)
    val fos = FileOutputStream(targetFile)

    fos.write(data)
    fos.close()

    // The scan callback does nothing; the existence check below only logs the result.
    MediaScannerConnection.scanFile(applicationContext, arrayOf(savePath), null, { path, uri -> })
    // 이미지 저장 status 확인
    val fileForCheck = File(savePath);
    if (!fileForCheck.exists()) {
      Log.i("Flutter", "File does not exist")
    } else {
      Log.i("Flutter", "File exists")
    }


  }

  fun shareImage(url: String, name: String, sharePlatform: String) {

    val gifUrl = flutterView.getLookupKeyForAsset(url)
    val afd = getAssets().openFd(gifUrl);
    val fis = afd.createInputStream()
    val fileSavePath = makeFileSavePath(url)
    imageToFile(fis, fileSavePath)
    afd.close()

    // The first package is the default, and any sharePlatform not listed below keeps it.
    var appPackageName = "com.kakao.talk"
    when (sharePlatform) {
      "Kakao" -> {
        appPackageName = "com.kakao.talk"
      }
      "Line" -> {
        appPackageName = "jp.naver.line.android"
      }
      "Facebook" -> {
        appPackageName = "com.facebook.orca"
      }
      "WhatsApp" -> {
        appPackageName = "com.whatsapp"
      }
    }

    // 공유
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.type = "image/*"

    // setPackage sends the intent to that one app only, so no chooser is shown.
    shareIntent.setPackage(appPackageName);
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

    // getUriForFile uses the authority packageName + ".fileProvider" and throws if the file lies
    // outside the provider's configured paths.
    shareIntent.putExtra(
        Intent.EXTRA_STREAM,
        FileProvider.getUriForFile(
          applicationContext,
          packageName + ".fileProvider",
          File(fileSavePath)
        )
    );

    startActivity(shareIntent)


  }

  /**
   * Returns false if setBitmap throws any exception; the file is decoded before the try.
   */
  fun setWallpaper(path: String): Boolean {
    Log.i("Flutter", "File Saved Path " + path)

    val imgFile = File(path)
    val bitmap: Bitmap = BitmapFactory.decodeFile(imgFile.absolutePath)

    val wallpaperManager = WallpaperManager.getInstance(this@MainActivity)
    try {
      wallpaperManager.setBitmap(bitmap)
      return true
    } catch (e: Exception) {
      return false
    }
  }


  fun moveToPlayStore() {


    // The market scheme opens the store app, and if starting it throws, the web listing URL is
    // opened instead.
    try {
      // play 스토어 어플리케이션 실행
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (anfe: Exception) {
      // play 스토어로 이동
      startActivity(
          Intent(
              Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
          )
      );
    }

  }

}
