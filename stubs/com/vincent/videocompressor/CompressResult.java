// Stand-in for the video compressor's result (not served): the file to upload and whether it was re-encoded.
package com.vincent.videocompressor;

public class CompressResult {

	public final boolean compressed;
	public final String outputPath;

	CompressResult(boolean compressed, String outputPath) {
		this.compressed = compressed;
		this.outputPath = outputPath;
	}
}
