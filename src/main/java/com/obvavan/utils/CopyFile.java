/*
 * Copies src into dst byte for byte in 16 KB blocks until end of stream; FileOutputStream
 * overwrites any existing dst.
 */
package com.obvavan.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFile {

	  public static void copy(File src, File dst) throws IOException {
		    InputStream in = new FileInputStream(src);
		    OutputStream out = new FileOutputStream(dst);
		    byte[] buf = new byte[16384];
		    int len;
		    while ((len = in.read(buf)) != -1) {
		      out.write(buf, 0, len);
		    }
		    in.close();
		    out.flush();
		    out.close();
		    in = null;
		    out = null;
		  }

}
