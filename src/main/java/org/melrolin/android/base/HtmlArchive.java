package org.melrolin.android.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's pages, read from a zip (the raw resource R.raw.html). A page in the phone's language
 * is stored as "language/name" and wins over the plain "name".
 */
public class HtmlArchive {
	private static Logger logger = Logger.getLogger("base");

	private Map<String, byte[]> mPages = new HashMap<String, byte[]>();
	private String mLanguage;

	public HtmlArchive(InputStream in, String language) {
		mLanguage = language;
		try {
			ZipInputStream zip = new ZipInputStream(in);
			byte[] buf = new byte[8192];
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int n = zip.read(buf); n > 0; n = zip.read(buf)) out.write(buf, 0, n);
				mPages.put(e.getName(), out.toByteArray());
			}
			zip.close();
		} catch (IOException e) {
			logger.severe("bad html archive " + e);
		}
	}

	/** The page's bytes, or null when the archive has no such page. */
	public byte[] getHtmlData(String name) {
		byte[] data = mPages.get(mLanguage + "/" + name);
		return data != null ? data : mPages.get(name);
	}
}
