/*
 * Downloads the resource at a URL into memory and writes it to a file under the external storage
 * "download" directory. The outcome is reported in a Download object instead of by throwing.
 * download forwards to downloadAFile. On success that method fills in the file, name, path and URL
 * and sets error code "00"; on any failure it sets only an error message and code "01".
 */
package braverix.reaxium_access_control.framework.util;

import android.os.Environment;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileUtil {

	/**
	 * Result holder. On failure the file, name, path and URL stay null, and this class never sets
	 * fileInstalled.
	 */
	public static class Download {
		private File downloadedFile;
		private String errorMessage;
		private String storePath;
		private String errorCode;
		private String fileName;
		private String url;
		private boolean fileInstalled;


		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public File getDownloadedFile() {
			return downloadedFile;
		}

		public void setDownloadedFile(File downloadedFile) {
			this.downloadedFile = downloadedFile;
		}

		public String getStorePath() {
			return storePath;
		}

		public void setStorePath(String storePath) {
			this.storePath = storePath;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public boolean isFileInstalled() {
			return fileInstalled;
		}

		public void setFileInstalled(boolean fileInstalled) {
			this.fileInstalled = fileInstalled;
		}


	}

	/**
	 * side is the URL to fetch. fileName and extension are joined as given, so the extension must
	 * carry its own dot: "report" and ".pdf" give report.pdf.
	 */
	public static Download download(String side, String fileName, String extension) {
		return downloadAFile(side, fileName, extension);
	}

	private static Download downloadAFile(String side, String fileName, String extension) {


		Download download = new Download();
		try {
			// get the input stream from the given URL
			URL url = new URL(side);
			URLConnection ucon = url.openConnection();


			// The whole body is buffered before the file is opened. Memory use therefore grows
			// with the download size, and a failed read leaves no partial file on disk.
			InputStream is = ucon.getInputStream();
			byte[] buffer;
			try {
				// read it in a byte array, could be error prone with a large file
				DataInputStream dis = new DataInputStream(is);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int read;
				while ((read = dis.read(chunk)) != -1) {
					bos.write(chunk, 0, read);
				}
				buffer = bos.toByteArray();
				dis.close();
			} finally {
				is.close();
			}

			// store the file in accessible location
			File downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
			File blob = new File(downloadDir, fileName + extension);
			// Rejects names that resolve outside the download directory. For example, fileName
			// "../x" with ".pdf" canonicalizes to a sibling of download, fails the prefix check,
			// and ends with code "01".
			if (!blob.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid file name: " + fileName + extension);
			}
			// mkdirs on the file's own path creates the download directory and also an empty
			// directory named like the file. The exists check then deletes that directory, or an
			// earlier file, before the stream creates the file.
			blob.mkdirs();
			if (blob.exists()) {
				blob.delete();
			}

			FileOutputStream fos = new FileOutputStream(blob);
			try {
				DataOutputStream dos = new DataOutputStream(fos);
				dos.write(buffer);
				dos.flush();
				dos.close();
			} finally {
				fos.close();
			}

			download.setDownloadedFile(blob);
			download.setFileName(blob.getName());
			download.setStorePath(blob.getAbsolutePath());
			download.setUrl(side);
			download.setErrorCode("00");

		} catch (MalformedURLException e) {
			Log.e(GGGlobalValues.TRACE_ID, "", e);
			download.setErrorMessage(e.getMessage());
			download.setErrorCode("01");
		} catch (IOException e) {
			Log.e(GGGlobalValues.TRACE_ID, "", e);
			download.setErrorMessage(e.getMessage());
			download.setErrorCode("01");
		} catch (Exception e) {
			Log.e(GGGlobalValues.TRACE_ID, "", e);
			download.setErrorMessage(e.getMessage());
			download.setErrorCode("01");
		}

		return download;
	}


}
