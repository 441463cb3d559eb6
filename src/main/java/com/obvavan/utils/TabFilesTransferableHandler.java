/*
 * Connects a JFileChooser to a JTable for copy-style drag-and-drop. The drag side packs the
 * chooser's selected paths into a TabFilesTransferable. The drop side, in
 * importData(TransferSupport), reads the chooser's current selection again and writes the paths
 * into the first empty rows of the table.
 */
package com.obvavan.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class TabFilesTransferableHandler extends TransferHandler {
	JFileChooser jfc=null;
	
	
	public TabFilesTransferableHandler(JFileChooser fc){
		jfc=fc;
		
	}
	
	
	/**
	 * Succeeds when the flavor at index 1 is supported and reading it throws nothing. It does not
	 * change the component.
	 */
	public boolean importData(JComponent component, Transferable transferable) {

		if (transferable.isDataFlavorSupported(transferable
				.getTransferDataFlavors()[1])) {

			try {

				TabFiles tabFiles = (TabFiles) transferable
						.getTransferData(transferable.getTransferDataFlavors()[1]);
				
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Takes the absolute paths selected in the chooser at the moment the drag starts.
	 */
	protected Transferable createTransferable(
			JComponent component) {
		File[] fa = jfc.getSelectedFiles();
		String [] sa=new String[fa.length];
		
		for (int i=0;i<sa.length;i++){
			sa[i]=fa[i].getAbsolutePath();
		}
		
		TabFiles tab= new TabFiles(sa);
		return new TabFilesTransferable(tab);
	}

	
	/**
	 * True only when the target's class is exactly javax.swing.JTable, so subclasses are refused,
	 * and at least one offered flavor is the string or file-list flavor.
	 */
	public boolean canImport(JComponent component,
			DataFlavor[] transferFlavors) {
		boolean result=false;
		for (int i=0;i<transferFlavors.length;i++){
			
			if ( null != component.getClass().getCanonicalName() ) {
				if ( component.getClass().getCanonicalName().equals("javax.swing.JTable") )  {
					if ( (transferFlavors[i].equals(TabFilesTransferable.textFlavor)) || (transferFlavors[i].equals(TabFilesTransferable.fileFlavor)) )
					result=true;
				}
			}
		}
		return result;
	}

	
	public int getSourceActions(JComponent component) {
		return COPY;
	}

	
	/**
	 * The table needs a row whose column 0 value prints as an empty string, plus enough rows after
	 * it. Otherwise getValueAt or setValueAt go out of range, and a null cell throws. Example:
	 * rows 0 and 1 are filled and row 2 is empty, so three files go to rows 2, 3 and 4, each with
	 * "0" in column 1.
	 */
	public boolean importData(TransferSupport support) {
		boolean ok=true;
		JTable jt=(JTable) support.getComponent();
		
		File[] fa = jfc.getSelectedFiles();
		
		// find the first empty row of the table
		boolean v=true;int row=0;
		
		while (v==true) {
			if ( jt.getValueAt(row, 0).toString().length() == 0 ) {
				v=false;
			} else {
				row=row+1;
			}		
		}
		
		for (int i=0;i<fa.length;i++){
			jt.setValueAt(fa[i].getAbsolutePath(), row+i, 0);
			jt.setValueAt("0",row+i,1);
		}
		
		return ok;
	}

}
