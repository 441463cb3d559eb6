package com.obvavan.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TabFilesTransferable implements Transferable {
	/**
	 * Exposes a TabFiles object through drag-and-drop or the clipboard, advertising both the
	 * string and the Java file-list flavors.
	 */
	public static DataFlavor textFlavor=DataFlavor.stringFlavor;
	public static DataFlavor fileFlavor= DataFlavor.javaFileListFlavor;
	
	private TabFiles tabFiles;
	
	public TabFilesTransferable(TabFiles tab){
		tabFiles=tab;
	}
	
	
	/**
	 * Only the string flavor returns the wrapped TabFiles. Any other flavor, including the
	 * advertised file-list flavor, yields null.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (textFlavor.equals(flavor)) {
		      return(tabFiles);
		    } else {
		      return(null);
		    }
	}

	
	public DataFlavor[] getTransferDataFlavors() {
		// Order matters: index 1 is the file-list flavor, which TabFilesTransferableHandler looks
		// up by position.
		DataFlavor[] flavors={textFlavor,fileFlavor};
		return flavors;
	}

	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		boolean supported = ( (textFlavor.equals(flavor)) || (fileFlavor.equals(flavor) ) );
		System.out.println("flavor="+flavor.toString()+" isDataFlavorSupported="+supported);
		return supported;
	}

}
