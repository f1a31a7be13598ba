/*
 * Builds browser-compatible UTF-8 multipart request bodies that report upload progress. When a
 * listener is given, writeTo wraps the destination in CountingOutputStream. That stream keeps a
 * running byte total and reports it after every write. Without a listener, the stream is written
 * to directly.
 */
package com.zendalin.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 报告上传进度的 multipart 请求体
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

	/** 上传进度监听 */
	public interface ProgressListener {
		/** 写出前告知请求体的总字节数 */
		void setTotalSize(long totalSize);

		/** 已写出的字节数 */
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(listener == null ? outstream : new CountingOutputStream(outstream, listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;

		private long transferred;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// The count grows only after the underlying write returns, so a write that throws is
			// not reported. For example, writes of 4096 and then 1000 bytes report 4096 and then
			// 5096.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			// A single-byte write adds one to the same running total.
			transferred++;
			listener.transferred(transferred);
		}
	}
}
