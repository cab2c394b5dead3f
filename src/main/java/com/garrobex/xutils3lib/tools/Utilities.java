/*
 * Static helpers for an Android app: a connectivity check, single-field reads from JSON response
 * strings, dp and screen-size conversions, file writing and copying to external storage, drawable
 * rendering, and mapping HTTP status codes to message strings. The JSON and file helpers catch
 * their failures, print the stack trace and return a fallback value (null, false or -1), so
 * callers must check results rather than expect exceptions. getErrorMessage reads string resources
 * through the application instance, so that instance must exist before it is called.
 */
package com.garrobex.xutils3lib.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.garrobex.xutils3lib.R;
import com.garrobex.xutils3lib.api.BigPicActivity;
import com.garrobex.xutils3lib.base.BaseApplication;
import com.garrobex.xutils3lib.entitys.BigPictureData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {
	/**
	 * Check the network has connected
	 */
	public static Boolean checkConnectInternet(Context context) {
		// Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager, a
		// null network array or no connected entry all give false.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String getData(String result) {
		String data = null;
		try {
			// Returns the "data" member re-serialized as JSON text, e.g. {"data":{"a":1}} gives
			// {"a":1}; a body that is not a JSON object, or a missing or non-object "data", gives
			// null.
			JSONObject jsonObject = new JSONObject(result);
			data = jsonObject.getJSONObject("data").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	public static String getStatus(String result) {
		String status = null;
		try {
			// getString coerces non-string values, so {"status":200} yields "200". Only
			// JSONException is caught here, unlike the sibling helpers that catch Exception.
			JSONObject jsonObject = new JSONObject(result);
			status = jsonObject.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	public static String getSendOk(String result) {
		String sendOK = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing "sendOK" key throws inside the try and leaves the result null.
			sendOK = jsonObject.getString("sendOK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendOK;
	}

	public static String getDataStr(String result){
		String data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Unlike getData, this accepts any "data" value as text, so {"data":"ok"} gives "ok"
			// where getData would return null.
			data = jsonObject.getString("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;

	}
	
	public static String getResult(String result) {
		String data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Same as getData but reads the "results" object.
			data = jsonObject.getJSONObject("results").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	
	public static boolean isErrorMessage(String Result) {
		boolean bo = false;
		String errorMsg;
		JSONObject jsonObject;
		try {
			// The result is true only when "errorMessage" exists and is blank after trimming:
			// {"errorMessage":" "} gives true, {"errorMessage":"bad"} gives false, and a missing
			// key throws JSONException and leaves false. A JSON null prints as "null", so it also
			// gives false.
			jsonObject = new JSONObject(Result);
			errorMsg = jsonObject.get("errorMessage").toString();
			if (null == errorMsg || errorMsg.trim().length() <= 0) {
				bo = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bo;
	}
	
	/**
	 * Change the DP value to PX
	 */

	public static int dip2px(Context context, float dpValue) {// 将dp转化为PX类型
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3dp at
		// density 1.5 is 4.5 + 0.5 = 5.0, giving 5 instead of the truncated 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static File getFileFromBytes(byte[] b, String outputFile) {
		File file = null;
		BufferedOutputStream stream = null;
		try {
			// The File is assigned before any write, so once the path is built it is returned even
			// if opening or writing then fails; a non-null result does not prove the bytes were
			// written. An existing file at that path is overwritten.
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					// Closing the buffered stream flushes the buffered bytes to disk, so the write
					// is only complete after this call.
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static int getScreenwidth(Context context) {
		// Both screen helpers report raw pixels from the context's current display metrics.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static int getScreenHigh(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void gotoShowBigPics(List<Map<String, String>> listPicture,
			int defaultIndex, Context mContext) {

		// The picture maps are copied into a new BigPictureData, which travels under the "pics"
		// extra alongside the starting position under "index". No FLAG_ACTIVITY_NEW_TASK is set,
		// so the context should be an Activity.
		BigPictureData mBigPictureData = new BigPictureData();
		mBigPictureData.getPictureUrls().clear();
		mBigPictureData.getPictureUrls().addAll(listPicture);
		Intent bigsIntent = new Intent(mContext, BigPicActivity.class);
		bigsIntent.putExtra("pics", mBigPictureData);
		bigsIntent.putExtra("index", defaultIndex);
		mContext.startActivity(bigsIntent);

	}
	
	public static int CopySdcardFile(String fromFile, String dir, String fileName)
	{
		// Returns 0 on success and -1 when storage is not mounted or any step throws.
		int result = -1;
		try 
		{ 
			boolean External_Storage_Available = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (External_Storage_Available) 
			{
				File sdCardDir = Environment.getExternalStorageDirectory();  
				File destFile;
				// dir and fileName are appended straight onto the storage root with no separator
				// added, so dir needs leading and trailing separators, e.g. dir "/app/" and name
				// "a.jpg" give root + "/app/a.jpg".
				String filePathString = sdCardDir.getPath() + dir;
				File destDir = new File(filePathString);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				
				destFile = new File(filePathString + fileName);

				if (!destFile.exists()) {
					destFile.createNewFile();
				}

				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(fromFile);
					out = new FileOutputStream(filePathString + fileName);

					// Copies in 1 KB chunks until read reports end of file; an existing
					// destination is truncated and overwritten.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {  
						out.write(buffer, 0, len);
					}
				} finally {
					if (in != null) in.close();
					if (out != null) out.close();
				}
				result = 0;
			}
		}
		
		catch (Exception e) 
		{ 	
			e.printStackTrace();
		} 
		return result;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {

		// ARGB_8888 keeps the alpha channel for drawables that are not opaque. Opaque ones use
		// RGB_565 at 2 bytes per pixel. A drawable with no intrinsic size reports -1, and
		// createBitmap rejects sizes below 1, so such a drawable fills a 1x1 bitmap.
		Bitmap bitmap = Bitmap
				.createBitmap(
						Math.max(1, drawable.getIntrinsicWidth()),
						Math.max(1, drawable.getIntrinsicHeight()),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds to the bitmap size makes the drawable fill the whole canvas, so the
		// 1x1 fallback draws the drawable scaled into one pixel.
		drawable.setBounds(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}
	
	
	public static String getErrorMessage(int errorNumber) {
		// The default unknown-error text is kept for any code not listed below, including every
		// 5xx code; this lookup is outside any try, so a missing application instance throws to
		// the caller.
		String strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokerunkownerror);
		
		switch (errorNumber) {
		// Fourteen 4xx codes each map to their own string, e.g. 404 gives neterror404. Each lookup
		// has its own try, so a failed lookup leaves the default text.
		case HttpURLConnection.HTTP_NOT_FOUND:
			try { 
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror404);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror400);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror401);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_FORBIDDEN:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror403);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_BAD_METHOD:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror405);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror406);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_PROXY_AUTH:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror407);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror408);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_CONFLICT:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror409);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_GONE:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror410);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HttpURLConnection.HTTP_LENGTH_REQUIRED:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror411);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		case HttpURLConnection.HTTP_PRECON_FAILED:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror412);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror413);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		case HttpURLConnection.HTTP_REQ_TOO_LONG:
			try {
				strMessage = BaseApplication.getBaseInstance().getResources().getString(R.string.neterror414);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;	
		default:
			break;
		}
		
		return strMessage;		
	}
	
	public static String CopyToDCIM(Context context, String fromFile, String fileName)
	{
		String strResult = null;
		try 
		{ 
			boolean External_Storage_Available = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (External_Storage_Available) 
			{
				File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);  
				// The copy lands directly in the public DCIM root under fileName, and this full
				// path is what a successful call returns.
				strResult = sdCardDir.getPath() + File.separator + fileName;
				File destFile = new File(strResult);

				if (!destFile.exists()) {
					destFile.createNewFile();
				}

				// The streams are closed before the media scanner runs, so the scanner sees the
				// finished file.
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(fromFile);
					out = new FileOutputStream(strResult);

					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {  
						out.write(buffer, 0, len);
					}
				} finally {
					if (in != null) in.close();
					if (out != null) out.close();
				}
				//更新到图库中
				MediaScannerConnection.scanFile(context, new String[] { strResult }, null, null);
			}
		}		
		catch (Exception e) 
		{ 	
			// Clearing the path means a failed or partial copy never returns a path; an unmounted
			// storage state also yields null because the path is never set.
			strResult = null;
			e.printStackTrace();
		} 
		return strResult;
	}
	
}
