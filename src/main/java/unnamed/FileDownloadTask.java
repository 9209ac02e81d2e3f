/*
 * Downloads an item's remote URL into its local path with an HTTP GET that sends an authorization
 * header, and publishes the running byte count after every chunk. It returns "IO_ERR" when the URL
 * is malformed or any I/O fails, and "" on success.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class FileDownloadTask extends BaseTransferTask {

	protected String downloadFile(String... urls) {
		String filePath = message.getLocalPath();
		String auth = buildAuthHeader(message.getFrom());

		HttpURLConnection conn = null;
		try {
			URL url = new URL(message.getRemoteUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Authorization", auth);
			conn.setRequestProperty("User-Agent", "HTTPExampleClient (1.0)");
			InputStream is = conn.getInputStream();
			File file = new File(filePath);
			// Any old file is removed and the parent folders, meaning everything before the last
			// '/', are created, so writing starts on an empty file.
			if (file.exists()) {
				file.delete();
			}
			StorageUtil.makeDirs(filePath
					.substring(0, filePath.lastIndexOf('/')));
			file.createNewFile();
			// "rwd" mode writes each block of content to storage synchronously.
			RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
			raf.seek(0);
			int hasRead = 0;
			long wDataLen = 0;
			// Progress is cumulative: reads of 1024, 1024 and 452 bytes publish 1024, 2048 and
			// 2500.
			while ((hasRead = is.read(buffer, 0, 1024)) != -1) {
				raf.write(buffer, 0, hasRead);
				wDataLen += hasRead;
				publishProgress(new Long[] { wDataLen });
			}

			raf.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "IO_ERR";

		} catch (IOException e) {
			e.printStackTrace();
			return "IO_ERR";

		} finally {
			// Runs on success and on both error returns, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadFile((String[]) params);
	}
}
