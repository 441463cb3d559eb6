package com.obvavan.utils;

/**
 * Les chemins absolus des fichiers choisis dans le JFileChooser, transportes par le
 * glisser-deposer de TabFilesTransferableHandler.
 */
public class TabFiles {
	private String[] files;

	public TabFiles(String[] files) {
		this.files = files;
	}
}
